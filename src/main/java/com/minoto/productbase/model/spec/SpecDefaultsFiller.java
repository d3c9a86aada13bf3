/*
 * Fills missing option values in a params map with spec defaults. It visits options in OptionGraph
 * order, so values used by other options' key patterns are set before the options that depend on
 * them.
 */
package com.minoto.productbase.model.spec;

import android.text.TextUtils;

import com.minoto.common.spec.AsConfigurableOptionMap;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.KeyPatterns;

import java.util.Map;

/**
 * 补齐其他未提供的参数
 */
public class SpecDefaultsFiller {
    public void fillDefaults(AsSpec currentSpec, Map<String, String> params) {
        // The client entry is always overwritten, even if the caller set it.
        params.put("client", "android");
        OptionGraph optionGraph = new OptionGraph(currentSpec);
        for (AsConfigurableOptionMap optionData : optionGraph.getOptions()) {
            if (params.containsKey(optionData.getId())) {
                continue;
            }
            fillDefault(params, optionData);
        }
    }

    private void fillDefault(Map<String, String> params, AsConfigurableOptionMap optionData) {
        String key = optionData.getKeyPattern();
        // The key pattern is resolved against params as filled so far, and an empty default leaves
        // the option unset.
        key = KeyPatterns.resolveKeys(params, key);
        String def = optionData.getDefaultValue(key);
        if (!TextUtils.isEmpty(def)) {
            params.put(optionData.getId(), def);
        }
    }

    /**
     * Unlike fillDefault, this returns the default even when it is empty, and the option must
     * exist in the spec.
     */
    String resolveDefault(AsSpec currentSpec, Map<String, String> params, String optionId) {
        AsConfigurableOptionMap option = currentSpec.getConfigurableOption(optionId);
        return option.getDefaultValue(KeyPatterns.resolveKeys(params, option.getKeyPattern()));
    }
}

/*
 * Finds the first option, in OptionGraph order, whose value in params is outside the values the
 * spec allows for the current params.
 */
package com.minoto.productbase.model.spec;

import android.text.TextUtils;

import com.minoto.common.spec.AsConfigurableOptionMap;
import com.minoto.common.spec.AsSpec;

import java.util.List;
import java.util.Map;

/**
 * 查找无效商品属性选项
 */
class OptionConflictFinder {

    private OptionGraph optionGraph;

    /**
     * 查找无效商品属性选项
     * @param currentSpec 当前的商品规格
     * @param params 参数
     * @return 无效商品属性选项的id，null表示未找到无效的商品属性选项
     */
    String findConflictingOption(AsSpec currentSpec, Map<String, String> params) {
        if (currentSpec == null || params == null) {
            return null;
        }
        // The graph is built from the first spec seen and is reused on later calls, even if a
        // different spec is passed.
        if (optionGraph == null) {
            optionGraph = new OptionGraph(currentSpec);
        }
        List<AsConfigurableOptionMap> options = optionGraph.getOptions();
        for (AsConfigurableOptionMap opt : options) {
            if (opt == null) {
                continue;
            }
            String id = opt.getId();
            String value = params.get(id);
            // Options with no chosen value, and options for which the spec lists no valid values,
            // are skipped rather than reported.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            List<String> validValues = currentSpec.getConfigurableOptionValues(id, params);
            if (validValues == null || validValues.isEmpty()) {
                continue;
            }
            // Returning the first mismatch means options that others depend on are reported before
            // their dependents.
            if (validValues.indexOf(value) == -1) {
                return id;
            }
        }
        return null;
    }
}

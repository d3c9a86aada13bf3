/*
 * Repairs a params map until every chosen option is valid, by repeatedly replacing the first
 * conflicting option with its spec default.
 */
package com.minoto.productbase.model.spec;

import android.text.TextUtils;

import com.minoto.common.spec.AsSpec;

import java.util.Map;

/**
 * 商品规格的属性选项与参数进行动态匹配
 */
public class SpecResolver {

    private SpecDefaultsFiller defaultsFiller = new SpecDefaultsFiller();
    private OptionConflictFinder conflictFinder = new OptionConflictFinder();

    /**
     * 某些规格属性依赖于其它规格属性初始化，可能导致属性之间相互不匹配，
     * 通过查找无效选项与设置有效选项调整规格属性，直到有效为止
     *
     * 注意：该方法会修改params！！！
     *
     * @param spec 当前的商品规格
     * @param params 参数
     */
    public void resolve(AsSpec spec, Map<String, String> params) {
        // Each pass checks again from the start, since a replaced value can change which values
        // are valid for later options; the loop ends only when no conflict is found.
        while (true) {
            String invalidOptionId = conflictFinder.findConflictingOption(spec, params);
            if (TextUtils.isEmpty(invalidOptionId)) {
                break;
            }
            applyDefault(spec, params, invalidOptionId);
        }
    }

    private void applyDefault(AsSpec spec, Map<String, String> params, String optionId) {
        String defaultValue = defaultsFiller.resolveDefault(spec, params, optionId);
        params.put(optionId, defaultValue);
    }
}

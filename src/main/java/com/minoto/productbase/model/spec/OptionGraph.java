/*
 * Models options as nodes whose dependencies come from each option's hyphen-separated key pattern,
 * and orders them so that options with more dependents come first. The first getOptions call
 * builds everything: buildNodes adds a node per configurable option plus one for any id named in a
 * pattern, linkAndSort counts direct and indirect dependents through propagate, and then it sorts.
 * The sorted list is cached, so this instance does not see later changes to the spec.
 */
package com.minoto.productbase.model.spec;

import android.text.TextUtils;

import com.minoto.common.spec.AsConfigurableOptionMap;
import com.minoto.common.spec.AsSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述商品规格属性选项的联动关系
 */
public class OptionGraph {

    private AsSpec spec;
    private Map<String, OptionNode> nodes;
    private List<OptionNode> sortedNodes;

    public OptionGraph(AsSpec spec) {
        this.spec = spec;
    }

    private void buildNodes() {
        if (nodes != null) {
            return;
        }
        nodes = new HashMap<String, OptionNode>();
        for (Map.Entry<String, AsConfigurableOptionMap> option : spec.getConfigurableOptions().entrySet()) {
            addOption(option.getValue());
        }
    }

    public List<AsConfigurableOptionMap> getOptions() {
        if (sortedNodes == null) {
            linkAndSort();
        }
        List<AsConfigurableOptionMap> result = new ArrayList<AsConfigurableOptionMap>();
        for (OptionNode node : sortedNodes) {
            // Nodes created only from a pattern id with no matching option carry a null option and
            // are left out of the result.
            if (node.option == null) {
                continue;
            }
            result.add(node.option);
        }
        return result;
    }

    private void linkAndSort() {
        buildNodes();
        // Each node adds a count to every direct and indirect dependency. Example: with C's
        // pattern "A-B" and B's pattern "A", B gives A one, and C gives A one directly, B one, and
        // A one more through B, so A ends at 3, B at 1, C at 0, sorted A, B, C.
        for (Map.Entry<String, OptionNode> entry : nodes.entrySet()) {
            OptionNode optionNode = entry.getValue();
            for (OptionNode p : optionNode.dependencies) {
                propagate(optionNode, p);
            }
        }
        sortedNodes = new ArrayList<OptionNode>(nodes.values());
        Collections.sort(sortedNodes);
    }

    /**
     * 添加一项属性选项
     * @param option XML描述的属性选项
     */
    private void addOption(AsConfigurableOptionMap option) {
        OptionNode node = getOrCreateNode(option.getId());
        String pattern = option.getKeyPattern();
        if (TextUtils.isEmpty(pattern)) {
            return;
        }

        // Each pattern segment becomes a direct dependency; an id repeated in the pattern is added
        // twice and is counted twice.
        String[] idArray = pattern.split("-");
        for (String id : idArray) {
            OptionNode prerequisite = getOrCreateNode(id);
            node.dependencies.add(prerequisite);
        }
    }

    /**
     * 计算每个属性选项所被依赖的数量，用于排序
     * @param source 依赖其它选项的属性选项
     * @param dependency 被依赖的属性选项
     */
    private void propagate(OptionNode source, OptionNode dependency) {
        // Skipping the source keeps a node from counting toward itself when its dependency chain
        // reaches its own id.
        if (source == dependency) {
            return;
        }
        dependency.dependentCount++;
        for (OptionNode p : dependency.dependencies) {
            propagate(source, p);
        }
    }

    /**
     * Looks the id up in the spec; ids seen only in patterns get a node whose option may be null.
     */
    private OptionNode getOrCreateNode(String id) {
        OptionNode node = nodes.get(id);
        if (node == null) {
            AsConfigurableOptionMap option = spec.getConfigurableOptions().get(id);
            node = new OptionNode();
            node.id = id;
            node.option = option;
            nodes.put(id, node);
        }
        return node;
    }

    /**
     * 描述单项属性选项的节点
     */
    public class OptionNode  implements Comparable {
        public String id;
        public AsConfigurableOptionMap option = null;
        public int dependentCount = 0;
        public List<OptionNode> dependencies = new ArrayList<OptionNode>();

        @Override
        public int compareTo(Object another) {
            // The reversed subtraction sorts by dependentCount in descending order.
            // Collections.sort is stable, so ties keep the order of the HashMap's values.
            return ((OptionNode) another).dependentCount - dependentCount;
        }

    }
}

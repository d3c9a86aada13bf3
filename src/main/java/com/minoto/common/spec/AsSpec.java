/*
 * The root of a parsed spec document. It reads the version, the global section and four optional
 * sections (configurable options, disabled options, parameters and variables), each stored by its
 * id. Lookups take a section id and a map of keys, and turn the keys into one lookup key with
 * KeyPatterns.resolveKeys and that section's keyPattern. The section is then asked for its
 * matching entries. Configurable option values are filtered through the disable map with the same
 * id before they are returned, and one AsSpecFactory is handed to every node.
 */
package com.minoto.common.spec;

import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.variable.AsVariableEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class AsSpec extends AbstractXMLDisposer<Document> {

    private String version;
    private AsGlobal global;
    private Map<String, AsConfigurableOptionMap> configurableOptions = new LinkedHashMap<String, AsConfigurableOptionMap>();
    private Map<String, AsParameters> parameters = new LinkedHashMap<String, AsParameters>();
    private Map<String, AsVariables> variables = new LinkedHashMap<String, AsVariables>();
    private Map<String, AsDisableOptionMap> disableOption = new LinkedHashMap<>();
    private AsSpecFactory specFactory;

    public AsSpec(AsSpecFactory specFactory) {
        this.specFactory = specFactory;
    }

    @Override
    protected void _fromXml(Document document) {
        Element root = document.getRootElement();

        version = root.attributeValue("version");
        Element globalElement = root.element("global");
        // global is created even without a "global" element, so once _fromXml has run, getGlobal
        // returns an empty AsGlobal rather than null in that case.
        global = new AsGlobal(specFactory);
        if (globalElement != null) {
            global.fromXml(globalElement);
        }
        // Each section is optional. Within a section, each child element becomes one node, and a
        // repeated id replaces the earlier node.
        parseConfigurableOption(root);
        parseDisableOption(root);
        parseParameters(root);
        parseVariables(root);
    }

    private void parseConfigurableOption(Element rootElement) {
        Element configurableOptionMapElement = rootElement.element("configurableOptionMap");
        if (configurableOptionMapElement != null) {
            List<Element> configurableOptionList = configurableOptionMapElement.elements();
            for (Element parameterElement : configurableOptionList) {
                AsConfigurableOptionMap asConfigurableOptionMap = new AsConfigurableOptionMap(specFactory);
                asConfigurableOptionMap.fromXml(parameterElement);
                configurableOptions.put(asConfigurableOptionMap.getId(), asConfigurableOptionMap);
            }
        }
    }

    private void parseDisableOption(Element rootElement) {
        Element disableOptionMapElement = rootElement.element("disableOptionMap");
        if (disableOptionMapElement != null) {
            List<Element> disableOptionList = disableOptionMapElement.elements();
            for (Element parameterElement : disableOptionList) {
                AsDisableOptionMap asDisableOptionMap = new AsDisableOptionMap(specFactory);
                asDisableOptionMap.fromXml(parameterElement);
                disableOption.put(asDisableOptionMap.getId(), asDisableOptionMap);
            }
        }
    }

    private void parseParameters(Element rootElement) {
        Element parametersElement = rootElement.element("parameters");
        if (parametersElement != null) {
            List<Element> parametersList = parametersElement.elements();
            for (Element parameterElement : parametersList) {
                AsParameters asParameters = new AsParameters(specFactory);
                asParameters.fromXml(parameterElement);
                parameters.put(asParameters.getId(), asParameters);
            }
        }
    }

    private void parseVariables(Element rootElement) {
        Element variablesElement = rootElement.element("variables");
        if (variablesElement != null) {
            List<Element> variablesList = variablesElement.elements();
            for (Element variableElement : variablesList) {
                AsVariables asVariables = new AsVariables(specFactory);
                asVariables.fromXml(variableElement);
                variables.put(asVariables.getId(), asVariables);
            }
        }
    }

    /**
     * Copies the other spec's variable groups into this one. A group whose id is already present
     * is replaced, and the AsVariables objects are shared, not copied.
     */
    public void mergeVariables(AsSpec other) {
        this.variables.putAll(other.variables);
    }

    public String getVersion() {
        return version;
    }

    public AsGlobal getGlobal() {
        return global;
    }

    public Map<String, AsConfigurableOptionMap> getConfigurableOptions() {
        return configurableOptions;
    }

    public AsConfigurableOptionMap getConfigurableOption(String id) {
        return configurableOptions.get(id);
    }

    public AsParameters getParameters(String id) {
        return parameters.get(id);
    }

    public AsVariables getVariables(String id) {
        return variables.get(id);
    }

    private AsDisableOptionMap getDisableOption(String id) {
        return disableOption.get(id);
    }

    /**
     * Returns "" when no option map has this id. No disabled values are removed here, unlike in
     * getConfigurableOptionValues.
     */
    public String getDefaultConfigurableOptionValue(String id, Map<String, String> keys) {
        AsConfigurableOptionMap optionMap = getConfigurableOption(id);
        if (optionMap == null) {
            return "";
        }
        return optionMap.getDefaultValue(KeyPatterns.resolveKeys(keys, optionMap.getKeyPattern()));
    }

    /**
     * For example, if the options resolve to [a, b, c] and the disable map with the same id
     * resolves to [b], the result is [a, c]. With no disable map the list is returned whole, and
     * an unknown id gives a new empty list.
     */
    public List<String> getConfigurableOptionValues(String key, Map<String, String> keys) {
        AsConfigurableOptionMap optionMap = getConfigurableOption(key);
        if (optionMap == null) {
            return new ArrayList<>();
        }
        List<String> list = optionMap.getOptionMapValues(KeyPatterns.resolveKeys(keys, optionMap.getKeyPattern()));
        // The disable map is looked up by the same id but resolves the keys with its own
        // keyPattern.
        List<String> disableOptionValues = getDisableOptionValues(key, keys);
        if (disableOptionValues != null) {
            list.removeAll(disableOptionValues);
        }
        return list;
    }

    /**
     * Returns null, not an empty list, when no disable map has this id; the caller checks for
     * that.
     */
    private List<String> getDisableOptionValues(String key, Map<String, String> keys) {
        AsDisableOptionMap optionMap = getDisableOption(key);
        if (optionMap == null) {
            return null;
        }
        return optionMap.getDisableOptionMapValues(KeyPatterns.resolveKeys(keys, optionMap.getKeyPattern()));
    }

    /**
     * Returns null when no parameter table has this id or when no entry matches the resolved key.
     */
    public BaseParameterEntry getParameterEntry(String id, Map<String, String> keys) {
        AsParameters parameters = getParameters(id);
        if (parameters == null) {
            return null;
        }
        return parameters.getParameterEntry(KeyPatterns.resolveKeys(keys, parameters.getKeyPattern()));
    }

    /**
     * Returns null when no variable group has this id; otherwise the group does the matching.
     */
    public AsVariableEntry getVariableEntry(String id, Map<String, String> keys) {
        AsVariables variables = getVariables(id);
        if (variables == null) {
            return null;
        }
        return variables.getVariablesEntry(KeyPatterns.resolveKeys(keys, variables.getKeyPattern()));
    }
}

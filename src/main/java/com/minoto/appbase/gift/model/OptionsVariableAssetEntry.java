/*
 * Variable entry for the "optionAssets" type that keeps the element's asset attribute in addition
 * to what the base class reads.
 */
package com.minoto.appbase.gift.model;

import com.minoto.common.spec.variable.AsVariableEntry;

import org.dom4j.Element;

public class OptionsVariableAssetEntry extends AsVariableEntry {

    private static final long serialVersionUID = 2618981537561461551L;
    public String asset;

    /**
     * Package-private, so only code in this package, such as GiftSpecFactory, creates these.
     */
    OptionsVariableAssetEntry(String name, String keyPattern) {
        super(name, keyPattern);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        // dom4j returns null when the attribute is absent.
        this.asset = element.attributeValue("asset");
    }
}

/*
 * Parses three cover background flags from an XML element and combines them.
 * isSupportCoverBackground reports whether any of filled, back or front background is allowed. The
 * flags are set only in _fromXml, so before it runs they all hold false.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.model.spec.variable.AsBookVariablesEntry;

import org.dom4j.Element;

public class AsBookVariableCoverBackgroundSupportConditionEntry extends AsBookVariablesEntry {
    private boolean filledCoverBackground;
    private boolean backCoverBackground;
    private boolean frontCoverBackground;

    public AsBookVariableCoverBackgroundSupportConditionEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        // Each flag is parsed with false passed as the fallback, so a flag is on only when its
        // attribute parses as true.
        this.filledCoverBackground = SafeParser.parseBooleanOrDefault(element.attributeValue("filledCoverBackground"), false);
        this.backCoverBackground = SafeParser.parseBooleanOrDefault(element.attributeValue("backCoverBackground"), false);
        this.frontCoverBackground = SafeParser.parseBooleanOrDefault(element.attributeValue("frontCoverBackground"), false);
    }

    public boolean isFilledCoverBackground() {
        return filledCoverBackground;
    }

    public boolean isBackCoverBackground() {
        return backCoverBackground;
    }

    public boolean isFrontCoverBackground() {
        return frontCoverBackground;
    }

    /**
     * True if at least one flag is set; for example, front alone gives true, and no flags give
     * false.
     */
    public boolean isSupportCoverBackground(){
        return isFilledCoverBackground() || isBackCoverBackground() || isFrontCoverBackground();
    }
}

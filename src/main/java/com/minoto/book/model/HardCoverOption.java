/*
 * Display option for a hard cover, built from BookOptions; it keeps the label and style and maps
 * material and selection onto the base fields.
 */
package com.minoto.book.model;

import com.minoto.productbase.book.model.BookVariableBase;
import com.minoto.productbase.book.model.spec.type.AsBookHardCoverStyle;

public class HardCoverOption extends BookVariableBase {
    public String hardCoverName;
    public AsBookHardCoverStyle hardCoverStyle;

    public HardCoverOption(BookOptions options) {
        super();
        // The variable name joins the label with the style's string form.
        this.variableName = options.label + options.hardCoverStyle;
        this.hardCoverName = options.label;
        this.hardCoverStyle = options.hardCoverStyle;
        this.variableKeyPattern = options.material;
        this.flagged = options.selected;
    }
}

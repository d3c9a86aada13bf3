/*
 * Extends the variable holder with display text. Its constructors fill it from nothing, from plain
 * text, from a palette colour option or from a spec variable value entry.
 */
package com.minoto.productbase.book.model;

import com.minoto.productbase.book.model.spec.variable.entries.AsVariableValueEntry;

public class TextValueItem extends BookVariableBase {
    public String text;

    public TextValueItem() {

    }

    public TextValueItem(String text) {
        this.text = text;
    }

    /**
     * variableName and value both hold the colour key and variableKeyPattern holds the label; the
     * Red option, for example, gives key "#CC000E" and pattern "Red". The text starts empty and
     * defaulted is true.
     */
    public TextValueItem(CoverColorPalette.ColorOption colorOption) {
        this.text = "";
        this.variableName = colorOption.key;
        this.variableKeyPattern = colorOption.label;
        this.value = colorOption.key;
        this.defaulted = true;
    }

    /**
     * The entry key fills both variableName and variableKeyPattern, and the entry value becomes
     * value; the text starts empty and defaulted is true.
     */
    public TextValueItem(AsVariableValueEntry valueEntry) {
        this.text = "";
        this.variableName = valueEntry.getKey();
        this.variableKeyPattern = valueEntry.getKey();
        this.value = valueEntry.getValue();
        this.defaulted = true;
    }
}

/*
 * Book-specific base for variable entries, passing id and title to AsVariableEntry unchanged.
 */
package com.minoto.productbase.book.model.spec.variable;

import com.minoto.common.spec.variable.AsVariableEntry;

public class AsBookVariablesEntry extends AsVariableEntry{

    public AsBookVariablesEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }
}

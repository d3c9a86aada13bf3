/*
 * Public mutable holder for one chosen spec variable, with its name, key pattern, value, position
 * and two flags; TextValueItem extends it.
 */
package com.minoto.productbase.book.model;

public class BookVariableBase {
    public String variableName;
    public String variableKeyPattern;
    public String value;
    public int index;
    public boolean flagged;
    public boolean defaulted;
}

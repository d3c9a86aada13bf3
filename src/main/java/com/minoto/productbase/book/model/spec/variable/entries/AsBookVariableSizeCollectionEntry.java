/*
 * Reads a comma-separated value attribute into a list of strings, one per item, which getValues
 * returns.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import android.text.TextUtils;

import com.minoto.productbase.book.model.spec.variable.AsBookVariablesEntry;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class AsBookVariableSizeCollectionEntry extends AsBookVariablesEntry {

    private List<String> values = new ArrayList<>();
    public AsBookVariableSizeCollectionEntry(String a_id, String a_title) {
        super(a_id, a_title);
    }


    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        String value = element.attributeValue("value");
        // A null or empty attribute adds nothing. Items are not trimmed, so "S, M" yields "S" and
        // " M", and split drops trailing empty items.
        if(!TextUtils.isEmpty(value)){
            String[] valueArray = value.split(",");
            for(String v : valueArray){
                values.add(v);
            }
        }
    }

    public List<String> getValues() {
        return values;
    }
}

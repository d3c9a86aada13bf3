/*
 * Splits the comma-separated value attribute into a list of strings, which getValues returns
 * directly.
 */
package com.minoto.productbase.book.model.spec.variable.entries;

import android.text.TextUtils;

import com.minoto.common.spec.variable.AsVariableEntry;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class SizeCollectionEntry extends AsVariableEntry {
    private List<String> values = new ArrayList<>();

    public SizeCollectionEntry(String name, String type) {
        super(name, type);
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        String attributeValue = element.attributeValue("value");
        // An absent or empty attribute leaves the list empty. Otherwise "A4,A5" yields [A4, A5]
        // with the pieces untrimmed, and split drops trailing empty strings, so "A4,," yields
        // [A4]. Pieces are appended to the list created with the object.
        if (!TextUtils.isEmpty(attributeValue)) {
            for (String str : attributeValue.split(",")) {
                this.values.add(str);
            }
        }
    }

    public List<String> getValues() {
        return this.values;
    }
}

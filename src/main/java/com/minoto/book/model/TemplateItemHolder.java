/*
 * Wraps a single TemplateItem in a mutable public field.
 */
package com.minoto.book.model;

import com.minoto.book.model.template.TemplateItem;

public class TemplateItemHolder {
    public TemplateItem templateItem;

    public TemplateItemHolder(TemplateItem templateItem) {
        this.templateItem = templateItem;
    }
}

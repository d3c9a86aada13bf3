/*
 * Supplies calendar templates, always set up with the LC product type, and picks the first
 * candidate when several remain. The two finder methods narrow the provider's filtered lookup by
 * usePosition: zero selects primary templates, anything else secondary ones.
 */
package com.minoto.calendar.model;

import com.minoto.common.ProductType;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.productbase.template.ASTemplateItem;
import com.minoto.productbase.template.DefaultTemplateProvider;
import com.minoto.productbase.template.TemplateItemFilter;

import java.util.List;

public class CalendarTemplateSelector extends DefaultTemplateProvider {
    public CalendarTemplateSelector() {
        super(ProductType.LC, new TemplateChooser() {
            @Override
            public ASTemplateItem choose(List<ASTemplateItem> templates) {
                // A null or empty candidate list yields null instead of failing; otherwise list
                // order decides and the first template wins.
                if (templates == null || templates.isEmpty()) {
                    return null;
                }
                return templates.get(0);
            }
        });
    }

    public TemplateSpreadInfo findPrimaryTemplate(String category, final String subject) {
        return getFilteredTemplate(category, subject, new TemplateItemFilter() {
            @Override
            public boolean matches(ASTemplateItem item) {
                return item.usePosition == 0;
            }
        });
    }

    public TemplateSpreadInfo findSecondaryTemplate(String category, final String subject) {
        return getFilteredTemplate(category, subject, new TemplateItemFilter() {
            @Override
            public boolean matches(ASTemplateItem item) {
                // Exactly the complement of the primary filter, so every item falls into one of
                // the two groups.
                return item.usePosition != 0;
            }
        });
    }
}

package com.minoto.productbase.archive;

import com.minoto.common.project.Backend;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Template;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.Page;
import com.minoto.uilib.model.common.Size;

import java.util.Map;

public final class InnerPageFactory {
    private AsSpec spec;
    private Map<String, String> variables;
    public InnerPageFactory(AsSpec spec, Map<String, String> variables) {
        this.spec = spec;
        this.variables = variables;
    }

    public static Bleed getInnerPageBleed(AsSpec spec, Map<String, String> variables) {
        UDLREntry bleedEntry = (UDLREntry) spec.getParameterEntry("innerPageBleed", variables);
        Bleed bleed = new Bleed();
        bleed.left = bleedEntry.left();
        bleed.top = bleedEntry.top();
        bleed.right = bleedEntry.right();
        bleed.bottom = bleedEntry.bottom();
        return bleed;
    }

    /**
     * The page type is stored as given and no elements are set here, so callers fill the page
     * afterwards.
     */
    public Page createPage(String pageType) {
        Size spreadSize = new InnerPageSize(spec, variables).getSpreadSize();
        Size pageSize = new InnerPageSize(spec, variables).getPageSize();
        Page page = new Page();

        page.id = DeviceUtils.randomUuid();
        page.template = new Template();
        page.backend = new Backend();
        page.backend.isPrint = true;
        page.backend.slice = false;

        page.bleed = getInnerPageBleed(spec, variables);

        page.type = pageType;
        if ("Page".equals(pageType)) {
            page.width = pageSize.getWidth();
            page.height = pageSize.getHeight();
        } else {
            page.width = spreadSize.getWidth();
            page.height = spreadSize.getHeight();
        }

        return page;
    }
}

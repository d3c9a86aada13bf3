package com.minoto.timeline.model.template;

import com.minoto.common.AppContext;
import com.minoto.common.logging.AppLog;
import com.minoto.common.utils.StreamUtils;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * The elements of one template, read from its XML asset (dataSourceUrl), whose root holds a
 * &lt;spread&gt; with an &lt;elements&gt; list.
 */
class TemplateSpreadLoader {
    TemplateSpread spread;

    /**
     * Null when the item is null or its file is missing or unreadable.
     */
    static TemplateSpreadLoader load(TemplateItem item) {
        if (item == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = AppContext.getApplication().getAssets().open(item.dataSourceUrl);
            Document document = DocumentHelper.parseText(StreamUtils.read(in));
            TemplateSpreadLoader loader = new TemplateSpreadLoader();
            loader.spread = new TemplateSpread();
            loader.spread.fromXml(document.getRootElement().element("spread"));
            return loader;
        } catch (Exception e) {
            AppLog.log(e);
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}

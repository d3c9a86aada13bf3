/*
 * Builds a SpreadTemplate, a template code plus its TemplateSpread, from one TemplateItem. It
 * either parses an XML asset found at the item's dataSourceUrl or fetches the template detail over
 * the network. Both paths end the same way: the spread's element list is sorted in place by
 * ascending dep, and every text element is flagged as template text. A load or parse failure gives
 * null rather than an exception, and TemplateLoader.loadElements turns that null into a stream
 * error.
 */
package com.minoto.book.model.template;

import com.minoto.common.AppContext;
import com.minoto.common.logging.AppLog;
import com.minoto.common.spec.AsBaseElement;
import com.minoto.common.spec.TextElementChecker;
import com.minoto.common.spec.elements.AsTextElement;
import com.minoto.common.utils.StreamUtils;
import com.minoto.network.service.GetTemplateDetail;
import com.minoto.network.service.TemplateData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

class SpreadTemplate {
    public String code;
    public TemplateSpread spread;

    /**
     * Reads the whole asset into a string and expects a root element whose spread child holds the
     * elements. Any exception while reading or parsing is logged and returns null. code comes from
     * item.guid, not from the XML.
     */
    static SpreadTemplate loadFromAsset(TemplateItem item) {
        if (item == null) return null;

        SpreadTemplate result = new SpreadTemplate();
        result.code = item.guid;
        TemplateSpread templateSpread = new TemplateSpread();
        InputStream fis = openAssetStream(item);
        try {
            String xmlText = StreamUtils.readToString(fis);
            StreamUtils.closeQuietly(fis);
            Document document = DocumentHelper.parseText(xmlText);
            Element rootElement = document.getRootElement();
            Element spreadElement = rootElement.element("spread");
            templateSpread.fromXml(spreadElement);
            result.spread = templateSpread;
            List<AsBaseElement> elements = templateSpread.elements();
            // elements() hands back the spread's stored list, so this sort reorders the spread
            // itself.
            sortByDep(elements);
            for (AsBaseElement element : elements) {
                if (TextElementChecker.isTextElement(element)) {
                    ((AsTextElement)element).isTemplateText = true;
                }
            }
        } catch (Exception ex) {
            AppLog.logError(ex);
            return null;
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        return result;
    }

    /**
     * Blocks on the detail request. A thrown exception is printed and leaves result null, so
     * fromNetworkResult returns null.
     */
    static SpreadTemplate loadFromNetwork(TemplateItem item) {
        if (item == null) return null;
        GetTemplateDetail.Result result = null;
        try {
            result = new GetTemplateDetail(item.guid).sync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fromNetworkResult(result);
    }

    static SpreadTemplate fromNetworkResult(GetTemplateDetail.Result result) {
        if (result == null || !result.isSuccessful() || result.data == null) {
            return null;
        }
        SpreadTemplate spreadTemplate = new SpreadTemplate();
        // Only the first data entry is used.
        TemplateData.TemplateDetail templateDetail = result.data.get(0).metadataObj;
        // applyDetail creates the spread and takes the detail's element list and code.
        spreadTemplate.applyDetail(templateDetail);
        List<AsBaseElement> elements = spreadTemplate.spread.elements();
        sortByDep(elements);
        for (AsBaseElement element : elements) {
            if (TextElementChecker.isTextElement(element)) {
                ((AsTextElement)element).isTemplateText = true;
            }
        }
        return spreadTemplate;
    }

    private static InputStream openAssetStream(TemplateItem item) {
        try {
            return AppContext.getApplication().getAssets().open(item.dataSourceUrl);
        } catch (IOException ex) {
            AppLog.logError(ex);
            return null;
        }
    }

    /**
     * Collections.sort is stable, so elements with equal dep keep their relative order.
     */
    private static void sortByDep(List<AsBaseElement> elements) {
        Collections.sort(elements, new Comparator<AsBaseElement>() {
            @Override
            public int compare(AsBaseElement o1, AsBaseElement o2) {
                return Integer.valueOf(o1.dep).compareTo(Integer.valueOf(o2.dep));
            }
        });
    }

    /**
     * A null detail leaves this object unchanged. Otherwise the detail's element list is stored by
     * reference and code is overwritten.
     */
    public void applyDetail(TemplateData.TemplateDetail templateDetail) {
        if (templateDetail != null) {
            if (this.spread == null) {
                this.spread = new TemplateSpread();
            }
            this.spread.setXmlElements(templateDetail.elements);
            this.code = templateDetail.code;
        }
    }
}

/*
 * Describes one template's metadata. It is filled either from an XML element through _fromXml or
 * from a network TemplateData record through transformFromRemoteTemplate. TemplateLoader filters
 * and picks these items by their counts, sheet type, spread and text element count, and
 * SpreadTemplate uses guid and dataSourceUrl to load the template body. Neither fill path sets
 * every field.
 */
package com.minoto.book.model.template;

import com.minoto.common.spec.AbstractXMLDisposer;
import com.minoto.common.spec.types.AsPressBookSheetType;
import com.minoto.common.utils.SafeParser;
import com.minoto.network.service.TemplateData;
import com.minoto.productbase.template.TemplateCoverTypes;

import org.dom4j.Element;

public class TemplateItem extends AbstractXMLDisposer<Element> {
    public String uidpk;
    public String guid;
    public String status;
    public String state;
    public String designer_uid;
    public String dataSourceUrl;
    public String previewImageUrl;
    public String title;
    public String designSize;
    public String fitSizes;
    public String sheetType;
    public int imageNum;
    public int horizontalNum;
    public int verticalNum;
    public int squareNum;
    public int spread;
    public int ordering;
    public long createTime;
    public long updateTime;
    public boolean isCrossPage;
    public AsPressBookSheetType pressBookSheet;
    public boolean isDefault;
    public String layout;
    public String rotateTemplateGuid;
    public String suitId;
    public String isSinglePage;
    public String templateType;
    /**
     * Only transformFromRemoteTemplate sets this. Items filled from XML keep 0, so
     * TemplateLoader.filterNonTextItems treats them as having no text.
     */
    public int textElementCount;
    public int usePosition;

    @Override
    protected void _fromXml(Element xml) {
        this.uidpk = xml.elementText("uidpk");
        this.guid = xml.elementText("guid");
        this.status = xml.elementText("status");
        this.state = xml.elementText("state");
        this.designer_uid = xml.elementText("designer_uid");
        this.title = xml.elementText("title");
        this.designSize = xml.elementText("designSize");
        this.fitSizes = xml.elementText("fitSizes");
        // sheetType is stored upper-cased; its first letter later names the template folder in
        // TemplateLoader.templateFolderName.
        this.sheetType = xml.elementText("sheetType").toUpperCase();
        // Missing or unparseable counts are passed 0 as the default.
        this.imageNum = SafeParser.parseIntOrDefault(xml.elementText("imageNum"), 0);
        this.horizontalNum = SafeParser.parseIntOrDefault(xml.elementText("horizontalNum"), 0);
        this.verticalNum = SafeParser.parseIntOrDefault(xml.elementText("verticalNum"), 0);
        this.squareNum = SafeParser.parseIntOrDefault(xml.elementText("squareNum"), 0);
        this.spread = SafeParser.parseIntOrDefault(xml.elementText("spread"), 0);
        this.ordering = SafeParser.parseIntOrDefault(xml.elementText("ordering"), 0);
        this.isSinglePage = xml.elementText("isSinglePage");
        this.createTime = SafeParser.parseLongOrDefault(xml.elementText("createTime"), 0L);
        this.updateTime = SafeParser.parseLongOrDefault(xml.elementText("updateTime"), 0L);
        this.suitId = xml.elementText("suitId");
        this.rotateTemplateGuid = xml.elementText("rotateTemplateGuid");
        // isCrossPage defaults to true when absent, while isDefault defaults to false.
        this.isCrossPage = SafeParser.parseBooleanOrDefault(xml.elementText("isCrossPage"), true);
        this.pressBookSheet = AsPressBookSheetType.transformType(xml.elementText("pressBookSheet"));
        this.isDefault = SafeParser.parseBooleanOrDefault(xml.elementText("isDefault"), false);
        this.layout = xml.elementText("layout");
        this.usePosition = SafeParser.parseIntOrDefault(xml.elementText("usePosition"), 0);
    }

    /**
     * Maps a remote record onto this item. status and state get fixed values, and title,
     * dataSourceUrl and the other fields not assigned here keep whatever they held.
     */
    public void transformFromRemoteTemplate(TemplateData templateData) {
        uidpk = ""+templateData.uidpk;
        guid = templateData.templateCode;
        status = "1";
        state = "live";
        designSize = templateData.designSize;
        // A single sheet takes its sheet type from the record's cover value; every other sheet
        // type becomes COVER_INNER.
        sheetType = templateData.sheetType == TemplateCoverTypes.SHEET_SINGLE ? TemplateCoverTypes.toSheetType(templateData.cover) : TemplateCoverTypes.COVER_INNER;
        imageNum = templateData.frameCount;
        horizontalNum = templateData.horizonFrameCount;
        verticalNum = templateData.verticalFrameCount;
        squareNum = templateData.squareFrameCount;
        // Sums the three text frame counts. For example, 1 horizontal, 0 vertical and 2 square
        // give 3, so the no-text filter in TemplateLoader drops the item.
        textElementCount = templateData.horizonTextFrameCount + templateData.verticalTextFrameCount + templateData.squareTextFrameCount;
        // spread is fixed at 0, so remote items get no preference from pickRandomItem's ordering
        // by spread.
        spread = 0;
        ordering = templateData.ordering;
        createTime = templateData.createTime;
        updateTime = templateData.updateTime;
        isDefault = templateData.isDefault;
        layout = templateData.layout;
        // Only pageType 2 counts as cross-page.
        isCrossPage = templateData.pageType == 2;
    }
}

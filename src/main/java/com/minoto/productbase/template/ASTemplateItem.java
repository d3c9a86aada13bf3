/*
 * Describes one template entry: its identity, status, sheet type, frame counts by orientation,
 * ordering, timestamps and layout. _fromXml fills it from an XML record, parsing numbers and
 * booleans with defaults. transformFromRemoteTemplate fills it from a remote TemplateData instead
 * and also derives the sheet type and the text frame count.
 */
package com.minoto.productbase.template;

import com.minoto.common.spec.AbstractXMLDisposer;
import com.minoto.common.spec.types.AsPressBookSheetType;
import com.minoto.common.utils.SafeParser;
import com.minoto.network.service.TemplateData;

import org.dom4j.Element;

public class ASTemplateItem extends AbstractXMLDisposer<Element> {

    public ASTemplateItem() {
    }

    /**
     * Defaults to true when the XML has no parsable value.
     */
    public boolean isCrossPage; // 该模版是否是跨页的
    public AsPressBookSheetType pressBookSheet;
    public boolean isDefault;
    public String layout;

    public String uidpk;
    public String guid;
    public String status;
    public String state;
    public String sheetType;
    public String designer_uid;
    public String title;
    public String designSize;
    public int imageNum; // 总共多少图框
    public int horizontalNum; // 横图图框个数
    public int verticalNum; // 竖图图框个数
    public int squareNum; // 方图图框个数
    public long createTime;
    public long updateTime;
    public String fitSizes;
    public int spread;
    public int ordering;
    public String isSinglePage;
    public String suitId;
    public String rotateTemplateGuid;
    public int textElementCount;
    public int usePosition;

    @Override
    protected void _fromXml(Element aXmlSource) {
        uidpk = aXmlSource.elementText("uidpk");
        guid = aXmlSource.elementText("guid");
        status = aXmlSource.elementText("status");
        state = aXmlSource.elementText("state");
        designer_uid = aXmlSource.elementText("designer_uid");
        title = aXmlSource.elementText("title");
        designSize = aXmlSource.elementText("designSize");
        fitSizes = aXmlSource.elementText("fitSizes");

        // 统一转成大写
        sheetType = aXmlSource.elementText("sheetType").toUpperCase();

        // Missing or unparsable counts become 0 instead of failing the whole record.
        imageNum = SafeParser.parseIntOrDefault(aXmlSource.elementText("imageNum"), 0);
        horizontalNum = SafeParser.parseIntOrDefault(aXmlSource.elementText("horizontalNum"), 0);
        verticalNum = SafeParser.parseIntOrDefault(aXmlSource.elementText("verticalNum"), 0);
        squareNum = SafeParser.parseIntOrDefault(aXmlSource.elementText("squareNum"), 0);
        spread = SafeParser.parseIntOrDefault(aXmlSource.elementText("spread"), 0);
        ordering = SafeParser.parseIntOrDefault(aXmlSource.elementText("ordering"), 0);
        isSinglePage = aXmlSource.elementText("isSinglePage");
        createTime = SafeParser.parseLongOrDefault(aXmlSource.elementText("createTime"), 0L);
        updateTime = SafeParser.parseLongOrDefault(aXmlSource.elementText("updateTime"), 0L);
        suitId = aXmlSource.elementText("suitId");
        rotateTemplateGuid = aXmlSource.elementText("rotateTemplateGuid");
        isCrossPage = SafeParser.parseBooleanOrDefault(aXmlSource.elementText("isCrossPage"), true);

        pressBookSheet = AsPressBookSheetType.transformType(aXmlSource.elementText("pressBookSheet"));

        isDefault = SafeParser.parseBooleanOrDefault(aXmlSource.elementText("isDefault"), false);

        layout = aXmlSource.elementText("layout");

        usePosition = SafeParser.parseIntOrDefault(aXmlSource.elementText("usePosition"), 0);

    }

    /**
     * Fields with no remote counterpart, such as title, fitSizes, suitId, isCrossPage and
     * pressBookSheet, keep whatever values they already had.
     */
    public void transformFromRemoteTemplate(TemplateData templateData) {
        // The numeric id becomes a string, e.g. 42 becomes "42".
        uidpk = "" + templateData.uidpk;
        guid = templateData.templateCode;
        // Remote templates are always marked with status "1" and state "live".
        status = "1";
        state = "live";
        designSize = templateData.designSize;

        // Single-sheet templates take their sheet type from the cover mapping; any other
        // sheetType, e.g. 2, gives "INNER".
        sheetType = (templateData.sheetType == TemplateCoverTypes.SHEET_SINGLE) ? TemplateCoverTypes.toSheetType(templateData.cover) : TemplateCoverTypes.COVER_INNER;

        imageNum = templateData.frameCount;
        horizontalNum = templateData.horizonFrameCount;
        verticalNum = templateData.verticalFrameCount;
        squareNum = templateData.squareFrameCount;
        // Sum of the text frames of all three orientations, e.g. 1 horizontal, 2 vertical and 0
        // square give 3.
        textElementCount = templateData.horizonTextFrameCount + templateData.verticalTextFrameCount + templateData.squareTextFrameCount;
        spread = 0;
        ordering = templateData.ordering;
        createTime = templateData.createTime;
        updateTime = templateData.updateTime;
        isDefault = templateData.isDefault;
        layout = templateData.layout;
    }
}

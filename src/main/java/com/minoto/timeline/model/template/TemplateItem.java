/*
 * Holds one template's metadata as public fields filled from an XML element, with one child
 * element per field. _fromXml reads each child's text, and numeric fields fall back to 0 when
 * missing or unparseable. TemplateLoader builds folder names from sheetType, imageNum,
 * horizontalNum and verticalNum, and pickTemplate ranks templates by spread.
 */
package com.minoto.timeline.model.template;

import com.minoto.common.spec.AbstractXMLDisposer;
import com.minoto.common.spec.types.AsPressBookSheetType;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class TemplateItem extends AbstractXMLDisposer<Element> {
    public String uidpk;
    public String guid;
    public String status;
    public String state;
    public String designer_uid;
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
    public String isSinglePage;
    public String createTime;
    public String updateTime;
    public String suitId;
    public String rotateTemplateGuid;
    public boolean isCrossPage;
    public AsPressBookSheetType pressBookSheet;
    public boolean isDefault;
    public String layout;
    public int usePosition;

    /**
     * _fromXml does not set these three, so they stay at 0 and null unless assigned through the
     * public fields.
     */
    public int textElementCount;
    public String dataSourceUrl;
    public String previewImageUrl;

    @Override
    protected void _fromXml(Element root) {
        uidpk = root.elementText("uidpk");
        guid = root.elementText("guid");
        status = root.elementText("status");
        state = root.elementText("state");
        designer_uid = root.elementText("designer_uid");
        title = root.elementText("title");
        designSize = root.elementText("designSize");
        fitSizes = root.elementText("fitSizes");
        // Upper-cased on read; getTemplateFolderName later takes its first letter and lower-cases
        // the result.
        sheetType = root.elementText("sheetType").toUpperCase();
        imageNum = SafeParser.parseIntOrDefault(root.elementText("imageNum"), 0);
        horizontalNum = SafeParser.parseIntOrDefault(root.elementText("horizontalNum"), 0);
        verticalNum = SafeParser.parseIntOrDefault(root.elementText("verticalNum"), 0);
        squareNum = SafeParser.parseIntOrDefault(root.elementText("squareNum"), 0);
        spread = SafeParser.parseIntOrDefault(root.elementText("spread"), 0);
        ordering = SafeParser.parseIntOrDefault(root.elementText("ordering"), 0);
        isSinglePage = root.elementText("isSinglePage");
        createTime = root.elementText("createTime");
        updateTime = root.elementText("updateTime");
        suitId = root.elementText("suitId");
        rotateTemplateGuid = root.elementText("rotateTemplateGuid");
        // A missing or unparseable isCrossPage counts as true, while isDefault defaults to false.
        isCrossPage = SafeParser.parseBooleanOrDefault(root.elementText("isCrossPage"), true);
        pressBookSheet = AsPressBookSheetType.transformType(root.elementText("pressBookSheet"));
        isDefault = SafeParser.parseBooleanOrDefault(root.elementText("isDefault"), false);
        layout = root.elementText("layout");
        usePosition = SafeParser.parseIntOrDefault(root.elementText("usePosition"), 0);
    }
}

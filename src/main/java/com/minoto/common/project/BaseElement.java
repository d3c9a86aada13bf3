/*
 * Base model for a positioned, rotatable item on a page. It keeps absolute geometry (x, y, width,
 * height) alongside the same geometry as fractions of the parent (px, py, pw, ph).
 * setRelativeParentValue derives the fractions from the absolute values, and
 * notifyParentSizeChanged rebuilds the absolute values from the fractions for a new parent size.
 * Instances are filled from JSON, from a template spec element or by hand. The type string drives
 * the isXxxElement checks that callers make before casting to subclasses.
 */
package com.minoto.common.project;

import android.text.TextUtils;

import com.minoto.common.model.AsOrientation;
import com.minoto.common.spec.AsBaseElement;

import org.json.JSONObject;

public class BaseElement implements Serializer<JSONObject> {
    private static final long serialVersionUID = -1074391627728250971L;
    /**
     * 元素x坐标
     */
    public double x;
    /**
     * 元素y坐标
     */
    public double y;
    /**
     * 元素宽度
     */
    public double width;
    /**
     * 元素高度
     */
    public double height;
    /**
     * 旋转角度
     */
    public int rot = 0;

    /**
     * Pages and projects look elements up by string equality on this id.
     */
    public String id;

    /**
     * Each isXxxElement method compares this case-sensitively against one fixed name.
     */
    public String type;

    public int dep;

    /**
     * Fractions of the parent size: px = x / parentWidth, pw = width / parentWidth, and likewise
     * py and ph against the parent height.
     */
    public double px;
    public double py;
    public double pw;
    public double ph;

    /**
     * 出血区域
     */
    public Bleed bleed;

    /**
     * serialize writes this optional group key only when it is non-empty.
     */
    public String groupId;

    /**
     * A millisecond timestamp that fromXmlElement sets to the current time.
     */
    public long lastModified;


    /**
     * Example: x 50 and width 200 on a parent 1000 wide give px 0.05 and pw 0.2. A zero parent
     * size gives infinite or NaN fractions, because double division does not throw.
     */
    public void setRelativeParentValue(double parentWidth, double parentHeight) {
        this.px = this.x / parentWidth;
        this.py = this.y / parentHeight;
        this.pw = this.width / parentWidth;
        this.ph = this.height / parentHeight;
    }


    /**
     * 否是为photo元素
     */
    public boolean isPhotoElement() {
        return TextUtils.equals(this.type, "PhotoElement");
    }

    /**
     * 是否为文本元素
     */
    public boolean isTextElement() {
        // Spine text counts as text, so BasePage.findTextElement can return a spine text element.
        return TextUtils.equals(this.type, "TextElement") || this.isSpineTextElement();
    }

    /**
     * 否是为SpineText元素
     */
    public boolean isSpineTextElement() {
        return TextUtils.equals(this.type, "SpineTextElement");
    }

    /**
     * 是否为日历元素
     */
    public boolean isCalendarElement() {
        return TextUtils.equals(this.type, "CalendarElement");
    }

    public boolean isCameoElement() {
        return TextUtils.equals(this.type, "CameoElement");
    }

    public boolean isIconElement() {
        return TextUtils.equals(this.type, "IconElement");
    }

    public boolean isStickerElement() {
        return TextUtils.equals(this.type, "StickerElement");
    }

    @Override
    public void deserialize(JSONObject jsonOb) throws Exception {
        this.id = jsonOb.optString("id");
        this.type = jsonOb.optString("type");
        this.x = jsonOb.optDouble("x", 0d);
        this.y = jsonOb.optDouble("y", 0d);
        this.width = jsonOb.optDouble("width", 0d);
        this.height = jsonOb.optDouble("height", 0d);

        // The relative values are read as stored, not recomputed from x, y, width and height, so
        // the two sets agree only if they agreed when written.
        this.px = jsonOb.optDouble("px", 0);
        this.py = jsonOb.optDouble("py", 0);
        this.pw = jsonOb.optDouble("pw", 0);
        this.ph = jsonOb.optDouble("ph", 0);

        this.rot = jsonOb.optInt("rot", 0);
        this.dep = jsonOb.optInt("dep", 0);
        this.groupId = jsonOb.optString("groupId");
        this.lastModified = jsonOb.optLong("lastModified");

        JSONObject bleedOb = jsonOb.optJSONObject("bleed");
        if (bleedOb != null) {
            this.bleed = new Bleed();
            this.bleed.deserialize(bleedOb);
        }
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject jsonOb = new JSONObject();
        jsonOb.put("id", this.id);
        jsonOb.put("type", this.type);

        jsonOb.put("x", this.x);
        jsonOb.put("y", this.y);
        jsonOb.put("width", this.width);
        jsonOb.put("height", this.height);

        jsonOb.put("px", this.px);
        jsonOb.put("py", this.py);
        jsonOb.put("pw", this.pw);
        jsonOb.put("ph", this.ph);

        jsonOb.put("rot", this.rot);
        jsonOb.put("dep", this.dep);

        if (!TextUtils.isEmpty(this.groupId)) {
            jsonOb.put("groupId", this.groupId);
        }
        if (this.bleed != null) {
            jsonOb.put("bleed", this.bleed.serialize());
        }
        jsonOb.put("lastModified", this.lastModified);
        return jsonOb;
    }

    /**
     * Inverse of setRelativeParentValue: px 0.05 and pw 0.2 with a new parent width of 1500 give x
     * 75 and width 300.
     */
    public void notifyParentSizeChanged(double parentWidth, double parentHeight) {
        this.width = this.pw * parentWidth;
        this.height = this.ph * parentHeight;
        this.x = this.px * parentWidth;
        this.y = this.py * parentHeight;
    }

    /**
     * Copies identity and geometry from a template spec element. bleed is left untouched, and
     * lastModified is stamped with the current time.
     */
    public void fromXmlElement(AsBaseElement xmlElement) {
        this.id = xmlElement.getElementId();
        this.type = xmlElement.getType();
        this.x = xmlElement.x;
        this.y = xmlElement.y;
        this.width = xmlElement.width;
        this.height = xmlElement.height;
        this.rot = xmlElement.rot;
        this.dep = xmlElement.dep;

        this.px = xmlElement.px;
        this.py = xmlElement.py;
        this.pw = xmlElement.pw;
        this.ph = xmlElement.ph;

        this.groupId = xmlElement.groupId;
        this.lastModified = System.currentTimeMillis();
    }

    public AsOrientation orientation() {
        return AsOrientation.orientation(this.width, this.height);
    }
}

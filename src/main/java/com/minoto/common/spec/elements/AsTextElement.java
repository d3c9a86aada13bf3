/*
 * Text element of a layout that adds font, alignment, colour, frame size, tag and text to the base
 * element's XML. _toXml and _fromXml mirror each other: attributes are written as strings and
 * parsed back, and the text body is URL-encoded on write and decoded on read. Position and size
 * are kept both in pixels (x, y, width, height) and as fractions of the parent (px, py, pw, ph),
 * and the resize methods keep the two in step.
 */
package com.minoto.common.spec.elements;

import android.text.TextUtils;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.spec.AsBaseElement;
import com.minoto.common.utils.ColorUtils;
import com.minoto.common.utils.SafeParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.dom4j.Element;

public class AsTextElement extends AsBaseElement {
	public String text;

    public boolean isTemplateText = false;

    /**
     * Kept in URL-encoded form and written to XML unchanged.
     */
    public String textAutoWrap = "%7B%22autoWrapType%22%3A%22noWrap%22%2C%22autowrapPosition%22%3A%5B%5D%7D";
	public String fontFamily;
	public String fontWeight = "normal";
	public double fontSize;
	public String textAlign;
	/**
	 * 用于垂直对齐
	 */
	public String textVAlign;
	protected String color;
	public String tag;

	public double localFrameWidth;
	public double  localFrameHeight;


	@Override
	protected Element _toXml() {
		Element element = super._toXml();

		element.addAttribute("color", color);
		element.addAttribute("fontSize", fontSize + "");

		element.addAttribute("textAlign", textAlign);
		element.addAttribute("textVAlign", textVAlign);
		// The fontWeight field is written here.
		element.addAttribute("fontWeight", fontWeight);

		element.addAttribute("fontFamily", this.fontFamily);
        element.addAttribute("isTemplateText", this.isTemplateText + "");
        element.addAttribute("textAutoWrap", this.textAutoWrap + "");
		element.addAttribute("localFrameWidth", localFrameWidth + "");
		element.addAttribute("localFrameHeight", localFrameHeight + "");
		element.addAttribute("tag", tag);


		// Null or empty text writes no text node at all.
		if (!TextUtils.isEmpty(text)) {
			try {
				// URLEncoder turns spaces into "+" and literal pluses into "%2B", so replacing "+"
				// afterwards only touches spaces. For example, "a b+c" becomes "a+b%2Bc" and then
				// "a%20b%2Bc", which URLDecoder turns back into "a b+c".
				element.setText(URLEncoder.encode(text, "UTF-8").replace("+", "%20"));
			} catch (UnsupportedEncodingException e) {
				ErrorLogger.log(e);
			}
		}

		return element;
	}

	@Override
	protected void _fromXml(Element element) {
		super._fromXml(element);

		this.color = element.attributeValue("color");
		this.fontSize = SafeParser.parseDoubleOrDefault(element.attributeValue("fontSize"), 0);
		this.textAlign = element.attributeValue("textAlign");
		this.textVAlign = element.attributeValue("textVAlign");

		this.fontWeight = element.attributeValue("fontWeight");
		this.fontFamily = element.attributeValue("fontFamily");
		this.tag = element.attributeValue("tag");
        // A missing or unparsable attribute passes true as the fallback, although a new instance
        // starts with false.
        this.isTemplateText = SafeParser.parseBooleanOrDefault(element.attributeValue("isTemplateText"),true);

		this.localFrameWidth = SafeParser.parseDoubleOrDefault(element.attributeValue("localFrameWidth"), 0);
		this.localFrameHeight = SafeParser.parseDoubleOrDefault(element.attributeValue("localFrameHeight"), 0);



		this.text = element.getText();

		// If decoding fails, the error is logged and the text stays in its encoded form.
		if (!TextUtils.isEmpty(text)) {
			try {
				text = URLDecoder.decode(text, "UTF-8");

			} catch (Exception exp) {
				ErrorLogger.log(exp);
			}
		}

	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(text);
	}

	@Override
	public void onChangeSize(double originHeight, double originWidth) {
		// fontSize is computed from the pixel size first, because pxFontSize reads ph, which the
		// next line overwrites.
		this.fontSize = pxFontSize() / originWidth;
		pw = width / originHeight;
		ph = height / originWidth;

		// Recomputes x and y from the element's relative centre so the centre keeps its place
		// under the new dimensions. px and py then follow from the new x and y.
		x = (px + pw / 2) * originHeight - width / 2;
		y = (py + ph / 2) * originWidth - height / 2;

		px = x / originHeight;
		py = y / originWidth;
	}

	public void resetSize(double width, double height) {
		// The parent size must be derived before width and height change, since it is the current
		// size divided by pw and ph.
		double originHeight = parentHeight();
		double originWidth = parentWidth();

		// The centre stays fixed. With width 100, pw 0.5 and x 50, the parent is 200 wide and the
		// centre is at 100. A new width of 60 then gives pw 0.3, x 70 and px 0.35.
		double centerX = x + this.width / 2;
		double centerY = y + this.height / 2;

		this.width = width;
		this.height = height;

		pw = this.width / originWidth;
		ph = this.height / originHeight;

		x = centerX - this.width / 2;
		y = centerY - this.height / 2;

		px = x / originWidth;
		py = y / originHeight;
	}

	/**
	 * A zero pw makes this double division give infinity, or NaN when width is also zero.
	 */
	private double parentWidth() {
		return width / pw;
	}

	private double parentHeight() {
		return height / ph;
	}

	/**
	 * fontSize is a fraction of the parent height: 0.05 with height 40 and ph 0.05 (parent 800)
	 * gives 40 pixels.
	 */
	public double pxFontSize() {
		return fontSize * height / ph;
	}

	public String getColor() {
		return color;
	}

	/**
	 * Negative decoded values are passed through ColorUtils.toTransparent before the result is
	 * stored as a decimal integer string, which getColor then returns.
	 */
	public void setColor(String color) {
		int baseColor = ColorUtils.decodeColor(color);
		if (baseColor < 0) {
			baseColor = ColorUtils.toTransparent(baseColor);
		}
		this.color = baseColor + "";
	}
}

/*
 * Represents a text box whose font family and text are stored URL-encoded, with spaces written as
 * %20, and decoded by their getters. Position and size are kept both in pixels (x, y, width,
 * height) and as fractions of the page (px, py, pw, ph). The font size is stored relative to page
 * height. Converting between these two forms relies on the ratio width/pw or height/ph, which
 * equals the page dimension. Serialization writes the encoded strings as stored.
 */
package com.minoto.common.project.element;

import android.text.TextUtils;

import com.minoto.common.project.BaseElement;
import com.minoto.common.spec.AsBaseElement;
import com.minoto.common.spec.elements.AsTextElement;
import com.minoto.common.utils.ColorUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TextElement extends BaseElement {
	
	private static final long serialVersionUID = 2124236621495844491L;
	
	private String fontColor;
	private String fontFamily;
	public double fontSize;
	public double limitWidth;
	public double limitHeight;
	public String fontWeight;
	private String text;
	public String textAlign;
	public String textVAlign;
	/**
	 * The initial value is already encoded. deserialize replaces it with "" when the key is
	 * missing, and fromXmlElement replaces it with the XML value.
	 */
	public String textAutoWrap = "%7B%22autoWrapType%22%3A%22noWrap%22%2C%22autowrapPosition%22%3A%5B%5D%7D";
	public String tag;
	
	/**
	 * createElement supplies a fresh random id and the "TextElement" type. setFontFamily stores
	 * "Roboto" in encoded form.
	 */
	public static TextElement defaultElement() {
		TextElement output = (TextElement) ElementFactory.createElement("TextElement");
		output.setFontFamily("Roboto");
		output.fontWeight = "normal";
		output.lastModified = System.currentTimeMillis();
		output.textAlign = "left";
		output.textVAlign = "top";
		return output;
	}

	@Override
	public void deserialize(JSONObject input) throws Exception {
		super.deserialize(input);
		this.fontColor = input.optString("fontColor");
		this.fontFamily = input.optString("fontFamily");
		this.fontSize = input.optDouble("fontSize", 0);
		this.limitHeight = input.optDouble("limitHeight", 0);
		this.limitWidth = input.optDouble("limitWidth", 0);
		this.fontWeight = input.optString("fontWeight");
		this.text = input.optString("text");
		this.textAlign = input.optString("textAlign");
		this.textVAlign = input.optString("textVAlign");
		this.textAutoWrap = input.optString("textAutoWrap");
		this.tag = input.optString("tag");
	}
	
	@Override
	public JSONObject serialize() throws Exception {
		JSONObject output = super.serialize();
		output.put("fontColor", this.fontColor);
		output.put("fontFamily", this.fontFamily);
		output.put("fontSize", this.fontSize);
		output.put("limitWidth", this.limitWidth );
		output.put("limitHeight", this.limitHeight);
		output.put("fontWeight", this.fontWeight);
		output.put("text", this.text);
		output.put("textAlign", this.textAlign);
		output.put("textVAlign", this.textVAlign);
		output.put("textAutoWrap", this.textAutoWrap);
		if(!TextUtils.isEmpty(tag)){
			// The tag is written only when it is non-empty, so an empty tag leaves no key in the
			// output.
			output.put("tag", this.tag);
		}
		return output;
	}

	@Override
	public void notifyParentSizeChanged(double pageWidth,double pageHeight) {
		// This must run before ph changes, because pxFontSize divides by the old ph. Example:
		// fontSize 0.05, height 100 and ph 0.1 give 50 px; with a page height of 800 the new
		// fontSize is 0.0625.
		this.fontSize = pxFontSize()/pageHeight;
		
		this.pw = this.width/pageWidth;
		this.ph = this.height/pageHeight;
		// Because pw is now width/pageWidth, this simplifies to px*pageWidth. The pixel size and
		// the relative left and top position are therefore kept, and px and py come out unchanged.
		this.x = (this.px+this.pw/2)*pageWidth - this.width/2;
		this.y = (this.py+this.ph/2)*pageHeight - this.height/2;
		
		this.px = this.x/pageWidth;
		this.py = this.y/pageHeight;
		
	}
	
	public String getFontFamily() {
		return URLDecoder.decode(fontFamily);
	}
	
	public TextElement setFontFamily(String fontFamily) {
		// decode first so an already encoded name is not encoded again
		this.fontFamily = URLEncoder.encode(URLDecoder.decode(fontFamily)).replace("+", "%20");
		return this;
	}
	
	public String getText() {
		// A null text is replaced by an empty string and stored that way before decoding.
		if(text==null)
			text = "";
		return URLDecoder.decode(text); 
		
	}
	
	public TextElement setText(String text) {
		this.text = URLEncoder.encode(text).replace("+", "%20");
		return this;
	}
	
	/**
	 * Keeps the centre fixed while changing the pixel size, using the implied page dimensions to
	 * update the fractions. Example: width 100 with pw 0.25 gives wrate 400, so a new width of 200
	 * gives pw 0.5 and moves x left by 50.
	 */
	public void resize(double width, double height) {
		
		double wrate = this.width/this.pw;
		double hrate = this.height/this.ph;
		double cx = this.x+this.width/2;
		double cy = this.y+this.height/2;
		this.width = width;
		this.height = height;
		
		this.pw = this.width / wrate;
		this.ph = this.height / hrate;
		this.x = cx - this.width/2;
		this.y = cy - this.height/2;
		this.px = this.x/wrate;
		this.py = this.y/hrate;;
		
	}
	
	public String getFontColor() {
		return this.fontColor;
	}
	
	public TextElement setFontColor(String fontColor) {
		this.fontColor =formatFontColor(fontColor);
		return this;
	}
	
	/**
	 * fontSize × (height/ph) is fontSize × page height, which gives the size in pixels.
	 */
	public double pxFontSize() {
		return this.fontSize * this.height /ph;
	}
	
	public String baseTextImageId(){
		// The key changes whenever the rounded pixel size, the stored text, the font family or the
		// colour changes. text must be non-null here, because hashCode is called on it directly.
		return  this.id + Math.round(this.pxFontSize()) + this.text.hashCode()
			 + getFontFamily() + this.fontColor;
	}
	
	@Override
	public void fromXmlElement(AsBaseElement xmlElement) {
		super.fromXmlElement(xmlElement);
		if (xmlElement instanceof AsTextElement) {
			AsTextElement xmlTE = (AsTextElement) xmlElement;
			fontColor = formatFontColor(xmlTE.getColor());
			
			// The font family goes through the setter so it is stored encoded, while the text is
			// copied as given without encoding.
			setFontFamily(xmlTE.fontFamily);
			
			fontSize = xmlTE.fontSize;
			fontWeight = xmlTE.fontWeight;
			text = xmlTE.text;
			textAlign = xmlTE.textAlign;
			textVAlign = xmlTE.textVAlign;
			this.groupId = xmlTE.groupId;
			this.tag = xmlTE.tag;
			// An empty or missing vertical alignment from the XML falls back to "top".
			if (TextUtils.isEmpty(textVAlign)){
				textVAlign = "top";
			}
			
			textAutoWrap = xmlTE.textAutoWrap;
		}
	}
	

	/**
	 * Every colour that is set passes through ColorUtils.normalizeColorString, so stored colours
	 * share one format.
	 */
	private String formatFontColor(String fontColor) {
		return ColorUtils.normalizeColorString(fontColor);
	}
}

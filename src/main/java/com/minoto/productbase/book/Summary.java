/*
 * Book order summary holding page counts, logo, cameo and text-printing flags, material styles and
 * per-panel foil, copper and UV choices. It converts to and from a JSON object. Foil, copper
 * options and UV print are stored in the JSON as one object per feature with "front_cover",
 * "back_cover" and "spine" children, but in memory as separate fields per panel. An empty style is
 * written as an empty JSON object, and reading the resulting "{}" text back restores null, so a
 * save and reload keeps styles unset. setPageCount keeps pageAdded in step with pageBase.
 */
package com.minoto.productbase.book;

import android.text.TextUtils;

import com.minoto.common.project.Serializer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Summary implements Serializer<JSONObject> {

	private static final long serialVersionUID = 2495348415586571585L;
	public boolean useGilding;
	/**
	 * Defaults to true on construction, but deserialize replaces it with false when the JSON lacks
	 * "freeLogo".
	 */
	public boolean freeLogo = true;
	public boolean useTextPrinting;
	public boolean useCameo;
	public boolean isParentBook;
	public boolean isEditedParentBook;
	public boolean useLogo;
	private String cameoDirection;
	/**
	 * Private so changes go through setPageCount, which also recomputes pageAdded.
	 */
	private int pageCount;
	public int pageBase;
	public int pageAdded;
	public String leatheretteStyle;
	public String linenStyle;
	public String genuineLeatherStyle;
	public String designId;
	public EditorSetting editorSetting = new EditorSetting();


	public String cameo;
	public String spineFoil;
	public String spineFoilCopperOption;
	public String backFoil;
	public String backFoilCopperOption;
	public String frontFoil;
	public String frontFoilCopperOption;


	public String spineUVPrint;
	public String backUVPrint;
	public String frontUVPrint;


	//useTextPrinting, every cover can be print some text content
	private String spinePaintedText;
	private String backPaintedText;
	private String frontPaintedText;
	/**
	 * Starting summary with 24 base pages, nothing added, and sentinel strings for no cameo, no
	 * foil and no UV. The material styles and copper options stay null.
	 */
	public static Summary defaultSummary() {
		Summary summary = new Summary();
		summary.pageBase = 24;
		summary.pageCount = 24;
		summary.pageAdded = 0;
		summary.useCameo = false;
		summary.useGilding = false;
		summary.freeLogo = true;
		summary.useTextPrinting = false;
		summary.isParentBook = false;
		summary.isEditedParentBook = false;
		summary.useLogo = true;
		summary.designId = "";
		summary.frontPaintedText = "";
		summary.cameoDirection = "";
		summary.backPaintedText = "";
		summary.spinePaintedText = "";
		summary.editorSetting = new EditorSetting();
		summary.cameo = "NO_CAMEO";
		summary.spineFoil = "NO_FOIL";
		summary.backFoil = "NO_FOIL";
		summary.frontFoil = "NO_FOIL";
		summary.spineUVPrint = "NO_UV";
		summary.backUVPrint = "NO_UV";
		summary.frontUVPrint = "NO_UV";
		return summary;
	}



	@Override
	public void deserialize(JSONObject json) throws Exception {
		// The opt readers fall back to 0, false or an empty string for missing keys, so fields
		// left out of the JSON are reset rather than kept.
		this.pageCount = json.optInt("pageCount");
		this.pageBase = json.optInt("pageBase");
		this.pageAdded = json.optInt("pageAdded");
		this.useGilding = json.optBoolean("useGilding");
		this.freeLogo = json.optBoolean("freeLogo");
		this.useTextPrinting = json.optBoolean("useTextPrinting");
		this.useCameo = json.optBoolean("useCameo");
		this.isParentBook = json.optBoolean("isParentBook");
		this.isEditedParentBook = json.optBoolean("isEditedParentBook");
		this.cameoDirection = json.optString("cameoDirection");
		this.useLogo = json.optBoolean("useLogo");
		this.designId = json.optString("designId");
		this.frontPaintedText = json.optString("frontPaintedText");
		this.backPaintedText = json.optString("backPaintedText");
		this.spinePaintedText = json.optString("spinePaintedText");

		JSONObject jsonObj = json.optJSONObject("editorSetting");
		if (jsonObj != null) {
			this.editorSetting = new EditorSetting();
			this.editorSetting.deserialize(jsonObj);
		}
		this.leatheretteStyle = json.optString("leatherette_style");
		// serialize writes an empty JSON object for an unset style, and optString reads that back
		// as "{}", which is mapped back to null here.
		if(TextUtils.equals(this.leatheretteStyle, "{}")){
			this.leatheretteStyle = null;
		}
		this.linenStyle = json.optString("linen_style");
		if(TextUtils.equals(this.linenStyle,"{}")){
			this.linenStyle = null;
		}
		// This key, trailing space included, matches the one used in serialize, so the two must
		// change together to keep round trips working.
		this.genuineLeatherStyle = json.optString("genuine_leather_style ");
		if(TextUtils.equals(this.genuineLeatherStyle,"{}")){
			this.genuineLeatherStyle = null;
		}

		this.cameo = json.optString("cameo");
		// Each call fills the front, back and spine fields of one feature. A feature missing from
		// the JSON leaves its fields at their previous values.
		deserializeMultiContainerJson("foil", json);
		deserializeMultiContainerJson("foil_copper_option", json);
		deserializeMultiContainerJson("uv_print", json);
	}

	@Override
	public JSONObject serialize() throws Exception {
		JSONObject json = new JSONObject();
		json.put("pageCount", this.pageCount);
		json.put("pageBase", this.pageBase);
		json.put("pageAdded", this.pageAdded);
		json.put("useGilding", this.useGilding);
		json.put("freeLogo", this.freeLogo);
		json.put("useLogo", this.useLogo);
		json.put("designId", this.designId);
		json.put("useTextPrinting", this.useTextPrinting);
		json.put("useCameo", this.useCameo);
		json.put("isParentBook", this.isParentBook);
		json.put("isEditedParentBook", this.isEditedParentBook);
		json.put("cameoDirection", this.cameoDirection);
		json.put("frontPaintedText", this.frontPaintedText);
		json.put("backPaintedText",this.backPaintedText);
		json.put("spinePaintedText", this.spinePaintedText);
		if (this.editorSetting != null) {
			json.put("editorSetting", this.editorSetting.serialize());
		}
		// An empty or null style is written as an empty JSON object instead of a string.
		if(TextUtils.isEmpty(this.leatheretteStyle)){
			json.put("leatherette_style", new JSONObject());
		}else {
			json.put("leatherette_style", this.leatheretteStyle);
		}
		if(TextUtils.isEmpty(this.linenStyle)){
			json.put("linen_style", new JSONObject());
		}else{
			json.put("linen_style", this.linenStyle);
		}
		if(TextUtils.isEmpty(this.genuineLeatherStyle)){
			json.put("genuine_leather_style ", new JSONObject());
		}else {
			json.put("genuine_leather_style ",this.genuineLeatherStyle);
		}
		json.put("cameo", this.cameo);
		json.put("foil", serializeMultiContainerJson("foil"));
		json.put("foil_copper_option", serializeMultiContainerJson("foil_copper_option"));
		json.put("uv_print", serializeMultiContainerJson("uv_print"));
		return json;
	}

	/**
	 * Always writes all three panel objects, leaving a panel empty when its value is unset, so
	 * readers can rely on the structure being present.
	 */
	private JSONObject serializeMultiContainerJson(String itemName) throws JSONException{
		JSONObject itemObject = new JSONObject();
		JSONObject front = new JSONObject();
		JSONObject back = new JSONObject();
		JSONObject spine = new JSONObject();
		itemObject.put("front_cover",front);
		itemObject.put("back_cover",back);
		itemObject.put("spine",spine);

		if("foil".equalsIgnoreCase(itemName)){
			putValue(front,"foil",frontFoil);
			putValue(back,"foil",backFoil);
			putValue(spine,"foil",spineFoil);
		}
		if("foil_copper_option".equalsIgnoreCase(itemName)){
			putValue(front,"foil_copper_option",frontFoilCopperOption);
			putValue(back,"foil_copper_option",backFoilCopperOption);
			putValue(spine,"foil_copper_option",spineFoilCopperOption);
		}
		if("uv_print".equalsIgnoreCase(itemName)){
			putValue(front,"uv_print",frontUVPrint);
			putValue(back,"uv_print",backUVPrint);
			putValue(spine,"uv_print",spineUVPrint);
		}
		return  itemObject;
	}

	/**
	 * Null or empty values are skipped, so the key is absent rather than stored as an empty
	 * string.
	 */
	private void putValue(JSONObject object, String name, String value) throws JSONException{
		if(TextUtils.isEmpty(value)){
			return;
		}
		object.put(name, value);
	}

	/**
	 * Reads the feature object, then the value stored under the feature's own name inside each
	 * panel object, and assigns it to the matching panel field.
	 */
	private void deserializeMultiContainerJson(String itemName, JSONObject json){
		JSONObject itemObject = json.optJSONObject(itemName);
		if(itemObject == null){
			return;
		}
		JSONObject front = itemObject.optJSONObject("front_cover");
		JSONObject back = itemObject.optJSONObject("back_cover");
		JSONObject spine = itemObject.optJSONObject("spine");
		String frontValue = front.optString(itemName);
		String backValue = back.optString(itemName);
		String spineValue = spine.optString(itemName);
		if("foil".equalsIgnoreCase(itemName)){
			this.frontFoil = frontValue;
			this.backFoil = backValue;
			this.spineFoil = spineValue;
		}
		if("foil_copper_option".equalsIgnoreCase(itemName)){
			this.frontFoilCopperOption = frontValue;
			this.backFoilCopperOption = backValue;
			this.spineFoilCopperOption = spineValue;
		}
		if("uv_print".equalsIgnoreCase(itemName)){
			this.frontUVPrint = frontValue;
			this.backUVPrint = backValue;
			this.spineUVPrint = spineValue;
		}

	}


	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Sets the count and derives pageAdded = count - pageBase, floored at 0. With pageBase 24, a
	 * count of 30 gives 6 and a count of 20 gives 0. Returns this for chaining.
	 */
	public Summary setPageCount(int count) {
		this.pageCount = count;
		this.pageAdded = count - this.pageBase;
		if (this.pageAdded < 0) {
			this.pageAdded = 0;
		}
		return this;
	}

	/**
	 * Copies material styles from spec options. A style is changed only when its key is present,
	 * and an empty value or "none" clears it to null. Returns this for chaining.
	 */
	public Summary transformFromSpec(Map<String, String> map) {
		String style;
		if (map.containsKey("leatherette_style")) {
			style = map.get("leatherette_style");
			if (!TextUtils.isEmpty(style) && !TextUtils.equals("none", style)) {
				this.leatheretteStyle = style;
			} else {
				this.leatheretteStyle = null;
			}
		}
		if (map.containsKey("linen_style")) {
			style = map.get("linen_style");
			if (!TextUtils.isEmpty(style) && !TextUtils.equals("none", style)) {
				this.linenStyle = style;
			} else {
				this.linenStyle = null;
			}
		}
		return this;
	}
}

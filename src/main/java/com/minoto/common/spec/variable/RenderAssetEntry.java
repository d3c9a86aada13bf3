/*
 * Describes a render asset: an image name, a size and four paddings, read through private fields
 * with accessor methods. It can be loaded two ways. The inherited XML hook also sets the key. The
 * static JSON factory builds an entry with an empty group id and key pattern, and leaves the key
 * unset.
 */
package com.minoto.common.spec.variable;

import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;
import org.json.JSONObject;

public class RenderAssetEntry extends AsVariableEntry {
  private String image;
  private int width;
  private int height;
  private int paddingTop;
  private int paddingBottom;
  private int paddingLeft;
  private int paddingRight;

  /**
   * The no-argument form exists for fromJson, which has no group id or key pattern to give.
   */
  public RenderAssetEntry() {
    super("", "");
  }

  public RenderAssetEntry(String groupId, String keyPattern) {
    super(groupId, keyPattern);
  }

  /**
   * Missing JSON fields follow org.json defaults: optString gives "" and optInt gives 0. The key
   * is never set on this path, so getKey returns null.
   */
  public static RenderAssetEntry fromJson(JSONObject obj) {
    RenderAssetEntry entry = new RenderAssetEntry();
    entry.image = obj.optString("image");
    entry.width = obj.optInt("width");
    entry.height = obj.optInt("height");

    entry.paddingLeft = obj.optInt("paddingLeft");
    entry.paddingTop = obj.optInt("paddingTop");
    entry.paddingRight = obj.optInt("paddingRight");
    entry.paddingBottom = obj.optInt("paddingBottom");
    return entry;
  }

  @Override
  protected void _fromXml(Element x) {
    super._fromXml(x);
    // Unlike fromJson, a missing image attribute here leaves image null rather than "".
    this.image = x.attributeValue("image");
    this.width = SafeParser.parseIntOrDefault(x.attributeValue("width"), 0);
    this.height = SafeParser.parseIntOrDefault(x.attributeValue("height"), 0);

    // All four paddings default to 0 when their attribute is missing.
    this.paddingTop = SafeParser.parseIntOrDefault(x.attributeValue("paddingTop"), 0);
    this.paddingBottom = SafeParser.parseIntOrDefault(x.attributeValue("paddingBottom"), 0);
    this.paddingLeft = SafeParser.parseIntOrDefault(x.attributeValue("paddingLeft"), 0);
    this.paddingRight = SafeParser.parseIntOrDefault(x.attributeValue("paddingRight"), 0);
  }

  public String image() {
    return image;
  }

  public int width() {
    return width;
  }

  public int height() {
    return height;
  }

  public int paddingTop() {
    return paddingTop;
  }

  public int paddingBottom() {
    return paddingBottom;
  }

  public int paddingLeft() {
    return paddingLeft;
  }

  public int paddingRight() {
    return paddingRight;
  }
}

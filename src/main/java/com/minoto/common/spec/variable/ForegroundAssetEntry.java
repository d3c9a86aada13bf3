/*
 * Reads a foreground asset entry from one XML element. The inherited key is read first, then an
 * image name, an integer width and height, and four x and four y float coordinates. Each numeric
 * attribute falls back to zero through the parser.
 */
package com.minoto.common.spec.variable;

import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class ForegroundAssetEntry extends AsVariableEntry {
  private static final long serialVersionUID = -9138900422397929467L;
  /**
   * These fields are public and mutable, so callers may read or overwrite them directly after
   * loading.
   */
  public String image;
  public int width;
  public int height;
  public float x1;
  public float x2;
  public float x3;
  public float x4;
  public float y1;
  public float y2;
  public float y3;
  public float y4;

  public ForegroundAssetEntry(String groupId, String keyPattern) {
    super(groupId, keyPattern);
  }

  @Override
  protected void _fromXml(Element x) {
    // Removing this call would leave getKey null, because only the base hook reads the key
    // attribute.
    super._fromXml(x);
    this.image = x.attributeValue("image");
    this.width = SafeParser.parseIntOrDefault(x.attributeValue("width"), 0);
    this.height = SafeParser.parseIntOrDefault(x.attributeValue("height"), 0);

    // Every coordinate gets 0.0f as its default, so a missing or unparsable attribute is
    // indistinguishable from a real zero.
    this.x1 = SafeParser.parseFloatOrDefault(x.attributeValue("x1"), 0.0f);
    this.x2 = SafeParser.parseFloatOrDefault(x.attributeValue("x2"), 0.0f);
    this.x3 = SafeParser.parseFloatOrDefault(x.attributeValue("x3"), 0.0f);
    this.x4 = SafeParser.parseFloatOrDefault(x.attributeValue("x4"), 0.0f);
    this.y1 = SafeParser.parseFloatOrDefault(x.attributeValue("y1"), 0.0f);
    this.y2 = SafeParser.parseFloatOrDefault(x.attributeValue("y2"), 0.0f);
    this.y3 = SafeParser.parseFloatOrDefault(x.attributeValue("y3"), 0.0f);
    this.y4 = SafeParser.parseFloatOrDefault(x.attributeValue("y4"), 0.0f);
  }
}

/*
 * Base entry type that keeps a group id and key pattern fixed at construction, and fills in a key
 * from an XML element when the inherited loading hook runs.
 */
package com.minoto.common.spec.variable;

import com.minoto.common.spec.AbstractXMLDisposer;

import org.dom4j.Element;

public class AsVariableEntry extends AbstractXMLDisposer<Element> {
  private String key;
  private String groupId;
  private String keyPattern;

  public AsVariableEntry(String groupId, String keyPattern) {
    this.groupId = groupId;
    this.keyPattern = keyPattern;
  }

  @Override
  protected void _fromXml(Element x) {
    // dom4j returns null for a missing attribute, so the key stays null when the element has no
    // key attribute.
    this.key = x.attributeValue("key");
  }

  public String getKey() {
    return this.key;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getKeyPattern() {
    return keyPattern;
  }
}

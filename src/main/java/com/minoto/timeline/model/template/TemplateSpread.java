/*
 * Reads and writes a template spread as a spread element with an elements child, keeping the
 * parsed spec elements in a list that elements() returns directly, so callers see later changes.
 * _fromXml clears and refills that list, creating each entry from its type attribute.
 */
package com.minoto.timeline.model.template;

import com.minoto.common.spec.AbstractXMLDisposer;
import com.minoto.common.spec.AsBaseElement;
import com.minoto.common.spec.ElementFactory;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TemplateSpread extends AbstractXMLDisposer<Element> {
    private List<AsBaseElement> xmlElements = new ArrayList<>();

    @Override
    protected Element _toXml() {
        Element node = DocumentHelper.createElement("spread");
        Element elementsNode = node.addElement("elements");

        for (AsBaseElement element : xmlElements) {
            // Elements whose toXml yields null are left out of the output.
            if (element.toXml() != null) {
                elementsNode.add(element.toXml());
            }
        }

        return node;
    }

    @Override
    protected void _fromXml(Element root) {
        Element elementsNode = root.element("elements");

        List<Element> xmlElements = elementsNode.elements();
        this.xmlElements.clear();

        for (Element node : xmlElements) {
            AsBaseElement e = ElementFactory.createElement(node.attributeValue("type"));
            e.fromXml(node);
            this.xmlElements.add(e);
        }
    }

    public List<AsBaseElement> elements() {
        return xmlElements;
    }
}

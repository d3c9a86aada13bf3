/*
 * Holds a spread's element list and converts it to and from a spread XML element with an elements
 * child. Reading builds each element through ElementFactory from its type attribute; writing adds
 * each element's own XML.
 */
package com.minoto.book.model.template;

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
        Element spreadEle = DocumentHelper.createElement("spread");
        Element elementsEle = spreadEle.addElement("elements");
        for (AsBaseElement ele : xmlElements) {
            // Elements whose toXml returns null are left out.
            if (ele.toXml() != null) {
                elementsEle.add(ele.toXml());
            }
        }
        return spreadEle;
    }

    @Override
    protected void _fromXml(Element xml) {
        Element elementsEle = xml.element("elements");
        List elementList = elementsEle.elements();
        // Clearing first means a repeated read replaces the list instead of appending to it.
        xmlElements.clear();
        for (Object anElementList : elementList) {
            Element ele = (Element) anElementList;
            AsBaseElement e = ElementFactory.createElement(ele.attributeValue("type"));

            e.fromXml(ele);
            xmlElements.add(e);

        }
    }

    public void setXmlElements(List<AsBaseElement> elements) {
        // Stores the caller's list itself, and elements() returns that same list, so sorting or
        // editing it changes this spread.
        xmlElements = elements;
    }

    public List<AsBaseElement> elements () {
        return  xmlElements;
    }
}

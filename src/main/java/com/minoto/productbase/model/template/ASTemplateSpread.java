/*
 * Holds the elements of one template spread and converts them to and from XML shaped as a spread
 * element containing an elements child.
 */
package com.minoto.productbase.model.template;

import com.minoto.common.spec.AbstractXMLDisposer;
import com.minoto.common.spec.AsBaseElement;
import com.minoto.common.spec.ElementFactory;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ASTemplateSpread extends AbstractXMLDisposer<Element> {
    public List<AsBaseElement> xmlElements = new ArrayList<>();

    public ASTemplateSpread() {
    }

    @Override
    protected Element _toXml() {
        final Element spread = DocumentHelper.createElement("spread");
        final Element elements = spread.addElement("elements");
        for (AsBaseElement element : this.xmlElements) {
            // Elements whose XML form is null are left out of the output.
            if ((Element) element.toXml() != null) {
                elements.add(element.toXml());
            }
        }
        return spread;
    }

    @Override
    protected void _fromXml(Element aXmlSource) {
        // spreadXML
        List elementsXML = aXmlSource.element("elements").elements();
        // Clearing first makes a repeated parse replace the list rather than add to it.
        this.xmlElements.clear();
        for (Object o : elementsXML) {
            Element elementXML = (Element) o;
            String type = elementXML.attributeValue("type");
            // The type attribute picks the concrete element class before that element parses its
            // own XML.
            AsBaseElement baseElement = ElementFactory.createElement(type);
            baseElement.fromXml(elementXML);
            this.xmlElements.add(baseElement);
        }
    }

    public List<AsBaseElement> elements() {
        return this.xmlElements;
    }
}

/*
 * Base for spec sections read from XML, holding the AsSpecFactory that subclasses use to build
 * their entries.
 */
package com.minoto.common.spec;

import org.dom4j.Element;

class AsSpecNode extends AbstractXMLDisposer<Element> {
    private static final long serialVersionUID = -1757395488604518875L;
    AsSpecFactory specFactory;

    AsSpecNode(AsSpecFactory specFactory) {
        this.specFactory = specFactory;
    }
}

/*
 * Converts a DOM subtree to Element2 by recursion. fromNode turns text and CDATA nodes into text
 * leaves and any other node into an element whose own name and attribute names are lowercased.
 * Only element, text and CDATA children are kept, in sibling order.
 */
package com.lorvoria.editlive.model.xml;

import com.lorvoria.editlive.model.tree.Attribute;
import com.lorvoria.editlive.model.tree.Element2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Turns a parsed DOM node into an {@link Element2} tree. Text and CDATA become text elements;
 * comments and processing instructions are dropped.
 */
public final class DomElements {

    private DomElements() {
    }

    public static Element2 fromNode(final Node node) {
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
            return Element2.text(node.getNodeValue());
        }
        final List<Attribute> attributes = new ArrayList<Attribute>();
        final NamedNodeMap map = node.getAttributes();
        // The null check covers nodes without attributes, such as a document node, whose
        // getAttributes returns null.
        for (int i = 0; map != null && i < map.getLength(); i++) {
            final Node attribute = map.item(i);
            // Only the name is lowercased and the value is kept as written, so CLASS="Main"
            // becomes class=Main.
            attributes.add(Attribute.of(attribute.getNodeName().toLowerCase(Locale.ENGLISH), attribute.getNodeValue()));
        }
        final List<Element2> children = new ArrayList<Element2>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            final short type = child.getNodeType();
            if (type == Node.ELEMENT_NODE || type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                children.add(fromNode(child));
            }
        }
        // The same lowercasing applies to the element name, so TABLE and table give the same
        // Element2 name.
        return Element2.element(node.getNodeName().toLowerCase(Locale.ENGLISH), attributes, children);
    }
}

/*
 * Turns a DOM Document into a markup string by walking its tree recursively: serialize starts at
 * the document node, serializeChildren writes each child by node type, and serializeAttributes
 * builds the attribute list inside each start tag. Text and attribute values are escaped, while
 * comment text and doctype ids are written as they stand.
 */
package com.lorvoria.editlive.util.core;

import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes markup by hand. Anything that is not a comment, text, CDATA or doctype node is written as an
 * element with start and end tags.
 */
public final class XmlSerializer {
    private static final Pattern quotePattern = Pattern.compile("\"", Pattern.LITERAL);

    public static String serialize(Document doc) {
        return serializeChildren(doc);
    }

    private static String serializeAttributes(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        if (attributes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node att = attributes.item(i);
            sb.append(' ');
            sb.append(att.getNodeName()).append("=\"");
            // Values get &, < and > escaped, then double quotes replaced, so they fit inside the
            // surrounding double quotes; e.g. a"b<c becomes a&quot;b&lt;c.
            String escaped = quotePattern.matcher(escape(att.getNodeValue())).replaceAll("&quot;");
            sb.append(escaped).append('"');
        }
        return sb.toString();
    }

    private static String escape(String s) {
        // The & replacement runs first so the ampersands added by &lt; and &gt; are not escaped
        // again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String serializeChildren(Node parent) {
        StringBuilder sb = new StringBuilder();
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            short type = n.getNodeType();
            if (type == Node.COMMENT_NODE) {
                sb.append("<!--").append(n.getNodeValue()).append("-->");
            } else if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                // A CDATA section loses its wrapper and is written as escaped text, e.g.
                // <![CDATA[a<b]]> becomes a&lt;b.
                sb.append(escape(n.getNodeValue()));
            } else if (type == Node.DOCUMENT_TYPE_NODE) {
                DocumentType dt = (DocumentType) n;
                sb.append("<!DOCTYPE ").append(dt.getName());
                // PUBLIC is written only with a public id, followed by the system id when present;
                // SYSTEM is used when only a system id exists, and neither when both are null.
                if (dt.getPublicId() != null) {
                    sb.append(" PUBLIC \"").append(dt.getPublicId()).append('"');
                    if (dt.getSystemId() != null) {
                        sb.append(" \"").append(dt.getSystemId()).append('"');
                    }
                } else if (dt.getSystemId() != null) {
                    sb.append(" SYSTEM \"").append(dt.getSystemId()).append('"');
                }
                sb.append('>');
            } else {
                // Every other node type gets explicit start and end tags, so an empty br element
                // comes out as <br></br>.
                sb.append("<").append(n.getNodeName()).append(serializeAttributes(n)).append('>')
                    .append(serializeChildren(n))
                    .append("</").append(n.getNodeName()).append('>');
            }
        }
        return sb.toString();
    }

}

package com.lorvoria.editlive.java2.xml;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.tidy.Tidy;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility to extract information from an XML document.
 */
class XMLReader {
    /**
     * This is the root configuration element chosen by init. It is never null once a constructor
     * returns, since init throws otherwise.
     */
    Node editLiveNode;
    boolean readOK = false;

    private Log log = LogFactory.getLog(XMLReader.class.getName());

    /**
     * Parse the given XML string into a DOM document and
     * construct a new XMLReader from the root node of the
     * document.
     * <p/>
     * <p>The XML is fed through Tidy to ensure that it
     * is well-formed. The encoding specified in the XML
     * is detected and used.
     * </p>
     * <p/>
     * <p>If the XML is not of the correct format, an IllegalArgumentException
     * will be thrown.
     * </p>
     * @param sXML the actual XML document as a string.
     */
    public XMLReader(String sXML) {
        String enc;
        Tidy tidy = new Tidy();
        tidy.setXmlTags(true);
        tidy.setIgnoreCustomTags(true);

        tidy.setParsingConfig(true);

        enc = EditorCommandHandler.detectXMLCharset(sXML);
        if(enc != null) {
            tidy.setCharEncodingName(enc);
        }
        ByteArrayInputStream in;
        // When detectXMLCharset finds no encoding, enc is null and getBytes(null) throws
        // NullPointerException. The second catch below handles that case by converting with the
        // platform default encoding.
        try {
            in = new ByteArrayInputStream(sXML.getBytes(enc));
        } catch(UnsupportedEncodingException x) {
            log.warn("Config file uses unsupported encoding: " + enc);
            // Fall back to the platform default encoding
            in = new ByteArrayInputStream(sXML.getBytes());
        } catch(NullPointerException x2) {
            in = new ByteArrayInputStream(sXML.getBytes());
        }
        Document doc;

        doc = tidy.parseDOM(in, null, new HashMap());

        init(doc);
    }

    /**
     * Construct a new XMLReader from an XML DOM.
     * @param doc an XML dom document.
     */
    public XMLReader(Document doc) {
        init(doc);
    }

    /**
     * The document is accepted only if one of its top-level children is named editliveforjava,
     * editliveforxml, visualdesigner or editlive, compared ignoring case. The loop does not stop
     * at a match, so if several are present the last one becomes editLiveNode. With none,
     * IllegalArgumentException is thrown, so both constructors fail the same way.
     */
    private void init(Document doc) {
        if (doc.hasChildNodes()) {
            NodeList nodeList = doc.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeName() != null
                    && (node.getNodeName().equalsIgnoreCase("editliveforjava")
                        ||
                        node.getNodeName().equalsIgnoreCase("editliveforxml")
                        ||
                        node.getNodeName().equalsIgnoreCase("visualdesigner")
                        ||
                        node.getNodeName().equalsIgnoreCase("editlive"))) {
                    editLiveNode = node;
                    readOK = true;
                }
            }
        }

        if (!readOK) {
            throw new IllegalArgumentException(
                "Invalid xml configuration file.");
        }
    }

    /**
     * Find a particular node in the DOM and return its
     * value.
     * @param sName the path to the item to look for.
     * @return the value, if it exists; otherwise an
     * empty string.
     */
    public String getSingleItem(String sName) {
        // The path is element names separated by dots, and the last token names an attribute of
        // the element reached. "a.b.c" returns attribute c of the first <b> inside the first <a>.
        // A path of one token never reaches the attribute lookup and returns an empty string.
        // Element and attribute names compare ignoring case, and the first matching child wins at
        // each level.
        boolean bFound = false;
        StringTokenizer strTok;
        Node node = editLiveNode;

        strTok = new StringTokenizer(sName, ".");

        // The loop stops one token early so the final token is left for the attribute lookup. It
        // also ends when the current element has no children, leaving more than one token, which
        // the check below rejects.
        while (node.hasChildNodes() && strTok.countTokens() > 1) {
            String tok = strTok.nextToken();
            NodeList nodeList = node.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase(tok)) {
                    bFound = true;
                    break;
                }
                // This is reached only when the last child did not match: the element for tok is
                // missing, so the lookup ends empty.
                if ((i + 1) == nodeList.getLength()) {
                    return new String();
                }
            }
        }
        if (strTok.countTokens() == 1 && bFound) {
            NamedNodeMap nMap = node.getAttributes();
            if (nMap != null) {
                String sAttribName = strTok.nextToken();
                node = null;
                for (int i = 0; i < nMap.getLength(); i++) {
                    node = nMap.item(i);
                    if (node.getNodeName().equalsIgnoreCase(sAttribName)) {
                        return node.getNodeValue();
                    } else {
                        node = null;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Search the dom for the appropriate node, and get all the
     * child nodes.
     * @param sParentName the XML node path to the item to get the
     * children of.
     * @return a collection containing each child as a hashtable.
     * If the child has name='blahblah', corresponding to the key value pair,
     * 'name', 'blahblah'. Also, there is an entry with the key XMLID
     * that gives the name of the XML node for that child.
     */
    public Vector getListitem(String sParentName) {
        // Every token names an element, and the children of the element at the end of the path are
        // returned. Only element children are listed, in document order; text and comments are
        // skipped. An empty path, or any element missing along the way, gives an empty Vector.
        Vector list = new Vector();
        boolean bFound = false;
        int i;
        int index = 0;
        StringTokenizer strTok;
        Node node = editLiveNode;

        strTok = new StringTokenizer(sParentName, ".");

        while (node.hasChildNodes() && strTok.countTokens() >= 1) {
            String tok = strTok.nextToken();
            NodeList nodeList = node.getChildNodes();
            for (i = 0; i < nodeList.getLength(); i++) {
                node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase(tok)) {
                    // countTokens is read after nextToken, so <= 1 already holds one level before
                    // the last. If that element has no children, the walk ends there and its empty
                    // child list gives an empty result.
                    if (strTok.countTokens() <= 1) {
                        bFound = true;
                    }
                    break;
                }

                if ((i + 1) == nodeList.getLength()) {
                    return new Vector();
                }
            }
        }

        if (bFound) {
            NodeList nodeList = node.getChildNodes();
            for (index = 0; index < nodeList.getLength(); index++) {
                Hashtable childTable = new Hashtable();
                node = nodeList.item(index);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    childTable.put("XMLID", node.getNodeName());
                    NamedNodeMap nMap = node.getAttributes();
                    if (nMap != null) {
                        for (i = 0; i < nMap.getLength(); i++) {
                            // node is reused for attributes. The outer loop reassigns it from
                            // nodeList, which was fetched beforehand, so iteration is unaffected.
                            node = nMap.item(i);
                            // A value "TextEvent.X" is replaced by the string form of the static
                            // field X declared on com.lorvoria.editlive.common.TextEvent. The field
                            // name is everything after the first dot.
                            if (node.getNodeValue().startsWith("TextEvent.")) {
                                try {
                                    String sField = node.getNodeValue().substring(
                                        node.getNodeValue().indexOf('.') + 1);

                                    // The class is loaded once and kept in a static field shared
                                    // by all readers.
                                    if (textEventClass == null) {
                                        textEventClass = classForName(
                                            "com.lorvoria.editlive.common.TextEvent");
                                    }
                                    Field f = textEventClass.getDeclaredField(sField);
                                    childTable.put(node.getNodeName(), f.get(null).toString());
                                } catch (Exception e) {
                                    log.error("Unable to parse TextEvent: ", e);
                                    childTable.put(node.getNodeName(), node.getNodeValue());
                                }
                            } else {
                                childTable.put(node.getNodeName(), node.getNodeValue());
                            }

                        }
                    }
                    list.add(childTable);
                }
            }
        }

        return list;
    }

    /**
     * Search the DOM for the appropriate node, and get all the
     * child nodes of a particular node.
     * @param sParentName the XML node path to the item to get the
     * children of.
     * @param sName the name of the element to get the children
     * via the name='' attribute.
     * @return a collection containing each child as a hashtable.
     * If the child has name='blahblah', corresponding to the key value pair,
     * 'name', 'blahblah'. Also, there is an entry with the key XMLID
     * that gives the name of the XML node for that child.
     */
    public Vector getListitem(String sParentName, String sName) {
        // Each token matches an element by tag name or by its name attribute. For the last token,
        // the element must also have a name attribute equal to sName, ignoring case, and siblings
        // are tried until one does. Path "a.b" with sName "x" lists the children of the first <b
        // name="x"> under <a>.
        Vector list = new Vector();
        int i;
        int index = 0;
        boolean end = false;
        StringTokenizer strTok;
        Node node = editLiveNode;
        boolean found = false;

        strTok = new StringTokenizer(sParentName, ".");

        while (node.hasChildNodes() && strTok.countTokens() >= 1) {
            String tok = strTok.nextToken();
            NodeList nodeList = node.getChildNodes();
            for (i = 0; i < nodeList.getLength(); i++) {
                node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // getAttributes is non-null here because the node is known to be an element.
                    Node nameNode = node.getAttributes().getNamedItem("name");
                    String sNameNode;
                    if (nameNode != null) {
                        sNameNode = nameNode.getNodeValue();
                    } else {
                        sNameNode = "";
                    }

                    if (node.getNodeName().equalsIgnoreCase(tok) ||
                        sNameNode.equalsIgnoreCase(tok)) {
                        // countTokens is zero only while handling the last token; earlier tokens
                        // descend into the first match.
                        if (strTok.countTokens() != 0) {
                            break;
                        } else {
                            NamedNodeMap nMap = node.getAttributes();
                            if (nMap != null) {
                                for (int j = 0; j < nMap.getLength(); j++) {
                                    Node node2 = nMap.item(j);
                                    if (node2.getNodeName() != null
                                        && node2.getNodeName().equalsIgnoreCase("name")) {
                                        if (node2.getNodeValue() != null) {
                                            if (sName.equalsIgnoreCase(node2.getNodeValue())) {
                                                end = true;
                                                found = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // end only stops this sibling scan. The last token has already been consumed,
                    // so the outer loop exits too and the children of node are listed.
                    if (end) {
                        break;
                    }
                }
                if ((i + 1) == nodeList.getLength()) {
                    return list;
                }
            }
        }

        if (found) {
            NodeList nodeList = node.getChildNodes();
            for (index = 0; index < nodeList.getLength(); index++) {
                Hashtable childTable = new Hashtable();
                node = nodeList.item(index);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    childTable.put("XMLID", node.getNodeName());
                    NamedNodeMap nMap = node.getAttributes();
                    if (nMap != null) {
                        for (i = 0; i < nMap.getLength(); i++) {
                            node = nMap.item(i);
                            if (node.getNodeValue().startsWith("TextEvent.")) {
                                try {
                                    String sField = node.getNodeValue().substring(
                                        node.getNodeValue().indexOf('.') + 1);
                                    if (textEventClass == null) {
                                        textEventClass = classForName(
                                            "com.lorvoria.editlive.common.TextEvent");
                                    }
                                    Field f = textEventClass.getDeclaredField(sField);
                                    childTable.put(node.getNodeName(), f.get(null).toString());
                                } catch (Exception e) {
                                    log.error(
                                        "Unable to parse TextEvent: ", e);
                                    childTable.put(node.getNodeName(), node.getNodeValue());
                                }
                            } else {
                                childTable.put(node.getNodeName(), node.getNodeValue());
                            }

                        }
                    }
                    list.add(childTable);
                }
            }
        }

        return list;
    }

    /**
     * Return the actual XML DOM for the given node path.
     * @param sParentName the path to the DOM node.
     * @return the node, or null if it was not found.
     */
    public Node findNode(String sParentName) {
        // Only tag names are compared, ignoring case, and the first element matching the last
        // token is returned. An empty path returns null without searching.
        StringTokenizer strTok;
        Node node = editLiveNode;

        strTok = new StringTokenizer(sParentName, ".");

        while (node.hasChildNodes() && strTok.countTokens() >= 1) {
            String tok = strTok.nextToken();
            NodeList nodeList = node.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase(tok)) {
                    if (strTok.countTokens() != 0) {
                        break;
                    } else {
                        return node;
                    }
                }
                if ((i + 1) == nodeList.getLength()) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Get the named node.
     * @param sParentName the XML node path of the particular node to find.
     * @param sName the name attribute of the node to find.
     * @return the node, or null if it was not found.
     */
    public Node findNode(String sParentName, String sName) {
        // This matches like getListitem(String, String) but returns the element itself. bFound is
        // cleared for each child and set only when an intermediate token matches. The walk
        // therefore stops as soon as a level has no match for its token, and null is returned.
        int i;
        boolean end = false;
        StringTokenizer strTok;
        Node node = editLiveNode;
        boolean bFound = false;

        strTok = new StringTokenizer(sParentName, ".");
        bFound = true;
        while (node.hasChildNodes() && strTok.countTokens() >= 1 && bFound) {
            String tok = strTok.nextToken();

            NodeList nodeList = node.getChildNodes();
            for (i = 0; i < nodeList.getLength(); i++) {
                bFound = false;
                node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Node nameNode = null;
                    String sNameNode;
                    if (node.getAttributes() != null) {
                        nameNode = node.getAttributes().getNamedItem("name");
                    }

                    if (nameNode != null) {
                        sNameNode = nameNode.getNodeValue();
                    } else {
                        sNameNode = new String();
                    }

                    if (node.getNodeName().equalsIgnoreCase(tok) ||
                        sNameNode.equalsIgnoreCase(tok)) {
                        if (strTok.countTokens() != 0) {
                            bFound = true;
                            break;
                        } else {
                            NamedNodeMap nMap = node.getAttributes();
                            if (nMap != null) {
                                for (int j = 0; j < nMap.getLength(); j++) {
                                    Node node2 = nMap.item(j);
                                    if (node2.getNodeName() != null
                                        && node2.getNodeName().equalsIgnoreCase("name")) {
                                        if (node2.getNodeValue() != null) {
                                            if (sName.equalsIgnoreCase(node2.getNodeValue())) {
                                                end = true;
                                                return node;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (end) {
                        break;
                    }
                }
            }
        }

        return null;
    }


    /**
     * Get the textual content of the given node.
     * @param sParentName the XML node path of the particular node to find.
     * @return the value of the node's first text child. Empty string if nothing.
     */
    public String getItemContent(String sParentName) {
        // This walks the path like getListitem(String) and returns the value of the first child
        // named "#text". Later text children are not appended, and CDATA sections, named
        // "#cdata-section", are not read. A missing path or an element with no text child gives an
        // empty string.
        String sReturn = new String();
        boolean bFound = false;
        int i;
        int index = 0;
        StringTokenizer strTok;
        Node node = editLiveNode;

        strTok = new StringTokenizer(sParentName, ".");

        while (node.hasChildNodes() && strTok.countTokens() >= 1) {
            String tok = strTok.nextToken();
            NodeList nodeList = node.getChildNodes();
            for (i = 0; i < nodeList.getLength(); i++) {
                node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase(tok)) {
                    if (strTok.countTokens() <= 1) {
                        bFound = true;
                    }
                    break;
                }
                if ((i + 1) == nodeList.getLength()) {
                    return sReturn;
                }
            }
        }

        if (bFound) {

            NodeList nodeList = node.getChildNodes();
            for (index = 0; index < nodeList.getLength(); index++) {
                node = nodeList.item(index);
                if (node.getNodeName().equalsIgnoreCase("#text")) {
                    sReturn = node.getNodeValue();
                    return sReturn;
                }
            }
        }

        return sReturn;
    }

    static Class textEventClass;
    /**
     * This turns the checked ClassNotFoundException into NoClassDefFoundError. Being an Error, it
     * passes through the catch (Exception) blocks around the TextEvent lookup.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

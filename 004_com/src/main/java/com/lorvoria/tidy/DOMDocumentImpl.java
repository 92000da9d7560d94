/*
 * @(#)DOMDocumentImpl.java   1.11 2000/08/16
 *
 */

package com.lorvoria.tidy;

import org.w3c.dom.DOMException;

/**
 *
 * DOMDocumentImpl
 *
 * (c) 1998-2000 (W3C) MIT, INRIA, Keio University
 * See NOTICE-jtidy.txt (com/lorvoria/tidy in the resources) for the copyright notice.
 * Derived from <a href="http://www.w3.org/People/Raggett/tidy">
 * HTML Tidy Release 4 Aug 2000</a>
 *
 * @author  Dave Raggett <dsr@w3.org>
 * @author  Andy Quick <ac.quick@sympatico.ca> (translation to Java)
 * @version 1.4, 1999/09/04 DOM Support
 * @version 1.5, 1999/10/23 Tidy Release 27 Sep 1999
 * @version 1.6, 1999/11/01 Tidy Release 22 Oct 1999
 * @version 1.7, 1999/12/06 Tidy Release 30 Nov 1999
 * @version 1.8, 2000/01/22 Tidy Release 13 Jan 2000
 * @version 1.9, 2000/06/03 Tidy Release 30 Apr 2000
 * @version 1.10, 2000/07/22 Tidy Release 8 Jul 2000
 * @version 1.11, 2000/08/16 Tidy Release 4 Aug 2000
 */

public class DOMDocumentImpl extends DOMNodeImpl implements org.w3c.dom.Document {

    /**
     * Tag table that createElement uses to resolve element names. It starts as the shared default
     * table and changes only through setTagTable.
     */
    private TagTable tt;      // a DOM Document has its own TagTable.

    /**
     * Wraps the root Node of a tidy tree. Navigation and child editing come from DOMNodeImpl, and
     * the factory methods below build detached nodes for that tree.
     */
    protected DOMDocumentImpl(Node adaptee)
    {
        super(adaptee);
        tt = TagTable.getDefaultTagTable();
    }

    /**
     * Affects only elements created after the call. Elements built earlier keep the Dict they were
     * resolved to.
     */
    public void setTagTable(TagTable tt)
    {
        this.tt = tt;
    }

    /* --------------------- DOM ---------------------------- */

    /**
     * @see org.w3c.dom.Node#getNodeName
     */
    public String getNodeName()
    {
        return "#document";
    }

    /**
     * @see org.w3c.dom.Node#getNodeType
     */
    public short getNodeType()
    {
        // Always reports DOCUMENT_NODE, whatever the wrapped node's own type is, instead of going
        // through the type switch in DOMNodeImpl.getNodeType.
        return org.w3c.dom.Node.DOCUMENT_NODE;
    }

    /**
     * @see org.w3c.dom.Document#getDoctype
     */
    public org.w3c.dom.DocumentType       getDoctype()
    {
        // Scans only the root's direct children, in order, for the first DocTypeTag. A doctype
        // nested deeper is not found, and an empty root or a tree with no doctype gives null.
        Node node = adaptee.content;
        while (node != null) {
            if (node.type == Node.DocTypeTag) break;
            node = node.next;
        }
        if (node != null)
            return (org.w3c.dom.DocumentType)node.getAdapter();
        else
            return null;
    }

    /**
     * @see org.w3c.dom.Document#getImplementation
     */
    public org.w3c.dom.DOMImplementation  getImplementation()
    {
        // NOT SUPPORTED
        return null;
    }

    /**
     * @see org.w3c.dom.Document#getDocumentElement
     */
    public org.w3c.dom.Element            getDocumentElement()
    {
        // The first top-level StartTag or StartEndTag wins, so a leading doctype, comment or text
        // node is skipped. If no element sits at the top level, the result is null.
        Node node = adaptee.content;
        while (node != null) {
            if (node.type == Node.StartTag ||
                node.type == Node.StartEndTag) break;
            node = node.next;
        }
        if (node != null)
            return (org.w3c.dom.Element)node.getAdapter();
        else
            return null;
    }

    /**
     * @see org.w3c.dom.Document#createElement
     */
    public org.w3c.dom.Element            createElement(String tagName)
                                            throws DOMException
    {
        // The new node carries no text (null array, start and end 0). It is typed StartEndTag
        // because it has no children yet, and appendChild or insertBefore later promotes it to
        // StartTag. The name is resolved against tt, not against the default table.
        Node node = new Node(Node.StartEndTag, null, 0, 0, tagName, tt);
        if (node != null) {
            // When tt has no entry for the name, the tag falls back to tt.xmlTags. The element
            // therefore always ends up with a non-null Dict, even for an unknown name such as
            // "foo".
            if (node.tag == null)           // Fix Bug 121206
              node.tag = tt.xmlTags;
            return (org.w3c.dom.Element)node.getAdapter();
        }
        else
            return null;
    }

    /**
     * @see org.w3c.dom.Document#createDocumentFragment
     */
    public org.w3c.dom.DocumentFragment   createDocumentFragment()
    {
        // NOT SUPPORTED
        return null;
    }

    /**
     * @see org.w3c.dom.Document#createTextNode
     */
    public org.w3c.dom.Text               createTextNode(String data)
    {
        // The string becomes a byte array, and the node's span covers all of it, from 0 to its
        // length. For "", start equals end, so getNodeValue later yields "".
        byte[] textarray = Lexer.getBytes(data);
        Node node = new Node(Node.TextNode, textarray, 0, textarray.length);
        if (node != null)
            return (org.w3c.dom.Text)node.getAdapter();
        else
            return null;
    }

    /**
     * @see org.w3c.dom.Document#createComment
     */
    public org.w3c.dom.Comment            createComment(String data)
    {
        byte[] textarray = Lexer.getBytes(data);
        // Same byte layout as createTextNode. Only the node type differs, and that type decides
        // which adapter getAdapter hands back.
        Node node = new Node(Node.CommentTag, textarray, 0, textarray.length);
        if (node != null)
            return (org.w3c.dom.Comment)node.getAdapter();
        else
            return null;
    }

    /**
     * @see org.w3c.dom.Document#createCDATASection
     */
    public org.w3c.dom.CDATASection       createCDATASection(String data)
                                                 throws DOMException
    {
        // NOT SUPPORTED
        return null;
    }

    /**
     * @see org.w3c.dom.Document#createProcessingInstruction
     */
    public org.w3c.dom.ProcessingInstruction createProcessingInstruction(String target, 
                                                          String data)
                                                          throws DOMException
    {
        // Processing instructions are refused with NOT_SUPPORTED_ERR, while the other unsupported
        // factories in this class return null. Callers must handle both outcomes.
        throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR,
                                   "HTML document");
    }

    /**
     * @see org.w3c.dom.Document#createAttribute
     */
    public org.w3c.dom.Attr               createAttribute(String name)
                                              throws DOMException
    {
        // The attribute starts with a double-quote delimiter and a null value. Its value stays
        // null until the caller sets one.
        AttVal av = new AttVal(null, null, (int)'"', name, null);
        if (av != null) {
            // The Dict comes from the default attribute table, not from tt, so setTagTable has no
            // effect on how attribute names are resolved.
            av.dict =
                AttributeTable.getDefaultAttributeTable().findAttribute(av);
            return av.getAdapter();
        } else {
            return null;
        }
    }

    /**
     * @see org.w3c.dom.Document#createEntityReference
     */
    public org.w3c.dom.EntityReference    createEntityReference(String name)
                                                    throws DOMException
    {
        // NOT SUPPORTED
        return null;
    }

    /**
     * @see org.w3c.dom.Document#getElementsByTagName
     */
    public org.w3c.dom.NodeList           getElementsByTagName(String tagname)
    {
        // The search starts at the root node, so it covers every element in the tree.
        return new DOMNodeListByTagNameImpl(this.adaptee, tagname);
    }

    /**
     * DOM2 - not implemented.
     * @exception   org.w3c.dom.DOMException
     */
    public org.w3c.dom.Node importNode(org.w3c.dom.Node importedNode, boolean deep)
        throws org.w3c.dom.DOMException
    {
	// Returns null instead of throwing, so a caller must check the result before using it. The
	// same holds for the other DOM2 methods below.
	return null;
    }

    /**
     * DOM2 - not implemented.
     * @exception   org.w3c.dom.DOMException
     */
    public org.w3c.dom.Attr createAttributeNS(String namespaceURI,
                                              String qualifiedName)
        throws org.w3c.dom.DOMException
    {
	return null;
    }

    /**
     * DOM2 - not implemented.
     * @exception   org.w3c.dom.DOMException
     */
    public org.w3c.dom.Element createElementNS(String namespaceURI,
                                               String qualifiedName)
        throws org.w3c.dom.DOMException
    {
	return null;
    }

    /**
     * DOM2 - not implemented.
     */
    public org.w3c.dom.NodeList getElementsByTagNameNS(String namespaceURI,
                                                       String localName)
    {
	return null;
    }

    /**
     * DOM2 - not implemented.
     */
    public org.w3c.dom.Element getElementById(String elementId)
    {
	return null;
    }

    /* DOM Level 3 (altered version) */
    public String getInputEncoding() { return null; }

    /**
     * The DOM Level 3 getters report fixed answers: no input or XML encoding, not standalone,
     * version "1.0", no document URI and no configuration.
     */
    public String getXmlEncoding() { return null; }

    public boolean getXmlStandalone() { return false; }

    /**
     * The standalone and version setters throw NOT_SUPPORTED_ERR. setStrictErrorChecking and
     * setDocumentURI accept their argument and drop it, so the matching getters keep returning
     * their fixed values.
     */
    public void setXmlStandalone(boolean xmlStandalone) throws DOMException { throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported"); }

    public String getXmlVersion() { return "1.0"; }

    public void setXmlVersion(String xmlVersion) throws DOMException { throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported"); }

    public boolean getStrictErrorChecking() { return false; }

    public void setStrictErrorChecking(boolean strictErrorChecking) { }

    public String getDocumentURI() { return null; }

    public void setDocumentURI(String documentURI) { }

    /**
     * adoptNode and renameNode throw rather than return null. normalizeDocument returns without
     * touching the tree.
     */
    public org.w3c.dom.Node adoptNode(org.w3c.dom.Node source) throws DOMException { throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported"); }

    public org.w3c.dom.DOMConfiguration getDomConfig() { return null; }

    public void normalizeDocument() { }

    public org.w3c.dom.Node renameNode(org.w3c.dom.Node n, String namespaceURI, String qualifiedName) throws DOMException { throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported"); }
}

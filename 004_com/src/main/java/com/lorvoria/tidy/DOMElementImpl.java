/*
 * @(#)DOMElementImpl.java   1.11 2000/08/16
 *
 */

package com.lorvoria.tidy;

import org.w3c.dom.DOMException;

/**
 *
 * DOMElementImpl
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

public class DOMElementImpl extends DOMNodeImpl
                            implements org.w3c.dom.Element {

    /**
     * Element view of a StartTag or StartEndTag node. Attribute calls work directly on the node's
     * singly linked AttVal list through its attributes head and each entry's next field.
     */
    protected DOMElementImpl(Node adaptee)
    {
        super(adaptee);
    }


    /* --------------------- DOM ---------------------------- */

    /**
     * @see org.w3c.dom.Node#getNodeType
     */
    public short getNodeType()
    {
        return org.w3c.dom.Node.ELEMENT_NODE;
    }

    /**
     * @see org.w3c.dom.Element#getTagName
     */
    public String             getTagName()
    {
        // Goes through DOMNodeImpl.getNodeName, which returns the wrapped node's element string as
        // it is stored.
        return super.getNodeName();
    }

    /**
     * @see org.w3c.dom.Element#getAttribute
     */
    public String             getAttribute(String name)
    {
        // A null wrapped node gives null here. getAttribute returns "" only when the node exists
        // but has no such attribute.
        if (this.adaptee == null)
            return null;

        // Linear scan that stops at the first entry whose name equals the argument exactly, with
        // case sensitivity. Later entries with the same name are never seen by these lookups.
        AttVal att = this.adaptee.attributes;
        while (att != null) {
            if (att.attribute.equals(name)) break;
            att = att.next;
        }
        // A missing name yields "". A name that is present but has a null value, as
        // createAttribute leaves it, yields null.
        if (att != null)
            return att.value;
        else
            return "";
    }

    /**
     * @see org.w3c.dom.Element#setAttribute
     */
    public void               setAttribute(String name, 
                                           String value)
                                           throws DOMException
    {
        if (this.adaptee == null)
            return;

        // An existing entry with this name is updated in place, so it keeps its position in the
        // list.
        AttVal att = this.adaptee.attributes;
        while (att != null) {
            if (att.attribute.equals(name)) break;
            att = att.next;
        }
        if (att != null) {
            att.value = value;
        } else {
            // A new entry gets double-quote delimiting, and its Dict is looked up in the default
            // attribute table.
            att = new AttVal(null, null, (int)'"', name, value);
            att.dict =
              AttributeTable.getDefaultAttributeTable().findAttribute(att);
            // New attributes are pushed onto the front of the list. After setting "a" and then "b"
            // on a bare element, the order is b then a.
            if (this.adaptee.attributes == null) {
                this.adaptee.attributes = att;
            } else {
                att.next = this.adaptee.attributes;
                this.adaptee.attributes = att;
            }
        }
    }

    /**
     * @see org.w3c.dom.Element#removeAttribute
     */
    public void               removeAttribute(String name)
                                              throws DOMException
    {
        if (this.adaptee == null)
            return;

        // pre trails att by one entry, so the match can be unlinked either from the head or from
        // its predecessor.
        AttVal att = this.adaptee.attributes;
        AttVal pre = null;
        while (att != null) {
            if (att.attribute.equals(name)) break;
            pre = att;
            att = att.next;
        }
        // Only the first matching entry is removed. An absent name changes nothing and raises no
        // exception.
        if (att != null) {
            if (pre == null) {
                this.adaptee.attributes = att.next;
            } else {
                pre.next = att.next;
            }
        }
    }

    /**
     * @see org.w3c.dom.Element#getAttributeNode
     */
    public org.w3c.dom.Attr   getAttributeNode(String name)
    {
        if (this.adaptee == null)
            return null;

        AttVal att = this.adaptee.attributes;
        while (att != null) {
            if (att.attribute.equals(name)) break;
            att = att.next;
        }
        // Unlike getAttribute, a missing name here gives null rather than "".
        if (att != null)
            return att.getAdapter();
        else
            return null;
    }

    /**
     * @see org.w3c.dom.Element#setAttributeNode
     */
    public org.w3c.dom.Attr   setAttributeNode(org.w3c.dom.Attr newAttr)
                                               throws DOMException
    {
        if (newAttr == null)
            return null;
        // Only DOMAttrImpl is accepted, because its avAdaptee is linked straight into this
        // element's list.
        if (!(newAttr instanceof DOMAttrImpl)) {
            throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR,
                                       "newAttr not instanceof DOMAttrImpl");
        }

        DOMAttrImpl newatt = (DOMAttrImpl)newAttr;
        String name = newatt.avAdaptee.attribute;
        org.w3c.dom.Attr result = null;

        AttVal att = this.adaptee.attributes;
        AttVal pre = null;
        while (att != null) {
            if (att.attribute.equals(name)) break;
            pre = att;
            att = att.next;
        }
        // A same-named entry is replaced at its own position. With the list a→b→c, replacing b
        // yields a→b'→c. The old b's adapter is captured first, so the caller gets back the
        // adapter the removed attribute had.
        if (att != null) {
            result = att.getAdapter();
            att.adapter = newAttr;
            newatt.avAdaptee.next = att.next;
            if (pre == null) {
                this.adaptee.attributes = newatt.avAdaptee;
            } else {
                pre.next = newatt.avAdaptee;
            }
        } else {
            // With no same-named entry, the new attribute is pushed onto the front of the list and
            // the result stays null.
            if (this.adaptee.attributes == null) {
                this.adaptee.attributes = newatt.avAdaptee;
            } else {
                newatt.avAdaptee.next = this.adaptee.attributes;
                this.adaptee.attributes = newatt.avAdaptee;
            }
        }
        return result;
    }

    /**
     * @see org.w3c.dom.Element#removeAttributeNode
     */
    public org.w3c.dom.Attr   removeAttributeNode(org.w3c.dom.Attr oldAttr)
                                                  throws DOMException
    {
        if (oldAttr == null)
            return null;

        org.w3c.dom.Attr result = null;
        AttVal att = this.adaptee.attributes;
        AttVal pre = null;
        while (att != null) {
            // Entries are matched by identity of the object getAdapter returns, not by name. An
            // Attr from another element, or a copy, is therefore not found.
            if (att.getAdapter() == oldAttr) break;
            pre = att;
            att = att.next;
        }
        if (att != null) {
            if (pre == null) {
                this.adaptee.attributes = att.next;
            } else {
                pre.next = att.next;
            }
            result = oldAttr;
        } else {
            // An Attr that is not in this element's list causes NOT_FOUND_ERR. A null argument
            // returns null before the search begins.
            throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR,
                                       "oldAttr not found");
        }
        return result;
    }

    /**
     * @see org.w3c.dom.Element#getElementsByTagName
     */
    public org.w3c.dom.NodeList getElementsByTagName(String name)
    {
        // The search is rooted at this element, so only it and its descendants are considered.
        return new DOMNodeListByTagNameImpl(this.adaptee, name);
    }

    /**
     * @see org.w3c.dom.Element#normalize
     */
    public void               normalize()
    {
        // NOT SUPPORTED
    }

    /**
     * DOM2 - not implemented.
     */
    public String getAttributeNS(String namespaceURI, String localName)
    {
	// The namespace methods ignore their arguments. The getters return null, and the setters and
	// removers leave the attribute list untouched.
	return null;
    }

    /**
     * DOM2 - not implemented.
     * @exception   org.w3c.dom.DOMException
     */
    public void setAttributeNS(String namespaceURI,
                               String qualifiedName,
                               String value)
        throws org.w3c.dom.DOMException
    {
    }

    /**
     * DOM2 - not implemented.
     * @exception   org.w3c.dom.DOMException
     */
    public void removeAttributeNS(String namespaceURI, String localName)
        throws org.w3c.dom.DOMException
    {
    }

    /**
     * DOM2 - not implemented.
     */
    public org.w3c.dom.Attr getAttributeNodeNS(String namespaceURI,
                                               String localName)
    {
	return null;
    }

    /**
     * DOM2 - not implemented.
     * @exception   org.w3c.dom.DOMException
     */
    public org.w3c.dom.Attr setAttributeNodeNS(org.w3c.dom.Attr newAttr)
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
    public boolean hasAttribute(String name)
    {
        // Returns false for any name, whatever the attribute list holds.
        return false;
    }

    /**
     * DOM2 - not implemented.
     */
    public boolean hasAttributeNS(String namespaceURI, 
                                  String localName)
    {
        return false;
    }

    /* DOM Level 3 (altered version) */
    public org.w3c.dom.TypeInfo getSchemaTypeInfo() { return null; }

    /**
     * Marking ID attributes is refused with NOT_SUPPORTED_ERR for all three forms.
     */
    public void setIdAttribute(String name, boolean isId) throws DOMException { throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported"); }

    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException { throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported"); }

    public void setIdAttributeNode(org.w3c.dom.Attr idAttr, boolean isId) throws DOMException { throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported"); }

    /* The element and everything in it, read as XML, take the HTML tags of the shared tag table,
       so the HTML printer writes them as HTML (altered version: track changes stores removed
       content as XML). */
    public void convertToHtml()
    {
        // Starts the recursive walk at this element, so the element itself is converted along with
        // its whole subtree.
        convertToHtml(adaptee);
    }

    /**
     * Looks up each node's lowercased element name in the default tag table, not in a document's
     * own table. For example, "TABLE" resolves to the entry for "table".
     */
    private static void convertToHtml(Node node)
    {
        // Nodes with no element name, such as text, keep their tag. Their children are still
        // visited by the loop below.
        if (node.element != null) {
            Dict tag = TagTable.getDefaultTagTable().lookup(node.element.toLowerCase());
            // A name the table does not know leaves the node's current tag in place instead of
            // setting it to null.
            if (tag != null) {
                node.tag = tag;
            }
        }
        // Recursion depth equals the depth of the subtree, and each child visits its own children
        // before the loop moves to the next sibling.
        for (Node child = node.content; child != null; child = child.next) {
            convertToHtml(child);
        }
    }
}

/*
 * @(#)DOMNodeImpl.java   1.11 2000/08/16
 *
 */

package com.lorvoria.tidy;

import org.w3c.dom.DOMException;

/**
 *
 * DOMNodeImpl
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

public class DOMNodeImpl implements org.w3c.dom.Node {

    /**
     * The tidy tree node this adapter stands for. Every DOM call reads or edits this node and its
     * links, and subclasses use it directly.
     */
    protected Node adaptee;

    public DOMNodeImpl(Node adaptee)
    {
        this.adaptee = adaptee;
    }


    /* --------------------- DOM ---------------------------- */

    /**
     * @see org.w3c.dom.Node#getNodeValue
     */
    public String getNodeValue() throws DOMException
    {
        // Elements, doctypes, the root and any other non-text type skip the block below and get ""
        // rather than null.
        String value = ""; //BAK 10/10/2000 replaced null
        if (adaptee.type == Node.TextNode ||
            adaptee.type == Node.CDATATag ||
            adaptee.type == Node.CommentTag ||
            adaptee.type == Node.ProcInsTag)
        {

            // A missing array or an empty span (start not below end) also leaves the value at "".
            if (adaptee.textarray != null && adaptee.start < adaptee.end)
            {
                value = Lexer.getString(adaptee.textarray,
                                        adaptee.start,
                                        adaptee.end - adaptee.start);
            }
        }
        return value;
    }

    /**
     * @see org.w3c.dom.Node#setNodeValue
     */
    public void setNodeValue(String nodeValue) throws DOMException
    {
        // Only the four text-bearing types take a value. For elements and other types, the call
        // returns without any change or exception.
        if (adaptee.type == Node.TextNode ||
            adaptee.type == Node.CDATATag ||
            adaptee.type == Node.CommentTag ||
            adaptee.type == Node.ProcInsTag)
        {
            // The old array and span are dropped rather than edited. Start 0 and end at the array
            // length make the whole new array the node's text.
            byte[] textarray = Lexer.getBytes(nodeValue);
            adaptee.textarray = textarray;
            adaptee.start = 0;
            adaptee.end = textarray.length;
        }
    }

    /**
     * @see org.w3c.dom.Node#getNodeName
     */
    public String getNodeName()
    {
        // Returns the stored element string, which may be null for nodes without one. Subclasses
        // override this method for fixed names such as "#comment" and "#document".
        return adaptee.element;
    }

    /**
     * @see org.w3c.dom.Node#getNodeType
     */
    public short getNodeType()
    {
        // Tidy types with no case below, such as EndTag, leave -1, which matches no DOM node type
        // constant.
        short result = -1;
        switch (adaptee.type) {
        case Node.RootNode:
            result = org.w3c.dom.Node.DOCUMENT_NODE;
            break;
        case Node.DocTypeTag:
            result = org.w3c.dom.Node.DOCUMENT_TYPE_NODE;
            break;
        case Node.CommentTag:
            result = org.w3c.dom.Node.COMMENT_NODE;
            break;
        case Node.ProcInsTag:
            result = org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE;
            break;
        case Node.TextNode:
            result = org.w3c.dom.Node.TEXT_NODE;
            break;
        case Node.CDATATag:
            result = org.w3c.dom.Node.CDATA_SECTION_NODE;
            break;
        // Open and self-closed tags both map to ELEMENT_NODE. A node switched between StartEndTag
        // and StartTag by the child-editing methods therefore keeps the same DOM type.
        case Node.StartTag:
        case Node.StartEndTag:
            result = org.w3c.dom.Node.ELEMENT_NODE;
            break;
        }
        return result;
    }

    /**
     * @see org.w3c.dom.Node#getParentNode
     */
    public org.w3c.dom.Node getParentNode()
    {
        // A node with no parent, such as the root or a fresh clone, returns null.
        if (adaptee.parent != null)
            return adaptee.parent.getAdapter();
        else
            return null;
    }

    /**
     * @see org.w3c.dom.Node#getChildNodes
     */
    public org.w3c.dom.NodeList getChildNodes()
    {
        // Each call builds a new list object around this node.
        return new DOMNodeListImpl(adaptee);
    }

    /**
     * @see org.w3c.dom.Node#getFirstChild
     */
    public org.w3c.dom.Node getFirstChild()
    {
        if (adaptee.content != null)
            return adaptee.content.getAdapter();
        else
            return null;
    }

    /**
     * @see org.w3c.dom.Node#getLastChild
     */
    public org.w3c.dom.Node getLastChild()
    {
        // Reads the node's last pointer directly. The edits below keep that pointer in step when
        // they touch the end of a child list.
        if (adaptee.last != null)
            return adaptee.last.getAdapter();
        else
            return null;
    }

    /**
     * @see org.w3c.dom.Node#getPreviousSibling
     */
    public org.w3c.dom.Node getPreviousSibling()
    {
        if (adaptee.prev != null)
            return adaptee.prev.getAdapter();
        else
            return null;
    }

    /**
     * @see org.w3c.dom.Node#getNextSibling
     */
    public org.w3c.dom.Node getNextSibling()
    {
        if (adaptee.next != null)
            return adaptee.next.getAdapter();
        else
            return null;
    }

    /**
     * @see org.w3c.dom.Node#getAttributes
     */
    public org.w3c.dom.NamedNodeMap getAttributes()
    {
        // Each call wraps the current head of the attribute list. A node with no attributes still
        // gets a map, built over null.
        return new DOMAttrMapImpl(adaptee.attributes);
    }

    /**
     * @see org.w3c.dom.Node#getOwnerDocument
     */
    public org.w3c.dom.Document getOwnerDocument()
    {
        Node node;

        // The root itself has no owner document and returns null.
        node = this.adaptee;
        if (node != null && node.type == Node.RootNode)
            return null;

        // Climbs parent links until it meets a RootNode. A node not attached under a root, such as
        // a newly created or cloned one, reaches null and returns null.
        for (node = this.adaptee;
            node != null && node.type != Node.RootNode; node = node.parent);

        if (node != null)
            return (org.w3c.dom.Document)node.getAdapter();
        else
            return null;
    }

    /**
     * @see org.w3c.dom.Node#insertBefore
     */
    public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild,
                                         org.w3c.dom.Node refChild)
                                             throws DOMException
    {
        // TODO - handle newChild already in tree

        if (newChild == null)
            return null;
        // Only nodes from this implementation can be linked, because their tidy Node is spliced
        // into the tree directly.
        if (!(newChild instanceof DOMNodeImpl)) {
            throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR,
                                       "newChild not instanceof DOMNodeImpl");
        }
        DOMNodeImpl newCh = (DOMNodeImpl)newChild;

        // A root accepts only doctype and processing-instruction children. A StartTag accepts
        // elements, comments, text and CDATA. Any other parent type, including StartEndTag, is not
        // checked.
        if (this.adaptee.type == Node.RootNode) {
            if (newCh.adaptee.type != Node.DocTypeTag &&
                newCh.adaptee.type != Node.ProcInsTag) {
                throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR,
                                       "newChild cannot be a child of this node");
            }
        } else if (this.adaptee.type == Node.StartTag) {
            if (newCh.adaptee.type != Node.StartTag &&
                newCh.adaptee.type != Node.StartEndTag &&
                newCh.adaptee.type != Node.CommentTag &&
                newCh.adaptee.type != Node.TextNode &&
                newCh.adaptee.type != Node.CDATATag) {
                throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR,
                                       "newChild cannot be a child of this node");
            }
        }
        // A null reference means append. A self-closed parent is then promoted to StartTag so it
        // can hold content, the reverse of what removeChild does when a parent empties.
        if (refChild == null) {
            Node.insertNodeAtEnd(this.adaptee, newCh.adaptee);
            if (this.adaptee.type == Node.StartEndTag) {
              this.adaptee.setType(Node.StartTag);
            }
        } else {
            // The reference is searched for among direct children only, by identity of the adapter
            // object each child returns.
            Node ref = this.adaptee.content;
            while (ref != null) {
                if (ref.getAdapter() == refChild) break;
                ref = ref.next;
            }
            if (ref == null) {
                throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR,
                                           "refChild not found");
            }
            // The new node is placed directly before the matched child.
            Node.insertNodeBeforeElement(ref, newCh.adaptee);
        }
        return newChild;
    }

    /**
     * @see org.w3c.dom.Node#replaceChild
     */
    public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild,
                                         org.w3c.dom.Node oldChild)
                                             throws DOMException
    {
        // TODO - handle newChild already in tree

        if (newChild == null)
            return null;
        if (!(newChild instanceof DOMNodeImpl)) {
            throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR,
                                       "newChild not instanceof DOMNodeImpl");
        }
        DOMNodeImpl newCh = (DOMNodeImpl)newChild;

        // The rules differ from insertBefore. A StartTag parent here refuses only root, doctype
        // and end-tag nodes, so any other tidy node type is allowed in.
        if (this.adaptee.type == Node.RootNode) {
            if (newCh.adaptee.type != Node.DocTypeTag &&
                newCh.adaptee.type != Node.ProcInsTag) {
                throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR,
                                       "newChild cannot be a child of this node");
            }
        } else if (this.adaptee.type == Node.StartTag) {
            // the editor puts back its custom tags, scripts and server sections as nodes of their own types
            if (newCh.adaptee.type == Node.RootNode ||
                newCh.adaptee.type == Node.DocTypeTag ||
                newCh.adaptee.type == Node.EndTag) {
                throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR,
                                       "newChild cannot be a child of this node");
            }
        }
        // A null old child is reported as NOT_FOUND_ERR instead of being ignored.
        if (oldChild == null) {
            throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR,
                                       "oldChild not found");
        } else {
            Node n;
            Node ref = this.adaptee.content;
            while (ref != null) {
                if (ref.getAdapter() == oldChild) break;
                ref = ref.next;
            }
            if (ref == null) {
                throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR,
                                           "oldChild not found");
            }
            // The new node takes over every link of the old one, including its children through
            // content and last. Replacing <b>x</b> with a new <i> gives <i>x</i> in the place
            // where b stood.
            newCh.adaptee.next = ref.next;
            newCh.adaptee.prev = ref.prev;
            newCh.adaptee.last = ref.last;
            newCh.adaptee.parent = ref.parent;
            newCh.adaptee.content = ref.content;
            // The parent's first and last pointers are redirected when the old node sat at either
            // end. For an only child, both are updated.
            if (ref.parent != null) {
                if (ref.parent.content == ref)
                    ref.parent.content = newCh.adaptee;
                if (ref.parent.last == ref)
                    ref.parent.last = newCh.adaptee;
            }
            if (ref.prev != null) {
                ref.prev.next = newCh.adaptee;
            }
            if (ref.next != null) {
                ref.next.prev = newCh.adaptee;
            }
            // The inherited children are re-parented. Only children whose parent was the old node
            // are changed.
            for (n = ref.content; n != null; n = n.next) {
                if (n.parent == ref)
                    n.parent = newCh.adaptee;
            }
        }
        return oldChild;
    }

    /**
     * @see org.w3c.dom.Node#removeChild
     */
    public org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild)
                                            throws DOMException
    {
        if (oldChild == null)
            return null;

        Node ref = this.adaptee.content;
        while (ref != null) {
            if (ref.getAdapter() == oldChild) break;
            ref = ref.next;
        }
        if (ref == null) {
            throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR,
                                       "refChild not found");
        }
        // Node.discardElement does the unlinking of the matched child.
        Node.discardElement(ref);

        // A StartTag left with no children reverts to StartEndTag. appendChild and insertBefore
        // reverse this when content is added again.
        if (this.adaptee.content == null
        &&  this.adaptee.type == Node.StartTag) {
          this.adaptee.setType(Node.StartEndTag);
        }

        return oldChild;
    }

    /**
     * @see org.w3c.dom.Node#appendChild
     */
    public org.w3c.dom.Node appendChild(org.w3c.dom.Node newChild)
                                            throws DOMException
    {
        // TODO - handle newChild already in tree

        if (newChild == null)
            return null;
        if (!(newChild instanceof DOMNodeImpl)) {
            throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR,
                                       "newChild not instanceof DOMNodeImpl");
        }
        DOMNodeImpl newCh = (DOMNodeImpl)newChild;

        // Same parent and child type checks as insertBefore.
        if (this.adaptee.type == Node.RootNode) {
            if (newCh.adaptee.type != Node.DocTypeTag &&
                newCh.adaptee.type != Node.ProcInsTag) {
                throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR,
                                       "newChild cannot be a child of this node");
            }
        } else if (this.adaptee.type == Node.StartTag) {
            if (newCh.adaptee.type != Node.StartTag &&
                newCh.adaptee.type != Node.StartEndTag &&
                newCh.adaptee.type != Node.CommentTag &&
                newCh.adaptee.type != Node.TextNode &&
                newCh.adaptee.type != Node.CDATATag) {
                throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR,
                                       "newChild cannot be a child of this node");
            }
        }
        // Always adds at the end of the child list. The promotion that follows lets a self-closed
        // element hold the new child.
        Node.insertNodeAtEnd(this.adaptee, newCh.adaptee);

        if (this.adaptee.type == Node.StartEndTag) {
          this.adaptee.setType(Node.StartTag);
        }

        return newChild;
    }

    /**
     * @see org.w3c.dom.Node#hasChildNodes
     */
    public boolean hasChildNodes()
    {
        // True exactly when the node has a first child. Attributes do not count.
        return (adaptee.content != null);
    }

    /**
     * @see org.w3c.dom.Node#cloneNode
     */
    public org.w3c.dom.Node cloneNode(boolean deep)
    {
        // Depth is decided by the tidy Node's own clone. The parent link is cleared afterwards, so
        // the copy is detached, and getParentNode and getOwnerDocument return null for it.
        Node node = adaptee.cloneNode(deep);
        node.parent = null;
        return node.getAdapter();
    }

    /**
     * DOM2 - not implemented.
     */
    public void normalize()
    {
    }

    /**
     * DOM2 - not implemented.
     */
    public boolean supports(String feature, String version)
    {
        // Delegates to isSupported, which answers false for every feature and version.
        return isSupported(feature, version);
    }

    /**
     * DOM2 - not implemented.
     */
    public String getNamespaceURI()
    {
        return null;
    }

    /**
     * DOM2 - not implemented.
     */
    public String getPrefix()
    {
        return null;
    }

    /**
     * DOM2 - not implemented.
     */
    public void setPrefix(String prefix)
                            throws DOMException
    {
    }

    /**
     * DOM2 - not implemented.
     */
    public String getLocalName()
    {
      return null;
    }

    /**
     * DOM2 - not implemented.
     */
    public boolean isSupported(String feature,String version) {
        return false;
    }

    /**
     * DOM2 - @see org.w3c.dom.Node#hasAttributes
     * contributed by dlp@users.sourceforge.net
     */
    public boolean hasAttributes()
    {
        // True when the attribute list has a head entry. Text and other non-element nodes normally
        // have none.
        return adaptee.attributes != null;
    }

    /* DOM Level 3 (altered version): user data is kept, the text is gathered, the rest is not
       supported. */
    private java.util.Map userData;

    /**
     * The DOM Level 3 members below gather text, compare nodes by identity and keep user data.
     * Namespace lookups return null or false, and compareDocumentPosition throws
     * NOT_SUPPORTED_ERR.
     */
    public String getBaseURI() { return null; }

    public short compareDocumentPosition(org.w3c.dom.Node other) throws DOMException { throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported"); }

    public String getTextContent() throws DOMException
    {
        // Text-bearing nodes return their own text, which is "" when empty.
        if (adaptee.type == Node.TextNode || adaptee.type == Node.CDATATag ||
            adaptee.type == Node.CommentTag || adaptee.type == Node.ProcInsTag)
            return getNodeValue();
        // Other nodes join their children's text recursively, in child order, and skip comments
        // and processing instructions. For example, <p>a<!--c--><b>b</b></p> gives "ab", and an
        // element with no children gives "".
        StringBuffer text = new StringBuffer();
        org.w3c.dom.NodeList children = getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            org.w3c.dom.Node child = children.item(i);
            if (child.getNodeType() == org.w3c.dom.Node.COMMENT_NODE ||
                child.getNodeType() == org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE)
                continue;
            String part = child.getTextContent();
            // A child returning null adds nothing, instead of adding the word "null" to the
            // buffer.
            if (part != null)
                text.append(part);
        }
        return text.toString();
    }

    /**
     * Replacing text content is refused with NOT_SUPPORTED_ERR for every node type.
     */
    public void setTextContent(String textContent) throws DOMException { throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported"); }

    /**
     * Two adapter objects count as the same node when they wrap the same tidy Node, even if they
     * are distinct objects.
     */
    public boolean isSameNode(org.w3c.dom.Node other) { return other == this || other instanceof DOMNodeImpl && ((DOMNodeImpl) other).adaptee == adaptee; }

    public String lookupPrefix(String namespaceURI) { return null; }

    public boolean isDefaultNamespace(String namespaceURI) { return false; }

    public String lookupNamespaceURI(String prefix) { return null; }

    /**
     * Equality means identity of the wrapped Node. Two separate nodes with identical names,
     * attributes and text compare unequal.
     */
    public boolean isEqualNode(org.w3c.dom.Node arg) { return isSameNode(arg); }

    public Object getFeature(String feature, String version) { return null; }

    public Object setUserData(String key, Object data, org.w3c.dom.UserDataHandler handler)
    {
        // The map is created on the first setUserData call. Until then getUserData returns null
        // without allocating anything.
        if (userData == null)
            userData = new java.util.HashMap();
        // Returns the value previously stored under this key, or null if there was none.
        return userData.put(key, data);
    }

    public Object getUserData(String key) { return userData == null ? null : userData.get(key); }
}

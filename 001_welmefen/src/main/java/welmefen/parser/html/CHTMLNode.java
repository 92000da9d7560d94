/*
 * Keeps a tree of parsed HTML nodes. Each node links to its parent, its previous and next
 * siblings, and its first and last children, and every insert or remove updates all of these links
 * together. The insertion methods all reduce to InsertBefore, which unpacks a CHTMLDocumentNode by
 * moving its children. ReadContent fills a node from a Reader that supports mark/reset: runs of
 * plain characters become CHTMLTextNode children, and tags opened by '<' or by the "[!DSTAG"
 * marker go to CHTMLElementNode. Write, XMLNormalize and DoForAll walk the children in order and
 * rely on subclass overrides such as CHTMLTextNode for leaf content.
 */
package welmefen.parser.html;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Instances from the CHTMLNode class maintain the informaton for a single node
 * of an HTML document parse tree.
 */
public class CHTMLNode implements ParserConstants {
	/**
	 * A parent's children form a doubly linked list from mFirst to mLast; the first child's mPrev
	 * and the last child's mNext are null.
	 */
	private CHTMLNode mParent = null;
	private CHTMLNode mPrev = null;
	private CHTMLNode mNext = null;
	private CHTMLNode mFirst = null;
	private CHTMLNode mLast = null;
	
	public CHTMLNode GetParent() {
		return mParent;
	}

	public CHTMLNode GetPrevious() {
		return mPrev;
	}

	public CHTMLNode GetNext() {
		return mNext;
	}

	public CHTMLNode GetFirst() {
		return mFirst;
	}

	public CHTMLNode GetLast() {
		return mLast;
	}
	
	public boolean HasChildren() {
		return (mFirst != null);
	}

	/**
	 * The document node built from iType and iText is not inserted itself; only its children end
	 * up in this node.
	 */
	public void InsertBefore(int iType, String iText, CHTMLNode iBefore) {
		CHTMLDocumentNode Doc = new CHTMLDocumentNode(iType, iText);
		InsertBefore(Doc, iBefore);
	}

	/*
		A CHTMLDocumentNode is not inserted itself; its children are moved
		over one by one instead.
	*/
	public CHTMLNode InsertBefore(CHTMLNode iNode, CHTMLNode iBefore) {
		if (iNode instanceof CHTMLDocumentNode) {
			CHTMLDocumentNode Doc = (CHTMLDocumentNode)iNode;
			CHTMLNode Node;
			// Each inner InsertBefore detaches Node from Doc through Remove, so GetFirst returns
			// the next child until Doc is empty.
			while ((Node = Doc.GetFirst()) != null)
				InsertBefore(Node, iBefore);
		} else {
			// Detach the node from its current parent first.
			iNode.Remove();
			iNode.mParent = this;
			// A null iBefore appends at the end, so the new predecessor is the current last child;
			// for children A,B with iBefore B, Prev is A and the result is A, iNode, B.
			CHTMLNode Prev = (iBefore != null) ? iBefore.mPrev : mLast;
			iNode.mNext = iBefore;
			iNode.mPrev = Prev;
			if (Prev != null)
				Prev.mNext = iNode;
			else
				mFirst = iNode;
			if (iBefore != null)
				iBefore.mPrev = iNode;
			else
				mLast = iNode;
		}
		
		// When a CHTMLDocumentNode is passed, the return value is that document, now emptied, not
		// any of the moved children.
		return iNode;
	}

	public void InsertAfter(int iType, String iText, CHTMLNode iAfter) {
		CHTMLDocumentNode Doc = new CHTMLDocumentNode(iType, iText);
		InsertAfter(Doc, iAfter);
	}

	public CHTMLNode InsertAfter(CHTMLNode iNode, CHTMLNode iAfter) {
		// A null iAfter inserts at the front of the children.
		CHTMLNode After = null;
		// Inserting after iAfter is the same as inserting before its next sibling; if iAfter is
		// the last child, that sibling is null and the node is appended.
		if (iAfter != null)
			After = iAfter.GetNext();
		else
			After = GetFirst();
		return InsertBefore(iNode, After);
	}

	public CHTMLNode Append(CHTMLNode iNode) {
		return InsertBefore(iNode, null);
	}

	public CHTMLNode RemoveChild(CHTMLNode iNode) {
		CHTMLNode Prev, Next;
		
		// Neighbours are linked to each other, and mFirst or mLast moves when iNode was at an end;
		// removing B from A,B,C sets A.mNext to C and C.mPrev to A.
		iNode.mParent = null;
		Prev = iNode.mPrev;
		Next = iNode.mNext;
		iNode.mNext = null;
		iNode.mPrev = null;
		if (Prev != null)
			Prev.mNext = Next;
		else
			mFirst = Next;
		if (Next != null)
			Next.mPrev = Prev;
		else
			mLast = Prev;
		
		return iNode;
	}
	
	public void Remove() {
		// A node without a parent is left unchanged.
		if (mParent != null)
			mParent.RemoveChild(this);
	}
	
	public CHTMLNode ReplaceChild(CHTMLNode iNewNode, CHTMLNode iOldNode) {
		// Grab the next node, remove the old node, and then insert the new node
		// before the next node we grabbed before removing the old node.
		CHTMLNode Next = iOldNode.mNext;
		RemoveChild(iOldNode);
		InsertBefore(iNewNode, Next);
		// The old node is returned with its parent and sibling links cleared.
		return iOldNode;
	}

	public CHTMLNode ReplaceChild(int iType, String iText, CHTMLNode iOldNode) {
		CHTMLDocumentNode New = new CHTMLDocumentNode(iType, iText);
		return ReplaceChild(New, iOldNode);
	}

	public void Replace(CHTMLNode iNewNode) {
		// Detaching iNewNode first makes ReplaceChild read the correct next sibling of this node,
		// even when iNewNode was that sibling.
		iNewNode.Remove();
		GetParent().ReplaceChild(iNewNode, this);
	}
	
	public void Replace(int iType, String iText) {
		GetParent().ReplaceChild(iType, iText, this);
	}

	public CHTMLNode Merge() {
		// Move the children of this node in front of it in the parent and
		// return the first of them.
		CHTMLNode First = mFirst;
		CHTMLNode Node = mFirst;
		while (Node != null) {
			CHTMLNode Next = Node.mNext;
			// Next is saved before the move because InsertBefore rewrites Node.mNext; the children
			// end up in their original order just before this node, which stays in the parent with
			// no children.
			mParent.InsertBefore(Node, this);
			Node = Next;
		}
		return First;
	}

	public CHTMLNode WrapChildren(CHTMLNode iNode) {
		CHTMLNode Node;
		// Each child is moved in order into iNode, and then iNode is appended as this node's only
		// child, so children A,B become iNode(A,B).
		while ((Node = GetFirst()) != null) {
			RemoveChild(Node);
			iNode.Append(Node);
		}
		return Append(iNode);
	}
	
	public CHTMLNode Enclose(int iType, String iText, String iEnclosing, boolean iIgnoreCase) {
		// Finds the first iEnclosing element inside a document built from iType and iText, puts
		// that document's children where this node was, and then puts this node in place of the
		// found element. Merge then lifts this node's own children in front of it and returns the
		// first of them.
		CHTMLNode Parent = GetParent();
		CHTMLDocumentNode Doc = new CHTMLDocumentNode(iType, iText);
		CHTMLElementNode Enclosing = Doc.FindChild(true, iEnclosing, iIgnoreCase);
		Parent.ReplaceChild(Doc, this);
		Enclosing.Replace(this);
		return Merge();
	}
	
	public CHTMLElementNode FindChild(boolean iRecur, String iName, boolean iIgnoreCase) {
		// The search is depth-first: each element is tested before its descendants, and
		// descendants before later siblings. Non-element children are neither matched nor
		// searched.
		CHTMLNode Node = mFirst;
		while (Node != null) {
			if (Node instanceof CHTMLElementNode) {
				CHTMLElementNode ElementNode = (CHTMLElementNode)Node;
				if (ElementNode.MatchName(iName, iIgnoreCase))
					return ElementNode;
				CHTMLElementNode FoundNode = null;
				if ((iRecur) && ((FoundNode = ElementNode.FindChild(iRecur, iName, iIgnoreCase)) != null))
					return FoundNode;
			}
			Node = Node.mNext;
		}
		return null;
	}
	
	public CHTMLElementNode FindNextElement() {
		// Only later siblings are searched, not descendants.
		CHTMLNode Node = mNext;
		while (Node != null) {
			if (Node instanceof CHTMLElementNode)
				return (CHTMLElementNode)Node;
			Node = Node.mNext;
		}
		return null;
	}

	public CHTMLElementNode FindNextElement(String iName, boolean iIgnoreCase) {
		CHTMLNode Node = mNext;
		while (Node != null) {
			if (Node instanceof CHTMLElementNode) {
				CHTMLElementNode ElementNode = (CHTMLElementNode)Node;
				// A null iName accepts the first element sibling.
				if ((iName == null) || (ElementNode.MatchName(iName, iIgnoreCase)))
					return ElementNode;
			}
			Node = Node.mNext;
		}
		return null;
	}
	
	public CHTMLNode CloneNode(boolean iChildren) {
		CHTMLNode Clone;
		// When iChildren is set, a deep clone of each child is appended to the copy in order.
		Clone = CopyNode();
		if (iChildren) {
			CHTMLNode Node = mFirst;
			while (Node != null) {
				Clone.Append(Node.CloneNode(true));
				Node = Node.mNext;
			}
		}
		return Clone;
	}
	
	public int GetNodeCount() {
		int NodeCount = 0;
		CHTMLNode Node;

		NodeCount = 0;
		// Only direct children are counted, by walking the sibling list.
		Node = mFirst;
		while (Node != null) {
			NodeCount++;
			Node = Node.mNext;
		}
		
		return NodeCount;
	}
	
	public CHTMLNode GetIthNode(int iIdx) {
		CHTMLNode Node = mFirst;
		// The index is zero-based over all children; iIdx-- tests before decrementing, so 0
		// returns mFirst, and an index past the end returns null.
		while ((Node != null) && (iIdx-- != 0))
			Node = Node.mNext;
		return Node;
	}

	public CHTMLElementNode GetIthElementNode(int iElementNode) {
		CHTMLNode Node = mFirst;
		
		while (Node != null) {
			if (Node instanceof CHTMLElementNode) {
				CHTMLElementNode ElementNode = (CHTMLElementNode)Node;
				// Only element children are counted; for children Text, E1, Text, E2, an index of
				// 1 returns E2.
				if (iElementNode-- == 0)
					return ElementNode;
			}
			Node = Node.mNext;
		}
		
		return null;
	}

	public void Write(Writer iWriter)
		throws
		IOException
	{
		// The base node writes nothing of its own, only its children in order.
		CHTMLNode Node = mFirst;
		while (Node != null) {
			Node.Write(iWriter);
			Node = Node.mNext;
		}
	}
	
	public void XMLNormalize() {
		CHTMLNode Node = mFirst;
		while (Node != null) {
			Node.XMLNormalize();
			Node = Node.mNext;
		}
	}
	
	/*
		Visits all children; each child's DoForAll() returns the node to
		continue with.
	*/
	public CHTMLNode DoForAll(CVisitor iVisitor, String iPath) {
		CHTMLNode Node = mFirst;
		// The loop follows the node each child returns instead of Node.mNext. A child can
		// therefore save its successor before its visitor runs, as CHTMLTextNode does, so the
		// visitor may remove that child.
		while (Node != null)
			Node = Node.DoForAll(iVisitor, iPath);
		return mNext;
	}
	
	public CHTMLNode DoForAllChildren(CVisitor iVisitor, String iPath) {
		return DoForAll(iVisitor, iPath);
	}
	
	/*----------------------------------------------------------------------*
	|	CHTMLNode												[con|de]structors
	|
	|	The constructors for CHTMLNode are protected to avoid direct 
	|	instantiation of the class, which is considered to be an abstract
	|	class.
	|
	+-----------------------------------------------------------------------*/
	protected CHTMLNode() {}
		
	/*----------------------------------------------------------------------*
	|	CHTMLNode															various
	|
	+-----------------------------------------------------------------------*/
	protected void ReadContent(int iMode, Reader iReader, String[] ioTag)
		throws
		IOException,
		E_BadSyntax,
		E_HTMLUnexpectedEndTag
	{
		// Runs until end of input or until an end tag is accepted by IsMatchingEndTag or
		// IsClosingEndTag. ioTag carries tag names between this loop, ReadName and the element
		// constructor. TextNode is cleared after every tag, so later text starts a new node.
		int Char;
		// Idx counts how many leading characters of IgnoreString have matched so far.
		int Idx = 0;
		String IgnoreString = "[!DSTAG";
		CHTMLTextNode TextNode = null;

		while (true) {
			iReader.mark(1);
			Char = iReader.read();
			// End of input stops the loop only when no marker match is pending. With Idx above 0,
			// the -1 fails the match, the pending characters are flushed as text, and the reread
			// -1 then ends the loop.
			if ((Char == -1) && (Idx == 0))
				break;
			if (Char == IgnoreString.charAt(Idx)) {
				// A marker is declared once all 7 characters of IgnoreString have matched.
				if (++Idx == IgnoreString.length()) {
					Idx = 0;
					// Tags following the marker are closed with ']' instead of '>'.
					boolean Ignore = true;
					SkipWhiteSpace(iReader);
					iReader.mark(1);
					Char = iReader.read(); 
					if (Char == '/') {
						int Close = (Ignore) ? ']' : '>';
						ReadName(iReader, Close, ioTag);
						SkipWhiteSpace(iReader);
						iReader.mark(1);
						if ((char)(iReader.read()) != Close)
							throw new E_BadSyntax("Expected > or ]");
						// The base versions of both checks always throw E_HTMLUnexpectedEndTag, so
						// here an end tag either stops this level or raises.
						if ((IsMatchingEndTag(ioTag)) || (IsClosingEndTag(iMode, ioTag)))
							break;
					} else {
						iReader.reset();
						new CHTMLElementNode(this, iMode, iReader, ioTag, Ignore);
						// Only a non-empty ioTag left after the element is built is checked
						// against this node; an empty one lets reading continue.
						if ((ioTag[0].length() > 0) && (IsMatchingEndTag(ioTag)))
							break;
					}
					TextNode = null;
				}
				continue;
			} else if (Idx > 0) {
				// Partial marker match: keep the matched characters as text.
				for (int Dx = 0; Dx < Idx; Dx++) {
					if (TextNode == null)
						Append(TextNode = new CHTMLTextNode());
					TextNode.AppendChar(IgnoreString.charAt(Dx));
				}
				// reset rewinds only the character just read, so the mismatching character is read
				// again with Idx at 0. For input "[!DX", "[!D" becomes text and 'X' is reread.
				iReader.reset();
				Idx = 0;
				continue;
			}
			if ((char)Char == '<') {
				boolean IgnoreScripts = false;
				// Whitespace after '<' is skipped, so "< /p>" is still read as an end tag.
				SkipWhiteSpace(iReader);
				iReader.mark(1);
				Char = iReader.read(); 
				if (Char == '/') {
					int Close;
					if (IgnoreScripts)
						Close = 93;
					else
						Close = 62;
					ReadName(iReader, Close, ioTag);
					SkipWhiteSpace(iReader);
					iReader.mark(1);
					if ((char)(iReader.read()) != Close) {
						throw new E_BadSyntax("Expected > or ]");
					}
					if ((IsMatchingEndTag(ioTag)) || (IsClosingEndTag(iMode, ioTag)))
						break;
				} else {
					// Only the character after '<' is pushed back, so the element constructor
					// starts at the tag name without the '<'.
					iReader.reset();
					new CHTMLElementNode(this, iMode, iReader, ioTag, IgnoreScripts);
					if ((ioTag[0].length() > 0) && (IsMatchingEndTag(ioTag)))
						break;
				}
				TextNode = null;
				continue;
			}
			if (TextNode == null)
				Append(TextNode = new CHTMLTextNode());
			TextNode.AppendChar((char)Char);
		}
	}
	
	/**
	 * Consumes whitespace and pushes back the first other character. At end of input, or on an
	 * IOException, it returns without pushing anything back.
	 */
	private void SkipWhiteSpace(Reader ioReader) {
		int Char;
	
		try {
			do {
				ioReader.mark(1);
				Char = ioReader.read();
				if (Char == -1)
					return;
			} while (Character.isWhitespace((char)Char));
		
			ioReader.reset();
		} catch (IOException IOE) {
		}
	}
	
	protected static void ReadName(Reader iReader, int iClose, String[] oName)
		throws IOException, E_BadSyntax
	{
		// Reading stops at end of input, whitespace, iClose or '/', and that stopping character is
		// pushed back. A '!' ends the name, taking up to two following '-': "!DOCTYPE" yields "!"
		// and "!--x" yields "!--". An empty name throws E_BadSyntax.
		oName[0] = "";
		
		while (true) {
			iReader.mark(1);
			int Read = iReader.read();
			char Char = (char)Read;
			if ((Read == -1) || (Character.isWhitespace(Char)) || (Char == iClose) || (Char == '/')) {
				iReader.reset();
				break;
			}
			oName[0] += Char;
			if (Char != '!')
				continue;

			// "!" may be followed by "--" for comments.
			iReader.mark(1);
			char Char2 = (char)(iReader.read());
			if (Char2 != '-') {
				iReader.reset();
				break;
			}
			oName[0] += Char2;

			iReader.mark(1);
			char Char3 = (char)(iReader.read());
			if (Char3 != '-') {
				iReader.reset();
				break;
			}
			oName[0] += Char3;
			
			break;
		}
		
		if (oName[0].length() == 0)
			throw new E_BadSyntax("");
	}
	
	protected boolean IsMatchingEndTag(String[] iTag)
		throws
		E_HTMLUnexpectedEndTag
	{
		// Unexpected end tag, throw an exception.
		ThrowUnexpectedEndTag(iTag);
		return false;
	}

	protected boolean IsClosingEndTag(int iMode, String[] iTag)
		throws
		E_HTMLUnexpectedEndTag
	{
		// Unexpected end tag, throw an exception.
		ThrowUnexpectedEndTag(iTag);
		return false;
	}
	
	protected CHTMLNode FindMatchingOpenTag(String iTag) {
		// Ancestors are checked from the parent upward, and null is returned when none matches;
		// the base IsMatchingOpenTag always returns false.
		CHTMLNode Node = GetParent();
		while (Node != null) {
			if (Node.IsMatchingOpenTag(iTag))
				break;
			Node = Node.GetParent();
		}
		return Node;
	}

	protected boolean IsMatchingOpenTag(String iTag) {
		return false;
	}
	
	protected static void ThrowUnexpectedEndTag(String[] iTag)
		throws
		E_HTMLUnexpectedEndTag
	{
		// The message quotes the tag name held in iTag[0].
		throw new E_HTMLUnexpectedEndTag(String.format("Unexpected end tag: '%s'", iTag[0]));
	}
	
	/*----------------------------------------------------------------------*
	|	CHTMLNode													XXXX_PRIVATE
	|
	+-----------------------------------------------------------------------*/
	private CHTMLNode CopyNode() {
		return null;
	}
};

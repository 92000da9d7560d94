package welmefen.parser.html;

import java.io.IOException;
import java.io.Writer;

/**
 * CHTMLTextNode represents a node containing the text content of an HTML
 * document. It may be a simgle text node containing a single entire text
 * string, or a sequential set of these nodes which comprise an entire text
 * string. Each node is responsible for keeping it's part of the text string
 * correct and does this using the GetText, SetText, and AppendChar methods.
 */
public class CHTMLTextNode extends CHTMLNode {
	/** Content to RW */
	private String mText;
	
	/*----------------------------------------------------------------------*
	|	CHTMLTextNode											[con|de]structors
	|
	|	The constructors for CHTMLTextNode are package-private to avoid direct 
	|	instantiation of this class by users of the API.
	|
	+-----------------------------------------------------------------------*/
	CHTMLTextNode() {
	}
	
	/**
	 * A null iText leaves mText null until the first AppendChar.
	 */
	CHTMLTextNode(String iText) {
		if (iText != null)
			mText = iText;
	}
	
	/*----------------------------------------------------------------------*
	|	CHTMLTextNode													public
	|
	+-----------------------------------------------------------------------*/
	public String GetText() {
		return mText;
	}
	
	public void GetText(String oText) {
		oText = mText;
	}
	
	public void SetText(String iText) {
		mText = iText;
	}
	
	public void AppendChar(char iChar) {
		// Starting from null, appending 'a' gives "a" and not "nulla".
		if (mText == null)
			mText = "" + iChar;
		else
			mText = mText + ("" + iChar);
	}

	public boolean IsWhiteSpace() {
		int Idx = 0;
		// mText must be non-null; an empty string counts as whitespace because Idx 0 equals length
		// 0.
		while ((Idx < mText.length()) && (Character.isWhitespace(mText.charAt(Idx))))
			Idx++;
		return (Idx == mText.length());
	}
	
	public void Write(Writer iWriter)
		throws
		IOException
	{
		iWriter.write(mText);
	}

	public CHTMLNode DoForAll(CVisitor iVisitor, String iPath) {
		// Next is read before the visitor runs, so the walk still reaches the original next
		// sibling if the visitor moves or replaces this node.
		CHTMLNode Next = GetNext();
		if (iPath == null)
			iVisitor.DoTextNode(this, Next);
		return Next;
	}

	/*----------------------------------------------------------------------*
	|	CHTMLTextNode													private
	|
	+-----------------------------------------------------------------------*/
	private CHTMLNode CopyNode() {
		return new CHTMLTextNode(mText);
	}
};

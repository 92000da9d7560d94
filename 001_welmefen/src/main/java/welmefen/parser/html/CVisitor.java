package welmefen.parser.html;

/**
 * Visits the nodes of a parsed document through DoForAll().
 */
public abstract class CVisitor
{
	/**
	 * @return true to have the children of the element visited too
	 */
	public boolean DoElementNode(CHTMLElementNode iNode, CHTMLNode iNext) {
		return true;
	}

	public void DoTextNode(CHTMLTextNode iNode, CHTMLNode iNext) {
	}
}

package welmefen.schema;

import java.awt.Graphics;
import java.awt.Polygon;

import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.editor.Cursor;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandlerInterface;

/**
 * A leaf Box that paints a small triangular marker instead of drawing its text, and writes its
 * text out when printed. Its size depends only on the zoom factor, never on the text.
 */
public class TextNode extends Box
{
	/**
	 * Display the text of the TextNode.
	 *
	 * @serial text
	 */
	private String text;

	/**
	 * The text's position in the tag attributes data.
	 *
	 * @serial posInAData
	 */
	private int posInAData = 0;

	/**
 	 * The text's position in the tag content data.
	 *
	 * @serial posInUData
	 */
	private int posInUData = 0;

	/**
	 * Used only for layout and rendering, keeps track of this TextNode's 
	 * position in the wrapper Box's children when rendering displayable peers.
	 */
	private int posInChildren;

	/**
	 * The padding gap around the text.
	 *
	 * @serial padding
	 */
	private int padding;

	/**
	 * Constant specifying the width of the text.
	 */
	public final static int DEFAULT_WIDTH = 5;

	/**
	 * Constant specifying the height of the text.
	 */
	public final static int DEFAULT_HEIGHT = 12;

	/**
	 * Constant specifying the padding around the text.
	 */
	public final static int DEFAULT_PADDING = 1;

	/**
	 * The marker polygon from the last paint. It is null until the first paint, and isMouseOver
	 * tests hits against it.
	 */
	private Polygon p;

	/**
	 * Constructor for a TextNode given the Equation under which it resides.
	 *
	 * @param the Equation under which this TextNode resides
	 */
	public TextNode(Equation equation)
	{
		super(equation);
		init();
	}

	/**
	 * Constructor for a TextNode given the parent of the node.
	 *
	 * @param the parent of the node
	 */
	public TextNode(Box parent)
	{
		super(parent);
		init();
	}

	/**
	 * Only init() runs here, so no parent or equation is passed to the superclass.
	 */
	public TextNode() 
	{
		init();
	}
	
	/**
	 * Every constructor calls this, so all nodes start with the same type, kind and emptyTag.
	 * getCopy carries kind over to copies.
	 */
	private void init()
	{
		type = 128;
		kind = 0;
		emptyTag = true;
	}

	/**
	 * Empty method that is unused as the position is set by the parent.
	 */
	public void position()
	{
	}

	/**
	 * Sets the size of this TextNode.
	 */
	public void size()
	{
		setFontDepth(depth);

		// paint reads fgcolor and bgcolor, so size() has to run before the first paint.
		fgcolor = resolveColor((short) 4);
		bgcolor = resolveColor((short) 17);

		// With zoom 200: width = 5*200/100 = 10, padding = 1*200/100 = 2, final width 14. With
		// zoom 100: 5 + 2*1 = 7. With zoom 50: padding = 50/100 = 0 by integer division, so the
		// width is 5.
		int factor = my_view.getZoomFactor();
		if (factor > 100) {
			width = DEFAULT_WIDTH * factor / 100;
		} else {
			width = DEFAULT_WIDTH;
		}
		padding = DEFAULT_PADDING * factor / 100;
		width += 2 * padding;

		
		// The node takes up xheight above the baseline and nothing below it.
		height = xheight;
		ascent = xheight;
		descent = 0;
	}

	/**
	 * Accessor method for retrieving the text.
	 *
	 * @return text to be displayed
	 */
	public String getText()
	{ return text; }

	/**
	 * Mutator method for setting the text to be displayed.
	 *
	 * @param text of node
	 */
	public void setText(String s)
	{ text = s; }

	/**
	 * Method for appending additional text to the node.
	 *
	 * @param text to be appended
	 */
	public void appendText(String s)
	{ text = (text == null) ? s : text + s; }

	/**
	 * Method for retrieving the text's position in the tag attributes data.
	 *
	 * @return position in the tag attributes data
	 */
	public int getPosInAData()
	{ return posInAData; }

	/**
	 * Method for setting the text's position in the tag attributes data.
	 *
	 * @param pos position in the tag attributes data
	 */
	public void setPosInAData(int pos)
	{ posInAData = pos; }

	/**
	 * Method for retrieving the text's position in the tag content data.
	 *
	 * @return position in the tag content data
	 */
	public int getPosInUData()
	{ return posInUData; }

	/**
	 * Mutator method for setting the text's position in the content data.
	 *
	 * @param pos position in the tag content data
	 */
	public void setPosInUData(int pos)
	{ posInUData = pos; }

	/**
	 * Returns the position in the wrapper Box's children array when rendering 
	 * displayable peers.
	 *
	 * @return position in the wrapper Box's children array
	 */
	public int getPosInChildren()
	{
		return posInChildren;
	}

	/**
	 * Sets the position in the wrapper Box's children array.
	 *
	 * @param position in the wrapper Box's children array
	 */
	public void setPosInChildren(int p)
	{
		posInChildren = p;
	}

	/**
	 * Retrieves the value of padding around the text.
	 *
	 * @return padding
	 */
	public int getPadding()
	{ return padding; }

	/**
	 * This method handles the printing stuff
	 */
	public void printSelected(String fontStart, OutputHandlerInterface output,
                                  boolean flag, boolean omathml, String fontFinish,
                                  boolean dataOnly, int lineLen)
	{
		// when flag is set, only highlighted (reverse video) text is printed
		if(flag && !reverse_video) return;

		// Markers are added to a local copy, so the stored text never changes.
		String myText = text;

		// mark selection and cursor positions for the source editor
		if (isDisplayable()  && ((Box)parent).type != 2
                    && my_view.outputCursor && my_view instanceof EEquation) {

			// The cast is covered by the instanceof test in the condition above.
			Cursor eCursor = ((EEquation)my_view).getECursor();
			if (my_view.haveSelection) {
				// inHLMode is view-wide state shared across nodes, so nodes must print in document
				// order. The first highlighted node opens the range.
				if (!my_view.inHLMode && this.isReverseVideo()) {
					myText = "<?hlstart?>"+myText;
					my_view.inHLMode = true;
				}
				if (my_view.inHLMode && this.isReverseVideo()) {
					Box nSibling = (Box) this.getNextSibling(false);
                    // For the last sibling, the range closes here only when the parent is not
                    // highlighted. Otherwise it stays open for output further out.
                    if (nSibling == null) {
                        if (!this.getParent().isReverseVideo()) {
                            myText +="<?hlend?>";
                            my_view.inHLMode = false;
                        }
                    } else if (!nSibling.isReverseVideo()) {
                        myText +="<?hlend?>";
						my_view.inHLMode = false;
					}
				}
			} else if(eCursor.getBox() == this) {
				if(eCursor.isAtBegin()) {
					myText = "<?cursor?>"+myText;
				} else {
					myText += "<?cursor?>";
				}					
			}
		}

		output.println(fontStart+myText);
	}

	/**
	 * Paint method.
	 *
	 * @param graphics used to paint
	 */
	public void paint(Graphics g, int x, int y)
	{
		paintBackground(g, x, y);

		// remember where we painted ourselves
		absleft = x + left;
		// Later calls to makePoly and isMouseOver use the position from this paint.
		abstop = y + top;

		if (reverse_video) {
			// fill in background
			g.setColor(fgcolor);
			// The highlight starts one pixel left of and above the node. Its height is the fixed
			// DEFAULT_HEIGHT + 2, not the zoomed height.
			g.fillRect(absleft + my_view.offsetx - 1, 
					   abstop + my_view.offsety - 1, 
					   width + 1, 
					   DEFAULT_HEIGHT + 2);

			// paint marker
			g.setColor(bgcolor);
		} else {
			g.setColor(BoxUtilities.pickGoodColor(getFG(), getBG()));
		}

		// The polygon is rebuilt on every paint, so hit tests follow the latest position.
		p = makePoly();
		g.fillPolygon(p);
	}

	/**
	 * Used to detect whether the given point lies over the painted marker.
	 *
	 * @return whether or not p contains the given point
	 * if p doesn't equal null
	 */
	public boolean isMouseOver(int x, int y)
	{
		if (p != null) {
			return p.contains(x, y);
		} else {
			return false;
		}
	}

	/**
	 * Creates a new polygon to display the text.
	 *
	 * @return a newly created polygon
	 */
	private Polygon makePoly()
	{
		// A downward-pointing triangle: top-left, bottom apex, top-right. At zoom 100 with width 7
		// and padding 1, the span is 7 - 4 - 1 = 2. That gives points x1, x1+1, x1+2 and an apex
		// depth of 7/2 = 3. Below zoom 100 the depth doubles: width 5 gives 4.
		Polygon p = new Polygon();
		int effectiveX1 = absleft + my_view.offsetx + padding + 1;
		int effectiveY = abstop + my_view.offsety + 1;
		int factor = my_view.getZoomFactor();
		p.addPoint(effectiveX1, effectiveY);
		p.addPoint(effectiveX1 + (width - (padding + 1) * 2 - 1)/2, effectiveY +
				   ((width/2) * (factor < 100 ? 2:1)));
		p.addPoint(effectiveX1 + width - (padding + 1) * 2 - 1, effectiveY);
		return p;
	}

	/**
	 * Clones the TextNode as well as its data.
	 *
	 * @return the cloned TextNode
	 */
	public Object clone()
	{
		TextNode n = (TextNode) cloneNode(true);
		// padding is not copied because size() recomputes it.
		n.setText(text);
		n.setPosInAData(posInAData);
		n.setPosInUData(posInUData);
		n.setPosInChildren(posInChildren);
		return n;
	}

	public Box getCopy()
	{
		TextNode copy = (TextNode)super.getCopy();
		copy.setText(text);
		copy.setKind(kind);
		copy.setPosInAData(posInAData);
		copy.setPosInUData(posInUData);
		copy.setPosInChildren(posInChildren);
		return copy;
	}

    public TextNode getPrevPeer() {
        // For the first node this asks for index -1. The parent's getTextNode decides the result.
        return parent.getTextNode(parent.getTextNodeIndex(this) - 1);
    }

    public TextNode getNextPeer() {
        return parent.getTextNode(parent.getTextNodeIndex(this) + 1);
    }

	public TextNode getPrevDisplayPeer() {
		// Like getPrevPeer, but indexes among the parent's display text nodes.
		return parent.getDisplayTextNode(parent.getDisplayTextNodeIndex(this) - 1);
	}
	
	public TextNode getNextDisplayPeer() {
		return parent.getDisplayTextNode(parent.getDisplayTextNodeIndex(this) + 1);
	}

	public final boolean isDisplayable() {
		// Each kind shows only when its bit is set in the view mask: 9 needs 2, 10 needs 4, 11
		// needs 8. Any other kind never shows. A mask of 6 shows kinds 9 and 10 but not 11.
		int displayTypes = my_view.getNonMMLDisplayTypes();
		if (kind == 10 && (displayTypes & 4) == 4) {
			return true;
		}
		else if (kind == 9 && (displayTypes & 2) == 2) {
			return true;
		}
		else if (kind == 11 && (displayTypes & 8) == 8) {
			return true;
		}
		return false;
	}

	public final boolean isAtEndOfToken() {
		// True only when all three hold: parent type is 2, the content position equals the
		// parent's data length, and this is the parent's last display node.
		if (((Box)parent).type == 2 &&
			posInUData == parent.getDataLength() &&
			parent.getDisplayTextNodeIndex(this) == (parent.getNumDisplayTextNodes() - 1)
		   ) {
			return true;
		}
		return false;
	}

	public final boolean isIncompleteMarkup() {
		// Only kind 11 can be incomplete.
		if (kind != 11) {
			return false;
		}
		// text = "</gl-markup>"
		if (text.startsWith("</") && text.endsWith(">")) {
			return true;
		}
		// text = "<gl-markup number="6">"
		if (text.startsWith("<")) {
			// Text must contain '>' here, or substring throws. For "<b>x</b>" the tag is "b" and
			// the text ends with "</b>", so the result is false.
			int iEnd = text.indexOf(">");
			String tag = text.substring(1,iEnd).split("\\s")[0];
			if (text.endsWith("</" + tag + ">")) {
				return false;
			}
			return true;
		}
		// text = "xyz</gl-markup>abc"
		int iStart = text.indexOf("<");
		if (iStart<0) {
			return false;
		}
		if (text.charAt(iStart+1) == '/') {
			return true;
		}
		// Each opening tag needs a matching close. The search resumes after that close. For
		// "xyz<b>1</b>abc", the close is at 7, the next search starts at 10 and finds nothing, so
		// the result is false.
		while (iStart>0) {
			int iEnd = text.indexOf(">", iStart);
			String tag = text.substring(iStart + 1, iEnd).split("\\s")[0];
			int jStart = text.indexOf("</" + tag + ">");
			if (jStart<0) {
				return true;
			}
			iStart = text.indexOf("<", jStart + tag.length() + 2);
		}
		return false;
	}

	public void printDebug(String msg) {
		String debugMessage = "<TextNode ["+text+"]>";
		// Parents of type 2 track data positions, other parents track child positions.
		if (((Box)parent).type == 2) {
			debugMessage += " posInAData="+posInAData;
			debugMessage += " posInUData="+posInUData;
		} else {
			debugMessage += " posInChildren="+posInChildren;
		}
		debugMessage += " display="+isDisplayable();
		System.out.println(msg + debugMessage);
	}
}

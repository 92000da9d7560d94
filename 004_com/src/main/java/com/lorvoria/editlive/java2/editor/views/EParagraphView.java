/*
 * Lays out and paints an HTML paragraph as Swing rows, taking CSS width, margins, borders,
 * backgrounds and floated images into account. The constructor picks a flow strategy and creates a
 * border painter and a background painter. setPropertiesFromAttributes then derives alignment,
 * justification, width, insets and clear state from the element, and preferenceChanged refreshes
 * the insets and drops cached image allocations when the height changes. Painting draws the
 * background, the rows, floated images in this paragraph and in earlier sibling paragraphs, and
 * then the border. Row start and span are narrowed by each row's insets, and hit testing and
 * up/down caret moves ask a float manager, fetched on each call from one shared ViewUtils, where
 * floats sit.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.views.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.BreakIterator;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.ParagraphView;
import javax.swing.text.html.StyleSheet;

/**
 * Draw a paragraph according to the CSS attributes set on it.
 */
public class EParagraphView extends ParagraphView implements Ferret, ClearView {
    private static final Log log = LogFactory.getLog(EParagraphView.class);
    /**
     * Element passed to the constructor; updateBorder reads its document, tag, parent and
     * attributes.
     */
    private Element el;
    private BorderPainter border;

    public static final int LEFT_INDENT = 0;
    public static final int AVAILABLE_SPAN = 1;

    /**
     * Copy of the last value given to setJustification, so getJustification can return it.
     */
    protected int _justification = 0;
    protected float _lineSpacing;
    /**
     * Parsed CSS width, or null; a non-percentage value fixes all three minor-axis size
     * requirements.
     */
    private ELengthValue _cssWidth;

    /**
     * Clear value that ViewUtils derives from the attributes, refreshed on each
     * setPropertiesFromAttributes.
     */
    private int _clearState;
    private BackgroundPainter _background;
    /**
     * X-axis alignment returned by getAlignment; it is 0 until setAlignment is called.
     */
    private float _align = 0f;

    public static final int LENGTH = 0;
    public static final int HEIGHT = 1;

    /**
     * One ViewUtils instance shared by every paragraph view and by the static helpers.
     */
    private static final ViewUtils _viewUtils = new ViewUtils();

    public EParagraphView(Element el) {
        super(el);
        this.el = el;
        // Replaces the strategy the superclass set up with the one chosen from the document and
        // element direction.
        this.strategy = determineFlowStrategy(el);
        // updateBorder checks for a null border, so any attribute update that reaches it before
        // this line skips the inset and background work.
        border = new BorderPainter(el, this); // do after superclass constructor
        _background = new BackgroundPainter(this);
    }

    /**
     * Returns FloatingFlowStrategy when the document property "i18n" is Boolean.TRUE or the
     * element is right-to-left. Otherwise it returns LRFloatingFlowStrategy, which also covers a
     * missing or non-Boolean property.
     */
    static FlowStrategy determineFlowStrategy(final Element el) {
        final Document doc = el.getDocument();

        final Object i18nFlag = doc.getProperty("i18n");

        if (Boolean.TRUE.equals(i18nFlag) || ElementUtils.isRTL(el)) {
            return new FloatingFlowStrategy();
        } else {
            return new LRFloatingFlowStrategy(new ViewUtils());
        }
    }

    public FlowStrategy getStrategy() {
        return this.strategy;
    }

    /**
     * Same offset as the superclass, but exposed publicly.
     */
    public int getOffset(int axis, int childIndex) {
        return super.getOffset(axis, childIndex);
    }

    /**
     * Only the X axis uses the stored alignment; every other axis falls through to the superclass.
     */
    public float getAlignment(int axis) {
        if (axis == View.X_AXIS) {
            return _align;
        }
        return super.getAlignment(axis);
    }

    public void setPropertiesFromAttributes() {
        // The superclass runs first, so the overrides below replace whatever justification and
        // insets it derived.
        super.setPropertiesFromAttributes();
        deriveAndSetAlignment();
        deriveAndSetJustification();

        Object o = getAttributes().getAttribute(CSS.Attribute.WIDTH);
        _cssWidth = ELengthValue.parseCSSValue(o);

        updateBorder();

        // A paragraph inside a table cell with no Alignment attribute takes its justification from
        // the nearest TR ancestor's ALIGN. Only the exact lower-case values left, right, center
        // and justify are mapped; any other value leaves the justification unchanged.
        if (ElementUtils.isATableCell(getElement().getParentElement())) {
            Integer alignment = (Integer) getAttributes().getAttribute(StyleConstants.Alignment);
            if (alignment == null) { // cells take the align from the rows and pass it on via the row attrs
                Element e = ElementUtils.getAncestorWithTag(HTML.Tag.TR, this.getElement());
                if (e != null) {
                    AttributeSet set = e.getAttributes();
                    if (set.isDefined(HTML.Attribute.ALIGN)) {
                        String s = set.getAttribute(HTML.Attribute.ALIGN).toString();
                        if (s.equals("left")) {
                            setJustification(View.LEFT);
                        } else if (s.equals("right")) {
                            setJustification(View.RIGHT);
                        } else if (s.equals("center")) {
                            setJustification(View.CENTER);
                        } else if (s.equals("justify")) {
                            setJustification(StyleConstants.ALIGN_JUSTIFIED);
                        }
                    }
                }
            }
        }

        // Clear state is read last, from the same attribute set that the lines above used.
        setClearState(getAttributes());
    }

    private void deriveAndSetAlignment() {
        setAlignment(_viewUtils.calculateAlignment(this));
    }

    /**
     * Direction-based justification applies only when neither the HTML align attribute nor CSS
     * text-align is set. For example, a paragraph with only a dir attribute gets whatever
     * ViewUtils reports for that setting.
     */
    private void deriveAndSetJustification() {
        if (!isHtmlAlignDefined() && !isCssTextAlignDefined()) setJustificationFromDirIfDefined();
    }

    private void setJustificationFromDirIfDefined() {
        final int justification = _viewUtils.getJustificationForDirSetting(getElement());
        // -1 from ViewUtils means the direction gives no justification, so the current value is
        // kept.
        if (justification != -1) setJustification(justification);
    }

    private boolean isCssTextAlignDefined() {
        return getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN) != null;
    }

    private boolean isHtmlAlignDefined() {
        return getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN) != null;
    }

    /**
     * Public setter; the next setPropertiesFromAttributes overwrites it with the value ViewUtils
     * calculates.
     */
    public void setAlignment(float align) {
        _align = align;
    }

    /**
     * Refreshes the border painter, then recomputes insets only for implied paragraphs directly
     * under BODY. Other implied paragraphs keep their insets, and any other tag re-applies the
     * current insets, whose top comes from the border painter through the getTopInset override.
     * The background painter is refreshed last.
     */
    private void updateBorder() {
        if (border != null) {
           border.update();

           HTMLDocument doc = (HTMLDocument)el.getDocument();
           float tm = 0, lm = 0, bm = 0, rm = 0;
            if (ElementUtils.getTag(el) == HTML.Tag.IMPLIED) {
                if (ElementUtils.getTag(el.getParentElement()) == HTML.Tag.BODY) {
                    String ws = (String) el.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    // Stylesheet p margins are skipped for white-space pre, so such paragraphs get
                    // only the box painter insets plus the extra top margin.
                    if (ws == null || !ws.equals("pre")) {
                        Style rule = doc.getStyleSheet().getRule("p");
                        if (rule != null) {
                            Object margin = rule.getAttribute(CSS.Attribute.MARGIN);
                            // The margin shorthand sets all four sides first; each longhand
                            // property found afterwards overrides its own side. A missing value
                            // leaves that side at 0.
                            Object o = ELengthValue.parseCSSValue(margin);

                            if (o != null) {
                                tm = ((ELengthValue)o).getValue();
                                lm = ((ELengthValue)o).getValue();
                                rm = ((ELengthValue)o).getValue();
                                bm = ((ELengthValue)o).getValue();
                            }

                            Object mt = rule.getAttribute(CSS.Attribute.MARGIN_TOP);
                            o = ELengthValue.parseCSSValue(mt);
                            if (o != null)
                                tm = ((ELengthValue)o).getValue();

                            Object ml = rule.getAttribute(CSS.Attribute.MARGIN_LEFT);
                            o = ELengthValue.parseCSSValue(ml);
                            if (o != null)
                                lm = ((ELengthValue)o).getValue();

                            Object mb = rule.getAttribute(CSS.Attribute.MARGIN_BOTTOM);
                            o = ELengthValue.parseCSSValue(mb);
                            if (o != null)
                                bm = ((ELengthValue)o).getValue();

                            Object mr = rule.getAttribute(CSS.Attribute.MARGIN_RIGHT);
                            o = ELengthValue.parseCSSValue(mr);
                            if (o != null)
                                rm = ((ELengthValue)o).getValue();
                        }
                    }

                    // Box painter insets are added to the p margins, and the border's extra top
                    // margin is added to the top only. For example, margin 10, margin-top 4, box
                    // insets of 2 and an extra top margin of 3 give top 9 and 12 for each other
                    // side. Each sum is truncated to a short.
                    StyleSheet.BoxPainter p = doc.getStyleSheet().getBoxPainter(getAttributes());
                    float otm = p.getInset(View.TOP, this);
                    float olm = p.getInset(View.LEFT, this);
                    float obm = p.getInset(View.BOTTOM, this);
                    float orm = p.getInset(View.RIGHT, this);
                    setInsets((short)(otm + tm + border.getExtraTopMargin()), (short)(olm + lm), (short)(obm + bm), (short)(orm + rm));
                }
            } else {
               setInsets(getTopInset(), getLeftInset(), getBottomInset(), getRightInset());
            }

           _background.update();

        }
    }

    /**
     * Package-private so that code in this package can set the clear state from another attribute
     * set.
     */
    void setClearState(AttributeSet attributeSet) {
        this._clearState = _viewUtils.getClearAttribute(attributeSet);
    }

    public int getClearState() {
        return _clearState;
    }

    public int getExtraTopMargin() {
        return border.getExtraTopMargin();
    }

    /**
     * Both painters get the value so the border and background shift together. It reaches the
     * insets only on the next updateBorder.
     */
    public void setExtraTopMargin(int extraTopMargin) {
        border.setExtraTopMargin(extraTopMargin);
        _background.setExtraTopMargin(extraTopMargin);
    }

    /**
     * The background is painted first so the text draws over it. Paragraph-mark flags are set
     * before the rows paint. Floated images are repainted after the text so they stay on top, and
     * the border is painted last. Passing a null allocation for overlapping views means only
     * images with a cached allocation are drawn there.
     */
    public void paint(Graphics g, Shape allocation) {
        _background.paint(g, allocation);
        checkParagraphMark();
        super.paint(g, allocation);
        repaintFloatedImages(this, g, allocation);
        paintOverlappingViews(g, null);
        border.paint(g, allocation);
    }

    /**
     * Runs only when row 0 is indented by a left float or narrowed by a right float. It walks the
     * parent's children from the last to the first. After it meets this view, every earlier
     * sibling EParagraphView has its floated images repainted, so floats from a previous paragraph
     * are drawn over this one's text.
     */
    public void paintOverlappingViews(Graphics g, Shape allocation) {
		if (isViewImpactedByFloatingView()) {//indention caused by other side needs to be re-painted - even if other side comes from previous paragraph
			View parent = getParent();
			if (parent != null) {
				boolean foundThisView = false;
				for (int i = parent.getViewCount() - 1; i >= 0; i--) {
					if (!foundThisView) {
						if (parent.getView(i) == this) {
							foundThisView = true;
						}
					} else if (parent.getView(i) instanceof EParagraphView){
						EParagraphView paragraph = (EParagraphView) parent.getView(i);
						repaintFloatedImages(paragraph, g, allocation);
					}
				} 
			}
		}
    }

	private boolean isViewImpactedByFloatingView() {
		return isViewImpactedByFloatingViewOnLeft() || isViewImpactedByFloatingViewOnRight();
	}

	private boolean isViewImpactedByFloatingViewOnRight() {
		// Row 0 alone decides. An available span below Float.MAX_VALUE is taken as a right float
		// narrowing the row.
		return getAvailableSpanForRow(0) < Float.MAX_VALUE;
	}

	private boolean isViewImpactedByFloatingViewOnLeft() {
		return getLeftIndentForRow(0) > 0;
	}
    
    /**
     * Visits every row that holds a floated child and paints each floated child in it, in row
     * order and then child order.
     */
    void repaintFloatedImages(EParagraphView paragraph, Graphics g, Shape paraAllocation) {
        for (int i = 0; i < paragraph.getViewCount(); i++) {
            if (ifRowHasFloatingView(paragraph, i)) {
                View row = paragraph.getView(i);
                for (int j = 0; j < row.getViewCount(); j++) {
                    View rowChild = row.getView(j);
                    if(_viewUtils.isFloatedView(rowChild)) {
                        // Every view that isFloatedView accepts is treated as an LorvoriaImageView
                        // here.
                        Rectangle currentAllocation = ((LorvoriaImageView)rowChild).getCurrentAllocation();
                        // The image's cached allocation is used when present. Otherwise it is
                        // rebuilt through the paragraph's and then the row's child allocation.
                        // Nothing is painted when no allocation can be found.
                        if (currentAllocation == null && paraAllocation != null) {
                            Shape eRowAllocation = paragraph.getChildAllocation(i, paraAllocation);
                            currentAllocation = (Rectangle)row.getChildAllocation(j, eRowAllocation);
                        }
                        if (currentAllocation != null) rowChild.paint(g, currentAllocation);
                    }
                }
            }
        }
    }
    
    /**
     * Returns at the first floated child in the row, without scanning the rest.
     */
    private boolean ifRowHasFloatingView(EParagraphView paragraph, int index) {
        View row = paragraph.getView(index);
        for (int childIndex = 0; childIndex < row.getViewCount(); childIndex++) {
            View child = row.getView(childIndex);
            if (_viewUtils.isFloatedView(child)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Both the IMG tag and the LorvoriaImageView type are required.
     */
    static boolean isImageView(View floated) {
        return ElementUtils.getTag(floated.getElement()) == HTML.Tag.IMG && (floated instanceof LorvoriaImageView);
    }

    /**
     * Rows are EParagraphRow so that getFlowSpan and getFlowStart can read their insets and
     * checkParagraphMark can set marker flags.
     */
    protected View createRow() {
        return new EParagraphRow(getElement());
    }

    /**
     * return the space available to a row at the given index,
     * taking any floating images into consideration
     */
    public int getFlowSpan(int index) {
        // For example, a layout span of 400 with row insets of 30 on the left and 20 on the right
        // leaves 350 for the row's content.
        View v = getView(index);

        if (!(v instanceof EParagraphRow)) {
            //just in case view isn't a EParagraphRow.
            return layoutSpan;
        }

        EParagraphRow epr = (EParagraphRow)v;
        return layoutSpan - epr.getRightInset() - epr.getLeftInset();
    }

    /**
     * Package-private write to the inherited layoutSpan that FlowView uses for row spans.
     */
    void setLayoutSpan(int layoutSpan) {
        this.layoutSpan = layoutSpan;
    }

    /**
     * Determine where a row starts, taking floating images into
     * consideration
     */
    public int getFlowStart(int index) {
        // The result is the truncated tab base plus the row's left inset; for example, a tab base
        // of 10.7 and an inset of 30 give 40. Rows of any other type start at the tab base.
        View v = getView(index);

        int adjust = 0;
        if (v instanceof EParagraphRow) {
            EParagraphRow epr = (EParagraphRow)v;
            adjust = epr.getLeftInset();
        }

        return ((int)getTabBase())+adjust;
    }

    /**
     * Determine how much space needs to be left over to accomodate
     * floating elements.
     */
    public int getLeftIndentForRow(int rowIndex) {
        // Measured against the float manager through the row view; getLeftIndentForView returns 0
        // for a null view.
        View view = getView(rowIndex);
        return getLeftIndentForView(view);
    }

    public int getAvailableSpanForRow(int rowIndex) {
        View view = getView(rowIndex);
        return getAvailableSpanForView(view);
    }

    int getLeftIndentForView(View view) {
        // The float manager is fetched for this context on every call, and its float result is
        // truncated to an int.
        if (view != null) return (int)_viewUtils.getFloatManagerForContext(this).getLeftInsetOfView(view);
        return 0;
    }

    int getAvailableSpanForView(View view) {
        // A null view yields 0 rather than the float manager's value.
        if (view != null) return (int)_viewUtils.getFloatManagerForContext(this).getAvailableSpanOfView(view);
        return 0;
    }

    public float getMarginBottom() {
       // Both margins come from the border painter's insets; isAfter uses them to widen the
       // paragraph's vertical band.
       return border.getInsets().bottom;
    }

    public float getMarginTop() {
        return border.getInsets().top;
    }

    protected short getTopInset() {
        // The top inset comes from the border painter rather than the superclass, truncated to a
        // short.
        return (short)border.getInsets().top;
    }

    /**
     * Same as the superclass, but widened to public.
     */
    public short getLeftInset() {
        return super.getLeftInset();
    }

    protected short getRightInset() {
        return super.getRightInset();
    }

    protected void setJustification(int j) {
       // The copy is stored before the superclass call, so getJustification can return it even
       // though the superclass keeps its own field.
       _justification = j;
       super.setJustification(j);
    }

    public int getJustification() {
        return _justification;
    }

    /**
     * Exposes the inherited firstLineIndent field.
     */
    public int getFirstLineIndent() {
        return firstLineIndent;
    }

    /**
     * Order matters here. Cached image allocations are dropped and later siblings are told first.
     * The insets are recomputed next, so the change that the superclass passes up to the parent
     * already reflects the current margins.
     */
    public void preferenceChanged(View child, boolean width, boolean height) {

        notifyFloatingImageOfChange(height, this);

        _viewUtils.notifySubsequentSiblingsOfChange(this, height);

        updateBorder();

        super.preferenceChanged(child, width, height);
    }

    /**
     * Recurses through all descendants on a height change and drops every LorvoriaImageView's cached
     * allocation. Width-only changes keep the caches.
     */
    static void notifyFloatingImageOfChange(boolean height, View parent) {
        // A LorvoriaImageView's own children are not visited; recursion continues only into other
        // views.
        if (height) {
            for (int i = 0; i < parent.getViewCount(); i++) {
                View view = parent.getView(i);
                if (view instanceof LorvoriaImageView) {
                    ((LorvoriaImageView)view).resetCurrentAllocation();
                } else {
                    notifyFloatingImageOfChange(height, view);
                }
            }
        }
    }

    /**
     * Same as the superclass, but widened to public.
     */
    public boolean flipEastAndWestAtEnds(int position, Position.Bias bias) {
        return super.flipEastAndWestAtEnds(position, bias);
    }


    /**
     * Treats a point beside row 0's floats as before the paragraph; the x coordinate is made
     * relative to the allocation first. For example, with alloc.x 100 and alloc.y 0, a left indent
     * of 80 and a left float 60 high, the point (150, 30) gives x = 50, which is below 80 while y
     * is below 60, so the result is true.
     */
    protected boolean isBefore(int x, int y, Rectangle alloc) {

        x = x - alloc.x;

        if (y < alloc.y + _viewUtils.getFloatManagerForContext(this).getLeftFloatHeight(getView(0))) {
            if (x < getLeftIndentForRow(0)) return true;
        }

        if (y < alloc.y + _viewUtils.getFloatManagerForContext(this).getRightFloatHeight(getView(0))) {
            if (x > alloc.width - getAvailableSpanForRow(0)) return true;
        }

        return super.isBefore(x, y, alloc);
    }

    /**
     * A point whose left or right floating view lies vertically within the paragraph, widened by
     * its margins, is never after it. For example, alloc.y 100, height 50 and margins of 10 and 5
     * give a band from 90 to 155, so a float at y = 120 gives false. The right-side lookup is
     * given the distance from the right edge.
     */
    protected boolean isAfter(int x, int y, Rectangle alloc) {

        x = x - alloc.x;
        float marginTop = alloc.y - getMarginTop();
        float marginBottom = alloc.y + alloc.height + getMarginBottom();
        float leftImageY = _viewUtils.getFloatManagerForContext(this).getLeftAlignedFloatingViewYPosition(x, y);
        float rightImageY = _viewUtils.getFloatManagerForContext(this).getRightAlignedFloatingViewYPosition(alloc.width-x, y);
        if (isYLocationWithinHeightMargins(leftImageY, marginTop, marginBottom) ||
            isYLocationWithinHeightMargins(rightImageY, marginTop, marginBottom)) {

            return false;
        }

        return super.isAfter(x, y, alloc);
    }

    /**
     * A Y of 0 or less counts as no float; both band limits are inclusive.
     */
    private boolean isYLocationWithinHeightMargins(float leftImageY, float marginTop, float marginBottom) {
        return  leftImageY > 0 &&  marginTop <= leftImageY && leftImageY <= marginBottom;
    }

    /**
     * Need to determine the views position in the row it is in.
     */
    protected View getViewAtPoint(int x, int y, Rectangle alloc) {

        int n = 0;
        if ((n = getViewCount()) == 0) {
            return null;
        }

        // A point above the first row's offset maps to row 0.
        if (y < alloc.y + getOffset(Y_AXIS, 0)) {
            childAllocation(0, alloc);
            return getView(0);
        }

        n = getViewCount();

        // The first row whose extended bottom lies below y wins; if none does, the last row is
        // returned.
        for (int i = 0; i < n; i++) {
            View view = checkForViewAtPoint(x, y, alloc, i);
            if (view != null) return view;
        }

        // didn't find in any of the rows.
        // return last row.
        childAllocation(n-1, alloc);

        return getView(n-1);
    }

    private View checkForViewAtPoint(int x, int y, Rectangle alloc, int i) {
        View row = getView(i);
        int childHeight = getSpan(Y_AXIS, i);
        int offset = getOffset(Y_AXIS, i);
        return checkForViewInRow(row, x, y, alloc, i, childHeight, offset);
    }

    /**
     * Scans the leading FloatableView children from the left and the trailing ones from the right,
     * and each scan stops at the first other view. When x falls inside a floated one, the row's
     * hit area is stretched down by the float height minus the row height. A right match
     * overwrites a left one. For example, offset 20, height 15 and a float 40 high give a stretch
     * of 25, so the row accepts y below alloc.y + 60.
     */
    private View checkForViewInRow(View row, int x, int y, Rectangle alloc, int rowIndex, int currentChildHeight, int heightOffset) {
        int width = 0;
        int floatHeight = 0;

        // if the x value is in the left float
        for (int index = 0; index < row.getViewCount(); index++) {
            View firstViewInRow = row.getView(index);
            if (!(firstViewInRow instanceof FloatableView)) break;

            FloatableView floatableView = (FloatableView) firstViewInRow;
            // Each leading child adds its preferred width plus the row's left float inset to the
            // running width.
            width += (int)(firstViewInRow.getPreferredSpan(X_AXIS) + _viewUtils.getFloatManagerForContext(this).getLeftInsetOfView(row));

            if (floatableView.isFloated()) {
                if (_viewUtils.isXPosInView(x, alloc, width, floatableView, true)) {
                    floatHeight = _viewUtils.getFloatManagerForContext(this).getLeftFloatHeight(firstViewInRow) -currentChildHeight;
                }
            }
        }

        // if the x value is in the right float
        width = 0;
        for (int index = row.getViewCount()-1; index > -1; index--) {
            View lastViewInRow = row.getView(index);
            if (!(lastViewInRow instanceof FloatableView)) break;

            FloatableView floatableView = (FloatableView) lastViewInRow;
            width += lastViewInRow.getPreferredSpan(X_AXIS) ;
            float availableSpanGivenFloatingRightView = _viewUtils.getFloatManagerForContext(this).getAvailableSpanOfView(row);
            // When a right float narrows the row, the gap between the allocation width and the
            // available span is added as well.
            if (availableSpanGivenFloatingRightView != Float.MAX_VALUE) {
                width += (int)(alloc.width - availableSpanGivenFloatingRightView);
            }

            if (floatableView.isFloated()) {
                if (_viewUtils.isXPosInView(x, alloc, width, floatableView, false)) {
                    floatHeight = _viewUtils.getFloatManagerForContext(this).getRightFloatHeight(lastViewInRow) -currentChildHeight;
                }
            }
        }

        if ((alloc.y + heightOffset + currentChildHeight + floatHeight) > y) {
            childAllocation(rowIndex, alloc);
            return getView(rowIndex);
        }

        return null;
    }

    /**
     * Scans rows from the last to the first, and each row's children in order. It returns the row
     * whose child covers pos in its half-open range [start, end), or -1 when no child does,
     * including pos at the paragraph's end offset.
     */
    protected int getViewIndexAtPosition(int pos) {
        for (int counter = getViewCount() - 1; counter >= 0; counter--) {
            View v = getView(counter);
            for (int rowChildIndex = 0; rowChildIndex < v.getViewCount(); rowChildIndex++) {
                View rowChild = v.getView(rowChildIndex);
                if (rowChild.getStartOffset() <= pos && pos < rowChild.getEndOffset()) {
                    return counter;
                }
            }
        }
        return -1;
    }


	/**
	 * pos -1 means the caret enters from outside: NORTH starts at the last row, SOUTH at the
	 * first, and the paragraph start is used as the reference position. Otherwise the caret moves
	 * one row from the row holding pos. -1 is returned when it would pass the first or last row,
	 * or when pos is in no row.
	 */
	protected int getNextNorthSouthVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
		int viewIndex = 0;
        if(pos == -1) {
	        if (direction == NORTH) {
	            viewIndex = getViewCount() - 1;
	        }
            pos = getStartOffset();
        } else {
            viewIndex = getAdjustedViewIndex(pos, b);
	        if (viewIndex == -1) return -1;
    	    if (direction == NORTH) {
       	        if (--viewIndex == -1) return -1;
           	} else {
    	        viewIndex++;
               	if (viewIndex >= getViewCount()) {
	                return -1;
	            }
            }
        }
        // The target x is taken from the caret's magic position, so the column is kept across
        // repeated vertical moves.
        int x = getMagicXPosition(pos, b);
        return getClosestPositionTo(pos, b, a, direction, biasRet, viewIndex, x);
    }

    /**
     * Uses the caret's magic position when there is one. Otherwise it uses the x of pos from the
     * UI's modelToView, or 0 when no rectangle is returned. The container must be a
     * JTextComponent.
     */
    private int getMagicXPosition(int pos, Position.Bias b) throws BadLocationException {
        int x = Integer.MIN_VALUE;
        JTextComponent component = (JTextComponent) getContainer();
        Caret caret = component.getCaret();
        if (magicPositionAvailable(caret)) {
            x = (int)caret.getMagicCaretPosition().getX();
        } else {
            x = getMagicPointFromUI(pos, b, component);
        }
        return x;
    }

    private boolean magicPositionAvailable(Caret caret) {
        return (caret != null) && (caret.getMagicCaretPosition() != null);
    }

    private int getMagicPointFromUI(int pos, Position.Bias b, JTextComponent component) throws BadLocationException {
        Rectangle rectangle = component.getUI().modelToView(component, pos, b);
        if (rectangle == null) {
            return 0;
        } else {
            return rectangle.x;												
        }
    }

    /**
     * With backward bias the character before pos decides the row, so a caret at the end of a row
     * stays on that row; for example, pos 10 with backward bias uses the row holding 9.
     */
    private int getAdjustedViewIndex(int pos, Position.Bias b) {
        int viewIndex;
        if (b == Position.Bias.Backward && pos > 0) {
            viewIndex = getViewIndexAtPosition(pos - 1);
        } else {
            viewIndex = getViewIndexAtPosition(pos);
        }
        return viewIndex;
    }

    /**
     * Walks the target row's children and steps through their offsets using modelToView. Runs that
     * LorvoriaHTMLDocument reports as left-to-right go forward, and right-to-left runs go
     * backward. Any other document is treated as left-to-right. The first offset whose x reaches
     * the target is returned, or its neighbour when that neighbour is closer. An empty row yields
     * the paragraph start, and biasRet is always set to Forward.
     */
    protected int getClosestPositionTo(int pos, Position.Bias bias, Shape a, int direction, Position.Bias[] biasRet, int rowIndex, int x) throws BadLocationException {
    	JTextComponent text = (JTextComponent) getContainer();
        Document doc = getDocument();
        LorvoriaHTMLDocument aDoc = (doc instanceof LorvoriaHTMLDocument) ? ((LorvoriaHTMLDocument)doc) : null;
        View row = getView(rowIndex);
        int lastPos = -1;
        biasRet[0] = Position.Bias.Forward;
        for (int viewIndex = 0, rowViewCount = row.getViewCount(); viewIndex < rowViewCount ; viewIndex++) {
            View v = row.getView(viewIndex);
            int start = v.getStartOffset();
            boolean ltr = (aDoc != null) ? aDoc.isLeftToRight(start, start + 1) : true;
            if (ltr) {
                lastPos = start;
                int lastX = 0;
                // For example, with a target of 47 and offsets at x 40 and 50, the one at 50 is
                // returned, because 7 is not less than 3. With a target of 43 the previous offset
                // wins, because 3 is less than 7.
                for (int end = v.getEndOffset(); lastPos < end; lastPos++) {
                    int currentX = text.modelToView(lastPos).getBounds().x;
                    if (currentX >= x) {
                        if (isLastCloserThanCurrentToX(x, lastX, currentX)) {
                            lastPos -= 1;
                        }
                        return lastPos;
                    }
                    lastX = currentX;
                }
                // No offset reached x, so lastPos is moved back to the run's last offset before
                // the next child is tried.
                lastPos -= 1;
            } else {
                lastPos = v.getEndOffset() - 1;
                int lastX = 0;
                for (; lastPos >= start; lastPos--) {
                    int currentX = text.modelToView(lastPos).getBounds().x;
                    if (currentX >= x) {
                        if (isLastCloserThanCurrentToX(x, lastX, currentX)) {
                            lastPos += 1;
                        }
                        return lastPos;
                    }
                    lastX = currentX;
                }
                lastPos += 1;
            }
        }
        if (lastPos == -1) {
            return getStartOffset();
        } else {
            return lastPos;
        }
    }

    /**
     * A lastX of 0 is read as no earlier position, so a neighbour sitting exactly at x 0 is never
     * preferred.
     */
    private boolean isLastCloserThanCurrentToX(int x, int lastX, int currentX) {
        return (lastX != 0) && (Math.abs(x - lastX) < Math.abs(currentX - x));
    }

	public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
		int nextPosition = -1;
		// Vertical moves are resolved here row by row; east and west moves go to EViewUtilities.
		if ((direction == NORTH) || (direction == SOUTH)) {
			nextPosition = getNextNorthSouthVisualPositionFrom(pos, b, a, direction, biasRet);
		} else {
			nextPosition = EViewUtilities.getNextVisualPositionFrom(this, pos, b, a, direction, biasRet);
		}
		return nextPosition;
	}
	
	/**
	 * Finds flowView in its parent by identity and returns the sibling just before it when that
	 * sibling is an EParagraphView. It returns null when flowView is first, is not found, or
	 * follows another view type. The parent must be non-null.
	 */
	protected static EParagraphView getPreviousParagraph(FlowView flowView) {
		View parent = flowView.getParent();
		int viewIndex = -1;
    	for (int i = 0; i < parent.getViewCount(); i++) {
    		if (parent.getView(i) == flowView) {
    			viewIndex = i;
    			break;
    		}
    	}
    	if (viewIndex > 0) {
    		View prev = parent.getView(viewIndex -1);
    		if (prev instanceof EParagraphView) {
    			return (EParagraphView)prev;
    		}
    	}
    	return null;
	}


    protected void setLineSpacing(float lineSpacing) {
        // Keeps a copy before passing the value on, as setJustification does.
        _lineSpacing = lineSpacing;
        super.setLineSpacing(lineSpacing);
    }

    protected void layout(int width, int height) {
        super.layout(width, height);
        // Layout rebuilds the rows, so the paragraph-mark flags are set again afterwards.
        checkParagraphMark();
    }

    /**
     * On the X axis the paragraph-mark character width is added to the minimum and preferred
     * spans. A fixed CSS width sets all three spans to that width minus the left and right insets;
     * for example, 300 with insets of 10 and 15 gives 275. Otherwise the minimum is raised to the
     * longest word in any layout view, and the maximum stays Integer.MAX_VALUE.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        if (r == null) {
            r = new SizeRequirements();
        }
        int extraWidth = getParagraphMarkerWidth(axis);

        r.maximum = Integer.MAX_VALUE;
        r.minimum = (int)layoutPool.getMinimumSpan(axis) + extraWidth;
        r.preferred = Math.max((int)layoutPool.getPreferredSpan(axis), r.minimum) + extraWidth;
        r.alignment = .5f;
        if (_cssWidth != null && !_cssWidth.isPercentage()) {
            r.minimum = (int)_cssWidth.getValue();

            // adjust these values to allow room for insets.
            r.minimum = r.minimum - (getLeftInset() + getRightInset());

            r.preferred = r.minimum;
            r.maximum = r.minimum;
        } else {
            // We need our minimum to be the size of the longest word.
            float min = 0;
            for (int i = 0 ,layoutViewCount = getLayoutViewCount(); i < layoutViewCount; i++) {
                View v = getLayoutView(i);
                min = Math.max(min, getLongestWordSpan(v));
            }
            r.minimum = Math.max(r.minimum, (int)min);
            r.preferred = Math.max(r.minimum, r.preferred);
            r.maximum = Math.max(r.preferred, r.maximum);
        }
        return r;
    }

    /**
     * Only the X axis reserves room for the marker character; every other axis gets 0.
     */
    private int getParagraphMarkerWidth(int axis) {
        if (axis == X_AXIS) return _viewUtils.getParagraphCharWidth(getContainer());
        return 0;
    }

    /**
     * Returns the width value of the longest word in a view.
     */
    private float getLongestWordSpan(View v) {
        if (ElementUtils.getTag(v.getElement()) != HTML.Tag.CONTENT) {
            return v.getMinimumSpan(X_AXIS);
        }

        float span = 0;
        Segment segment = new Segment();
        try {
            // get segment for view
            getDocument().getText(v.getStartOffset(), v.getEndOffset() - v.getStartOffset(), segment);

            // get wordbreak iterator
            Container c = getContainer();
            BreakIterator iterator;
            if (c != null) {
                // The container's locale drives word breaking when there is a container; otherwise
                // the default locale's rules are used.
                iterator = BreakIterator.getWordInstance(c.getLocale());
            } else {
                iterator = BreakIterator.getWordInstance();
            }
            iterator.setText(segment);

            // break the string
            int longestWordOffset = -1;
            int longestWordLength = 0;
            int wordStart = iterator.first();
            int wordEnd = iterator.next();
            // Word boundaries also delimit runs of spaces and punctuation, so those runs are
            // measured too.
            while (wordEnd != BreakIterator.DONE) {
                if ((wordEnd - wordStart) > longestWordLength) {
                    longestWordOffset = wordStart;
                    longestWordLength = wordEnd - wordStart;
                }
                wordStart = wordEnd;
                wordEnd = iterator.next();
            }

            // get the spanfrom the top word
            if (longestWordLength > 0) {
                FontMetrics metrics = getStyleSheet().getFontMetrics(getStyleSheet().getFont(v.getAttributes()));
                // Iterator positions use the segment's own index space, which starts at
                // getBeginIndex, so they are converted to an index into the backing array.
                int offs = segment.offset + longestWordOffset - segment.getBeginIndex();
                span = (float)metrics.charsWidth(segment.array,offs,longestWordLength);
            }
        } catch (BadLocationException ble) {
            log.debug("Failed to calculate longest word size.", ble);
        }

        return span;
    }

    /**
     * Reads the document property showParagraphMarker; when it is absent, markers are off. A row
     * ending in a BR element gets the BR flag set to that setting. Any other row has its BR flag
     * cleared, and its last-row flag is set only for the final row when markers are on. Empty rows
     * are skipped, and every row is cast to EParagraphRow as createRow makes them.
     */
    protected void checkParagraphMark() {
        if (this.getViewCount() > 0) {
            Document doc = getDocument();
            Boolean showParagraphMarker = (Boolean)doc.getProperty("showParagraphMarker");
            boolean showParagraphMark = false;
            if (showParagraphMarker != null) {
                showParagraphMark = showParagraphMarker.booleanValue();
            }

            for (int i = 0; i < getViewCount(); i++) {
                EParagraphRow row = (EParagraphRow) getView(i);
                int rowCount = row.getViewCount() - 1;
                if (rowCount >= 0) {
                    View lastView = row.getView(rowCount);
                    if (lastView.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.BR) {
                        row.setBRRow(showParagraphMark);
                    } else {
                        row.setBRRow(false);
                        row.setLastRow(showParagraphMark && i == getViewCount()-1);
                    }
                }
            }
        }
    }

}

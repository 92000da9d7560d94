/*
 * Lays out, paints and navigates one editable HTML paragraph, adding CSS insets, width, text
 * indent, floats and paragraph markers to the standard Swing ParagraphView.
 * setPropertiesFromAttributes reads justification, width, indent and clear mode and then refreshes
 * the cached insets; preferenceChanged refreshes those insets again before passing the change up.
 * Both layout and paint update each row's line-break and paragraph marks. Painting draws the
 * background, then the rows, then floated images of this paragraph and of the paragraphs before
 * it, then the CSS box. Float geometry for hit testing and row spans comes from the containing
 * block's FloatManager, reached through layoutSupplier. Up and down caret movement finds the row
 * holding the position, steps one row and scans that row's offsets for the one nearest the target
 * x.
 */
package com.lorvoria.editlive.java2.editor.layout;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.errors.EditLiveException;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorViewFactory;
import com.lorvoria.editlive.java2.editor.bidi.BidiUtils;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.image.ImageView;
import com.lorvoria.editlive.java2.editor.layout.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.layout.box.AbstractBoxView;
import com.lorvoria.editlive.java2.editor.flow.ClearValues;
import com.lorvoria.editlive.java2.editor.flow.FloatManager;
import com.lorvoria.editlive.java2.editor.flow.FloatMode;
import com.lorvoria.editlive.java2.editor.flow.FloatableView;
import com.lorvoria.editlive.java2.editor.flow.PlainLineStrategy;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.j.Memoizer;
import com.lorvoria.types.TypeKeys;

import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.BreakIterator;
import java.util.Iterator;

import javax.swing.SizeRequirements;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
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

//CHECKSTYLE:OFF
public class EditableParagraphView extends ParagraphView implements ClearValues, InsetView
//CHECKSTYLE:ON
{
    /**
     * Used only by getLongestWordWidth, to log a text read that failed.
     */
    private static final Log log = LogFactory.getLog(EditableParagraphView.class);

    /**
     * Maps a FloatableView to a Maybe of ImageView, keyed on ImageView.class; updateFloats
     * flat-maps the first floated view through it.
     */
    private static final Function<FloatableView, Maybe<ImageView>> imageBoxes = TypeKeys.keyOf(ImageView.class);

    /**
     * Kept so that refreshInsets can reach the document's style sheet and test the element's tag
     * and its parent's tag.
     */
    private final Element element;

    /**
     * Computes and paints the CSS box; its computeInsets result is stored in insetsCache and read
     * by cachedInsets.
     */
    private final AbstractBoxView layoutHelper;
    /**
     * Reloads its attributes in refreshInsets and paints first in paint, beneath the rows.
     */
    private final BackgroundPainter floatRenderer;

    /**
     * Copy of the last value given to setJustification, returned by getJustification; starts as
     * left.
     */
    private int justification = StyleConstants.ALIGN_LEFT;
    /**
     * Parsed CSS width; when present and not auto it pins the minor-axis minimum, preferred and
     * maximum spans in calculateMinorAxisRequirements.
     */
    private LengthValue widthSpec;
    /**
     * Set from the clear mode in setPropertiesFromAttributes and returned by getFloatMode.
     */
    private FloatMode floatMode = FloatMode.NONE;
    /**
     * Parsed CSS text-indent; paint treats null as no indent and only acts on a negative value.
     */
    private LengthValue textIndent;
    /**
     * Null until refreshInsets runs with a layoutHelper; until then cachedInsets computes the
     * insets afresh on each call without storing them.
     */
    private ImmutableInsets insetsCache;
    /**
     * X-axis alignment returned by getAlignment, taken from the float alignment in
     * setPropertiesFromAttributes.
     */
    private float baseAlignment = 0;

    /**
     * Font metrics reused between getLongestWordWidth calls and replaced only when the child's
     * font differs from the cached one.
     */
    private FontMetrics metrics;

    public EditableParagraphView(final Element element) {
        super(element);
        this.element = element;
        // DefaultFlowStrategy is used only when the "i18n" document property (the key
        // AbstractDocument.I18NProperty names) is not Boolean.TRUE and the element is not
        // bidirectional; otherwise rows are broken by PlainLineStrategy.
        strategy = !Boolean.TRUE.equals(element.getDocument().getProperty("i18n")) && !BidiUtils.isBidi(element) ?
                new DefaultFlowStrategy() :
                new PlainLineStrategy();
        // These two fields are assigned only after super(element) returns, so any override run
        // during superclass construction sees them as null.
        layoutHelper = new AbstractBoxView(element, this);
        floatRenderer = new BackgroundPainter(this);
    }

    /**
     * Widens BoxView's offset lookup to public so that other classes can read row offsets; the
     * value is unchanged.
     */
    @Override
    public int getOffset(final int axis, final int childIndex) {
        return super.getOffset(axis, childIndex);
    }

    @Override
    public float getAlignment(int axis) {
        // Only the X axis uses the float-derived alignment; the Y axis keeps ParagraphView's
        // value.
        if (axis == X_AXIS) {
            return baseAlignment;
        } else {
            return super.getAlignment(axis);
        }
    }

    @Override
    public void setPropertiesFromAttributes() {
        // The superclass reads its own attributes first, so the justification set below overrides
        // the one it chose.
        super.setPropertiesFromAttributes();
        textIndent = LengthValue.parse(getAttributes().getAttribute(CSS.Attribute.TEXT_INDENT));

        baseAlignment = ViewUtils.getFloatAlignment(this);

        if (getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN) == null && getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN) == null) {
            final int alignment;
            // A result of -1 means the element has no default justification, and the current one
            // is left as is.
            if ((alignment = ViewUtils.getDefaultJustification(getElement())) != -1) {
                setJustification(alignment);
            }
        }

        // Width must be parsed before refreshInsets so both are current when layout next asks for
        // size requirements.
        widthSpec = LengthValue.parse(getAttributes().getAttribute(CSS.Attribute.WIDTH));
        refreshInsets();

        // Inside a table cell with no explicit alignment, the enclosing row's HTML align attribute
        // decides the justification.
        if (ElementUtils.isATableCell(getElement().getParentElement()) && (Integer) getAttributes().getAttribute(StyleConstants.Alignment) == null) {
            final Element row = ElementUtils.getAncestorWithTag(HTML.Tag.TR, getElement());
            if (row != null) {
                final AttributeSet atts = row.getAttributes();
                if (atts.isDefined(HTML.Attribute.ALIGN)) {
                    // Matching is exact and case-sensitive; any other value leaves the
                    // justification unchanged.
                    final String alignment = atts.getAttribute(HTML.Attribute.ALIGN).toString();

                    if ("left".equals(alignment)) {
                        setJustification(StyleConstants.ALIGN_LEFT);
                    } else if ("right".equals(alignment)) {
                        setJustification(StyleConstants.ALIGN_RIGHT);
                    } else if ("center".equals(alignment)) {
                        setJustification(StyleConstants.ALIGN_CENTER);
                    } else if ("justify".equals(alignment)) {
                        setJustification(StyleConstants.ALIGN_JUSTIFIED);
                    }
                }
            }
        }
        // Read last, after insets are refreshed; getFloatMode returns this value.
        floatMode = ViewUtils.getClearMode(getAttributes());
    }

    /**
     * Source of the top inset and of the vertical band that isAfter tests against.
     */
    private ImmutableInsets cachedInsets() {
        if(insetsCache == null) {
            return layoutHelper.computeInsets();
        }
        return insetsCache;
    }

    private void refreshInsets() {
        // The null check makes this do nothing when run before the constructor has assigned
        // layoutHelper.
        if (layoutHelper != null) {
            layoutHelper.refreshBox();
            // Figure out the insets properly.
            final HTMLDocument doc = (HTMLDocument) element.getDocument();

            // Only an implied paragraph sitting directly in body gets computed insets; an implied
            // paragraph under any other parent keeps its current insets.
            if (ElementUtils.getTag(element) == HTML.Tag.IMPLIED) {
                if (ElementUtils.getTag(element.getParentElement()) == HTML.Tag.BODY) {
                    float top = 0f;
                    float left = 0f;
                    float bottom = 0f;
                    float right = 0f;
                    final String spaceStyle = (String) element.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);

                    // only consider paragraph css if the white space style isn't pre
                    if (spaceStyle == null || !"pre".equals(spaceStyle)) {
                        final Style p = doc.getStyleSheet().getRule("p");
                        if (p != null) {
                            // The margin shorthand sets all four sides, and each side-specific
                            // margin read after it overrides its own side. Example: margin 10 and
                            // margin-top 4 give top 4 and left, right and bottom 10.
                            LengthValue def = LengthValue.parse(p.getAttribute(CSS.Attribute.MARGIN));
                            if (def != null) {
                                left = right = top = bottom = def.getValue();
                            }

                            def = LengthValue.parse(p.getAttribute(CSS.Attribute.MARGIN_TOP));
                            if (def != null) {
                                top = def.getValue();
                            }

                            def = LengthValue.parse(p.getAttribute(CSS.Attribute.MARGIN_LEFT));
                            if (def != null) {
                                left = def.getValue();
                            }

                            def = LengthValue.parse(p.getAttribute(CSS.Attribute.MARGIN_BOTTOM));
                            if (def != null) {
                                bottom = def.getValue();
                            }

                            def = LengthValue.parse(p.getAttribute(CSS.Attribute.MARGIN_RIGHT));
                            if (def != null) {
                                right = def.getValue();
                            }
                        }
                    }

                    // The box painter's inset for each side is added on top of the margins; with
                    // margin-top 4 and a top inset of 2, top becomes 6.
                    final StyleSheet.BoxPainter painter = doc.getStyleSheet().getBoxPainter(getAttributes());
                    top = painter.getInset(TOP, this) + top;
                    left = painter.getInset(LEFT, this) + left;
                    bottom = painter.getInset(BOTTOM, this) + bottom;
                    right = painter.getInset(RIGHT, this) + right;

                    // The casts to short drop any fraction, so a computed 6.8 becomes 6.
                    setInsets(
                            (short) top,
                            (short) left,
                            (short) bottom,
                            (short) right
                    );
                }
            } else {
                // For other tags the insets are re-set from the getters: top from cachedInsets
                // (the previous cache, or a fresh computation the first time) and the other three
                // from ParagraphView's stored values.
                setInsets(
                        getTopInset(),
                        getLeftInset(),
                        getBottomInset(),
                        getRightInset()
                );
            }

            // The cache is rebuilt last, after setInsets and the background reload, so later
            // getTopInset calls see the new box insets.
            floatRenderer.loadAttributes();
            insetsCache = layoutHelper.computeInsets();
        }
    }

    @Override
    public final FloatMode getFloatMode() {
        return floatMode;
    }

    @Override
    public void paint(final Graphics g, final Shape allocation) {
        // Background goes first so that rows, floats and the box border paint over it.
        floatRenderer.paint(g, allocation);

        // Marks are refreshed before the rows paint so each row draws the current show-marker
        // setting.
        updateParagraphMarkers();

        super.paint(g, allocation);

        // Floated images are painted after the rows so they sit on top of this paragraph's text.
        paintFloats(this, g, allocation);
        // With a null allocation, preceding paragraphs' floated images are painted only where they
        // already hold a current allocation.
        paintSiblingRows(g, null);
        layoutHelper.paintBox(g, allocation);
        final Rectangle clip = g.getClipBounds();

        // draw text indent if the indent would take us into
        // a negative space on the left of the view

        if (textIndent != null && textIndent.getValue() < 0 &&
            (clip.x + clip.width) < (getLeftInset() - textIndent.getValue())) {
            final Rectangle bounds = allocation.getBounds();
            childBounds.width = bounds.width;
            childBounds.height = bounds.height;
            // The first row is placed at the allocation origin plus the insets and its own layout
            // offset, as BoxView would place it.
            childBounds.x = bounds.x + getLeftInset() + getOffset(X_AXIS, 0);
            childBounds.y = bounds.y + getTopInset() + getOffset(Y_AXIS, 0);
            paintChild(g, childBounds, 0);
        }
    }

    /**
     * Scratch rectangle reused by each paint call for the hanging-indent repaint.
     */
    private final Rectangle childBounds = new Rectangle();

    /**
     * Walks the parent's children from last to first. Siblings after this view are skipped; once
     * this view is found, each EditableParagraphView before it, nearest first, has its floats
     * painted over this paragraph. Nothing is done unless hasPreferredContent holds or the view
     * has no parent.
     */
    public final void paintSiblingRows(final Graphics g, final Shape allocation) {
        boolean beforeSelf = false;
        if (hasPreferredContent()) {
            final View parent = getParent();
            if (parent != null) {
                for (int i = parent.getViewCount() - 1; i >= 0; i--) {
                    if (beforeSelf) {
                        // paint the floats of the paragraphs that precede this one on top of it
                        if (parent.getView(i) instanceof EditableParagraphView) {
                            paintFloats((EditableParagraphView) parent.getView(i), g, allocation);
                        }
                    } else {
                        // skip the siblings that follow this view
                        if (parent.getView(i) == this) {
                            beforeSelf = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the first row starts right of a left float or indent (a positive span), or when a
     * float limits the first row's available width to less than Float.MAX_VALUE.
     */
    private boolean hasPreferredContent() {
        return getFirstViewSpan() > 0 ||
                getView(0) != null && getLayoutHelper().getAvailableWidth(getView(0)) < Float.MAX_VALUE;
    }

    /**
     * For each row, the first pass only checks whether any child is a floated image; the second
     * pass paints each one at its current allocation or, when that is null and an allocation is
     * given, at the row child's allocation within this paragraph's child allocation. Images with
     * neither are skipped.
     */
    static void paintFloats(final EditableParagraphView p, final Graphics g, final Shape allocation) {
        for (int i = 0; i < p.getViewCount(); i++) {
            final View row = p.getView(i);
            boolean fired = false;
            for (int j = 0; j < row.getViewCount(); j++) {
                if (ViewUtils.isFloatedImage(row.getView(j))) {
                    fired = true;
                    break;
                }
            }
            if (fired) {
                final View rowView = p.getView(i);
                for (int j = 0; j < rowView.getViewCount(); j++) {
                    if (ViewUtils.isFloatedImage(rowView.getView(j))) {
                        final View view = rowView.getView(j);
                        Rectangle alloc;
                        if ((alloc = ((ImageView) view).getCurrentAllocation()) == null && allocation != null) {
                            alloc = (Rectangle) rowView.getChildAllocation(j,
                                    p.getChildAllocation(i, allocation));
                        }
                        if (alloc != null) {
                            view.paint(g, alloc);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected View createRow() {
        // Rows are ParagraphBoxView so that getFlowSpan and getFlowStart can read per-row insets
        // and updateParagraphMarkers can set row marks; updateParagraphMarkers casts every row to
        // this type.
        return new ParagraphBoxView(getElement());
    }

    @Override
    public int getFlowSpan(final int index) {
        // Rows of any other type get the full layout span.
        final View v = getView(index);

        if (!(v instanceof ParagraphBoxView)) {
            return layoutSpan;
        }

        final ParagraphBoxView pArow = (ParagraphBoxView) v;

        // The row's own insets narrow its flow width. Example: layoutSpan 400 with row insets 30
        // left and 10 right gives 360.
        return layoutSpan - pArow.getRightInset() - pArow.getLeftInset();
    }

    @Override
    public int getFlowStart(final int index) {
        final View row = getView(index);
        short inset = 0;

        if (row instanceof ParagraphBoxView) {
            inset = ((ParagraphBoxView) row).getLeftInset();
        }

        // Flow starts at the tab base shifted right by the row's left inset, or by 0 for rows of
        // any other type.
        return (int) getTabBase() + inset;
    }

    private int getFirstViewSpan() {
        return getViewSpan(getView(0));
    }

    /**
     * Horizontal start of a row, past any left float; only the first row also adds the text
     * indent. Example: float x 50 and indent 20 give 70 for the first row and 50 for the others. A
     * null view yields 0 and the sum is truncated to an int.
     */
    public final int getViewSpan(final View v) {
        if (v == null) {
            return 0;
        }
        float indent = 0;
        if (v == getView(0)) {
            indent = ViewUtils.getTextIndent(this);
        }
        return (int) (getLayoutHelper().getLeftFloatX(v) + indent);
    }

    /**
     * Float queries from this view go through this supplier, which searches for the containing
     * block via ViewUtils and is wrapped by Memoizer.memoize.
     */
    private final Supplier<FloatManager> layoutSupplier = Memoizer.memoize(new Supplier<FloatManager>() {
        @Override
        public FloatManager get() {
            return ViewUtils.findContainingBlock(EditableParagraphView.this);
        }
    });

    private FloatManager getLayoutHelper() {
        return layoutSupplier.get();
    }

    /**
     * Width a float leaves for the row; null gives 0, and an unlimited Float.MAX_VALUE narrows to
     * Integer.MAX_VALUE under Java's saturating cast.
     */
    public final int getViewExtent(final View v) {
        if (v == null) {
            return 0;
        }
        return (int) getLayoutHelper().getAvailableWidth(v);
    }

    @Override
    public short getTopInset() {
        // Top comes from the CSS box cache rather than from ParagraphView's stored top inset.
        return (short) cachedInsets().top;
    }

    @Override
    public short getLeftInset() {
        // Left, right and bottom delegate unchanged, so they return the values last passed to
        // setInsets.
        return super.getLeftInset();
    }

    @Override
    public short getRightInset() {
        return super.getRightInset();
    }

    @Override
    public short getBottomInset() {
        return super.getBottomInset();
    }

    @Override
    protected void setJustification(final int j) {
        // The value is recorded here before ParagraphView applies it, so getJustification reports
        // it.
        justification = j;
        super.setJustification(j);
    }

    public final int getJustification() {
        return justification;
    }

    public final int getFirstLineIndent() {
        // Exposes ParagraphView's protected first-line indent to other classes.
        return firstLineIndent;
    }

    @Override
    public void preferenceChanged(View v, boolean width, boolean height) {
        // Insets are refreshed before the change travels up, so the parent's relayout uses the new
        // box.
        refreshInsets();
        super.preferenceChanged(v, width, height);
    }

    /**
     * Finds the first floated FloatableView across all rows, in row then child order. If it is an
     * image, its allocation is reset through ImageView.resetCurrentAllocationF. Later sibling
     * paragraphs are laid out again when such an image was found or when floats affect this
     * paragraph's first row.
     */
    public final void updateFloats() {
        // find the first floated view in any row
        Maybe<FloatableView> mF = Maybe.none();
        rows:
        for (final Iterator rowIterator = ViewUtils.childViews(this).iterator(); rowIterator.hasNext();) {
            final Iterator viewIterator = ViewUtils.childViews((View) rowIterator.next()).iterator();
            while (viewIterator.hasNext()) {
                final View v = (View) viewIterator.next();
                if (v instanceof FloatableView && ((FloatableView) v).isFloated()) {
                    mF = Maybe.some((FloatableView) v);
                    break rows;
                }
            }
        }
        final Maybe<ImageView> mI = mF.flatMap(imageBoxes);
        mI.ifPresent(ImageView.resetCurrentAllocationF);

        if (mI.isPresent() || hasPreferredContent()) {
            ViewUtils.relayoutSiblingsAfter(this);
        }
    }

    @Override
    public boolean flipEastAndWestAtEnds(final int position, final Position.Bias bias) {
        // Widens the superclass check to public; the result is unchanged.
        return super.flipEastAndWestAtEnds(position, bias);
    }

    /**
     * A point counts as before the paragraph when it lies above the left float's offset and within
     * the first row's span, or above the right float's offset and beyond the first row's extent
     * from the right edge; otherwise ParagraphView decides. The x passed to the superclass test is
     * already shifted by innerAlloc.x.
     */
    @Override
    protected boolean isBefore(final int x, final int y, final Rectangle innerAlloc) {
        final FloatManager fHelper = getLayoutHelper();
        final View firstView = getView(0);
        final int tweakedX = x - innerAlloc.x;
        if (y < innerAlloc.y + fHelper.getLeftFloatOffset(firstView) &&
                tweakedX - innerAlloc.x < getFirstViewSpan()
                ||
                y < innerAlloc.y + fHelper.getRightFloatOffset(firstView) &&
                        (tweakedX - innerAlloc.x) > (innerAlloc.width - getViewExtent(getView(0)))
                ||
                super.isBefore(tweakedX, y, innerAlloc)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A point counts as after the paragraph only if neither the right float (measured from the
     * right edge) nor the left float at that point falls inside the box's vertical band, which
     * runs from the inner top minus the top inset to the inner bottom plus the bottom inset, and
     * ParagraphView also says after.
     */
    @Override
    protected boolean isAfter(final int x, final int y, final Rectangle innerAlloc) {
        final int tweakedX = x - innerAlloc.x;
        final float topInnerBoxTop = (float) innerAlloc.y - cachedInsets().top;
        final float topInnerBoxBottom = (float) (innerAlloc.y + innerAlloc.height) + cachedInsets().bottom;
        if (!isWithinRange(
                getLayoutHelper().rightFloatAt(
                        (innerAlloc.width - tweakedX), y),
                topInnerBoxTop,
                topInnerBoxBottom)
                &&
                !isWithinRange(getLayoutHelper().leftFloatAt(
                                tweakedX, y),
                        topInnerBoxTop,
                        topInnerBoxBottom)
                &&
                super.isAfter(tweakedX, y, innerAlloc)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Zero and negative values are never in range, so a float query that returns 0 never blocks
     * isAfter. Example: range 100 to 200 accepts 150 but not 0.
     */
    private static boolean isWithinRange(final float testValue, final float rangeTop, final float rangeBottom) {
        if (testValue > 0 && rangeTop <= testValue && testValue <= rangeBottom) {
            return true;
        }
        return false;
    }

    @Override
    protected View getViewAtPoint(final int x, final int y, final Rectangle alloc) {
        // With no rows there is nothing to hit; a point above the first row maps to that row.
        if (getViewCount() == 0) {
            return null;
        }
        if (y < alloc.y + getOffset(Y_AXIS, 0)) {
            // above first row
            childAllocation(0, alloc);
            return getView(0);
        }
        final int n = getViewCount();

        for (int i = 0; i < n; i++) {
            final View row = getView(i);
            final int rowSpan = getSpan(Y_AXIS, i);
            final int rowOffset = getOffset(Y_AXIS, i);

            // Running span of the leading floatables, passed to isFloatBeside to decide whether x
            // lies beside each one.
            int longestLeftSpan = 0;
            // extra height of a float beside the point, beyond this row
            int floatHeight = 0;

            // leading floats on the left of the row
            for(int j = 0; j < row.getViewCount() && (row.getView(j) instanceof FloatableView); j++) {
                final View testView = row.getView(j);
                // Each leading floatable adds its preferred width plus the row's left float x to
                // the running span.
                longestLeftSpan += (int) (testView.getPreferredSpan(X_AXIS) + getLayoutHelper().getLeftFloatX(row));

                if (((FloatableView)testView).isFloated() && ViewUtils.isFloatBeside(x, alloc, longestLeftSpan, (FloatableView)testView, true)) {
                    // A float beside x stretches the row's hit area by the part of the float's
                    // height beyond the row's own span.
                    floatHeight = (getLayoutHelper().leftHeightOf((FloatableView)testView) - rowSpan);
                }
            }

            int rightFloatLengthTotal = 0;
            // trailing floats on the right of the row
            for (int j = row.getViewCount() - 1; j >= 0 && (row.getView(j) instanceof FloatableView); j--) {
                final View testView = row.getView(j);
                rightFloatLengthTotal = (int) (rightFloatLengthTotal + testView.getPreferredSpan(X_AXIS));
                float availWidth;
                // When a float narrows the row, the gap between the allocation width and the
                // available width is added on each pass.
                if ((availWidth = getLayoutHelper().getAvailableWidth(row)) != Float.MAX_VALUE) {
                    rightFloatLengthTotal += (int) (alloc.width - availWidth);
                }
                if (((FloatableView)testView).isFloated() && ViewUtils.isFloatBeside(x, alloc, rightFloatLengthTotal, (FloatableView)testView, false)) {
                    floatHeight = getLayoutHelper().rightHeightOf((FloatableView)testView) - rowSpan;
                }
            }

            View v = null;
            // The row's bottom, extended by any float height, decides the hit. Example: row offset
            // 0, span 20 and a left float of height 50 give floatHeight 30, so y up to alloc.y
            // plus 49 maps to this row.
            if (alloc.y + rowOffset + rowSpan + floatHeight > y) {
                // it's in this row
                childAllocation(i, alloc);
                v = getView(i);
            }

            if (v != null) {
                return v;
            }
        }
        // A point below every row maps to the last row.
        childAllocation(n - 1, alloc);
        return getView(n - 1);
    }

    @Override
    protected int getViewIndexAtPosition(final int pos) {
        // find the row holding a child view that covers the position
        for(int rowViewIndex = getViewCount() - 1; rowViewIndex >= 0; rowViewIndex--) {
            final View rowView = getView(rowViewIndex);
            for(int columnIndex = 0; columnIndex < rowView.getViewCount(); columnIndex++) {
                final View v = rowView.getView(columnIndex);
                if ((v.getStartOffset() <= pos) && (pos < v.getEndOffset())) {
                    return rowViewIndex;
                }
            }
        }
        return -1;
    }

    @Override
    protected int getNextNorthSouthVisualPositionFrom(int pos, Position.Bias bias,
                                                      Shape a, int direction, Position.Bias[] biasRet)
            throws BadLocationException
    {
        int row;
        // With no current position the move starts at an edge row: the last row for NORTH, the
        // first for SOUTH, from the paragraph's start offset.
        if (pos == -1) {
            // Nothing special to do, we want one of the edges.
            row = (direction == NORTH) ? getViewCount() - 1 : 0;
            pos = getStartOffset();
        } else {
                // Find out which view our current position is in.
            row = (bias == Position.Bias.Backward) ?
                    ((pos > 0) ? getViewIndexAtPosition(pos - 1) :
                            getViewIndexAtPosition(pos)) :
                    getViewIndexAtPosition(pos);
            if(row == -1) {
                return -1;
            }
            // Stepping past the first or last row returns -1, meaning there is no row in that
            // direction within this paragraph.
            if(direction == NORTH) {
                // Move to the preceding row.
                if(--row < 0) {
                    return -1;
                }
            } else {
                // Move to the following row.
                if(++row >= getViewCount()) {
                    return -1;
                }
            }
        }

        JTextComponent component = (JTextComponent)getContainer();
        Rectangle rect;

        Caret caret = component.getCaret();
        int targetX;

        // The magic caret x keeps the column across repeated vertical moves; without it the
        // current position's x is used, or 0 when it maps to no rectangle.
        if(caret != null && caret.getMagicCaretPosition() != null) {
            targetX = (int)caret.getMagicCaretPosition().getX();
        } else {
            rect = component.getUI().modelToView(component, pos, bias);

            if(rect == null) {
                targetX = 0;
            } else {
                targetX = rect.x;
            }
        }
        return getClosestPositionTo(pos, bias, a, direction, biasRet, row, targetX);
    }

    @Override
    protected int getClosestPositionTo(int pos, Position.Bias bias, Shape a,
                                       int direction, Position.Bias[] biasRet,
                                       int rowIndex, int targetX)
            throws BadLocationException
    {
        // Returns the offset in the given row whose x is nearest targetX; a document that is not
        // an EditorDocument treats every child as bidi-compatible.
        JTextComponent component = (JTextComponent) getContainer();
        Document d = getDocument();
        final EditorDocument edDoc = d instanceof EditorDocument ? (EditorDocument) d : null;
        View row = getView(rowIndex);
        biasRet[0] = Position.Bias.Forward;
        int lastPos = -1, n = row.getViewCount();
        int x, prevX;

        for(int i = 0; i < n; i++) {
            View v = row.getView(i);
            // Check the direction of the nested view.
            int start = v.getStartOffset();
            boolean isBidiCompatible = edDoc == null || edDoc.isBidiCompatible(start, start + 1);
            // Compatible views are scanned from their start offset forward; others from their last
            // offset backward, so scanning follows the on-screen order of the text.
            if(isBidiCompatible) {
                prevX = 0;
                int end = v.getEndOffset();
                for(lastPos = start; lastPos < end; lastPos++) {
                    x = component.modelToView(lastPos).getBounds().x;
                    if(x >= targetX) {
                        // At the first offset whose x reaches targetX, the previous offset is
                        // taken if it is nearer. Example: targetX 105, offset 7 at x 100 and
                        // offset 8 at x 112 give 5 against 7, so 7 is returned.
                        if(isNearerEdge(prevX, x, targetX)) {
                            lastPos--;
                        }
                        return lastPos;
                    }
                    prevX = x;
                }
                // No offset in this view reached targetX, so lastPos is moved back onto the view's
                // last offset before the next view is tried.
                lastPos--;
            } else {
                prevX = 0;
                for(lastPos = v.getEndOffset() - 1; lastPos >= start; lastPos--) {
                    x = component.modelToView(lastPos).getBounds().x;
                    if(x >= targetX) {
                        if(isNearerEdge(prevX, x, targetX)) {
                            lastPos++;
                        }
                        return lastPos;
                    }
                    prevX = x;
                }
                // The reverse scan ends one before start, so lastPos is moved back onto start.
                lastPos++;
            }
        }
        // No position in next row, return closest position in
        // current row.
        return lastPos == -1 ? getStartOffset() : lastPos;
    }

    /**
     * A previous x of 0 counts as no previous offset, so the first offset scanned is never stepped
     * back from; on a tie the current offset is kept.
     */
    private static boolean isNearerEdge(int prev, int x, int targetX) {
        return (prev != 0 && Math.abs(targetX - prev) < Math.abs(x - targetX));
    }

    @Override
    public int getNextVisualPositionFrom(
            int pos,
            Position.Bias b,
            Shape a,
            int direction,
            Position.Bias[] biasRet
    ) throws BadLocationException {
        // Vertical moves use this view's row logic; left and right moves go to
        // NextVisualPositionHelper.
        if (direction == NORTH || direction == SOUTH) {
            return getNextNorthSouthVisualPositionFrom(pos, b, a, direction, biasRet);
        } else {
            return NextVisualPositionHelper.getNextVisualPosition(this, pos, b, a, direction, biasRet);
        }
    }


    @Override
    protected void layout(int width, int height) {
        try {
            // When the view factory is an EditorViewFactory its load timer is reset before each
            // layout pass.
            final Maybe<EditorViewFactory> factory = Maybe.ofNullable((EditorViewFactory) getViewFactory());
            for (final Iterator iterator = factory.iterator(); iterator.hasNext();) {
                final EditorViewFactory f = (EditorViewFactory) iterator.next();
                f.getLoadTimer().reset();
            }
            super.layout(width, height);
            // Marks are set after the rows are rebuilt, since the last view in each row may have
            // changed.
            updateParagraphMarkers();
        } catch (OutOfMemoryError e) {
            // drop the child views so that they can be rebuilt.
            replace(0, getViewCount(), null);
            // All rows are dropped first so a later layout can rebuild them, then the error is
            // rethrown wrapped in an EditLiveException.
            throw new EditLiveException(e);
        }
    }

    @Override
    protected SizeRequirements calculateMinorAxisRequirements(int axis,
            SizeRequirements r) {
        if (r == null) {
            r = new SizeRequirements();
        }
        final int pilcrowWidth;
        // Only the width gains room for the pilcrow, so the paragraph marker fits after the last
        // view.
        if (axis == X_AXIS) {
            // The paragraph marker needs to fit _after_ the last view.
            final Container container = getContainer();
            pilcrowWidth = ViewUtils.getPilcrowWidth(container);
        } else {
            pilcrowWidth = 0;
        }
        r.maximum = Integer.MAX_VALUE;
        r.minimum = (int)layoutPool.getMinimumSpan(axis) + pilcrowWidth;
        r.preferred = Math.max((int)layoutPool.getPreferredSpan(axis),
                r.minimum) + pilcrowWidth;
        r.alignment = 0.5f;
        // A fixed CSS width pins all three spans to that width less the left and right insets.
        // Example: width 300 with insets 20 and 10 gives 270.
        if (widthSpec != null && !widthSpec.isAuto()) {
            r.minimum = (int) widthSpec.getValue();
            r.minimum -= (getLeftInset() + getRightInset());
            r.preferred = r.minimum;
            r.maximum = r.minimum;
        } else {
            float longest = 0;
            for(int i = 0, len = getLayoutViewCount(); i < len; i++) {
                final View child = getLayoutView(i);
                longest = Math.max(longest, getLongestWordWidth(child));
            }
            // if the css of the paragraph has a custom width, then we use that
            // instead of the normal width, otherwise,
            // if the longest text width for any of the child views is wider
            // than the preferred width, we use that
            r.minimum = Math.max(r.minimum, (int) longest);
            r.preferred = Math.max(r.minimum, r.preferred);
            r.maximum = Math.max(r.preferred, r.maximum);
        }
        return r;
    }

    private float getLongestWordWidth(final View child) {
        final Element childElement = child.getElement();
        // Children that are not content elements report their own minimum width instead of a word
        // measure.
        if (ElementUtils.getTag(childElement) != HTML.Tag.CONTENT) {
            return child.getMinimumSpan(X_AXIS);
        }

        float longest = 0;
        final Segment s = new Segment();
        int start;
        int len;
        try {
            final Document d = this.getDocument();
            start = child.getStartOffset();
            len = child.getEndOffset() - start;

            d.getText(start, len, s);

            // Word boundaries follow the container's locale when there is a container.
            final Container container = this.getContainer();
            // Word boundaries follow the container's locale when there is a container, otherwise
            // the default locale.
            final BreakIterator words = (container == null) ? BreakIterator.getWordInstance() :
                                                             BreakIterator.getWordInstance(container.getLocale());

            words.setText(s);

            int largestStart = -1;
            int largestLength = 0;

            int previous = words.first();
            int current = words.next();

            // Every run between two boundaries is measured, spaces and punctuation included, and
            // the first of equal lengths is kept. Example: "ab cde" has boundaries 0, 2, 3 and 6,
            // giving lengths 2, 1 and 3, so "cde" is chosen.
            while (current != BreakIterator.DONE) {
                final int length = current - previous;
                if (length > largestLength) {
                    largestStart = previous;
                    largestLength = length;
                }
                previous = current;
                current = words.next();
            }

            if (largestLength > 0) {
                final Font font = getStyleSheet().getFont(child.getAttributes());
                if (metrics == null || !metrics.getFont().equals(font)) {
                    metrics = getStyleSheet().getFontMetrics(font);
                }

                // Boundary positions are in the segment's index space, so subtracting its begin
                // index and adding its offset gives the index into its array.
                longest = metrics.charsWidth(s.array, s.offset + (largestStart - s.getBeginIndex()), largestLength);
            }
        } catch (BadLocationException e) {
            // On a failed text read the width stays 0, so the child adds no word-width minimum.
            log.debug("Failed to calculate longest word size.", e);
        }
        return longest;
    }

    private void updateParagraphMarkers() {
        if (getViewCount() > 0) {
            final Boolean showParagraphMarker = (Boolean) getDocument().getProperty("showParagraphMarker");
            // A missing showParagraphMarker property counts as false.
            final boolean showParagraphMarkerBool = showParagraphMarker != null ? showParagraphMarker.booleanValue() : false;
            for (int i = 0; i < getViewCount(); i++) {
                final ParagraphBoxView paragraphRow = (ParagraphBoxView) getView(i);
                final int lastViewIndex = paragraphRow.getViewCount() - 1;
                if(lastViewIndex >= 0) {
                    final View lastLineView = paragraphRow.getView(lastViewIndex);
                    // A row that ends in a BR shows the line-break mark when markers are on; other
                    // rows hide it, and only the last row may show the paragraph mark. Rows with
                    // no child views are left unchanged.
                    if(lastLineView.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.BR) {
                        paragraphRow.setShowLineBreakMark(showParagraphMarkerBool);
                    } else {
                        paragraphRow.setShowLineBreakMark(false);
                        paragraphRow.setShowParagraphMark(showParagraphMarkerBool && (i == getViewCount() - 1));
                    }
                }
            }
        }
    }
}

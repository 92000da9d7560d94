/*
 * A vertical box of child views that lays out, paints and hit-tests its children while treating
 * floated children apart from the normal flow. Painting runs in layers (background, non-floated
 * children, floated children, highlights, annotations), so floats are drawn over the flow.
 * Major-axis layout takes child offsets from FloatOffsets, using the float mapping of the
 * FloatManager found through ViewUtils, and minor-axis layout shifts visible floated sections by
 * the container's float positions unless their clear mode blocks that side.
 * calculateFloatRequirements stores the child spans in previousSpans, and layoutMajorAxis later
 * compares against them to refresh the first child that resized. Child replacement and requirement
 * calculation first call checkAccess on the EditorContext.
 */
package com.lorvoria.editlive.java2.editor.layout;

import com.lorvoria.editlive.java2.editor.views.AnnotatableView;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.errors.EditLiveException;
import com.lorvoria.editlive.core.context.EditorContext;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.layout.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.layout.box.AbstractBoxView;
import com.lorvoria.editlive.java2.editor.flow.ClearValues;
import com.lorvoria.editlive.java2.editor.flow.FloatAlignmentMapping;
import com.lorvoria.editlive.java2.editor.flow.FloatableView;
import com.lorvoria.editlive.java2.editor.flow.FloatManager;
import com.lorvoria.editlive.java2.editor.flow.FloatMode;
import com.lorvoria.editlive.java2.editor.flow.FloatOffsets;
import com.lorvoria.editlive.java2.editor.flow.FloatSide;
import com.lorvoria.editlive.util.core.ResourceUrls;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.h.c.a.Pair;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;

public class FloatAwareView extends CompositeView implements AnnotatableView, InsideAllocationView, ClearValues {

    /**
     * Set only through setFloatManager; the layout and hit-test code here does not read it and
     * looks up the containing FloatManager through ViewUtils instead.
     */
    private FloatManager floatManager;
    /**
     * Starts as NONE and is replaced by ViewUtils.getClearMode on every attribute reload;
     * layoutMinorAxis reads it from floated sections to decide whether they may shift toward their
     * float side.
     */
    private FloatMode floatMode = FloatMode.NONE;

    /**
     * Built on the same element as this view; its computed insets become this view's insets, and
     * it paints the highlight layer after the children.
     */
    public AbstractBoxView highlighter;
    private BackgroundPainter backgroundPainter;
    private ViewAnnotationManager annotationManager;
    /**
     * Held only so lockView can call checkAccess before the child list or size requirements are
     * touched.
     */
    private final EditorContext updateLock;

    //used for auto refresh of float on parent row
    private int[] previousSpans;

    public FloatAwareView(Element element,
                          EditorContext updateLock) {
        // Y_AXIS makes Y the major axis, so children stack vertically and layoutMajorAxis
        // positions them top to bottom.
        super(element, View.Y_AXIS);
        this.updateLock = updateLock;
        // The highlighter must exist before the background painter and before any later attribute
        // reload, which skips inset and background updates while it is null.
        highlighter = new AbstractBoxView(getElement(), this);
        backgroundPainter = createBackgroundPainter();
    }

    public final FloatManager getFloatManager() {
        return floatManager;
    }

    /**
     * Only subclasses can install the manager; until then getFloatManager returns null.
     */
    protected final void setFloatManager(FloatManager floatManager) {
        this.floatManager = floatManager;
    }

    /**
     * Overridable factory called from the constructor, so an override runs before any field
     * initialisers of a subclass have been applied.
     */
    protected BackgroundPainter createBackgroundPainter() {
        return new BackgroundPainter(this);
    }

    public void setViewAnnotationManager(ViewAnnotationManager annotationManager) {
        this.annotationManager = annotationManager;
    }

    /**
     * Reloads the superclass attributes first, then derives insets and background from the
     * highlighter, then the clear mode, and notifies the annotation manager last so it sees the
     * final state.
     */
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();

        if (highlighter != null) {
            highlighter.updateProperties();
            ImmutableInsets inset = highlighter.computeInsets();
            // Each inset is narrowed to short, which keeps only its low 16 bits.
            this.setInsets((short) inset.top, (short) inset.left, (short) inset.bottom, (short) inset.right);
            this.backgroundPainter.loadAttributes();
        }

        // Stored under the clear mode even though the field is named for floats; ClearValues
        // constants are compared against it during minor-axis layout.
        this.floatMode = ViewUtils.getClearMode(getAttributes());

        this.annotationManager.attributesChanged(this);
    }

    /**
     * The layer order matters: painting floats after the flow puts them on top, and highlights and
     * annotations come last so they are not painted over.
     */
    public void paint(final Graphics g, final Shape a) {
        // Paint in layers to make sure that the floats are displayed over
        // the non-floats but without messing with the underlying model.
        Rectangle alloc = (a instanceof Rectangle) ? (Rectangle)a : a.getBounds();
        paintBackground(g, alloc);
        // Need to do it in layers.
        paintChildren(g, alloc, false);
        paintChildren(g, alloc, true);
        paintHighlights(g, alloc);
        paintAnnotations(g, a);
    }

    protected final void paintAnnotations(final Graphics g, final Shape a) {
        annotationManager.paint(g, a);
    }

    /**
     * Called twice per paint, once with justForFloats false for the flow and once with true for
     * the floats, so each child is painted exactly once.
     */
    private void paintChildren(final Graphics g, final Rectangle alloc, boolean justForFloats) {
        final int viewCount = getViewCount();
        final int x = alloc.x + getLeftInset();
        final int y = alloc.y + getTopInset();
        final Rectangle clip = g.getClipBounds();
        final Rectangle tempRect = new Rectangle();
        for (int i = 0; i < viewCount; i++) {
            // Paint either the floats or the non-floats, depending on the layer
            View v = getView(i);
            boolean vIsFloat = ViewUtils.isFloated2(v);
            // Skips the child whenever its float status differs from the layer being painted.
            if(( vIsFloat && !justForFloats) || (!vIsFloat && justForFloats )){
                continue;
            }

            // Child bounds are the parent's allocation plus the left and top insets plus the
            // child's stored offset and span.
            tempRect.x = x + (int)getOffset(X_AXIS, i);
            tempRect.y = y + (int)getOffset(Y_AXIS, i);
            tempRect.width = (int)getSpan(X_AXIS, i);
            tempRect.height = (int)getSpan(Y_AXIS, i);
            // Only do the normal paint if the clip rect intersects with the
            // region to be painted, or a non-floated section reaches into it.
            boolean doNormalPaint = tempRect.intersects(clip);
            // A non-floated section can reach outside its own box, so when its box misses the clip
            // ViewUtils checks its contents against the clip before the child is skipped.
            if (!doNormalPaint && v instanceof SectionView && !((FloatableView)v).isFloated())
                doNormalPaint = ViewUtils.intersectsRect((SectionView)v, clip, tempRect.x, tempRect.y);

            if (doNormalPaint) {
                // Paint to the child.
                paintChild(g, tempRect, i);
            }
        }
    }

    protected void paintHighlights(final Graphics g, final Rectangle alloc) {
        // prepareHighlights runs before painting so the highlighter draws from current state.
        if (highlighter != null) {
            highlighter.prepareHighlights();
            highlighter.paint(g, alloc);
        }
    }

    protected void paintBackground(final Graphics g, final Rectangle alloc) {
        backgroundPainter.paint(g, alloc);
    }

    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
                                         int direction,
                                         Position.Bias[] biasRet)
        throws BadLocationException {
        // Caret movement is delegated wholesale to NextVisualPositionHelper with this view as the
        // starting point.
        return NextVisualPositionHelper.getNextVisualPosition(this, pos, b, a, direction, biasRet);
    }

    public final AbstractBoxView getHighlighter() {
        return highlighter;
    }

    /**
     * Views other than sections first ask ViewUtils for a caret shape from the editor caret; a
     * null result falls back to the normal box mapping.
     */
    public Shape modelToView(final int pos, final Shape a, final Position.Bias bias) throws BadLocationException {
        final EditorCaret caret = (EditorCaret) ((JTextComponent) this.getContainer()).getCaret();
        Shape caretShape = null;
        if (!(this instanceof SectionView)){
            caretShape = ViewUtils.caretShapeAt(caret, pos, a, bias, this.getElement(), this.getEndOffset());
        }
        return caretShape != null? caretShape : super.modelToView(pos, a, bias);
    }

    /**
     * Checks each child in order: sections by their box or contents, flow lines beside a float,
     * floats inside paragraphs, floated children on the same line, then the plain band along the
     * layout axis; the first match wins and alloc is reset to that child's allocation.
     */
    protected View getViewAtPoint(int x, int y, Rectangle alloc) {
        // We need to take the floats into account here.
        final boolean horizontal = getAxis() == View.Y_AXIS;
        // We expect to be called with the minor axis.
        final int point = (!horizontal) ? x : y;
        final int loc = (horizontal) ? alloc.y : alloc.x;
        // A point above the first child's offset always selects the first child.
        if (point < loc + getOffset(getAxis(), 0)) {
            childAllocation(0, alloc);
            return getView(0);
        }
        final FloatManager floats = ViewUtils.getContainerOfFloat(this);
        // lower comes from the left float at the point and upper from the right float measured
        // from the right edge of alloc; Float.MIN_VALUE in either marks that side as having no
        // float.
        float lower = floats.leftFloatAt(x, y);
        float upper = floats.rightFloatAt(alloc.x + alloc.width - x, y);
        final int lastChild = getViewCount();
        for (int i = 0; i < lastChild; i++) {
            View v = getView(i);

            // Floated sections are hit anywhere in their box.
            if ((v instanceof SectionView)) {
                int x1 = alloc.x + getOffset(X_AXIS, i);
                int y1 = alloc.y + getOffset(Y_AXIS, i);
                // A floated section is hit anywhere inside its box, edges included; a non-floated
                // one is tested against its contents by ViewUtils.
                if (((FloatableView)v).isFloated()) {
                    int w1 = (int) getSpan(X_AXIS, i);
                    int h1 = (int) getSpan(Y_AXIS, i);
                    if (x1 <= x && x <= (x1 + w1)
                        && y1 <= y && y <= (y1 + h1)) {
                        childAllocation(i, alloc);
                        return v;
                    }
                } else if (ViewUtils.containsPoint((SectionView)v, x, y, x1, y1)) {
                    childAllocation(i, alloc);
                    return v;
                }
            }

            // Check for the point being on a line beside a float
            if(!ViewUtils.isFloated2(v) && ((lower != Float.MIN_VALUE && getOffset(getAxis(), i) <= lower && lower < getOffset(getAxis(), i) + getSpan(getAxis(), i)) ||
                                            (lower == Float.MIN_VALUE && upper != Float.MIN_VALUE && getOffset(getAxis(), i) <= upper && upper < getOffset(getAxis(), i) + getSpan(getAxis(), i) && getOffset(getAxis(), i) <= y && y <= getOffset(getAxis(), i) + getSpan(getAxis(), i)))){
                // Here the point must lie strictly inside the child's horizontal extent, so a
                // point on its left or right edge goes on to the later checks.
                if(x > alloc.x  + getOffset(X_AXIS, i)
                   && x < alloc.x  + getOffset(X_AXIS, i) + getSpan(X_AXIS, i)){
                    childAllocation(i, alloc);
                    return v;
                }
            }

            // A paragraph may contain floats of its own.
            if( v instanceof EditableParagraphView){

                // Paragraph offsets are converted to absolute coordinates so ViewUtils can test
                // the floats inside it.
                int vx = alloc.x + getOffset(X_AXIS, i);
                int vy = alloc.y + getOffset(Y_AXIS, i);

                if(ViewUtils.containsPointInFloats(x, y, (EditableParagraphView)v, vx, vy)){
                    childAllocation(i, alloc);
                    return v;
                }

            }

            // Only match a float if we are over the same line
            if (ViewUtils.isFloated2(v)) {
                final float floatWidth = getSpan(X_AXIS, i);
                final FloatableView floatView = (FloatableView)v;
                final Rectangle floatAlloc = new Rectangle();
                childAllocation(i, floatAlloc);
                // A float matches only if the point is beside it on either side and the left float
                // position (or, lacking one, the right) falls within the float's vertical band.
                if((ViewUtils.isFloatBeside(x, floatAlloc, floatWidth, floatView, true) ||
                    ViewUtils.isFloatBeside(x, floatAlloc, floatWidth, floatView, false) )){
                   if ((lower==Float.MIN_VALUE?
                                (upper==Float.MIN_VALUE? false :
                                     (getOffset(Y_AXIS, i) <=upper &&
                                      upper <(getOffset(Y_AXIS, i) + getSpan(Y_AXIS, i)))) :
                            (getOffset(Y_AXIS, i) <=lower &&
                             lower <(getOffset(Y_AXIS, i) + getSpan(Y_AXIS, i)))))
                    {
                        childAllocation(i, alloc);
                        return v;
                    }
                }

            } else if (getOffset(getAxis(), i) < point
                       && point < loc + getOffset(getAxis(), i)
                       + getSpan(getAxis(), i)) {
                childAllocation(i, alloc);
                return v;
            }
        }
        // Fall back to the last child
        View v = getView(getViewCount() - 1);
        childAllocation(getViewCount() - 1, alloc);
        return v;
    }

    public void changedUpdate(DocumentEvent ev, Shape shape, ViewFactory vf) {
        // Attributes are reloaded before the superclass forwards the change to children, and the
        // container's float state is reset afterwards so floats are recomputed from the new
        // layout.
        setPropertiesFromAttributes();
        super.changedUpdate(ev, shape, vf);
        ViewUtils.getContainerOfFloat(this).reset();
    }

    public void removeUpdate(final DocumentEvent ev, Shape shape, final ViewFactory f) {
        // The float manager sees the removal before the superclass removes child views.
        final FloatManager fm = ViewUtils.getContainerOfFloat(this);
        fm.onDocumentChange(ev);
        super.removeUpdate(ev, shape, f);
    }

    public final FloatMode getFloatMode() {
        return floatMode;
    }

    /**
     * Sizes and aligns each child across the width, then moves visible floated sections sideways
     * by the positions their containing FloatManager reports.
     */
    protected void layoutMinorAxis(final int targetSpan, final int axis, final int[] offsets, final int[] spans) {
        final int viewCount = getViewCount();

        CSS.Attribute ourM = (axis == View.X_AXIS) ? CSS.Attribute.WIDTH : CSS.Attribute.HEIGHT;

        for (int i = 0; i < viewCount; i++) {

            View view = getView(i);
            int min = (int) view.getMinimumSpan(axis);
            int max = (int) view.getMaximumSpan(axis);

            //get the CSS size of the child along this axis
            LengthValue margin = LengthValue.from(view.getAttributes().getAttribute(ourM));

            //a set size fixes both the minimum and the maximum
            if(margin != null && margin.isDefined()){
                // A defined size is resolved against targetSpan and fixes min and max to it, but
                // never below the child's own minimum.
                int value = (int)margin.resolve(targetSpan);
                min = max = Math.max(value, min);
            }

            // Example: targetSpan 500, max 200, alignment 0.5 gives offset 150 and span 200; when
            // max equals or exceeds targetSpan the child starts at 0 with span max(min,
            // targetSpan).
            if (max < targetSpan) {
                // Fit
                offsets[i] = (int) ((targetSpan - max) * view.getAlignment(axis));
                spans[i] = max;
            } else {
                // Can't fit
                offsets[i] = 0;
                spans[i] = Math.max(min, targetSpan);
            }
            if (view instanceof SectionView) {
                final SectionView floatView = (SectionView)view;
                if (floatView.isFloated() && ViewUtils.isFloatVisible(floatView)) {
                    final FloatManager container = ViewUtils.findContainingBlock(floatView);
                    FloatMode floatMode = ((FloatAwareView)floatView).getFloatMode();

                    // Left floats move right by the left float position unless they clear left or
                    // both; right floats move left by the right edge value unless they clear right
                    // or both.
                    if (floatView.isOnLeft()){
                        if ( floatMode != ClearValues.LEFT &&
                             floatMode != ClearValues.BOTH){
                            offsets[i] += container.getLeftFloatX(floatView);
                        }

                    } else if (floatMode != ClearValues.RIGHT &&
                               floatMode != ClearValues.BOTH){
                        offsets[i] -= container.rightEdgeFor(floatView);
                    }
                }
            }
        }
    }

    public int getOffset(final int axis, final int index) {
        return super.getOffset(axis, index);
    }

    /**
     * Sets spans from preferred sizes, scales the non-floats toward the target span, then lets
     * FloatOffsets place every child around the floats.
     */
    protected void layoutMajorAxis(final int targetSpan, final int axis, final int[] offsets, final int[] spans) {
        final int viewCount = getViewCount();
        if (viewCount == 0) {
            return;
        }

        try {
            // Start with the preferred spans, summing those of the
            // children that are not visible floats.
            long sum = 0;
            for (int i = 0, vc = getViewCount(); i < vc; i++) {
                final View view = getView(i);
                spans[i] = (int) view.getPreferredSpan(axis);
                // Visible floats do not take space in the flow, so their preferred spans are
                // excluded from the sum.
                if (!ViewUtils.isFloated2(view) || !ViewUtils.isFloatVisible(view)) {
                    sum += spans[i];
                }
            }

            // If there are variable spans, attempt to achieve the target span
            // by adjusting the variable spans linearly, towards the minimum
            // spans when too large and towards the maximum spans otherwise.
            int[] range = new int[viewCount];
            float desperateFactor = 0f;
            // Positive diff means there is room to grow toward maximum spans; negative means
            // children must shrink toward their minimums.
            long diff = targetSpan - sum;
            if (diff != 0) {
                long rangeSum = 0;
                for (int i = 0, vc = getViewCount(); i < vc; i++) {
                    final View view = getView(i);
                    if (!ViewUtils.isFloated2(view) || !ViewUtils.isFloatVisible(view)) {
                        int r;
                        if (diff < 0) {
                            r = (int) view.getMinimumSpan(axis);
                            range[i] = spans[i] - r;
                        } else {
                            r = (int) view.getMaximumSpan(axis);
                            range[i] = r - spans[i];
                        }
                        rangeSum += r;
                    }
                }

                // Example: target 300, non-float preferred sum 250, maximum sum 350 gives 50 / 100
                // = 0.5, so a child with range 60 grows by 30. If rangeSum equals sum the float
                // division yields an infinity, which the clamp turns into 1 or -1.
                desperateFactor = ((float) diff) / Math.abs(rangeSum - sum);
                desperateFactor = Math.max(Math.min(desperateFactor, 1.0f), -1.0f);
            }

            // Position the views taking the floats into account, and apply
            // the weighting calculated above to the spans of the non-floats.
            int floatOffsetY = (int)((Float) FloatOffsets.computeOffset(this, ViewUtils.getContainerOfFloat(this).getFloatMapping()).first).floatValue();

            // The early return guarantees a first child exists here.
            FloatAlignmentMapping floatMapping = ViewUtils.getContainerOfFloat(getView(0)).getFloatMapping();

            Pair<Float,Float> floatYOffsets = FloatOffsets.accumulateOffset(this, floatMapping, FloatSide.LEFT);
            Pair<Float, Float> floatSpanBounds = Pair.of(Float.valueOf(0), floatYOffsets.second);
            
            // Each offset is computed from the running floatSpanBounds, which is updated after the
            // child, so later children are placed below or beside the floats before them.
            for(int i = 0, vc = getViewCount(); i < vc; i++){
                View view = getView(i);
                offsets[i] = FloatOffsets.computeRelativeOffset(view, this, floatOffsetY, floatMapping, floatYOffsets, floatSpanBounds);

                if (ViewUtils.isFloated2(view)) {
                    // When this view and two adjacent floated children all have CSS widths and the
                    // two widths together exceed this one, the later float is pushed along by the
                    // earlier one's span; e.g. 300 against 200 + 150.
                    if (ResourceUrls.getCssWidth(view) > 0.0f && i > 0 && ViewUtils.isFloated2(getView(i - 1)) && ViewUtils.isFloated2(this) && ResourceUrls.getCssWidth(this) > 0.0f
                        && ResourceUrls.getCssWidth(getView(i - 1)) > 0.0f
                        && ResourceUrls.getCssWidth(this) < ResourceUrls.getCssWidth(view) + ResourceUrls.getCssWidth(getView(i - 1))) {
                        offsets[i] = offsets[i] + spans[i - 1];
                    }
                } else if (desperateFactor != 0f) {
                    // Only non-floated children get the weighting; floats keep their preferred
                    // span.
                    spans[i] += Math.round(desperateFactor * range[i]);
                }
                floatSpanBounds = FloatOffsets.accumulateSpan(view, floatSpanBounds, floatMapping);
            }
            //refresh the first child whose span changed since the float requirements were calculated
            if (previousSpans != null){
                for (int i = 0, vc = Math.min(getViewCount(), previousSpans.length); i < vc; i++) {
                    if (Math.abs(getSpan(axis, i) - previousSpans[i]) > 1){
                        View view = getView(i);
                        view.preferenceChanged(view, true, true);
                        FloatManager.refreshFloat(view);
                        return;
                    }
                }
            }
        } catch (OutOfMemoryError x) {
            // We are not going to be able to do any layout when we are this low, so
            // remove all the children to ensure that we don't get any more OOM problems.
            replace(0, viewCount, null);
            throw new EditLiveException(x);
        }
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis,
                                                              SizeRequirements r) {
        // Access is checked before either branch, so both the fixed-size and summed paths are
        // guarded.
        lockView();
        SizeRequirements req = (r == null) ? new SizeRequirements() : r;

        // A fixed, non-percentage size defers to the superclass requirements; otherwise only
        // non-floated children are summed.
        if (hasFixedSize(this, axis)) {
            return super.calculateMajorAxisRequirements(axis, req);
        }

        return sumRequirements(axis, req);
    }

    private SizeRequirements sumRequirements(int axis,
                                             SizeRequirements req) {
        // Floated children are skipped here whether or not they are visible; the sums are
        // truncated to int only after all children are added, with alignment centred at 0.5.
        float min = 0;
        float pref = 0;
        float max = 0;
        final int viewCount = getViewCount();
        for (int i = 0; i < viewCount; i++) {
            final View view = getView(i);
            if(!ViewUtils.isFloated2(view)) {
                min += view.getMinimumSpan(axis);
                pref += view.getPreferredSpan(axis);
                max += view.getMaximumSpan(axis);
            }

        }

        req.alignment = 0.5f;
        req.minimum = (int) min;
        req.preferred = (int) pref;
        req.maximum = (int) max;
        return req;
    }

     /**
      * A CSS width or height counts as fixed when present and not ending in a percent sign, so
      * 200px is fixed while 50% or an absent value is not.
      */
     private static boolean hasFixedSize(View view, int axis) {
        CSS.Attribute attribute = (axis == View.X_AXIS) ? CSS.Attribute.WIDTH : CSS.Attribute.HEIGHT;
        Object cssSize = view.getAttributes().getAttribute(attribute);
        return cssSize != null && !cssSize.toString().trim().endsWith("%");
    }

    protected SizeRequirements calculateFloatRequirements(final int axis, final SizeRequirements r, final FloatManager container) {
        // Starts from the superclass requirements; only the minimum and preferred values are
        // replaced, leaving the maximum as computed.
        SizeRequirements req = super.calculateMajorAxisRequirements(axis, r);

        if (hasFixedSize(this, axis)) {
            return req;
        }
        // Capture span values for future check for resizing floats.
        this.previousSpans = new int[getViewCount()];
        for (int i = 0, vc = getViewCount(); i < vc; i++) {
            previousSpans[i] = getSpan(axis, i);
        }
        // Minimum and preferred both become the furthest child extent, floats inside paragraphs
        // included.
        final int span = maxFloatExtent(axis, this);
        req.preferred = span;
        req.minimum = span;
        
        return req;
    }

    /**
     * Calculates the furthest extent of the children along the axis,
     * including floats inside paragraphs and nested sections.
     *
     * @return the extent.
     */
    private static int maxFloatExtent(final int axis, final FloatAwareView container) {
        // Recurses into child sections and also scans one level of float boxes in paragraph lines;
        // e.g. a paragraph at offset 40 holding a float box of preferred span 120 yields an extent
        // of 160.
        int maxExtent = 0;

        for (int i = 0, vc = container.getViewCount(); i < vc; i++) {
            final View view = container.getView(i);
            final int offset = (int) container.getOffset(axis, i);
            int span = (int) container.getSpan(axis, i);
            maxExtent = Math.max(maxExtent, (offset + span));

            // If the view is a paragraph view this can contain floats itself so we have to factor those in.
            if (view instanceof EditableParagraphView){
                int floatWidth = 0;
                for (int paragraphLines = 0, vcp = view.getViewCount(); paragraphLines < vcp; paragraphLines++) {
                    final View line = view.getView(paragraphLines);
                    for (int floats = 0, vcl = line.getViewCount(); floats < vcl; floats++) {
                        final View floatView = line.getView(floats);
                        if (ViewUtils.isFloatBox(floatView)) {
                            floatWidth = (int) Math.max(floatWidth, offset + floatView.getPreferredSpan(axis));
                        }
                    }
                }
                maxExtent = Math.max(maxExtent, floatWidth);
            } else {
                if (view instanceof SectionView){
                    // The nested extent is measured from the section's own origin, so the
                    // section's offset is added.
                    maxExtent = Math.max(maxExtent, offset + maxFloatExtent(axis, (FloatAwareView)view));
                }
            }
        }
        return maxExtent;
    }

    public String getToolTipText(float x, float y, Shape shape) {
        // The shape is turned into a Rectangle before the annotation manager resolves the tooltip.
        return annotationManager.getToolTipText(x, y, ViewUtils.toRectangle(shape));
    }

    public Cursor getCursorFor(MouseEvent e, int viewIndex, Point point, Rectangle r){
        // Cursor choice is left entirely to the annotation manager.
        return annotationManager.getCursor(e, viewIndex, r, point);
    }

    public int getSpan(int axis, int index) {
        return super.getSpan(axis, index);
    }

    public Rectangle getInsideAllocation(final Shape a) {
        return super.getInsideAllocation(a);
    }

    public void setSize(final float width, final float height) {
        try {
            // Out-of-memory during sizing is handled as in layoutMajorAxis: all children are
            // removed, then the error is rethrown wrapped in EditLiveException.
            super.setSize(width, height);
        } catch (OutOfMemoryError x) {
            // We are not going to be able to do any layout when we are this low, so
            // remove all the children to ensure that we don't get any more OOM problems.
            replace(0, getViewCount(), null);
            throw new EditLiveException(x);
        }
    }

    /**
     * Replaces child views.
     *
     * @param offset   the starting offset >= 0
     * @param length   the length >= 0
     * @param views    the views to insert
     */
    public void replace(final int offset, final int length, final View[] views) {
        // The access check runs before the superclass modifies the child list.
        lockView();
        super.replace(offset, length, views);
    }

    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        // Minor-axis requirements are guarded by the same access check as the major axis.
        lockView();
        return super.calculateMinorAxisRequirements(axis, r);
    }

    private void lockView() {
        // Every guarded operation in this view goes through this single call.
        updateLock.checkAccess();
    }

    protected void forwardUpdateToView(View view, DocumentEvent event, Shape shape, ViewFactory viewFactory) {
        // The float is refreshed only after the child has processed the update, so it works from
        // the child's new state.
        super.forwardUpdateToView(view, event, shape, viewFactory);
        FloatManager.refreshFloat(view);
    }
}

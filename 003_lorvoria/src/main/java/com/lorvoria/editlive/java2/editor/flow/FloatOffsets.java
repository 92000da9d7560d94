package com.lorvoria.editlive.java2.editor.flow;

import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.image.ImageView;
import com.lorvoria.editlive.java2.editor.layout.BodyView;
import com.lorvoria.editlive.java2.editor.layout.CompositeView;
import com.lorvoria.editlive.java2.editor.views.FloatAwareChildView;
import com.lorvoria.editlive.java2.editor.layout.FloatAwareView;
import com.lorvoria.editlive.java2.editor.layout.InsetView;
import com.lorvoria.editlive.java2.editor.layout.SectionView;
import com.lorvoria.editlive.java2.editor.grid.TableCellView;
import com.lorvoria.editlive.java2.editor.grid.TableRowView;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.functional.function.Function;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.text.ParagraphView;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

// CSOFF: NoWhitespaceBefore
// CSOFF: DefaultComesLast
// CSOFF: LineLength
// CSOFF: MultipleVariableDeclarations
// CSOFF: FinalClass
public final class FloatOffsets {
    /**
     * The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
     */
    private final static Function<Float, Integer> toInt = new Function<Float, Integer>() { public Integer apply(Float f) {return (int) f.floatValue();} };
    private static final Pair<Float, FloatSide> zeroOffset = Pair.of(0f, FloatSide.DEFAULT);

    public static Pair<Integer, FloatSide> computeIntOffset(FloatableView floatable, FloatAlignmentMapping ffalign) {
        return computeOffset(floatable.getView(), ffalign).mapFirst(toInt);
    }

    /**
     * For an image, the offset is accumulated from its grandparent, then its parent is measured
     * within that grandparent, adding the grandparent's top inset. A table cell adds no sibling
     * span, because the earlier cells in its row sit beside it rather than above it. A section
     * view skips its parent's top inset.
     */
    public static Pair<Float, FloatSide> computeOffset(View elem, FloatAlignmentMapping ffalign) {
        // Step 1: Compute the offset of the parent element
        final View parentElement = elem.getParent();
        // A view with no parent is the root and sits at offset 0.
        if (parentElement == null) {
            return zeroOffset;
        }
        // For an image the offset is accumulated from one element further up
        final Pair<Float, FloatSide> offsetAndSide =
            accumulateOffset((elem instanceof ImageView)?parentElement.getParent():parentElement, ffalign, FloatSide.DEFAULT);

        // Step 2: Find the offset of the child element (if applicable)
        final Pair<Float, FloatSide> finalOffsetPair =
            (elem instanceof ImageView)?computeParentOffset(parentElement, offsetAndSide.first, ffalign, offsetAndSide.second):
            (elem instanceof TableCellView)?Pair.of(offsetAndSide.first, offsetAndSide.second):
            computeChildOffset(elem, parentElement, ffalign, offsetAndSide.second).mapFirst(addOffset(offsetAndSide.first));

        // Step 3: Add on the top inset of the parent (only if we are not a section view)
        final int paddingTop = (elem instanceof SectionView)?0:topInsetOf(parentElement);

        return Pair.of(finalOffsetPair.first + paddingTop, finalOffsetPair.second);
    }

    /**
     * Walks up to the root, adding at each level the span of the earlier siblings and then the top
     * inset of the parent. The root's own inset is included on the last pass. Runs are threaded
     * through, so floats seen lower down carry into the higher levels.
     */
    public static Pair<Float, FloatSide> accumulateOffset(View elem, FloatAlignmentMapping ffalign, FloatSide initRuns) {
        float offset = 0.0f;
        FloatSide runs = initRuns;
        while (elem.getParent() != null) {
            View parentElement = elem.getParent();
            // Only compute parent runs for non row elements
            Pair<Float, FloatSide> parentPair =
                (parentElement instanceof TableRowView)?
                    Pair.of(0f, runs):
                    computeChildOffset(elem, parentElement, ffalign, runs);
            offset += parentPair.first;
            runs = parentPair.second;
            // The view moves up before the inset is taken, so the inset added is always the
            // container's, never the child's.
            elem = elem.getParent();
            offset += topInsetOf(elem);
        }
        return Pair.of(offset, runs);
    }

    private static int topInsetOf(View elem) {
        // Composite floatable and body views report their own top inset and must be InsetViews.
        // Other views use the container's insets only when they use them, and otherwise give 0.
        if (elem instanceof CompositeView && (elem instanceof FloatableView || elem instanceof BodyView)) {
            return ((InsetView) elem).getTopInset();
        }
        if (ViewUtils.usesContainerInsets(elem)) {
            final Insets oldInsets = elem.getContainer().getInsets();
            return oldInsets.top;
        }
        return 0;
    }

    /**
     * Offset of the element, reduced by the given cached child offset.
     *
     * @param elem                  the element to be laid out
     * @param fav                   the view measured from when the element is an image
     * @param cachedChildOffset     the offset subtracted from the result
     * @param ffalign               the information mapping left and right floats to their bounds
     * @param parentOffsetAndRuns   the offset and runs of the parent
     * @param childOffsetAndRuns    the offset and runs the span of the element is applied to
     * @return the computed offset minus the cached child offset
     */
    public static int computeRelativeOffset(
        View elem, FloatAwareChildView fav,
        int cachedChildOffset, FloatAlignmentMapping ffalign,
        Pair<Float, FloatSide> parentOffsetAndRuns, Pair<Float, FloatSide> childOffsetAndRuns) {
        final Pair<Float, FloatSide> parentOffset =
            (elem instanceof ImageView)?computeParentOffset(fav, parentOffsetAndRuns.first, ffalign, parentOffsetAndRuns.second):
            (elem instanceof TableCellView)?parentOffsetAndRuns:
            applySpan(elem, childOffsetAndRuns).mapFirst(addOffset(parentOffsetAndRuns.first));
        // intValue truncates before the cached offset is subtracted.
        return parentOffset.first.intValue() - cachedChildOffset;
    }

    private static Function<Float, Float> addOffset(final float offset) {
        return new Function<Float, Float>() { public Float apply(Float x) { return offset + x; } };
    }

    private static Pair<Float, FloatSide> computeParentOffset(
        View elem, float offset,
        FloatAlignmentMapping ffalign, FloatSide runs) {
        // Offset of the element within its parent, plus the top inset of that parent
        final View parent = elem.getParent();
        final Pair<Float, FloatSide> offsetAndRun = computeChildOffset(elem, parent, ffalign, runs);
        // The parent must be an InsetView, or this cast fails.
        final short shiftFromParent = ((InsetView) parent).getTopInset();
        return Pair.of(offset + offsetAndRun.first + shiftFromParent, offsetAndRun.second);
    }

    /**
     * Compute the vertical positioning of the element, given the previous siblings
     */
    private static Pair<Float, FloatSide> computeChildOffset(View targetView, View parentView, FloatAlignmentMapping ffalign, FloatSide runs) {
        // Step 1: Add the preferred span of all the preceding siblings and check for floats
        Pair<Float, FloatSide> accumulatedSpans = Pair.of(0f, runs);
        // Stops on identity with the target. Only earlier siblings are summed, and all of them if
        // the target is not a child.
        for (int i = 0, n = parentView.getViewCount(); i < n; i++) {
            final View view = parentView.getView(i);
            if (view == targetView) {
                break;
            }
            accumulatedSpans = accumulateSpan(view, accumulatedSpans, ffalign);
        }
        // Step 2: Apply the float runs for this view
        return applySpan(targetView, accumulatedSpans);
    }

    public static Pair<Float, FloatSide> accumulateSpan(View view, Pair<Float, FloatSide> spanAndRuns, FloatAlignmentMapping ffalign) {
        float accSpan = spanAndRuns.first;
        FloatSide runs = spanAndRuns.second;
        // Null and out-of-flow views add no span. Only a floatable one extends the left or right
        // runs by its height; any other out-of-flow view changes nothing.
        if (view == null || ViewUtils.isOutOfFlow(view)) {
            if (view instanceof FloatableView) {
                final FloatableView floatableView = (FloatableView) view;
                final float imageHeight = ViewUtils.heightOf(floatableView.getView());
                return Pair.of(accSpan, floatableView.isOnLeft()?
                    runs.addLeft(imageHeight): // Accumulate the float on left runs
                    runs.addRight(imageHeight)); // ... or right runs
            }
        } else {
            final float localSpan = view.getPreferredSpan(View.Y_AXIS);
            final FloatMode floatMode = FloatLookup.modeOf(view);
            final float runHeight = FloatLookup.spanOf(floatMode, runs);
            // An in-flow view adds its preferred height plus the run height its float mode must
            // clear.
            accSpan += localSpan + runHeight;
            FloatSide newRuns = FloatLookup.exitSide(floatMode, runs).shift(localSpan);
            // The floated images inside a paragraph are only scanned when the mapping holds any
            // floats. A float-aware view here must also be a ParagraphView, or the cast fails.
            if (view instanceof FloatAwareView && !(ffalign.leftFloats.isEmpty() && ffalign.rightFloats.isEmpty()) ) {
                final ParagraphView pView = (ParagraphView) view;
                // This is the span up to and including this paragraph, used as the y position for
                // each float it holds.
                final float offset = accSpan;
                float leftFloats = newRuns.left, rightFloats = newRuns.right;
                // Looks two levels down, at the paragraph's rows and then their children. Only
                // floated images count.
                for (int j = 0, m = pView.getViewCount(); j < m; j++) {
                    final View midLevel = pView.getView(j);
                    for (int k = 0, o = midLevel.getViewCount(); k < o; k++) {
                        final View childView = midLevel.getView(k);
                        if (!(childView instanceof ImageView)) {
                            continue;
                        }
                        ImageView imageView = (ImageView) childView;
                        if (!imageView.isFloated()) {
                            continue;
                        }
                        final boolean onLeft = imageView.isOnLeft();
                        if (onLeft) {
                            leftFloats += computeFloatOffset(offset, pView, ffalign.leftFloats);
                        } else {
                            rightFloats += computeFloatOffset(offset, pView, ffalign.rightFloats);
                        }
                    }
                }
                newRuns = FloatSide.of(leftFloats, rightFloats);
            }
            runs = newRuns;
        }
        return Pair.of(accSpan, runs);
    }

    private static Pair<Float, FloatSide> applySpan(View view, Pair<Float, FloatSide> spanAndRuns) {
        float accSpan = spanAndRuns.first;
        FloatSide runs = spanAndRuns.second;
        final FloatMode floatMode = FloatLookup.modeOf(view);
        final float runHeight = FloatLookup.spanOf(floatMode, runs);
        return Pair.of((float) (accSpan + runHeight), FloatLookup.exitSide(floatMode, runs));
    }

    /**
     * The position from the float ranges, less the body's top padding and a fixed 6 unless the
     * version matches. For example, a position of 40 with padding-top 10 and no match gives 40 -
     * 16 = 24.
     */
    private static float computeFloatOffset(final float yIndex, final View view, Map<FloatableView, Rectangle> ranges) {
        // Work out what the existing padding on the enclosing body is so that the float placement
        // is shifted accordingly
        View body;
        for (body = view; body != null && !(body instanceof BodyView); body = body.getParent()) {
            // Loop until we get to the body view
        }
        float topPadding = 0f;
        // With no enclosing body, or a padding that does not parse, the top padding stays 0.
        if (body != null) {
            final LengthValue topVal = LengthValue.parse(body.getAttributes().getAttribute(CSS.Attribute.PADDING_TOP));
            if (topVal != null) {
                topPadding = topVal.getValue();
            }
        }
        // A fixed extra shift of 6 applies unless the version check passes
        final int padding = VersionUtils.matches(EditorConstants.VERSION) ? 0 : 6;
        return FloatPosition.positionOf(yIndex, ranges, view) - (padding + topPadding);
    }
}
// CSON: NoWhiteSpaceBefore
// CSON: DefaultComesLast
// CSON: LineLength
// CSON: MultipleVariableDeclarations
// CSON: FinalClass

/*
 * Lays out and paints a block section element that may float left or right, taking part in the
 * float handling of FloatAwareView. setPropertiesFromAttributes reads CSS float and width to
 * decide whether the section floats and how it aligns, then widens its insets by the containing
 * block's float offsets. setSize, layout and preferenceChanged keep the containing FloatManager
 * and the neighbouring siblings in step as its size changes. Painting narrows background and
 * highlights to the floated bounds, can draw a tag icon when the document's grid-line property is
 * set, and feeds a SectionResizer that only changes width.
 */
package com.lorvoria.editlive.java2.editor.layout;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.core.context.EditorContext;
import com.lorvoria.editlive.java2.editor.bidi.BidiUtils;
import com.lorvoria.editlive.java2.editor.image.ImageView;
import com.lorvoria.editlive.java2.editor.flow.FloatManager;
import com.lorvoria.editlive.java2.editor.flow.FloatableView;
import com.lorvoria.editlive.java2.editor.media.parse.EmbedElements;
import com.lorvoria.editlive.java2.editor.section.SectionTagRegistry;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.f.Predicates;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.ImageIcon;
import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

public class SectionView extends FloatAwareView implements FloatableView {

    /**
     * Set only in setPropertiesFromAttributes; onLeft is false whenever floated is false.
     */
    private boolean floated;
    private boolean onLeft;
    /**
     * Built with no Broadcaster, height resizing off and full-size handles, so a drag only
     * rewrites the width; setPropertiesFromAttributes later turns width handles on or off.
     */
    private SectionResizer resizer;

    /*
     * Extra horizontal insets taken from the float container; also used to
     * narrow the painted bounds of a floated section.
     */
    private int leftInset;
    private int rightInset;
    /**
     * X-axis alignment for getAlignment: 0 for a left float, 1 for a right float, otherwise taken
     * from ViewUtils.
     */
    private float alignment;
    /**
     * Nearest BodyView ancestor, looked up again in each setParent and consulted by layout.
     */
    private Maybe<BodyView> floatListeners;
    private SectionTag sectionTag;
    /**
     * Icon visibility test used when the first child is not itself a section; it always allows
     * painting.
     */
    private final BinaryFunction<Shape, Rectangle, Boolean> defaultVisibility =
        Predicates.constant(true);

    /**
     * False inside embedded media elements, which suppresses the tag icon.
     */
    private boolean showGridLines;

    public SectionView(Element e, EditorContext context) {
        super(e, context);
        sectionTag = lockView();

        resizer = new SectionResizer(this, null);
        resizer.disableHeightResize();
        resizer.useFullSize();
    }

    public void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();

        // either we're left floated, right floated or non-floated.
        AttributeSet attr = getStyleSheet().getViewAttributes(this);

        // String.valueOf turns a missing attribute into "null", so no float and no width fall
        // through to the non-floated case.
        String floatStr = String.valueOf(attr.getAttribute(CSS.Attribute.FLOAT));
        if ("left".equals(floatStr)) {
            floated = true;
            onLeft = true;
        }
        else if ("right".equals(floatStr)) {
            floated = true;
            onLeft = false;
        } else {
            floated = false;
            onLeft = false;
        }

        // treat floated sections with width:100% as non-floated.
        String width = String.valueOf(attr.getAttribute(CSS.Attribute.WIDTH));
        // For example float:left with width:100% lays out as a non-floated block.
        if (floated && "100%".equals(width)) {
            floated = false;
            onLeft = false;
        }

        // A floated section keeps its own FloatManager across attribute reloads; a non-floated one
        // has it cleared.
        if (floated) {
            if (getFloatManager() == null) {
                setFloatManager(new FloatManager());
            }
        } else {
            setFloatManager(null);
        }
        sectionTag = lockView();

        showGridLines = !EmbedElements.isInEmbed(getElement());

        final FloatManager parentFloatManager = ViewUtils.findContainingBlock(this);
        updateInsets(parentFloatManager);

        alignment = floated ? (onLeft ? 0.0f : 1.0f) : ViewUtils.getFloatAlignment(this);
        if (resizer != null) {
            // && binds tighter than ||, so width handles appear with a border, or with both box
            // width and box height above zero.
            boolean widthResizable = highlighter.hasBorder() || highlighter.getBoxWidth() > 0 && highlighter.getBoxHeight() > 0;
            resizer.setWidthResizable(widthResizable);
        }
    }

    private SectionTag lockView() {
        return (SectionTag) SectionTagRegistry.lookup(ElementUtils.getTag(getElement()))
            .orError("Section View loaded for unknown section tag");
    }

    /**
     * A floated section inside a float container takes its CSS insets,
     * widened by the float insets.
     */
    private void updateInsets(FloatManager parentFloatManager) {
        // Insets change only for a floated section with a containing block; otherwise the current
        // insets stay.
        if (parentFloatManager != null && isFloated()) {
            ImmutableInsets cssInsets = highlighter.getInsets();
            computeFloatInsets(parentFloatManager);
            setInsets(
                (short)cssInsets.top,
                (short)(cssInsets.left + leftInset),
                (short)cssInsets.bottom,
                (short)(cssInsets.right + rightInset));
        }
    }

    private void computeFloatInsets(FloatManager parentFloatManager) {
        // Both insets are zeroed first so a side not set below keeps no stale value.
        leftInset = 0;
        rightInset = 0;
        if (!isFloated()) return;
        if (onLeft) {
            leftInset = (short)parentFloatManager.getLeftFloatX(this);
        } else {
            // A right float uses the right edge offset clamped at zero; values are cast to short.
            rightInset = (short)Math.max(parentFloatManager.rightEdgeFor(this), 0);
        }
    }

    public void setParent(View parent) {
        // The resizer is told first so it can attach to the new parent's pane, or detach when the
        // parent is null.
        if (resizer != null) resizer.setView(parent);
        super.setParent(parent);
        floatListeners = ViewUtils.findAncestorOfType(BodyView.class, this);
    }

    @Override public void paint(Graphics g, Shape a) {
        // Resizer handles follow the allocation of each paint, so hit tests match what is on
        // screen.
        if (resizer != null) resizer.updateBounds(a);
        super.paint(g, a);
        Graphics2D g2d = (Graphics2D) g;

        Boolean gridLines = (Boolean) getDocument().getProperty("showDIVGridLines");
        if (showGridLines && gridLines) {
            // When the first child is a section, the icon is painted only if it doesn't overlap
            // that child's allocation.
            final BinaryFunction<Shape, Rectangle, Boolean> visibility =
                getElement().getElementCount() > 0 &&
                SectionTag.isSection(getElement().getElement(0)) ? childVisibility : defaultVisibility;
            paintSectionTagIcon(g2d, a, visibility);
        }
    }

    /**
     * Raw BinaryFunction taking the section allocation and the icon rectangle, cast back to their
     * types.
     */
    private final BinaryFunction<Shape, Rectangle, Boolean> childVisibility =
        new BinaryFunction() {
            @Override
            public final Object apply(Object registerBounds, Object removeBounds) {
                final Shape register = (Shape) registerBounds;
                final Rectangle remove = (Rectangle) removeBounds;
                final Shape firstChild = getChildAllocation(0, register);
                return !firstChild.intersects(remove);
        }
    };

    private void paintSectionTagIcon(Graphics g, Shape allocation, BinaryFunction<Shape, Rectangle, Boolean> isVisible) {
        Rectangle bounds = ViewUtils.toRectangle(allocation);
        ImageIcon icon = Languages.getImageForSection(sectionTag);
        int width = icon.getIconWidth();
        int height = icon.getIconHeight();

        boolean leftToRight = BidiUtils.isLeftToRight(this);
        // The icon sits at the top-left for left-to-right text and at the top-right otherwise;
        // bounds x=0 and width 200 with a 16-pixel icon give x=184.
        int x = leftToRight ? bounds.x : bounds.x + bounds.width - width;
        Rectangle iconBounds = new Rectangle(x, bounds.y, width, height);
        // The icon is skipped when it is wider or taller than the section or the visibility test
        // rejects it.
        if (height <= bounds.height && width <= bounds.width && isVisible.apply(allocation, iconBounds)) {
            icon.paintIcon(getContainer(), g, x, bounds.y);
        }
    }

    @Override
    protected final void paintHighlights(Graphics g, Rectangle a) {
        super.paintHighlights(g, floatedBounds(a));
    }

    @Override
    protected final void paintBackground(Graphics g, Rectangle a) {
        super.paintBackground(g, floatedBounds(a));
    }

    /**
     * For a floated section, leftInset 20 and rightInset 0 turn x=0, width 300 into x=20, width
     * 280; otherwise the given Rectangle itself is returned.
     */
    private Rectangle floatedBounds(Shape a) {
        Rectangle original = a instanceof Rectangle ? (Rectangle)a : a.getBounds();
        if (isFloated()) {
            return new Rectangle(original.x + leftInset, original.y, original.width - (leftInset + rightInset), original.height);
        }
        return original;
    }

    public float getAlignment(int axis) {
        if (axis == View.X_AXIS) {
            return alignment;
        }
        return super.getAlignment(axis);
    }

    public boolean isFloated() {
        return floated;
    }

    public boolean isOnLeft() {
        return onLeft;
    }

    public View getView() {
        return this;
    }

    public void preferenceChanged(View child, boolean width, boolean height) {
        // A floated section always reports a height change to its parent and relays out the
        // siblings after it.
        height = isFloated() || height;
        // A floated section affects the layout of the siblings that flow around it.
        if (isFloated()) {
            ViewUtils.relayoutSiblingsAfter(this);
        }
        super.preferenceChanged(child, width, height);
    }

    public void setSize(float width, float height) {
        FloatManager containingFloater = ViewUtils.findContainingBlock(this);

        if (!isFloated()) {
            // A non-floated section is removed from the containing block's floats and its insets
            // refreshed before sizing.
            containingFloater.removeFloat((FloatableView) this);
            updateInsets(containingFloater);
        }

        super.setSize(width, height);

        if (isFloated()) {
            Rectangle oldFloat = containingFloater.getFloatMapping().boundsOf(this);
            // oldY is read before updateFloatBounds and oldFloat.y after it, so the test sees a
            // move only if the update changes that same Rectangle object.
            final int oldY = oldFloat.y;
            containingFloater.updateFloatBounds((FloatableView) this);
            // updating the float may have moved its bounds down
            if (oldFloat.y > oldY) {
                View parent = getParent();
                int index = ViewUtils.indexInParent(this);
                // Every earlier sibling is asked to recompute its size on both axes.
                for (int i = 0; i < index; i++) {
                    View sibling = parent.getView(i);
                    sibling.preferenceChanged(sibling, true, true);
                }
            }

            updateInsets(containingFloater);
        }
    }

    protected void layoutMajorAxis(final int targetSpan, final int axis, final int[] offsets,
                                   final int[] spans) {
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);

        int n = getViewCount();
        if (n > 0) {
            boolean nestedSection =  getParent() instanceof SectionView;
            // After the default layout, children shift up: by one pixel in a bordered nested
            // section, by nothing in an unbordered one, or by the block's top inset otherwise.
            int adjust = nestedSection ?
                highlighter.hasBorder() ? 1 : 0 : ViewUtils.getBlockTopInset(this);
            for (int i = 0; i < n; i++) {
                offsets[i] -= adjust;
            }
        }
    }

    protected void layout(int width, int height) {
        final int oldWidth = getWidth();
        int oldHeight = getHeight();
        // Sizes before and after the layout are compared to decide whether the parent must be
        // told.
        super.layout(width, height);

        final int newWidth = getWidth();
        boolean parentWidthChanged = newWidth != oldWidth;
        // the containing body may take a width change without needing a relayout of this section
        if (parentWidthChanged && floatListeners.mapOr(new Function<BodyView, Boolean>() {
                public Boolean apply(BodyView bv) {
                    return bv.absorbsWidthChange(oldWidth, newWidth);
                }
            }, false).booleanValue()) {
            parentWidthChanged = false;
        }
        boolean heightChanged = getHeight() != oldHeight;
        // Only floated sections notify their parent, because their size moves the content flowing
        // around them.
        if (isFloated() && (parentWidthChanged || heightChanged)) {
            preferenceChanged(this,  parentWidthChanged, heightChanged);
        }
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        // The parent is assumed to be a FloatAwareView; this view's offsets within it seed the
        // recursive float search.
        int ownIndex = ViewUtils.childIndex(this);
        FloatAwareView parent = (FloatAwareView)getParent();
        int parentOffsetX = parent.getOffset(X_AXIS, ownIndex);
        int parentOffsetY = parent.getOffset(Y_AXIS, ownIndex);
        int offset = hitTestFloats(this, x, y, parentOffsetX, parentOffsetY);
        if (offset != -1) return offset;
        return super.viewToModel(x, y, a, bias);
    }

    /**
     * Depth-first search through nested FloatAwareView children, adding each level's offsets;
     * returns the start offset of the first floated ImageView whose box holds the point, edges
     * included, or -1 if none.
     */
    private static int hitTestFloats(FloatAwareView container, float x, float y, int offsetX, int offsetY) {
        int childCount = container.getViewCount();
        for (int i=0; i<childCount; i++) {
            View child = container.getView(i);
            if (child instanceof FloatAwareView) {
                final int result = hitTestFloats((FloatAwareView)child, x, y,
                    offsetX + container.getOffset(X_AXIS, i), offsetY + container.getOffset(Y_AXIS, i));
                if (result != -1) return result;
            }
            else if (child instanceof ImageView) {
                FloatableView floatView = (FloatableView) child;
                if (!floatView.isFloated()) continue;
                ParagraphBoxView paragraph = (ParagraphBoxView) child.getParent();
                float cx1 = paragraph.getOffset(X_AXIS, i) + offsetX,
                      cw = paragraph.getSpan(X_AXIS, i),
                      cy1 = paragraph.getOffset(Y_AXIS, i) + offsetY,
                      ch = paragraph.getSpan(Y_AXIS, i);
                // The paragraph's own offset is added so the box is in the same coordinates as x
                // and y.
                cx1 += ViewUtils.getOffsetInAxis(paragraph, X_AXIS);
                cy1 += ViewUtils.getOffsetInAxis(paragraph, Y_AXIS);
                if (cx1 <= x && x <= cx1 + cw && cy1 <= y && y <= cy1 + ch) return child.getElement().getStartOffset();
            }
        }
        return -1;
    }

    protected boolean isAfter(int x, int y, Rectangle alloc) {
        if (getAxis() == X_AXIS) {
            // On the horizontal axis a point is after the view past its right edge; vertically it
            // must be below the bottom and outside the view per containsPoint.
            if (x > alloc.width + alloc.x) return true;
        } else {
            if (y > alloc.height + alloc.y && !ViewUtils.containsPoint(this, x, y, alloc.x, alloc.y)) return true;
        }
        return false;
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        SizeRequirements requirements;
        if (isFloated()) {
            FloatManager fm = ViewUtils.getContainerOfFloat(this);
            requirements = calculateFloatRequirements(axis, r, fm);
            // Maximum is pinned to preferred so a floated section never stretches along its major
            // axis.
            requirements.maximum = requirements.preferred;
        } else {
            requirements = super.calculateMajorAxisRequirements(axis, r);
        }
        return requirements;
    }

    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        // A floated section without a CSS width shrinks to its widest child.
        if (floated && !isWidthSet()) {
            return sumChildRequirements(axis, r);
        } else if (isWidthSet()) {
            // ensure our minimum width is not narrower than some child.
            SizeRequirements sizeFromChildren = sumChildRequirements(axis, r);
            SizeRequirements sizeFromBoxView = super.calculateMinorAxisRequirements(axis, r);
            // With a CSS width, minimum, preferred and maximum all become the larger minimum:
            // children needing 150 and a box minimum of 120 give 150 for all three.
            sizeFromChildren.minimum = Math.max(sizeFromChildren.minimum, sizeFromBoxView.minimum);
            sizeFromChildren.preferred = sizeFromChildren.minimum;
            sizeFromChildren.maximum = sizeFromChildren.minimum;
            return sizeFromChildren;
        }
        return super.calculateMinorAxisRequirements(axis, r);
    }

    /**
     * Takes the widest child plus that child's float insets, not a sum: a child preferring 200
     * with left float x 30 and right edge 10 needs 240.
     */
    private SizeRequirements sumChildRequirements(int axis, SizeRequirements r) {
        int minimum = 0;
        long preferred = 0;
        for (int i = 0, n = getViewCount(); i < n; i++) {
            View child = getView(i);
            float inset = 0.0f;
            boolean hasFloatedChild = false;
            /*
             * A paragraph whose single line holds a floated view is measured
             * without the float insets of its containing block.
             */
            if (child instanceof EditableParagraphView && child.getViewCount() == 1) {
                 View maybeLine = child.getView(0);
                 for (int c=0; c<maybeLine.getViewCount(); c++) {
                     if (ViewUtils.isFloatedView(maybeLine.getView(c))) {
                         hasFloatedChild = true; break;
                     }
                 }
            }
            if (!hasFloatedChild) {
                FloatManager fm = ViewUtils.findContainingBlock(child);
                inset = fm.getLeftFloatX(child) + fm.rightEdgeFor(child);
            }
            // Each child's span is truncated to int before the inset is added.
            minimum = (int)Math.max((int)child.getMinimumSpan(axis) + inset, minimum);
            preferred = (long)Math.max((int)child.getPreferredSpan(axis) + inset, preferred);
        }
        if (r == null) {
            // A new SizeRequirements is made when the caller passes none.
            r = new SizeRequirements();
        }
        r.preferred = (int) preferred;
        r.minimum = minimum;
        r.maximum = r.preferred;
        return r;
    }

    private boolean isWidthSet() {
        // Only the CSS width attribute counts; an HTML width attribute does not make this true.
        return getAttributes().getAttribute(CSS.Attribute.WIDTH) != null;
    }
}

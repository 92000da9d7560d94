/*
 * Lays out and paints an HTML block that may float left or right by its CSS float value, and drags
 * its side edge through a Resizer. setPropertiesFromAttributes reads the float value into the
 * floating fields, keeps a FloatManager only while floated, then refreshes insets and X alignment.
 * setSize and layout keep the context's float manager and later siblings in step with this view's
 * size. viewToModel first looks through nested block views for a floated image under the point
 * before normal hit testing. Size requirements stop a floated div from growing past its preferred
 * span and size the cross axis from the widest child.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public class DivView extends EBlockView implements FloatableView {

    /**
     * Set only by setFloatFields; _isOnLeft is meaningful only while _floating is true.
     */
    boolean _floating;

    boolean _isOnLeft;
    Resizer resizer;
    boolean _testingMode;

    /**
     * Extra horizontal space reserved for floats; added to the border insets in updateInsets and
     * cut from the painted area in clipAllocToFloatingInsets.
     */
    int _leftFloatInset;
    int _rightFloatInset;
    private float _alignment;

    public DivView(Element elem, int axis) {
        super(elem, axis);
        // Only side edges are draggable, along their whole length; east-west dragging is switched
        // on or off each time the border paints.
        resizer = new Resizer(this, null);
        resizer.setAllowResizeNorthSouth(false);
        resizer.setResizeEntireEdge(true);
    }

    /**
     * This constructor creates no Resizer, so every resizer step below is skipped for views built
     * this way.
     */
    public DivView(Element elem, int axis, boolean crud_FOR_TESTING_SHOULD_NOT_BE_HERE) {
        super(elem, axis, true);
    }

    public void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();

        StyleSheet sheet = getStyleSheet();
        AttributeSet cssAttributes = sheet.getViewAttributes(this);

        Object floatAttribute = cssAttributes.getAttribute(CSS.Attribute.FLOAT);
        // String.valueOf turns a missing attribute into "null", which matches neither "left" nor
        // "right", so the view ends up not floating.
        setFloatFields(String.valueOf(floatAttribute));

        // A floated div keeps its existing manager or creates one; a non-floated div drops its own
        // manager.
        if(isFloated()){
            if(getFloatManager() == null){
                setFloatManager(new FloatManager());
            }
        }else {
            setFloatManager(null);
        }
        // Insets come from the manager of the surrounding context, not from the view's own manager
        // set above.
        final FloatManager floatManager = getFloatManagerForContext();
        updateInsets(floatManager);

        updateAlignment();

    }

    void updateInsets(FloatManager floatManager) {
        // Runs only when a context manager exists and the view is not floated; otherwise the
        // current insets stay as they are.
        if (shouldInsetsBeUpdated(floatManager)) {
            Insets i = _border.getInsets();
            updateFloatedInsets(floatManager);
            // Border insets are narrowed to short because setInsets takes shorts.
            short top = (short) i.top;
            short left = (short) (i.left + _leftFloatInset);
            short bottom = (short) i.bottom;
            short right = (short) (i.right + _rightFloatInset);

            setInsets(top, left, bottom, right);
        }
    }

    private boolean shouldInsetsBeUpdated(FloatManager floatManager) {
        return floatManager != null && !isFloated();
    }

    private void updateFloatedInsets(FloatManager floatManager) {

        // Both insets are reset first, so a side that is not recomputed ends up as zero.
        _leftFloatInset = 0;
        _rightFloatInset = 0;
        if(isFloated()){
            if(isOnLeft()){
                _leftFloatInset = (short) floatManager.getLeftInsetOfView(this);
            }else{
                // A negative right inset from the manager is clamped, e.g. -5 becomes 0.
                _rightFloatInset = (short) Math.max(floatManager.getRightInset(this), 0);
            }
        }
    }

    FloatManager getFloatManagerForContext() {
        FloatManager floatManager;
        floatManager = viewUtils.getFloatManagerForContext(this);
        return floatManager;
    }

    public void setParent(View parent) {
        // The resizer learns the new parent even in testing mode, where the block view itself is
        // not reparented.
        if (resizer != null) {
            resizer.setParent(parent);
        }
        if (!_testingMode) {
            super.setParent(parent);
        }
    }

    public void paint(Graphics g, Shape allocation) {
        if (resizer != null) {
            // The resizer's bounds follow the latest painted allocation, so its drag area matches
            // what is on screen.
            resizer.setBounds(allocation);
        }
        if (!_testingMode) {
            super.paint(g, allocation);
        }
    }

    protected void paintBorder(Graphics g, Rectangle alloc) {
        Rectangle newAlloc = clipAllocToFloatingInsets(alloc);
        superPaintBorder(g, newAlloc);


        if (resizer != null) {
            // Side dragging is offered only when something visible marks the edge: gridlines or a
            // border wider than zero.
            boolean allowResize = _border.isShowingGridlines() || _border.getBorderWidth() > 0;
            resizer.setAllowResizeEastWest(allowResize);
        }
    }

    protected void paintBackground(Graphics g, Rectangle alloc) {
        Rectangle newAlloc = clipAllocToFloatingInsets(alloc);
         superPaintBackground(g, newAlloc);

    }

    /**
     * Thin hooks around the superclass painting, called with the already clipped rectangle.
     */
    protected void superPaintBorder(Graphics g, Rectangle newAlloc) {
        super.paintBorder(g, newAlloc);
    }

    protected void superPaintBackground(Graphics g, Rectangle newAlloc) {
        super.paintBackground(g, newAlloc);
    }

    private Rectangle clipAllocToFloatingInsets(Shape allocation) {
        // A non-Rectangle shape is turned into its bounding box.
        Rectangle alloc = allocation instanceof Rectangle
                ? (Rectangle) allocation
                : allocation.getBounds();


        // For a floated view the area shrinks by both float insets, e.g. x=10, width=200, left 20,
        // right 30 gives x=30, width=150; otherwise the given rectangle itself is returned.
        if (isFloated()) {
            alloc = new Rectangle(alloc.x + _leftFloatInset, alloc.y,
                                  alloc.width - (_leftFloatInset + _rightFloatInset), alloc.height);
        }
        return alloc;
    }

    void setFloatFields(String attributeValue) {
        if ("left".equals(attributeValue)) {
            _floating = true;
            _isOnLeft = true;
        } else if ("right".equals(attributeValue)) {
            _floating = true;
            _isOnLeft = false;
        } else {
            _floating = false;
            _isOnLeft = false;
        }

    }

    public float getAlignment(int axis) {
        // Only the X alignment is held in the field; Y alignment stays with the superclass.
        return (axis == View.X_AXIS) ? _alignment : super.getAlignment(axis);
    }

    public void setAlignment(float alignment) {
        _alignment = alignment;
    }

    private void updateAlignment() {
        setAlignment(calculateAlignment());
    }

    private float calculateAlignment() {
        float alignment;
        if (_floating) {
            // Left floats align to 0 and right floats to 1; non-floated views get their alignment
            // from viewUtils.
            alignment = _isOnLeft ? 0f : 1f;
        }
        else {
            alignment = viewUtils.calculateAlignment(this);
        }
        return alignment;
    }

    public View getView() {
        return this;
    }

    public boolean isFloated() {
        return _floating;
    }

    public boolean isOnLeft() {
        return _isOnLeft;
    }

    public void updateFloatManagerToEnsureViewFloatsProperlyInATableCell(Shape allocation) {
    }

    public void preferenceChanged(View child, boolean width, boolean height) {
        // A floated view always reports a height change, so the siblings after it are told to
        // reflow before the change goes up to the parent.
        height = isFloated() || height;
        viewUtils.notifySubsequentSiblingsOfChange(this, height);
        super.preferenceChanged(child, width, height);
    }

    public void setSize(float width, float height) {
        FloatManager floatManager = getFloatManagerForContext();
        // A non-floated view leaves the manager before resizing, while a floated one joins it only
        // after its new size is set, so the manager sees the floated view's final size; insets are
        // refreshed after each step.
        if(!_floating){
            floatManager.removeView(this);
            updateInsets(floatManager);
        }
        super.setSize(width, height);
        if(_floating){
            floatManager.addView(this);
            updateInsets(floatManager);
        }
    }

    protected void layout(int width, int height) {
        int oldwidth = getWidth();
        int oldheight = getHeight();
        super.layout(width, height);
        final boolean widthChanged = getWidth() != oldwidth;
        final boolean heightChanged = getHeight() != oldheight;
        // Only floated views re-announce their own size change, which through preferenceChanged
        // reaches the siblings that follow.
        if (isFloated() && (widthChanged || heightChanged)) {
            preferenceChanged(this, widthChanged, heightChanged);
        }
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        // The div's offset inside its parent is the starting point for the image search, so image
        // boxes can be compared with x and y; the parent must be an EBlockView.
        int indexInParent = viewUtils.getOffsetInParent(this);
        EBlockView parent = (EBlockView) getParent();
        int xOffset = parent.getOffset(View.X_AXIS, indexInParent);
        int yOffset = parent.getOffset(View.Y_AXIS, indexInParent);
        final int pos = searchForFloatingImageAtPosition(this, x, y, bias, xOffset, yOffset);
        if(pos != -1){
            return pos;
        }
        return super.viewToModel(x, y, a, bias);
    }

    /**
     * Depth-first search that adds each nested child's offsets to the running offsets and returns
     * the start offset of the first floated image whose box holds the point, or -1 if none does.
     */
    private int searchForFloatingImageAtPosition(EBlockView compositeView, float x, float y, Position.Bias[] bias, int xOffset, int yOffset) {
        int viewCount = compositeView.getViewCount();
        for (int index = 0; index < viewCount; index++) {
            View child = compositeView.getView(index);
            if(child instanceof EBlockView){
                EBlockView eblockView = (EBlockView) child;
                final int pos = searchForFloatingImageAtPosition(eblockView, x, y, bias,
                        xOffset + compositeView.getOffset(View.X_AXIS, index),
                        yOffset + compositeView.getOffset(View.Y_AXIS, index));
                if( pos != -1){
                    return pos;
                }
            }else if(child instanceof LorvoriaImageView){
                if(((FloatableView)child).isFloated()){
                    View parent = child.getParent();
                    // A floated image is expected to sit directly in an EParagraphRow; its box is
                    // then shifted by the row's offset within the body.
                    EParagraphRow rowView = (EParagraphRow) parent;
                    float imageX = rowView.getOffset(View.X_AXIS, index) + xOffset;
                    float imageWidth = rowView.getSpan(View.X_AXIS, index);

                    float imageY = rowView.getOffset(View.Y_AXIS, index) + yOffset;
                    float imageHeight = rowView.getSpan(View.Y_AXIS, index);

                    imageX += viewUtils.getParentOffsetInBody(rowView, View.X_AXIS);
                    imageY += viewUtils.getParentOffsetInBody(rowView, View.Y_AXIS);
                    // Edges count as inside, so a point exactly on the image border hits it.
                    if (imageX <= x && x <= (imageX + imageWidth) &&
                            imageY <= y && y <= (imageY + imageHeight)) {

                        Element imageElement = child.getElement();
                        return imageElement.getStartOffset();
                    }
                }
            }
        }
        return -1;
    }

    protected boolean isAfter(int x, int y, Rectangle innerAlloc) {
        // Along X the point is after the view once it is right of the inner area; along Y it must
        // be below it and not over a child div.
        if(getAxis() == X_AXIS){
            return x > innerAlloc.width + innerAlloc.x;
        }else {
            return (y > innerAlloc.height + innerAlloc.y) && !viewUtils.isChildDivsAtPoint(this, x, y, innerAlloc.x, innerAlloc.y);
        }
    }

    public int getSpan(int axis, int childIndex) {
        return super.getSpan(axis, childIndex);
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        SizeRequirements requirements;
        if(isFloated()){
            requirements = calculateMajorAxisRequirementsHelper(axis, r, viewUtils.getFloatManagerForChildContext(this));
            // Capping maximum at preferred keeps a floated div from stretching to fill free space.
            requirements.maximum = requirements.preferred;
        }else {
            requirements = super.calculateMajorAxisRequirements(axis, r);
        }
        return requirements;
    }

    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        // The start value is child widths plus float insets; a floated div without a CSS width
        // keeps it unchanged.
        SizeRequirements minorAxisRequirements = getWidthConsideringFloating(axis, r);

        if(!_floating || cssWidthDefined()){
            final SizeRequirements supersRequirements = super.calculateMinorAxisRequirements(axis, r);
            // With a CSS width all three values become the larger minimum, e.g. child-based min
            // 120 and superclass min 150 give 150 for min, preferred and maximum.
            if(cssWidthDefined()){
                minorAxisRequirements.minimum = Math.max(minorAxisRequirements.minimum, supersRequirements.minimum);
                minorAxisRequirements.preferred = minorAxisRequirements.minimum;
                minorAxisRequirements.maximum = minorAxisRequirements.minimum;
            }else{
                minorAxisRequirements = supersRequirements;
            }

        }
        return minorAxisRequirements;
    }

    private SizeRequirements getWidthConsideringFloating(int axis, SizeRequirements r) {
        int min = 0;
        long pref = 0;
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View view = getView(i);

            float inset = 0;
            // Each child adds its left float inset from its own context manager, e.g. preferred
            // 100 with inset 40 counts as 140, unless ignoreInsets skips it.
            if(!ignoreInsets(view)) {
                FloatManager floatManager = viewUtils.getFloatManagerForContext(view);
                inset = floatManager.getLeftInsetOfView(view);
            }
            min = (int) Math.max((int) view.getMinimumSpan(axis) + inset, min);
            pref = (long) Math.max((int) view.getPreferredSpan(axis) + inset, pref);
        }
        // Maximum is set equal to the preferred width.
        return updateSizeRequirement(r, min, (int) pref);
    }

    private boolean ignoreInsets(View view) {
        boolean ignore = false;
        // Only a paragraph with exactly one row is checked; a floated view anywhere in that row
        // drops the inset for the whole paragraph.
        if(view instanceof EParagraphView && view.getViewCount() == 1){
            View row = view.getView(0);
            for (int i = 0; i < row.getViewCount(); i++) {
                if(viewUtils.isFloatedView(row.getView(i))) {
                    ignore = true;
                    break;
                }
            }
        }
        return ignore;
    }


    private boolean cssWidthDefined() {
        // Looks at the view's own attributes only, not at the stylesheet view attributes read in
        // setPropertiesFromAttributes.
        AttributeSet viewAttributes = getAttributes();
        return viewAttributes.getAttribute(CSS.Attribute.WIDTH) != null;
    }

     public SizeRequirements updateSizeRequirement(SizeRequirements sizeRequirements, int minimum, int preferred) {
        // A null argument gets a fresh object; otherwise the given object is changed and returned.
        SizeRequirements r = (sizeRequirements == null)
                ? new SizeRequirements()
                : sizeRequirements;
        r.preferred = preferred;
        r.minimum = minimum;
        r.maximum = preferred;
        return r;
    }

    public Resizer getResizer() {
        return resizer;
    }
}

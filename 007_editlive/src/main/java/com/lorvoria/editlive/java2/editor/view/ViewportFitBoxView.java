package com.lorvoria.editlive.java2.editor.view;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JViewport;
import javax.swing.SizeRequirements;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

import com.lorvoria.editlive.java2.editor.lengthparser.LengthValue;

/**
 * A paragraph view which accounts for floated elements.
 */
public class ViewportFitBoxView extends BorderedBlockView implements ComponentListener
{
    /**
     * Extra height added to the major-axis requirements for float height that hangs below the last
     * child. layoutMajorAxis takes it back off, so the children never share it.
     */
    private float overflowSpan = 0;
    /**
     * Held weakly so this view does not keep a viewport reachable. The listener is removed when
     * the viewport changes, when layout finds no viewport, or when the view is detached.
     */
    private Reference viewportRef = null;
    /**
     * Both widths stay at MAX_VALUE until the first layout inside a viewport.
     */
    private int contentWidth = Integer.MAX_VALUE;
    private int viewportWidth = Integer.MAX_VALUE;
    private Rectangle tempRect = new Rectangle();

    public ViewportFitBoxView(Element elem)
    {
        super(elem, View.Y_AXIS);
    }

    /**
     * Walks the children top to bottom, tracking how much float height still hangs below each one.
     * Example: a child with a left float 50 high, then a child of preferred height 20, leaves 30
     * pending. Whatever is still pending after the last child is added to minimum and preferred.
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r)
    {
        SizeRequirements result = super.calculateMajorAxisRequirements(axis, r);

        float leftFloat = 0.0f;
        float rightFloat = 0.0f;
        int leftWidth = 0;
        int rightWidth = 0;

        for (int i = 0; i < getViewCount(); i++)
        {
            View view = getView(i);

            float base = view.getPreferredSpan(axis);

            // Each child's own height is subtracted before its floats are added, so a child's
            // floats count from its own top.
            leftFloat = Math.max(0, leftFloat - base);
            rightFloat = Math.max(0, rightFloat - base);

            // Float widths add up only while floats overlap. Once the pending height runs out, the
            // stacked width starts over from 0.
            if (leftFloat == 0)
                leftWidth = 0;
            if (rightFloat == 0)
                rightWidth = 0;

            if (view instanceof FloatAwareParagraphView)
            {
                FloatAwareParagraphView fapv = ((FloatAwareParagraphView)view);

                leftFloat = Math.max(leftFloat, fapv.getLeftFloatHeight());
                leftWidth += fapv.getLeftFloatWidth();

                rightFloat = Math.max(rightFloat, fapv.getRightFloatHeight());
                rightWidth += fapv.getRightFloatWidth();
            }

        }

        overflowSpan = 0;

        // Only a side with pending float width adds its leftover height. The left side is chosen
        // only when its leftover is strictly taller than the right's.
        if (leftWidth > 0 && leftFloat > rightFloat)
        {
            overflowSpan = leftFloat;

            result.minimum += leftFloat;
            result.preferred += leftFloat;
        }
        else if (rightWidth > 0)
        {
            overflowSpan = rightFloat;

            result.minimum += rightFloat;
            result.preferred += rightFloat;
        }

        result.maximum = Integer.MAX_VALUE;
        return result;
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
    {
        // Children are laid out without the float overflow. Example: targetSpan 300 with
        // overflowSpan 40 lays the children out in 260.
        super.layoutMajorAxis((int)(targetSpan - overflowSpan), axis, offsets, spans);
    }

    /**
     * Fits children to the visible viewport width only when the host is a JEditorPane placed
     * directly in a JViewport. Otherwise it drops any viewport listener and uses the default box
     * layout.
     */
    @Override
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
    {
        // Use the parent content component to pull in the viewport we need to listen to
        Container container = getContainer();
        Container parent;
        if( container != null && container instanceof JEditorPane &&
            ((parent = container.getParent()) != null) && parent instanceof JViewport )
        {
            JViewport view = (JViewport)parent;

            // First make sure the viewport reference is valid
            if( viewportRef != null )
            {
                Object obj;
                if( (obj = viewportRef.get()) != null )
                {
                    // Stop listening to an old viewport and drop its reference,
                    // so that the current viewport gets listened to below
                    if( obj != view )
                    {
                        JComponent component = (JComponent)obj;

                        component.removeComponentListener(this);
                        viewportRef = null;
                    }
                }
                // The saved reference is no longer valid, drop it
                else
                    viewportRef = null;
            }

            // If the viewport reference is null we are not listening to the
            // current viewport yet.
            if( viewportRef == null )
            {
                // Add ourselves as a component listener and cache
                // a reference to the viewport
                view.addComponentListener(this);
                viewportRef = new WeakReference(view);
            }

            // Okay, now we can layout
            int childCount = getViewCount();

            // Get a reference to the viewport, and its inset bounds
            JViewport vp = (JViewport)parent;

            // Kept so componentResized can tell width changes apart from height-only resizes.
            viewportWidth = (int)vp.getExtentSize().getWidth();

            // Compute the inset for the containing JEditorPane on top of that
            Insets ins = container.getInsets();

            // Example: viewport 800 wide, editor left inset 5, box left inset 10 gives
            // contentWidth 785.
            contentWidth = viewportWidth
	        		- ins.left
	        		- getLeftInset();

            // Children never get wider than the visible area, even when the target span is larger.
            int totalWidth = Math.min(targetSpan, contentWidth);

            CSS.Attribute a = (axis == X_AXIS)
		                	? CSS.Attribute.WIDTH
		                	: CSS.Attribute.HEIGHT;

            for( int i = 0; i < childCount; i++ )
            {
                View v = getView(i);

                int min, max, pref;
                min = (int)v.getMinimumSpan(axis);
                max = (int)v.getMaximumSpan(axis);

                Object att  = v.getAttributes().getAttribute(a);
                LengthValue value = LengthValue.parse(att);

                // A percentage width is resolved against totalWidth, and max is pinned to the
                // larger of that and the child's minimum. Example: 50% of 785 gives 392.
                if( value != null && value.isPercent() )
                {
                    pref = (int)value.resolve(totalWidth);

                    min = Math.max(pref, min);

                    max = min;
                }

                // Do this in the same fashion as the BoxView: if a
                // view's max span is smaller than the box's span
                // we will align it, otherwise we will set it to
                // the larger of its minimum and the box's total span.
                if( max < totalWidth )
                {
                    // Example: totalWidth 785, max 385, alignment 0.5 gives offset 200.
                    offsets[i] =
						(int)((totalWidth - max) *
							  v.getAlignment(axis));
                    spans[i] = max;
                }
                else
                {
                    offsets[i] = 0;
                    spans[i] =
						Math.max(min, totalWidth);
                }
            }

        }
        else
        {
            // Without a viewport host, resizes of the former viewport must no longer trigger
            // relayout here.
            if( viewportRef != null )
            {
                Object obj;
                if( (obj = viewportRef.get()) != null )
                {
                    // Always remove the old reference now
                    JComponent component = (JComponent)obj;

                    component.removeComponentListener(this);
                }

                // Drop the reference
                viewportRef = null;
            }

            super.layoutMinorAxis(targetSpan, axis, offsets, spans);
        }
    }

    @Override
    public void setParent(View parent)
    {
        // A null parent means the view is leaving the hierarchy. The listener goes, so the
        // viewport stops calling into it.
        if( parent == null && viewportRef != null )
        {
            Object obj;
            if( (obj = viewportRef.get()) != null )
            {
                // Always remove the old reference now
                JComponent component = (JComponent)obj;

                component.removeComponentListener(this);
            }

            // Drop the reference
            viewportRef = null;
        }

        super.setParent(parent);
    }

    public void componentHidden(ComponentEvent e)
    {
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentResized(ComponentEvent e)
    {
        // Viewport resized, relayout ourselves
        Object src = e.getSource();
        if( src instanceof JViewport )
        {
            // Check to make sure it was a width change
            JViewport vp = (JViewport)src;

            // Only width changes relayout, since the minor-axis layout depends only on the
            // viewport width. Nothing happens for documents that are not an AbstractDocument.
            if( viewportWidth != vp.getExtentSize().getWidth() )
            {
                Document doc = getDocument();
                if( doc instanceof AbstractDocument )
                {
                    AbstractDocument abDoc = (AbstractDocument)doc;
                    // The read lock keeps the document from changing while layout is invalidated.
                    abDoc.readLock();
                    try
                    {
                        layoutChanged(X_AXIS);
                        preferenceChanged(null, true, true);
                    }
                    finally
                    {
                        abDoc.readUnlock();
                    }
                }
            }

        }
    }

    public void componentShown(ComponentEvent e)
    {
    }

    /*
     * finally, tell our floated children to paint themselves.
     */
    @Override
    public void paint(Graphics g, Shape allocation)
    {
        // Children with floats are painted a second time after all children, so what they draw
        // lands on top of the later siblings they overlap.
        super.paint(g, allocation);
        Rectangle alloc = allocation instanceof Rectangle ? (Rectangle)allocation : allocation.getBounds();

        int numChildren = getViewCount();
        int x = alloc.x + getLeftInset();
        int y = alloc.y + getTopInset();

        Rectangle clip = g.getClipBounds();

        for (int childIndex = 0; childIndex < numChildren; childIndex++)
        {
            View child = getView(childIndex);

            if( child instanceof FloatAwareParagraphView )
			{
                FloatAwareParagraphView fpView = (FloatAwareParagraphView)child;

                // Check if we have floats
                if( fpView.getLeftFloatHeight() > 0 || fpView.getRightFloatHeight() > 0 )
                {
                    // For child that is within the current clip
                    tempRect.x = x + getOffset(X_AXIS, childIndex);
                    tempRect.y = y + getOffset(Y_AXIS, childIndex);
                    tempRect.width = getSpan(X_AXIS, childIndex);
                    tempRect.height = getSpan(Y_AXIS, childIndex);

                    // Only children whose bottom edge lies above the clip's bottom edge are
                    // painted again.
                    if (tempRect.y + tempRect.height < clip.y + clip.height)
                    {
                        paintChild(g, tempRect, childIndex);
                    }
                }
			}
        }
    }

    public int getNextVisualPositionFrom(int offset, Position.Bias bias,
            Shape allocation,
            int direction,
            Position.Bias[] retBias) throws BadLocationException {
        int newOffset =
                super.getNextVisualPositionFrom(offset, bias, allocation, direction, retBias);

        // -1 means the superclass found no position in the given direction.
        if (newOffset == -1) {
            // Finding the next visual position did not work, so fall back
            // to moving east from the start of this view.
            newOffset = super.getNextVisualPositionFrom(-1, Position.Bias.Backward,
                    allocation, SwingConstants.EAST, retBias);
        }

        return newOffset;
    }
}

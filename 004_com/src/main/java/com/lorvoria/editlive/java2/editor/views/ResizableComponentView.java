/*
 * Embeds an AWT component, taken from the element's StyleConstants component attribute, into the
 * host text component as a Swing text View. The component is wrapped in an Invalidator so that its
 * size changes reach the text layout. setParent attaches or detaches the wrapper, directly on the
 * event dispatch thread or otherwise later through invokeLater under a document read lock. CSS
 * width and height from the style sheet override the component's own spans. paint only positions
 * the wrapper, and Swing paints the component itself as a child of the host.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class ResizableComponentView extends View {
    /**
     * Shared with the nested Invalidator, which reports scroll failures through it.
     */
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.xml.ui.views.ResizableComponentView");

    /**
     * Set once, when the wrapper is first built in setComponentParent; getComponent returns null
     * until then.
     */
    private Component createdComponent;
    /**
     * Invalidator holding createdComponent; while null, every span method returns 0 and paint does
     * nothing.
     */
    private Component wrapper;
    /**
     * CSS lengths read from the view attributes; null when absent or a percentage, in which case
     * the component's own size is used.
     */
    private ELengthValue _width;
    private ELengthValue _height;

    public ResizableComponentView(Element elem) {
        super(elem);
    }

    /**
     * Rerun on every document change and after attaching, so font, colours and the CSS sizes
     * follow the current attributes.
     */
    protected void setPropertiesFromAttributes() {
        updateTextStyle(getComponent());
        AttributeSet attr;
        StyleSheet sheet = getStyleSheet();
        attr = sheet.getViewAttributes(this);
        _width = ELengthValue.parseCSSValue(attr.getAttribute(CSS.Attribute.WIDTH));
        // A percentage is discarded, so the X span falls back to the component's own width.
        if (_width != null && _width.isPercentage()) {
            _width = null;
        }
        _height = ELengthValue.parseCSSValue(attr.getAttribute(CSS.Attribute.HEIGHT));
        if (_height != null && _height.isPercentage()) {
            _height = null;
        }
    }

    protected StyleSheet getStyleSheet() {
        // Assumes the view lives in an HTMLDocument; any other document type throws
        // ClassCastException.
        HTMLDocument doc = (HTMLDocument)getDocument();
        return doc.getStyleSheet();
    }

    /**
     * Take the style options from this view's attributes and
     * use those on the given component.
     */
    protected void updateTextStyle(Component ta) {
        if (ta != null) {
            HTMLDocument htmlDoc = (HTMLDocument)getDocument();
            AttributeSet attr = htmlDoc.getStyleSheet().getViewAttributes(this);
            ta.setFont(htmlDoc.getFont(attr));
            Color fg = htmlDoc.getForeground(attr);
            // With no foreground from the style sheet the component gets black; with no
            // background, white.
            if (fg != null) {
                ta.setForeground(fg);
            } else {
                ta.setForeground(Color.black);
            }

            Color bg = htmlDoc.getBackground(attr);
            if (bg != null) {
                ta.setBackground(bg);
            } else {
                ta.setBackground(Color.white);
            }
        }
    }
    // --- View methods

    @Override
    public void changedUpdate(DocumentEvent event, Shape shape, ViewFactory factory) {
        // The superclass handles the event first; attributes are then re-read so the spans and
        // style match the changed element.
        super.changedUpdate(event, shape, factory);
        setPropertiesFromAttributes();
    }

    @Override
    public void insertUpdate(DocumentEvent event, Shape shape, ViewFactory factory) {
        super.insertUpdate(event, shape, factory);
        setPropertiesFromAttributes();
    }

    @Override
    public void removeUpdate(DocumentEvent event, Shape shape, ViewFactory factory) {
        super.removeUpdate(event, shape, factory);
       setPropertiesFromAttributes();
    }
    /**
     * Creates the component to represent the model. This
     * will be added to the container.
     */
    protected Component createComponent() {
        AttributeSet attr = getElement().getAttributes();
        return StyleConstants.getComponent(attr);
    }

    /**
     * Return the component created.
     */
    public final Component getComponent() {
        return createdComponent;
    }

    /**
     * All the work is done in setParent as we need the hosting
     * <code>Container</code>. We will not paint anything, our
     * component will be added to the host container and
     * painted.
     */
    public void paint(Graphics graphics, Shape shape) {
        // Before the component is attached there is nothing to position.
        if (wrapper != null) {
            Rectangle alloc;
            if (shape instanceof Rectangle)
                alloc = (Rectangle)shape;
            else
                alloc = shape.getBounds();
            // Only moves the wrapper into the allocated box; the host container paints it as an
            // ordinary child.
            wrapper.setBounds(alloc.x, alloc.y,
                                      alloc.width, alloc.height);
        }
    }

    @Override
    public float getPreferredSpan(int axis) {
        if (axis != View.X_AXIS && axis != View.Y_AXIS) {
            throw new IllegalArgumentException("Invalid axis: " + axis);
        }
        if (wrapper == null) {
            return 0.0f;
        }
        // Width from CSS replaces the component's width outright, but CSS height can only enlarge:
        // with CSS height 40 and preferred height 60 the result is 60, while CSS width 200 beats a
        // preferred width of 150.
        Dimension size = wrapper.getPreferredSize();
        if (axis == X_AXIS) {
            if (_width != null) {
                return _width.getValue();
            } else {
                return (float) size.width;
            }
        } else {
            if (_height != null) {
                return Math.max(_height.getValue(), size.height);
            } else {
                return (float) size.height;
            }
        }
    }

    @Override
    public float getMinimumSpan(int axis) {
        if (axis != View.X_AXIS && axis != View.Y_AXIS) {
            throw new IllegalArgumentException("Invalid axis: " + axis);
        }
        if (wrapper == null) {
            return 0.0f;
        }
        // Same rule as the preferred span: CSS width is exact, CSS height acts as a lower bound on
        // the component's minimum height.
        Dimension size = wrapper.getMinimumSize();
        if (axis == X_AXIS) {
            if (_width != null) {
                return _width.getValue();
            } else {
                return (float) size.width;
            }
        } else {
            if (_height != null) {
                return Math.max(_height.getValue(), size.height);
            } else {
                return (float) size.height;
            }
        }
    }

    @Override
    public float getMaximumSpan(int axis) {
        if (axis != View.X_AXIS && axis != View.Y_AXIS) {
            throw new IllegalArgumentException("Invalid axis: " + axis);
        }
        if (wrapper == null) {
            return 0.0f;
        }
        // Same rule again, so a CSS width also fixes the maximum width at that value.
        Dimension size = wrapper.getMaximumSize();
        if (axis == X_AXIS) {
            if (_width != null) {
                return _width.getValue();
            } else {
                return (float) size.width;
            }
        } else {
            if (_height != null) {
                return Math.max(_height.getValue(), size.height);
            } else {
                return (float) size.height;
            }
        }
    }

    @Override
    public float getAlignment(int axis) {
        // Defers to the wrapper so the text line aligns the component as it asks; without a
        // wrapper, or for another axis, the View default applies.
        if (wrapper != null) {
            switch(axis) {
            case View.X_AXIS:
                return wrapper.getAlignmentX();
            case View.Y_AXIS:
                return wrapper.getAlignmentY();
            }
        }
        return super.getAlignment(axis);
    }

    @Override
    public void setSize(float width, float height) {
        // The wrapper is in the hierarchy, and will handle the
        // size for us.
    }

    /**
     * Messaged when this <code>View</code> has become live, or
     * non-live.
     */
    public void setParent(View parent) {
        super.setParent(parent);
        // setComponentParent changes the Swing component hierarchy, so it runs at once only on the
        // event dispatch thread.
        if (SwingUtilities.isEventDispatchThread()) {
            setComponentParent();
        }
        else {
            Runnable callSetComponentParent = new Runnable() {
                public void run() {
                    Document doc = getDocument();
                    try {
                        // The read lock keeps the document from changing while the component is
                        // attached; finally releases it even if attaching throws.
                        if (doc instanceof AbstractDocument) {
                            ((AbstractDocument)doc).readLock();
                        }
                        setComponentParent();
                        Container host = getContainer();
                        if (host != null) {
                            // Layout may already have run with zero spans, so the parent is told
                            // to re-query sizes and the host is repainted.
                            preferenceChanged(null, true, true);
                            host.repaint();
                        }
                    } finally {
                        if (doc instanceof AbstractDocument) {
                            ((AbstractDocument)doc).readUnlock();
                        }
                    }
                }
            };
            SwingUtilities.invokeLater(callSetComponentParent);
        }
    }

    /**
     * A non-null parent view means the view is live: the component is created lazily once and
     * added with this view as the layout constraint. A null parent means removal: the wrapper is
     * taken out of its container but kept for reuse.
     */
    void setComponentParent() {
        View parentView = getParent();
        if (parentView != null) {
            Container parent = getContainer();
            if (parent != null) {
                if (wrapper == null) {
                    Component comp = createComponent();
                    // updateTextStyle ignores a null component, so styling may precede the null
                    // check.
                    updateTextStyle(comp);
                    if (comp != null) {
                        createdComponent = comp;
                        wrapper = new Invalidator(this, comp);
                    }
                }
                // The parent check prevents adding the same wrapper twice when setParent repeats.
                if (wrapper != null && wrapper.getParent() == null) {
                    parent.add(wrapper, this);
                }
            }
            // Runs even when no host container exists yet, so the CSS sizes are ready once one
            // appears.
            setPropertiesFromAttributes();
        }
        else if (wrapper != null) {
            Container parent = wrapper.getParent();
            if (parent != null) {
                parent.remove(wrapper);
            }
        }
    }

    public Shape modelToView(int pos, Shape shape, Position.Bias bias) throws BadLocationException {
        int startOffset = getStartOffset();
        int endOffset = getEndOffset();
        // Both ends are valid: the start maps to the left edge and the end to the right edge, each
        // as a zero-width rectangle; e.g. bounds x 10, width 40 gives x 50 for the end offset.
        if (pos >= startOffset && pos <= endOffset) {
            Rectangle r = shape.getBounds();
            if (pos == endOffset) {
                r.x += r.width;
            }
            r.width = 0;
            return r;
        }
        throw new BadLocationException(pos + " not in range " + startOffset +
                                       "," + endOffset, pos);
    }

    public int viewToModel(float x, float y, Shape shape, Position.Bias[] bias) {
        Rectangle alloc = (Rectangle) shape;
        // Clicks left of the midpoint select the start offset, others the end. With x 10 and width
        // 40 the midpoint is 30, so x 25 gives the start and x 30 the end. The bias array needs at
        // least one slot.
        if (x < alloc.x + alloc.width / 2) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }


    /**
     * Fills itself with its single child through a 1x1 GridLayout and turns child revalidation
     * into a layout request on the owning view.
     */
    static class Invalidator extends JComponent {
        Component child;
        private final ResizableComponentView outer;

        Invalidator(ResizableComponentView view, Component child) {
            this.outer = view;
            this.child = child;
            setLayout(new GridLayout(1, 1));
            add(child);
        }

        @Override
        public void invalidate() {
            super.invalidate();
            // Any invalidation, such as the child changing size, makes the text layout re-query
            // this view's spans.
            outer.preferenceChanged(outer, true, true);
            if(getParent() != null)
                getParent().repaint();
        }

        /**
         * Returns the focus manager's default traversal keys, not keys set on this component.
         */
        public Set getFocusTraversalKeys(int id) {
            return KeyboardFocusManager.getCurrentKeyboardFocusManager().
                    getDefaultFocusTraversalKeys(id);
        }

        @Override
        public void scrollRectToVisible(Rectangle rect) {
            try {
                // Scroll requests from inside the embedded component are converted into host
                // coordinates and passed on. Any failure, including a host that is not a JTextPane
                // or is null, is logged instead of thrown.
                JTextPane container = (JTextPane)outer.getContainer();
                Rectangle converted = SwingUtilities.convertRectangle(this, rect, container);
                container.scrollRectToVisible(converted);
            } catch (Exception e) {
                log.error("Failed to update scroll.", e);
            }
        }

        @Override
        public void requestFocus() {
            // Focus requests go straight to the wrapped component.
            child.requestFocus();
        }
    }
}

package com.lorvoria.editlive.java2.editor.layout;

import com.lorvoria.editlive.java2.editor.css.ColorAttributes;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.paint.PaintUtils;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.lists.RectangleListUtils;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.collections.CollectionsUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * View which draws a hr element.
 */
public final class HorizontalRuleView extends View {

    /**
     * The document attributes for this element
     */
    private AttributeSet viewAttributes;


    private int alignment = StyleConstants.ALIGN_LEFT;
    private LengthValue height;
    private LengthValue width;
    private Color color;
    private String noShade;

    private float topMargin;
    private float bottomMargin;
    private float leftMargin;
    private float rightMargin;
    /**
     * Resize handle for the rule. Height resizing is off, so only the width can be dragged.
     */
    private final SectionResizer borderHelper = new SectionResizer(this, null);

    /**
     * Constructor
     *
     * @param elem Element that provides this view
     */
    public HorizontalRuleView(Element elem) {
        super(elem);
        borderHelper.disableHeightResize();
        // The document must be an HTMLDocument, or the cast in loadStyles throws.
        loadStyles();
    }


    public final void setParent(View parent) {
        // The resize helper is pointed at the new parent before the view itself is attached.
        borderHelper.setView(parent);
        super.setParent(parent);
    }

    /**
     * Read the attributes and configure the view accordingly
     */
    private void loadStyles() {
        final StyleSheet styleSheet = ((HTMLDocument) getDocument()).getStyleSheet();
        final AttributeSet elementAttributes = getElement().getAttributes();
        viewAttributes = styleSheet.getViewAttributes(this);

        // Values are reset before reading, so a reload after a style change drops old settings.
        // Centre is the default alignment.
        alignment = StyleConstants.ALIGN_CENTER;
        height = null;
        noShade = null;
        width = null;


        if (viewAttributes == null) {
            topMargin = 0;
            bottomMargin = 0;
            leftMargin = 0;
            rightMargin = 0;
            return;
        }

        final boolean htmlAlignAttributeIsNull = viewAttributes.getAttribute(HTML.Attribute.ALIGN) == null;
        final boolean cssAlignAttributeIsNull = viewAttributes.getAttribute(CSS.Attribute.TEXT_ALIGN) == null;
        final boolean alignAttributeIsNull = htmlAlignAttributeIsNull && cssAlignAttributeIsNull;

        // The rule is centred unless an HTML align or a CSS text-align is present.
        if (alignAttributeIsNull) {
            alignment = StyleConstants.ALIGN_CENTER;
        } else {
            alignment = StyleConstants.getAlignment(viewAttributes);
        }

        noShade = (String) elementAttributes.getAttribute(HTML.Attribute.NOSHADE);

        // Height is read from the element's own attributes, while width comes from the resolved
        // view attributes.
        Object attribute = elementAttributes.getAttribute(CSS.Attribute.HEIGHT);
        if (attribute != null) {
            height = LengthValue.parse(attribute);
        }

        attribute = viewAttributes.getAttribute(CSS.Attribute.WIDTH);
        if (attribute != null) {
            width = LengthValue.parse(attribute);
        }

        Function getAttribute = new Function() {
            public Object apply(Object o) {
                return Maybe.of(viewAttributes.getAttribute(o));
            }
        };
        // Colour sources are tried in order: color, border-color, background-color, then the HTML
        // color attribute.
        Object colorValue = RectangleListUtils.firstMapped(CollectionsUtil.asList(CSS.Attribute.COLOR,
                CSS.Attribute.BORDER_COLOR, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.COLOR), getAttribute)
                .getValue();
        this.color = ColorAttributes.parseColor(colorValue);

        topMargin = readMargin(CSS.Attribute.MARGIN_TOP, viewAttributes);
        bottomMargin = readMargin(CSS.Attribute.MARGIN_BOTTOM, viewAttributes);
        leftMargin = readMargin(CSS.Attribute.MARGIN_LEFT, viewAttributes);
        rightMargin = readMargin(CSS.Attribute.MARGIN_RIGHT, viewAttributes);
    }

    public final int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
                                               int direction, Position.Bias[] biasRet) throws BadLocationException {
        // The caret never stops inside a rule. -1 lets the caller move on to the neighbouring
        // view.
        return -1;
    }

    /**
     * Determines the margin to use for the specified <code>margin</code>
     * attribute.
     *
     * @param margin        The margin to determine.
     * @param a             The AttributeSet to use.
     * @return the margin.
     */
    private static float readMargin(CSS.Attribute margin, AttributeSet a) {
        LengthValue v = LengthValue.parse(a.getAttribute(margin));

        // A margin that is missing or does not parse counts as 0.
        if (v == null) {
            return 0;
        }
        return v.getValue();
    }


    /**
     * Paints the view.
     *
     * @param g     The graphics context to use.
     * @param a     Bounds to draw into.
     */
    public final void paint(Graphics g, Shape a) {
        Rectangle r = ViewUtils.toRectangle(a);
        int x;
        // A 3-pixel gap is kept above and below the rule, the same 3 + 3 counted in
        // getPreferredSpan. Example: height 20, no margins gives y = r.y + 3 and h = 14.
        int y = r.y + 3 + (int) topMargin;
        int availableWidth = r.width - (int) (leftMargin + rightMargin);
        int w = availableWidth;
        int h = r.height - (6 + (int) (topMargin) + (int) bottomMargin);

        if (width != null) {
            // Width is resolved against the width left after the side margins.
            w = (int) width.resolve(w);
        }

        if (height != null) {
            // Height is resolved against the rule width and never drops below 1.
            h = Math.max((int) height.resolve(w), 1);
        }

        switch (alignment) {
            case StyleConstants.ALIGN_CENTER:
                // Example: r.x 0, width 200, margins 10 and 10 give an available width of 180. A
                // 100-wide rule then starts at 0 + 90 - 50 + 10 = 50, centred in 10..190.
                x = r.x + availableWidth / 2 - w / 2 + (int) leftMargin;
                break;
            case StyleConstants.ALIGN_RIGHT:
                x = r.x + r.width - w - (int) rightMargin;
                break;
            default:
                x = r.x + (int) leftMargin;
                break;
        }

        // noshade or any explicit colour gives a solid fill, black when no colour is set.
        if ((noShade != null) || (color != null)) {
            PaintUtils.fillRect(g, x, y, w, h, color == null ? Color.black : color);
        } else {


            // Otherwise a bevel is drawn. The colour named top paints the right and bottom edges,
            // and bottom paints the top and left. On a non-white background, top becomes white.
            Color c = getContainer().getBackground();
            Color bottom = Color.darkGray;
            Color top = Color.lightGray;
            if (c != null) {
                if (!c.equals(Color.white)) {
                    top = Color.white;
                }
            }
            g.setColor(top);
            g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
            g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);


            g.setColor(bottom);
            g.drawLine(x, y, x + w - 1, y);
            g.drawLine(x, y, x, y + h - 1);
        }

        // The painted bounds become the resize handle area.
        r.x = x;
        r.y = y;
        r.width = w;
        r.height = h;

        borderHelper.setHandleSize(r);
    }

    /**
     * Provides size requirements for the given axis.
     *
     * @param axis Axis to determine size requirements for
     * @see View#getPreferredSpan
     */
    public final float getPreferredSpan(int axis) {
        switch (axis) {
            case View.X_AXIS:
                // Preferred width is 1, and the X resize weight of 1 lets the rule stretch to
                // whatever width the row offers.
                return 1;
            case View.Y_AXIS: {
                // Height resolves against 0 here. Example: height 2, no margins gives 2 + 3 + 3 =
                // 8. With no positive height the result is 6, or 8 when noshade is set.
                int baseHeight = (height == null) ? 1 : (int) height.resolve(0);
                if (baseHeight > 0) {
                    return baseHeight + 3 + 3 + topMargin + bottomMargin;
                }
                if (noShade == null) {
                    return 6 + topMargin + bottomMargin;
                }
                return 8 + topMargin + bottomMargin;
            }
            default:
                break;
        }
        throw new IllegalArgumentException("Invalid axis: " + axis);
    }


    /**
     * Determines the resizability of the view along the given axis.  A value of
     * 0 or less is not resizable.
     *
     * @param axis The axis to check the resizability along, either View.X_AXIS or
     *             View.Y_AXIS.
     * @return The resize weight.
     */
    public final int getResizeWeight(int axis) {
        if (axis == X_AXIS) {
            return 1;
        }
        return 0;
    }


    /**
     * Determines the desirability of breaking the view along the given axis.
     *
     * @param axis   May be either X_AXIS or Y_AXIS.
     * @param pos    Provides a hint for the desired location at which the view should
     *               be broken.
     * @param len    Specifies the current length of the view along the given axis.  The
     *               length is the distance from the edge of the view to the pos location
     *               and may be used to determine how much of the view should be visible.
     * @return ForcedBreakWeight along the X axis, otherwise BadBreakWeight.
     */
    public final int getBreakWeight(int axis, float pos, float len) {
        if (axis == View.X_AXIS) {
            // A forced break on X keeps the rule on a line of its own.
            return ForcedBreakWeight;
        } else {
            return BadBreakWeight;
        }
    }


    /**
     * Breaking this view is not supported.
     *
     * @param axis   May be either View.X_AXIS or View.Y_AXIS
     * @param offset Provides a hint for the desired location at which the view should
     *               be broken.
     * @param pos    Specifies the current span of the view's position.
     * @param len    Specifies the current length of the view along the given axis.
     * @return always null.
     */
    public final View breakView(int axis, int offset, float pos, float len) {
        return null;
    }


    public final Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        int start = getStartOffset();
        int end = getEndOffset();
        if ((pos < start) || (pos > end)) {
            return null;
        }
        Rectangle r = a.getBounds();
        // The end offset maps to the right edge and any other valid offset to the left, always as
        // a zero-width caret.
        if (pos == end) {
            r.x += r.width;
        }
        r.width = 0;
        return r;
    }

    public final int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        // Every point maps to the rule's start, with forward bias.
        bias[0] = Position.Bias.Forward;
        return getStartOffset();
    }


    public final AttributeSet getAttributes() {
        // These are the stylesheet's view attributes and may be null.
        return viewAttributes;
    }

    public final void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
        super.changedUpdate(changes, a, f);
        int pos = changes.getOffset();
        // Styles are reloaded only when the change covers this element's whole range.
        if (pos <= getStartOffset() && (pos + changes.getLength()) >= getEndOffset()) {
            loadStyles();
        }
    }
}

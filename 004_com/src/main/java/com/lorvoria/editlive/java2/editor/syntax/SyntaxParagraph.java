/*
 * paint walks the line one character at a time and groups neighbouring characters of equal colour
 * into runs, drawing each run with drawTabbedText so that tabs expand and x advances from one run
 * to the next. Each character's colour comes from the mode SyntaxDocument reports just after it,
 * mapped to one of five fixed colours or to the component's foreground. The font and foreground
 * are taken from the hosting component, falling back to a 12 point monospaced font and black, and
 * every text decoration is switched off. A document that is not a SyntaxDocument is painted by
 * LabelView in the usual way.
 */
package com.lorvoria.editlive.java2.editor.syntax;

import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

/**
 * The view of a line of HTML source: its text in runs coloured by what the syntax scan found
 * (tags, attribute names and values, entities, comments).
 */
public class SyntaxParagraph extends LabelView {

    private static final Color TAG = new Color(0x00, 0x00, 0x99);
    private static final Color ATTRIBUTE = new Color(0x99, 0x33, 0x00);
    private static final Color VALUE = new Color(0x00, 0x66, 0x00);
    private static final Color ENTITY = new Color(0x99, 0x00, 0x99);
    private static final Color COMMENT = new Color(0x80, 0x80, 0x80);

    /**
     * Used only when the view has no container yet or the container has no font set.
     */
    private static final Font DEFAULT_FONT = new Font("Monospaced", Font.PLAIN, 12);

    /**
     * Used only to turn the painted Shape into a Rectangle.
     */
    private final ViewUtils _viewUtils;
    /**
     * A single Segment is refilled by getText for each run in turn, so painting does not allocate
     * a new buffer per run.
     */
    private final Segment _text = new Segment();

    public SyntaxParagraph(Element elem, ViewUtils viewUtils) {
        super(elem);
        _viewUtils = viewUtils;
    }

    /**
     * The source document is a plain one, so there are no character attributes to read; the
     * font and colours come from the text component instead.
     */
    protected void setPropertiesFromAttributes() {
    }

    public Font getFont() {
        Container c = getContainer();
        return (c != null && c.getFont() != null) ? c.getFont() : DEFAULT_FONT;
    }

    public Color getForeground() {
        Container c = getContainer();
        return (c != null && c.getForeground() != null) ? c.getForeground() : Color.black;
    }

    /**
     * Lines start at the left edge; the box of lines would otherwise centre each one.
     */
    public float getAlignment(int axis) {
        return axis == X_AXIS ? 0 : super.getAlignment(axis);
    }

    public Color getBackground() {
        return null;
    }

    public boolean isUnderline() {
        return false;
    }

    public boolean isStrikeThrough() {
        return false;
    }

    public boolean isSubscript() {
        return false;
    }

    public boolean isSuperscript() {
        return false;
    }

    /**
     * The metrics come from the container so they match the font used in paint; the Toolkit serves
     * as a fallback before the view is attached to a component.
     */
    protected FontMetrics getFontMetrics() {
        Container c = getContainer();
        Font f = getFont();
        return c != null ? c.getFontMetrics(f) : Toolkit.getDefaultToolkit().getFontMetrics(f);
    }

    public void paint(Graphics g, Shape a) {
        // A document without syntax modes has nothing to colour, so LabelView paints it.
        if (!(getDocument() instanceof SyntaxDocument)) {
            super.paint(g, a);
            return;
        }
        SyntaxDocument doc = (SyntaxDocument) getDocument();
        Rectangle alloc = _viewUtils.convertToRectangle(a);
        int start = getStartOffset();
        // The view of the last line can end one past the document length, because of the
        // document's implied final newline, so end is clamped to avoid reading beyond the text.
        int end = Math.min(getEndOffset(), doc.getLength());
        g.setFont(getFont());
        int x = alloc.x;
        // drawTabbedText expects a baseline, so y is the top of the allocation plus the font's
        // ascent.
        int y = alloc.y + g.getFontMetrics().getAscent();
        int runStart = start;
        // For "<b>x" this produces one run for "<b>" when all three characters map to TAG, then a
        // separate run for "x" in the foreground colour.
        while (runStart < end) {
            Color color = colorAt(doc, runStart);
            int runEnd = runStart + 1;
            while (runEnd < end && colorAt(doc, runEnd).equals(color)) {
                runEnd++;
            }
            try {
                doc.getText(runStart, runEnd - runStart, _text);
            } catch (BadLocationException e) {
                // If the text cannot be read, painting of the line stops; any runs already drawn
                // remain on screen.
                return;
            }
            g.setColor(color);
            // The return value is the x just past the run, so the next run starts where this one
            // ended; runStart is passed as the offset that tab stops are measured from.
            x = Utilities.drawTabbedText(_text, x, y, g, getTabExpander(), runStart);
            runStart = runEnd;
        }
    }

    /**
     * The colour of the character at pos; the scan's mode after a character is that character's.
     */
    private Color colorAt(SyntaxDocument doc, int pos) {
        short mode;
        try {
            // For example, the character at position 0 is coloured by the mode at position 1.
            mode = doc.getModeAt(pos + 1);
        } catch (BadLocationException e) {
            // If the scan cannot report a mode for this offset, the character is drawn as plain
            // text.
            mode = SyntaxContent.NORMAL;
        }
        switch (mode) {
            case SyntaxContent.LT:
            case SyntaxContent.LT_SLASH:
            case SyntaxContent.TAG_NAME:
            case SyntaxContent.END_TAG_NAME:
            case SyntaxContent.GT:
            case SyntaxContent.BANG:
                return TAG;
            case SyntaxContent.ATTR:
            case SyntaxContent.END_ATTR:
            case SyntaxContent.EQUALS:
            case SyntaxContent.END_EQUALS:
                return ATTRIBUTE;
            case SyntaxContent.START_QUOTE:
            case SyntaxContent.QUOTE:
            case SyntaxContent.END_QUOTE:
                return VALUE;
            case SyntaxContent.START_ENTITY:
            case SyntaxContent.NUMERIC_ENTITY:
            case SyntaxContent.NAMED_ENTITY:
            case SyntaxContent.END_ENTITY:
                return ENTITY;
            case SyntaxContent.BANG_DASH:
            case SyntaxContent.START_COMMENT:
            case SyntaxContent.COMMENT:
            case SyntaxContent.COMMENT_DASH:
            case SyntaxContent.COMMENT_DOUBLE_DASH:
            case SyntaxContent.END_COMMENT:
                return COMMENT;
            // Any mode not listed above is ordinary text and uses the component's foreground
            // colour.
            default:
                return getForeground();
        }
    }
}

/*
 * Border settings for table, row and cell elements, built on BorderPainter's fields.
 * parseAttributes lets the superclass read the style first, then fills only values still at their
 * unset markers (-1 for widths and styles, null for colors) from the HTML border and cellspacing
 * attributes and per-kind defaults. Last, when the command handler has gridlines on, every side
 * still without width gets a thin gray line. The constructor parses once the handler is stored,
 * since the gridline step reads it.
 */
package com.lorvoria.editlive.java2.editor.view;

import com.lorvoria.editlive.common.EditorCommandHandler;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class TableBorderView extends BorderPainter {

    private static final Color DEFAULT_BORDER_COLOR = Color.gray;

    /** 0 = table, 1 = row, 2 = cell, -1 = anything else. */
    protected int elementKind = -1;
    /**
     * May be null, in which case the gridline step never applies.
     */
    private EditorCommandHandler commandHandler;

    public TableBorderView(EditorCommandHandler commandHandler, Element el, View parent) {
        super(el, parent);
        this.commandHandler = commandHandler;
        // Runs after commandHandler is assigned, as the gridline check below needs it.
        parseAttributes();
    }

    /** Parses attribute set. */
    public void parseAttributes() {
        super.parseAttributes();
        AttributeSet attr = element.getAttributes();
        Object tagName = element.getAttributes().getAttribute(AttributeSet.NameAttribute);
        // Tags are matched by identity against the shared HTML.Tag constants; other tags leave
        // elementKind as it was.
        if (tagName == HTML.Tag.TABLE)
            elementKind = 0;
        else if (tagName == HTML.Tag.TR)
            elementKind = 1;
        else if (tagName == HTML.Tag.TD || tagName == HTML.Tag.TH)
            elementKind = 2;


        // The HTML border attribute is used only when the style gave no width; if present, the
        // width starts at 1 for any element kind.
        if (borderWidth == -1 && attr.getAttribute(HTML.Attribute.BORDER) != null) {
            borderWidth = 1;
            if (elementKind == 0) {
                try {
                    // For example, border="3" gives 3, while a value that is not a number keeps
                    // the width at 1.
                    borderWidth = Integer.parseInt(attr.getAttribute(HTML.Attribute.BORDER).toString());
                } catch (NumberFormatException nfe) {
                }
            } else if (elementKind == 2) {
                // A cell uses its own cellspacing attribute; without one its width stays 1.
                if (attr.getAttribute(HTML.Attribute.CELLSPACING) != null) {
                    int border = 0;
                    if (attr.getAttribute(HTML.Attribute.BORDER) != null) {
                        try {
                            border = Integer.parseInt(attr.getAttribute(HTML.Attribute.BORDER).toString());
                        } catch (NumberFormatException nfe) {
                        }
                    }
                    try {
                        int cellspacing = Integer.parseInt(attr.getAttribute(HTML.Attribute.CELLSPACING).toString());
                        // Traced: cellspacing 4 gives 4; cellspacing 0 with border 0 gives 0, so
                        // no border is drawn; cellspacing 0 with border 2 keeps 1.
                        if (cellspacing > 0 || border == 0)
                            borderWidth = cellspacing;
                    } catch (NumberFormatException nfe) {
                    }
                }
            }
        }

        // Defaults below are filled in only for borders that will be visible.
        if (borderWidth > 0) {
            if (borderStyle == -1) {
                // Rows get a different default style code from tables and cells; an element of any
                // other kind keeps -1.
                switch (elementKind) {
                    case 0:
                        borderStyle = 9;
                        break;
                    case 1:
                        borderStyle = 6;
                        break;
                    case 2:
                        borderStyle = 9;
                        break;
                }
            }
            // With no color given, a table gets lighter top and left sides while rows and cells
            // get lighter right and bottom sides, so their shading runs in opposite directions.
            if (borderColor == null) {
                borderColor = Color.gray;
                if (topColor == null && (elementKind == 0)) {
                    topColor = borderColor.brighter();
                }
                if (rightColor == null && (elementKind != 0)) {
                    rightColor = borderColor.brighter();
                }
                if (bottomColor == null && (elementKind != 0)) {
                    bottomColor = borderColor.brighter();
                }
                if (leftColor == null && (elementKind == 0)) {
                    leftColor = borderColor.brighter();
                }
            } else {
                // With a color given, a table darkens only unset bottom and right sides, while
                // rows and cells always get black top and left sides, replacing any color set
                // there.
                if (elementKind == 0) {
                    if (bottomColor == null)
                        bottomColor = borderColor.darker();

                    if (rightColor == null)
                        rightColor = borderColor.darker();
                } else {
                    topColor = Color.black;
                    leftColor = Color.black;
                }
            }
        }

        // Applies to any element kind, and each side is judged alone, so only sides with no
        // positive width are replaced.
        if (commandHandler != null && commandHandler.getGridlines()) {
            if (borderWidth <= 0) {
                borderWidth = 1;
                borderColor = DEFAULT_BORDER_COLOR;
                borderStyle = 3;
            }
            if (leftWidth <= 0) {
                leftWidth = 1;
                leftColor = DEFAULT_BORDER_COLOR;
                leftStyle = 3;
            }
            if (rightWidth <= 0) {
                rightWidth = 1;
                rightColor = DEFAULT_BORDER_COLOR;
                rightStyle = 3;
            }
            if (topWidth <= 0) {
                topWidth = 1;
                topColor = DEFAULT_BORDER_COLOR;
                topStyle = 3;
            }
            if (bottomWidth <= 0) {
                bottomWidth = 1;
                bottomColor = DEFAULT_BORDER_COLOR;
                bottomStyle = 3;
            }
        }
    }

}

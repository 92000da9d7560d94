/*
 * Turns a horizontal drag of a text field view into an HTML size attribute, counting columns as
 * the dragged width divided by the pixel width of 'm' in the field's font. Vertical dragging is
 * switched off in the constructor, and the height lists make no attribute change. The tip text
 * shows the new column count, a fixed row count of 1 and the change in columns.
 */
package com.lorvoria.editlive.java2.editor.views.forms;

import com.lorvoria.editlive.java2.editor.views.Resizer;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class TextFieldResizer extends Resizer
{
    final JTextField _textField;

    public TextFieldResizer(View view, JTextField tf)
    {
        super(view, null);
        _textField = tf;
        setAllowResizeNorthSouth(false);
    }

    public MutableAttributeSet getHeightAddList(int newHeight)
    {
        return asf.ordered();
    }

    public List getHeightRemoveList()
    {
        return new ArrayList(4);
    }

    public MutableAttributeSet getWidthAddList(int newWidth)
    {
        MutableAttributeSet add = asf.ordered();
        // For example, a width of 100 with an 'm' 10 pixels wide gives a size of "10".
        add.addAttribute(HTML.Attribute.SIZE, String.valueOf(calcCols(newWidth)));
        return add;
    }

    public List getWidthRemoveList()
    {
        // The old size is listed for removal so that the value from getWidthAddList replaces it.
        List remove = new ArrayList(4);
        remove.add(HTML.Attribute.SIZE);
        return remove;
    }

    protected String getTipText(int newWidth, int oldWidth)
    {
        // Widths 100 and 70 with a 10-pixel 'm' give "10 x 1(3, 0)": 10 columns, 1 row, a change
        // of 3 columns and no change in rows.
        return new StringBuffer()
                .append(calcCols(newWidth))
                .append(" x ").append('1').append('(')
                .append(calcCols(newWidth) - calcCols(oldWidth))
                .append(", ").append('0').append(')')
                .toString();
    }

    public int calcCols(int width)
    {
        FontMetrics metrics = _textField.getFontMetrics(_textField.getFont());
        // Integer division rounds down, so any width under one 'm', including zero or negative
        // widths, still gives 1 column.
        return Math.max(width / metrics.charWidth('m'), 1); // always at least a single col
    }
}

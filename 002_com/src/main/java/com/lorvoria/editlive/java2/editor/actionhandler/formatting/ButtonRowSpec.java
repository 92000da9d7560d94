/*
 * Holds the settings for one row of menu buttons: a group number, an icon, row and column spans,
 * column widths, a column limit, and two functions that build the row's items, one for a popup and
 * one for a menu. Instances come only from the static create method, which passes its arguments
 * unchanged to the private constructor.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public final class ButtonRowSpec {

    public final int group;
    public final Icon icon;
    public final int rowSpan;
    public final int colSpan;
    /**
     * The array is stored as given, not copied, so later writes to the caller's array show through
     * this field.
     */
    public final int[] columnWidths;
    public final int maxColumns;
    /**
     * The builders take Unit, so the item lists are produced when a caller applies the function,
     * not when the spec is created.
     */
    public final Function<Unit, List<JMenuItem>> popupBuilder;
    public final Function<Unit, List<JMenuItem>> menuBuilder;

    private ButtonRowSpec(
            final int group,
            final Icon icon,
            final int rowSpan,
            final int colSpan,
            final int[] columnWidths,
            final int maxColumns,
            final Function<Unit, List<JMenuItem>> popupBuilder,
            final Function<Unit, List<JMenuItem>> menuBuilder)
    {
        this.group = group;
        this.icon = icon;
        this.rowSpan = rowSpan;
        this.colSpan = colSpan;
        this.columnWidths = columnWidths;
        this.maxColumns = maxColumns;
        this.popupBuilder = popupBuilder;
        this.menuBuilder = menuBuilder;
    }

    public static ButtonRowSpec create(
            final int group,
            final Icon icon,
            final int rowSpan,
            final int colSpan,
            final int[] columnWidths,
            final int maxColumns,
            final Function<Unit, List<JMenuItem>> popupBuilder,
            final Function<Unit, List<JMenuItem>> menuBuilder)
    {
        // Arguments are passed through in the same order, with no checks on spans, widths or
        // nulls.
        return new ButtonRowSpec(group, icon, rowSpan, colSpan, columnWidths, maxColumns, popupBuilder, menuBuilder);
    }
}

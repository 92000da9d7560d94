/*
 * Renders each style combo entry as a panel with the style name on the left, drawn in that style's
 * own font and colours, and an icon on the right marking span styles apart from paragraph styles.
 * Styles are looked up in the stored editor's HTML stylesheet, falling back to the action
 * handler's item list for the event to map a display name to a style name. The same panel is
 * rebuilt and returned for every cell, and while rendering dropdown rows it also widens the
 * combo's popup so wide entries fit.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.StyleSheet;

public class StyleComboRenderer extends JPanel implements ListCellRenderer {
    private Icon paraIcon;

    private Icon charIcon;

    /**
     * Read on every render to find the popup to widen and to copy the combo's enabled state.
     */
    private JComboBox _combo;

    private EditorCommandHandler _edCommand;

    private ActionHandler _handler;

    /**
     * Key passed to the action handler to fetch the item list used when a name is not itself a
     * stylesheet style.
     */
    private String _event;

    /**
     * Fixed preferred height of the text label for styled dropdown rows.
     */
    private static int CELL_HEIGHT = 33;

    public StyleComboRenderer(JComboBox combo, EditorCommandHandler edComm, ActionHandler handler, String event) {
        _combo = combo;
        _edCommand = edComm;
        setOpaque(true);
        setLayout(new BorderLayout());
        // Icons are resolved relative to this class's package on the classpath.
        paraIcon = new ImageIcon(getClass().getResource("images/para12.gif"));
        charIcon = new ImageIcon(getClass().getResource("images/char12.gif"));
        setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
        _event = event;
        _handler = handler;
    }

    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus)
    {
        // The one panel is reused for every cell, so the previous cell's labels must be removed or
        // they would pile up.
        removeAll();
        // A null value, as with no selection, is shown and looked up as "Normal".
        if(null == value){
            value = new String("Normal");
        }
        JLabel textLabel;
        // Only the "span" prefix is cut, so "span.note" is shown as ".note".
        if(value.toString().toLowerCase().startsWith("span.")){
            textLabel = new JLabel(value.toString().substring("span".length()));
        } else {
            textLabel = new JLabel(value.toString());
        }
        textLabel.setHorizontalTextPosition(JLabel.LEFT);
        textLabel.setHorizontalAlignment(JLabel.LEFT);
        JLabel iconLabel;
        // Index -1 is the combo's closed display area, which gets an empty icon label.
        if(index >= 0){
            // This test has no dot, so any name beginning "span" gets the character icon.
            if(value.toString().toLowerCase().startsWith("span")){
                iconLabel = new JLabel(charIcon);
            } else {
                iconLabel = new JLabel(paraIcon);
            }
        } else{
            iconLabel = new JLabel();
        }


        iconLabel.setHorizontalAlignment(JLabel.RIGHT);

        // Only unselected cells take the list's colours; for selected cells the colours are left
        // as they are here.
        if (!isSelected) {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            textLabel.setBackground(list.getBackground());
            textLabel.setForeground(list.getForeground());
            iconLabel.setBackground(list.getBackground());
            iconLabel.setForeground(list.getForeground());
        }

        setFont(list.getFont());
        textLabel.setFont(list.getFont());

        StyleSheet ss = null;
        AttributeSet set = null;

        // Style lookup happens only when an editor with an HTML document is stored; otherwise the
        // list font is kept.
        if (_edCommand.getStoredEditor() != null &&
            _edCommand.getStoredEditor().htmlDoc != null) {

            ss = _edCommand.getStoredEditor().htmlDoc.getStyleSheet();
            set = ss.getStyle(value.toString());
            if (set == null) {
                String val = value.toString();

                // Each item is a Hashtable with "text" and "value" keys; a case-insensitive match
                // on "text" gives the style name in "value", tried first as a style and then,
                // lowercased, as a rule.
                List items = _handler.getItemsIn(_event);
                Iterator i = items.iterator();
                while (i.hasNext()) {
                    Hashtable def = (Hashtable) i.next();

                    if (val.equalsIgnoreCase(def.get("text").toString())) {
                        set = ss.getStyle(def.get("value").toString());
                        if(set == null) {
                            set = ss.getRule(def.get("value").toString().toLowerCase());
                            break;
                        }
                    }
                }
            }
        }
        // Only dropdown rows are drawn in the style's font; the closed display area keeps the list
        // font.
        if (set != null && ss != null && index != -1) {
            Font f = _edCommand.getStoredEditor().htmlDoc.getStyleSheet().getFont(set);

            // The font size here can be outrageous, so shrink it to
            // a more reasonable size for our combo box.

            if (f.getSize() > 26)
                f = f.deriveFont(26.0f);



            if (f != null) {
                textLabel.setFont(f);
                setFont(f);

                textLabel.setForeground(ss.getForeground(set));
                textLabel.setBackground(ss.getBackground(set));

                Toolkit kit = textLabel.getToolkit();
                FontMetrics fm = kit.getFontMetrics(f);
                Rectangle2D bounds =
                    fm.getStringBounds(textLabel.getText(),
                    textLabel.getGraphics());

                // Width is the text's pixel width plus 25 of padding, so 100 pixels of text gives
                // a 125 by 33 label.
                int newWidth = (int)bounds.getWidth();
                newWidth += 25;
                textLabel.setPreferredSize(new Dimension(newWidth, CELL_HEIGHT));
                // The popup is taken as the combo UI's first accessible child; with the extra 34
                // the 100-pixel example asks for 159, and the popup only ever grows.
                if (_combo.getUI().getAccessibleChildrenCount(_combo) > 0
                    && _combo.getUI().getAccessibleChild(_combo, 0) instanceof JPopupMenu) {
                    JPopupMenu popup =
                        (JPopupMenu)_combo.getUI().getAccessibleChild(_combo, 0);
                    newWidth += 34;
                    int oldWidth = popup.getWidth();
                    if (newWidth > oldWidth && popup.getHeight() > 0 ) // a height of 0 means the popup is not laid out yet
                        popup.setPreferredSize(new Dimension(newWidth, popup.getHeight()));
                }

            }
        }

        // Dropdown rows get a 3-pixel outer band, empty when unselected and in the selection
        // colour when selected, around a 1-pixel light grey line.
        if (index != -1) {
            if (!isSelected) {
                setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(3, 3, 3, 3),
                        BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1)));

            } else {
                setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(list.getSelectionBackground(), 3),
                        BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1)));

            }
        } else {
            setBorder(BorderFactory.createEmptyBorder());
        }

        add(textLabel, BorderLayout.WEST);
        add(iconLabel, BorderLayout.EAST);

        // Mirrors the combo's enabled state so a disabled combo shows greyed entries.
        textLabel.setEnabled(_combo.isEnabled());
        iconLabel.setEnabled(_combo.isEnabled());
        setEnabled(_combo.isEnabled());

        return this;
    }
}

/*
 * A combo box whose items are raw HTML alignment strings but whose displayed text comes from
 * localized Languages entries. One constructor chooses between the image set (left, right, top,
 * middle, bottom) and the general left/center/right set. The other constructor accepts any model.
 * Both install AlignmentRenderer, which maps each known string to its localized label.
 */
package com.lorvoria.editlive.util.gui;

import com.lorvoria.editlive.languages.Languages;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class AlignmentComboBox
        extends JComboBox
{

    public AlignmentComboBox(boolean imageAlignmentOptions)
    {
        if (imageAlignmentOptions)
        {
            // The leading null item stands for no alignment chosen. The renderer shows a localized
            // label for it instead of an empty cell.
            setModel(new DefaultComboBoxModel(new String[] {
                    null, "left", "right", "top", "middle", "bottom" }));
        }
        else
        {
            setModel(createAlignmentComboBoxModel());
        }
        setRenderer(new AlignmentRenderer());
    }

    public AlignmentComboBox(ComboBoxModel model)
    {
        super(model);
        setRenderer(new AlignmentRenderer());
    }
    
    /**
     * Public and static so other code can build the same left/center/right model, for example to
     * pass to the ComboBoxModel constructor.
     */
    public static DefaultComboBoxModel createAlignmentComboBoxModel()
    {
        return new DefaultComboBoxModel(new String[] {
                null, "left", "center", "right" });
    }

    protected static class AlignmentRenderer
            extends DefaultListCellRenderer
    {

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // The superclass call sets colours, font and selection highlighting; only the text is
            // replaced afterwards. A value that matches none of the branches below keeps the
            // toString text the superclass set.
            super.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);
            if (value == null)
            {
                setText(Languages.getString(51));
            }
            else
            if (value.equals("left"))
            {
                setText(Languages.getString(97));
            }
            else
            if (value.equals("center"))
            {
                setText(Languages.getString(34));
            }
            else
            if (value.equals("right"))
            {
                setText(Languages.getString(214));
            }
            else
            if (value.equals("top"))
            {
                setText(Languages.getString(249));
            }
            else
            if (value.equals("middle"))
            {
                setText(Languages.getString(111));
            }
            else
            if (value.equals("bottom"))
            {
                setText(Languages.getString(27));
            }
            return this;
        }

    }

}

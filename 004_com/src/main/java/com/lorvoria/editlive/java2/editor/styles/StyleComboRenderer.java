/*
 * Renders each entry of a style combo box as a panel with a text label before an icon label, using
 * the font, colours and border stored as values on the entry's action. A null value is shown as an
 * action named "Normal". Repeated calls with the same value, index, selection and focus return the
 * panel as last built, without rebuilding its children. Index -1, the combo's closed display, uses
 * the list's own colours. On platforms other than Mac, an entry whose font is wider than the popup
 * can widen the combo's popup.
 */
package com.lorvoria.editlive.java2.editor.styles;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class StyleComboRenderer extends JPanel implements ListCellRenderer
{
  /**
   * Kept only to reach the combo's popup when an entry needs more width.
   */
  private final JComboBox _combo;

  /**
   * Preferred height of entries whose "border" value is TRUE.
   */
  public static final int CELL_HEIGHT = 33;
  /**
   * Width of the outer border: selection-coloured when selected, empty space otherwise, so
   * bordered entries do not shift.
   */
  public static final int CELL_BORDER = 3;
  
  private Object _lastValue;
  /**
   * Starts at -2 because -1 is a real index, the closed display, so the first call never matches
   * the cache.
   */
  private int _lastIndex = -2;
  private boolean _lastWasSelected;
  private boolean _lastHasFocus;



  public StyleComboRenderer(JComboBox combo)
  {
    _combo = combo;

    setOpaque(true);
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
  }

  public Component getListCellRendererComponent(JList list,
                                                Object value,
                                                int index,
                                                boolean isSelected,
                                                boolean cellHasFocus)
  {
    JComponentFactory.setComponentOrientation(this);

    // The value is compared by identity, so only the same action object reuses the built panel.
    if (value == _lastValue && _lastIndex == index && _lastWasSelected == isSelected && _lastHasFocus == cellHasFocus)
    {
      return this;
    }

    _lastValue = value;
    _lastIndex = index;
    _lastWasSelected = isSelected;
    _lastHasFocus = cellHasFocus;

    // The labels are rebuilt on every call that misses the cache, so the old ones are removed
    // first.
    removeAll();
    if (value == null)
    {
      value = new LorvoriaAction("Normal");
    }
    
    LorvoriaAction action = (LorvoriaAction) value;

    // Uses identity, so only the Boolean.TRUE constant marks a heading.
    boolean isHeading = Boolean.TRUE == action.getValue("IS_STYLE_HEADING");
    
    JLabel textLabel;
    
    String text = (String) action.getValue(Action.NAME);
    
    textLabel = new JLabel(text);
    if (isHeading)
    {
      textLabel.setHorizontalTextPosition(SwingConstants.CENTER); 
      textLabel.setHorizontalAlignment(SwingConstants.CENTER);
    }
    textLabel.setComponentOrientation(list.getComponentOrientation());
    JLabel iconLabel;
    // Icons appear only in the dropped-down list, not in the closed display.
    if (index >= 0 )
    {
      Icon icon = (Icon) action.getValue(Action.SMALL_ICON);
      iconLabel = (icon != null) ? new JLabel(icon) : new JLabel();
    }
    else
    {
      iconLabel = new JLabel();
    }
    
    iconLabel.setComponentOrientation(list.getComponentOrientation());
    
      setFont(list.getFont());
      textLabel.setFont(list.getFont());

    // Start with a standard look
    if (index == -1)
    {
      if (isSelected)
      {
        textLabel.setForeground(list.getSelectionForeground());
        textLabel.setBackground(list.getSelectionBackground());
        setBackground(list.getSelectionBackground());
      }
      else
      {
        textLabel.setForeground(list.getForeground());
        textLabel.setBackground(list.getBackground());
        setBackground(list.getBackground());
        }
    }
    else
    {
      Font f = (Font)action.getValue("fontface");
      if (f != null)
      {
        textLabel.setFont(f);
        setFont(f);
        // Measure the text width with the font metrics of the style's font
        Toolkit kit = textLabel.getToolkit();
        FontMetrics fm = kit.getFontMetrics(f);
        // The label's width is the text width plus 25; e.g. 80 pixels of text gives 105.
        Rectangle2D bounds = fm.getStringBounds(textLabel.getText(), textLabel.getGraphics());
        int newWidth = (int)bounds.getWidth();
        newWidth = newWidth + 25;
        if(Boolean.TRUE.equals(action.getValue("border")))
        {
          // Only bordered entries get a fixed height; other entries keep the label's natural
          // height.
          textLabel.setPreferredSize(new Dimension(newWidth,CELL_HEIGHT));
        }
        //Expand the width of the drop-down if the current cell text width > drop-down width
        if(!VersionUtils.IS_MAC)
        {
          if (_combo.getUI().getAccessibleChildrenCount(_combo) > 0)
          {
            if(_combo.getUI().getAccessibleChild(_combo,0) instanceof JPopupMenu)
            {
              JPopupMenu popup = (JPopupMenu)_combo.getUI().getAccessibleChild(_combo,0);
              // Adds 34 more (80 pixels of text gives 139), applied only when wider than the popup
              // and once the popup has a height.
              newWidth = newWidth + 34;
              int oldWidth = popup.getWidth();
              if(newWidth > oldWidth && popup.getHeight() > 0)
              {
                popup.setPreferredSize(new Dimension(newWidth,popup.getHeight()));
              }
            }
          }
        }
      }
      // Each colour falls back to the list's colour when the action holds none.
      if (action.getValue("foregroundcolor") != null)
      {
        textLabel.setForeground((Color)action.getValue("foregroundcolor"));
      }
      else
      {
        textLabel.setForeground(list.getForeground());
      }
      if (action.getValue("backgroundcolor") != null)
      {
        textLabel.setBackground((Color)action.getValue("backgroundcolor"));
        setBackground((Color)action.getValue("backgroundcolor"));
      }
      else
      {
        textLabel.setBackground(list.getBackground());
        setBackground(list.getBackground());
      }
    }

    setForeground(list.getForeground());
    iconLabel.setBackground(list.getBackground());
    iconLabel.setForeground(list.getForeground());

    if (isHeading)
    {
      // For headings the "border" value is cast to a Border, so the Boolean check above is false
      // for them.
      setBorder((Border) action.getValue("border"));
    }
    else if (index != -1)
    {
      // Bordered entries show a 1-pixel light gray frame, surrounded by the selection colour when
      // selected and by empty space otherwise.
      if(Boolean.TRUE.equals(action.getValue("border")))
      {
        if (isSelected)
        {
          setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(list.getSelectionBackground(), CELL_BORDER),
                                                       BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1)));
        }
        else
        {
          setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(CELL_BORDER,CELL_BORDER,CELL_BORDER,CELL_BORDER),
                                                       BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1)));
        }
      }
      else
      {
        setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
        if (isSelected)
        {
          setBackground(list.getSelectionBackground());
          setForeground(list.getSelectionForeground());
          textLabel.setBackground(list.getSelectionBackground());
          textLabel.setForeground(list.getSelectionForeground());
          iconLabel.setBackground(list.getSelectionBackground());
          iconLabel.setForeground(list.getSelectionForeground());
        }
      }
    }
    else
    {
      // The closed display gets no border.
      setBorder(null);
      }
    // The line-relative positions follow the component orientation, so right-to-left lists swap
    // text and icon.
    add(textLabel, BorderLayout.BEFORE_LINE_BEGINS);
    add(iconLabel, BorderLayout.AFTER_LINE_ENDS);

    // Only an explicit FALSE disables the entry; a missing value leaves it enabled.
    boolean enabled = !Boolean.FALSE.equals(action.getValue("ENABLED"));
        setEnabled(enabled);
    return this;
      }

}

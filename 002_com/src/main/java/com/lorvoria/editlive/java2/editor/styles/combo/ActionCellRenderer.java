/*
 * Draws each entry of a style combo box from a LorvoriaAction, falling back to an action named
 * "Normal" for any other value. The closed combo's own display (index -1) goes to an optional
 * delegate renderer, or else to a plain label. List rows become either a centred heading between
 * black rules or a panel holding the action's text, font, colours and icon. Every call builds
 * fresh components and then places the result inside one shared wrapper panel, so the returned
 * component is only good until the next call.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.text.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Renders LorvoriaAction entries of a style combo. A value that is not an action renders as a new
 * action named "Normal".
 */
public final class ActionCellRenderer implements ListCellRenderer {

  /** Optional delegate used to render the value shown in the combo box itself (index -1). */
  private final Option2<ListCellRenderer> rendererHolder;
  /**
   * When true, the index -1 label gets a white opaque background; otherwise it is transparent.
   */
  private final boolean opaqueLabels;
  /**
   * Single wrapper reused by every call; its child is replaced each time.
   */
  private final JPanel panel = new JPanel(new GridLayout());

  private static final Color BACKGROUND_COLOR = Color.WHITE;
  private static final Color FOREGROUND_COLOR = Color.BLACK;

  public ActionCellRenderer(Option2<ListCellRenderer> rendererHolder, boolean opaqueLabels) {
    this.rendererHolder = rendererHolder;
    this.opaqueLabels = opaqueLabels;
  }

  public final Component getListCellRendererComponent(final JList list, Object value, final int index, final boolean selected, final boolean focused) {
    final ComponentOrientation componentOrientation = list.getComponentOrientation();
    LorvoriaAction action = value instanceof LorvoriaAction ? (LorvoriaAction) value : new LorvoriaAction("Normal");
    final String fullText = action.toString();
    // Rows show at most 40 characters; the tooltip further down shows the text cut at 200 instead.
    final String text = StringUtils.abbreviateEllipsis(fullText, 40);
    Component c;
    if (index == -1) {
      // Hands the delegate the abbreviated text string rather than the action, so the delegate
      // renders only the name.
      Function f = new Function() {
        public final Object apply(Object arg) {
          ListCellRenderer r = (ListCellRenderer) arg;
          return r.getListCellRendererComponent(list, text, index, selected, focused);
        }
      };
      final JLabel label = ComponentFactory.createLabel(componentOrientation, text);
      if (opaqueLabels) {
        label.setBackground(BACKGROUND_COLOR);
        label.setOpaque(true);
      } else {
        label.setOpaque(false);
      }
      // With a delegate present its component is used; the label built above is the fallback.
      c = (Component) rendererHolder.mapOr(f, label);
    } else {
      // Compared by identity, so only the Boolean.TRUE constant marks a heading row; headings
      // ignore selection and carry no font, colour or icon.
      if (Boolean.TRUE == action.getValue("IS_STYLE_HEADING")) {
        JPanel headingPanel = createPanel(componentOrientation);
        // A 1px empty gap outside a 2px black line above and below the heading.
        headingPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0),
                                             BorderFactory.createMatteBorder(2, 0, 2, 0, Color.BLACK)));
        JLabel label = ComponentFactory.createLabel(componentOrientation, text);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        headingPanel.add(label, BorderLayout.CENTER);
        c = headingPanel;
      } else {
        final JLabel rendererComponent = ComponentFactory.createLabel(componentOrientation, text);

        rendererComponent.setFont((java.awt.Font) action.getValue(LorvoriaAction.FONT));
        // Row height is fixed at 33 pixels while the width stays the label's own preferred width.
        rendererComponent.setPreferredSize(new Dimension(rendererComponent.getPreferredSize().width, 33));

        rendererComponent.setForeground(Option2.ofNullable((Color) action.getValue("foregroundcolor")).orValue(FOREGROUND_COLOR));
        JLabel iconLabel = ComponentFactory.createIconLabel((javax.swing.Icon) action.getValue(javax.swing.Action.SMALL_ICON));

        final JPanel panel = createPanel(componentOrientation);
        panel.setToolTipText(StringUtils.abbreviateEllipsis(fullText, 200));
        // The outer 3px ring uses the list's selection colour when selected and white otherwise;
        // inside it a 1px light grey line frames every row.
        panel.setBorder(selected ?
                BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(list.getSelectionBackground(), 3), BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1)) :
                BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(BACKGROUND_COLOR, 3), BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1))
        );
        final Option2<Color> backgroundColor = Option2.ofNullable((Color) action.getValue("backgroundcolor"));
        panel.setBackground(backgroundColor.orValue(BACKGROUND_COLOR));
        panel.add(rendererComponent, BorderLayout.CENTER);
        panel.add(iconLabel, BorderLayout.LINE_END);

        c = panel;
      }
    }
    final Component component = c;
    // Clearing first keeps the shared wrapper to one child, since the grid layout would otherwise
    // add a cell per call.
    this.panel.removeAll();
    this.panel.add(component);
    return this.panel;
  }

  private static JPanel createPanel(ComponentOrientation orientation) {
    JPanel ret = new JPanel(new BorderLayout());
    ret.setComponentOrientation(orientation);
    ret.setOpaque(true);
    return ret;
  }
}

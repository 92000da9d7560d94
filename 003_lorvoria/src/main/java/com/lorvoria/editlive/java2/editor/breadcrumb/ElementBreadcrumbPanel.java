/*
 * Shows, as a row of buttons, the chain of elements from the one carried by a broadcaster event up
 * to its outermost ancestor below body or html, with the innermost button selected. raiseEvent
 * drives showElementPath, which reuses existing ElementButton components, removes the rest and
 * appends new buttons as needed. A click, or a popup trigger on a button, broadcasts that button's
 * element back through the same command handler. A popup trigger also shows the shared popup menu
 * at the press point. The popupMenu field is shared by showPopup, showElementPath and removeAll,
 * and the last two hide it and drop it whenever the row is rebuilt or cleared.
 */
package com.lorvoria.editlive.java2.editor.breadcrumb;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.editor.button.ElementButton;
import com.lorvoria.editlive.java2.editor.menu.ElementPopupMenu;
import com.lorvoria.editlive.java2.editor.toolbar.ElementNamer;
import com.lorvoria.editlive.java2.editor.toolbar.style.StyleColors;
import com.lorvoria.editlive.java2.editor.toolbar.style.config.DisplayConfig;
import com.lorvoria.editlive.java2.editor.toolbar.style.config.DisplayConfigReader;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.version.info.VersionInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * The breadcrumb panel which shows the element path of the
 * current selection or caret.
 */
public final class ElementBreadcrumbPanel extends JPanel implements EventListener, ActionListener, MouseListener {

  private final EditorCommandHandler commandHandler;
  private final ElementNamer elementNamer;
  /**
   * One popup menu instance built from the handler's popup actions; showPopup hands this same
   * object to popupMenu each time.
   */
  private final ElementPopupMenu menuFactory;
  /**
   * Non-null only while a popup has been shown and not yet dismissed by showElementPath or
   * removeAll.
   */
  private JPopupMenu popupMenu;
  private final DisplayConfig displayConfig;

  public ElementBreadcrumbPanel(EditorCommandHandler commandHandler, VersionInfo versionInfo, boolean embedded) {
    this.commandHandler = commandHandler;
    elementNamer = this.commandHandler.getElementNamer();
    menuFactory = new ElementPopupMenu(this.commandHandler.getActionHandler().getPopupMenuActions());

    ComponentFactory.applyOrientation(this);
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    // Read with the shared VersionInfoHolder value, while the edition check below uses the
    // versionInfo argument instead.
    displayConfig = DisplayConfigReader.read(commandHandler.getConfig().getRootConfigItem(), VersionInfoHolder.VERSION_INFO);
    if (displayConfig.modernStyle) {
      // The background and border are left out only for the embedded desktop edition
      if (!(VersionUtils.isDesktopEdition(versionInfo) && embedded)) {
        setBackground(StyleColors.BACKGROUND);
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(7566195)));
      }
      // In modern style the panel is made non-opaque in every edition, including when a background
      // was set just above.
      setOpaque(false);
    }
    // Called so the empty panel already holds the height strut; it must come after displayConfig
    // is assigned, because removeAll calls createButton, which reads that field.
    removeAll();
    // Registered last, so events only arrive once every field is set.
    this.commandHandler.broadcaster.addListener(this);
  }

  public void raiseEvent(TextEvent textEvent) {
    // Only commands 30 and 207 act; 30 clears the row, 207 shows the path of the event's extra
    // object, and every other command is ignored.
    switch (textEvent.getActionCommand()) {
      case 30:
        showElementPath(null);
        break;
      case 207:
        showElementPath(textEvent.getExtraObject());
        break;
    }
  }

  /**
   * An event has been coming from one of our buttons telling us that it has been
   * selected, fire an appropriate event at the broadcaster. 
   * 
   * @param actionEvent The buttons action event.
   */
  public void actionPerformed(ActionEvent actionEvent) {
    AbstractButton source = (AbstractButton) actionEvent.getSource();
    // showElementPath stored the element on the button under this key, so a click rebroadcasts
    // exactly the element the button shows.
    Object elementRepresented = source.getClientProperty("elementRepresented");
    fireElementSelected(elementRepresented);
  }

  private void fireElementSelected(Object element) {
    commandHandler.broadcaster.broadcastEvent(new TextEvent(this, 208, element, 0));
  }

  /**
   * Walks up past implied elements to the first real ancestor, and returns null once that ancestor
   * is body or html, which ends the loop in showElementPath.
   */
  private static Object findParentElement(Object sourceElement) {
    Object parentElement = ((Element) sourceElement).getParentElement();
    while (
        parentElement != null
            &&  ((Element) parentElement).getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED
      ) {
        parentElement = ((Element) parentElement).getParentElement();
    }
     HTML.Tag tag = ElementUtils.getTag((Element) parentElement);
     if ( (tag == HTML.Tag.BODY) || (tag == HTML.Tag.HTML) ) {
         parentElement = null;
     }
     return parentElement;
  }

  /**
   * Custom-tag elements are named by their src attribute, or by an empty string when src is
   * missing or not a String; other elements use their element name, and either result is passed
   * through elementNamer.
   */
  private String getElementLabel(Object element) {
    String name;
    if (ElementUtils.hasCustomTagId((Element) element)) {
      Object resource = ((Element) element).getAttributes().getAttribute(HTML.Attribute.SRC);
      if (resource instanceof String) {
        name = (String) resource;
      } else {
        name = "";
      }
    } else {
      name = ((Element) element).getName();
    }
    return elementNamer.nameFor(name);
  }

  private void showElementPath(Object sourceElement) {
    if (sourceElement == null) {
      removeAll();
      revalidate();
      repaint();
      return;
    }
    if (popupMenu != null) {
      popupMenu.setVisible(false);
      popupMenu = null;
    }
    // Built root first, since each parent is inserted at index 0. For example, a text run inside
    // an implied paragraph inside a p inside body gives [p, run]: the implied level is skipped and
    // body ends the walk.
    List<Object> path = new ArrayList<Object>();
    Object currentElement = sourceElement;
    while (currentElement != null) {
      path.add(0, currentElement);
      currentElement = findParentElement(currentElement);
    }
    Iterator<Object> iterator = path.iterator();
    boolean hasButton = false;
    boolean changed = false;
    // Remove excess components and update those that belong to the path
    for (int i = 0; i < getComponentCount(); i++) {
      hasButton = false;
      Component c = getComponent(i);
      if (c instanceof JLabel) {
        continue;
      }
      if (c instanceof ElementButton) {
        if (iterator.hasNext()) {
          Object pathElement = iterator.next();
          // Set the label of the button
          ElementButton button = (ElementButton) c;
          button.setText(getElementLabel(pathElement));
          button.putClientProperty("elementRepresented", pathElement);
          // Only the button for the innermost element, the last in the path, is selected.
          if (!iterator.hasNext()) {
            button.setSelected(true);
          } else {
            button.setSelected(false);
          }
          hasButton = true;
          continue;
        }

      }

      // Remove any further components
      changed = true;
      remove(i);
      i--;
    }
    // Add any further buttons required
    while (iterator.hasNext()) {
      // A 4-pixel strut separates a new button from a button before it.
      if (hasButton) {
        add(Box.createHorizontalStrut(4));
      }
      Object pathElement = iterator.next();
      boolean lastOne = !iterator.hasNext();
      AbstractButton button = createButton(getElementLabel(pathElement), lastOne);
      button.setComponentOrientation(getComponentOrientation());
      button.setSelected(lastOne);
      button.setFocusable(false);
      button.addActionListener(this);
      button.putClientProperty("elementRepresented", pathElement);
      button.addMouseListener(this);
      add(button);
      hasButton = true;
      changed = true;
    }
    // Layout is only recomputed when components were added or removed; a pure relabel just
    // repaints.
    if (changed) {
      revalidate();
    }
    repaint();
  }

  private AbstractButton createButton(String label, boolean lastOne) {
    AbstractButton button;
    if (displayConfig.modernStyle) {
      button = new BreadcrumbButton(label, lastOne);
    } else {
      button = new ElementButton(label);
    }
    return button;
  }
    
  public void removeAll() {
    super.removeAll();
    if (popupMenu != null) {
      popupMenu.setInvoker(null);
      popupMenu.setVisible(false);
      popupMenu = null;
    }
    // A vertical strut as tall as an empty-label button keeps the row from collapsing to zero
    // height while no path is shown.
    add(Box.createVerticalStrut(createButton("", false).getPreferredSize().height));
  }

  public Dimension getMaximumSize() {
    // Unbounded so a BoxLayout container can stretch the panel over all available space.
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  private void showPopup(MouseEvent e) {
    AbstractButton button = (AbstractButton) e.getSource();
    // The press point is converted from button to panel coordinates, because the popup is shown
    // relative to this panel.
    MouseEvent newEvent = SwingUtilities.convertMouseEvent(button, e, this);
    Object elementRepresented = button.getClientProperty("elementRepresented");

    // The element is broadcast as selected before the menu appears.
    fireElementSelected(elementRepresented);
    popupMenu = menuFactory;
    if (popupMenu != null) {
      popupMenu.show(this, newEvent.getX(), newEvent.getY());
    }
  }

  // MouseListener methods

  public void mouseClicked(MouseEvent e) {
  }

  /**
   * Both press and release are checked because platforms differ on which of them is the popup
   * trigger.
   */
  public void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) {
      showPopup(e);
    }
  }

  public void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) {
      showPopup(e);
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }
}

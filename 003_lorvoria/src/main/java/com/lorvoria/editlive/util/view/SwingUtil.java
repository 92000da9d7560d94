/*
 * Collects static helpers for Swing. They find owner windows and frames, set up and show modal
 * dialogs, add clipboard keys and a context menu to text components, and turn CSS colour strings
 * into a colour chooser value. Others fix sizes, add or remove child components, and wrap small UI
 * steps as Action2, Supplier or Function objects to run later. The dialog methods queue
 * bringToFront before the blocking setVisible call, so the raise happens while the dialog is open.
 */
package com.lorvoria.editlive.util.view;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.color.ColorChooserDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.actions.CopyAction;
import com.lorvoria.editlive.util.gui.actions.CutAction;
import com.lorvoria.editlive.util.gui.actions.DeleteAction;
import com.lorvoria.editlive.util.gui.actions.PasteAction;
import com.lorvoria.editlive.util.gui.actions.SelectAllAction;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.c.a.ActionResult;
import com.lorvoria.functional.data.structure.Store;
import com.lorvoria.functional.order.Order;
import com.lorvoria.h.k.Ordering;
import com.lorvoria.threading.swing.EventQueue;
import com.lorvoria.types.TypeKeys;
import com.lorvoria.version.info.VersionInfo;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.TextAction;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public final class SwingUtil {
  private static final Log log = LogFactory.getLog(SwingUtil.class);

  /**
   * Maps a component to its preferred size, for helpers that take a Function.
   */
  public static final Function<Component, Dimension> preferredSizeFunction = new Function<Component, Dimension>() {

    @Override
    public Dimension apply(Component a) {
      return a.getPreferredSize();
    }
  };

  /**
   * Same shape as preferredSizeFunction, but reads the minimum size.
   */
  public static final Function<Component, Dimension> minimumSizeFunction = new Function<Component, Dimension>() {

    @Override
    public Dimension apply(Component a) {
      return a.getMinimumSize();
    }
  };

  private SwingUtil() {
  }

  public static boolean enabled = true;

  /**
   * Walks up the parent chain and returns the first Frame or Dialog; other Window kinds are passed
   * over. With a null argument or no such ancestor, it falls back to JOptionPane's shared root
   * frame.
   */
  public static Window getWindowAncestor(Component c) {
    Component w = c;
    while (w != null) {
      if (w instanceof Frame || w instanceof Dialog) {
        return (Window)w;
      }
      w = w.getParent();
    }

    return JOptionPane.getRootFrame();
  }

  /**
   * Packs before centring so the dialog has its final size when its position is worked out.
   */
  public static void prepareModalDialog(JDialog dialog) {
    dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    dialog.setAlwaysOnTop(false);
    dialog.pack();
    ComponentFactory.centreDialog(dialog);
  }

  /** Allow the system keys for copy paste etc to be enabled in the text component */
  public static void addClipboardShortcuts(JTextComponent comp) {
    // The keys map to DefaultEditorKit action names, which the component resolves through its
    // ActionMap. Ctrl is used on every platform.
    InputMap im = comp.getInputMap();

    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK), DefaultEditorKit.pasteAction);
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK), DefaultEditorKit.copyAction);
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK), DefaultEditorKit.cutAction);
  }

  public static void addContextMenu(JTextComponent comp) {
    JPopupMenu contextMenu = new JPopupMenu();

    // Cut, copy and paste are added only when a display is available; delete and select all are
    // added either way.
    if (!GraphicsEnvironment.isHeadless()) {
      addMenuAction(contextMenu, new CutAction(Languages.getString(50), comp));
      addMenuAction(contextMenu, new CopyAction(Languages.getString(48), comp));
      addMenuAction(contextMenu, new PasteAction(Languages.getString(206), comp));
    }
    addMenuAction(contextMenu, new DeleteAction(Languages.getString(52), comp));

    contextMenu.addSeparator();
    addMenuAction(contextMenu, new SelectAllAction(Languages.getString(223), comp));
    
    comp.addMouseListener(new ContextMenuMouseListener(contextMenu));
  }

  private static void addMenuAction(JPopupMenu contextMenu, TextAction action) {
    contextMenu.add(ComponentFactory.createMenuItem(action));
  }

  public static void applyBackgroundColor(EditorCommandHandler editor, String color) {
    applyColorStyle(editor.getColorChooser(), color, editor.getStoredEditor().getHTMLDocument().getStyleSheet());
  }

  public static void applyColorStyle( JColorChooser colourChooser, String colorValue, StyleSheet sheet) {
    // A null value leaves the chooser's colour unchanged. Otherwise the CSS value is stored on a
    // scratch attribute set and read back through the style sheet as a Color, so any form the
    // style sheet parses works.
    if (colorValue != null) {
      MutableAttributeSet existingAttribs = new AttributeSetImpl();
      sheet.addCSSAttribute(existingAttribs, CSS.Attribute.BACKGROUND_COLOR, colorValue);
      Color backgroundColor = sheet.getBackground(existingAttribs);
      colourChooser.setColor(backgroundColor);
    }
  }

  public static String chooseColor( Component owner, JColorChooser colourChooser ) {
    ColorChooserDialog colourChooserDialog = new ColorChooserDialog(JOptionPane.getFrameForComponent(owner), colourChooser);
    // Only an OK result yields a formatted colour string; any other result gives null.
    if (colourChooserDialog.getResult() == JOptionPane.OK_OPTION) {
      return ColorUtil.format(colourChooserDialog.getColor());
    } else {
      return null;
    }
  }

  public static void setApplicationIcon(Frame topLevelFrame) {
    try {
      Image editliveImage = Icons.getApplicationIcon().getImage();
      topLevelFrame.setIconImage(editliveImage);
      ComponentFactory.setDialogIcons(topLevelFrame, editliveImage);
    } catch (Exception ex) {
      log.error("Error Loading EditLive! Icon", ex);
    }
  }

  public static void styleToggleButton(JToggleButton toggleButton) {
    toggleButton.setBackground(ComponentFactory.beige);
    // Turning off the look-and-feel content fill and making the button opaque lets the beige
    // background show.
    if (LookAndFeelUtil.useOpaqueToggleButtons()) {
      toggleButton.setContentAreaFilled(false);
      toggleButton.setOpaque(true);
    }
  }

  public static void requestFocusLater( final Component component) {
    // Hands the request to EventQueue.invokeLater rather than calling requestFocus on the current
    // thread.
    EventQueue.invokeLater(new Action2() {

      @Override
      public void perform() {
        component.requestFocus();
      }
    });
  }

  /** Makes the dialog application modal and not always on top. */
  public static void setApplicationModal(JDialog dialog) {
    dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    dialog.setAlwaysOnTop(false);
  }

  public static void disableFocusTraversalKeys(Component component) {
    // Giving each of the four traversal kinds an empty key set stops Tab and similar keys from
    // moving focus, so they reach the component as ordinary key events.
    for (Integer ftt : Arrays.asList(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
        KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
        KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS,
        KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS)) {
      component.setFocusTraversalKeys(ftt, Collections.<AWTKeyStroke>emptySet());
    }
  }

  public static int getStyleFlags(VersionInfo versionInfo) {
    if (VersionUtils.isMac(versionInfo))
      return 8;
    else
      return 2;
  }

  /**
   * HeadlessException comes from JOptionPane.getFrameForComponent when no display exists.
   */
  public static JFrame getOwningFrame(Component component) throws HeadlessException {
    return TypeKeys.cast(JOptionPane.getFrameForComponent(component), JFrame.class);
  }

  public static void setFixedSize(Component component, Dimension size) {
    // All three size hints and the current size are set, so a layout manager that respects any of
    // them keeps the component at exactly this size.
    component.setPreferredSize(size);
    component.setMaximumSize(size);
    component.setMinimumSize(size);
    component.setSize(size);
  }

  public static void addComponents(final Container container, Component... components) {
    // Components are added in argument order, each at the end of the container.
    addComponentsIterable(container, Arrays.asList(components));
  }

  public static void addComponentsIterable(final Container container, final Iterable<? extends Component> components) {
    for (Component component : components) {
      container.add(component);
    }
  }

  public static int getSelectionLength(JTextPane pane) {
    int start = pane.getSelectionStart();
    int end = pane.getSelectionEnd();
    // Zero when there is no selection; a selection from offset 3 to 8 gives 5.
    return end - start;
  }

  public static Action2 addComponentsAction( final Container container, final Iterable<Component> components) {
    // The iterable is read when perform runs, not now, so elements added to it in between are
    // included.
    return new Action2() {

      @Override
      public void perform() {
        addComponentsIterable(container, components);
      }
    };
  }

  public static void removeComponents(Container container, Iterable<Component> components) {
    for (Component component : components) {
      container.remove(component);
    }
  }

  public static void removeAllFocusListeners(JComponent component) {
    // Removes each listener in the array that getFocusListeners returns, so none registered before
    // the call remains.
    for (FocusListener listener : component.getFocusListeners()) {
      component.removeFocusListener(listener);
    }
  }

  public static Supplier<Keymap> keymapSupplier( final JTextComponent component) {
    return new Supplier<Keymap>() {

      @Override
      public Keymap get() {
        // Reads the keymap on each call, so a keymap set after the supplier was made is the one
        // returned.
        return component.getKeymap();
      }
    };
  }

  public static int indexOfComponent(Container container, Component component) {
    // Matches by identity, not equals. A component that is not a child raises
    // IllegalStateException rather than returning -1.
    for (int i = 0; i < container.getComponentCount(); i++) {
      if (container.getComponent(i) == component)
        return i;
    }
    throw new IllegalStateException("That's not my kid.");
  }

  public static void addAllToGroup(ButtonGroup group, List<? extends AbstractButton> buttons) {
    for (AbstractButton button : buttons) {
      group.add(button);
    }
  }

  public static <A extends JTextComponent> Function<A, ActionResult> setTextAction( final String text) {
    return new Callback<A>() {

      @Override
      public void perform(A a) {
        // The text is fixed when the function is made and is set on each argument it is applied
        // to.
        a.setText(text);
      }
    };
  }

  public static <A extends JLabel> Function<A, ActionResult> setLabelTextAction( final String s) {
    return new Callback<A>() {

      @Override
      public void perform(A a) {
        // Same as setTextAction, for labels.
        a.setText(s);
      }
    };
  }

  public static void bringToFront(final JDialog d) {
    // toFront is queued rather than called so it can run once the dialog is visible. The show
    // methods below queue it just before their blocking setVisible call.
    EventQueue.invokeLater(new Action2() {

      @Override
      public void perform() {
        d.toFront();
      }
    });
  }

  public static void showMessage(Component parent, Object message) {
    showMessageDialog(parent, message, "", JOptionPane.INFORMATION_MESSAGE);
  }

  public static void showMessageDialog( Component parent, Object message, String title, int messageType) {
    JOptionPane optionPane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION, null, null, null);
    final JDialog dialog = optionPane.createDialog(parent, title);
    dialog.pack();
    bringToFront(dialog);
    // A dialog from createDialog is modal, so this blocks until it closes, and dispose then
    // releases it.
    dialog.setVisible(true);
    dialog.dispose();
  }

  public static int showOptionDialog( Component parent, Object message, String title, int optionType, int messageType
      ) {
    JOptionPane optionPane = new JOptionPane(message, messageType, optionType, null, null, null);
    final JDialog dialog = optionPane.createDialog(parent, title);
    dialog.pack();
    bringToFront(dialog);
    dialog.setVisible(true);
    dialog.dispose();
    // A button press leaves an Integer code, for example NO_OPTION (1) in a yes/no dialog. Closing
    // the window leaves a non-Integer value, which is reported as CLOSED_OPTION.
    Object selectedValue = optionPane.getValue();
    if (selectedValue instanceof Integer) {
      return ((Integer)selectedValue).intValue();
    }
    return JOptionPane.CLOSED_OPTION;
  }

  static {
    // The instance itself is not kept.
    new Store<>();
  }

  /** Orders dimensions by width, then by height. */
  public static final Order<Dimension> dimensionComparator =
      new Order<Dimension>() {
        @Override
        public Ordering compare(Dimension a, Dimension b) {
          // Width decides first, and only equal widths fall through to height. So (10,5) against
          // (10,7) is settled by heights 5 and 7, while (9,20) against (10,0) is settled by widths
          // alone.
          Ordering widthOrder = intOrder.compare(a.width, b.width);
          if (widthOrder == Ordering.EQ) {
            return intOrder.compare(a.height, b.height);
          }
          return widthOrder;
        }
      };
}

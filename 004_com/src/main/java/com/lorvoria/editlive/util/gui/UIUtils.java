package com.lorvoria.editlive.util.gui;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.color.ColorDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.TextAction;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * Utility methods
 */
public final class UIUtils {

    private static final Log log = LogFactory.getLog(UIUtils.class);

    public final static Dimension BUTTON_SIZE = new Dimension(69, 26);
    /**
     * When set, setModal makes dialogs non-modal.
     */
    public static boolean testingMode;
    public static boolean setLookAndFeel = true;
    private static final AttributeSetFactory asf = new DefaultAttributeSetFactory();
    public static String errorMessage;
    public static String message;

    public final static Color BTN_BORDER = new Color(10, 36, 106);
    public final static Color BTN_MOUSE_OVER_BG = new Color(182, 189, 210);
    public final static Color BTN_NORMAL_BG = new Color(219, 216, 209);
    public final static Color BTN_SELECTED_BG = new Color(212, 213, 216);
    public final static Color PANEL_HIGHLIGHT = Color.white;
    public final static Color PANEL_SHADOW = new Color(128, 128, 128);

    private UIUtils() {
    }

    /**
     * Returns the nearest enclosing Frame or Dialog of the given component,
     * or the root frame if there is none.
     * @param parentComponent - parent component
     * @return <code>Window</code>
     */
    public static Window getWindowForComponent(Component parentComponent) {
        // Null, or a chain of parents that reaches no Frame or Dialog, ends at the shared root
        // frame.
        if (parentComponent == null) {
            return JOptionPane.getRootFrame();
        }

        if (parentComponent instanceof Frame)
            return (Window) parentComponent;
        if (parentComponent instanceof Dialog)
            return (Window) parentComponent;

        // Windows that are neither Frame nor Dialog are walked past up to their own parent.
        return getWindowForComponent(parentComponent.getParent());
    }

    /**
     * Sets the modal, pack, and repositions the parent of the dialog.
     * @param dialog <code>JDialog</code>
     */
    public static void setModalPackAndPosition(JDialog dialog) {
        // Modality must be set before the dialog is shown for it to take effect.
        dialog.setModal(true);
        dialog.pack();
        JComponentFactory.positionDialog(dialog);
    }

    /**
     * Add keyboard shortcuts to the passed in <code>JTextComponent</code>
     * @param field <code>JTextComponent</code>
     */
    public static void addKeyboardShortcuts(JTextComponent field) {
        // ctrl-v by default. *not* cmd-v on Mac.
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "paste-from-clipboard");
        // ctrl-c by default. *not* cmd-c on Mac.
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "copy-to-clipboard");
        // ctrl-x by default. *not* cmd-x on Mac.
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), "cut-to-clipboard");
    }

    /**
     * Adds a right click menu for the passed in <code>JTextComponent</code>
     * @param parent <code>JTextComponent</code>
     */
    public static void addRightClickMenu(JTextComponent parent) {
        // add a right-click menu
        JPopupMenu contextMenu = new JPopupMenu();
        // Items are cut, copy, paste and delete, then a separator, then select all. Their enabled
        // state is refreshed each time the menu pops up.
        addActionToMenu(contextMenu, new UIUtils.CutAction(Languages.getString(50), parent));
        addActionToMenu(contextMenu, new UIUtils.CopyAction(Languages.getString(48), parent));
        addActionToMenu(contextMenu, new UIUtils.PasteAction(Languages.getString(206), parent));
        addActionToMenu(contextMenu, new UIUtils.DeleteAction(Languages.getString(52), parent));
        contextMenu.addSeparator();
        addActionToMenu(contextMenu, new UIUtils.SelectAllAction(Languages.getString(223), parent));

        // One menu instance is built per text component and reused for every popup.
        EPopupMenuListener listener = new EPopupMenuListener(contextMenu);
        parent.addMouseListener(listener);
    }

    private static void addActionToMenu(JPopupMenu contextMenu, TextAction action) {

        // The menu item takes its text and enabled state from the action.
        contextMenu.add(new JMenuItem(action));

    }

    /**
     * Set the background color of the passed in color chooser with the value
     * passed in.
     * @param edCommand <code>EditorCommandHandler</code>
     * @param color <code>String</code>
     */
    public static void setColorChooserValue(EditorCommandHandler edCommand, String color) {
        setColorChooserValue(edCommand.getColorChooser(), color,
                edCommand.getStoredEditor().getHTMLDocument().getStyleSheet());
    }

    public static void setColorChooserValue(JColorChooser colorChooser, String color,
            StyleSheet stylesheet) {
        // A null colour leaves the chooser unchanged.
        if (color != null) {
            MutableAttributeSet attrs = asf.ordered();
            // The stylesheet parses the CSS colour value, so the chooser gets the same colour a
            // CSS background would.
            stylesheet.addCSSAttribute(attrs, CSS.Attribute.BACKGROUND_COLOR, color);
            colorChooser.setColor(stylesheet.getBackground(attrs));
        }
    }

    public static String getColorFromChooser(Component c, EditorCommandHandler edCommand) {
        String strColor = null;

        // A Frame is used as the owner directly, and anything else is resolved to its enclosing
        // frame.
        Component comp = (c instanceof Frame)? c : JOptionPane.getFrameForComponent(c);
        ColorDialog colorChooser = new ColorDialog(comp, edCommand.getColorChooser());
        // Display color chooser dialog
        if (colorChooser.getOption() == JOptionPane.OK_OPTION) {
            // convert the selected color to a hex string
            Color color = colorChooser.getColor();
            strColor = new StringBuffer().append('#')
                    .append(StringUtils.toTwoDigitHexString(color.getRed()))
                    .append(StringUtils.toTwoDigitHexString(color.getGreen()))
                    .append(StringUtils.toTwoDigitHexString(color.getBlue())).toString();
        }

        // Null when the dialog was not confirmed with OK.
        return strColor;
    }

    /**
     * Set the default icon for the passed in frame
     * @param frame <code>java.awt.Frame</code>
     */
    public static void setFrameIcon(Frame frame) {
        // Icon loading failures are only logged, and the frame keeps its default icon.
        try {
            Image smallImage = JComponentFactory.getImage("Small_Logo.png");
            frame.setIconImage(smallImage);
            JComponentFactory.setJava6WindowIcons(frame, smallImage);
        } catch (Exception e) {
            log.error("Error Loading EditLive! Icon", e);
        }
    }

    /**
     * Listens on both press and release because platforms differ in which of the two is the popup
     * trigger.
     */
    private static class EPopupMenuListener extends MouseAdapter {

        private final JPopupMenu menu;

        public EPopupMenuListener(JPopupMenu menu) {
            this.menu = menu;
        }

        public void mouseReleased(MouseEvent e) {
            processMouseEvent(e);
        }

        public void mousePressed(MouseEvent e) {
            processMouseEvent(e);
        }

        private void processMouseEvent(MouseEvent e) {
            if (e.isPopupTrigger() && e.getSource() instanceof JTextComponent) {
                MenuElement[] items = menu.getSubElements();

                // Separators are not MenuElements, so every sub element here is one of the menu
                // items added earlier.
                for (MenuElement item : items) {
                    JMenuItem next = (JMenuItem) item.getComponent();
                    next.setEnabled(next.getAction().isEnabled());
                }

                JTextComponent parent = (JTextComponent) e.getSource();
                parent.requestFocus();
                menu.show(parent, e.getX(), e.getY());
            }
        }
    }

    /**
     * Enabled only when the text component has a selection of at least one character. A bare caret
     * gives disabled.
     */
    private static abstract class TextComponentAction extends TextAction {
        protected final JTextComponent parent;

        public TextComponentAction(String defaultText, JTextComponent parent) {
            super(defaultText);
            this.parent = parent;
        }

        public boolean isEnabled() {
            return parent.getSelectionEnd() > parent.getSelectionStart();
        }
    }

    private static class CutAction extends TextComponentAction {

        private static final long serialVersionUID = -3350491495014329386L;

        public CutAction(String defaultText, JTextComponent parent) {
            super(defaultText, parent);
        }

        public void actionPerformed(ActionEvent e) {
            parent.cut();
        }

    }

    private static class CopyAction extends TextComponentAction {

        private static final long serialVersionUID = -510337399811001366L;

        public CopyAction(String defaultText, JTextComponent parent) {
            super(defaultText, parent);
        }

        public void actionPerformed(ActionEvent e) {
            parent.copy();
        }

    }

    static class PasteAction extends TextAction {

        private final JTextComponent parent;
        /**
         * The system clipboard is looked up once, when the action is created.
         */
        Clipboard sysClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        private static final long serialVersionUID = 6226490406559897174L;

        public PasteAction(String defaultText, JTextComponent parent) {
            super(defaultText);
            this.parent = parent;
        }

        public void actionPerformed(ActionEvent e) {
            parent.paste();
        }

        public boolean isEnabled() {
            try {
                // Paste is enabled only when the clipboard has contents offering a string flavour.
                Transferable clipData = sysClipboard.getContents(null);
                if (clipData == null) {
                    return false;
                }
                return clipData.isDataFlavorSupported(DataFlavor.stringFlavor);
            } catch (ClassFormatError e) {
                // reading some clipboard contents can throw ClassFormatError
                log.debug("ClassFormatError attempting to read clipboard data for context menu, paste is disabled");
                return false;
            }
        }

    }

    private static class DeleteAction extends TextComponentAction {

        private static final long serialVersionUID = -7572940702481979607L;

        public DeleteAction(String defaultText, JTextComponent parent) {
            super(defaultText, parent);
        }

        public void actionPerformed(ActionEvent e) {
            // Replacing with null removes the selected text and inserts nothing.
            parent.replaceSelection(null);
        }

    }

    private static class SelectAllAction extends TextComponentAction {

        private static final long serialVersionUID = -1844073090482282976L;

        SelectAllAction(String defaultText, JTextComponent parent) {
            super(defaultText, parent);
        }

        public void actionPerformed(ActionEvent e) {
            parent.selectAll();
        }

        /**
         * Select all stays enabled even with no selection or empty text.
         */
        public boolean isEnabled() {
            return true;
        }

    }

    /**
     * Returns the selected index of <code>colorBox</code> to be used to
     * determine if a new custom color has been applied.
     * @param parent - parent component
     * @param edCommand - editor command handler
     * @param colorBox - color chooser dropdown
     * @param oldColorIndex - initial selected index of the color chooser
     * @return the selected index of <code>colorBox</code> after any custom color was added
     */
    public static int getNewCustomColor(JDialog parent, EditorCommandHandler edCommand,
            JComboBox colorBox, int oldColorIndex) {
        // index 17 is the entry that opens the custom color dialog
        if (colorBox.getSelectedIndex() == 17) {
            ColorDialog cd = new ColorDialog(parent,edCommand.getColorChooser());

            if (cd.getOption() == JOptionPane.OK_OPTION) {
                Color c = cd.getColor();

                // Colour components are formatted as hex and padded to two digits: (255, 8, 0)
                // gives "ff", "8", "0" and then "#ff0800".
                String red = Integer.toString(c.getRed(),16);
                String green = Integer.toString(c.getGreen(),16);
                String blue = Integer.toString(c.getBlue(),16);

                if (red.length() < 2) red = new StringBuffer().append('0').append(red).toString();
                if (green.length() < 2) green = new StringBuffer().append('0').append(green).toString();
                if (blue.length() < 2) blue = new StringBuffer().append('0').append(blue).toString();

                colorBox.addItem(new StringBuffer().append('#').append(red)
                        .append(green).append(blue).toString());
                // Each confirmed custom colour is appended and selected, so picking the same
                // colour twice adds it twice.
                colorBox.setSelectedIndex(colorBox.getItemCount() - 1);
            } else {
                // On cancel the previous index is restored, so the custom-colour entry never stays
                // selected.
                colorBox.setSelectedIndex(oldColorIndex);
            }
        }
        // If entry 17 was not selected, the index is returned unchanged.
        return colorBox.getSelectedIndex();
    }

    /**
     * Method used to set the background style of toggle buttons. The
     * background is set to UIUtils.BTN_NORMAL_BG; under the Windows look and
     * feel the content area is not filled and the button is made opaque.
     *
     * @param btn The button whose background is to be set.
     */
    public static void setToggleButtonBackground(JToggleButton btn) {
        btn.setBackground(BTN_NORMAL_BG);
        // Only a look and feel named exactly "Windows" gets the unfilled, opaque style.
        if (UIManager.getLookAndFeel().getName().equals("Windows")) {
            btn.setContentAreaFilled(false);
            btn.setOpaque(true);
        }
    }

    /**
     * Requests that the given component has the input focus. This method
     * is called to ensure that the focus request is made on the swing thread.
     *
     * @param component The component to select.
     */
    public static void requestFocusOnSwingThread(final Component component) {
        // invokeLater queues the request even when already on the event thread, so focus moves
        // only after the current event finishes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                component.requestFocus();
            }
        });
    }

    /**
     * Convenience method for setting a modal dialog. If testingMode is enabled,
     * this will make the given dialog be non modal. If this is not the case, it
     * will simply set the specified dialog to be modal.
     *
     * @param dialog The dialog whose modality is set
     */
    public static void setModal(JDialog dialog) {
        dialog.setModal(!testingMode);
    }

    /**
     * Removes all focus traversal keys from the given component.
     *
     * @param component The component to clear tab based focus traversal on
     */
    public static void removeAllFocusTraversalKeys(Component component) {
        // With empty key sets, Tab and Shift-Tab no longer move focus and reach the component as
        // ordinary key events.
        component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,Collections.EMPTY_SET);
        component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,Collections.EMPTY_SET);
        component.setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS,Collections.EMPTY_SET);
        component.setFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS,Collections.EMPTY_SET);
    }

    /**
     * Gets the integer value used to represent a control key when a keyboard
     * event occurs which would generally use the control key on a Win/Linux
     * system.
     *
     * @return InputEvent.ALT_MASK on Mac and InputEvent.CTRL_MASK otherwise
     */
    public static int getPlatformSpecificCtrlKeyMask() {
        // This differs from addKeyboardShortcuts, which always binds CTRL.
        if (VersionUtils.IS_MAC) {
            return InputEvent.ALT_MASK;
        }
        return InputEvent.CTRL_MASK;
    }

    /**
     * Returns null when the enclosing frame is a plain AWT Frame rather than a JFrame.
     */
    public static JFrame getJFrameForComponent(HTMLPane parent) throws HeadlessException {
        final Frame frameForComponent = JOptionPane.getFrameForComponent(parent);
        if (frameForComponent instanceof JFrame) {
            return (JFrame) frameForComponent;
        }
        return null;
    }

}

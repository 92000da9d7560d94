package com.lorvoria.editlive.util.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.html.StyleSheet;

import com.lorvoria.functional.core.Task;
import com.lorvoria.functional.function.Function;

/**
 * Small jobs that the editor's dialogs, menus and fields share: sizes, placement, the window of a
 * component, and filling containers. The callers know several under more than one name.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** When set, dialogs take the look and feel of the system. */
    public static boolean useSystemLookAndFeel = false;

    public static final Function<Component, Dimension> PREFERRED_SIZE = new Function<Component, Dimension>() {
        public Dimension apply(final Component component) {
            return component.getPreferredSize();
        }
    };

    public static final Function<Component, Dimension> MINIMUM_SIZE = new Function<Component, Dimension>() {
        public Dimension apply(final Component component) {
            return component.getMinimumSize();
        }
    };

    // Windows

    public static Window getWindowFor(final Component component) {
        return component instanceof Window ? (Window)component : SwingUtilities.getWindowAncestor(component);
    }

    public static Window windowFor(final Component component) {
        return getWindowFor(component);
    }

    public static Window windowOf(final Component component) {
        return getWindowFor(component);
    }

    /**
     * The frame that holds the component, or null inside a dialog or outside any window.
     */
    public static JFrame editPane(final Component component) {
        final Window window = getWindowFor(component);
        return window instanceof JFrame ? (JFrame)window : null;
    }

    /**
     * Places the window in the middle of its owner, or of the screen when it has none.
     */
    public static void center(final Window window) {
        final Window owner = window.getOwner();
        if(owner != null && owner.isShowing()) {
            window.setLocationRelativeTo(owner);
        }
        else {
            final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            window.setLocation(Math.max(0, (screen.width - window.getWidth()) / 2), Math.max(0, (screen.height - window.getHeight()) / 2));
        }
    }

    public static void centerDialog(final Window window) {
        center(window);
    }

    /**
     * Sizes the dialog to its contents, centres it and lets Escape close it.
     */
    public static void prepare(final JDialog dialog) {
        dialog.pack();
        center(dialog);
        final JRootPane root = dialog.getRootPane();
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "dialog.escape");
        root.getActionMap().put("dialog.escape", new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                dialog.setVisible(false);
            }
        });
    }

    public static void prepareDialog(final JDialog dialog) {
        prepare(dialog);
    }

    // Colour chooser

    /**
     * Sets the chooser to the colour that the CSS value names, if it names one.
     */
    public static void prepareColorChooser(final JColorChooser chooser, final String currentColor, final StyleSheet styleSheet) {
        final Color color = currentColor == null || currentColor.length() == 0 ? null : styleSheet.stringToColor(currentColor);
        if(color != null) {
            chooser.setColor(color);
        }
    }

    /**
     * Shows the chooser and gives the chosen colour as #rrggbb, or null when cancelled.
     */
    public static String showColorChooser(final Component parent, final JColorChooser chooser) {
        final Color[] chosen = new Color[1];
        final JDialog dialog = JColorChooser.createDialog(parent, null, true, chooser, new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                chosen[0] = chooser.getColor();
            }
        }, null);
        dialog.setVisible(true);
        dialog.dispose();
        return chosen[0] == null ? null : String.format("#%06x", Integer.valueOf(chosen[0].getRGB() & 0xffffff));
    }

    // Sizes

    public static void setFixedSize(final JComponent component, final Dimension size) {
        component.setPreferredSize(size);
        component.setMinimumSize(size);
        component.setMaximumSize(size);
    }

    public static void setPreferredSize(final JComponent component, final Dimension size) {
        component.setPreferredSize(size);
    }

    // Fields

    /**
     * Lets the field select its whole text when it gains the focus.
     */
    public static void configureField(final JTextField field) {
        field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(final java.awt.event.FocusEvent e) {
                field.selectAll();
            }
        });
    }

    /**
     * Lets Enter in the field press the default button of its window, as a plain field does not
     * hand Enter on while it has an action of its own.
     */
    public static void configureFieldKeys(final JTextField field) {
        field.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final JRootPane root = SwingUtilities.getRootPane(field);
                if(root != null && root.getDefaultButton() != null) {
                    root.getDefaultButton().doClick();
                }
            }
        });
    }

    // Containers

    public static void addComponents(final Container container, final Collection<? extends Component> components) {
        for(final Component component : components) {
            container.add(component);
        }
    }

    public static void setContents(final Container container, final Collection<? extends Component> components) {
        container.removeAll();
        addComponents(container, components);
        container.validate();
    }

    public static Task addPopupItems(final Container container, final Collection<? extends Component> components) {
        return new Task() {
            public void perform() {
                addComponents(container, components);
            }
        };
    }

    /**
     * Adds actions as menu items and components as they are.
     */
    public static void addItems(final JPopupMenu menu, final Collection<?> items) {
        for(final Object item : items) {
            if(item instanceof Action) {
                menu.add(new JMenuItem((Action)item));
            }
            else {
                menu.add((Component)item);
            }
        }
    }

    /**
     * The place of the component among the container's, or -1.
     */
    public static int indexOfComponent(final Container container, final Component component) {
        final Component[] components = container.getComponents();
        for(int i = 0; i < components.length; i++) {
            if(components[i] == component) {
                return i;
            }
        }
        return -1;
    }

    public static void removeComponent(final Container container, final Iterable<? extends Component> components) {
        for(final Component component : components) {
            container.remove(component);
        }
        container.validate();
    }

    public static void removeComponent(final Container container, final Component... components) {
        for(final Component component : components) {
            container.remove(component);
        }
        container.validate();
    }
}

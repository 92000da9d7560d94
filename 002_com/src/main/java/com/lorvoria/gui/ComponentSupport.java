/*
 * Keeps components in one shared orientation and swaps in the interface font when a component's
 * font cannot show its text. register records each component in a weak map and gives it the
 * current orientation; setLeftToRight later turns every recorded component at once. Text from
 * several sources reaches textChanged: direct calls, action names, list model items and, through
 * TextDocumentTracker, the whole text of a document after each edit. The map and the leftToRight
 * flag are static and shared by all callers.
 */
package com.lorvoria.gui;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Keeps the editor's own components in the interface language's orientation and in a font that
 * can show their text. Components register when they are made and report their text, action
 * names and list items as these change.
 */
public final class ComponentSupport {

    /**
     * Weak keys let a component be collected once nothing else refers to it; the value only marks
     * presence. Every access locks the map, since a WeakHashMap is not synchronized.
     */
    private static final Map<Component, Boolean> registered = new WeakHashMap<Component, Boolean>();

    /**
     * Starts true, so components registered before any call to setLeftToRight are left to right.
     */
    private static boolean leftToRight = true;

    private ComponentSupport() {
    }

    public static <T extends Component> T register(final T component) {
        synchronized(registered) {
            registered.put(component, Boolean.TRUE);
        }
        component.setComponentOrientation(orientation());
        return component;
    }

    public static <T extends Component> T registerWithText(final T component, final String text) {
        register(component);
        textChanged(component, text);
        return component;
    }

    public static <T extends Component> T track(final T component) {
        return register(component);
    }

    public static <T extends JComponent> T prepareLabel(final T label) {
        register(label);
        applyDefaultFont(label);
        return label;
    }

    /**
     * When the component's font cannot show the text, the interface font at the same size and
     * style takes its place.
     */
    public static void textChanged(final Component component, final String text) {
        final Font font = component.getFont();
        // canDisplayUpTo returns -1 when the font can show the whole string, so nothing needs to
        // change.
        if(text == null || font == null || font.canDisplayUpTo(text) < 0) {
            return;
        }
        final Font uiFont = getUiFont();
        // If the interface font cannot show the text either, the component keeps its own font.
        if(uiFont.canDisplayUpTo(text) < 0) {
            // deriveFont(style, size) keeps the component's style and size, so a bold 13.5-point
            // font becomes the interface font in bold at 13.5 points.
            component.setFont(uiFont.deriveFont(font.getStyle(), font.getSize2D()));
        }
    }

    public static void actionPropertyChanged(final Component component, final Action action, final String propertyName) {
        // Only a change of the name property can change the shown text; other action properties
        // are ignored.
        if(action != null && Action.NAME.equals(propertyName)) {
            textChanged(component, (String)action.getValue(Action.NAME));
        }
    }

    public static void configureFromAction(final Component component, final Action action) {
        if(action != null) {
            textChanged(component, (String)action.getValue(Action.NAME));
        }
    }

    public static void modelChanged(final Component component, final ListModel model) {
        if(model != null) {
            // For an empty model the upper index is -1, so modelContentsChanged checks no item.
            modelContentsChanged(component, model, 0, model.getSize() - 1);
        }
    }

    public static void modelContentsChanged(final Component component, final ListModel model, final int index0, final int index1) {
        // The indices may come in either order and beyond the model. Example: index0 5, index1 2
        // and size 4 give first max(0, 2) = 2 and last min(5, 3) = 3, so items 2 and 3 are
        // checked.
        final int last = Math.min(Math.max(index0, index1), model.getSize() - 1);
        for(int i = Math.max(0, Math.min(index0, index1)); i <= last; i++) {
            final Object item = model.getElementAt(i);
            if(item != null) {
                textChanged(component, item.toString());
            }
        }
    }

    public static void setFontSize(final Component component, final int size) {
        // The cast to float matters: deriveFont(float) changes the size and keeps the style, while
        // deriveFont(int) would set the style instead.
        component.setFont(component.getFont().deriveFont((float)size));
    }

    public static void setPlainFontSize(final Component component, final int size) {
        // Font.PLAIN drops any bold or italic style as well as setting the size.
        component.setFont(component.getFont().deriveFont(Font.PLAIN, (float)size));
    }

    public static void applyDefaultFont(final Component component) {
        component.setFont(getUiFont());
    }

    public static void setFixedHeight(final JComponent component, final int height) {
        // Widths stay as they are; setting the height on the preferred, minimum and maximum sizes
        // pins it for layouts that honour all three.
        final Dimension preferred = component.getPreferredSize();
        component.setPreferredSize(new Dimension(preferred.width, height));
        component.setMinimumSize(new Dimension(component.getMinimumSize().width, height));
        component.setMaximumSize(new Dimension(component.getMaximumSize().width, height));
    }

    public static void applyRenderingHints(final Graphics g) {
        if(g instanceof Graphics2D) {
            final Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
    }

    public static Font getUiFont() {
        final Font font = UIManager.getFont("Label.font");
        // A look and feel that gives no Label.font gets a plain 12-point Dialog font.
        return font != null ? font : new Font("Dialog", Font.PLAIN, 12);
    }

    /**
     * Turns every registered component to the given orientation; components made later take it
     * when they register.
     */
    public static void setLeftToRight(final boolean isLeftToRight) {
        // The flag is set before the copy, so a component that registers while the loop runs
        // already gets the new orientation from register.
        leftToRight = isLeftToRight;
        final List<Component> components;
        synchronized(registered) {
            // Copying under the lock lets the loop run Swing calls without holding it, and keeps
            // registrations during the loop from disturbing the iteration.
            components = new ArrayList<Component>(registered.keySet());
        }
        for(final Component component : components) {
            component.setComponentOrientation(orientation());
        }
    }

    private static ComponentOrientation orientation() {
        return leftToRight ? ComponentOrientation.LEFT_TO_RIGHT : ComponentOrientation.RIGHT_TO_LEFT;
    }

    /**
     * Reports the text of a text component whenever its document changes, and follows the
     * component to a new document.
     */
    public static final class TextDocumentTracker implements DocumentListener {

        private final JTextComponent component;
        /**
         * The document listened to now; null before the first listenTo or when the component has
         * none.
         */
        private Document document;

        private TextDocumentTracker(final JTextComponent component) {
            this.component = component;
        }

        public static TextDocumentTracker create(final JTextComponent component) {
            final TextDocumentTracker tracker = new TextDocumentTracker(component);
            // The tracker starts on the component's current document; documentChanging must be
            // called when the component switches documents, or edits to the new one go unreported.
            tracker.listenTo(component.getDocument());
            return tracker;
        }

        /**
         * The tracker is null while the component's own constructor installs its first document.
         */
        public static void documentChanging(final TextDocumentTracker tracker, final Document newDocument) {
            if(tracker != null) {
                tracker.listenTo(newDocument);
            }
        }

        private void listenTo(final Document newDocument) {
            // Removing the listener from the old document first stops its edits from being
            // reported once the component has moved on.
            if(document != null) {
                document.removeDocumentListener(this);
            }
            document = newDocument;
            if(document != null) {
                document.addDocumentListener(this);
            }
        }

        public void insertUpdate(final DocumentEvent e) {
            changed(e);
        }

        public void removeUpdate(final DocumentEvent e) {
            changed(e);
        }

        public void changedUpdate(final DocumentEvent e) {
            changed(e);
        }

        private void changed(final DocumentEvent e) {
            try {
                // The whole text is passed each time, so textChanged judges all characters the
                // document holds, not just the edited part.
                textChanged(component, e.getDocument().getText(0, e.getDocument().getLength()));
            }
            catch(BadLocationException ex) {
                // The whole document is always in range.
            }
        }
    }

}

package com.lorvoria.editlive.java2.editor.navigator;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.context.ContextPopupMenu;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.tabs.TabButton;
import com.lorvoria.editlive.java2.editor.ui.ElementNamer;
import com.lorvoria.editlive.java2.editor.ui.toolbar.AbstractToolbar;
import com.lorvoria.editlive.java2.editor.ui.toolbar.EToolBar;
import com.lorvoria.editlive.java2.editor.ui.toolbar.GradientPanelUI;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedList;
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
 * Panel that shows the 'path' to the current element, like a wysiwyg version
 * of the status bar. The entries in the panel have context menus to perform
 * operations on them
 */
public class DocumentNavigator extends JPanel implements EventListener, ActionListener, MouseListener {

    /**
     * Client property key under which each path button stores the Element it stands for.
     * actionPerformed and showPopup read the element back from it.
     */
    protected static final String ELEMENT_KEY = "elementRepresented";

    private final EditorCommandHandler _edCommand;

    // the current popup. null if none.
    private JPopupMenu _popup;

    private final ContextPopupMenu _shrtMenu;
    private final ElementNamer _elementNamer;
    private final boolean _useLorvoriaLookAndFeel;

    public DocumentNavigator(EditorCommandHandler edCommand) {
        _edCommand = edCommand;
        _elementNamer = _edCommand.getElementNamer();
        // One context menu instance is shared by every button. getPopup returns it whatever the
        // element.
        _shrtMenu = new ContextPopupMenu(_edCommand.getActionHandler().getContextMenu());
        
        JComponentFactory.setComponentOrientation(this);
        this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        _useLorvoriaLookAndFeel = AbstractToolbar.getConfigUseLorvoriaLookAndFeel(edCommand.getConfig().getRootConfigItem());
        if (_useLorvoriaLookAndFeel) {
            if (VersionUtils.IS_WINDOWS) {
                setUI(new GradientPanelUI(getUI(), EToolBar.GRADIENT_START_COLOR, EToolBar.GRADIENT_END_COLOR));
                setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0x737373)));
            }
            setOpaque(false);
        }
        
        // Must run after _useLorvoriaLookAndFeel is set, because the overridden removeAll builds a
        // button of the configured kind to size the empty-path strut.
        removeAll();
        // Registered last, so no event can reach updatePath before the fields and the initial
        // strut are in place.
        edCommand.registerEditorListener(this);
    }

    public void raiseEvent(TextEvent e) {
        switch (e.getActionCommand()) {
            // Code 30 clears the path. Code 207 rebuilds it down to the element the event carries.
            case 30:
                updatePath(null);
                break;

            case 207:
                updatePath(e.getExtraObject());
                break;

            default:
                // just ignore
                break;
        }
    }

    /** Whenever a button is pressed the element it represents is selected. */
    public void actionPerformed(ActionEvent e) {
        AbstractButton btn = (AbstractButton) e.getSource();
        selectElement(btn.getClientProperty(ELEMENT_KEY));
    }

    /** Send the event indicating a new node is selected. */
    protected void selectElement(Object element) {
        // Other listeners receive the chosen element with code 208.
        _edCommand.broadcastEvent(new TextEvent(this, 208, element, 0));
    }

    /**
     * Traverses up the tree looking for any parent element which does not have
     * a start tag, this way the element at the top of the path should always have
     * a start tag. Body and html elements are not part of the path.
     */
    protected Object getParentElement(Object element) {
        // Precondition: element is a Swing text Element, since any other object throws
        // ClassCastException.
        Element el = (Element) element;
        el = el.getParentElement();
        // Implied elements have no start tag of their own, so they are skipped and are never
        // returned as a parent.
        while (el != null && el.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED)
            el = el.getParentElement();
        // Returning null ends the walk in updatePath, so BODY and HTML never get a button.
        if (ElementUtils.getTag(el) == HTML.Tag.BODY || ElementUtils.getTag(el) == HTML.Tag.HTML) el = null;
        return el;
    }

    /**
     * Maps an element to a name shown to the user, using the element namer.
     * Custom tags are named after their src attribute.
     */
    protected String getDisplayName(Object element) {
        Element el = (Element) element;
        String tagName;
        if (ImageUtils.isCustomTag(el)) {
            Object obj = el.getAttributes().getAttribute(HTML.Attribute.SRC);
            tagName = obj instanceof String ? (String) obj : "";
        } else {
            tagName = el.getName();
        }
        return _elementNamer.getNameFor(tagName);
    }

    /**
     * The popup menu presented to the user.
     * @param element the element portrayed.
     * @return the popup menu presented when the tab is clicked either with the left or the right mouse button.
     */
    protected JPopupMenu getPopup(Object element) {
        return _shrtMenu;
    }

    /**
     * Publicly accessible path repaint. Whatever is passed in is assumed
     * to be the element we should paint down to. If null is passed in
     * then the path is cleared.
     */
    protected void updatePath(Object e) {
        Object element = e;
        if (element == null) {
            removeAll();
            revalidate();
            repaint();
            return;
        }
        // The open popup may belong to a button that is relabelled or removed below, so it is
        // hidden first.
        if (_popup != null) {
            _popup.setVisible(false);
            _popup = null;
        }

        // The path is built root first, because each parent is inserted at index 0. For td inside
        // tr inside table inside body, the list is [table, tr, td], and td is the selected one.
        List<Object> path = new LinkedList<Object>();
        while (element != null) {
            path.add(0, element);
            element = getParentElement(element);
        }

        Iterator<Object> i = path.iterator();
        boolean lastWasButton = false;
        boolean needsInvalidating = false;

        // Existing TabButtons are reused in order and relabelled. Any other component that is not
        // a JLabel, struts included, is removed. After remove(j), j-- keeps the index on the
        // component that shifted into slot j. getComponentCount is re-read each pass because
        // removals shorten the list.
        for (int j = 0; j < getComponentCount(); j++) {
            lastWasButton = false;

            // Set the item. If the item is not one of our buttons,
            // we remove it, decrement the loop counter. Also
            // set the lastWasButton to false, so that we don't add a
            // space before the next button.

            if (getComponent(j) instanceof JLabel) {
                // Labels are left in place.
                continue;
            } else if (!(getComponent(j) instanceof TabButton)) {
                // Not a label, not a button. Remove this
                // component from the Panel and revalidate.
                // Note that this 'shifts' all the lower indexes up 1.
                remove(j);
                j--;
                needsInvalidating = true;

                continue;
            }
            if (i.hasNext()) {
                Object node = i.next();
                TabButton btn = (TabButton) getComponent(j);
                btn.setText(getDisplayName(node));

                // Put the element in the button so that we can sort out what it represents
                btn.putClientProperty(ELEMENT_KEY, node);
                // Only the button for the last path element is shown selected.
                btn.setSelected(!i.hasNext());
                // this flag ensures that we make no spaces
                // before the first button.
                lastWasButton = true;
            } else {
                // We've got an Element in our list of components to paint
                // but we don't have a corresponding element in the path
                // to this new point.
                needsInvalidating = true;
                // Buttons beyond the length of the new path are dropped.
                remove(j);
                j--;
            }
        }

        // Remaining path elements get new buttons, and the last of them is selected. A spacer goes
        // before each new button that follows another button.
        while (i.hasNext()) {
            // New path is longer the last. Keep putting on more buttons.
            if (lastWasButton) {
                addSpacer();
            }

            addToPath(i.next(), !i.hasNext());
            lastWasButton = true;
            needsInvalidating = true;
        }

        if (needsInvalidating) {
            revalidate();
        }
        repaint();
    }

    /** Convenience method for adding a new button to the path. */
    protected void addToPath(Object node, boolean selected) {
        String nodeName = getDisplayName(node);
        AbstractButton btn = createButton(nodeName, selected);
        btn.setComponentOrientation(getComponentOrientation());
        btn.setSelected(selected);
        // set focusable(false) for 1.4 and later.
        if (!System.getProperty("java.version").startsWith("1.3")) {
            btn.setFocusable(false);
        }
        btn.addActionListener(this);
        btn.putClientProperty(ELEMENT_KEY, node);
        // Popup-trigger presses and releases arrive at mousePressed and mouseReleased, while plain
        // clicks arrive at actionPerformed.
        btn.addMouseListener(this);
        add(btn);
    }

    AbstractButton createButton(String nodeName, boolean selected) {
        if (_useLorvoriaLookAndFeel) {
            // Only ModernTabButton uses the selected flag here. A TabButton gets it through
            // setSelected in addToPath.
            return  new ModernTabButton(nodeName, selected);
        } else {
            return new TabButton(nodeName);
        }
    }

    protected void addSpacer() {
        add(Box.createHorizontalStrut(4));
    }

    /** Override to reset popup variable as well. */
    public void removeAll() {
        super.removeAll();
        resetPopup();


        // Keeps the panel at button height while it is empty.
        int buttonHeight = calculateDefaultHeight();
        add(Box.createVerticalStrut(buttonHeight));
    }

    int calculateDefaultHeight() {
        // The height comes from an unlabelled button of the configured kind. For a ModernTabButton
        // it is the font's max ascent plus max descent plus 8.
        AbstractButton fakeButton = createButton("", false);
        int buttonHeight = fakeButton.getPreferredSize().height;
        return buttonHeight;
    }

    /**
     * Remove the current popup if there is one and reset the popup
     * variable to null.
     */
    private void resetPopup() {
        if (_popup != null) {
            // Clearing the invoker detaches the shared menu from this panel before it is hidden.
            _popup.setInvoker(null);
            _popup.setVisible(false);
            _popup = null;
        }
    }

    /** Implementation of showing the popup where it belongs. Also calls for a selection.*/
    protected void showPopup(MouseEvent e) {
        AbstractButton source = (AbstractButton) e.getSource();
        // The menu is shown relative to the panel, so the click point is converted from button
        // coordinates to panel coordinates.
        MouseEvent translated = SwingUtilities.convertMouseEvent(source, e, this);

        // The element is selected before its menu opens.
        selectElement(source.getClientProperty(ELEMENT_KEY));
        _popup = getPopup(source.getClientProperty(ELEMENT_KEY));
        if (_popup != null) {
            _popup.show(this, translated.getX(), translated.getY());
        }
    }

    /** Accessor to this editor's encapsulating command handler. */
    protected EditorCommandHandler getCommandHandler() {
        return _edCommand;
    }


    public void mouseClicked(MouseEvent e) {
    }

    /** Controls the displaying of the popup for the item. */
    public void mousePressed(MouseEvent e) {
        // The popup trigger is checked on both press and release because platforms differ in which
        // of the two reports it.
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    /** Controls the displaying of the popup for the item. */
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Overridden so the panel may grow without limit in both directions.
     */
    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}

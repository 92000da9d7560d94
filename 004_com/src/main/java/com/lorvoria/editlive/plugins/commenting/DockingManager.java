package com.lorvoria.editlive.plugins.commenting;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Holds the docked state and removes the tooltip on document or store edits, outside clicks, focus
 * loss or the close icon.
 */
public class DockingManager {
    
    /** Is the comment dialog docked.  Docked dialogs will remain visible until a modification is made, 
     * 	otherwise they will be removed as soon as the cursor is moved out of the 'covered' range. */
    private boolean isDocked;
    
    private final JTextPane htmlPane;
    
    private final RemoveToolTipAdapter adapter;
    
    private FocusListener focusListener;
    
    private CommentingHTMLPaneListener htmlPaneListener;

    public DockingManager(boolean isDocked, JTextPane htmlPane, RemoveToolTipAdapter adapter) {
        this.isDocked = isDocked;
        this.htmlPane = htmlPane;
        this.adapter = adapter;
        
        createListenersAndApplyToHTMLPane();
    }

    /** @PostCondition (focusListener != null && htmlPaneListener != null) */
    void createListenersAndApplyToHTMLPane() {
        focusListener = new PanelFocusListener();
        htmlPaneListener = new CommentingHTMLPaneListener();
        
        htmlPane.addMouseListener(htmlPaneListener);
        // propertyChange moves this listener whenever the pane's document is replaced.
        htmlPane.getDocument().addDocumentListener(htmlPaneListener);
        htmlPane.addPropertyChangeListener(htmlPaneListener);
        // Edits to the comment store also remove the tooltip.
        adapter.getCommentingStore().addDocumentListener(htmlPaneListener);
    }
    
    public void setDocked(boolean isDocked) {
        this.isDocked = isDocked;
    }

    public boolean isDocked() {
        return isDocked;
    }

    public void addFocusListenerToComponents(Component[] components) {
        for (Component component: components) {
	        component.addFocusListener(focusListener);
		}
    }
    
    public FocusListener getFocusListener() {
        return focusListener;
    }

    public CommentingHTMLPaneListener getHTMLPaneListener() {
        return htmlPaneListener;
    }

    public MouseAdapter getCloseListener() {
        return new CloseCommentTooltipListener();
    }
    
    public MouseAdapter getTextAreaClickListener() {
        return new ClickOnTextAreaListener();
    }
    
    /**
     * Only a visible tooltip is undocked and removed; otherwise the docked state is left as is.
     */
    private void handleDocumentChanged() {
        if (adapter.getPanel().isVisible()) {
            isDocked = false;
            adapter.removeToolTip();
        }
    }
    
    /** Removes the tool tip when focus moves to a component outside the panel and the html pane. */
    class PanelFocusListener implements FocusListener {
        public void focusGained(FocusEvent e) {
        }

        /** @PostCondition(IF the htmlPane or the panel's components don't receive focus THEN the tool tip is removed.) */
        public void focusLost(FocusEvent e) {
            Component oppositeComponent = e.getOppositeComponent();
            // Focus moving to a component the panel contains, or to the pane itself, keeps the
            // tooltip.
            if (!adapter.getPanel().contains(oppositeComponent) && !htmlPane.equals(oppositeComponent)) {
                handleDocumentChanged();
            }
        }
    }
    
    /**
     * Listens to the close icon of the tool tip: swaps the icon while hovered and dismisses
     * the tool tip when pressed.
     */
    class CloseCommentTooltipListener extends MouseAdapter {
        
        public void mouseEntered(MouseEvent e) {
            JLabel iconLabel = (JLabel) e.getSource();
            iconLabel.setIcon(CommentingPanel.CLOSE_PRESSED_ICON);
        }

        public void mouseExited(MouseEvent e) {
            JLabel iconLabel = (JLabel) e.getSource();
            iconLabel.setIcon(CommentingPanel.CLOSE_ICON);
        }

        public void mousePressed(MouseEvent e) {
            // Dismisses the tooltip even when it is docked.
            handleDocumentChanged();
        }
    }
    
    /** 
     * Docks the tool tip when the text area it is attached to is clicked.
     */
    class ClickOnTextAreaListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            // A docked tooltip survives mouse movement and is not replaced by new hovers, until an
            // edit, outside click, focus loss or close.
            isDocked = true;
        }
    }
    
    class CommentingHTMLPaneListener extends MouseAdapter implements PropertyChangeListener, DocumentListener {

        public void propertyChange(PropertyChangeEvent e) {
            if ("document".equalsIgnoreCase(e.getPropertyName())) {
                ((Document) e.getOldValue()).removeDocumentListener(this);
                htmlPane.getDocument().addDocumentListener(this);
            }
        }

        /** @PostCondition(the tool tip is removed if it is visible.) */
        public void changedUpdate(DocumentEvent e) {
            handleDocumentChanged();
        }

        public void insertUpdate(DocumentEvent e) {
            handleDocumentChanged();
        }

        public void removeUpdate(DocumentEvent e) {
            handleDocumentChanged();
        }
        
        public void mousePressed(MouseEvent e) {
            // Clicks inside the unpadded tooltip bounds are ignored. Clicks elsewhere remove it,
            // docked or not.
            if (adapter.getPanel().isVisible() && !adapter.isPointInToolTipBounds(e.getX(), e.getY())) {
                handleDocumentChanged();
            }
        }
    }
}

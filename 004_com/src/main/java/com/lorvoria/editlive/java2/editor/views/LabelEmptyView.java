/*
 * Shows a label-only element as an image view, using the start label built by a LabelViewDelegate
 * as its picture. Once the view is attached, setParent climbs the Swing container chain to the
 * nearest EPane and passes that EPane's command handler to the delegate. Only clicks are forwarded
 * to the delegate, and the other mouse events do nothing.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ViewMouseListener;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.View;

public class LabelEmptyView extends LorvoriaImageView implements ViewMouseListener {
    private final LabelViewDelegate _delegate;
    /**
     * Create the view
     */
    public LabelEmptyView(Element elem, Object data) {
        super(elem);
        _delegate = new LabelViewDelegate(this, data);
    }
    
    public void setParent(View parent) {
        super.setParent(parent);
        // The cast assumes the hosting container is a JTextPane, and the lookup is skipped while
        // the view has no container yet.
        JTextPane htmlPane = (JTextPane)getContainer();
        if (htmlPane != null) {
            Container c = htmlPane.getParent();
            // Walks up through enclosing containers until an EPane is found or the top is reached.
            while (c != null && ! (c instanceof EPane)) {
                c = c.getParent();
            }
            
            if (c != null) {
                EditorEventBroadcaster edCommand = ((EPane)c).getEditorCommandHandler();
                _delegate.setCommandHandler(edCommand);
            }
        }
    }
    
    public void loadImage() {
        _delegate.createLabels(getContainer());
        // The start label becomes the image, and it can be null when the start icon and start
        // string produce nothing to draw.
        image = _delegate.getStartLabel();
        // The inherited load flags are set directly, so the superclass never loads an image of its
        // own for this view.
        imgLoaded = true;
        failed = false;
    }
    
    public void mouseClicked(MouseEvent e) {
        _delegate.mouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    public Cursor getCursorForView() {
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR); 
    }
}

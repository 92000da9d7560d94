/*
 * Keeps its own ordered lists of mouse and mouse-motion listeners instead of the component's
 * built-in listener registry, so a listener can be placed at the front of the order. The add
 * methods turn on the matching AWT event mask. The overridden process methods let the superclass
 * run first, then call each listener in list order on a snapshot of the list.
 */
package com.lorvoria.editlive.view;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextPane;

public class LorvoriaEditorPane extends JTextPane
{
    /**
     * Created lazily by the first add or remove call; while it is null, dispatch does nothing.
     */
    private List<MouseListener> mouseListeners;
    private List<MouseMotionListener> mouseMotionListeners;

    public synchronized void addMouseListener(MouseListener l)
    {
         if (mouseListeners == null) mouseListeners = new ArrayList<MouseListener>();
         // A listener already in the list is not added again, so adding it twice leaves one entry
         // and gives one notification per event.
         if (mouseListeners.contains(l)) return;
         // Enabling the mask makes AWT deliver mouse events to processMouseEvent even though no
         // listener is registered through the superclass.
         enableEvents(AWTEvent.MOUSE_EVENT_MASK);
         mouseListeners.add(l);
    }

    public void addMouseListenerAtStart(MouseListener l)
    {
         if (mouseListeners == null) mouseListeners = new ArrayList<MouseListener>();
         enableEvents(AWTEvent.MOUSE_EVENT_MASK);
         // Inserted at index 0 with no duplicate check, so this listener is notified before every
         // listener added earlier.
         mouseListeners.add(0,l);
    }

    public synchronized void removeMouseListener(MouseListener l)
    {
       if (mouseListeners == null) mouseListeners = new ArrayList<MouseListener>();
       mouseListeners.remove(l);
    }

    public List<MouseListener> getMouseListenerList()
    {
        // Read-only view over the live list, so later adds and removes show through it.
        return Collections.unmodifiableList(mouseListeners);
    }

    public synchronized void addMouseMotionListener(MouseMotionListener l)
    {
         if (mouseMotionListeners == null) mouseMotionListeners = new ArrayList<MouseMotionListener>();
         enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
         mouseMotionListeners.add(l);
    }

    public void addMouseMotionListenerAtStart(MouseMotionListener l)
    {
         if (mouseMotionListeners == null) mouseMotionListeners = new ArrayList<MouseMotionListener>();
         enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
         mouseMotionListeners.add(0,l);
    }

    public synchronized void removeMouseMotionListener(MouseMotionListener l)
    {
       if (mouseMotionListeners == null) return;
       mouseMotionListeners.remove(l);
    }

    public List<MouseMotionListener> getMouseMotionListenerList()
    {
        return Collections.unmodifiableList(mouseMotionListeners);
    }

    protected void processMouseEvent(MouseEvent e)
    {
        super.processMouseEvent(e);
        if (mouseListeners == null) return;
        // Iterating a copy lets a listener add or remove listeners during dispatch without
        // disturbing this loop.
        for (MouseListener l : new ArrayList<MouseListener>(mouseListeners))
        {
            switch (e.getID())
            {
                case MouseEvent.MOUSE_PRESSED: l.mousePressed(e); break;
                case MouseEvent.MOUSE_RELEASED: l.mouseReleased(e); break;
                case MouseEvent.MOUSE_CLICKED: l.mouseClicked(e); break;
                case MouseEvent.MOUSE_ENTERED: l.mouseEntered(e); break;
                case MouseEvent.MOUSE_EXITED: l.mouseExited(e); break;
                default: break;
            }
        }
    }

    protected void processMouseMotionEvent(MouseEvent e)
    {
        super.processMouseMotionEvent(e);
        if (mouseMotionListeners == null) return;
        for (MouseMotionListener l : new ArrayList<MouseMotionListener>(mouseMotionListeners))
        {
            switch (e.getID())
            {
                case MouseEvent.MOUSE_MOVED: l.mouseMoved(e); break;
                case MouseEvent.MOUSE_DRAGGED: l.mouseDragged(e); break;
                default: break;
            }
        }
    }

}

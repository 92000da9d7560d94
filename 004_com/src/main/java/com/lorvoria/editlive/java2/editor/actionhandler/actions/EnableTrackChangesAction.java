/*
 * Menu action that switches change tracking and shows the current mode through its name and
 * selected state. When invoked, it picks the command from its current name: 297 if the name equals
 * string 1460, otherwise 296. It sends that command as a TextEvent to its own event listeners,
 * then runs the action listeners inherited from LorvoriaAction. Its name and selection change only
 * when an event with command 296 or 297 reaches raiseEvent.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 *
 * A menu action which toggles text insertion between
 * normal and change tracking.
 *
 */
public class EnableTrackChangesAction extends LorvoriaAction implements EventListener {

    /**
     * Listeners here receive the command event before the inherited action listeners run.
     */
    private final List _eventListeners;

    private static final long serialVersionUID = -8918574734111912415L;

    public EnableTrackChangesAction() {
        super(Languages.getString(1459));
        this._eventListeners = new ArrayList();
        // Because a mnemonic is already set, setMnemonicFromName or setMnemonicFromString would
        // leave it unchanged.
        this.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
    }

    public void raiseEvent(final TextEvent e) {
        switch (e.getActionCommand()) {
            // Command 296 switches the name to string 1460 and selects the action; 297 switches it
            // back to 1459 and deselects it; other commands are ignored.
            case 296:
                putValue(Action.NAME, Languages.getString(1460));
                setSelected(true);
                break;
            case 297:
                putValue(Action.NAME, Languages.getString(1459));
                setSelected(false);
                break;
            default:
                break;
        }
    }

    public void actionPerformed(final ActionEvent e) {
        // Chosen from the displayed name, so it follows the last 296 or 297 event received; for
        // example, after raiseEvent with 296 the name is string 1460, and invoking the action then
        // sends 297.
        final int actionCommand =  getValue(Action.NAME).equals(Languages.getString(1460)) ? 297 : 296;

        final TextEvent evt = new TextEvent(this, actionCommand, null, -1);
        for (Object _eventListener : _eventListeners) {
            final EventListener listener = (EventListener) _eventListener;
            listener.raiseEvent(evt);
        }
        // Text-event listeners are notified before the action listeners registered on LorvoriaAction.
        super.actionPerformed(e);
    }

    public void addEventListener(EventListener listener) {
        // Duplicates are kept, and each registration receives every event.
        this._eventListeners.add(listener);
    }
}

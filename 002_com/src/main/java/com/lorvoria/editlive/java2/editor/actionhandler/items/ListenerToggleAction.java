package com.lorvoria.editlive.java2.editor.actionhandler.items;

import com.lorvoria.editlive.common.EditorText;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * This toggle action treats two command ids as a pair.  Pressing on the
 * action flips the state.  This is one where the toggle needs to be tied via
 * events.
 */
public final class ListenerToggleAction extends LorvoriaAction implements EventListener
{
    private final List<EventListener> listeners;

    /**
     * Starts unchecked, labelled with string 1459.
     */
    public ListenerToggleAction()
    {
        super(Languages.getString(1459));
        listeners = new ArrayList<EventListener>();
        putValue(MNEMONIC_KEY, KeyEvent.VK_T);

    }

    /**
     * 296 shows label 1460 checked and 297 shows label 1459 unchecked. Other commands are ignored.
     */
    public final void raiseEvent(TextEvent event)
    {
        switch(event.getActionCommand()) {
            case 296:
                updateState(Languages.getString(1460), true);
                break;
            case 297:
                updateState(Languages.getString(1459), false);
                break;
        }
    }
    
    /**
     * Updates the state of this action.
     * 
     * @param menuLabel Name and tooltip for this action.  When a menu item, the
     * name is the button label.
     * @param checkMark true if the checkmark should appear next to this
     * action.
     */
    private void updateState(String menuLabel, boolean checkMark)
    {
        putValue(NAME, menuLabel);
        setSelected(checkMark);
    }

    public final void actionPerformed(ActionEvent e)
    {
        TextEvent event;
        // The state lives in the label: label 1460 fires 297, and any other label fires 296.
        if (getValue(NAME).equals(Languages.getString(1460)))
        {
            event = TextEventFactory.newEvent(297);
        }
        else
        {
            event = TextEventFactory.newEvent(296);
        }
        // The label does not change here. It only changes when a 296 or 297 event reaches
        // raiseEvent.
        EditorText.fireEvent(event, listeners);

        super.actionPerformed(e);
    }

    public final void addListener(EventListener listener)
    {
        listeners.add(listener);
    }
}

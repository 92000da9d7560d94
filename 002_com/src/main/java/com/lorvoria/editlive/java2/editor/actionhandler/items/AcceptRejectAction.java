/*
 * An action in one of two modes, fixed at construction. When triggered it sends a text event, code
 * 300 in accept mode and 301 otherwise, to every registered listener, and only then runs the base
 * action handling. It also acts as a listener: events 298 and 299 carry operations that choose a
 * label key. The displayed name is always built from the mode's name key and that label's text,
 * and a NAME property change lets bound components follow it.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.items;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.operation.AdditionOperation;
import com.lorvoria.editlive.java2.editor.operation.AttributeChangeOperation;
import com.lorvoria.editlive.java2.editor.operation.DeletionOperation;
import com.lorvoria.editlive.java2.editor.operation.StyleChangeOperation;
import com.lorvoria.editlive.java2.editor.operation.TableRowOperation;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Action;

public final class AcceptRejectAction extends LorvoriaAction implements EventListener
{
    /**
     * True selects name key 1512 with mnemonic A; false selects 1513 with mnemonic R.
     */
    private final boolean acceptMode;
    private final int nameKey;
    // Language resource key describing the change the action applies to
    private int labelKey = 1523;
    /**
     * An ArrayList, so a listener added twice receives each event twice; notification follows
     * insertion order.
     */
    private final Collection<EventListener> listeners = new ArrayList<EventListener>();

    public AcceptRejectAction(final boolean acceptMode)
    {
        this.acceptMode = acceptMode;

        if (this.acceptMode) {
            nameKey = 1512;
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
        } else {
            nameKey = 1513;
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
        }
    }

    @Override
    public Object getValue(final String key)
    {
        // NAME is computed on every lookup rather than stored, so it follows labelKey as
        // raiseEvent changes it. Every other key goes to the base action.
        if (Action.NAME.equals(key)) {
            return localizedName();
        }

        return super.getValue(key);
    }

    public void addListener(final EventListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        // A new event is made per activation and the same instance is passed to each listener.
        final TextEvent te =
            TextEventFactory.newEvent(acceptMode ? 300 : 301);

        for (final EventListener listener : listeners) {
            listener.raiseEvent(te);
        }

        // Base handling runs only after every listener has been given the event.
        super.actionPerformed(e);
    }

    @Override
    public void raiseEvent(final TextEvent te)
    {
        // Events that ask for the label to follow the current selection or caret
        if (te.getActionCommand() == 298 ||
            te.getActionCommand() == 299) {
            // The old name is captured before labelKey changes, so the property change carries
            // both the before and after text.
            final String oldName = localizedName();
            if (te.getExtraObject() instanceof Collection) {
                final Collection c = (Collection) te.getExtraObject();
                // More than one operation always gives key 1514, whatever the operation types are.
                if (c.size() > 1) {
                    labelKey = 1514;
                }
                else {
                    // Only the first element is examined. An empty collection also reaches this
                    // branch, and there iterator().next() throws NoSuchElementException.
                    final Object o = c.iterator().next();
                    // The first instanceof test that matches decides the key; for example, a
                    // single AdditionOperation gives 1485.
                    if (o instanceof AdditionOperation) {
                        labelKey = 1485;
                    } else if (o instanceof DeletionOperation) {
                        labelKey = 1484;
                    } else if (o instanceof StyleChangeOperation) {
                        labelKey = 1501;
                    } else if (o instanceof AttributeChangeOperation) {
                        labelKey = 1522;
                    } else if (o instanceof TableRowOperation) {
                        labelKey = 1521;
                    } else {
                        labelKey = 1523;
                    }
                }
            } else {
                // An extra object that is not a Collection, including null, resets the label to
                // the default key 1523.
                labelKey = 1523;
            }
            // The property change is fired for either event code, even when labelKey has not
            // changed.
            firePropertyChange(Action.NAME, oldName, localizedName());
        }
    }

    private String localizedName()
    {
        // The label text is looked up first and passed as the argument of the name key's string;
        // for example, accept mode with a single deletion formats 1512 with the text of 1484.
        final String actualName = Languages.getString(labelKey);
        return Languages.getString(nameKey, actualName);
    }

}

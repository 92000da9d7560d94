/*
 * Checks the three-state checkbox: one mouse click fires one action and moves the state on, each
 * setState notifies change listeners, and losing focus leaves a partial box partial. Boxes come
 * from JComponentFactory.createTristateCheckBox and are driven by raw AWT events.
 */
package com.lorvoria.uitoolkit;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

/**
 * The model of the three-state checkbox of the table and cell dialogs.
 */
public class TristateModelTest {

    /**
     * Counts actions through a listener added to this box, then dispatches a left-button press and
     * release at (5,5) and returns the count.
     */
    private static int click(TristateCheckbox box) {
        final int[] actions = {0};
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actions[0]++;
            }
        });
        // Gives the box a size so the point (5,5) falls inside its bounds; a component not yet
        // laid out has zero size.
        box.setSize(100, 20);
        box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
        box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        return actions[0];
    }

    @Test
    public void aClickFiresOneAction() throws Exception {
        // Runs on the event thread, where Swing components are meant to be created and driven.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TristateCheckbox box = JComponentFactory.createTristateCheckBox("box", "Header");
                assertEquals(1, click(box));
                // An unchecked box becomes CHECKED after one click; a PARTIAL box, below, becomes
                // UNCHECKED.
                assertEquals(TristateModel.CHECKED, box.getState());

                box = JComponentFactory.createTristateCheckBox("box", "Header");
                box.setState(TristateModel.PARTIAL);
                assertEquals(1, click(box));
                assertEquals(TristateModel.UNCHECKED, box.getState());
            }
        });
    }

    @Test
    public void listenersSeeEachNewState() {
        final TristateModel model = new TristateModel();
        final List<Integer> seen = new ArrayList<Integer>();
        model.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                seen.add(model.getState());
            }
        });
        // Each setState notifies once; the listener reads the state back, and the list prints 2
        // for CHECKED and 1 for PARTIAL.
        model.setState(TristateModel.CHECKED);
        model.setState(TristateModel.PARTIAL);
        assertEquals("[2, 1]", seen.toString());
    }

    @Test
    public void aPartialBoxKeepsItsStateWhenItLosesFocus() {
        TristateCheckbox box = JComponentFactory.createTristateCheckBox("box", "Header");
        box.setState(TristateModel.PARTIAL);
        // Calls each registered focus listener directly with a focus-lost event, without moving
        // real focus.
        for (FocusListener listener : box.getFocusListeners()) {
            listener.focusLost(new FocusEvent(box, FocusEvent.FOCUS_LOST));
        }
        assertEquals(TristateModel.PARTIAL, box.getState());
    }
}

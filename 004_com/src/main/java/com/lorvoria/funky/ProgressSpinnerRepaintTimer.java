/*
 * Swing timer that animates a spinner: each tick advances the delegate by one frame and repaints
 * its component. The timer stops itself once the weakly held delegate has been collected.
 */
package com.lorvoria.funky;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.Timer;

public class ProgressSpinnerRepaintTimer extends Timer implements ActionListener
{
    private final WeakReference ui;

    private static final long serialVersionUID = -4548112404878229375L;

    public ProgressSpinnerRepaintTimer(int delay, ProgressSpinnerUI ui){
        // this cannot be passed to the superclass constructor, so the listener is added
        // afterwards.
        super(delay, null);
        this.ui = new WeakReference(ui);
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        final ProgressSpinnerUI ui = getUI();
        if (ui == null) {
            stop();
            return;
        }

        ui.nextFrame();

        ui.getComponent().repaint();
    }

    private ProgressSpinnerUI getUI()
    {
        return (ProgressSpinnerUI) ui.get();
    }
}

/*
 * A Swing timer that drives a SpinnerUI animation, advancing one frame and repainting its
 * component every 80 milliseconds.
 */
package com.lorvoria.spinner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.Timer;

public final class SpinnerTimer extends Timer implements ActionListener {

    /**
     * The spinner is held weakly, so a running timer does not keep a discarded spinner reachable;
     * once it is collected, the next tick stops the timer.
     */
    private final WeakReference<SpinnerUI> target;

    public SpinnerTimer(final SpinnerUI target) {
        // delay between animation frames, in milliseconds
        super(80, null);
        this.target = new WeakReference<SpinnerUI>(target);

        addActionListener(this);
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        final SpinnerUI spinnerUI = target.get();
        if (null == spinnerUI) {
            stop();
        } else {
            spinnerUI.advance();
            spinnerUI.getComponent().repaint();
        }
    }
}

package com.lorvoria.frame.impl.defaults;

import com.lorvoria.frame.api.FrameDecorator;

import javax.swing.JFrame;

/**
 * Places a new frame in the middle of the screen.
 */
public final class DefaultFrameDecorator implements FrameDecorator {

    public boolean isEnabled() {
        return true;
    }

    public void decorate(JFrame frame) {
        frame.setLocationRelativeTo(null);
    }
}

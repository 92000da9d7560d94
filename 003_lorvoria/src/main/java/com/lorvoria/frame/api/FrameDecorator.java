package com.lorvoria.frame.api;

import javax.swing.JFrame;

/**
 * Finishes a frame once its content and size are set.
 */
public interface FrameDecorator {

    boolean isEnabled();

    void decorate(JFrame frame);
}

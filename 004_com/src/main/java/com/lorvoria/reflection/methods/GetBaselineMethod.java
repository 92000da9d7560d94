package com.lorvoria.reflection.methods;

import javax.swing.JComponent;
import javax.swing.plaf.TextUI;

/**
 * The baseline a text UI gives a component of the given size, or -1.
 */
public interface GetBaselineMethod extends ReflectedMethod {

    int invoke(TextUI delegate, JComponent c, int width, int height);
}

package com.lorvoria.components.widgets;

import javax.swing.JPasswordField;

/**
 * The editor's password field. The second form shows its characters in clear (no echo
 * character), for fields whose text need not be hidden.
 */
public class PasswordField extends JPasswordField {
    public PasswordField() {
    }

    public PasswordField(byte echo) {
        setEchoChar((char) echo);
    }
}

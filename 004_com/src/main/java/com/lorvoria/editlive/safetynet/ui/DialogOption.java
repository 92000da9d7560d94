package com.lorvoria.editlive.safetynet.ui;

import com.lorvoria.functional.closures.Effect;

/** This class is a convenience for sending row text and effects to the APIs. */
public class DialogOption {

    private final String actionText;
    private final Effect action;
    private final String iconName;

    /**
     * @param actionText The display text for the option.
     * @param action The effect to perform when the option is triggered.
     * @param iconName The name of the icon resource. That is,
     *        if the icon is called "foo.gif", {@code iconName} is
     *        "foo.gif".
     */
    public DialogOption(final String actionText, final Effect action, final String iconName) {
        // Values are stored as given, with no null or empty checks. Body.row reads all three: the
        // icon name under the bsod resources, the button text, and the effect.
        this.actionText = actionText;
        this.action = action;
        this.iconName = iconName;
    }

    public String getActionText() {
        return actionText;
    }

    public Effect getAction() {
        return action;
    }

    public String getIconName() {
        return iconName;
    }
}

/*
 * Task that runs a spell check when the context has a spell checker, then repaints the applet in
 * every case.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.functional.core.Task;

final class SpellCheckRepaintAction extends Task {

    private SpellCheckSteps owner;

    SpellCheckRepaintAction(SpellCheckSteps owner) {
        this.owner = owner;
    }

    public final void perform() {
        final SpellChecker checker = owner.applet.appletContext.spellChecker;
        if (checker != null) {
            checker.check();
        }
        owner.applet.repaint();
    }
}

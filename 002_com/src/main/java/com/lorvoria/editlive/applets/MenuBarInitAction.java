/*
 * Task that creates the spell checker's menu bar and stores the optional scroll position it
 * returns as the context's pendingUpdates. It then starts the spell checker and then its
 * background check.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.java2.editor.view.scroll.ScrollPosition;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.core.Task;

final class MenuBarInitAction extends Task {

    private MenuSteps owner;

    MenuBarInitAction(MenuSteps owner) {
        this.owner = owner;
    }

    public final void perform() {
        owner.applet.log.debug("Creating menu bar");
        final Option2<ScrollPosition> createMenuBar = owner.applet.appletContext.spellChecker.createMenuBar();
        owner.applet.appletContext.pendingUpdates = createMenuBar;
        owner.applet.log.debug("Creating the background spellchecker");
        // Unlike SpellCheckRepaintAction, nothing checks spellChecker for null here, so it must be
        // set before this task runs.
        owner.applet.appletContext.spellChecker.startSpellChecker();
        owner.applet.appletContext.spellChecker.startBackgroundCheck();
    }
}

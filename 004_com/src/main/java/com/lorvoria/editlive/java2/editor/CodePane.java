package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.safetynet.SafetyNet;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Effect1;

import javax.swing.JEditorPane;

/** Runs paste through the safety net and calls the die effect if it fails. */

public class CodePane extends JEditorPane
{
    private final Effect die;

    public CodePane(Effect die) {
        this.die = die;
    }

    public void paste()
    {
        SafetyNet.safetyNet(new Effect() {
            public void perform() {
                // Qualified because a plain super here would refer to the anonymous Effect's
                // superclass.
                CodePane.super.paste();
            }

        }, new Effect1<Throwable>() {
            public void perform(Throwable throwable) {
                // The throwable is discarded; die runs without it.
                die.perform();
            }

        });
    }
}

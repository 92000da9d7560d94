/*
 * Declares four no-argument void callbacks: start, update, commit and stop.
 */
package com.lorvoria.editlive.java2.editor.style;

public interface EditorCallbacks {
    void onStart();

    void onUpdate();

    void onCommit();

    void onStop();
}

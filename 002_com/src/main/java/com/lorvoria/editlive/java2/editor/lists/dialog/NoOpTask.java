/*
 * A Task whose perform does nothing, run by StyleComboUpdater when no preset is selected.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.functional.core.Task;

final class NoOpTask extends Task {

    public void perform() {
    }
  }

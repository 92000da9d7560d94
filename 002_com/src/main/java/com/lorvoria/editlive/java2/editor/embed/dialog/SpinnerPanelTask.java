/*
 * Clears the held panel and refills it through an AddLabelTask built from this task, using
 * replaceContent for the layout refresh.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.functional.core.Task;

import javax.swing.JPanel;

final class SpinnerPanelTask extends Task {
  final JPanel panel;

  SpinnerPanelTask(JPanel panel) {
    this.panel = panel;
  }

  @Override
  public void perform() {
      MediaEmbedDialog.replaceContent(panel, new AddLabelTask(this));
  }
}

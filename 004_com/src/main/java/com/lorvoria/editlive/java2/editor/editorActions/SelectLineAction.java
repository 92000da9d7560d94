/*
 * Selects the current line by first running a BeginLineAction built with select false, then an
 * EndLineAction built with select true, so the selection runs from line start to row end.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.TextAction;

public class SelectLineAction extends TextAction
{

  Action start = new BeginLineAction("Lorvoria line selection start", false);
  Action end = new EndLineAction("Lorvoria line selection end", true);

  private static final long serialVersionUID = 4849450836007624249L;

  public SelectLineAction()
  {
    super("select-line");
  }

  public void actionPerformed(final ActionEvent e)
  {
    start.actionPerformed(e);
    end.actionPerformed(e);
  }

}

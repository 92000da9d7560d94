package com.telberen.mathflow.sdk.editor;

import javax.swing.JFrame;

/**
 * The structure editor as a top-level window; its source view menu commits with OK.
 */
public class StructureEditorFrame extends JFrame
{
  /** OK keeps the equation and closes the window. */
  public void okButtonActionPerformed()
  {
    setVisible(false);
    dispose();
  }
}

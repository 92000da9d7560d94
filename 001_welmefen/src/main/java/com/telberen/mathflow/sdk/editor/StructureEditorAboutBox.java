package com.telberen.mathflow.sdk.editor;

import java.awt.Window;

import welmefen.util.JAboutBox;

/**
 * The about box of the StructureEditor (no logo image ships with the editor).
 */
public class StructureEditorAboutBox extends JAboutBox
{
  public StructureEditorAboutBox(Window owner)
  {
    super(owner);
  }
}

package com.telberen.mathflow.sdk.editor;

import java.awt.Window;

import welmefen.util.JAboutBox;

/**
 * The about box of the StyleEditor (no logo image ships with the editor).
 */
public class StyleEditorAboutBox extends JAboutBox
{
  public StyleEditorAboutBox(Window owner)
  {
    super(owner);
  }
}

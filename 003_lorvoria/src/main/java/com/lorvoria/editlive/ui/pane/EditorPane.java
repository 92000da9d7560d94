package com.lorvoria.editlive.ui.pane;

import com.lorvoria.editlive.view.LorvoriaEditorPane;

public class EditorPane extends LorvoriaEditorPane
{
}

package welmefen.sourceeditor;

import javax.swing.JTextPane;

/**
 * The text pane of the MathML source view; it holds a SourceStyledDocument.
 */
public class SourceEditorTextPane extends JTextPane
{
  public SourceEditorTextPane()
  {
    super();
  }
}

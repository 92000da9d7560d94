package welmefen.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Text output: shown in a window of its own, or written to a file.
 */
public class OutputHandler extends JFrame implements OutputHandlerInterface
{
  private final JTextArea text = new JTextArea();
  private PrintWriter file;

  /** A window with the given background and title. */
  public OutputHandler(Color background, String title)
  {
    super(title);
    text.setEditable(false);
    text.setBackground(Color.white);
    getContentPane().setBackground(background);
    getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  /** Output written to a file; a file that cannot be opened is reported and nothing is written. */
  public OutputHandler(String path)
  {
    try {
      file = new PrintWriter(new FileWriter(path));
    } catch (IOException e) {
      ErrorMessage.doErrMessage("Can't write " + path + ": " + e.getMessage());
    }
  }

  public void println(String s)
  {
    if (file != null)
      file.println(s);
    else
      text.append(s + "\n");
  }

  /** Ends the output: closes the file, or the window. */
  public void close()
  {
    if (file != null)
      file.close();
    dispose();
  }
}

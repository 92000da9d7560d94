package welmefen.util;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Where the editor's help is, and how it is shown.
 */
public class HelpInfo
{
  /** Help pages shown in the browser. */
  public static final int HTML_HELP = 1;
  /** Help shown by an external help program. */
  public static final int EXECUTABLE_HELP = 2;

  private static int helpType = HTML_HELP;
  private static int editorType = 0;
  private static String helpURL = null;
  private static String helpExecutable = null;

  public static void setHelpType(int type) { helpType = type; }

  /** Sets the kind of help and its URL (or help program) together. */
  public static void setHelpType(int type, String location)
  {
    helpType = type;
    if (type == EXECUTABLE_HELP)
      helpExecutable = location;
    else
      helpURL = location;
  }
  public static void setEditorType(int type) { editorType = type; }
  public static void setHelpURL(String url) { helpURL = url; }
  public static String getHelpURL() { return helpURL; }
  public static void setHelpExecutable(String exe) { helpExecutable = exe; }
  public static String getHelpExecutable() { return helpExecutable; }

  /**
   * Shows the help page of a topic: the page name.html under the help URL, or the topic id
   * handed to the help program.
   */
  public static void launchHelp(Component owner, String topicId, String name)
  {
    try {
      if (helpType == EXECUTABLE_HELP && helpExecutable != null) {
        Runtime.getRuntime().exec(new String[] { helpExecutable, topicId });
        return;
      }
      if (helpURL != null && Desktop.isDesktopSupported()) {
        String page = helpURL.endsWith(".html") || helpURL.endsWith(".htm") ? helpURL
            : helpURL + (helpURL.endsWith("/") ? "" : "/") + name + ".html";
        Desktop.getDesktop().browse(new URI(page));
        return;
      }
    } catch (Exception e) {
      System.err.println("Help could not be shown: " + e.getMessage());
    }
    JOptionPane.showMessageDialog(owner, "No help is available for " + name + ".", "Help",
        JOptionPane.INFORMATION_MESSAGE);
  }
}

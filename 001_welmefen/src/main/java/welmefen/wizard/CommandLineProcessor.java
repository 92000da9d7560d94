package welmefen.wizard;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Reads command line arguments of the form "-name value"; an argument without a name
 * is found under the empty name.
 */
public class CommandLineProcessor
{
  private final URL base;
  private final Hashtable values = new Hashtable();

  public CommandLineProcessor(URL base, String[] argv)
  {
    this.base = base;
    for (int i = 0; i < argv.length; i++) {
      if (argv[i].startsWith("-") && argv[i].length() > 1) {
        String name = argv[i].substring(1).toLowerCase();
        values.put(name, i + 1 < argv.length ? argv[++i] : "");
      } else if (!values.containsKey("")) {
        values.put("", argv[i]);
      }
    }
  }

  public String getString(String name, String defaultValue)
  {
    String v = (String) values.get(name.toLowerCase());
    return v != null ? v : defaultValue;
  }

  /** @return the value as a URL, relative to the base; a plain path is taken as a file */
  public URL getURL(String name, URL defaultValue)
  {
    String v = (String) values.get(name.toLowerCase());
    if (v == null)
      return defaultValue;
    try {
      return base != null ? new URL(base, v) : new URL(v);
    } catch (MalformedURLException e) {
      try {
        return new java.io.File(v).toURI().toURL();
      } catch (MalformedURLException e2) {
        return defaultValue;
      }
    }
  }
}

package welmefen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Named options kept in a preference file.
 */
public class OptionsInfo
{
  private String file;
  private final Properties options = new Properties();

  public OptionsInfo(String file)
  {
    this.file = file;
  }

  public String getFile()
  {
    return file;
  }

  /**
   * @return null when the option is not set
   */
  public String getOption(String name)
  {
    return options.getProperty(name);
  }

  public void setOption(String name, String value)
  {
    if (value == null)
      options.remove(name);
    else
      options.setProperty(name, value);
  }

  /**
   * @return false when the file does not exist or cannot be read
   */
  public boolean readOptions()
  {
    try {
      FileInputStream in = new FileInputStream(file);
      try {
        options.load(in);
      } finally {
        in.close();
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * @return false when the file cannot be written
   */
  public boolean writeOptions()
  {
    try {
      File f = new File(file);
      if (f.getParentFile() != null)
        f.getParentFile().mkdirs();
      FileOutputStream out = new FileOutputStream(f);
      try {
        options.store(out, "equation editor preferences");
      } finally {
        out.close();
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }
  /** Points the options at another preference file. */
  public void setFile(String file)
  {
    this.file = file;
  }
}

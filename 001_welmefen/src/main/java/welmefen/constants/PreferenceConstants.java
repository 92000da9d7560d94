/*
 * Default toolbar folder under the user's home directory, plus the default window position and
 * size for the editor preferences.
 */
package welmefen.constants;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Defaults of the editor preferences.
 */
public interface PreferenceConstants
{
  public static final String DEFAULT_TOOLBAR_DIRECTORY = System.getProperty("user.home") + "/.mathflow/toolbars";
  public static final Point DEFAULT_POSITION = new Point(100, 100);
  public static final Dimension DEFAULT_SIZE = new Dimension(640, 400);
}

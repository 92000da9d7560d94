package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.http.manager.image.ImageCallback;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * <code>ActionIconLoader</code> is a callback that sets a loaded
 * image as the small icon of an <code>Action</code>.
 */
public class ActionIconLoader implements ImageCallback {

  private static final Log log = LogFactory.getLog(ActionIconLoader.class);
  private Action action;

  /**
   * Creates a new object using the given <code>Action</code> as
   * configuration.
   * @param action <code>Action</code> to apply the icon to
   */
  public ActionIconLoader(Action action) {
    this.action = action;
  }

  /**
   * Updates the <code>Action</code> with an appropriate icon.
   * <p>
   * If the given <code>Image</code> is <code>null</code>, a blank
   * 16x16 icon is used instead.
   * <p>
   * {@inheritDoc}
   */
  public void imageLoaded(Image image, boolean success) {
    ImageIcon icon;

    // Only a null image selects the fallback; the success flag is ignored.
    if(image == null) {
      log.debug("using default");
      // A new TYPE_INT_RGB image has no alpha and starts with zeroed pixels, so the fallback icon
      // is opaque black.
      icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));
    } else {
      log.debug("valid icon");
      icon = new ImageIcon(image);
    }
    action.putValue(Action.SMALL_ICON, icon);
  }

}

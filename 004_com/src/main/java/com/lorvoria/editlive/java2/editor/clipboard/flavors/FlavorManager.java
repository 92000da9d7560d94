package com.lorvoria.editlive.java2.editor.clipboard.flavors;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.awt.datatransfer.DataFlavor;

import javax.swing.JEditorPane;
import javax.swing.text.JTextComponent;

/**
 * Understands DataFlavours registered with EditLive!
 * Makes decisions as to what DataFlavours EditLive can import and how to prioritise them.
 */
public class FlavorManager {
  private static final Log log = LogFactory.getLog(FlavorManager.class);

  private final DataFlavor[] flavors;
  private final Object[] flavorPriorityOrder;
  private final DataFlavor preferredFlavor;
  private final String componentMime;

  /**
   * @param flavors flavours to manage
   * @param c the component that the data is being dropped in; its content type is given top priority
   */
  public FlavorManager(DataFlavor[] flavors, JTextComponent c) {
    // c must be a JEditorPane, or this cast throws ClassCastException.
    this(flavors, ((JEditorPane) c).getEditorKit().getContentType());
  }

  FlavorManager(DataFlavor[] flavors, String componentMime) {
    this.flavors = flavors;
    this.componentMime = componentMime;
    // The priority order must be assigned before calculatePreferredFlavor runs, because that
    // method reads it.
    flavorPriorityOrder = getFlavourPriorityOrder();
    preferredFlavor = calculatePreferredFlavor();
  }

  /**
   * Indicates whether or not the EditLive may be able to import the dnd content.
   * EG: the dnd content might be a Flavour that EditLive wants to import, but it might
   * throw an error as the data it represents is unavailable for some reason.
   */
  public boolean canImport() {
    // False when no offered flavor matched any entry in the priority order.
    return preferredFlavor != null;
  }

  public void logAvailableDataFlavors() {
    // Returns at once unless debug logging is on, so the message is built only when it will be
    // logged.
    if (!log.isDebugEnabled()) {
      return;
    }

    StringBuffer data = new StringBuffer("Available data flavors: \n");
    for (DataFlavor flavor : flavors) {
      data.append(flavor.getMimeType()).append(" - ").append(flavor.getHumanPresentableName()).append('\n');
    }
    log.debug(data);
    if (preferredFlavor != null) {
      log.debug("Using flavour: " + preferredFlavor.getMimeType() + "-" + preferredFlavor.getHumanPresentableName());
    } else {
      log.debug("Using flavour: none");
    }
  }

  public DataFlavor getPreferredFlavor() {
    return preferredFlavor;
  }

  private DataFlavor calculatePreferredFlavor() {
    // A file list that also offers an image flavor is imported as the image, ahead of the
    // component's own mime type.
    if (getCompatibleFlavor(DataFlavor.javaFileListFlavor) != null) {
      DataFlavor flavor;
      if ((flavor = getCompatibleFlavor(DataFlavor.imageFlavor)) != null) {
        return flavor;
      }
    }

    // For each entry, a String-class flavor with a matching mime prefix beats any other
    // representation. For example, with componentMime "text/html", a String-class text/html flavor
    // is picked before a Reader-class one.
    for (Object currentPriorityFlavor : flavorPriorityOrder) {
      DataFlavor stringFlavor = getCompatibleStringClassFlavor(currentPriorityFlavor);
      if (stringFlavor != null) {
        return stringFlavor;
      }

      DataFlavor flavor = getCompatibleFlavor(currentPriorityFlavor);
      if (flavor != null) {
        return flavor;
      }
    }

    return null;
  }

  /**
   * Ordered mime types processed to find destination flavor: each entry is either a DataFlavor or a string
   * holding a mime type prefix. The component mime type comes first; on Mac images are preferred over
   * plain text, elsewhere plain text comes before images.
   */
  Object[] getFlavourPriorityOrder() {
    return VersionUtils.IS_MAC ? new Object[]{componentMime, DataFlavor.imageFlavor, "text/plain", DataFlavor.stringFlavor} : new Object[]{componentMime, "text/plain", DataFlavor.imageFlavor, DataFlavor.stringFlavor};
  }

  private DataFlavor getCompatibleFlavor(Object desiredFlavor) {
    for (DataFlavor flavor : flavors) {
      boolean match;
      if (desiredFlavor instanceof DataFlavor) {
        // stringFlavor also matches JVM-local object reference flavors whose representation class
        // is String.
        match = desiredFlavor.equals(flavor) || (desiredFlavor == DataFlavor.stringFlavor && isInternalStringDataFlavor(flavor));
      } else if (desiredFlavor instanceof String) {
        // String entries match by prefix, so "text/plain" matches text/plain with any charset or
        // class parameters.
        match = flavor.getMimeType().startsWith((String) desiredFlavor);
      } else {
        log.error("Unexpected type in flavor priority order: " + desiredFlavor);
        match = false;
      }
      if (match) {
        return flavor;
      }
    }
    return null;
  }

  private DataFlavor getCompatibleStringClassFlavor(Object desiredFlavor) {
    for (DataFlavor flavor : flavors) {
      // Only String entries can match here, so a DataFlavor entry always gives null.
      if (desiredFlavor instanceof String && isFlavorStringClassAndMatchesMimeType(flavor, (String) desiredFlavor)) {
        return flavor;
      }
    }
    return null;
  }

  private boolean isFlavorStringClassAndMatchesMimeType(DataFlavor flavor, String mimeType) {
    return flavor.getRepresentationClass().equals(String.class) && flavor.getMimeType().startsWith(mimeType);
  }

  private boolean isInternalStringDataFlavor(DataFlavor dataFlavor) {
    return dataFlavor.getMimeType().startsWith("application/x-java-jvm-local-objectref")
        && dataFlavor.getRepresentationClass() == String.class;
  }
}

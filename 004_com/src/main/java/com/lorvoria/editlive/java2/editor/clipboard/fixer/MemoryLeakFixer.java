package com.lorvoria.editlive.java2.editor.clipboard.fixer;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Field;

import javax.swing.TransferHandler;

/**
 * Attempts to patch the memory leak caused by JTextCompoents
 * installing a TransferHandler on the side of the AppContext that
 * the component was installed under.  Holds a hard reference to the
 * TransferHander back to the component, so if the component and the AppContext
 * become seperated, the whole document can never be cleaned up.
 */
public class MemoryLeakFixer {
  private static final Log log = LogFactory.getLog(MemoryLeakFixer.class);

  private static final Field _recognizer;

  static {
    Field recognizer;
    try {
      // If the private field is missing or cannot be opened, _recognizer stays null and fixLeak
      // does nothing.
      recognizer = TransferHandler.class.getDeclaredField("recognizer");
      recognizer.setAccessible(true);
    } catch (Throwable t) {
      recognizer = null;
      log.debug("Unable to access internal TransferHandler variable, memory leaks will ensue", t);
    }
    _recognizer = recognizer;
  }

  /**
   * This method is not thread safe - all calls are expected to come from the same thread
   * as this MemoryLeakFixer was created on.  Hopefully we won't create one in a thread
   * that then shuts down.
   */
  public void fixLeak() {
    if (_recognizer != null) {
      try {
        // The field is static, so the instance argument is null. Clearing it drops the hard
        // reference to the component. A failure here is only logged.
        _recognizer.set(null, null);
      } catch (Throwable t) {
        log.debug("Unable to fix JRE memory leak", t);
      }
    }
  }
}

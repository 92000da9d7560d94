/*
 * Clears TransferHandler's internal recognizer field through reflection, with the field looked up
 * once when the class loads.
 */
package com.lorvoria.editlive.util.core.workaround;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Field;

import javax.swing.TransferHandler;

public final class TransferHandlerLeakFix {

  private static final Log log = LogFactory.getLog(TransferHandlerLeakFix.class);
  /**
   * Null when the lookup or setAccessible failed; clearRecognizer then does nothing.
   */
  private static final Field recognizerField;

  static {
    Field _recognizerField = null;
    try {
      final Field field = TransferHandler.class.getDeclaredField("recognizer");
      field.setAccessible(true);
      _recognizerField = field;
    } catch (Throwable e) {
      log.debug("Unable to access internal TransferHandler variable, memory leaks will ensue", e);
    }
    recognizerField = _recognizerField;
  }

  private TransferHandlerLeakFix() {
  }

  public static void clearRecognizer() {
    if (recognizerField != null) {
      try {
        // Passes no instance, which Field.set accepts only for a static field; any failure,
        // including one for a non-static field, is logged at debug.
        recognizerField.set(null, null);
      } catch (Throwable e) {
        log.debug("Unable to fix JRE memory leak", e);
      }
    }
  }

}

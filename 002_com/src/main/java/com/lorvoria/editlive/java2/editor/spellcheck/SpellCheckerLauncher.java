/*
 * Decides whether a spell check can start for one text editor. Only a LOADED state builds a
 * SpellCheckDialog, owned by the window containing the parent component. It then starts checking
 * the editor and returns the dialog. Any other state goes to the SpellCheckStateListener, which
 * shows the matching message or starts the load, and the result is empty. An exception while
 * building or starting the dialog is logged and also gives an empty result.
 */
package com.lorvoria.editlive.java2.editor.spellcheck;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.o.cache.LoadState;
import com.lorvoria.editlive.java2.editor.spelling.SpellCheckService;
import com.lorvoria.either.Option2;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.text.JTextComponent;

public final class SpellCheckerLauncher {
  private static final Log log = LogFactory.getLog(SpellCheckerLauncher.class);

  /**
   * There are no instances; all use goes through the static methods.
   */
  private SpellCheckerLauncher() {
  }

  public static Option2<SpellCheckDialog> checkSpelling(final Component parent, final LoadState loadState,
                                         final SpellCheckStateListener loadObserver, final SpellCheckService spellCheckService,
                                         final EditorCommandHandler commandHandler, final OperationManager operationManager,
                                         JTextComponent editor) {
    if (loadState == LoadState.LOADED) {
      return runSpellCheck(parent, spellCheckService, commandHandler, operationManager, editor);
    }
    // FAILED, LOADING and INITIAL each get a message or a load start here, and the caller always
    // receives none.
    loadObserver.onStateChanged(loadState);

    return Option2.none();
  }

  private static Option2<SpellCheckDialog> runSpellCheck(Component parent,
                                          SpellCheckService spellCheckService,
                                          EditorCommandHandler commandHandler,
                                          OperationManager operationManager,
                                          JTextComponent editor) {
    try {
      final Window window = DialogUtils.getWindowFor(parent);
      final SpellCheckDialog dialog;
      // SpellCheckDialog takes either a Frame or a Dialog as its owner. The window found for
      // parent picks the constructor, and any window that is not a Frame goes to the Dialog one.
      if (window instanceof Frame) {
        dialog = new SpellCheckDialog((Frame) window, spellCheckService, commandHandler, operationManager);
      } else {
	dialog = new SpellCheckDialog((Dialog) window, spellCheckService, commandHandler, operationManager);
      }
      // The check covers only the single editor passed in, and the dialog is returned so the
      // caller can keep a handle on it.
      dialog.checkComponents(new JTextComponent[]{editor});
      return Option2.some(dialog);
    } catch (Exception e) {
      log.error("An error occured while trying to run the spell checker: ", e);
    }
    return Option2.none();
  }

}

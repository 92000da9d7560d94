/*
 * Turns the editor's file commands into dialogs and disk writes. The listener from createListener
 * routes save, save-as, refresh and open onto one FileCommands bound to a pane handle and a
 * command handler. Saving writes the handler's current source to its current file name, going
 * through the save-as chooser first when no name is set. Refresh and open pass through confirmSave
 * whenever the handler reports unsaved changes, so work is written or knowingly dropped before the
 * document is replaced. The handler's dirty flag and current file name are the state these steps
 * share.
 */
package com.lorvoria.editlive.java2.editor.commands;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.HTMLFileFilter;
import com.lorvoria.editlive.java2.editor.FileOpener;
import com.lorvoria.editlive.java2.editor.OpenedFile;
import com.lorvoria.editlive.java2.editor.PaneSupport.PaneHandle;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.gui.FileChooser;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Callback;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;

final class FileCommands {
  private static final Log log = LogFactory.getLog(FileCommands.class);

  final PaneHandle owner;
  final EditorCommandHandler handler;

  public static EventListener createListener(final PaneHandle handle, final EditorCommandHandler commandHandler) {
    // Each call builds a fresh FileCommands for the given handle, so listeners for different panes
    // share no state beyond what their handlers hold.
    final FileCommands commands = new FileCommands(handle, commandHandler);
    final EditorPane editor = handle.getPane();
    return new EventListener() {
      public final void raiseEvent(final TextEvent event) {
        switch (event.getActionCommand()) {
          case 80: // save
            commands.save();
            break;
          case 81:
            commands.saveAs(219);
            break;
          case 79: // refresh
            // Without unsaved changes the refresh goes ahead at once; otherwise it runs only when
            // confirmSave returns true, that is after a successful save or a choice to discard.
            if (!commandHandler.isDirty() || commands.confirmSave()) {
              handle.refreshDocument();
            }
          break;
          case 78: // open
            // Both branches run the same open callback; the dirty branch only puts the confirmSave
            // gate in front of it.
            if (commandHandler.isDirty()) {
              if (commands.confirmSave()) {
                FileOpener.openFile(handle.getComponent(), new Callback<OpenedFile>() {
                  public final void perform(final OpenedFile openedFile) {
                    // The document is refreshed before the opened content is set as source, and
                    // the handler's file name is updated last so a later save writes back to the
                    // opened file.
                    handle.refreshDocument();
                    handle.setSource(openedFile.content);
                    commandHandler.setCurrentFile(openedFile.file.toString());
                  }
                });
              }
            }
            else {
              FileOpener.openFile(handle.getComponent(), new Callback<OpenedFile>() {
                  public final void perform(final OpenedFile openedFile) {
                    handle.refreshDocument();
                    handle.setSource(openedFile.content);
                    commandHandler.setCurrentFile(openedFile.file.toString());
                  }
                });
            }
            break;
          default:
            // Unrecognised commands return here, so they neither move focus nor mark the event
            // handled, leaving them to other listeners.
            return;
        }
        editor.requestFocus();
        event.setHandled(true);
      }
    };
  }

  private FileCommands(final PaneHandle owner, final EditorCommandHandler handler) {
    this.owner = owner;
    this.handler = handler;
  }

  /**
   * Returns true only when the text was written and the writer closed without an exception; with
   * no current file name it delegates to saveAs, which comes back here once a name is stored.
   */
  private boolean save() {
    String filename = handler.getCurrentFile();

    if (filename == null) {
      return saveAs(218);
    }
    else {
      boolean result = false;
      try {
        String text = handler.sourcer().getSource();

        // A null handler charset falls back to the platform default encoding used by
        // OutputStreamWriter.
        OutputStreamWriter writer = (handler.getCharset() == null)
            ? new OutputStreamWriter(new FileOutputStream(handler.getCurrentFile()))
            : new OutputStreamWriter(new FileOutputStream(handler.getCurrentFile()), handler.getCharset());

        try {
          writer.write(text, 0, text.length());
          result = true;
        }
        finally {
          // Closing in finally releases the file even when write throws; the exception still
          // reaches the catch blocks below.
          writer.close();
        }

        // The dirty flag is cleared only after both write and close succeed.
        handler.setIsDirty(false);
      }
      catch (IOException e) {
        // An I/O failure shows the exception's own message, while any other failure shows a fixed
        // localized text; both return false and leave the dirty flag set.
        log.error("Unable to save file", e);
        Component parent = owner.getComponent();
        String message = e.getMessage();
        String title = Languages.getString(68);
        SwingUtil.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
        return false;
      }
      catch (Exception e) {
        log.error("Unable to save file", e);
        Component parent = owner.getComponent();
        String message = Languages.getString(20);
        String title = Languages.getString(68);
        SwingUtil.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
        return false;
      }
      return result;
    }
  }

  /**
   * Loops until the chosen file is new or the user does not answer No to overwriting it;
   * cancelling the chooser returns false and leaves the current file name unchanged.
   */
  private boolean saveAs(final int i18n_titleKey) {
    int result;
    File file;
    String filename;
    do {
      final Component parent = owner.getComponent();
      final String label = Languages.getString(i18n_titleKey);
      file = FileChooser.showFileChooser(parent, label, new HTMLFileFilter(), FileChooser.SAVE_CHOOSER);
      if (file == null) return false;

      filename = file.toString();

      // Only a dot in the file name itself counts as an extension, so "dir.v/page" gets .html added.
      if (file.getName().indexOf('.') == -1) {
        // For example, "notes" becomes "notes.html", while "notes.txt" is kept as chosen.
        filename += ".html";
        file = new File(filename);
      }

      if (file.exists()) {
        // Only an explicit No shows the chooser again; Yes, and closing the prompt, which gives
        // CLOSED_OPTION, both leave the loop and overwrite the file.
        result = SwingUtil.showOptionDialog(
            owner.getComponent(),
            Languages.getString(243, file.getName()),
            Languages.getString(218),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE
        );
      }
      else {
        // file is new
        break;
      }
    }
    while (result == JOptionPane.NO_OPTION);
    // The name is stored before save runs, so save takes its writing branch rather than calling
    // saveAs again.
    handler.setCurrentFile(filename);
    return save();
  }

  /**
   * Yes returns whatever save returns, No returns true so the caller goes on without saving, and
   * Cancel or closing the prompt returns false so the caller stops.
   */
  private boolean confirmSave() {
    final int result = SwingUtil.showOptionDialog(
        owner.getComponent(),
        Languages.getString(57),
        Languages.getString(218),
        JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE
    );
    switch (result) {
      case JOptionPane.CANCEL_OPTION:
        return false;
      case JOptionPane.YES_OPTION:
        return save();
      case JOptionPane.NO_OPTION:
        return true;
      case JOptionPane.CLOSED_OPTION:
      default:
        return false;
    }
  }
}

/*
 * Handles four editor commands: 80 saves, 81 saves under a chosen name, 79 resets the document and
 * 78 opens a file. The reset and open commands go ahead only when the document is clean or
 * confirmDiscard agrees. save writes the handler's source text to the current file and clears the
 * dirty flag. When there is no current file, save falls back to saveAs, which asks for a name,
 * adds .html when needed, confirms any overwrite and then calls save.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.HtmlFileFilter;
import com.lorvoria.editlive.java2.editor.DialogUtil;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.ui.pane.EditorTextPane;
import com.lorvoria.editlive.util.dialogs.FileDialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;

/**
 * EditorCommandHandler Listener for Save actions.
 */
final class SaveFileHandler {
  private static final Log log = LogFactory.getLog(SaveFileHandler.class);

  final EditorPane2.EditorContext editor;
  final EditorCommandHandler commandHandler;

  public static EventListener createListener(final EditorPane2.EditorContext ctx, final EditorCommandHandler ech) {
    final SaveFileHandler saveHandler = new SaveFileHandler(ctx, ech);
    final EditorTextPane pane = ctx.getTextPane();
    return new EventListener() {
      @Override
      public final void raiseEvent(final TextEvent e) {
        final int actionCommand = e.getActionCommand();
        // The boolean results are ignored here, because save already reports failures to the user.
        if (actionCommand == 80) saveHandler.save();
        else if (actionCommand == 81) saveHandler.saveAs(219);
        else if (actionCommand == 79) {
          // A clean document is reset without asking; a dirty one is reset only when
          // confirmDiscard returns true.
          if (!ech.isDirty() || saveHandler.confirmDiscard()) ctx.resetDocument();
          pane.requestFocus();
          e.setHandled(true);
          return;
        } else if (actionCommand == 78) {
          if (!ech.isDirty() || saveHandler.confirmDiscard()) {
            DialogUtil.openFile(saveHandler.editor.getComponent(),new SaveAsCallback(saveHandler));
          }
        } else return;

        // Only commands 78, 80 and 81 reach this line; any other command returns above with the
        // event left unhandled.
        pane.requestFocus();
        e.setHandled(true);
      }

    };
  }

  private SaveFileHandler(final EditorPane2.EditorContext ctx, final EditorCommandHandler ech)
  {
    editor = ctx;
    commandHandler = ech;
  }

  private boolean save() {
    // With no current file, this passes message index 218 instead of the 219 that command 81 uses.
    if (commandHandler.getCurrentFile() == null) return saveAs(218);
    try {
      final String content = commandHandler.sourcer().getSource();
      FileOutputStream fos = new FileOutputStream(commandHandler.getCurrentFile());
      // Without a configured charset, the writer uses the platform default encoding.
      final OutputStreamWriter ow = commandHandler.getCharset() == null
              ? new OutputStreamWriter(fos)
              : new OutputStreamWriter(fos, commandHandler.getCharset());
      // The writer is closed even when writing fails, and closing it also closes the stream
      // beneath it.
      try {
        ow.write(content, 0, content.length());
      } finally {
        ow.close();
      }
      // The dirty flag is cleared only after the content has been written and the writer closed.
      commandHandler.setIsDirty(false);
      return true;
    } catch (IOException ew) {
      log.error("Unable to save file", ew);
      JOptionPane.showMessageDialog(editor.getComponent(), ew.getMessage(), Languages.getString(68), JOptionPane.ERROR_MESSAGE);
      return false;
    } catch (Exception ex) {
      log.error("Unable to save file", ex);
      JOptionPane.showMessageDialog(editor.getComponent(), Languages.getString(20), Languages.getString(68), JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  private boolean saveAs(int type) {
    String filename;
    // Loops until the user cancels, picks a name that does not exist yet, or accepts overwriting
    // an existing file.
    for (; ;) {
      final File file = FileDialogs.showFileDialog(editor.getComponent(), Languages.getString(type), new HtmlFileFilter(), "save");
      if (file == null) return false;
      filename = file.toString();
      // A path with no dot anywhere, such as "docs/report", becomes "docs/report.html".
      // "v1.2/report" is left unchanged because the check looks at the whole path, folder names
      // included.
      if (filename.indexOf('.') == -1) filename += ".html";
      final File maybeExists = new File(filename);
      if (!maybeExists.exists()) {
        break;
      }
      final int ret = JOptionPane.showConfirmDialog(editor.getComponent(), Languages.getString(243, maybeExists.getName()), Languages.getString(218), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      // Answering no shows the file dialog again; any other answer keeps the chosen name.
      if(ret == JOptionPane.NO_OPTION) continue;
      break;
    }
    // The current file is set before writing, so it stays set even if the save then fails.
    commandHandler.setCurrentFile(filename);
    return save();
  }

  private boolean confirmDiscard() {
    final int decision = JOptionPane.showConfirmDialog(editor.getComponent(), Languages.getString(57), Languages.getString(218), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    // Yes allows the discard only if the save succeeds, no allows it at once, and cancel or
    // closing the dialog keeps the document.
    switch (decision) {
      case JOptionPane.YES_OPTION:
        return save();
      case JOptionPane.NO_OPTION:
        return true;
      case JOptionPane.CANCEL_OPTION:
        return false;
      default:
        return false;
    }
  }


}

package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.ValueHandler;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;

/**
 * Returns the editor's complete styles without the enclosing style element; before load this is
 * "".
 */
public final class GetCompleteStylesHandler extends ValueHandler<String> {

  public GetCompleteStylesHandler() {
    super("getCompleteStyles");
  }

  @Override
  public String runUnloaded() {
    return "";
  }

  @Override
  public String runLoaded(final AppletBridge bridge) {
    final EditorCommandHandler commandHandler =
        bridge.getCommandHandler();
    // If there is no command handler or pane, the result is "" rather than an error.
    if (commandHandler != null) {
      final EditorPane2 ePane = commandHandler.getEPane();
      if (ePane != null) {
        final EditorDocument document = ePane.getEditorDocument();
        final StringBuffer sb = new StringBuffer();
        EditorStyleSheet styleSheet = (EditorStyleSheet) document.getStyleSheet();
        styleSheet.appendCompleteStyles(sb, "", false, false, "", true);
        // strip the leading and trailing style element markup
        if (sb.indexOf("<style") >= 0) {
          // The fixed counts here have to match the markup that appendCompleteStyles writes at
          // each end. end is measured after the leading characters are removed.
          sb.delete(0, 23);
          final int end = sb.length();
          sb.delete(end - 8, end);

        }
        return sb.toString();
      }
    }
    return "";
  }

}

/*
 * Inserts an HTML fragment at the cursor once loaded; before load the fragment is discarded.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.TypedHandler;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.actions.HtmlInserter;
import com.lorvoria.editlive.java2.editor.EditMode;
import com.lorvoria.functional.core.Task;

public final class InsertHtmlAtCursorHandler extends TypedHandler<String> {

  public InsertHtmlAtCursorHandler() {
    super("insertHTMLAtCursor");
  }

  @Override
  public void runUnloaded(final AppletBridge bridge, final String html) {
    // no-op
  }

  @Override
  public void runLoaded(final AppletBridge bridge, final String html) {
    final EditorPane2 ePane = bridge.getCommandHandler().getEPane();
    // In design mode, the insertion is done by HtmlInserter with the pane's view and controller,
    // inside a task that the pane executes with the argument 2. In any other mode, the pane's own
    // insertHtml handles the fragment.
    if (ePane.getMode() == EditMode.DESIGN) {
      ePane.execute(new Task() {
        @Override
        public void perform() {
          HtmlInserter.insertHtml(
              ePane.getView(),
              ePane.getController(),
              html);
        }
      }, 2);
    } else {
      ePane.insertHtml(html);
    }
  }

}

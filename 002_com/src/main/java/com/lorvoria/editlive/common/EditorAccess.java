/*
 * Gives callers text-level access to an editor pane that the supplier looks up again on every
 * call, so each method works on whichever editor the supplier currently returns. Writes go through
 * the pane's replaceText, and the lock variants then call lock. Reads return the pane's text
 * directly, or broadcast an event before returning the source. Only getSourceText, isEditorReady
 * and getTextSafely check for a null editor; the other methods assume one is present.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.events.TextEventBroadcaster;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.EditMode;
import com.lorvoria.functional.function.Supplier;

import javax.swing.SwingUtilities;

public final class EditorAccess {
  
  private final Supplier<EditorPane2> editorSupplier;
  private final TextEventBroadcaster broadcaster;

  public EditorAccess(Supplier<EditorPane2> editorSupplier, TextEventBroadcaster broadcaster) {
    this.editorSupplier = editorSupplier;
    this.broadcaster = broadcaster;
  }
  
  public final void setText(String text) {
    getEditor().replaceText(text, null, true);
  }

  /**
   * Passes the editor's current styles so the new text keeps them; setText and replaceTextAndLock
   * pass null instead.
   */
  public final void insertText(String text) {
    replaceText(text, getEditor().getStyles());
  }

  public final void insertTextAndLock(String text) {
    insertText(text);
    getEditor().lock();
  }

  public final void replaceText(String text, String styles) {
    getEditor().replaceText(text, styles, true);
  }

  public final void replaceTextAndLock(String text) {
    replaceText(text, null);
    getEditor().lock();
  }

  public final String getText() {
    return getEditor().getText();
  }

  public final String getSourceText() {
    return getTextWithBroadcast();
  }

  private String getTextWithBroadcast() {
    if (getEditor() == null) {
      return null;
    }
    broadcaster.broadcastSimpleEvent(340);
    return getEditor().getSource();
  }
  
  public final boolean isEditorReady() {
    final EditorPane2 e = getEditor();
    return e != null && e.isReady();
  }

  private EditorPane2 getEditor() {
    return editorSupplier.get();
  }

  /**
   * Off the event dispatch thread no event is broadcast: design mode returns the source, and any
   * other mode returns the text pane's text.
   */
  public final String getTextSafely() {
    if (SwingUtilities.isEventDispatchThread()) {
      return getTextWithBroadcast();
    } else if (getEditor() == null) {
      return null;
    } else if (getEditor().getMode() == EditMode.DESIGN) {
      return getEditor().getSource();
    } else {
      return getEditor().getTextPane().getText();
    }
  }
}

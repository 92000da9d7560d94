/*
 * Copies the editor content into the host page's form for "storeSource". It broadcasts the
 * image-upload event first, then reads the full source with the body-only setting applied, then
 * writes both the content and the editor styles into form fields named after the applet. Nothing
 * happens before loading.
 */
package com.lorvoria.editlive.applets.liveconnect.methods;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.GetContentHelper;
import com.lorvoria.editlive.applets.js.JSInvoker;
import com.lorvoria.editlive.applets.js.JSObjectUtils;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnectEffect0;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.util.core.StringUtils;

public class StoreSourceLiveConnect extends LiveConnectEffect0 {
  public StoreSourceLiveConnect() {
    super("storeSource");
  }

  public void ifLoadedE(AppletInternalMethods internal) {
    doIt(internal);
  }

  public void ifNotLoadedE(AppletInternalMethods internal) {

  }

  /**
   * The upload broadcast runs before the source is read, so the stored content reflects the
   * document as it stands after that event is handled.
   */
  private void doIt(AppletInternalMethods internal) {
    final EditorCommandHandler edCommand = internal.edCommand();
    uploadFiles(edCommand);
    String content = getContent(edCommand);
    plonk(edCommand, content, internal);
  }

  // Custom event 12 triggers the upload of pending images
  private void uploadFiles(EditorCommandHandler edCommand) {
    edCommand.broadcastSimpleCustomEvent(12);
  }

  private String getContent(EditorCommandHandler edCommand) {
    return new GetContentHelper().applyReturnBodyOnlySetting(edCommand.getSourceAll(), edCommand);
  }

  private void plonk(EditorCommandHandler edCommand, String content, AppletInternalMethods internal) {
    String formName = internal.getAppletName();
    JSInvoker invoker = internal.jsInvoker();
    // For example, an applet named "body_elj" writes its content to the form field "body" and its
    // styles to "body_styles".
    String baseFieldName = StringUtils.removeSuffix(formName, "_elj");
    JSObjectUtils jsObjectUtils = new JSObjectUtils(invoker);
    jsObjectUtils.setFormValue(baseFieldName, content);
    // Styles go into a sibling field whose name is the base name with "_styles" appended.
    jsObjectUtils.setFormValue(baseFieldName + "_styles", edCommand.getStyles());
  }
}

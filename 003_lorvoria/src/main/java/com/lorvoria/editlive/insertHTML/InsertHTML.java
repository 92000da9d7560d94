/*
 * Supplies the editor's menu node for the "InsertHTML" command and a helper that opens the insert
 * dialog. create matches the command name case-insensitively and returns an empty Maybe for any
 * other name, so the factory can be asked about commands it does not own.
 */
package com.lorvoria.editlive.insertHTML;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionContext;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.ActionBuilder;
import com.lorvoria.editlive.java2.editor.actionhandler.menu.BaseMenuFactory;
import com.lorvoria.editlive.java2.editor.toolbar.menu.MenuHelper;
import com.lorvoria.editlive.java2.editor.toolbar.menu.MenuNode;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.version.info.VersionInfo;

import java.awt.Frame;

import javax.swing.JDialog;

public class InsertHTML extends BaseMenuFactory {

  private static final Log LOG = LogFactory.getLog(InsertHTML.class);

  public InsertHTML(ActionContext context, VersionInfo versionInfo) {
    super(context, versionInfo);
  }

  /**
   * Builds the dialog from whatever the clipboard holds now and shows it before returning, so the
   * caller gets an already visible dialog; the handler's broadcaster is handed on for failure
   * events.
   */
  static JDialog showDialog(Frame parent, EditorCommandHandler commandHandler) {
    LOG.debug("Displaying dialog");
    final InsertHtmlDialog insertHtml = InsertHtmlDialog.createWithClipboard(parent, commandHandler, commandHandler.broadcaster);
    insertHtml.setVisible(true);
    return insertHtml;
  }

  @Override
  public Maybe<MenuNode> create(String cmd) {
    if ("InsertHTML".equalsIgnoreCase(cmd)) {
      // The menu item is enabled only while the inherited _designViewFilter allows it.
      return Maybe.of(MenuHelper.createMenuNode(ActionBuilder.create(Languages.getString(1903), Icons.getInsertHtmlIcon(), new InsertHTML$1(this)).withEnabledFilter(_designViewFilter)));
    }
    return Maybe.empty();
  }
}

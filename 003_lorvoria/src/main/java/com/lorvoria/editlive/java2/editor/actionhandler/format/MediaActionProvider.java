/*
 * Maps the two media command strings to menu nodes, one to insert media and one for its
 * properties, each built through ActionBuilder and wrapped by vanilla_ with the same media icon
 * and an ellipsis after the name; any other command yields Maybe.nothing().
 */
package com.lorvoria.editlive.java2.editor.actionhandler.format;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionContext;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.ActionBuilder;
import com.lorvoria.editlive.java2.editor.actionhandler.menu.BaseMenuFactory;
import com.lorvoria.editlive.java2.editor.toolbar.menu.MenuNode;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.version.info.VersionInfo;

/**
 * Builds the insert and properties actions for media.
 */
public final class MediaActionProvider extends BaseMenuFactory {

  public MediaActionProvider(ActionContext actionContext, VersionInfo versionInfo) {
    super(actionContext, versionInfo);
  }

  @Override
  public final Maybe<MenuNode> create(String command) {
    if ("insertmedia".equals(command)) {
      // Insert is gated by the design-view, editable and no-embeds-in-selection filters.
      return vanilla_(ActionBuilder.create()
        .withName(Languages.getString(1636) + "...")
        .withEnabledFilters(_designViewFilter, this._editableEnabledFilter, noEmbedsInSelectionFilter)
        .withListener(fire(354))
        .withIcon(com.lorvoria.editlive.resources.Icons.mediaIcon()));
    }
    else if ("propmedia".equals(command)) {
      // Properties swaps the editable and embed filters for the in-media filter and keeps only the
      // design-view check besides it.
      return vanilla_(ActionBuilder.create()
        .withName(Languages.getString(1669) + "...")
        .withEnabledFilters(_designViewFilter, _inMediaFilter)
        .withListener(fire(355))
        .withIcon(com.lorvoria.editlive.resources.Icons.mediaIcon()));
    }
    return Maybe.nothing();
  }
}

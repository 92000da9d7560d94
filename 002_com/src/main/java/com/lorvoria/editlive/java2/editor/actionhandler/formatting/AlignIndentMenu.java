/*
 * Returns the align-and-indent popup menu for the key "alignindentmenu" and none for any other
 * key. The menu's button gets a localized label, an icon chosen from the text direction of the
 * current locale, the handler's shared action listener and the no-embeds-in-selection filter. Its
 * two rows come from the handler's align row and indent row. The base class's button-row popup
 * builder turns the button and rows into the returned item.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ActionBuilder;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.Lists;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.ComponentOrientation;

import javax.swing.Icon;

public final class AlignIndentMenu extends ActionHandlerBase {
        
        public AlignIndentMenu(final ActionHandler handler, final PlatformInfo info) {
                super(handler, info);
        }
        
        @Override
        public Option2<CapsuleItem> create(String s) {
                if ("alignindentmenu".equals(s)) {
                        // ComponentOrientation.getOrientation gives one of the fixed orientation
                        // constants, so comparing by identity works. A left-to-right locale gets
                        // the LTR icon; any other result, such as a right-to-left locale, gets the
                        // RTL icon.
                        final Icon alignIndentIcon = ComponentOrientation.getOrientation(Languages.getLocale()) ==
                                        ComponentOrientation.LEFT_TO_RIGHT ?
                                        Icons.alignIndentLtrIcon() : Icons.alignIndentRtlIcon();
                        // The row order in the list is the order the rows are passed on: align
                        // first, then indent.
                        return buttonRowsPopupMenu_(
                                        ActionBuilder.create(Languages.getString(1703), alignIndentIcon)
                                        .withListener(_handler.actionListener)
                                        .withFilter(noEmbedsInSelectionFilter),
                                        Lists.listOf(
                                                        _handler.getAlignRow(),
                                                        _handler.getIndentRow()
                        ));
                }
                else return Option2.none();
        }
        
}

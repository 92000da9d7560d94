/*
 * Maps formatting command names to menu items for text colour, highlight colour, the table picker,
 * page width and content language, and returns none for any other command. Each popup item is
 * built through a supplier that holds this handler. Those suppliers and the handlers they create
 * read the package-visible broadcaster, pageWidthSource and editPaneSupplier fields to send text
 * events or look up the pane. The two colour items are built directly as palette actions, gated by
 * the design-view, editable and no-embeds filters.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.fn.OptionLists;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.editlive.events.TextEventBroadcaster;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ActionBuilder;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ColorPaletteMenuAction;
import com.lorvoria.editlive.java2.editor.controls.ActionControls;
import com.lorvoria.editlive.java2.editor.imagesize.ImageSizeSpec;
import com.lorvoria.editlive.java2.editor.menu.ActionMenuFactory;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.version.platform.PlatformInfo;

import java.util.Arrays;

import javax.swing.Icon;

public final class FormatActionHandler extends ActionHandlerBase {
  /**
   * Looks up the editor pane on every call instead of holding one, so the content-language menu
   * gets whichever pane the editor has when the menu is built.
   */
  final Supplier<EditorPane> editPaneSupplier = new Supplier<EditorPane>() {
    public EditorPane get() {
      return _handler.getEditor().getEPane().getEditorPane();
    }
  };

  /**
   * Shared with the helper classes in this package, which broadcast the page-width, language and
   * content-changed events through it.
   */
  final TextEventBroadcaster broadcaster;
  /**
   * Source of the size handed to ImageSizeMenu each time the page-width popup is built.
   */
  final Supplier<ImageSizeSpec> pageWidthSource;

  public FormatActionHandler(ActionHandler handler, PlatformInfo platformInfo,
                             TextEventBroadcaster broadcaster, Supplier<ImageSizeSpec> pageWidthSource) {
    super(handler, platformInfo);
    this.broadcaster = broadcaster;
    this.pageWidthSource = pageWidthSource;
  }

  /**
   * Every command is matched case-sensitively except contentLanguage, which uses equalsIgnoreCase.
   * The table-picker filters are built as options, with the design-view filter conditioned on
   * !_handler.isInline, and only the present values are passed on.
   */
  @Override
  public Option2<CapsuleItem> create(String command) {
    // Each colour item takes a name key, a default colour value and a mnemonic. For example,
    // "color" passes 1621, 70 and 67 with the colour icon, and "highlightcolor" passes 345, 110
    // and 72.
    if ("color".equals(command)) return createColorAction(1621, 70, 67, Icons.colorIcon());
    else if ("highlightcolor".equals(command)) return createColorAction(345, 110, 72, Icons.highlightColorIcon());
    else if ("instablewizard".equals(command)) return ActionMenuFactory.createPopupItem(
            ActionBuilder.create(Languages.getString(94), Icons.tableWizardIcon()).withFilters(OptionLists.presentValues(Arrays.asList(
              Option2.some(noEmbedsInSelectionFilter),
              Option2.some(_editableEnabledFilter),
              Option2.ofConditional(_designViewFilter, !_handler.isInline)
            ))),
            new InstaWizardSupplier(this)
    );
    else if ("pagewidth".equals(command)) return ActionMenuFactory.createPopupItem(
            ActionBuilder.create(Languages.getString(1622), Icons.pageWidthIcon()).withFilters(new EnabledFilter[]{_designViewFilter}),
            new PageWidthSupplier(this)
    );
    else if ("contentLanguage".equalsIgnoreCase(command)) return ActionMenuFactory.createPopupItem(
            ActionBuilder.create(Languages.getString(1704), Icons.contentLanguageIcon()).withFilters(new EnabledFilter[]{_designViewFilter}),
            new ContentLanguageSupplier(this)
    );
    else return Option2.none();
  }

  /**
   * Unlike the popup branches, this path returns a present option on every call: a menu item that
   * pairs the palette action with the controls created for it.
   */
  private Option2<CapsuleItem> createColorAction(int nameKey, int defaultColour, int mnemonic, Icon icon) {
    XMLConfig config = _handler.getEditor().getConfig();
    LorvoriaAction action = new ColorPaletteMenuAction(config, _delegatingEventListener, Languages.getString(nameKey), icon, defaultColour);
    action.putValue("MnemonicKey", mnemonic);
    // All three filters are attached before the menu item and its controls are created from the
    // action.
    action.addEnabledFilter(_designViewFilter);
    action.addEnabledFilter(_editableEnabledFilter);
    action.addEnabledFilter(noEmbedsInSelectionFilter);
    return Option2.some(ActionMenuFactory.createMenuItem(action, ActionControls.create(action)));
  }
}

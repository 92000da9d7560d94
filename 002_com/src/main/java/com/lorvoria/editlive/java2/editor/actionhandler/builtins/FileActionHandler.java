/*
 * Supplies the File menu's new, open, save and save-as actions by name. Each Supplier builds an
 * ActionBuilder whose listener comes from fire with a numeric event id, passed straight to
 * ActionBuilder.create. create resolves names through fileActionMap.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.builtins;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ActionBuilder;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.fn.Maps;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.Map;

import static java.awt.event.KeyEvent.VK_A;
import static java.awt.event.KeyEvent.VK_N;
import static java.awt.event.KeyEvent.VK_O;
import static java.awt.event.KeyEvent.VK_S;

public final class FileActionHandler extends ActionHandlerBase {

  private final Supplier<ActionBuilder> saveAsAction = new Supplier<ActionBuilder>() {
    @Override
    public ActionBuilder get() {
      // The label appends "..." to the localized string. The accelerator adds Shift to the
      // modifier so that it does not clash with plain save on modifier+S.
      return ActionBuilder.create(Languages.getString(219) + "...", fire(81))
          .withMnemonic(VK_A)
          .withAcceleratorKeys(VK_S, InputEvent.SHIFT_MASK | _modifierKey);
    }
  };

  private final Supplier<ActionBuilder> saveAction = new Supplier<ActionBuilder>() {
    @Override
    public ActionBuilder get() {
      // Save and save-as are given no enabled filters here, unlike new and open.
      return ActionBuilder.create(Languages.getString(218), Icons.saveIcon(), fire(80))
          .withMnemonic(VK_S)
          .withAcceleratorKeys(VK_S, _modifierKey);
    }
  };

  private final Supplier<ActionBuilder> newAction = new Supplier<ActionBuilder>() {
    @Override
    public ActionBuilder get() {
      // New and open are enabled only when the editable filter passes.
      return ActionBuilder.create(Languages.getString(115), Icons.newIcon(), fire(79))
          .withMnemonic(VK_N)
          .withAcceleratorKeys(VK_N, _modifierKey)
          .withFilters(_editableEnabledFilter);
    }
  };

  private final Supplier<ActionBuilder> openAction = new Supplier<ActionBuilder>() {
    @Override
    public ActionBuilder get() {
      return ActionBuilder.create(Languages.getString(201), Icons.openIcon(), fire(78))
          .withMnemonic(VK_O)
          .withAcceleratorKeys(VK_O, _modifierKey)
          .withFilters(_editableEnabledFilter);
    }
  };

  /**
   * This map must come after the four supplier fields, because initializers run top to bottom and
   * earlier fields would otherwise still be null.
   */
  private final Map<String, Supplier<ActionBuilder>> fileActionMap = Maps.fromPairs(
      Arrays.asList(
          Pair.pair("new", newAction),
          Pair.pair("open", openAction),
          Pair.pair("save", saveAction),
          Pair.pair("saveas", saveAsAction)));

  public FileActionHandler(ActionHandler handler, PlatformInfo platformInfo) {
    super(handler, platformInfo);
  }

  @Override
  public final Option2<CapsuleItem> create(String name) {
    // Names outside the four keys are left to vanillaFromMap's handling.
    return vanillaFromMap(fileActionMap, name);
  }
}

/*
 * Supplies the Edit menu's undo, redo, cut, copy, paste, paste special, select all and find
 * actions by name. Each field is a Supplier that builds a fresh ActionBuilder only when called: a
 * localized label, an optional icon, a mnemonic, an accelerator based on the inherited modifier
 * key, enabled filters, and a listener that dispatches a numeric event id. The suppliers read
 * inherited state such as _modifierKey, the event listeners and the filters, so they depend on the
 * base class having set those fields. create resolves a name through actionsByName and the base
 * class's vanillaFromMap.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.builtins;

import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionEventListeners;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilters;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ActionBuilder;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.fn.Maps;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.Map;

import javax.swing.KeyStroke;

import static java.awt.event.KeyEvent.VK_A;
import static java.awt.event.KeyEvent.VK_C;
import static java.awt.event.KeyEvent.VK_F;
import static java.awt.event.KeyEvent.VK_L;
import static java.awt.event.KeyEvent.VK_P;
import static java.awt.event.KeyEvent.VK_R;
import static java.awt.event.KeyEvent.VK_S;
import static java.awt.event.KeyEvent.VK_T;
import static java.awt.event.KeyEvent.VK_U;
import static java.awt.event.KeyEvent.VK_V;
import static java.awt.event.KeyEvent.VK_X;
import static java.awt.event.KeyEvent.VK_Y;
import static java.awt.event.KeyEvent.VK_Z;

public final class EditActionHandler extends ActionHandlerBase {

  private final Supplier<ActionBuilder> findAction = new Supplier<ActionBuilder>() {
    @Override
    public ActionBuilder get() {
      // Find, undo and redo dispatch through _mainOnlyEventListener. The clipboard and select-all
      // actions use _delegatingEventListener instead.
      return ActionBuilder.create(Languages.getString(70), Icons.findIcon())
          .withMnemonic(VK_F)
          .withAcceleratorKeys(VK_F, _modifierKey)
          .withListener(ActionEventListeners.createListener(_mainOnlyEventListener, 77));
    }
  };

  private final Supplier<ActionBuilder> selectAllAction = new Supplier<ActionBuilder>() {
    @Override
    public ActionBuilder get() {
      // Select all has no enabled filters. Its mnemonic is L, while its accelerator is modifier+A.
      return ActionBuilder.create(Languages.getString(223))
          .withMnemonic(VK_L)
          .withAcceleratorKeys(VK_A, _modifierKey)
          .withListener(ActionEventListeners.createListener(_delegatingEventListener, 34))
          .showWhenDisabled();
    }
  };


  private final Supplier<ActionBuilder> pasteSpecialAction = new Supplier<ActionBuilder>() {
    @Override
    public ActionBuilder get() {
      // Paste special has no accelerator. It is enabled only when all three filters pass: design
      // view, editable content, and no embeds in the selection.
      return ActionBuilder.create(Languages.getString(1158))
          .withMnemonic(VK_S)
          .withFilters(_designViewFilter, _editableEnabledFilter, noEmbedsInSelectionFilter)
          .withListener(ActionEventListeners.createListener(_delegatingEventListener, 252));
    }
  };

  private final Supplier<ActionBuilder> pasteAction = new Supplier<ActionBuilder>() {
    @Override
    public ActionBuilder get() {
      // Paste needs editable content and a selection without embeds. Unlike paste special, it does
      // not require design view.
      return ActionBuilder.create(Languages.getString(206), Icons.pasteIcon())
          .withMnemonic(VK_P)
          .withAcceleratorKeys(VK_V, _modifierKey)
          .showWhenDisabled()
          .withFilters(_editableEnabledFilter, noEmbedsInSelectionFilter)
          .withListener(ActionEventListeners.createListener(_delegatingEventListener, 33));
    }
  };

  private final Supplier<ActionBuilder> copyAction = new Supplier<ActionBuilder>() {
    @Override
    public ActionBuilder get() {
      // Copy checks only that text is selected. It omits the editable filter because copying does
      // not change the document.
      return ActionBuilder.create(Languages.getString(48), Icons.copyIcon())
          .withMnemonic(VK_C)
          .withAcceleratorKeys(VK_C, _modifierKey)
          .showWhenDisabled()
          .withFilters(_textSelectedEnabledFilter)
          .withListener(ActionEventListeners.createListener(_delegatingEventListener, 32));
    }
  };

  private final Supplier<ActionBuilder> cutAction = new Supplier<ActionBuilder>() {
    @Override
    public ActionBuilder get() {
      return ActionBuilder.create(Languages.getString(50), Icons.cutIcon())
          .withMnemonic(VK_T)
          .withAcceleratorKeys(VK_X, _modifierKey)
          .showWhenDisabled()
          .withFilters(EnabledFilters.anyOf(Arrays.asList(_inEmbedDivFilter, EnabledFilters.allOf(_editableEnabledFilter, _textSelectedEnabledFilter, notPartialEmbedSelectionFilter))))
          .withListener(ActionEventListeners.createListener(_delegatingEventListener, 31));
    }
  };

  private final Supplier<ActionBuilder> redoAction = new Supplier<ActionBuilder>() {
    @Override
    public ActionBuilder get() {
      // On a Mac, redo is Shift+modifier+Z; on other platforms it is modifier+Y.
      final KeyStroke accelerator = PlatformVersions.isMac(platform) ?
          KeyStroke.getKeyStroke(VK_Z, InputEvent.SHIFT_DOWN_MASK | _modifierKey) :
          KeyStroke.getKeyStroke(VK_Y, _modifierKey);
      // Every call to get creates a new filter and registers it as an editor event listener. Each
      // built redo action therefore gets its own filter driven by editor events.
      GenericEnabledFilter canRedo = new GenericEnabledFilter(0, "true", "false", false);
      addEditorEventListener(canRedo);
      return ActionBuilder.create(Languages.getString(211), Icons.redoIcon())
          .withMnemonic(VK_R)
          .withAccelerator(accelerator)
          .withFilters(canRedo)
          .withListener(ActionEventListeners.createListener(_mainOnlyEventListener, 2));
    }
  };

  private final Supplier<ActionBuilder> undoAction = new Supplier<ActionBuilder>() {
    @Override
    public ActionBuilder get() {
      // Undo follows the same per-call pattern as redo, with its own filter registered on each
      // call.
      GenericEnabledFilter canUndo = new GenericEnabledFilter(1, "true", "false", false);
      addEditorEventListener(canUndo);
      return ActionBuilder.create(Languages.getString(250), Icons.undoIcon())
          .withMnemonic(VK_U)
          .withAcceleratorKeys(VK_Z, _modifierKey)
          .withFilters(canUndo)
          .withListener(ActionEventListeners.createListener(_mainOnlyEventListener, 3));
    }
  };

  /**
   * Field initializers run in textual order, so the suppliers above must be declared before this
   * map. If the map were moved above them, it would capture null values.
   */
  private final Map<String, Supplier<ActionBuilder>> actionsByName = Maps.fromPairs(
      Arrays.asList(
          Pair.pair("undo", undoAction),
          Pair.pair("redo", redoAction),
          Pair.pair("cut", cutAction),
          Pair.pair("copy", copyAction),
          Pair.pair("paste", pasteAction),
          Pair.pair("pastespecial", pasteSpecialAction),
          Pair.pair("selectall", selectAllAction),
          Pair.pair("find", findAction)));

  public EditActionHandler(ActionHandler handler, PlatformInfo platformInfo) {
    super(handler, platformInfo);
  }

  @Override
  public final Option2<CapsuleItem> create(String name) {
    // Only the eight keys in actionsByName are recognised here. The lookup and the wrapping of the
    // built item are done by vanillaFromMap in the base class.
    return vanillaFromMap(actionsByName, name);
  }
}

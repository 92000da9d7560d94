/*
 * Turns list commands into editor controls. The unorderedlist and orderedlist commands yield a
 * toggle item that pairs a tracked action with two popup factories built from the spec's item
 * functions. The default variants hand only the tracked action to vanilla_. A ButtonRowSpec
 * bundles each list kind's name key, icon, mnemonic, event ids and item functions. Every style
 * choice becomes an action whose listener sends a list tag and a CSS list-style-type through the
 * delegating event listener. That action also gets listeners: event 106 selects it when the list
 * type matches.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.fn.Concatenation;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.core.lists.ListLiterals;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionEventListeners;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ActionBuilder;
import com.lorvoria.editlive.java2.editor.actionhandler.items.BooleanOption;
import com.lorvoria.editlive.java2.editor.actionhandler.listeners.ActionSelectionListener;
import com.lorvoria.editlive.java2.editor.lists.ListIconUi;
import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.editlive.java2.editor.lists.ListStyleChoice;
import com.lorvoria.editlive.java2.editor.lists.ListStyleType;
import com.lorvoria.editlive.java2.editor.lists.ListType;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.ui.items.ActionMenuItem;
import com.lorvoria.editlive.java2.editor.ui.items.MenuItems;
import com.lorvoria.editlive.java2.editor.menu.ActionMenuFactory;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

public final class ListActionHandler extends ActionHandlerBase {
  /**
   * When true, createAction leaves out the design-view filter.
   */
  private final boolean isInline;

  // Selects the action while the caret is in a list of the preset's type; event 13 clears it.
  private void bindSelectionListeners(LorvoriaAction action, ListPreset preset) {
    final ListType listType = preset.toListType();
    addSingleEditorEventListener(106, new ListTypeSelectionListener(action, listType));
    addSingleEditorEventListener(13, new DeselectListener(action));
  }

  /**
   * Builds a text-mode menu item with a checkmark for one style choice, using the choice's
   * alternate icon rather than its plain one. Each call also registers the two selection listeners
   * for the new action.
   */
  private final Function<ListStyleChoice, JMenuItem> menuItemFactory =
          new Function<ListStyleChoice, JMenuItem>() {
            public JMenuItem apply(ListStyleChoice listStyleChoice) {
              final Option2<Icon> icon = listStyleChoice.alternateIcon;
              final ListPreset preset = listStyleChoice.preset;
              final String label = listStyleChoice.label;
              final LorvoriaAction action =
                      ActionBuilder.create(label, icon, createListTypeAction(preset))
                              .withTextMode(BooleanOption.TRUE).withCheckmark().build();
              final JMenuItem item = MenuItems.create(action);
              bindSelectionListeners(action, preset);
              return item;
            }
          };

  /**
   * Builds a preview button for one style choice with its plain icon, a list-icon UI sized to
   * previewSize and a fixed size of selectionSize. Each call also registers the two selection
   * listeners.
   */
  private final Function<ListStyleChoice, JMenuItem> toolbarButtonFactory =
          new Function<ListStyleChoice, JMenuItem>() {
            public JMenuItem apply(ListStyleChoice listStyleChoice) {
              final Option2<Icon> icon = listStyleChoice.icon;
              final ListPreset preset = listStyleChoice.preset;
              final String label = listStyleChoice.label;
              final LorvoriaAction action = ActionBuilder.create(label, icon, createListTypeAction(preset)).build();
              ActionMenuItem btn = new ActionMenuItem(action);
              btn.setUI(ListIconUi.createMenuItemUi(ListStyleChoice.previewSize));
              btn.setOpaque(false);
              bindSelectionListeners(action, preset);
              final Component component = btn;
              // Size, minimum, maximum and preferred size are all set to the same value, so a
              // layout manager that honours them can neither stretch nor shrink the button.
              final Dimension size = ListStyleChoice.selectionSize.toDimension();
              component.setSize(size);
              component.setMinimumSize(size);
              component.setMaximumSize(size);
              component.setPreferredSize(size);
              return btn;
            }
          };

  /**
   * Combines the menu-item factory with a choice source through Lists.mapEach, giving a function
   * from Unit to a list of menu items.
   */
  private Function<Unit, List<JMenuItem>> menuItemsFor(final Function<Unit, List<ListStyleChoice>> supplier) {
    return Lists.mapEach(menuItemFactory, supplier);
  }

  /**
   * Same as menuItemsFor but uses the preview-button factory.
   */
  private Function<Unit, List<JMenuItem>> buttonItemsFor(final Function<Unit, List<ListStyleChoice>> supplier) {
    return Lists.mapEach(toolbarButtonFactory, supplier);
  }

  /**
   * isInline is assigned only after the field initializers have run. It is read only in
   * createAction, which is reached from create after construction.
   */
  public ListActionHandler(ActionHandler handler, PlatformInfo platformInfo,boolean isInline) {
    super(handler, platformInfo);
    this.isInline = isInline;
  }

  /**
   * These initializers depend on menuItemFactory and toolbarButtonFactory being declared above
   * them. Field initializers run in textual order, so the factory values passed to mapEach here
   * would be null if these lines moved higher.
   */
  private final Function<Unit, List<JMenuItem>> unorderedMenuItems = menuItemsFor(ListStyleChoice.unorderedChoicesSupplier);
  private final Function<Unit, List<JMenuItem>> orderedMenuItems = menuItemsFor(ListStyleChoice.orderedChoicesSupplier);
  private final Function<Unit, List<JMenuItem>> unorderedButtons = buttonItemsFor(ListStyleChoice.unorderedChoicesSupplier);
  private final Function<Unit, List<JMenuItem>> orderedButtons = buttonItemsFor(ListStyleChoice.orderedChoicesSupplier);

  @Override
  public Option2<CapsuleItem> create(String command) {
    // Each spec method builds a new ButtonRowSpec on every call, so every command creates fresh
    // actions and registers fresh listeners.
    if ("unorderedlist".equals(command)) return buildListAction(unorderedListSpec());
    else if ("orderedlist".equals(command)) return buildListAction(orderedListSpec());
    else if ("defaultunorderedlist".equals(command)) return vanilla_(createTrackedAction(unorderedListSpec()));
    else if ("defaultorderedlist".equals(command)) return vanilla_(createTrackedAction(orderedListSpec()));
    else return Option2.none();
  }

  private ButtonRowSpec orderedListSpec() {
    // In both specs, the fourth argument and the int array together cover 13, 14 and 15. Here that
    // is 14 plus {13, 15}, and the unordered spec has 15 plus {13, 14}, so each array names the
    // other list kind's id.
    return ButtonRowSpec.create(288, Icons.orderedListIcon(), 64, 14, new int[]{13, 15}, 79,
            orderedMenuItems, orderedButtons
    );
  }

  private ButtonRowSpec unorderedListSpec() {
    return ButtonRowSpec.create(289, Icons.unorderedListIcon(), 65, 15, new int[]{13, 14}, 84,
            unorderedMenuItems, unorderedButtons
    );
  }

  /**
   * The toggle item gets the tracked action, a second action built from the same name key and
   * mnemonic, and two factories that build their popup menus anew on each apply.
   */
  private Option2<CapsuleItem> buildListAction(ButtonRowSpec spec) {
    LorvoriaAction tracked = createTrackedAction(spec);
    // This second action has no icon and no listener. It shares only the filters, label and
    // mnemonic.
    LorvoriaAction tab = createAction(spec.nameKey, Option2.<Icon>none(), spec.mnemonic).build();
    return Option2.some(ActionMenuFactory.createToggleItem(tracked, tab,
            new PopupMenuFactory(spec.popupBuilder), new GridPopupMenuFactory(spec.menuBuilder)));
  }


  /**
   * Every action gets the editable and no-embeds filters, and the design-view filter is added only
   * when not inline. For example, an inline handler yields two filters and any other handler
   * yields three.
   */
  private ActionBuilder createAction(int nameKey, Option2<Icon> icon, int mnemonic) {
    final List<EnabledFilter> baseFilters = ListLiterals.listOf(_editableEnabledFilter, noEmbedsInSelectionFilter);
    List<EnabledFilter> designViewFilters = isInline ? Collections.<EnabledFilter>emptyList() :
            Collections.<EnabledFilter>singletonList(_designViewFilter);

    List<EnabledFilter> allFilters = Concatenation.concat(baseFilters, designViewFilters);

    return ActionBuilder.create(Languages.getString(nameKey), icon).withFilters(allFilters)
      .withMnemonic(mnemonic);
  }

  /**
   * The returned listener, on action, raises event 353 with the attribute set built here, passing
   * -1 as the last argument.
   */
  private Consumer<ActionEvent> createListTypeAction(ListPreset preset) {
    EventListener listener = _delegatingEventListener;
    MutableAttributeSet attrs = new MapAttributeSet();
    // NameAttribute is the key Swing's HTML model uses for an element's tag, so this names the
    // list element the preset stands for.
    attrs.addAttribute(StyleConstants.NameAttribute, preset.kind.tag);
    // Each style entry of the preset is added under the same CSS list-style-type key.
    for (ListStyleType listType : preset.style) {
      attrs.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, listType.cssValue);
    }
    return ActionEventListeners.createListener(listener, 353, attrs, -1);
  }

  /**
   * Builds the main list action with a listener for spec.actionEventId. It then registers an
   * ActionSelectionListener with the spec's select id and deselect ids. Each call adds another
   * listener, so orderedlist and defaultorderedlist each register their own.
   */
  private LorvoriaAction createTrackedAction(ButtonRowSpec spec) {
    LorvoriaAction action = createAction(spec.nameKey, Option2.some(spec.icon), spec.mnemonic).withListener(
            ActionEventListeners.createListener(_delegatingEventListener, spec.actionEventId)
    ).build();
    addEditorEventListener(new ActionSelectionListener(action, spec.selectEventId, spec.deselectEventIds));
    return action;
  }
}

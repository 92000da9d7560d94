/*
 * Builds the panel of list-type toggle buttons, one per ordered and unordered ListStyleChoice, all
 * joined in one ValueButtonGroup keyed by preset. When a button becomes selected, the shared
 * ItemListener reads the group's value and pushes it to the numbering row, if there is one, and to
 * the style combo. selectionSupplier exposes the group's current value for the dialog result.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.editlive.java2.editor.lists.ListContext;
import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.editlive.java2.editor.lists.ListStyleChoice;
import com.lorvoria.editlive.java2.editor.toolbar.ValueButtonGroup;
import com.lorvoria.fn.collections.CollectionMapper;
import com.lorvoria.either.Option2;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.Maps;
import com.lorvoria.fn.Zips;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.layout.GridBagBuilder;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public final class ListTypeSelector {

  public final Supplier<Option2<ListPreset>> selectionSupplier;
  public final JComponent panel;

  private ListTypeSelector(final JComponent panel, final Supplier<Option2<ListPreset>> selectionSupplier) {
    this.selectionSupplier = selectionSupplier;
    this.panel = panel;
  }

  public static ListTypeSelector create(final ListContext context, final Option2<ListTypeRow> rows, final ListStyleCombo styleCombo) {
    final ValueButtonGroup<ListPreset> group = new ValueButtonGroup<ListPreset>();

    final ItemListener listener = new ItemListener() {
      public void itemStateChanged(final ItemEvent e) {
        // Reacts only to SELECTED events and reads the group rather than the event's item, so the
        // row and the combo get the same Option2 value.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          final Option2<ListPreset> selection = group.getSelectedValue();
          for (ListTypeRow row : rows) {
            row.action.perform(selection);
          }
          styleCombo.itemsSource.perform(selection);
        }
      }
    };
    // The factory adds this listener to each button before preselecting the button that matches
    // the context's preset. That preselection therefore already reaches the row and the combo
    // passed in.
    final ToggleButtonFactory factory = new ToggleButtonFactory(group, context, listener);
    

    final List<ListStyleChoice> orderedChoices = ListStyleChoice.orderedChoices();
    final List<ListStyleChoice> unorderedChoices = ListStyleChoice.unorderedChoices();

    final List<JToggleButton> orderedButtons = CollectionMapper.mapCollection(factory, orderedChoices);
    final List<JToggleButton> unorderedButtons = CollectionMapper.mapCollection(factory, unorderedChoices);

    final JPanel styleSelectionPanel = new JPanel(new GridBagLayout());
    ComponentFactory.configure(styleSelectionPanel);

    // Unordered buttons are laid out above the ordered ones, and addWrapping splits each set into
    // rows.
    GridBagBuilder.start().
      withPadding().
      addWrapping(styleSelectionPanel, unorderedButtons, 4).
      nextRow().
      addWrapping(styleSelectionPanel, orderedButtons, 4);

    final JPanel panel = new JPanel(new BorderLayout());
    // "Before" is BorderLayout.BEFORE_LINE_BEGINS, so the buttons sit on the left in left-to-right
    // layouts and on the right in right-to-left ones.
    panel.add(styleSelectionPanel, "Before");
    // Reads the group at call time, so the OK handler sees the latest choice.
    final Supplier<Option2<ListPreset>> selectionSupplier = new Supplier<Option2<ListPreset>>() {
      public Option2<ListPreset> get() {
        return group.getSelectedValue();
      }
    };

    Maps.fromPairs(
            Zips.zip(
                    CollectionMapper.mapCollection(new Function<ListStyleChoice, ListPreset>() {
                      public ListPreset apply(final ListStyleChoice lsc) {
                        return lsc.preset;
                      }
                    }, Concatenation.concat(orderedChoices, unorderedChoices)),
                    Concatenation.concat(orderedButtons, unorderedButtons)
            )
    );

    return new ListTypeSelector(panel, selectionSupplier);
  }
}

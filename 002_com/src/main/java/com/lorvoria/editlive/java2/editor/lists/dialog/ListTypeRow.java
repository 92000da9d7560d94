/*
 * Builds the numbering row: two labelled NumberingTextField controls whose presets and label
 * states follow the selected list type through RowUpdateAction, kept as action. When called,
 * resultSupplier turns the two fields' parsed values into a SelectionPair. create seeds the fields
 * from the context's first and second selections.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.editlive.java2.editor.lists.ListContext;
import com.lorvoria.editlive.java2.editor.lists.ListKind;
import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.editlive.java2.editor.lists.MaybeValue;
import com.lorvoria.editlive.java2.editor.lists.NumberingTextField;
import com.lorvoria.editlive.java2.editor.lists.SelectionPair;
import com.lorvoria.either.Option2;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.components.ComponentFactory;

import javax.swing.JLabel;

public final class ListTypeRow {
  public final JLabel label;
  public final NumberingTextField selection;
  public final JLabel otherLabel;
  public final NumberingTextField otherSelection;
  public final Supplier<SelectionPair> resultSupplier;
  public final Consumer<Option2<ListPreset>> action;

  private ListTypeRow(final JLabel label, final NumberingTextField selection, final JLabel otherLabel, final NumberingTextField otherSelection, final Supplier<SelectionPair> resultSupplier, final Consumer<Option2<ListPreset>> action) {
    this.label = label;
    this.selection = selection;
    this.otherLabel = otherLabel;
    this.otherSelection = otherSelection;
    this.resultSupplier = resultSupplier;
    this.action = action;
  }

  public static ListTypeRow create(final ListContext context) {
    final JLabel label = ComponentFactory.createLabel(Languages.getString(342));
    final NumberingTextField selection = new NumberingTextField(4);
    final JLabel otherLabel = ComponentFactory.createLabel( Languages.getString(343));
    final NumberingTextField otherSelection = new NumberingTextField(4);
    RowUpdateAction action = new RowUpdateAction(selection, otherSelection, label, otherLabel);
    // Each field's parseValue becomes a MaybeValue: a parsed 5 gives MaybeValue.of(5), and a field
    // that parses to none gives MaybeValue.empty(). The pair therefore always has two entries.
    Supplier<SelectionPair> resultSupplier = new Supplier<SelectionPair>() {

      public SelectionPair get() {
        return SelectionPair.of(
          selection.parseValue().mapOr(new Function<Integer, MaybeValue<Integer>>() {

            public MaybeValue<Integer> apply(final Integer i) {
              return MaybeValue.of(i);
            }
          }, MaybeValue.<Integer>empty()),
          otherSelection.parseValue().mapOr(new Function<Integer, MaybeValue<Integer>>() {

            public MaybeValue<Integer> apply(final Integer i) {
              return MaybeValue.of(i);
            }
          }, MaybeValue.<Integer>empty()));

      }
    };

    // The row is first brought in line with the context's preset, and then the stored start values
    // are written.
    action.perform(context.presets);
    populate(selection, context, context.firstSelections);
    populate(otherSelection, context, context.secondSelections);
    return new ListTypeRow(
      label, selection, otherLabel, otherSelection, resultSupplier, action);
  }

  /**
   * Writes the stored value only when one exists and the context's preset is ordered. For example,
   * a value of 3 with an ol preset sets the field to 3, while an unordered or absent preset leaves
   * the field untouched.
   */
  private static void populate(final NumberingTextField selection, final ListContext context, final Option2<Integer> firstSelection) {
    for (Integer i : firstSelection) {
      for (ListPreset preset : context.presets) {
        if (preset.kind == ListKind.ol) {
          selection.setValue(i);
        }
      }
    }
  }
}

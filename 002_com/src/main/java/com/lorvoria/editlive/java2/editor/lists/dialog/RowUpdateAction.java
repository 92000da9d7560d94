/*
 * Brings the numbering row in line with the selected list type. Both fields receive the selection
 * through applyPresets, whatever its kind, and both labels are enabled only for an ordered preset.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.editlive.java2.editor.lists.NumberingTextField;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;

import java.util.Arrays;

import javax.swing.JLabel;

final class RowUpdateAction extends Consumer<Option2<ListPreset>> {
    private NumberingTextField selection;
    private NumberingTextField otherSelection;
    private JLabel label;
    private JLabel otherLabel;

    RowUpdateAction(final NumberingTextField selection, final NumberingTextField otherSelection, final JLabel label, final JLabel otherLabel) {
      this.selection = selection;
      this.otherSelection = otherSelection;
      this.label = label;
      this.otherLabel = otherLabel;
    }

    public void perform(final Option2<ListPreset> selectionOption) {
      for (NumberingTextField field : Arrays.asList(selection, otherSelection)) {
        field.applyPresets(selectionOption);
      }
      // No selection maps to false, as does an unordered preset, so in both cases the labels are
      // disabled.
      final boolean isOrdered = selectionOption.map(new IsOrderedPredicate()).orValue(false);
      for(final JLabel lab : Arrays.asList(label, otherLabel)) {
        lab.setEnabled(isOrdered);
      }

    }
  }

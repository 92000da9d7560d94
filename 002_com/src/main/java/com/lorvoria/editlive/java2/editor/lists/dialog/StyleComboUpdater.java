/*
 * Holds the style combo and its UL/OL model pair, and for each selection switches the combo's
 * model through ComboModelSwitcher.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Consumer;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

final class StyleComboUpdater extends Consumer<Option2<ListPreset>> {
  final JComboBox styleCombo;
  final Pair<ComboBoxModel, ComboBoxModel> models;

  StyleComboUpdater(final JComboBox styleCombo, final Pair<ComboBoxModel, ComboBoxModel> models) {
    this.styleCombo = styleCombo;
    this.models = models;
  }

  /**
   * An absent preset runs NoOpTask, which leaves the combo's model and enabled state as they were.
   */
  public void perform(final Option2<ListPreset> presetOption) {
    presetOption.runOrElse(
      new ComboModelSwitcher(this), new NoOpTask());
  }
}

/*
 * Points the shared style combo at the model for the chosen tag: UL gets models.first and OL gets
 * models.second, following the UL-then-OL order ListStyleCombo passes to createModelPair. Any
 * other tag is logged, and the combo is disabled but keeps its current model.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.functional.function.Consumer;

import javax.swing.text.html.HTML;

final class ComboModelSwitcher extends Consumer<ListPreset> {
  private StyleComboUpdater updater;

  ComboModelSwitcher(StyleComboUpdater updater) {
    this.updater = updater;
  }

  public void perform(final ListPreset preset) {
    if (preset.kind.tag == HTML.Tag.UL) {
      updater.styleCombo.setEnabled(true);
      updater.styleCombo.setModel(updater.models.first);
    } else if(preset.kind.tag == HTML.Tag.OL) {
      updater.styleCombo.setEnabled(true);
      updater.styleCombo.setModel(updater.models.second);
    } else {
      ListStyleCombo.log.debug("Expecting OL or UL: " + preset);
      updater.styleCombo.setEnabled(false);
    }
  }
}

/*
 * Builds the style combo with its label and two models, one for unordered and one for ordered
 * lists, and picks the starting model from the context's preset. The StyleComboUpdater that swaps
 * models is kept as itemsSource, so the type selector can switch the combo when another list type
 * is toggled.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.lists.ListContext;
import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.editlive.java2.editor.styles.StyleItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.lists.ListFactory;
import com.lorvoria.components.ComponentFactory;

import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.html.HTML;

public class ListStyleCombo {
  /**
   * Shared with ComboModelSwitcher, which logs here when a preset is neither OL nor UL.
   */
  static final Log log = LogFactory.getLog(ListStyleCombo.class);
  public final Consumer<Option2<ListPreset>> itemsSource;
  public final JLabel label;
  public final JComboBox styleCombo;

  private ListStyleCombo(final Consumer<Option2<ListPreset>> action, final JLabel label, final JComboBox styleCombo) {
    this.itemsSource = action;
    this.label = label;
    this.styleCombo = styleCombo;
  }

  static ListStyleCombo create(final ListContext context) {
    final Option2<StyleItem> styleSupplier = context.defaultStyles;
    final List<HTML.Tag> tags = ListFactory.of(HTML.Tag.OL, HTML.Tag.UL);
    final JComboBox styleCombo = context.styleComboFactory.createComboBox(tags);
    // Passing UL before OL makes models.first the unordered model and models.second the ordered
    // one, which is the order ComboModelSwitcher relies on.
    final Pair<ComboBoxModel, ComboBoxModel> models = context.styleComboFactory.createModelPair(
            context.presets.map(new Function<ListPreset, HTML.Tag>() {
              public HTML.Tag apply(final ListPreset p) {
                return p.kind.tag;
              }
            }),
            styleSupplier, HTML.Tag.UL, HTML.Tag.OL);
    final StyleComboUpdater action = new StyleComboUpdater(styleCombo, models);

    // Selects the model for the initial preset. With no preset, the combo keeps the model that
    // createComboBox gave it.
    action.perform(context.presets);
    final JLabel styleLabel = ComponentFactory.createLabel(Languages.getString(305) + ':');
    
    return new ListStyleCombo(action, styleLabel, styleCombo);
  }

}

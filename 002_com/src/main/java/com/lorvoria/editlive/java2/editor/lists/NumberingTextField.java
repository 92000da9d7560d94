/*
 * Text field that holds a list number in the numbering style of the selected list preset.
 * applyPresets swaps the field's numbering, document and enabled state and carries the current
 * value across. parseValue and setValue convert between the text and an integer using whichever
 * numbering is current.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.util.core.NullChecks;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.swing.tooltip.TooltipTextField;
import com.lorvoria.text.StringUtils;

public final class NumberingTextField extends TooltipTextField {

  private ListNumbering numbering = ListNumberings.decimal;

  public NumberingTextField() { this(0); }

  public NumberingTextField(int columns) {
    super(columns);
    // The change is posted as a task, so until it runs the field keeps the decimal numbering from
    // the field initialiser.
    applyPresets(Option2.some(ListPreset.olDefault));
    DialogUtils.configureField(this);
    DialogUtils.configureFieldKeys(this);
  }

  public void applyPresets(final Option2<ListPreset> presets) {
    EditorDispatch.postTask(new Task() {
      public void perform() {
        NullChecks.checkNotNull(presets);

        // This local shadows the field. Unordered presets, any unlisted preset and an absent
        // preset all give none, which disables the field.
        ListNumbering numbering = presets
                .flatMap(new Function<ListPreset, ListNumbering>() {
                  public ListNumbering apply(ListPreset preset) {
                    if (preset == ListPreset.olDefault || preset == ListPreset.olDecimal) {
                      return ListNumberings.decimal;
                    } else if (preset == ListPreset.olLowerAlpha) {
                      return ListNumberings.lowerAlpha;
                    } else if (preset == ListPreset.olUpperAlpha) {
                      return ListNumberings.upperAlpha;
                    } else if (preset == ListPreset.olLowerRoman) {
                      return ListNumberings.lowerRoman;
                    } else if (preset == ListPreset.olUpperRoman) {
                      return ListNumberings.upperRoman;
                    } else {
                      return ListNumberings.none;
                    }
                  }
                }).orValue(ListNumberings.none);

        NumberingTextField textField = NumberingTextField.this;
        // Parsed with the old numbering before the document is replaced, since the new document
        // starts without this text. For example, "3" under decimal is re-shown as the lower alpha
        // format of 3.
        final Option2<String> value = textField.parseValue().bind(new Function<Integer, Option2<String>>() {
          public Option2<String> apply(Integer value) {
            return numbering.format(value);
          }
        });
        textField.setDocument(numbering.createDocument());
        textField.setText(value.orValue(""));
        textField.setEnabled(numbering.isInputEnabled());
        // Assigned last, so parseValue above still used the previous numbering.
        textField.numbering = numbering;
      }
    });
  }

  public Option2<Integer> parseValue() {
    String t = getText();
    // Null or empty text gives none without asking the numbering to parse.
    return StringUtils.isNullOrEmpty(t) ? Option2.<Integer>none() : numbering.parse(t);
  }

  public void setValue(int value) {
    Option2<String> text = numbering.format(value);
    String s = text.orValue("");
    setText(s);
  }
}

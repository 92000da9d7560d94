/*
 * Applies the section dialog's edits when its OK listener fires. It reads the property map from
 * the shared SectionPropertiesModel and turns each of width, float and id into either a value to
 * set or a key to remove. It takes the class from the dialog's class combo, then hands both sets
 * to the opener's DocumentModifier for the one element being edited.
 */
package com.lorvoria.editlive.java2.editor.section;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.items.ComboItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

final class SectionApplyListener implements ActionListener {
  
  private SectionPropertiesModel model;

  private Element element;

  private SectionPropertiesDialog dialog;

  private SectionDialogOpener opener;

  SectionApplyListener(final SectionDialogOpener opener,
		       final SectionPropertiesModel model,
		       final Element element,
		       final SectionPropertiesDialog dialog)
  {
    this.opener = opener;
    this.model = model;
    this.element = element;
    this.dialog = dialog;
  }


  /**
   * A key missing from the model map is removed rather than left alone, so unticking width or
   * clearing the id strips that attribute from the element.
   */
  @Override public void actionPerformed(final ActionEvent e) {
    final DocumentModifier modifier = opener.modifier;
    final Map<Object,Object> model = this.model.getProperties();
    final MutableAttributeSet attributes = new MapAttributeSet();
    final List<Object> remove = new ArrayList<Object>();

    // Build up the modification and removal attributes
    copyOrQueueRemoval(CSS.Attribute.WIDTH, model, attributes, remove);
    copyOrQueueRemoval(CSS.Attribute.FLOAT, model, attributes, remove);
    copyOrQueueRemoval(HTML.Attribute.ID, model, attributes, remove);

    // The combo's selected item is cast to ComboItem; a null style class means no class was
    // chosen, so the class attribute is removed.
    final String styleClass = ((ComboItem) dialog.classCombo.getModel().getSelectedItem()).getStyleClass();
    if (null == styleClass) {
      remove.add(HTML.Attribute.CLASS);
    }
    else {
      attributes.addAttribute(HTML.Attribute.CLASS, styleClass);
    }

    modifier.setElementAttributes(element, attributes, remove);
  }

  private static void copyOrQueueRemoval(final Object key,
                                         final Map<Object,Object> model,
                                         final MutableAttributeSet attributes,
                                         final List<Object> remove)
  {
    if (model.containsKey(key)) {
      attributes.addAttribute(key, model.get(key));
    }
    else {
      remove.add(key);
    }
  }
}

/*
 * Opens the section properties dialog for a (section tag, element) pair. It copies the element's
 * width, float and id attributes into a map, wraps them in a SectionPropertiesModel and builds a
 * dialog owned by the editor's window. It then registers a SectionApplyListener that writes
 * changes back through modifier. The model holds only the copied map, so the element's attributes
 * change only when the apply listener runs.
 */
package com.lorvoria.editlive.java2.editor.section;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.styles.combo.StyleComboFactory;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

final class SectionDialogOpener implements Function<Pair<SectionTag, Element>, Option2<SectionPropertiesDialog>> {
  
  private EditorPane editor;

  private ActionHandler actionHandler;

  /**
   * Package-visible so SectionApplyListener can reach it through the opener it is given.
   */
  final DocumentModifier modifier;

  SectionDialogOpener(final EditorPane editor,
		              final ActionHandler actionHandler,
		              final DocumentModifier modifier)
  {
    this.editor = editor;
    this.actionHandler = actionHandler;
    this.modifier = modifier;
  }

  @Override public Option2<SectionPropertiesDialog> apply(final Pair<SectionTag,Element> tagDetails) {

    final Element element = tagDetails.second;

    // Copy the attributes that the dialog edits
    final Map<Object,Object> copy = new HashMap<Object,Object>();
    // With no element the map stays empty, which the model treats as no width, no id and the first
    // alignment choice.
    if (null != element) {
      final AttributeSet from = element.getAttributes();
      SectionDialogs.copyAttribute(copy, from, CSS.Attribute.WIDTH);
      SectionDialogs.copyAttribute(copy, from, CSS.Attribute.FLOAT);
      SectionDialogs.copyAttribute(copy, from, HTML.Attribute.ID);
    }

    final SectionPropertiesModel model = new SectionPropertiesModel(copy);
    final Window dialogWindow = DialogUtils.windowFor((Component) editor);
    final SectionType sectionType = SectionType.fromTag(tagDetails.first);
    StyleComboFactory comboFactory = new StyleComboFactory(actionHandler, editor.getHtmlDocument());
    final HTML.Tag tag = EditLiveUtils.getTag(element);
    // The element's current class attribute, passed through StyleComboFactory.tagValue with the
    // element's tag, becomes the class combo's initial selection.
    final String styleClass = StyleComboFactory.tagValue(tag, (String) element.getAttributes().getAttribute(HTML.Attribute.CLASS));
    // The constructor is chosen by the owner window's type, so the dialog gets a Dialog owner when
    // the editor sits inside one.
    final SectionPropertiesDialog propertiesDialog = dialogWindow instanceof Dialog
        ? new SectionPropertiesDialog((Dialog) dialogWindow, model, sectionType, comboFactory, styleClass, tag)
        : new SectionPropertiesDialog((Frame) dialogWindow, model, sectionType, comboFactory, styleClass, tag);
    
    propertiesDialog.addActionListener(new SectionApplyListener(this, model, element, propertiesDialog));
    
    propertiesDialog.setVisible(true);
    
    // The dialog is always returned as present once it has been shown.
    return Option2.some(propertiesDialog);
  }
}

/*
 * Provides the form actions of an HTML editor pane: inserting form and field markup at the caret,
 * editing a form's own attributes, and editing one field's attributes through a dialog chosen by
 * the field's type. Instance methods use the modifier and editor passed to the constructor to
 * insert HTML. When the caret is outside a form, they wrap the new field in a new POST form that
 * ends with submit and reset buttons. Static edit methods read the element's attributes into a map
 * and seed a dialog with it. If the dialog is confirmed, they write its values back through a set
 * of new values plus a list of keys to clear. Form lookups climb from the paragraph element at the
 * caret to the nearest form ancestor.
 */
package com.lorvoria.editlive.java2.editor.dialog2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.action.CustomAction;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class FormActions {

  /**
   * The only attributes the form properties dialog reads and writes. All five are passed as the
   * clear list when saving, so any the dialog returns as null or leaves out are cleared rather
   * than kept.
   */
  private static final Object[] formAttributeNames = {
    HTML.Attribute.NAME,
    HTML.Attribute.TARGET,
    HTML.Attribute.METHOD,
    HTML.Attribute.ENCTYPE,
    HTML.Attribute.ACTION };

  /**
   * Tail markup for every inserted form. It closes the paragraph the caller opened with "<form
   * ...><p>", adds a paragraph holding a submit and a reset button, then closes the form. The
   * button labels are looked up once, when the class loads.
   */
  private static final String formClosingHtml = "</p><p>" +
    "<input type=\"submit\" value=\"" + Languages.getString(1298) + "\">" +
    "<input type=\"reset\" value=\"" + Languages.getString(1300) + "\">" +
    "</p></form>";
  private static final Log log = LogFactory.getLog(FormActions.class);

  /**
   * Used only by the instance insert methods; the static edit methods take their modifier as a
   * parameter.
   */
  private final DocumentModifier modifier;

  private final EditorPane editor;

  public FormActions(DocumentModifier modifier, EditorPane editor) {
    this.modifier = modifier;
    this.editor = editor;
  }

  /**
   * Determine whether the current caret location is inside a form.
   *
   * @param editor The editor to test.
   * @param doc The document of the editor.
   * @return true if the paragraph at the caret position
   * is in a form, false otherwise.
   */
  public static boolean isInForm(EditorPane editor, HTMLDocument doc) {
    // Climbs parents from the paragraph element at the caret, comparing element names
    // case-insensitively. Reaching the root's null parent without meeting a form gives false.
    Element el = doc.getParagraphElement(editor.getCaretPosition());
    while (el != null) {
      if ("form".equalsIgnoreCase(el.getName())) {
        return true;
      }
      el = el.getParentElement();
    }
    return false;
  }

  public static boolean isFormField(EditorPane editor, HTMLDocument doc) {
    // Uses the character element at the selection start rather than the caret. Only input, select
    // and textarea elements count as fields.
    Element charElement =
        doc.getCharacterElement(editor.getSelectionStart());
    String elementName = charElement.getName();
    if ("input".equalsIgnoreCase(elementName)
        || "select".equalsIgnoreCase(elementName)
        || "textarea".equalsIgnoreCase(elementName)) {
      return (true);
    }
    return false;
  }

  public static void editFormProperties(EditorPane editor) {
    // The dialog is seeded from the form around the caret, and getFormAttributes returns an empty
    // map when there is none.
    Frame mainFrame = JOptionPane.getFrameForComponent(editor);
    FormPropertiesDialog dialog = new FormPropertiesDialog(
      mainFrame,
      getFormAttributes(editor));
    dialog.setVisible(true);
    if (dialog.isConfirmed()) {
      Map attribs = dialog.getValues();
      // The form is looked up again after the dialog closes. If none is found, an error is logged
      // and nothing changes.
      Element formElement = findFormElement(editor);
      if (formElement == null) {
        log.error("Unable to find form for set properties.");
        return;
      }
      MutableAttributeSet prompt = new AttributeSetImpl();
      for (Iterator i = attribs.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry) i.next();
        Object value = e.getValue();
        // Null values are not set, but their keys remain in the clear list below.
        if (value != null) {
          prompt.addAttribute(e.getKey(), value);
        }
      }
      final List clear = Arrays.asList(formAttributeNames);
      // Unlike field edits, form edits go through the document's setElementAttributes rather than
      // the DocumentModifier.
      EditorDocument doc = (EditorDocument) editor.getDocument();
      doc.setElementAttributes(formElement, prompt, clear);
    }
  }

  /**
   * Returns between zero and five entries. Names absent from the form are left out rather than
   * mapped to null, and an empty map is returned when no form encloses the caret.
   */
  private static Map<Object, Object> getFormAttributes(EditorPane editor) {
    Map<Object, Object> attribs = new HashMap<Object, Object>();
    Element formElement = findFormElement(editor);
    if (formElement == null) {
      log.error("Unable to find form for get properties.");
      return (attribs);
    }
    AttributeSet attrs = formElement.getAttributes();
    for (int i = 0, n = formAttributeNames.length; i < n; i++) {
      Object key = formAttributeNames[i];
      Object value = attrs.getAttribute(key);
      if (value != null) {
        attribs.put(key, value);
      }
    }
    return (attribs);
  }

  public static void editField(DocumentModifier modifier, EditorPane editor) {
    // The element that is edited comes from the custom tag element. The field type, however, is
    // worked out from the character element at the selection start.
    Element tagElement = editor.getCustomTagElement().getTagElement();
    Frame mainFrame = JOptionPane.getFrameForComponent(editor);
    EditorPane ed = editor;
    HTMLDocument doc = (HTMLDocument) ed.getDocument();
    final int type;
    // Maps the field to a code from 1 to 12. Input types are compared case-insensitively, so
    // type="Checkbox" gives 8 and opens the checkbox dialog with string 1283 as title. An input
    // with no type attribute, or an unlisted type such as "email", gives 0, which only logs an
    // error.
    if (isFormField(ed, doc)) {
      Element charElement =
          doc.getCharacterElement(ed.getSelectionStart());
      if ("input".equalsIgnoreCase(charElement.getName())) {
        AttributeSet attributes = charElement.getAttributes();
        if (attributes.getAttribute(HTML.Attribute.TYPE) != null) {
          String inputType =
              attributes.getAttribute(HTML.Attribute.TYPE).toString();
          if ("text".equalsIgnoreCase(inputType)) {
            type = 1;
          } else if ("password".equalsIgnoreCase(inputType)) {
            type = 2;
          } else if ("hidden".equalsIgnoreCase(inputType)) {
            type = 3;
          } else if ("file".equalsIgnoreCase(inputType)) {
            type = 4;
          } else if ("button".equalsIgnoreCase(inputType)) {
            type = 5;
          } else if ("submit".equalsIgnoreCase(inputType)) {
            type = 6;
          } else if ("reset".equalsIgnoreCase(inputType)) {
            type = 7;
          } else if ("checkbox".equalsIgnoreCase(inputType)) {
            type = 8;
          } else if ("radio".equalsIgnoreCase(inputType)) {
            type = 9;
          } else if ("image".equalsIgnoreCase(inputType)) {
            type = 10;
          } else {
            type = 0;
          }
        } else {
          type = 0;
        }
      } else if ("textarea".equalsIgnoreCase(charElement.getName())) {
        type = 11;
      } else if ("select".equalsIgnoreCase(charElement.getName())) {
        type = 12;
      } else {
        type = 0;
      }
    } else {
      type = 0;
    }
    switch (type) {
      case 1:
        // Text and password inputs share one dialog and differ only in its title.
        editTextInput(
          mainFrame,
          modifier,
          tagElement,
          Languages.getString(1273));
        break;
      case 2:
        editTextInput(
          mainFrame,
          modifier,
          tagElement,
          Languages.getString(1274));
        break;
      case 3:
        editHiddenField(mainFrame, modifier, tagElement);
        break;
      case 4:
        editFileField(mainFrame, modifier, tagElement);
        break;
      case 5:
        editButton(mainFrame, modifier, tagElement, Languages.getString(1280));
        break;
      case 6:
        editButton(mainFrame, modifier, tagElement, Languages.getString(1281));
        break;
      case 7:
        editButton(mainFrame, modifier, tagElement, Languages.getString(1282));
        break;
      case 8:
        editCheckbox(
            mainFrame,
            modifier,
            tagElement,
            Languages.getString(1283));
        break;
      case 9:
        // A radio button first opens the checkbox dialog under a radio title. editRadio then runs
        // whether or not the dialog was confirmed, and it acts only if the button is now checked.
        editCheckbox(
            mainFrame,
            modifier,
            tagElement,
            Languages.getString(1284));
        editRadio(mainFrame, modifier, tagElement);
        break;
      case 10:
        editImageField(mainFrame, modifier, tagElement);
        break;
      case 11:
        editTextAreaField(mainFrame, modifier, tagElement);
        break;
      case 12:
        editSelectField(mainFrame, modifier, tagElement);
        break;
      default:
        log.error("Unsupported field type or field not found.");
    }
  }

  /**
   * Copies every name the attribute set enumerates, mapping each to its value. Returns an empty
   * map for a null element or one that is not an input, textarea or select.
   */
  private static Map<Object, Object> getFieldAttributes(Element element) {
    Map<Object, Object> attribs = new HashMap<Object, Object>();
    if (element == null || !isFormControl(element)) {
      log.error("Unable to find form field for get properties.");
      return (attribs);
    }
    AttributeSet attrs = element.getAttributes();
    for (Enumeration e = attrs.getAttributeNames(); e.hasMoreElements(); ) {
      Object key = e.nextElement();
      Object value = attrs.getAttribute(key);
      attribs.put(key, value);
    }
    return (attribs);
  }

  private static boolean isFormControl(Element element) {
    HTML.Tag tag = ElementUtils.getTag(element);
    return tag == HTML.Tag.INPUT
        || tag == HTML.Tag.TEXTAREA
        || tag == HTML.Tag.SELECT;
  }

  private static void setFieldAttributes(DocumentModifier modifier,
                                         Element element,
                                         Map attribs) {
    if (element == null || !isFormControl(element)) {
      log.error("Unable to find form field for set properties.");
      return;
    }
    // Every key in the map goes into the clear list, and only keys with non-null values are also
    // set. For example, {value:"Go", name:null} clears value and name, then sets value to "Go", so
    // name ends up removed.
    MutableAttributeSet prompt = new AttributeSetImpl();
    Collection clear = new ArrayList();
    for (Iterator i = attribs.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      Object value = e.getValue();
      clear.add(e.getKey());
      if (value != null) {
        prompt.addAttribute(e.getKey(), value);
      }
    }
    modifier.setElementAttributes(element, prompt, clear);
  }

  /**
   * The caller supplies the title, so one method serves both text and password inputs.
   */
  private static void editTextInput(Frame mainFrame,
                                    DocumentModifier modifier,
                                    Element element,
                                    String title) {
    Map<Object, Object> attribs = getFieldAttributes(element);
    TextFieldDialog dialog = new TextFieldDialog(mainFrame, attribs, title);
    dialog.setVisible(true);
    if (dialog.isConfirmed()) {
      setFieldAttributes(modifier, element, dialog.getValues());
    }
  }

  /**
   * Shared by plain, submit and reset buttons, which differ only in the title passed in.
   */
  private static void editButton(Frame mainFrame,
                                 DocumentModifier modifier,
                                 Element element,
                                 String title) {
    Map attribs = getFieldAttributes(element);
    ButtonDialog dialog = new ButtonDialog(mainFrame, attribs, title);
    dialog.setVisible(true);
    if (dialog.isConfirmed()) {
      setFieldAttributes(modifier, element, dialog.getValues());
    }
  }

  /**
   * Also used for radio buttons, with a radio-specific title.
   */
  private static void editCheckbox(Frame mainFrame,
                                   DocumentModifier modifier,
                                   Element element,
                                   String title) {
    Map attribs = getFieldAttributes(element);
    CheckboxDialog dialog = new CheckboxDialog(mainFrame, attribs, title);
    dialog.setVisible(true);
    if (dialog.isConfirmed()) {
      setFieldAttributes(modifier, element, dialog.getValues());
    }
  }

  /**
   * Hidden fields get a dialog with a fixed title, seeded with all of the field's attributes.
   */
  private static void editHiddenField(Frame mainFrame,
                                      DocumentModifier modifier,
                                      Element element) {
    HiddenFieldDialog dialog = new HiddenFieldDialog(
      mainFrame,
      getFieldAttributes(element));
    dialog.setVisible(true);
    if (dialog.isConfirmed()) {
      setFieldAttributes(modifier, element, dialog.getValues());
    }
  }

  private static void editFileField(Frame mainFrame,
                                    DocumentModifier modifier,
                                    Element element) {
    FileFieldDialog dialog = new FileFieldDialog(
      mainFrame,
      getFieldAttributes(element));
    dialog.setVisible(true);
    if (dialog.isConfirmed()) {
      setFieldAttributes(modifier, element, dialog.getValues());
    }
  }

  private static void editImageField(Frame mainFrame,
                                     DocumentModifier modifier,
                                     Element element) {
    // The document's base URL is passed to the dialog as a string, alongside the field's
    // attributes.
    EditorDocument document = (EditorDocument) element.getDocument();
    ImageFieldDialog dialog = new ImageFieldDialog(mainFrame, getFieldAttributes(element),
            document.getBase().toString());
    applyFieldDialog(modifier, element, dialog);
  }

  private static void editTextAreaField(Frame mainFrame,
                                        DocumentModifier modifier,
                                        Element element) {
    TextAreaDialog dialog = new TextAreaDialog(
      mainFrame,
      getFieldAttributes(element));
    applyFieldDialog(modifier, element, dialog);
  }

  private static void editSelectField(Frame mainFrame,
                                      DocumentModifier modifier,
                                      Element element) {
    SelectDialog dialog = new SelectDialog(
      mainFrame,
      getFieldAttributes(element));
    applyFieldDialog(modifier, element, dialog);
  }

  /**
   * Image, textarea and select dialogs go through here and are checked with wasAccepted. The other
   * field dialogs check isConfirmed inline instead.
   */
  private static void applyFieldDialog(DocumentModifier modifier,
                                       Element element,
                                       DialogValues dialog) {
    dialog.setVisible(true);
    if (dialog.wasAccepted()) {
      setFieldAttributes(modifier, element, dialog.getValues());
    }
  }

  /**
   * Clears the checked state of the other radio buttons with the same
   * name in the same form, when the given radio button is checked.
   */
  private static void editRadio(
          Frame mainFrame,
          DocumentModifier modifier,
          Element element) {
    EditorDocument document = (EditorDocument) element.getDocument();

    // A radio button outside any form has no group to update, so nothing happens.
    Element formElement = ElementUtils.getAncestorWithTag(
        HTML.Tag.FORM,
        element);
    if (formElement == null) {
      return;
    }
    AttributeSet eleAtt = element.getAttributes();
    if (eleAtt.getAttribute(AttributeSet.NameAttribute) != HTML.Tag.INPUT) {
      log.error("Unable clear checked value for other elements.");
      return;
    }
    // Only a radio button that carries a checked attribute clears its siblings. An unchecked one
    // leaves the others alone.
    if (!eleAtt.isDefined(HTML.Attribute.CHECKED)) {
      return;
    }
    if (eleAtt.getAttribute(HTML.Attribute.NAME) != null) {
      String name = (String) eleAtt.getAttribute(HTML.Attribute.NAME);
      // Walks every element in the whole document, not just the form. Matches are then narrowed to
      // the same form by comparing form ancestors by identity.
      for (ElementIterator i = new ElementIterator(document);
           i.current() != null;
           i.next()) {
        AttributeSet att = i.current().getAttributes();
        // The type must equal "radio" exactly, case-sensitively, while names are compared
        // case-insensitively below. So name="Size" and name="size" form one group, but a button
        // with type="Radio" is skipped.
        if (att.getAttribute(AttributeSet.NameAttribute) != HTML.Tag.INPUT
          || !"radio".equals(att.getAttribute(HTML.Attribute.TYPE))
          || att.getAttribute(HTML.Attribute.NAME) == null) {
          //not what we are looking for
          continue;
        }
        if (!name.equalsIgnoreCase((String)
                att.getAttribute(HTML.Attribute.NAME))) {
          continue;
        }
        // Skips the button being edited so it keeps its own checked state.
        if (i.current() == element) {
          continue;
        }
        if (ElementUtils.getAncestorWithTag(
               HTML.Tag.FORM,
               i.current()) == formElement) {
          ArrayList clear = new ArrayList();
          clear.add(HTML.Attribute.CHECKED);
          // An empty set of new values with CHECKED in the clear list removes only the checked
          // state of the sibling.
          modifier.setElementAttributes(i.current(),
                  new AttributeSetImpl(),
                  clear);
        }
      }//end iterating elements
    }
  }

  private void insertHtml(String html) {
    // Inserts through the editor and modifier given to the constructor.
    CustomAction.insertHtml(
      editor,
      modifier,
      html);
  }

  public final void insertForm() {
    HTMLDocument doc = editor.getHtmlDocument();
    // Forms are never nested. Inside an existing form, the action only logs an error.
    if (isInForm(editor, doc)) {
      // Already in a form, signal an error.
      log.error("Insert form action failed. Already inside an existing form.");
      return;
    }
    // Yields a form holding one empty paragraph, followed by the paragraph of submit and reset
    // buttons from formClosingHtml.
    String html = "<form method=\"POST\"><p>" + formClosingHtml;
    insertHtml (html);
  }

  public final void insertTextField() {
    String html = "<input type=\"text\" size=\"20\">";
    insertFormElement (html, html);
  }

  public final void insertPasswordField() {
    String html = "<input type=\"password\" size=\"20\">";
    insertFormElement (html, html);
  }

  public final void insertHiddenField() {
    String html = "<input type=\"hidden\" >";
    insertFormElement (html, html);
  }

  public final void insertFileField() {
    String html = "<input type=\"file\" size=\"20\">";
    insertFormElement (html, html);
  }

  public final void insertButton() {
    String html = "<input type=\"button\" value=\""
        + Languages.getString(1296) + "\">";
    insertFormElement (html, html);
  }

  public final void insertSubmitButton() {
    String html = "<input type=\"submit\" value=\""
        + Languages.getString(1298) + "\">";
    // Outside a form, an empty string is passed for the wrapped form's content. The new form
    // already ends with submit and reset buttons, so the button is not duplicated.
    insertFormElement (html, "");
  }

  public final void insertResetButton() {
    String html = "<input type=\"reset\" value=\""
        + Languages.getString(1300) + "\">";
    insertFormElement (html, "");
  }

  public final void insertCheckbox() {
    String html = "<input type=\"checkbox\" >";
    insertFormElement (html, html);
  }

  public final void insertRadioButton() {
    String html = "<input type=\"radio\" >";
    insertFormElement (html, html);
  }

  public final void insertTextArea() {
    String html = "<textarea cols=\"20\" rows=\"2\" ></textarea>";
    insertFormElement (html, html);
  }

  public final void insertSelect() {
    String html = "<select size=\"1\"></select>";
    insertFormElement (html, html);
  }

  public final void insertImageField() {
    String html = "<input type=\"image\" >";
    insertFormElement (html, html);
  }

  /**
   * formElement is inserted as is when the caret is already inside a form. Otherwise emptyForm is
   * placed in the first paragraph of a new POST form.
   */
  private void insertFormElement(String formElement, String emptyForm) {
    HTMLDocument doc = editor.getHtmlDocument();
    if (isInForm(editor, doc)) {
      insertHtml(formElement);
    } else {
      String html = "<form method=\"POST\"><p>"
          + emptyForm
          + formClosingHtml;
      insertHtml(html);
    }
  }

  private static Element findFormElement(EditorPane editor) {
    // Finds the form by comparing each element's NameAttribute with HTML.Tag.FORM by identity,
    // whereas isInForm compares names as strings. Returns null when no ancestor is a form.
    StyledDocument doc = editor.getStyledDocument();
    Element elem = doc.getParagraphElement(editor.getCaretPosition());
    while (elem != null && elem.getAttributes().getAttribute(
        AttributeSet.NameAttribute) != HTML.Tag.FORM) {
      elem = elem.getParentElement();
    }
    return elem;
  }
}

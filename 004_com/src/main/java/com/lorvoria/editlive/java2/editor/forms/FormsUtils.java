/*
 * Supports HTML forms in the editor pane: it tells whether the caret lies inside a form or on a
 * form field, edits the attributes of the enclosing form or of the field under the selection
 * through dialogs, and inserts new forms and fields. Every property edit follows the same steps:
 * the element's attributes are copied into a Map, a dialog is shown with that map, and if the
 * dialog was accepted its settings are written back with a set of new values plus a collection of
 * attribute names to remove. Most of the work is done by static methods. The instance methods
 * insert markup through the pane and DocumentModifier given to the constructor, and the
 * constructor also stores that pane in a static field used by the image-field dialog. When the
 * caret is outside any form, new fields are wrapped in a fresh form that already has submit and
 * reset buttons.
 */
package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class FormsUtils {
    /**
     * The form attributes the form dialog edits. getFormProperties copies only these into the map.
     * setFormProperties passes all five as the removal collection, together with the dialog's
     * non-null values.
     */
    private static final Object[] SUPPORTED_ATTRIBUTES =
            new Object[] {HTML.Attribute.NAME, HTML.Attribute.TARGET,
            HTML.Attribute.METHOD, HTML.Attribute.ENCTYPE, HTML.Attribute.ACTION};

    /**
     * Codes returned by getFieldType and switched on in handleFormFieldPropertiesAction. Zero
     * covers a non-field, an input with no type, and an input whose type is none of the ten
     * recognised ones.
     */
    private static final int UNSUPPORTED_FIELD = 0;
    private static final int TEXT_FIELD = 1;
    private static final int PASSWORD_FIELD = 2;
    private static final int HIDDEN_FIELD = 3;
    private static final int FILE_FIELD = 4;
    private static final int BUTTON_FIELD = 5;
    private static final int SUBMIT_FIELD = 6;
    private static final int RESET_FIELD = 7;
    private static final int CHECKBOX_FIELD = 8;
    private static final int RADIO_FIELD = 9;
    private static final int IMAGE_FIELD = 10;
    private static final int TEXTAREA_FIELD = 11;
    private static final int SELECT_FIELD = 12;

    /**
     * The header and footer wrap new content when the caret is outside a form. The header opens a
     * POST form and a paragraph; the footer closes that paragraph and adds a second one holding
     * submit and reset buttons.
     */
    private static final String FORM_HEADER = "<form method=\"POST\"><p>";
    /**
     * Built once when the class loads, so the two language strings are read at that moment and not
     * on each insertion. They are the same strings the submit and reset insert actions use for
     * their button values.
     */
    private static final String FORM_FOOTER = "</p><p><input type=\"submit\" value=\"" +
            Languages.getString(1298) + "\"><input type=\"reset\" value=\"" +
            Languages.getString(1300) + "\"></p></form>";

    private static final Log log = LogFactory.getLog(FormsUtils.class);
    private final DocumentModifier _documentModifier;
    /**
     * Static, so each new FormsUtils overwrites it. The static image dialog receives the pane of
     * the most recently constructed instance, not the pane passed to
     * handleFormFieldPropertiesAction.
     */
    private static HTMLPane _htmlPane;
    /**
     * ordered() gives a fresh attribute set each time. It is used for new values and, in
     * ensureRadioSelectionUnique, as an empty set when only an attribute is removed.
     */
    private static final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public FormsUtils(DocumentModifier documentModifier, HTMLPane htmlPane) {
        _documentModifier = documentModifier;
        _htmlPane = htmlPane;
    }

    /**
     * Starts at the paragraph element holding the caret and walks up the parents, comparing
     * element names to "form" without regard to case. It returns true at the first match and false
     * once the root's null parent is reached.
     */
    public static boolean isForm(HTMLPane htmlPane, HTMLDocument htmlDoc) {
        Element eCurrentElement = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
        while (eCurrentElement != null) {
            if (eCurrentElement.getName().equalsIgnoreCase("form")) {
                return true;
            }

            eCurrentElement = eCurrentElement.getParentElement();
        }

        return false;
    }

    /**
     * Looks only at the character element at the selection start, not at the caret. An element
     * named input, select or textarea, in any case, counts as a field.
     */
    public static boolean isFormField(HTMLPane htmlPane, HTMLDocument htmlDoc) {
        Element eCurrentElement = htmlDoc.getCharacterElement(htmlPane.getSelectionStart());

        return eCurrentElement.getName().equalsIgnoreCase("input") ||
                eCurrentElement.getName().equalsIgnoreCase("select") ||
                eCurrentElement.getName().equalsIgnoreCase("textarea");
    }

    /**
     * If the caret is not inside a form, the dialog opens with an empty map, and accepting it only
     * logs an error in setFormProperties. isOk is read right after setVisible returns.
     */
    public static void showFormPropertiesDialog(HTMLPane htmlPane) {
        final Frame parent = JOptionPane.getFrameForComponent(htmlPane);
        final FormPropertiesDialog dialog = new FormPropertiesDialog(
                parent, getFormProperties(htmlPane));
        dialog.setVisible(true);
        if (dialog.isOk()) {
            setFormProperties(htmlPane, dialog.getSettings());
        }
    }

    /**
     * Keys are the HTML.Attribute objects themselves; a supported attribute with no value is left
     * out of the map rather than stored as null.
     */
    private static Map getFormProperties(HTMLPane htmlPane) {
        final Map formProps = new HashMap();
        final Element elem = getParentForm(htmlPane);

        if (null != elem) {
            final AttributeSet attribs = elem.getAttributes();
            for (Object oName : SUPPORTED_ATTRIBUTES) {
                final Object oVal = attribs.getAttribute(oName);
                if (oVal != null) {
                    formProps.put(oName, oVal);
                }
            }
        } else {
            log.error("Unable to find form for get properties.");
        }

        return formProps;
    }

    /**
     * Finds the form again from the caret at save time. Only non-null values become new
     * attributes, while all five supported names go in the removal collection. Example: settings
     * {NAME="f", ACTION=null} give a set holding only NAME, with all five names passed for
     * removal.
     */
    private static void setFormProperties(HTMLPane htmlPane, Map settings) {
        final Element elem = getParentForm(htmlPane);

        if (null != elem) {
            MutableAttributeSet attrs = asf.ordered();
            for (Object e : settings.entrySet()) {
                final Object value = ((Map.Entry)e).getValue();
                if (value != null) {
                    attrs.addAttribute(((Map.Entry)e).getKey(), value);
                }
            }
            final Collection remove = Arrays.asList(SUPPORTED_ATTRIBUTES);
            // Here the change goes straight to the document, not through a DocumentModifier as the
            // field setters do.
            LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)htmlPane.getDocument();
            htmlDoc.setElementAttributes(elem, attrs, remove);
        } else {
            log.error("Unable to find form for set properties.");
        }
    }

    /**
     * The element edited is the one at the caret's dot. The dialog chosen depends on the type read
     * from the character element at the selection start.
     */
    public static void handleFormFieldPropertiesAction(DocumentModifier modifier,
                                                       HTMLPane htmlPane) {
        final Element elem = htmlPane.getECaret().getDotElement();
        final Frame parent = JOptionPane.getFrameForComponent(htmlPane);
        switch (getFieldType(htmlPane)) {
            case TEXT_FIELD: {
                showTextPropertiesDialog(parent, modifier, elem);
            }
            break;
            case PASSWORD_FIELD: {
                showPasswordPropertiesDialog(parent, modifier, elem);
            }
            break;
            case HIDDEN_FIELD: {
                showHiddenPropertiesDialog(parent, modifier, elem);
            }
            break;
            case FILE_FIELD: {
                showFilePropertiesDialog(parent, modifier, elem);
            }
            break;
            case BUTTON_FIELD: {
                showButtonPropertiesDialog(parent, modifier, elem);
            }
            break;
            case SUBMIT_FIELD: {
                showSubmitPropertiesDialog(parent, modifier, elem);
            }
            break;
            case RESET_FIELD: {
                showResetPropertiesDialog(parent, modifier, elem);
            }
            break;
            case CHECKBOX_FIELD: {
                showCheckboxPropertiesDialog(parent, modifier, elem);
            }
            break;
            case RADIO_FIELD: {
                showRadioPropertiesDialog(parent, modifier, elem);
            }
            break;
            case IMAGE_FIELD: {
                showImagePropertiesDialog(parent, modifier, elem);
            }
            break;
            case TEXTAREA_FIELD: {
                showTextAreaPropertiesDialog(parent, modifier, elem);
            }
            break;
            case SELECT_FIELD: {
                showSelectPropertiesDialog(parent, modifier, elem);
            }
            break;
            default: {
                log.error("Unsupported field type or field not found.");
            }
        }
    }

    /**
     * Comparisons ignore case. For example, <input type="Checkbox"> gives CHECKBOX_FIELD, while
     * <input> with no type, or type="email", falls through to UNSUPPORTED_FIELD, as does any
     * element isFormField rejects.
     */
    private static int getFieldType(HTMLPane htmlPane) {
        final HTMLDocument htmlDoc = (HTMLDocument)htmlPane.getDocument();
        if (isFormField(htmlPane, htmlDoc)) {
            final Element eCurrentElement = htmlDoc.getCharacterElement(htmlPane.getSelectionStart());

            if (eCurrentElement.getName().equalsIgnoreCase("input")) {
                if (eCurrentElement.getAttributes().getAttribute(HTML.Attribute.TYPE) != null) {
                    String sType = eCurrentElement.getAttributes().getAttribute(HTML.Attribute.TYPE).toString();

                    if (sType.equalsIgnoreCase("text")) {
                        return TEXT_FIELD;
                    } else if (sType.equalsIgnoreCase("password")) {
                        return PASSWORD_FIELD;
                    } else if (sType.equalsIgnoreCase("hidden")) {
                        return HIDDEN_FIELD;
                    } else if (sType.equalsIgnoreCase("file")) {
                        return FILE_FIELD;
                    } else if (sType.equalsIgnoreCase("button")) {
                        return BUTTON_FIELD;
                    } else if (sType.equalsIgnoreCase("submit")) {
                        return SUBMIT_FIELD;
                    } else if (sType.equalsIgnoreCase("reset")) {
                        return RESET_FIELD;
                    } else if (sType.equalsIgnoreCase("checkbox")) {
                        return CHECKBOX_FIELD;
                    } else if (sType.equalsIgnoreCase("radio")) {
                        return RADIO_FIELD;
                    } else if (sType.equalsIgnoreCase("image")) {
                        return IMAGE_FIELD;
                    }
                }
            } else if (eCurrentElement.getName().equalsIgnoreCase("textarea")) {
                return TEXTAREA_FIELD;
            } else if (eCurrentElement.getName().equalsIgnoreCase("select")) {
                return SELECT_FIELD;
            }
        }

        return UNSUPPORTED_FIELD;
    }

    /**
     * Copies every attribute name the element's set enumerates, with no filtering, so the map can
     * also hold the tag stored under NameAttribute. The tag test compares against the HTML.Tag
     * constants by identity. With a null or non-field element the map stays empty and an error is
     * logged.
     */
    private static Map getFormFieldProperties(Element elem) {
        final Map formProps = new HashMap();

        if ((null != elem)
                && (elem.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.INPUT
                || elem.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.TEXTAREA
                || elem.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.SELECT)) {
            final AttributeSet attribs = elem.getAttributes();
            for (Enumeration e = attribs.getAttributeNames(); e.hasMoreElements();) {
                final Object oName = e.nextElement();
                final Object oVal = attribs.getAttribute(oName);
                formProps.put(oName, oVal);
            }
        } else {
            log.error("Unable to find form field for get properties.");
        }

        return formProps;
    }

    /**
     * Every key in settings goes into the removal collection, even keys mapped to null, but only
     * non-null values are added back. So a key mapped to null is removed and a key absent from the
     * map is untouched. Example: {VALUE=null, NAME="q"} removes VALUE and NAME and adds NAME="q".
     */
    public static void setFormFieldProperties(DocumentModifier modifier, final Element elem,
                                              final Map settings) {
        if ((null != elem)
                && (ElementUtils.getTag(elem) == HTML.Tag.INPUT
                || ElementUtils.getTag(elem) == HTML.Tag.TEXTAREA
                || ElementUtils.getTag(elem) == HTML.Tag.SELECT)) {
            MutableAttributeSet attrs = asf.ordered();
            final Collection remove = new ArrayList();
            for (Object e : settings.entrySet()) {
                final Object value = ((Map.Entry)e).getValue();
                remove.add(((Map.Entry)e).getKey());
                if (value != null) {
                    attrs.addAttribute(((Map.Entry)e).getKey(), value);
                }
            }
            modifier.setElementAttributes(elem, attrs, remove);
        } else {
            log.error("Unable to find form field for set properties.");
        }
    }

    /**
     * Text and password fields share one dialog class and differ only in the title string.
     */
    private static void showTextPropertiesDialog(Frame owner,
                                                 DocumentModifier modifier, Element elem) {
        showTextPasswordPropertiesDialog(owner, modifier, elem, Languages.getString(1273));
    }

    private static void showPasswordPropertiesDialog(Frame owner,
                                                     DocumentModifier modifier, Element elem) {
        showTextPasswordPropertiesDialog(owner, modifier, elem, Languages.getString(1274));
    }

    /**
     * Field properties are read when the dialog opens and written back only when isOk reports
     * acceptance; otherwise the element is left unchanged.
     */
    private static void showTextPasswordPropertiesDialog(Frame parent,
                                                         DocumentModifier modifier, Element elem, String title) {

        final TextPasswordPropertiesDialog dialog =
                new TextPasswordPropertiesDialog(parent, getFormFieldProperties(elem), title);
        dialog.setVisible(true);
        if (dialog.isOk()) {
            setFormFieldProperties(modifier, elem, dialog.getSettings());
        }
    }

    private static void showHiddenPropertiesDialog(Frame parent, DocumentModifier modifier,
                                                   Element elem) {
        final HiddenPropertiesDialog dialog = new HiddenPropertiesDialog(
                parent, getFormFieldProperties(elem));
        dialog.setVisible(true);
        if (dialog.isOk()) {
            setFormFieldProperties(modifier, elem, dialog.getSettings());
        }
    }

    private static void showFilePropertiesDialog(Frame parent, DocumentModifier modifier,
                                                 Element elem) {
        final FilePropertiesDialog dialog = new FilePropertiesDialog(
                parent, getFormFieldProperties(elem));
        dialog.setVisible(true);
        if (dialog.okay()) {
            setFormFieldProperties(modifier, elem, dialog.getSettings());
        }
    }

    /**
     * Plain, submit and reset buttons all use ButtonPropertiesDialog; the three wrappers differ
     * only in their title strings.
     */
    private static void showButtonPropertiesDialog(Frame parent, DocumentModifier modifier,
                                                   Element elem) {
        showButtonPropertiesDialog(parent, modifier, elem, Languages.getString(1280));
    }

    private static void showSubmitPropertiesDialog(Frame parent, DocumentModifier modifier,
                                                   Element elem) {
        showButtonPropertiesDialog(parent, modifier, elem, Languages.getString(1281));
    }

    private static void showResetPropertiesDialog(Frame parent, DocumentModifier modifier,
                                                  Element elem) {
        showButtonPropertiesDialog(parent, modifier, elem, Languages.getString(1282));
    }

    private static void showButtonPropertiesDialog(
            Frame parent, DocumentModifier modifier, Element elem, String title) {
        final ButtonPropertiesDialog dialog = new ButtonPropertiesDialog(
                parent, getFormFieldProperties(elem), title);
        dialog.setVisible(true);
        if (dialog.okay()) {
            setFormFieldProperties(modifier, elem, dialog.getSettings());
        }
    }

    private static void showCheckboxPropertiesDialog(Frame parent, DocumentModifier modifier,
                                                     final Element elem) {
        showCheckboxRadioPropertiesDialog(parent, modifier, elem, Languages.getString(1283));
    }

    private static void showRadioPropertiesDialog(Frame owner,
                                                  DocumentModifier modifier, Element elem) {
        showCheckboxRadioPropertiesDialog(owner, modifier, elem, Languages.getString(1284));
        // Runs whether the dialog was accepted or cancelled. It acts only if the radio now carries
        // CHECKED, so after a cancel it just reasserts the existing single selection.
        ensureRadioSelectionUnique(modifier, elem);
    }

    /**
     * Package-private, so other classes in this package can call it too. Nothing happens unless
     * the element has a FORM ancestor. The element itself only has to be an input with CHECKED and
     * a NAME; its own type is not checked.
     */
    static void ensureRadioSelectionUnique(DocumentModifier modifier, final Element elem) {
        LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)elem.getDocument();
        final Element form = ElementUtils.getAncestorWithTag(HTML.Tag.FORM, elem);
        if (null != form) {
            final AttributeSet attributes = elem.getAttributes();
            if (attributes.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.INPUT) {
                if (attributes.isDefined(HTML.Attribute.CHECKED)
                        && attributes.getAttribute(HTML.Attribute.NAME) != null) {
                    String sName = (String)attributes.getAttribute(HTML.Attribute.NAME);
                    // Walks every element of the whole document and clears CHECKED on other radio
                    // inputs whose name matches without regard to case and whose nearest FORM
                    // ancestor is the same form. Example: three "size" radios in form F with the
                    // second just checked leaves only the second checked; a "size" radio in
                    // another form keeps its state.
                    final ElementIterator i = new ElementIterator(htmlDoc);
                    Element nextElem;
                    while (null != (nextElem = i.next())) {
                        AttributeSet nextElemAttributes = nextElem.getAttributes();
                        if ((nextElemAttributes.getAttribute(AttributeSet.NameAttribute)
                                == HTML.Tag.INPUT)
                                && "radio".equals(nextElemAttributes.getAttribute(HTML.Attribute.TYPE))
                                && (nextElemAttributes.getAttribute(HTML.Attribute.NAME) != null)
                                && sName.equalsIgnoreCase((String)nextElemAttributes.
                                getAttribute(HTML.Attribute.NAME))
                                && (nextElem != elem)
                                && (ElementUtils.getAncestorWithTag(HTML.Tag.FORM, nextElem) == form)) {
                            final Collection remove = new ArrayList();
                            remove.add(HTML.Attribute.CHECKED);
                            // An empty set of new values with only CHECKED in the removal
                            // collection strips that attribute and adds nothing.
                            modifier.setElementAttributes(nextElem, asf.ordered(), remove);
                        }
                    }
                }
            } else {
                // Reached only for a non-input element inside a form; outside a form the method
                // returns silently.
                log.error("Unable clear checked value for other elements.");
            }
        }
    }

    private static void showCheckboxRadioPropertiesDialog(Frame parent,
                                                          DocumentModifier modifier, Element elem, String title) {
        final CheckboxRadioPropertiesDialog dialog = new CheckboxRadioPropertiesDialog(
                parent, getFormFieldProperties(elem), title);
        dialog.setVisible(true);
        if (dialog.okay()) {
            setFormFieldProperties(modifier, elem, dialog.getSettings());
        }
    }

    private static void showImagePropertiesDialog(Frame parent,
                                                  DocumentModifier modifier, Element elem) {
        // The image dialog also receives the document base as a string and the static pane. It
        // counts as accepted when getOption equals JOptionPane.OK_OPTION.
        final LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)elem.getDocument();
        final ImagePropertiesDialog dialog = new ImagePropertiesDialog(
                parent, getFormFieldProperties(elem), htmlDoc.getBase().toString(), _htmlPane);
        dialog.setVisible(true);
        if (dialog.getOption() == JOptionPane.OK_OPTION) {
            setFormFieldProperties(modifier, elem, dialog.getSettings());
        }
    }

    private static void showTextAreaPropertiesDialog(Frame parent,
                                                     DocumentModifier modifier, Element elem) {
        final TextAreaPropertiesDialog dialog = new TextAreaPropertiesDialog(
                parent, getFormFieldProperties(elem));
        dialog.setVisible(true);
        if (dialog.isOk()) {
            setFormFieldProperties(modifier, elem, dialog.getSettings());
        }
    }

    private static void showSelectPropertiesDialog(Frame parent,
                                                   DocumentModifier modifier, Element elem) {
        final SelectPropertiesDialog dialog = new SelectPropertiesDialog(
                parent, getFormFieldProperties(elem));
        dialog.setVisible(true);
        if (dialog.isOk()) {
            setFormFieldProperties(modifier, elem, dialog.getSettings());
        }
    }

    private void insertHTML(String insert) {
        CustomAction.insertHTMLAction(_htmlPane, _documentModifier, insert);
    }

    /**
     * Nested forms are refused: inside a form only an error is logged. Outside one, an empty form
     * with its paragraph and default buttons is inserted.
     */
    public void insertFormAction() {
        if (!isForm(_htmlPane, _htmlPane.getLorvoriaDocument())) {
            insertHTML(FORM_HEADER + FORM_FOOTER);
        } else {
            log.error("Insert form action failed. Already inside an existing form.");
        }
    }

    /**
     * Each insert action passes a fixed snippet. Text-like inputs get a default size of 20, the
     * textarea 20 columns by 2 rows, and the select a size of 1.
     */
    public void insertTextFieldAction() {
        insertField("<input type=\"text\" size=\"20\">");
    }

    public void insertPasswordFieldAction() {
        insertField("<input type=\"password\" size=\"20\">");
    }

    public void insertHiddenFieldAction() {
        insertField("<input type=\"hidden\" >");
    }

    public void insertFileFieldAction() {
        insertField("<input type=\"file\" size=\"20\">");
    }

    public void insertButtonFieldAction() {
        insertField("<input type=\"button\" value=\"" +
                Languages.getString(1296) + "\">");
    }

    /**
     * Submit and reset use insertDefaultField. Outside a form, FORM_FOOTER already holds both
     * buttons, so only the header and footer are inserted and no second button appears.
     */
    public void insertSubmitFieldAction() {
        insertDefaultField("<input type=\"submit\" value=\"" +
                Languages.getString(1298) + "\">");
    }

    public void insertResetFieldAction() {
        insertDefaultField("<input type=\"reset\" value=\"" +
                Languages.getString(1300) + "\">");
    }

    public void insertCheckboxFieldAction() {
        insertField("<input type=\"checkbox\" >");
    }

    public void insertRadioFieldAction() {
        insertField("<input type=\"radio\" >");
    }

    public void insertTextAreaFieldAction() {
        insertField("<textarea cols=\"20\" rows=\"2\" ></textarea>");
    }

    public void insertSelectFieldAction() {
        insertField("<select size=\"1\"></select>");
    }

    public void insertImageFieldAction() {
        insertField("<input type=\"image\" >");
    }

    private void insertField(String field) {
        insertFieldOrWholeForm(field, field);
    }

    private void insertDefaultField(String field) {
        insertFieldOrWholeForm(field, "");
    }

    /**
     * Inside a form, the field alone is inserted. Otherwise wholeFormVersion goes between header
     * and footer. Example: a text field outside a form yields FORM_HEADER + <input type="text"
     * size="20"> + FORM_FOOTER, putting the input in the first paragraph ahead of the buttons.
     */
    private void insertFieldOrWholeForm(String field, String wholeFormVersion) {
        if (isForm(_htmlPane, _htmlPane.getLorvoriaDocument())) {
            insertHTML(field);
        } else {
            insertHTML(FORM_HEADER + wholeFormVersion + FORM_FOOTER);
        }
    }

    /**
     * Walks up from the caret's paragraph element, comparing the stored tag with HTML.Tag.FORM by
     * identity rather than by name string as isForm does. It returns null when no form encloses
     * the caret.
     */
    private static Element getParentForm(HTMLPane htmlPane) {
        Element elem = htmlPane.getStyledDocument().getParagraphElement(htmlPane.getCaretPosition());
        while (elem != null && (elem.getAttributes().getAttribute(AttributeSet.NameAttribute) !=
                HTML.Tag.FORM)) {
            elem = elem.getParentElement();
        }
        return elem;
    }
}

/*
 * Reports missing alternative text on images, image inputs, applets, image-map areas and objects.
 * checkElement picks a test by the element's tag. Each failing test yields the same pair of
 * results, one WCAG and one Section 508, and whether these are errors or warnings depends on the
 * emptyImageAlt setting read by updateSettingsFromConfig. Other tags give an empty list.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.object.ObjectTagUtils;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/** Check that tags (img, image input, applet, area and object) have an alt tag.
 *
 *
 */
public class AltTagsCheck
        implements AccessibilityCheck
//======================================
{
    /**
     * Value of the emptyImageAlt setting, matched case-insensitively against none and warn; any
     * other value, including null before configuration, means error.
     */
    private String _definedAltHandling;

    public Collection<AccessibilityError> checkElement(Element el, DocumentManager documentManager,
                                       String encoding, boolean bodyhack)
            throws BadLocationException {
        HTML.Tag tag = documentManager.getElementInfo(el).getTag();

        if(tag == HTML.Tag.IMG){
            return checkImg(el);
        }else if(tag == HTML.Tag.INPUT && "image".equalsIgnoreCase(String.valueOf(el.getAttributes().getAttribute(HTML.Attribute.TYPE)))){
            return checkForAlt(el);
        }else if(tag == HTML.Tag.APPLET){
            return checkForAlt(el);
        }else if(tag == HTML.Tag.AREA){
            return checkForAlt(el);
        }else if(tag == HTML.Tag.OBJECT){
            return checkObject(el, encoding);
        }else {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Reads alt from the object's parsed properties; a missing, empty or whitespace-only value
     * yields the results.
     */
    private Collection<AccessibilityError> checkObject(Element el, String encoding) throws BadLocationException {
        Map props = ObjectTagUtils.getObjectProperties(null, el, encoding);
        String content = (String) props.get(HTML.Attribute.ALT);
        return content == null || content.trim().length() == 0?
                createErrors(el) : Collections.EMPTY_LIST;
    }

    /**
     * Only a missing or exactly empty alt fails here; a whitespace-only alt counts as present,
     * unlike in checkImg and checkObject.
     */
    private Collection<AccessibilityError> checkForAlt(Element el)
            throws BadLocationException {
        Object alt = el.getAttributes().getAttribute(HTML.Attribute.ALT);
        return alt == null || alt.equals("") ?
               createErrors(el) : Collections.EMPTY_LIST;
    }

    /**
     * Three cases: no alt and no non-empty longdesc gives the usual results; an alt that is blank
     * after trimming goes to the empty-alt handling; no alt with a non-empty longdesc, or a
     * non-blank alt, passes.
     */
    Collection<AccessibilityError> checkImg(Element el) throws BadLocationException {
        Object alt = el.getAttributes().getAttribute(HTML.Attribute.ALT);
        Object longdesc = el.getAttributes().getAttribute("longdesc");
        if(alt == null && (longdesc == null || longdesc.equals(""))){
            return createErrors(el);
        }else if(alt != null && alt.toString().trim().length() == 0){
            return createErrorForEmptyAltTag(el);
        }else{
            return Collections.EMPTY_LIST;
        }
    }

    private Collection<AccessibilityError> createErrorForEmptyAltTag(Element el)
            throws BadLocationException {
        // Only blank alt text honours none: none gives no result, warn gives warnings, and
        // anything else gives errors.
        if("none".equalsIgnoreCase(_definedAltHandling)){
            return Collections.EMPTY_LIST;
        }else if("warn".equalsIgnoreCase(_definedAltHandling)){
            return createErrors(el, AccessibilityError.WARNING);
        }
        return createErrors(el);
    }

    /**
     * Missing alt is reported even under none; only warn lowers it to a warning.
     */
    Collection<AccessibilityError> createErrors(Element el) throws BadLocationException {
        int errorType =
                "warn".equalsIgnoreCase(_definedAltHandling)? AccessibilityError.WARNING :
                                     AccessibilityError.ERROR;
        return createErrors(el, errorType);
    }

    private Collection<AccessibilityError> createErrors(Element el, int errorType)
            throws BadLocationException {
        Position position;
        // One position at the element's start is shared by both results and follows later edits;
        // the WCAG result is priority 1, guideline 1, checkpoint 1, mandatory.
        position = el.getDocument().createPosition(el.getStartOffset());
        Translator translator = new Translator(AccessStrings.class);
        AccessibilityError wcag =
                new AccessibilityError(errorType,
                                       AccessibilityError.WCAG_PRIORITY_1,
                                       AccessibilityError.MANDATORY,
                                       1,
                                       1,
                                       translator.getString(1245),
                                       translator.getString(1246),
                                       "http://www.w3.org/TR/WCAG10-TECHS/#gl-provide-equivalents",
                                       position,
                                       el);
        // The Section 508 result uses the same translated text for both summary and description,
        // with section A.
        AccessibilityError s508 =
                new AccessibilityError(errorType,
                                       'A',
                                       translator.getString(1363),
                                       translator.getString(1363),
                                       position,
                                       el);

        // The list always holds exactly two entries, WCAG first.
        List<AccessibilityError> list = new ArrayList<AccessibilityError>(2);
        list.add(wcag); list.add(s508);
        return list;
    }

    /**
     * This check works per element and has nothing to report at the end of the document.
     */
    public Collection<AccessibilityError> endDocument(DocumentManager documentManager,
                String encoding, boolean bodyhack)
            throws BadLocationException
    {
        return Collections.EMPTY_LIST;
    }

    /**
     * Reads the setting from the first child item of accessibilityChecks; calling again replaces
     * the earlier value.
     */
    public void updateSettingsFromConfig(ConfigItem configItem) {
        this._definedAltHandling = configItem.getSettingFromFirstChildItem("accessibilityChecks","emptyImageAlt");
    }

    /**
      * @return the definedAltHandling
      */
    public String getDefinedAltHandling() {
        return _definedAltHandling;
    }
}

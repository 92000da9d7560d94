/*
 * Copies a text field's contents into a settings map keyed by HTML.Attribute. An empty field
 * stores a null value under the key instead of removing the key.
 */
package com.lorvoria.editlive.util.gui;

import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public class DialogSettingsUtils
{

    private DialogSettingsUtils()
    {
    }

    public static void getNameFromField(JTextField textField, Map settingsMap)
    {
        getHtmlAttributeFromField(textField, HTML.Attribute.NAME, settingsMap);
    }

    public static void getSizeFromField(JTextField textField, Map settingsMap)
    {
        getHtmlAttributeFromField(textField, HTML.Attribute.SIZE, settingsMap);
    }

    private static void getHtmlAttributeFromField(JTextField textField, HTML.Attribute attribute, Map settingsMap)
    {
        // Only the length is checked, so text made only of spaces is stored as it is.
        if (textField.getText().length() == 0)
        {
            settingsMap.put(attribute, null);
        }
        else
        {
            settingsMap.put(attribute, textField.getText());
        }
    }

}

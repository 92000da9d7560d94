/*
 * Image properties dialog that lays out the shared fields from its base class and turns the
 * entered values into a map of HTML and CSS attributes. Border and spacing are written as CSS
 * border and padding, with their HTML attributes marked BLANK. BLANK also marks an empty alt,
 * width or height, and both dimensions when the size box is unticked. sizeChanged compares the
 * width and height fields with the image's dimensions.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class ImagePropertiesDialog extends ImagePropertiesDialogBase
{
    /**
     * Marks an attribute to clear; ImageUtils.applyImageProperties skips entries holding this
     * value but still removes their keys.
     */
    private static final String BLANK = "blank";

    public ImagePropertiesDialog(Frame owner, Map imageProp, String baseUrl, HTMLPane htmlPane)
    {
        super(owner, htmlPane);
        _baseUrl = baseUrl;
        _settings = imageProp;

        init();
    }

    private void init()
    {
        // Any exception from layout or from loading initial values is printed and swallowed, so
        // the dialog is still built.
        try
        {
            jbInit();

            setUpInitialValues();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit()
    {
        GridBagConstraints gbc = commonLayout();
        gbc.insets.top = 20;
        layoutCommonFields(gbc);
    }


    public Map getSettings()
    {
        Map settings = new HashMap(10);

        // An empty source is stored as an empty string, not BLANK, so SRC is set rather than
        // cleared.
        if(jtxtSrc.getText().length() == 0)
            settings.put(HTML.Attribute.SRC, "");
        else
            settings.put(HTML.Attribute.SRC, jtxtSrc.getText());

        getBorderSettings(settings);

        getHspaceSettings(settings);

        getVspaceSettings(settings);

        if(jtxtAlt.getText().length() == 0)
            settings.put(HTML.Attribute.ALT, BLANK);
        else
            settings.put(HTML.Attribute.ALT, jtxtAlt.getText());

        if(jchkSpecSize.isSelected())
        {
            if(jtxtHeight.getText().length() == 0)
                settings.put(HTML.Attribute.HEIGHT, BLANK);
            else
                settings.put(HTML.Attribute.HEIGHT, jtxtHeight.getText());

            if(jtxtWidth.getText().length() == 0)
                settings.put(HTML.Attribute.WIDTH, BLANK);
            else
                settings.put(HTML.Attribute.WIDTH, jtxtWidth.getText());
        }
        else
        {
            // With the specific-size box unticked, both dimensions are BLANK, so any existing
            // width and height are removed.
            settings.put(HTML.Attribute.HEIGHT, BLANK);
            settings.put(HTML.Attribute.WIDTH, BLANK);
        }

        getAlignmentSetting(settings);

        return settings;
    }

    private void getVspaceSettings(Map settings)
    {
        settings.put(HTML.Attribute.VSPACE, BLANK);
        String value = getSetting("px", jtxtVertSpace);
        settings.put(CSS.Attribute.PADDING_TOP, value);
        settings.put(CSS.Attribute.PADDING_BOTTOM, value);
    }

    private void getHspaceSettings(Map settings)
    {
        settings.put(HTML.Attribute.HSPACE, BLANK);
        String value = getSetting("px", jtxtHorizSpace);
        settings.put(CSS.Attribute.PADDING_LEFT, value);
        settings.put(CSS.Attribute.PADDING_RIGHT, value);
    }

    private void getBorderSettings(Map settings)
    {
        settings.put(HTML.Attribute.BORDER, BLANK);
        String value = getSetting("px solid black", jtxtBorder);
        settings.put(CSS.Attribute.BORDER, value);
    }

    /**
     * Maps a field's text to a CSS value: "" gives BLANK, "0" stays unitless, and anything else
     * gets the suffix, so "4" becomes "4px" and a border of "2" becomes "2px solid black".
     */
    private String getSetting(String suffixIfNotZero, JTextField field)
    {
        String value;
        value = field.getText();
        if (value.length() == 0) {
          value = BLANK;
        } else if (value.equals("0")) {
          value = "0";
        } else {
          value = value + suffixIfNotZero;
        }
        return value;
    }

    public boolean sizeChanged()
    {
        try
        {
            // If either field holds non-integer text, such as an empty field, the method reports
            // no change.
            return getImageDimensions().height != Integer.parseInt(jtxtHeight.getText())
                || getImageDimensions().width != Integer.parseInt(jtxtWidth.getText());
        }
        catch(NumberFormatException ex)
        {
            log.debug("Could not parse values in height/width fields as integers.");
            return false;
        }
    }
}

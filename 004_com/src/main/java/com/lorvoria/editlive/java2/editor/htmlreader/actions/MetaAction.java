/*
 * Reads the name of the preferred style sheet from a meta tag whose http-equiv is default-style,
 * matched in any case, and passes the tag's content to the styles manager. Every meta tag then
 * gets the superclass's simple tag handling.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;
import com.lorvoria.editlive.java2.editor.htmlreader.StylesManager;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public class MetaAction extends TagAction
{
    private final StylesManager _stylesManager; 
    
    static public final String DEFAULT_STYLE = "default-style";
    
    public MetaAction(StylesManager stylesManager)
    {
        this._stylesManager = stylesManager;
    }
    
    public void actionSimpleTag(ElementSpecRulesEngine engine,
                                HTML.Tag tagName, 
                                MutableAttributeSet tagAttributes)
    {
        // Calling equalsIgnoreCase on the constant also copes with a missing http-equiv, which
        // simply gives false.
        if (DEFAULT_STYLE.equalsIgnoreCase((String)tagAttributes.getAttribute(HTML.Attribute.HTTPEQUIV)))
        {
            _stylesManager.setDefaultStyle((String)tagAttributes.getAttribute(HTML.Attribute.CONTENT));
        }
        
        super.actionSimpleTag(engine, tagName, tagAttributes);
    }
}

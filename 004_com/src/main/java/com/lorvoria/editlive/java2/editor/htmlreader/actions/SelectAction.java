/*
 * Builds the combo box model for a select element from its option tags as they are read. The
 * select start tag clones its attributes and attaches a new model to them. Each option start tag
 * appends an Option built from its own attributes, and the text that follows sets that option's
 * label. The select end tag emits the saved attributes as a simple tag, so the model must exist
 * before any option arrives.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import java.lang.reflect.Constructor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

public class SelectAction extends HandleBeingFirstTagAction
{
    /**
     * Shared logger.
     */
    private static final Log log = LogFactory.getLog(SelectAction.class);

    /**
     * This model is shared by all option tags of the select being read and replaced at each select
     * start tag.
     */
    private DefaultComboBoxModel _model;

    private Option _option;

    private MutableAttributeSet _attrs;

    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public void actionStartTag(
        ElementSpecRulesEngine engine,
        HTML.Tag tag,
        MutableAttributeSet attrs)
    {
        if (tag == HTML.Tag.SELECT)
        {
            _attrs = asf.clone(attrs);
            createModel(_attrs);
        }
        else
        {
            _option = new Option(asf.clone(attrs));
            _model.addElement(_option);
            // Any selected attribute marks the option, whatever its value; if several options
            // carry it, the last one read stays selected.
            if (attrs.getAttribute(HTML.Attribute.SELECTED) != null)
            {
                setInitialSelection(_option);
            }
        }
    }

    /**
     * Each text event replaces the label, so when an option's text arrives in pieces only the last
     * piece remains.
     */
    public void actionText(ElementSpecRulesEngine engine, char[] data)
    {
        // Must be working on an option tag
        _option.setLabel(new String(data));
    }

    public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag)
    {
        // Only the select end tag emits the element; an option end tag just clears the current
        // option.
        if (tag == HTML.Tag.SELECT)
        {
            actionSimpleTag(engine, tag, _attrs);
        }

        // Any option being read has ended.
        _option = null;
    }

    /**
     * Instantiate the non-public OptionComboBoxModel reflectively and
     * store it as the model attribute.
     */
    private void createModel(MutableAttributeSet attrs)
    {
        try
        {
            // OptionComboBoxModel is not public, hence the lookup by name and setAccessible. If
            // creation fails, a plain DefaultComboBoxModel is used instead.
            Class optionComboBoxModelClass = Class.forName("javax.swing.text.html.OptionComboBoxModel");
            Constructor constructor = optionComboBoxModelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            _model = (DefaultComboBoxModel) constructor.newInstance();
        }
        catch (Exception e)
        {
            log.fatal("Failed to create OptionComboBoxModel", e);
            _model = new DefaultComboBoxModel();
        }
        // The model is attached to the attributes whichever way it was created.
        attrs.addAttribute(StyleConstants.ModelAttribute, _model);
    }

    /**
     * Set the initially selected item of the model.
     */
    private void setInitialSelection(Option option)
    {
        _model.setSelectedItem(option);
    }
}

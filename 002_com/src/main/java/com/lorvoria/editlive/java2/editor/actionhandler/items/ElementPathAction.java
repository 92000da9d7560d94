/*
 * Supplies a breadcrumb of the caret's element ancestry as menu items. raiseEvent stores the
 * element carried by each command 207 event. getSubItems walks from that element up through its
 * parents, building one item per element that sends command 208 with that element to the listener
 * when chosen.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.items;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionEventListeners;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.ElementNamer;
import com.lorvoria.functional.SwingListeners;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class ElementPathAction extends LorvoriaAction implements EventListener
{
    private final EventListener listener;
    private final ElementNamer tagNames;
    /**
     * Null until the first 207 event carrying an Element arrives; while null, getSubItems returns
     * an empty list.
     */
    private Element currentElement;

    /**
     * Creates an element path.
     * @param label The name of the action.
     */
    public ElementPathAction(String label, EventListener listener, ElementNamer tagNames)
    {
        super(label);
        this.listener = listener;
        this.tagNames = tagNames;
    }

    public final void raiseEvent(TextEvent event)
    {
        // Other commands, and 207 events whose extra object is not an Element, leave the stored
        // element unchanged.
        if (event.getActionCommand() == 207 && event.getExtraObject() instanceof Element)
        {
            currentElement = (Element)event.getExtraObject();
        }
    }

    /**
     * Produces sub items corresponding to the current element path.
     */
    public final List<LorvoriaAction> getSubItems()
    {
        final List<LorvoriaAction> ret = new ArrayList<LorvoriaAction>();
        // Add the elements
        Element element = currentElement;
        // Items run from the innermost element outwards, so for a p inside a div the list is p,
        // then div; html and body are climbed through but get no item.
        while (element != null)
        {
            // Skip html and body
            if (EditLiveUtils.getTag(element) != HTML.Tag.HTML &&
                EditLiveUtils.getTag(element) != HTML.Tag.BODY)
            {
                // The label comes from the ElementNamer, keyed by the element's name.
                LorvoriaAction item = new LorvoriaAction(tagNames.getNameFor(element.getName()));
                item.addActionListener(SwingListeners.actionListener(ActionEventListeners.createListener(listener, 208, element)));
                // After each element, the loop below steps past every IMPLIED ancestor, so implied
                // wrappers never get an item; the outer loop ends once a parent is null.
                ret.add(item);
            }

            // Skip over implied
            while ((element = element.getParentElement()) != null &&
                    element.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED)
            {
                // Skip
            }
        }
        return ret;
    }
}

/*
 * A vertical block view for a list that paints each child and then that child's marker through an
 * EListPainter. setPropertiesFromAttributes builds the painter and reads the start number from the
 * element's attributes and text direction. liIndex is reset to startLIValue at each paint and goes
 * up once per LI marker drawn, so numbers follow paint order, and an LI with a VALUE attribute
 * restarts the count from that value. Children that are not LI, nested lists or comments are
 * searched recursively for LI items.
 */
package com.lorvoria.editlive.java2.editor.views.list;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class EListView extends EBlockView
{
    private static final Log log = LogFactory.getLog(EListView.class);

    /**
     * Stays null until setPropertiesFromAttributes runs; painting any LI marker needs it.
     */
    private EListPainter listPainter;	
    private EditorEventBroadcaster edCommand;

	EListView() {
		super(null, Y_AXIS);
	}

    /**
     * Number for the next LI marker during the current paint.
     */
    private int liIndex = 1;
    /**
     * From the START attribute, 1 when it is absent or not a String.
     */
    private int startLIValue = 1;

    public EListView(EditorCommandHandler edCommand, Element element, ViewUtils viewUtils)
    {
        super(element, View.Y_AXIS);
        this.edCommand = edCommand;
    }

    public void paint(Graphics g, Shape allocation) {
        // Resetting here makes each paint number the items from the start again.
        this.liIndex = startLIValue;
        super.paint(g, allocation);
    }

    public void preferenceChanged(View v, boolean width, boolean height)
    {
        viewUtils.notifySubsequentSiblingsOfChange(this, height);
        super.preferenceChanged(v, width, height);
    }

    /**
     * Paints the child, then its list marker.
     */
    protected void paintChild(Graphics g, Rectangle alloc, int index)
    {
        super.paintChild(g, alloc, index);
        paintListMarkers(g, alloc, getView(index));
    }

    private void paintListMarkers(Graphics g, Rectangle alloc, View child) {
        Element childEl = child.getElement();
        Object childName = childEl.getAttributes().getAttribute(
            AttributeSet.NameAttribute);

        if (childName != HTML.Tag.COMMENT) 
        {
            if (childName == HTML.Tag.LI) 
            {
                //On the first item painted, take the index from the item's position in its parent
                if (liIndex == startLIValue) 
                {
                    Element el = child.getElement();
                    Element parent = el.getParentElement();
                    for (int i = 0; i < parent.getElementCount(); i++)
                    {
                        if (el == parent.getElement(i))
                        {
                            liIndex = i + startLIValue;
                        }
                    }
                }

                // VALUE replaces the running count and later items continue from it; an
                // unparseable value is logged and the current count is kept.
                if (childEl.getAttributes().isDefined(HTML.Attribute.VALUE))
                {
                    try 
                    {
                        liIndex = Integer.parseInt(
                            (String) childEl.getAttributes().getAttribute(HTML.Attribute.VALUE));
                    }
                    catch (NumberFormatException nfe)
                    {
                        log.debug("Failed to parse start LI value.");
                    }
                }

                listPainter.paint(g, alloc, this, child, liIndex);
                liIndex++;
            }
            else if (childName == HTML.Tag.UL || childName == HTML.Tag.OL) 
            {
                //nested lists paint their own markers
            }
            else paintCustomElementItems(g, alloc, child);
        }
    }

    private void paintCustomElementItems(Graphics g, Rectangle alloc, View custom)
    {
        for (int i = 0; i < custom.getViewCount(); i++){
            View child = custom.getView(i);
            Object childName = child.getElement()
                                    .getAttributes()
                                    .getAttribute(AttributeSet.NameAttribute);

            if (childName != HTML.Tag.COMMENT){
                if (childName == HTML.Tag.LI)
                {
                    listPainter.paint(g, alloc, this, child, liIndex);
                    liIndex++;
                }
                else if (childName == HTML.Tag.UL || childName == HTML.Tag.OL)
                {
                    //nested lists paint their own markers
                }
                else
                {
                    // Recursion passes the nested child's own bounds, so markers inside a wrapper
                    // are placed against that child's allocation.
                    Shape childShape = custom.getChildAllocation(i, alloc);
                    Rectangle childBounds = childShape instanceof Rectangle ? (Rectangle)childShape : childShape.getBounds();

                    paintCustomElementItems(g, childBounds, child);
                }
            }
        }
    }

    EListPainter getListPainter()
    {
        return listPainter;
    }

    protected void setPropertiesFromAttributes()
    {
        super.setPropertiesFromAttributes();
        AttributeSet attrs = getAttributes();

        //check if list is right-to-left aligned
        boolean isLTR = !com.lorvoria.editlive.common.ElementUtils.isRTL(getElement());

        AttributeSet elementAttributes = getElement().getAttributes();
        // The painter is rebuilt each time attributes are reloaded, so a list image is downloaded
        // again then.
        listPainter = new EListPainter(edCommand, attrs, getStyleSheet(), isLTR);
        //If we have a value for the start attribute then use that to calculate the liIndex, otherwise default to 1.
        Object startValue = null;
        if(elementAttributes.isDefined(HTML.Attribute.START)) {
            startValue = elementAttributes.getAttribute(HTML.Attribute.START);
        }

        // The instanceof test also covers null. An unparseable String is only logged, so
        // startLIValue keeps its earlier value, 1 on the first call.
        if (startValue == null || !(startValue instanceof String)) {
            startLIValue = 1;
        } else {
            try {
                startLIValue = Integer.parseInt((String) startValue);
            }
            catch (NumberFormatException nfe) {
                log.debug("Failed to parse start LI value.");
            }
        }
    }
}

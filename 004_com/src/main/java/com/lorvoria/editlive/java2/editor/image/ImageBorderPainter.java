/*
 * Border painter for images: an HTML border attribute sets the width and a fixed style code, and
 * only the first border colour given is kept, with later calls ignored.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Color;

import javax.swing.text.Element;
import javax.swing.text.View;

public class ImageBorderPainter extends BorderPainter
{
    public ImageBorderPainter(Element el, View v, ViewUtils viewUtils)
    {
        super(el, v);
    }

    public void setHTMLAttributeBorder(int i)
    {
        borderWidth = i;
        borderStyle = 9;
    }

    public void setBorderColor(Color c)
    {
        if(borderColor == null)
            borderColor = c;
    }
}

/*
 * Wraps an Editor in a JFrame whose content pane uses a BorderLayout with the editor in the
 * centre, and uses the small logo as the window icon. A failure to load the icon is printed and
 * the frame is built without it.
 */
package com.lorvoria.editlive.java2;

import com.lorvoria.editlive.java2.editor.Editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class EditorFrame extends JFrame
{

    public EditorFrame(Editor editor, String title)
    {
        BorderLayout borderLayout1 = new BorderLayout();

        try
        {
            URL url = getClass().getResource("images/Small_Logo.png");
            setIconImage(Toolkit.getDefaultToolkit().createImage(url));
        }
        catch (Exception e)
        {
            System.err.println("Error Loading EditLive! Icon");
            e.printStackTrace();
        }

        JPanel panel = (JPanel) getContentPane();

        panel.setLayout(borderLayout1);

        this.setTitle(title);

        // Subtract size of borders.
        if (getSize().width > 12 && getSize().height > 26)
        {
            // The editor's preferred size is the frame size less 12 pixels across and 26 down. For
            // example, an 800x600 frame gives 788x574. A frame no larger than that leaves the
            // editor's preferred size unchanged.
            editor.setPreferredSize(new Dimension(getSize().width - 12, getSize().height - 26));
        }
        panel.add(editor, BorderLayout.CENTER);
    }
}

package com.lorvoria.editlive.java2;

import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * This is the frame used to show the editor in, if the editor is not to be
 * shown in the placeholder
 *
 */
public class PopupFrame extends JFrame {

    /**
     * Creates a new instance of PopupFrame
     *
     * @param winEditor the component to be added to the frame
     * @param productName the title to give the frame
     */
    public PopupFrame(JComponent winEditor, String productName) {
        super(productName);
        
        BorderLayout layout = new BorderLayout();

        // The frame icon is set before the editor is added. No size, location or close operation
        // is set here.
        UIUtils.setFrameIcon(this);

        Container contentPane = this.getContentPane();
        contentPane.setLayout(layout);
        // The editor goes in the BorderLayout centre, so it takes all space in the frame.
        contentPane.add(winEditor, BorderLayout.CENTER);
    }
}

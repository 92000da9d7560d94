/*
 * Restores focus for the pane's source area: on a mouse press while that area lacks focus, it
 * flashes a tiny off-screen frame, on some platforms only.
 */
package com.lorvoria.editlive.java2.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

class SourceAreaFocusRestorer extends MouseAdapter {
	private final EPane pane;

	SourceAreaFocusRestorer(EPane pane) {
		super();
		this.pane = pane;
	}

	public void mousePressed(MouseEvent e) {
    // The os.name checks need the whole name to match, ignoring case, and any mrj.version value
    // also qualifies.
    if (!this.pane.sourceArea.hasFocus() && 
        (System.getProperty("os.name").equalsIgnoreCase("sunos") 
        || System.getProperty("os.name").equalsIgnoreCase("linux") 
        || System.getProperty("mrj.version") != null)
      ){
      // briefly show and dispose an off-screen frame so the source area can regain focus
      final JFrame tempFrame = new JFrame();
      tempFrame.setSize(1, 1);
      tempFrame.setLocation(-100, -100);
      tempFrame.show();
      tempFrame.hide();
      tempFrame.dispose();
    }
	}
}

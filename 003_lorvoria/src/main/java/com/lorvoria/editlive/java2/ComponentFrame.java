/*
 * Wraps a component in an 800 by 600 frame, with the component in the centre region. It sets the
 * application icon only when VersionUtils.isSupported reports false, and it passes the frame to a
 * class-wide decorator when that decorator is enabled.
 */
package com.lorvoria.editlive.java2;

import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.frame.api.FrameDecorator;
import com.lorvoria.frame.impl.defaults.DefaultFrameDecorator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JFrame;

public final class ComponentFrame extends JFrame {

  private static FrameDecorator frameDecorator = new DefaultFrameDecorator();

  public ComponentFrame(JComponent component, String title) {
    super(title);
    BorderLayout bl = new BorderLayout();
    if ( !VersionUtils.isSupported(VersionInfoHolder.versionInfo) ) {
      SwingUtil.setApplicationIcon(this);
    }
    Container contentPane = getContentPane();
    contentPane.setLayout(bl);
    contentPane.add(component, BorderLayout.CENTER);
    // Closing the window does nothing by itself; whoever creates the frame has to handle the close
    // request.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setSize(new Dimension(800, 600));

    if(frameDecorator.isEnabled()) {
         frameDecorator.decorate(this);
    }
  }
}

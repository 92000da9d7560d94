package com.lorvoria.editlive.java2.editor.an.thesaurus.ui;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.gui.ComponentSupport;
import com.lorvoria.components.ComponentFactory;

import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class LinkButtonFactory {
  /**
   * Creates a borderless button styled like a link.
   * @param listener actionListener to handle button click events
   * @param buttonName name given to the button
   * @return the link-styled JButton
   */
  public static JButton createLinkButton(final ActionListener listener, final String buttonName) {
    // Every link button gets the same text (string 309), so buttonName is what tells them apart.
    final JButton button = ComponentFactory.createButton(Languages.getString(309));
    ComponentSupport.applyDefaultFont(button);
    button.setName(buttonName);
    Border eb = new EmptyBorder(0, 0, 0, 0);
    button.setBorder(eb);
    // No border and no fill, so only the text shows, like a link.
    button.setContentAreaFilled(false);
    button.setForeground(UIManager.getColor("TextField.inactiveForeground"));
    button.setCursor(new Cursor(Cursor.HAND_CURSOR));
    button.addActionListener(listener);
    //Add mouse listener to change the font color on mouse hover
    button.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent me) {
        button.setForeground(UIManager.getColor("TextField.foreground"));
      }
      @Override
      public void mouseExited(MouseEvent me) {
        button.setForeground(UIManager.getColor("TextField.inactiveForeground"));
      }
    });
    return button;
  }
}

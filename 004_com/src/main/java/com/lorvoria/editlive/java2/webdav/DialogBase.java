/*
 * Base for modal OK/cancel dialogs. initializeGUIComponents builds both buttons and wires them to
 * record the outcome in _okay and dispose the dialog. It also sets a GridBagLayout and returns
 * fresh constraints for subclasses to fill in. Subclasses read _okay after show returns to learn
 * whether OK was chosen.
 */
package com.lorvoria.editlive.java2.webdav;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class DialogBase extends JDialog {
  protected boolean _okay;
  protected JButton _ok;

  protected JButton _leftButton;
  protected JButton _rightButton;

  public DialogBase(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
  }

  protected GridBagConstraints initializeGUIComponents(WebDAVBrowser browser, String okLabel) {
    _ok = new JButton(okLabel);

    JButton _cancel = new JButton(Languages.getString(29));

    JComponentFactory.setButtonPrefSize(_ok, _cancel        );
    
    ActionListener okayListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _okay = true;
        dispose();
      }
    };

    _ok.addActionListener(okayListener);
    // The browser gets the same OK handler, so an action it reports closes the dialog as accepted.
    if (browser!=null) {
      browser.setActionListener(okayListener);
    }

    ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _okay = false;
        dispose();
      }
    };
    _cancel.addActionListener(cancelListener);
    // Escape behaves exactly like the cancel button.
    JComponentFactory.registerEscape(this, cancelListener);

    // On Mac, cancel sits left of OK; subclasses add _leftButton and then _rightButton to get the
    // platform order.
    if (VersionUtils.IS_MAC) {
      _leftButton = _cancel;
      _rightButton = _ok;
    } else {
      _leftButton = _ok;
      _rightButton = _cancel;
    }

    getContentPane().setLayout(new GridBagLayout());

    return new GridBagConstraints();
  }


}

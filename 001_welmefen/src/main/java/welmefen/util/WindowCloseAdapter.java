/*
 * AlertBox uses DO_NOTHING_ON_CLOSE, so closing its window takes effect only here.
 */
package welmefen.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {

  private final AlertBox owner;

//-------------------------------------------------------------------------

  WindowCloseAdapter( AlertBox owner ) {
    this.owner = owner;
  }

//-------------------------------------------------------------------------

  public void windowClosing( WindowEvent we ) {
    // This holds in both modes, so closing an OK-only box gives 2, not 0.
    owner.response = AlertBox.NO_OPTION;
    owner.dispose();
  }
}

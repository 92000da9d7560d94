/*
 * Lets Enter on the NO button act like a click: a key press with code VK_ENTER records NO_OPTION
 * in the owning AlertBox and closes it, and other keys are ignored.
 */
package welmefen.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

//------------------------------------------------------------------------

class NoKeyAdapter extends KeyAdapter {

  private final AlertBox owner;

//------------------------------------------------------------------------

  NoKeyAdapter( AlertBox owner ) {
    this.owner = owner;
  }

//------------------------------------------------------------------------

  public void keyPressed( KeyEvent ke ) {
    if ( ke.getKeyCode() == KeyEvent.VK_ENTER ) {
      // Set before dispose so that getResponse, read after the modal dialog returns, gives 2.
      owner.response = AlertBox.NO_OPTION;
      owner.dispose();
    }
  }

}

/*
 * Lets Enter on the YES button act like a click: a key press with code VK_ENTER records YES_OPTION
 * in the owning AlertBox and closes it.
 */
package welmefen.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

//------------------------------------------------------------------------

class YesKeyAdapter extends KeyAdapter {

  private final AlertBox owner;

//------------------------------------------------------------------------

  YesKeyAdapter( AlertBox owner ) {
    this.owner = owner;
  }   

//------------------------------------------------------------------------

  public void keyPressed( KeyEvent ke ) {
    if ( ke.getKeyCode() == KeyEvent.VK_ENTER ) {
      // Set before dispose so that getResponse, read after the modal dialog returns, gives 1.
      owner.response = AlertBox.YES_OPTION;
      owner.dispose();
    }
  }

}

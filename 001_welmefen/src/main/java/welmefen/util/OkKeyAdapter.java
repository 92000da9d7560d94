/*
 * Lets Enter on the OK button close the owning AlertBox as a click does, leaving response
 * untouched so getResponse still gives 0.
 */
package welmefen.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

//------------------------------------------------------------------------

class OkKeyAdapter extends KeyAdapter {

  private final AlertBox owner;

//------------------------------------------------------------------------

  OkKeyAdapter( AlertBox owner ) {
    this.owner = owner;
  }

//------------------------------------------------------------------------

  public void keyPressed( KeyEvent ke ) {
    if ( ke.getKeyCode() == KeyEvent.VK_ENTER ) {
      owner.dispose();
    }
  }

}

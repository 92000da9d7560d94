package com.lorvoria.editlive.solaris;

import com.lorvoria.editlive.applets.JSObjectApplet;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 *
 * <p><code>EditLiveJava</code> is the Sun Solaris applet used to
 * allow a Solaris user to execute an EditLive! applet.</p>
 *
 */

public class EditLiveJava
  extends JSObjectApplet {

    /**
     * Overides the jbInit method of JSObjectApplet to ensure that the Java version
     * is 1.4 or greater
     */
  protected void jbInit() {
    int iVer = 0;

    // The digit after "1." is taken as the version. For example, "1.4.2_05" gives "4" and "1.3.1"
    // gives "3".
    // Versions from Java 9 on no longer start with "1.", and are all recent enough.
    String version = System.getProperty("java.version");
    iVer = version.startsWith("1.") ? Integer.parseInt(version.substring(2,3)) : Integer.MAX_VALUE;

    if (iVer >= 4) {
      //we have a java version >= 1.4, so can continue initialisation
      super.jbInit();
    } else {
      //we have a java version < 1.4, so display an error message.
      System.err.println("[FATAL] Java version < 1.4");
      getContentPane().add(new JLabel(Languages.getString(264)));
    } // if
  }

  private Timer gcTimer;

  /**
   * Each call to start replaces any timer left from an earlier start.
   */
  public void start() {
    //intial garbage collection
    System.runFinalization();
    System.gc();

    //now fire out a garbage collection every 90 seconds
    Action garbageCollectionAction = new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
              System.runFinalization();
              System.gc();
          }
        };
    // The Swing timer fires every 90000 ms, that is every 90 seconds, on the event dispatch
    // thread.
    if (gcTimer != null) {
      gcTimer.stop();
    }
    gcTimer = new Timer(90000, garbageCollectionAction);
    gcTimer.start();
  }

  public void stop() {
    super.stop();
    if (gcTimer != null) {
      gcTimer.stop();
    }
  }
}

package com.lorvoria.editlive.win;

import com.lorvoria.editlive.applets.JSObjectApplet;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Timer;

public class EditLiveJava extends JSObjectApplet {
  public void init() {
    super.init();
  }

  /**
   * Each call forces a collection and starts another repeating 90-second timer, so repeated start
   * calls stack timers.
   */
  public void start() {
    System.runFinalization();
    System.gc();
    Action garbageCollectionAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        System.runFinalization();
        System.gc();
      }
    };
    int repeatInterval = 90000; // 90 seconds
    new Timer(repeatInterval, garbageCollectionAction).start();
  }
}

package com.lorvoria.editlive.win;

import com.lorvoria.editlive.applets.JSObjectApplet;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Timer;

public class EditLiveJava extends JSObjectApplet {
  private Timer gcTimer;

  public void init() {
    super.init();
  }

  /**
   * Each call forces a collection and starts a repeating 90-second timer, replacing any previous
   * one; the timer is stopped in stop().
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
    if (gcTimer != null) {
      gcTimer.stop();
    }
    gcTimer = new Timer(repeatInterval, garbageCollectionAction);
    gcTimer.start();
  }

  public void stop() {
    if (gcTimer != null) {
      gcTimer.stop();
      gcTimer = null;
    }
    super.stop();
  }
}

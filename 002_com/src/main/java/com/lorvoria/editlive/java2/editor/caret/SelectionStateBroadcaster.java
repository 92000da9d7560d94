/*
 * Turns selection state into event 196 or 195, broadcasting only when the state differs from the
 * last one sent.
 */
package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.editlive.plugins.EventBroadcaster;

public final class SelectionStateBroadcaster {
   /**
    * Starts at 0, which matches neither event, so the first call always broadcasts.
    */
   private int lastEvent;

   private final EventBroadcaster broadcaster;

   public SelectionStateBroadcaster(EventBroadcaster broadcaster) {
      this.broadcaster = broadcaster;
   }

   public final void setSelectionActive(boolean selectionActive) {
      // Event 196 for an active selection, 195 otherwise; only broadcast when it changes
      int thisEvent = selectionActive ? 196 : 195;

      if (lastEvent != thisEvent) {
         broadcaster.broadcastSimpleEvent(thisEvent);
         lastEvent = thisEvent;
      }
   }

}

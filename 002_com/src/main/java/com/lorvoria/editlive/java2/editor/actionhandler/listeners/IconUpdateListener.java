/*
 * Swaps an action's small icon when an event with command 350 arrives, choosing the icon paired
 * with a key equal to the event's extra object.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.listeners;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.either.Pair;

import java.util.List;

import javax.swing.Icon;

public final class IconUpdateListener implements EventListener {
   private final LorvoriaAction action;
   private final List<Pair<?,Icon>> icons;

   public IconUpdateListener(LorvoriaAction action, List<Pair<?,Icon>> iconEvents) {
      this.action = action;
      this.icons = iconEvents;
   }

   @Override
   public final void raiseEvent(TextEvent event) {
      if (event.getActionCommand() == 350) {
         for (Pair pair : this.icons) {
            // Every pair is checked, so if several keys match, the last matching pair in list
            // order sets the icon, and no match leaves the current icon. "SmallIcon" is the key
            // string that Swing's Action.SMALL_ICON uses.
            if (pair.first.equals(event.getExtraObject())) {
               this.action.putValue("SmallIcon", pair.second);
            }
         }
      }
   }


}

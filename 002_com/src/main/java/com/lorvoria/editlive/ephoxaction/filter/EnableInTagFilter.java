/*
 * Tracks whether a tag name appears in the tag list carried by one kind of text event, and tells
 * registered listeners when that answer changes. raiseEvent stores the list and recomputes
 * enabled, firing an "enabled" PropertyChangeEvent only when the value flips; checkEnabledListed
 * parses the stored list, so it depends on raiseEvent having set tagList first.
 */
package com.lorvoria.editlive.ephoxaction.filter;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/** Enables or disables actions depending on whether the tag list carried by
 * the event contains this filter's tag name.
 *
 */
public final class EnableInTagFilter implements EventListener, EnabledFilter {

  private final ArrayList<PropertyChangeListener> listeners=new ArrayList<PropertyChangeListener>(1);

  private final String tagName;

  private boolean enabled=true;

  private String tagList;

  public EnableInTagFilter(final String tagName) {
    this.tagName = tagName;
  }

  public final String getTagName() {
    return tagName;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final void addPropertyChangeListener(final PropertyChangeListener propertyChangeListener) {
    listeners.add(propertyChangeListener);
  }

  public final void raiseEvent(final TextEvent event) {
    // event 194 carries the tag list in its extra string
    if (event.getActionCommand()==194) {
      tagList = event.getExtraString();
      boolean wasEnabled = enabled;
      // A list form is assumed when the text starts with "[" or contains a space; otherwise the
      // whole text must equal tagName, so "div" enables a "div" filter and "divs" does not.
      enabled = ((tagList.startsWith("[") || tagList.indexOf(' ')>=0) ? checkEnabledListed() : tagName.equals(tagList));

      if  (wasEnabled != this.enabled) {
        //notify that this filter has changed
        PropertyChangeEvent pce = new PropertyChangeEvent(this, "enabled", wasEnabled, this.enabled);
        for (final PropertyChangeListener listener : listeners){
          listener.propertyChange(pce);
        }
      }
    }
  }

  private boolean checkEnabledListed () {
    if (tagList.startsWith("[")) {
      // Bracketed, comma-separated list
      int j = 1;
      // Walks items between commas, the last ending at "]": for "[p,div]", i=1 reads "p" up to the
      // comma at 2, steps to i=3, then reads "div" up to the "]" at 6.
      for (int i = 1; i < tagList.length(); i += j + 1) {
        int next = tagList.indexOf(',',i);
        if (next==-1) next = tagList.indexOf(']',i);
        final String listItem = tagList.substring(i, next).trim();
        j = listItem.length();
        if (listItem.equals(tagName)) return true;
      }
    } else {
     // Space-separated list
      int j = 0;
      for (; j < tagList.length(); ) {
        int next = tagList.indexOf(' ', j);
        if (next==-1) next = tagList.length();
        final String listItem = tagList.substring(j, next).trim();
        if (listItem.equals(tagName)) return true;
        j+=(listItem.length()+1);
      }
    }
    return false;
  }

}

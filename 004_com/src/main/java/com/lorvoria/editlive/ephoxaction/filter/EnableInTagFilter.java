package com.lorvoria.editlive.ephoxaction.filter;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * An enabled filter which is enabled if the value that it said to filter is one
 * of the values associated with the last tag event. If there is more than one tag
 * associated with the last caret movement, the tag list can be delimited by spaces 
 * or bracketed.
 */
public class EnableInTagFilter implements EnabledFilter, EventListener {

    private final String tagName;
    private String _currentTags;
    /**
     * Starts enabled until the first tag event arrives.
     */
    boolean _enabled = true;
    private final ArrayList<PropertyChangeListener> _listeners =
          new ArrayList<PropertyChangeListener>();

    public EnableInTagFilter(String tagName) {
          this.tagName = tagName;
    }

    public String getTagName() {
          return tagName;
    }

    public boolean isEnabled() {
          return _enabled;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
          _listeners.add(listener);
    }

    /**
     * A leading '[' or any space means several tags, and an exact match is used otherwise.
     */
    private boolean isTagList() {
          return _currentTags.startsWith("[") || _currentTags.indexOf(' ') > -1;
    }

    public void raiseEvent(TextEvent evt) {
          // 194: tag event carrying the tags at the caret
          if (evt.getActionCommand() == 194) {
                _currentTags = evt.getExtraString();
                determineEnabled();
          }
    }

    void determineEnabled() {
          // The old value is captured first so listeners are told only when the state actually
          // flips.
          boolean originalVal = _enabled;
          _enabled = isTagList() ? isTagInList() : tagName.equals(_currentTags);
          if (originalVal != _enabled) {
                PropertyChangeEvent pce =
                      new PropertyChangeEvent(this, "enabled", originalVal,
                            _enabled);
                for (Object obj : _listeners) {
                      PropertyChangeListener pcl = (PropertyChangeListener) obj;
                      pcl.propertyChange(pce);
                }
          }
    }

    private boolean isTagInList() {
          // either a space-delimited list
          // eg COLLECTION_TAG COLLECTION_ELEMENT
          // or a bracketed list
          // eg [COLLECTION_TAG,COLLECTION_ELEMENT]
          return _currentTags.startsWith("[") ? listToStringListCheck()
                : spaceDelimitedListCheck();
    }

    private boolean spaceDelimitedListCheck() {
          String tag;
          // The loop steps by the trimmed tag length plus one. For "A B": i=0 gives "A", then i=2
          // gives "B", then i=4 ends the loop. Extra spaces yield empty tags, which never match a
          // non-empty name.
          for (int i = 0; i < (_currentTags.length()); i += 1 + tag
                .length()) {
                int end = _currentTags.indexOf(' ', i);
                if (end == -1) {
                      end = _currentTags.length();
                }
                tag = _currentTags.substring(i, end).trim();

                if (tag.equals(tagName)) {
                      return true;
                }
          }
          return false;
    }

    private boolean listToStringListCheck() {
          String tag;
          // Starts at 1 to skip '['. For "[A,B]": i=1 gives "A", then i=3 finds no comma, ends at
          // ']' and gives "B", then i=5 ends the loop.
          for (int i = 1; i < (_currentTags.length()); i += 1 + tag.length()) {
                int end = _currentTags.indexOf(',', i);
                if (end == -1) {
                      end = _currentTags.indexOf(']', i);
                }
                tag = _currentTags.substring(i, end).trim();
                if (tag.equals(tagName)) {
                      return true;
                }
          }
          return false;
    }

}

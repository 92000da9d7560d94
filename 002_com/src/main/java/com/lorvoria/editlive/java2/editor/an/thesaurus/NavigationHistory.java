/*
 * Keeps a back/forward trail of looked-up words with a cursor: forward and backward move the
 * cursor, and push drops anything after it before appending.
 */
package com.lorvoria.editlive.java2.editor.an.thesaurus;

import com.lorvoria.editlive.java2.editor.thesaurus.lookup.Word;

import java.util.ArrayList;
import java.util.List;

public final class NavigationHistory {
  /**
   * Never empty: index 0 always holds the constructor's word.
   */
  private List<Word> entries;
  private int position;

  public NavigationHistory(Word w) {
    entries = new ArrayList<Word>();
    entries.add(w);
  }

  public final Word forward() {
    if (atEnd()) {
      throw new IndexOutOfBoundsException("Cannot move forward. Already at end of list.");
    }
    position++;
    return entries.get(position);
  }

  public final Word backward() {
    if (atStart()) {
      throw new IndexOutOfBoundsException("Cannot move backward. Already at beginning of list.");
    }
    position--;
    return entries.get(position);
  }

  /**
   * Example: entries [a,b,c] at position 0, push(d) sets position 1, removes c then b, appends d,
   * leaving [a,d] with d current.
   */
  public final void push(Word entry) {
    position++;
    for (int i = entries.size() - 1; i >= position; i--) {
      entries.remove(i);
    }
    entries.add(entry);
  }

  public final boolean atStart() {
    return position == 0;
  }

  public final boolean atEnd() {
    return position >= entries.size() - 1;
  }
}

/*
 * Keeps the list of Repository entries; add merges an entry equal to a stored one instead of
 * inserting it again.
 */
package com.lorvoria.configtool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Repositories {

  private List repositories;

  public Repositories() {
    repositories = new ArrayList();
  }

  public List getAll() {
    return repositories;
  }

  /**
   * An equal entry (same name and three paths) is merged by OR-ing its flags into the stored one,
   * so a set flag stays set; e.g. adding a copy with images true to a stored entry with images
   * false turns images on.
   */
  public void add(Repository r) {
    if (repositories.contains(r)) {
      for (Iterator i = repositories.iterator(); i.hasNext(); ) {
        Repository next = (Repository) i.next();
        if (next.equals(r)) {
          next.setHyperlinks(next.getHyperlinks() || r.getHyperlinks());
          next.setImages(next.getImages() || r.getImages());
          break;
        }
      }
    } else {
      repositories.add(r);
    }
  }

  public void remove(Repository r) {
    repositories.remove(r);
  }

  public void clearAll() {
    repositories.clear();
  }
}

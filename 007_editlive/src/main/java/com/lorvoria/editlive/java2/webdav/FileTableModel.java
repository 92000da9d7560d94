/*
 * Backs a read-only Swing table with the children of one folder object of type a_2. loadFolder
 * replaces the row list with the folder's children that pass the suffix filter, then fires a
 * general change event. setFilterEnabled switches between matching include suffixes against new_()
 * and exclude suffixes against null_(), then reloads the same folder. A fourth column appears only
 * while attributeName is non-null, and getValueAt formats every cell on demand.
 */
package com.lorvoria.editlive.java2.webdav;

import com.lorvoria.editlive.languages.Languages;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.b.a.a_2;
import org.apache.commons.a.v;

public class FileTableModel extends AbstractTableModel {
  private a_2 folder;
  /**
   * These three headers fill columns 0 to 2; the optional attribute column always follows them at
   * index 3.
   */
  private String[] columnNames = {
    Languages.getString(114),
    Languages.getString(227),
    Languages.getString(113),
  };
  /**
   * Holds a_2 children; loadFolder swaps in a fresh list rather than clearing this one.
   */
  private List rows = new ArrayList();

  private String[] includeSuffixes;
  private String[] excludeSuffixes;
  private boolean filterEnabled = false;
  private String attributeColumnName;
  private String attributeName;

  public FileTableModel(
    String[] includeSuffixes,
    String[] excludeSuffixes,
    boolean filterEnabled,
    String attributeColumnName,
    String attributeName) {

    this.includeSuffixes = includeSuffixes;
    this.excludeSuffixes = excludeSuffixes;
    this.filterEnabled   = filterEnabled;
    this.attributeColumnName = attributeColumnName;
    this.attributeName = attributeName;
  }

  public void setAttributeName(String attributeName) {
    // Fires only on a real change, including a change to or from null, so repeated calls with the
    // same name send no event.
    if ((attributeName == null && this.attributeName != null) || 
        (attributeName != null && !attributeName.equals(this.attributeName))) {
      this.attributeName = attributeName;
      // A first row of HEADER_ROW makes a JTable treat this as a structure change, so it rebuilds
      // its columns and picks up the added or removed column 3.
      fireTableChanged(
        new TableModelEvent(
          this,
          TableModelEvent.HEADER_ROW,
          TableModelEvent.HEADER_ROW,
          3,
          TableModelEvent.INSERT
        )
      );
    }
  }

  /**
   * Loads the children of the given folder that pass the filter as the rows
   * of this model.
   */
  public void loadFolder(a_2 _folder) throws v, IOException {
    folder = _folder;

    // With a null folder the model ends up empty but still fires the change event below.
    rows = new ArrayList();

    if (folder != null) {
      for (Enumeration e = folder.c().if_(); e.hasMoreElements();) {
        a_2 child = (a_2) e.nextElement();
        // Children for which long_() is true are kept whatever the filter says.
        if (child.long_() || matchesFilter(child.null_(), child.new_())) {
          rows.add(child);
        }
      }
    }

    // send a default event saying "something changed".
    fireTableChanged(new TableModelEvent(this));
  }

  public void setFilterEnabled(boolean filterEnabled) {
    // An unchanged flag causes no reload.
    if (filterEnabled != this.filterEnabled) {
      this.filterEnabled = filterEnabled;
      try {
        // Reloads with the new filter. A failure is printed, and a change event is still fired.
        loadFolder(folder);
      } catch (Exception e) {
        e.printStackTrace();
        fireTableChanged(new TableModelEvent(this));
      }
    }
  }

  private boolean matchesFilter(String name, String path) {
    String[] suffixList;
    String  matchAgainst;

    // Either branch keeps a child whose chosen value ends with any suffix in the chosen list.
    if (filterEnabled) {
      suffixList   = includeSuffixes;
      matchAgainst = path;
    } else {
      suffixList = excludeSuffixes;
      matchAgainst = name;
    }

    return endsWithAny(matchAgainst, suffixList);
  }

  private boolean endsWithAny(String subject, String[] suffixList) {
    // A null or empty list matches everything, so that side of the filter then keeps every child.
    if (suffixList == null || suffixList.length == 0) {
      return true;
    }

    for (int i = 0; i < suffixList.length; i++) {
      // The comparison ignores case, so "Report.HTML" matches ".html".
      if (subject.toLowerCase().endsWith(suffixList[i].toLowerCase())) {
        return true;
      }
    }

    return false;
  }

  public int getColumnCount() {
    if (attributeName == null) {
      return columnNames.length;
    } else {
      return columnNames.length + 1;
    }
  }

  public String getColumnName(int column) {
    if (column < columnNames.length) {
      return columnNames[column];
    } else {
      // A configured column title wins; otherwise the attribute name itself is the header.
      if (attributeColumnName == null) {
        return attributeName;
      } else {
        return attributeColumnName;
      }
    }
  }

  public int getRowCount() {
    return rows.size();
  }

  public Object getValueAt(int row, int col) {
    // Rows past the end yield null instead of throwing.
    if (row >= rows.size()) {
      return null;
    }

    a_2 file = (a_2) rows.get(row);

    switch (col) {
      case 0 :
        // When b().char_() is true, a "/" is appended to the name.
        if (file.b().char_()) {
          return file.null_() + "/";
        } else {
          return file.null_();
        }

      case 1 :
        long length = file.try_();
        // Sizes round down to kilobytes with a floor of 1, so 500 gives "1KB", 5000 gives "4KB",
        // and 0 or less gives an empty cell.
        if (length > 0) {
          length = Math.max(1, length / 1024);
        }

        if (length > 0) {
          return length + "KB";
        } else {
          return "";
        }

      case 2 :
        // Uses the default locale's pattern and reads goto__2() as epoch milliseconds.
        SimpleDateFormat dateFormatter = new SimpleDateFormat();
        return dateFormatter.format(new Date(file.goto__2()));

      case 3 :
        try {
          // char__2 is called twice, once to test for elements and once to take the first; an
          // empty result shows as "", and a failure is printed and falls through to return null.
          if (!file.char__2(attributeName).hasMoreElements()) {
            return "";
          } else {
            return file.char__2(attributeName).nextElement();
          }
        } catch (Exception e) {
          System.err.println("Failed to load custom attribute.");
          e.printStackTrace();
        }
    }

    // Reached for any column above 3 and after a failed attribute lookup.
    return null;
  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }
}

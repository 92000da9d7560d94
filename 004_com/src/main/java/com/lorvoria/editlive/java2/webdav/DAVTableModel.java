/*
 * Table model listing the children of one WebDAV collection. setResource snapshots the matching
 * children into a cache, and every cell is read from that cache. Collections are always listed.
 * Other entries pass only if their display name or content type, as chosen by useMime, ends with
 * one of the filters; in directory mode none pass. Three fixed columns show name, size and
 * modification time, and a fourth appears while a custom property name is set.
 */
package com.lorvoria.editlive.java2.webdav;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import org.apache.webdav.lib.WebdavResource;
import com.lorvoria.editlive.languages.Languages;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class DAVTableModel extends AbstractTableModel {
  private static final Log log = LogFactory.getLog(DAVTableModel.class);

  private WebdavResource res;

  private final String columnNames[] = {
      Languages.getString(114),
      Languages.getString(227),
      Languages.getString(113)
  };

  private List cache = new ArrayList();

  private final String[] mimeFilters;
  private final String[] nameFilters;

  private boolean useMime;

  private final String customDisplay;

  private String customAttr;

  private final boolean _dirMode;

  public DAVTableModel(final String[] mimeFilters, final String[] nameFilters, boolean useMime, String customDisplay, String customAttr, boolean dirMode) {
    this.mimeFilters = mimeFilters;
    this.nameFilters = nameFilters;
    this.useMime = useMime;
    this.customDisplay = customDisplay;
    this.customAttr = customAttr;
    _dirMode = dirMode;
  }

  public void setCustomAttribute(String attr) {
    // Fires only on a real change and is null-safe on both sides. The event's row -1 is the header
    // row, which JTable treats as a column-structure change, so the fourth column is added or
    // dropped.
    if ((attr == null && customAttr != null) || (attr != null && !attr.equals(customAttr))) {
      customAttr = attr;
      fireTableChanged(new TableModelEvent(this, -1, -1, 3, TableModelEvent.INSERT));
    }
  }

  public void setResource(WebdavResource res) throws IOException {
    this.res = res;

    // A fresh list replaces the old one first. A null resource therefore yields zero rows, and a
    // failing listing leaves only the children added before the error.
    cache = new ArrayList();
    if (res != null) {
      for (final Enumeration e = res.getChildResources().getResources(); e.hasMoreElements();) {
        final WebdavResource child = (WebdavResource) e.nextElement();
        if (child.isCollection() || matchFilter(child.getDisplayName(), child.getGetContentType())) {
          cache.add(child);
        }
      }
    }

    fireTableChanged(new TableModelEvent(this));
  }

  public void setUseMime(boolean useMime) {
    if (useMime != this.useMime) {
      this.useMime = useMime;
      try {
        // Re-lists the same resource so the new filter mode applies to the cache.
        setResource(res);
      } catch (Exception e) {
        log.error("Failed to list resource after filter mode change.", e);
        fireTableChanged(new TableModelEvent(this));
      }
    }
  }

  private boolean matchFilter(String name, String mimeType) {
    final String[] filters;
    final String match;
    if (useMime) {
      filters = mimeFilters;
      match = mimeType;
    } else {
      filters = nameFilters;
      match = name;
    }

    return matchFilter(match, filters);
  }

  private boolean matchFilter(String match, String[] filters) {
    if (_dirMode) {
      return false;
    }
    // Missing or empty filters accept every name. Otherwise matching is a case-insensitive suffix
    // test, so "Index.HTML" passes the filter "html".
    if (filters == null || filters.length == 0) {
      return true;
    }

    for (int i = 0; i < filters.length; i++) {
      if (match.toLowerCase().endsWith(filters[i].toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  //
  // TableModel
  //
  public int getColumnCount() {
    return customAttr == null?columnNames.length:(columnNames.length + 1);
  }

  public String getColumnName(final int column) {
    // Column 3 is headed by customDisplay when given, otherwise by the property name itself.
    return (column < columnNames.length)?columnNames[column]:(customDisplay == null?customAttr:customDisplay);
  }

  public int getRowCount() {
    return cache.size();
  }

  public Object getValueAt(final int x, final int y) {
    if (x >= cache.size()) {
      return null;
    }

    final WebdavResource tmpRes = (WebdavResource) cache.get(x);

    switch (y) {
    // Name
    case 0:
      return (tmpRes.getResourceType() != null && tmpRes.getResourceType().isCollection())?
          new StringBuffer().append(tmpRes.getDisplayName()).append('/').toString():tmpRes.getDisplayName();

    // Size
    case 1:
      long size = tmpRes.getGetContentLength();
      // Counts whole kilobytes rounded down, but never below 1 for non-empty content: 500 bytes
      // gives "1KB", 3000 bytes gives "2KB", and 0 gives an empty cell.
      if (size > 0) {
        size = Math.max(1, size / 1024);
      }
      return (size > 0)?(new StringBuffer().append(size).append("KB").toString()):"";

    // Modified
    case 2:
      // Formats with the default locale's short date-time pattern.
      return new SimpleDateFormat().format(new Date(tmpRes.getGetLastModified()));

    // Custom
    case 3:
      try {
        // Shows the first value the property lookup returns, or "" when there is none; a failed
        // lookup is logged and the cell falls through to null.
        final Enumeration enumerator = tmpRes.propfindMethod(customAttr);
        return enumerator.hasMoreElements()?tmpRes.propfindMethod(customAttr).nextElement():"";
      } catch (Exception e) {
        log.error("Failed to load custom attribute.", e);
      }
    }
    return null;
  }

  public boolean isCellEditable(final int x, final int y) {
    return false;
  }

  private static final long serialVersionUID = 4475619029649101898L;
}

/*
 * Builds ViewAnnotation objects by reflection from the custom tag data registered for one tag
 * name, and fans painting, attribute updates, tooltip and cursor queries out to them. Loading is
 * incremental: processedEntries counts the entries already consumed, so each updateAnnotations
 * call builds only entries appended since the last load. Queries go through the annotations in
 * load order, and the first non-null answer wins.
 */
package com.lorvoria.editlive.java2.editor.view;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.View;

public class TagViewAnnotations {

  private static final Log log = LogFactory.getLog(TagViewAnnotations.class);

  private final CustomTagController tagController;
  /**
   * Load order decides which annotation answers tooltip and cursor queries first.
   */
  private final List<ViewAnnotation> annotations = new ArrayList<ViewAnnotation>(3);
  private int processedEntries;
  private final String tagName;

  public TagViewAnnotations(CustomTagController tagController, String tagName) {
    this.tagController = tagController;
    this.tagName = tagName;
    loadAnnotations();
  }

  /**
   * Starts at processedEntries, so with 2 entries done and 4 registered, only entries 2 and 3 are
   * built. A list at or below that count builds nothing. A constructor taking one Object receives
   * the entry's extra data; only when that constructor does not exist is the no-argument one
   * tried. Any other failure is logged at debug level and the entry is skipped.
   */
  private void loadAnnotations() {
    final List<CustomTagData> annotations = tagController.getViewAnnotationsForTag(tagName);
    if (annotations != null && annotations.size() != processedEntries) {
      final int offset = processedEntries;
      for (int i = offset; i < annotations.size(); ++i) {
        processedEntries = i + 1;
        CustomTagData customTagData = annotations.get(i);
        Class<?> viewClass = customTagData.getViewClass();
        Object data = customTagData.getExtraData();
        try {
          try {
            Constructor<?> vac = viewClass.getConstructor(Object.class);
            Object viewAnnotation = vac.newInstance(data);
            // Objects that are not ViewAnnotation are dropped. Failed or dropped entries still
            // count as processed, so they are not attempted again on the next load.
            if (viewAnnotation instanceof ViewAnnotation) {
              addAnnotation((ViewAnnotation) viewAnnotation);
            }
          } catch (NoSuchMethodException en) {
            Constructor<?> vac = viewClass.getConstructor();
            Object viewAnnotation = vac.newInstance();
            if (viewAnnotation instanceof ViewAnnotation) {
              addAnnotation((ViewAnnotation) viewAnnotation);
            }
          }
        } catch (Exception eIgnore) {
          log.debug("Unable to create ViewAnnotation", eIgnore);
        }
      }
    }

  }

  public final void paintAnnotations(Graphics g, Shape a) {
    for (ViewAnnotation annotation : annotations) {
      annotation.paint(g, a);
    }
  }

  private void addAnnotation(ViewAnnotation annotation) {
    annotations.add(annotation);
  }

  /**
   * Reloads first, so annotations registered since the last call also get the view's attributes.
   */
  public final void updateAnnotations(View view) {
    loadAnnotations();
    for (ViewAnnotation annotation : annotations) {
      annotation.setPropertiesFromAttributes(view);
    }
  }

  /**
   * The point is truncated to int coordinates before each annotation is asked.
   */
  public final String getToolTipText(float x, float y, Rectangle allocation) {
    for (ViewAnnotation annotation : annotations) {
      String s = annotation.getToolTipText(new Point((int) x , (int) y), allocation);
      if (s != null) {
        return s;
      }
    }
    return null;
  }

  public final Cursor getCursorFor(MouseEvent m, int pos, Rectangle allocation, Point offset) {
    for (ViewAnnotation annotation : this.annotations) {
      Cursor c = annotation.getCursorFor(m, pos, offset, allocation);
      if (c != null) {
        return c;
      }
    }
    return null;
  }

}

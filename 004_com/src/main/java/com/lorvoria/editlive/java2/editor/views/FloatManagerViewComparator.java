package com.lorvoria.editlive.java2.editor.views;

import java.awt.Rectangle;
import java.util.Comparator;
import java.util.Map;

import javax.swing.text.View;

/**
 * Sorts floated views by their vertical position, from top to bottom.
 * Views with the same y position are ordered by where they appear in their parent.
 */
public class FloatManagerViewComparator implements Comparator 
{
  final Map _alignmentMap;
  private final FloatManager _floatManager;


  public FloatManagerViewComparator(Map alignmentMap, FloatManager floatManager)
  {
    _alignmentMap = alignmentMap;
    _floatManager = floatManager;
  }

  public int compare(Object view1, Object view2)
  {
    // Both views must be keys in the map, or the null rectangle throws.
    Rectangle rectangle1 = (Rectangle) _alignmentMap.get(view1);
    Rectangle rectangle2 = (Rectangle) _alignmentMap.get(view2);

    if (rectangle1.y == rectangle2.y)
    {
      boolean firstAfterSecond = _floatManager.doesFirstComeAfterSecondInParent((View) view1, (View) view2);
      // Equal y never yields 0; parent order breaks the tie.
      return firstAfterSecond ? 1 : -1;
    }
    // For example, y 40 against y 15 gives 25, so the first view sorts later.
    return rectangle1.y - rectangle2.y;
  }
}

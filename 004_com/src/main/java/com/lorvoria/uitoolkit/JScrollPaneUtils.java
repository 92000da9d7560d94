/*
 * Sets both scroll bar policies of a JScrollPane in one call, plus a shortcut that shows each bar
 * only when content overflows.
 */
package com.lorvoria.uitoolkit;

import javax.swing.JScrollPane;

public class JScrollPaneUtils {

  /**
   * Takes the horizontal policy before the vertical one, so each should be the matching
   * JScrollPane constant.
   */
  public static void setScrollPanePolicies(JScrollPane scrollPane, int horizontal, int vertical) {
    scrollPane.setVerticalScrollBarPolicy(vertical);
    scrollPane.setHorizontalScrollBarPolicy(horizontal);
  }

  public static void setScrollbarAsNeeded(JScrollPane scrollPane) {
    setScrollPanePolicies(scrollPane, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
  }
  
}

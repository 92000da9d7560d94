/*
 * Gives a style's CSS keyword, such as "lower-roman" for lowerRoman, for the action commands built
 * by ToggleButtonFactory.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.editlive.java2.editor.lists.ListStyleType;
import com.lorvoria.functional.function.Function;

final class StyleTypeNameFunction implements Function<ListStyleType, String> {
    public String apply(final ListStyleType listStyleType) {
      return listStyleType.cssValue;
    }
  }

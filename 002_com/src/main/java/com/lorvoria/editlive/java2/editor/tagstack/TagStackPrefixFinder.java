/*
 * Finds the stack entries that an attribute set no longer shares. After the set is filtered to
 * HTML tags, both are compared pair by pair from the start, and the stack entries after the first
 * mismatch are returned.
 */
package com.lorvoria.editlive.java2.editor.tagstack;

import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.editlive.java2.editor.attributes.convert.HtmlTagFilter;
import com.lorvoria.editlive.java2.editor.attributes.css.AttributePairs;

import javax.swing.text.AttributeSet;

public final class TagStackPrefixFinder {
  private static final HtmlTagFilter helper = HtmlTagFilter.create();

  public static AttributePair[] dropCommonPrefix(AttributeSet attrs, AttributePair[] stack) {
    final AttributePair[] a = AttributePairs.resolvePairs(HtmlTagFilter.filterHtmlTags(attrs));
    return ArrayTrimmer.copyFrom(stack, commonPrefixLength(a, stack));
  }


  private static int commonPrefixLength(AttributePair[] first, AttributePair[] second) {
    final int limit = Math.min(first.length, second.length);
    for(int i = 0; i < limit; i++) {
      // For example, set [B, I] against stack [B, U, A] stops at index 1, so dropCommonPrefix
      // returns [U, A].
      if(!first[i].equals(second[i])) return i;
    }
    return limit;
  }
}

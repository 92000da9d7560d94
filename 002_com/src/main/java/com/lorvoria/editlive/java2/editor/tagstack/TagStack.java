/*
 * Tracks the currently open tags as a stack of tag/attribute pairs. popClosedTags compares the
 * stack with an insertion's HTML tags and pops one entry for each stack entry past their common
 * prefix, passing each popped tag to the handler. getOpenTags then returns the insertion's pairs
 * beyond the stack depth.
 */
package com.lorvoria.editlive.java2.editor.tagstack;

import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.editlive.java2.editor.attributes.css.AttributePairs;
import com.lorvoria.functional.function.Consumer;

import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

public final class TagStack {
  private final Stack<AttributePair> tags = new Stack<AttributePair>();
  private final Consumer<HTML.Tag> handler;

  public TagStack(Consumer<HTML.Tag> handler) {
    this.handler = handler;
  }

  public final void push(HTML.Tag tag, AttributeSet attributes) {
    tags.push(AttributePair.of(tag, attributes));
  }

  public final AttributePair[] getOpenTags(AttributeSet inserted) {
    final AttributePair[] insertedTags = AttributePairs.resolvePairs(inserted);
    return ArrayTrimmer.copyFrom(insertedTags, tags.size());
  }

  public final void popClosedTags(AttributeSet insertion) {
    final AttributePair[] inserted = tags.toArray(new AttributePair[tags.size()]);
    final AttributePair[] closed = TagStackPrefixFinder.dropCommonPrefix(insertion, inserted);

    for (AttributePair htmlTag : closed) {
      // Pops from the top, so tags close innermost first; the loop variable only counts
      // iterations.
      AttributePair removed = tags.pop();
      handler.perform((HTML.Tag) removed.getKey());
    }
  }
}

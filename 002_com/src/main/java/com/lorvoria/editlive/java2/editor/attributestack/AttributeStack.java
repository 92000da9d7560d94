/*
 * Keeps a current attribute set with a stack of saved copies, so save and restore bracket
 * temporary changes. Every set going in or out is copied through MutableAttributeSets, so callers
 * do not hold the live current set. Each restore needs an earlier save, because popping an empty
 * Stack throws EmptyStackException.
 */
package com.lorvoria.editlive.java2.editor.attributestack;

import com.lorvoria.editlive.java2.editor.model.util.MutableAttributeSets;

import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class AttributeStack {
  private final Stack<MutableAttributeSet> savedStates = new Stack<MutableAttributeSet>();
  private MutableAttributeSet current = MutableAttributeSets.createDefault();
  
  public AttributeStack() {
  }

  public final void restore() {
    this.current = savedStates.pop();
  }

  public final void save() {
    // Copying means later additions to current do not alter the saved state.
    final MutableAttributeSet copy = MutableAttributeSets.copyOf(current);
    savedStates.push(copy);
  }

  public final MutableAttributeSet getCurrent() {
    return MutableAttributeSets.copyOf(current);
  }

  public final void addAttributes(AttributeSet attributes) {
    final MutableAttributeSet copy = MutableAttributeSets.copyOf(attributes);
    current.addAttributes(copy);
  }

  public final void addAttribute(HTML.Tag htmlTag, MutableAttributeSet attributeSet) {
    final MutableAttributeSet copy = MutableAttributeSets.copyOf(attributeSet);
    current.addAttribute(htmlTag, copy);
  }
}

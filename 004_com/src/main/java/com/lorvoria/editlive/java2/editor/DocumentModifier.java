/*
 * Declares, without implementing, the editing primitives that change a document. They insert HTML
 * or text, remove ranges or elements, change element and character attributes, reshape lists and
 * pause or resume tracking. Subclasses supply all behaviour. This type fixes only the signatures,
 * and which calls may throw BadLocationException for invalid offsets.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Every change the editor makes to its document goes through here, so that it is recorded as an
 * operation (undo, track changes).
 */
public abstract class DocumentModifier {

  public abstract void insertHtml(int offset, String html) throws BadLocationException;

  /**
   * This form also names the first tag of the HTML and the element to insert into, which the
   * two-argument form leaves out.
   */
  public abstract void insertHtml(int offset, String html, HTML.Tag firstTagToInsert, Element insertIntoElement) throws BadLocationException;

  public abstract void insertString(int offset, AttributeSet attributes, String insert) throws BadLocationException;

  /**
   * Returns whether the document changed.
   */
  public abstract boolean remove(int startOffset, int endOffset) throws BadLocationException;

  public abstract void remove(Element element) throws BadLocationException;

  public abstract void startElementPropertiesTransaction();

  public abstract void endElementPropertiesTransaction();

  /**
   * remove is a collection of any type, so what its entries must be is left to the implementation.
   */
  public abstract void setElementAttributes(Element element, AttributeSet add, Collection<?> remove);

  public abstract void adjustCharacterAttributes(int startOffset, int endOffset, AttributeSet adds, Collection<?> removes) throws BadLocationException;

  /**
   * Works on given elements rather than an offset range.
   */
  public abstract void adjustCharacterAttributesForElementSelection(Collection<Element> selectedElements, AttributeSet add, Collection<?> remove) throws BadLocationException;

  public abstract void setListType(int startOffset, int endOffset, int depthFromContent, HTML.Tag targetListTag, String targetListType, String targetListStart) throws BadLocationException;

  public abstract void changeListItemIndent(int startOffset, int endOffset, int depthFromContent, int indentAmount, HTML.Tag targetListTag) throws BadLocationException;

  public abstract void pauseTracking();

  public abstract void resumeTracking();

  /**
   * Gives callers the operation manager through any modifier.
   */
  public abstract OperationManager getOperationManager();

  public abstract String excludeRemovedWords(int position, String spell);

  public abstract void setOverrideContentEditable(boolean isOverride);
}

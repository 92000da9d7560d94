/*
 * Wraps one EditorDocument.createBranchElement call as a Supplier, so a caller can hand it to the
 * document's runLocked and receive the new branch element from get.
 */
package com.lorvoria.editlive.java2.editor.al.table;

import com.lorvoria.functional.function.Supplier;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;

final class CreateBranchTask extends Supplier
{
  private EditorDocument document;
  private Element parent;
  private MutableAttributeSet attributes;

  CreateBranchTask(EditorDocument d, Element p, MutableAttributeSet a)
  {
    super();
    document = d;
    parent = p;
    attributes = a;
  }

  @Override
  public final Object get()
  {
    return document.createBranchElement(parent, attributes);
  }
}

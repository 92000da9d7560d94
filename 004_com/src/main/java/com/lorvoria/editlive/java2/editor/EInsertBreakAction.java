package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;

import java.awt.event.ActionEvent;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.TextAction;

/**
 * Modified InsertBreakAction to make sure that the input attributes are preserved across the line
 */
public final class EInsertBreakAction extends TextAction
{

  private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

  /**
    * Creates an insert-break action.
    *
    * @param name the action name
    */
  public EInsertBreakAction(String name)
  {
     super(name);
  }

  /**
    * The operation to perform when this action is triggered.
    *
    * @param e the action event
    */
  public void actionPerformed(ActionEvent e)
  {
     // The cast assumes this action is only bound to an HTMLPane; any other text component throws
     // ClassCastException.
     HTMLPane comp = (HTMLPane) getTextComponent(e);
     if (comp != null && comp.isEditable() && comp.isEnabled())
     {
        // A copy is taken because getInputAttributes returns the pane's live set, which inserting
        // the newline can change.
        final MutableAttributeSet attributeSet = cacheInputAttributes(comp);
        comp.replaceSelection("\n");
        restoreInputAttributes(comp, attributeSet);
     }
  }

  private MutableAttributeSet cacheInputAttributes(final HTMLPane comp) {
    final MutableAttributeSet attributeSet = comp.getInputAttributes();
    return asf.clone(attributeSet);
  }

  private void restoreInputAttributes(final HTMLPane comp, final MutableAttributeSet attributeSet) {
    final MutableAttributeSet newAttributeSet = comp.getInputAttributes();
    // Emptying the set before adding makes the result exactly the saved attributes rather than a
    // merge with whatever the break left.
    newAttributeSet.removeAttributes(newAttributeSet);
    newAttributeSet.addAttributes(attributeSet);
  }

  private static final long serialVersionUID = 5219937731127695395L;

}

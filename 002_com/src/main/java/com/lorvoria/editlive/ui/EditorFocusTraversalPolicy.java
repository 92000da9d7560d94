/*
 * Focus traversal policy that points focus at the editor's active view: every query, whether
 * forward, backward, first, last or default, returns the same component, chosen from the edit mode
 * of the command handler's current pane. For any container that is not an ELJBean, or when there
 * is no pane, it returns null.
 */
package com.lorvoria.editlive.ui;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.EditMode;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

public final class EditorFocusTraversalPolicy extends FocusTraversalPolicy {
   private final EditorCommandHandler commandHandler;

   public EditorFocusTraversalPolicy(EditorCommandHandler commandHandler) {
      this.commandHandler = commandHandler;
   }

   @Override
   public final Component getComponentAfter(Container aContainer, Component aComponent) {
      return findFocusComponent(aContainer, this.commandHandler);
   }

   @Override
   public final Component getComponentBefore(Container aContainer, Component aComponent) {
      return findFocusComponent(aContainer, this.commandHandler);
   }

   @Override
   public final Component getFirstComponent(Container aContainer) {
      return findFocusComponent(aContainer, this.commandHandler);
   }

   @Override
   public final Component getLastComponent(Container aContainer) {
      return findFocusComponent(aContainer, this.commandHandler);
   }

   @Override
   public final Component getDefaultComponent(Container aContainer) {
      return findFocusComponent(aContainer, this.commandHandler);
   }

   /**
    * Returns the design component in DESIGN mode and the code component in CODE mode; for example,
    * with the pane in CODE mode, tabbing from anywhere in an ELJBean lands on getCodeComponent.
    */
   private static Component findFocusComponent(Container aContainer, EditorCommandHandler commandHandler) {
      if (aContainer instanceof ELJBean) {
         EditorPane2 ePane = commandHandler.getEPane();
         if (ePane != null) {
            EditMode mode = ePane.getMode();
            if (mode == EditMode.DESIGN) {
               return ePane.getDesignComponent();
            } else if (mode == EditMode.CODE) {
               return ePane.getCodeComponent();
            } else {
               // Any other mode throws Error rather than returning null.
               throw new Error();
            }
         }
      }

      return null;
   }
}

/*
 * Identity test: apply returns true only when its argument is the very same Component instance
 * given at construction, never merely an equal one.
 */
package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.functional.function.Function;

import java.awt.Component;

final class ComponentMatcher implements Function {

   private Component component;

   ComponentMatcher(Component component) {this.component = component;}

   @Override
   public final Object apply(Object pIn1) {
      Component comp = (Component) pIn1;
      return component == comp;
   }
}

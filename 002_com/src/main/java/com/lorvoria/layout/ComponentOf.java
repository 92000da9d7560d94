/*
 * Maps an IndexedComponent to its component, dropping the position, to turn placed groups back
 * into component groups.
 */
package com.lorvoria.layout;

import com.lorvoria.editlive.java2.editor.toolbar2.IndexedComponent;
import com.lorvoria.functional.function.Function;

import java.awt.Component;

final class ComponentOf implements Function<IndexedComponent, Component> {
  public Component apply(final IndexedComponent line) {
    return line.component;
  }
}

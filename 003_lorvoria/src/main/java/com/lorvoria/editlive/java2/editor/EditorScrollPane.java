/*
 * Builds the scroll pane that hosts the editor view inside a WatermarkViewport tied to the command
 * handler, with component orientation applied and a one-pixel empty border. The private
 * constructor makes create the only way to obtain one.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.components.ComponentSetup;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public final class EditorScrollPane extends JScrollPane {

  private EditorScrollPane() {
  }

  public static EditorScrollPane create(Component view, EditorCommandHandler handler) {
    EditorScrollPane editorScrollPane = new EditorScrollPane();
    ComponentFactory.applyOrientation(editorScrollPane);
    WatermarkViewport viewport = WatermarkViewport.create(handler);
    editorScrollPane.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
    // The view is attached to the viewport before the viewport is installed;
    // WatermarkViewport.setView throws for any view that is not a JComponent.
    viewport.setView(view);
    editorScrollPane.setViewport(viewport);
    ComponentSetup.install(editorScrollPane);
    return editorScrollPane;
  }
}

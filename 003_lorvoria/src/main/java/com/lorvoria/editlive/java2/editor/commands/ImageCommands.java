/*
 * Opens a properties dialog for the image under the selection and writes the chosen values back
 * into the document. The listener reacts only to command 63. showImageProperties finds the
 * selected image element and copies its attributes into a table for the dialog. It then waits for
 * the dialog's result and, on OK, applies the new attributes inside one pane operation.
 */
package com.lorvoria.editlive.java2.editor.commands;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.TextEventFactory;
import com.lorvoria.editlive.java2.editor.PaneSupport.PaneHandle;
import com.lorvoria.editlive.java2.editor.image.ImagePropertiesDialog;
import com.lorvoria.editlive.java2.editor.image.ImageSelection;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Action2;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

final class ImageCommands {
  private static final Log log = LogFactory.getLog(ImageCommands.class);

  private ImageCommands() {}

  public static EventListener createListener(final PaneHandle handle, final EditorCommandHandler commandHandler) {
    return new EventListener() {
      public final void raiseEvent(final TextEvent event) {
        // Other commands are ignored and stay unhandled, so other listeners can still take them.
        if (event.getActionCommand() == 63) {
          showImageProperties(handle, commandHandler);
          event.setHandled(true);
        }
      }
    };
  }

  /**
   * Gives up with only a log entry when no image is selected or the element carries a custom tag
   * id; the dialog is not shown in either case.
   */
  static void showImageProperties(final PaneHandle handle, final EditorCommandHandler commandHandler) {
    final EditorPane editor = handle.getPane();
    final Element element = ImageSelection.getSelectedImage(editor);

    final Element currentElement = element;
    if (currentElement == null) {
      log.error("Image properties selected with no image available.");
      return;
    }

    // The table starts with capacity 10 and holds the element's current attributes as the dialog's
    // starting values.
    final Hashtable<Object, Object> attrValues = new Hashtable<Object, Object>(10);
    final AttributeSet attrs = currentElement.getAttributes();

    // can't set properties on a custom tag
    if (ElementUtils.hasCustomTagId(currentElement)) {
      log.error("Attempting to edit properties of a custom tag via image properties.");
      return;
    }

    for (final Enumeration names = attrs.getAttributeNames(); names.hasMoreElements();) {
      final Object name = names.nextElement();
      final String sName = name.toString();
      // Attributes named name and a are left out, so the dialog is never given them.
      if (!"name".equals(sName) && !"a".equals(sName)) {
        attrValues.put(name, attrs.getAttribute(name));
      }
    }

    // Prompt dialog to capture values.
    final Frame parent = JOptionPane.getFrameForComponent(handle.getComponent());
    // String.valueOf turns a null document base into the text "null" instead of throwing.
    final String urlBase = String.valueOf(editor.getEditorDocument().getBase());

    final ImagePropertiesDialog dialog = new ImagePropertiesDialog(
        parent,
        attrValues,
        urlBase,
        commandHandler.getActionHandler(),
        commandHandler.getEPane().getDocumentForUpdate()
    );

    // Focus goes back to the editor whenever the dialog window closes, whether it was confirmed or
    // cancelled.
    dialog.addWindowListener(new WindowAdapter() {
      public final void windowClosed(final WindowEvent e) {
        editor.requestFocus();
      }
    });

    dialog.setVisible(true);

    // Reading the result straight after setVisible relies on setVisible blocking until the dialog
    // closes; any result but OK leaves the document untouched.
    if (dialog.getResult() != JOptionPane.OK_OPTION) return;

    // Applying the attributes and broadcasting event 345 run inside one runWithOperation call,
    // targeting the element found at the start.
    handle.runWithOperation(new Action2() {
      public final void perform() {
        ImageSelection.applyAttributes(element, dialog.buildAttributes(), handle.getDocumentModifier());
        if (dialog.resolveImageDimensions()) {
          commandHandler.broadcaster.broadcastEvent(TextEventFactory.create(345, element));
        }
      }
    });
  }
}

/*
 * Opens an image properties dialog when an editor event with action command 63 arrives, and writes
 * the edited values back to the selected image. The listener from createListener hands off to
 * showImageProperties. That method finds the selected image element, copies its attributes into a
 * table and shows a dialog over the editor's frame. Only on an OK result does it run the attribute
 * change as an edit task through the context, and that task also broadcasts event 345 carrying the
 * element when the dialog asks for an image map.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.image.ImagePropertiesDialog;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.ui.pane.EditorTextPane;
import com.lorvoria.functional.core.Task;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

/**
 * Configures a listener which will be responsible for managing image properties.
 * Mainly handles the invocation and resulting processing of the image dialog itself.
 */
final class ImagePropertiesHandler {
  private static final Log log = LogFactory.getLog(ImagePropertiesHandler.class);

  private ImagePropertiesHandler() {
    // static holder, not instantiated
  }

  public static EventListener createListener(final EditorPane2.EditorContext ctx, final EditorCommandHandler ech) {
    return new EventListener() {
      @Override
      public final void raiseEvent(final TextEvent o) {
        // Other commands leave the event unmarked, so other listeners can still handle them.
        if (o.getActionCommand() == 63) {
          showImageProperties(ctx, ech);
          // The event is marked handled even when showImageProperties returned early because no
          // image or a custom tag was selected.
          o.setHandled(true);
        }
      }
    };
  }

  private static void showImageProperties(final EditorPane2.EditorContext ctx, final EditorCommandHandler ech) {
    final EditorTextPane pane = ctx.getTextPane();
    final Element element = ImageUtils.getSelectedImageElement(pane);
    if (element == null) {
      log.error("Image properties selected with no image available.");
      return;
    }
    Hashtable<Object, Object> props = new Hashtable<Object, Object>(10);
    final AttributeSet attrs = element.getAttributes();

    // Custom tags are rejected before any dialog is built, so their attributes never reach the
    // image dialog.
    if (EditLiveUtils.isCustomTag(element)) {
      log.error("Attempting to edit properties of a custom tag via image properties.");
      return;
    }

    for (final Enumeration e = attrs.getAttributeNames(); e.hasMoreElements();) {
      final Object key = e.nextElement();
      final String s = key.toString();
      // Attributes whose key prints as "name" or "a" are kept out of the dialog's table; every
      // other attribute is copied under its original key object.
      if ("name".equals(s) || "a".equals(s)) continue;
      props.put(key, attrs.getAttribute(key));
    }
    final Frame frame = JOptionPane.getFrameForComponent(ctx.getComponent());
    // String.valueOf turns a null base into the text "null" instead of throwing.
    String baseDir = String.valueOf(pane.getHtmlDocument().getBase());

    final ActionHandler actionHandler = ech.getActionHandler();
    final EditorDocument ered = ech.getEPane().getEditorDocument();
    final ImagePropertiesDialog dialog = new ImagePropertiesDialog(frame, props, baseDir, actionHandler, ered);
    // Gives keyboard focus back to the text pane once the dialog window has closed.
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public final void windowClosed(WindowEvent windowevent) {
        pane.requestFocus();
      }
    });


    dialog.setVisible(true);
    int result = dialog.getResult();
    // Any result other than OK leaves the element unchanged.
    if (result == JOptionPane.OK_OPTION) {
      ctx.runEdit(new Task() {
        @Override
        public final void perform() {
          ImageUtils.applyAttributes(element, dialog.getImageAttributes(), ctx.getEditorPane());
          // The image map event is sent inside the same edit task, after the new attributes have
          // been applied.
          if (dialog.isImageMapRequested()) ech.broadcaster.broadcastEvent(TextEventFactory.newEventWithObject(345, element));
        }
      });
    }
  }

}

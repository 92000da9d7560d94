package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.lists.ListCommands;
import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.editlive.java2.editor.EditMode;
import com.lorvoria.functional.core.Task;
import com.lorvoria.either.Option2;
import com.lorvoria.reflect.TypeCasts;

import javax.swing.text.AttributeSet;

/**
 * Listener responsible for applying list types.
 */
final class ListTypeHandler {
  static final Log log = LogFactory.getLog(ListTypeHandler.class);

  private ListTypeHandler() {
    // static holder, not instantiated
  }

  /**
   * Outside design mode every event is ignored and left unhandled. 65 and 64 apply the default
   * presets with bulletMode true. 353 takes its preset from the event.
   */
  public static EventListener createListener(final EditorPane2.EditorContext context) {
    return new EventListener() {
      @Override
      public final void raiseEvent(final TextEvent e) {
        // this listener is only used in design mode.
        if (context.getMode() == EditMode.DESIGN) {
          if (e.getActionCommand() == 65) {
            applyListType(context, ListPreset.ulDefault, true);
            markHandled(e);
          } else if (e.getActionCommand() == 64) {
            applyListType(context, ListPreset.olDefault, true);
            markHandled(e);
          } else if (e.getActionCommand() == 353) {
            // Marked handled even when the extra object was not a usable AttributeSet and only an
            // error was logged.
            handleListTypeAction(e, context);
            markHandled(e);
          }
        }
      }
    };
  }

  /**
   * Actually applies the list to the document.
   *
   * @param context   the editor context that will govern the application.
   * @param newStyle  the style the list will be.
   * @param bulletMode true when applying one of the default list styles
   */
  static void applyListType(final EditorPane2.EditorContext context, final ListPreset newStyle, final boolean bulletMode) {
    // Runs the list change through runEdit, so it is applied as one editor edit.
    context.runEdit(new Task() {
          @Override
          public final void perform() {
            ListCommands.applyList(context.getTextPane(), newStyle, bulletMode);
          }
        });
  }

  static void markHandled(final TextEvent event) {
    event.setHandled(true);
  }

  /**
   * Handles a list action, converting the event's attributes into a ListPreset and applying it.
   * Logs an error if the extra object is not an AttributeSet.
   *
   * @param event the triggering event.
   * @param context the editor context that can be used in operations.
   */
  static void handleListTypeAction(final TextEvent event, final EditorPane2.EditorContext context) {
    // Anything that is not an AttributeSet, including a null extra object, takes the logging
    // branch and changes nothing.
    final Option2<AttributeSet> optPreset = TypeCasts.optionalCast(event.getExtraObject(), AttributeSet.class);
    optPreset.foldOrElseChecked(new ListTypeCallback(context, event), // Case the input was an AttributeSet
            new Task() {
              @Override
              public final void perform() {
                // Case the input was not an AttributeSet
                log.error(new StringBuilder().append("LIST_TYPE_ACTION requires an javax.swing.text.AttributeSet as its extraObject. Event: ").append(event).toString());
              }
            }
    );
  }
}

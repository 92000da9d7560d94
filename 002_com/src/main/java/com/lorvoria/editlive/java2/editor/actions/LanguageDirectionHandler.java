/*
 * Routes editor events with action command 361 either to applying language and direction to the
 * selection or to clearing them. createListener builds one handler holding the context, text pane
 * and editor pane. LangDirCallback and LangDirResetCallback read those three fields to run their
 * appliers. When the event's extra object casts to LangDirConfig, its values are applied;
 * otherwise lang and dir are removed.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.LangDirConfig;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.ui.pane.EditorTextPane;
import com.lorvoria.either.Option2;
import com.lorvoria.reflect.TypeCasts;

import javax.swing.text.AttributeSet;

/**
 * Listener that will apply language and associated direction settings to the edited document.
 */
public final class LanguageDirectionHandler {
  final EditorPane2.EditorContext context;
  final EditorTextPane document;
  final com.lorvoria.editlive.ui.pane.EditorPane editPane;

  private LanguageDirectionHandler(EditorPane2.EditorContext ctx, EditorTextPane doc, com.lorvoria.editlive.ui.pane.EditorPane pane) {
    context = ctx;
    document = doc;
    editPane = pane;
  }

  /**
   * Returns the attribute as text when this set defines it, and none otherwise. isDefined checks
   * only this set and does not resolve through parent sets.
   */
  public static Option2<String> getOptionalAttribute(AttributeSet a, Object key) {
    if (a.isDefined(key)) return Option2.some(String.valueOf(a.getAttribute(key)));
    return Option2.none();
  }

  public static EventListener createListener(EditorTextPane document,
                                             com.lorvoria.editlive.ui.pane.EditorPane pane,
                                             EditorPane2.EditorContext ctx) {
    final LanguageDirectionHandler handler = new LanguageDirectionHandler(ctx, document, pane);
    return new EventListener() {
      @Override
      public final void raiseEvent(final TextEvent o) {
        if (o.getActionCommand() == 361) {
          final Option2<LangDirConfig> config = TypeCasts.optionalCast(o.getExtraObject(),
              LangDirConfig.class);
          config.runOrElse(new LangDirCallback(handler),new LangDirResetCallback(handler));
          // The event is marked handled on both the apply path and the removal path.
          o.setHandled(true);
        }
      }

    };
  }




}

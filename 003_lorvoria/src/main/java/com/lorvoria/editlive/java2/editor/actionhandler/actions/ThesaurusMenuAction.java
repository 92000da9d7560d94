/*
 * Builds the thesaurus sub-menu for the word at the caret or selection, or for the word at the
 * point where the context popup was opened, when that popup is visible. getSubItems reaches the
 * editor panel through the ActionContext, finds the word's boundaries, and turns up to ten
 * synonyms into SynonymReplaceAction items that replace that word range. A closing message item is
 * added through a callback registered on the thesaurus module; when no thesaurus instance exists,
 * that message item is the only one.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EditorCommandHandler;
import welmefen.app.EditorPanel;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionContext;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actions.CaretBeginWordAction;
import com.lorvoria.editlive.java2.editor.actions.CaretEndWordAction;
import com.lorvoria.editlive.java2.editor.thesaurus.Thesaurus;
import com.lorvoria.editlive.java2.editor.popup.ContextPopup;
import com.lorvoria.editlive.java2.editor.toolbar.menu.MenuNode;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.h.c.a.Maybe;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Get popup menu wordlist, and provide synonyms of the current word that the user has either right-clicked or has
 * selected directly for us beforehand.
 */
public final class ThesaurusMenuAction extends LorvoriaAction {

  private final ActionContext handler;

  public ThesaurusMenuAction(final ActionContext contextHandler) {
    super(Languages.getString(1449));
    this.handler = contextHandler;
    putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_Y));
  }

  /**
   * Reports sub-items unconditionally, even when getSubItems would return an empty list.
   */
  @Override
  public final boolean hasSubItems()
  {
    return true;
  }

  /**
   * Word bounds as document offsets with an exclusive end, so end - start is the length handed to
   * SynonymReplaceAction.
   */
  static final class WordRange
  {
    final int start, end;
    final String word;

    public WordRange(int start, int end, String word)
    {
      this.start = start;
      this.end = end;
      this.word = word;
    }
  }
  /**
   * Finds the word's start and end with the same caret and selection values, then reads the text
   * between them, e.g. start 4 and end 9 read five characters; a BadLocationException yields
   * nothing.
   */
  private static Maybe<WordRange> findWordRange(JTextComponent text, int caretPosition, int selectionStart, int selectionEnd)
  {
      try
      {
        final int wordStart = CaretBeginWordAction.findWordStart(text, caretPosition, selectionStart, selectionEnd);
        final int wordEnd = CaretEndWordAction.findWordEnd(text, caretPosition, selectionStart, selectionEnd);

        final String word = text.getDocument().getText(wordStart, wordEnd - wordStart);
        
        if (word != null)
        {
          return Maybe.just(new WordRange(wordStart, wordEnd, word));
        }
      }
      catch (final BadLocationException e1)
      {
        // no word at this position
      }
      return Maybe.nothing();
  }

  @Override
  public final List<LorvoriaAction> getSubItems()
  {
    final List<LorvoriaAction> thesaurusActions = new ArrayList<LorvoriaAction>();
    if (handler != null)
    {
      final EditorCommandHandler eCH;
      // The command handler is read while holding the handler's lock.
      synchronized (handler)
      {
        eCH = handler.getCommandHandler();
      }
      
      if (eCH != null)
      {
        final EditorPanel pane = eCH.getEPane();
        if (pane != null)
        {
          final ContextPopup contextPopupMenu = pane.getPopupMenu();
          // When the context popup is visible, the word is taken from the point where the popup
          // was opened instead of from the caret.
          final boolean popupShowing = contextPopupMenu != null && contextPopupMenu.isVisible();
  
          final JTextComponent text = pane.getDesignPane();
  
          final Thesaurus thesaurus = Thesaurus.getInstance();
  
          final Maybe<WordRange> optionalWordRange;
          if (popupShowing)
          {
            final int xPopupPosition = pane.getPopupX();
            final int yPopupPosition = pane.getPopupY();
            final Point popUpPoint = new Point(xPopupPosition, yPopupPosition);            
            // viewToModel maps the popup's x,y to a document offset; the cast requires the design
            // pane to be an EditorPane.
            final int viewToModel = text.getUI().viewToModel((EditorPane)text, popUpPoint);

            // The one offset is passed as caret, selection start and selection end, so any
            // existing selection is ignored here.
            optionalWordRange = findWordRange(text, viewToModel, viewToModel, viewToModel);
          }
          else
          {
            optionalWordRange = findWordRange(text, text.getCaretPosition(), text.getSelectionStart(), text.getSelectionEnd());
          }

          // Without a thesaurus instance, only the message item is produced; with one but no word
          // range found, the loop below never runs and the list gets no items at all.
          if (thesaurus == null)
          {
            addMessageItem(thesaurusActions, Languages.getString(1451));
          }
          else
          {
            // a Maybe holds at most one word range
            for (Iterator<WordRange> optIter = optionalWordRange.iterator(); optIter.hasNext();)
            {
              final WordRange wordRange = optIter.next();
              final Iterator i = thesaurus.getSynonyms(wordRange.word);
              // Stops at ten items: fourteen synonyms give ten replace actions and, because the
              // iterator still has more, a "More synonyms..." message; three synonyms give three
              // actions and the other message.
              for (; i.hasNext() && thesaurusActions.size() < 10; )
              {
                final String synonym = (String) i.next();

                thesaurusActions.add(new SynonymReplaceAction(text, synonym, wordRange.start, wordRange.end - wordRange.start));
              }
              addMessageItem(thesaurusActions, i.hasNext() ? "More synonyms..." : Languages.getString(1450));
            }
          }
        }
      }
    }
    // Items that whenReady callbacks add go into this same list instance.
    return thesaurusActions;
  }

  private void addMessageItem(final List<LorvoriaAction> thesaurusActions, final String message)
  {
    // The message item is built and appended inside the callback, from the thesaurus menu node's
    // content, with its name set to the message.
    handler.getModule("thesaurus").whenReady(new Callback()
    {
      @Override
      public void perform(final Object o)
      {
        // runs once the thesaurus module is available
        final MenuNode thesaurusMenu = (MenuNode) o;
        final SynonymMenuItem menuItem = new SynonymMenuItem(thesaurusMenu.getContent());
        menuItem.putValue(Action.NAME, message);

        thesaurusActions.add(menuItem);         
      }
    });
  }
}

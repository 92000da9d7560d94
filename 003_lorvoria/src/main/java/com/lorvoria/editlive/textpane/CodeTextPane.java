/*
 * Builds a code-view editor pane and tracks whether its content has changed. create sets up the
 * pane, attaches the caller's key, caret and undo listeners, and turns on syntax highlighting by
 * swapping the editor kit. Each swap moves the undo listener and a fresh document listener onto
 * the new document. Edits mark the content modified only while ready is set, and setContent clears
 * ready while it loads new text. Both ready and the content holder are guarded by stateLock.
 */
package com.lorvoria.editlive.textpane;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.content.ContentState;
import com.lorvoria.editlive.environment.Environment;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.java2.editor.ActionMapBinder;
import com.lorvoria.editlive.java2.editor.FocusKeyInstaller;
import com.lorvoria.editlive.java2.editor.syntax.SyntaxEditorKit;
import com.lorvoria.editlive.tasks.SwingTasks;
import com.lorvoria.editlive.textpane.state.ContentStateHolder;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.data.property.ObservedValue;
import com.lorvoria.functional.data.property.ValueListener;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.version.platform.Platform;

import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;

/**
 * Code view editor pane with optional syntax highlighting, undo support and change tracking.
 */
public final class CodeTextPane extends JEditorPane implements ContentStateHolder {

  private static final Log log = LogFactory.getLog(CodeTextPane.class);

  private final Object stateLock = new Object();

  /**
   * Held per pane; create() assigns the undo listener and setSyntaxHighlighting
   * replaces the document listener.
   */
  private UndoableEditListener undoListener;
  private DocumentListener documentListener;
  private boolean syntaxHighlighting;
  /**
   * While false, document events leave the content state alone; the constructor sets it, and
   * setContent clears it only for the length of a load.
   */
  private boolean ready;
  private ObservedValue<ContentState> contentHolder;
  private final ValueListener<ContentState> contentSource;
  private final Action2 pasteAction;

    /**
   * @param pasteAction Run after paste
   */
  public static CodeTextPane create(final boolean editable, final KeyListener keyHandler,
      final UndoableEditListener _undoListener, final CaretListener caretListener, final Action2 pasteAction,
      final ValueListener<ContentState> contentSource, final Broadcaster broadcaster) {

    final CodeTextPane pane = new CodeTextPane(pasteAction, contentSource);

    pane.setName("textpane");

    SwingUtil.addContextMenu(pane);
    SwingUtil.disableFocusTraversalKeys(pane);
    pane.putClientProperty("lorvoriaCodeView", "true");

    // Has to be assigned before setSyntaxHighlighting, which attaches this listener to the
    // document created by the new kit.
    pane.undoListener = _undoListener;
    // syntaxHighlighting starts false, so this call does switch kits and installs the first
    // document listener.
    pane.setSyntaxHighlighting(true);
    final Font originalFont = pane.getFont();
    // switch to a monospaced font, keeping the current style and size
    pane.setFont(new Font("monospaced", originalFont.getStyle(), originalFont.getSize()));
    pane.addCaretListener(caretListener);

    // Try to steal focus on linux
    pane.addMouseListener(new MouseAdapter() {

      @Override
      public void mousePressed(final MouseEvent e) {
        // On Linux only, a press on a pane without focus briefly shows and hides an off-screen
        // one-pixel frame, then disposes of it.
        if (!pane.hasFocus() && Environment.current.platform == Platform.LINUX) {
          JFrame frame = new JFrame();
          frame.setSize(1, 1);
          frame.setLocation(-100, -100);
          frame.setVisible(true);
          frame.setVisible(false);
          frame.dispose();
        }
      }

    });

    pane.addKeyListener(keyHandler);
    pane.setEditable(editable);
    // install focus keys after the component is constructed
    final Broadcaster b = broadcaster;
    FocusKeyInstaller.installFocusKeys(ActionMapBinder.forComponent(pane, b), pane.getKeymap(), b);

    return pane;
  }

  /**
   * Works by *replacing* the JEditorPane editor kit, moving the listeners to the new document.
   * @param enabled whether syntax highlighting is used
   */
  private void setSyntaxHighlighting(final boolean enabled) {
    // Asking for the current mode returns at once, leaving the existing document, its text and its
    // listeners untouched.
    if (enabled == syntaxHighlighting) {
      return;
    }
    syntaxHighlighting = enabled;

    final Document doc = getDocument();
    // remove listeneres and reapply to the new document
    doc.removeUndoableEditListener(undoListener);
    doc.removeDocumentListener(documentListener);

    // setEditorKit installs a new document, so the listeners are taken off the old one before the
    // switch and added to the new one after it.
    setEditorKit(enabled ? new SyntaxEditorKit() : createDefaultEditorKit());
    final Document docAfterKitSwitch = getDocument();

    docAfterKitSwitch.addUndoableEditListener(undoListener);

    // All three callbacks mark the content modified for any insert, removal or attribute change,
    // unless a load is in progress.
    documentListener = new DocumentListener() {

      public void insertUpdate(final DocumentEvent documentEvent) {
        synchronized (stateLock) {
          if (ready) {
            contentHolder.set(ContentState.modified());
          }
        }
      }

      public void removeUpdate(final DocumentEvent documentEvent) {
        synchronized (stateLock) {
          if (ready) {
            contentHolder.set(ContentState.modified());
          }
        }
      }

      public void changedUpdate(final DocumentEvent documentEvent) {
        synchronized (stateLock) {
          if (ready) {
            contentHolder.set(ContentState.modified());
          }
        }
      }

    };

    docAfterKitSwitch.addDocumentListener(documentListener);

  }

  private CodeTextPane(final Action2 pasteAction, final ValueListener<ContentState> contentSource) {
    this.pasteAction = pasteAction;
    this.contentSource = contentSource;
    setContentSource(ContentState.initial());
    markReady();
  }

  private void setContentSource(final ContentState state) {
    // Each call replaces the holder with a new ObservedValue that reports to the same
    // contentSource listener.
    contentHolder = ObservedValue.create(state, contentSource);
  }

  private void markReady() {
    synchronized (stateLock) {
      ready = true;
    }
  }

  @Override
  public final void paste() {
    // The superclass paste is the task, and pasteAction is passed to SwingTasks.runThen as the
    // follow-up.
    SwingTasks.runThen(new Action2() {

      public void perform() {
        CodeTextPane.super.paste();
      }

    }, new Callback() {

      public void perform(final Object unused) {
        pasteAction.perform();
      }

    });
  }

  public final void setContent(final boolean modified, final String text) {
    synchronized(stateLock) {
      boolean highlight = true;
      try {
          synchronized(stateLock) {
              ready = false;
          }
          setText("");
          // A text of 200000 characters or more loads without syntax highlighting; after a
          // 250000-character load, a later 1000-character load switches highlighting back on.
          if (text.length() >= 200000) {
              // we are now a large document disable syntax highlighting.
              highlight = false;
              log.debug("Large document - turning off syntax highlighting for performance.");
          }
          setSyntaxHighlighting(highlight);
          setText(text);
          // The new state comes from the caller's modified flag, not from the document events
          // caused by loading.
          setContentSource(ContentState.create(false, modified));
      } finally {
          // Runs even if loading throws, so edits are tracked again afterwards.
          markReady();
      }
    }
  }

  @Override
  public final void setText(final String text) {
    // The text is applied through the event-queue helper, with the superclass call made while
    // holding the component tree lock.
    com.lorvoria.threading.swing.EventQueue.invoke((Supplier) new Action2() {

      public void perform() {
        synchronized (getTreeLock()) {
          CodeTextPane.super.setText(text);
        }
      }

    });

  }

  @Override
  public final void setContentState(final ContentState state) {
    synchronized(stateLock) {
        contentHolder.set(state);
    }
  }

  @Override
  public final ContentState getContentState(){
      synchronized(stateLock) {
          return contentHolder.get();
      }
  }
}

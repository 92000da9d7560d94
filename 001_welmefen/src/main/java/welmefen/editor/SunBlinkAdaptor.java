/*
 * Blinks the editor's caret: a java.util.Timer fires every 600 ms from construction on, repaints
 * the owner and queues doUpdateCursor on the Swing event thread, which alternately draws and
 * erases the cursor. Nothing is drawn until setOwner supplies a panel, and destroy cancels the
 * timer.
 */
package welmefen.editor;

import welmefen.app.EditorPanel;

public class SunBlinkAdaptor implements BlinkAdaptor {
    EditorPanel editorPanel;
    java.util.Timer myGlobalTimer;

 final java.lang.Runnable doUpdateCursor = new java.lang.Runnable() {
    private boolean shouldDraw = false;

    public void run() {
    if (editorPanel==null) {
                myGlobalTimer = null;
                return;
            }
            // Flips shouldDraw and tests the new value, so the first run draws.
            if (shouldDraw = !shouldDraw) {
                editorPanel.drawCursor();
            } else {
		editorPanel.eraseCursor();
            }

    }
 };

 java.util.TimerTask updateCursorTask = new java.util.TimerTask() {
    public void run()
    {
      if (editorPanel == null) return;
      editorPanel.repaint();
      javax.swing.SwingUtilities.invokeLater( doUpdateCursor );
    }
 };

 public SunBlinkAdaptor() {
        myGlobalTimer = new java.util.Timer();
        myGlobalTimer.schedule( updateCursorTask, 0, 600 );
 }

  public void setOwner(EditorPanel ep) {
     editorPanel = ep;
  }

  public void destroy() {
     if (myGlobalTimer != null) myGlobalTimer.cancel();
     myGlobalTimer= null;
  }
}

/*
 * Takes the filtered HTML source and loads it into the pane's document through the spell checker's
 * scheduler. It then resets undo, queues a select-all and a refresh, and updates the toolbar.
 * Whether the pane is registered as a listener on the document is recorded before the load and
 * restored afterwards. The base URL is also read from the document before the load and passed
 * along with the new source.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.threading.swing.EventQueue;

import java.net.URL;

import javax.swing.event.DocumentListener;

final class TidyFilterLoader extends Callback {

    final EditorPane editorPane;
    final String source;

    TidyFilterLoader(EditorPane editorPane, String source) {
        this.editorPane = editorPane;
        this.source = source;
    }

    public final void perform(Object result) {
        String filteredSource = (String) result;

        editorPane.getLoadTimer().mark("Tidy Filter");
        EditorPane.log.debug("Source filtered");

        // Remember whether this pane is currently registered as a document listener.
        boolean wasSet = false;
        // Compares by identity, looking for the pane itself among the document's listeners.
        for (DocumentListener d : editorPane.document.getListeners(DocumentListener.class)) {
            if (d == editorPane) {
                wasSet = true;
                break;
            }
        }

        URL base = editorPane.document.getBase();

        // Add an empty body before </html> when the source has none,
        // unless text enclosing is enabled in the configuration.
        if (!editorPane.config.htmlFilter_encloseText()) {
            String lcFilteredSource = filteredSource.toLowerCase();
            // For example, '<html><head></head></html>' becomes
            // '<html><head></head><body></body></html>'. Everything from the first </html> onward
            // is replaced.
            if (!lcFilteredSource.contains("<body") && lcFilteredSource.contains("</html>")) {
                filteredSource = filteredSource.substring(0, lcFilteredSource.indexOf("</html>")) + "<body></body></html>";
            }
        }

        editorPane.getSpellChecker().getScheduler().run(new SetDocumentCommand(this, filteredSource, base));
        // Undo is reset against the document and selection as they are after the load.
        editorPane.undoSupport.resetState(editorPane.currentDocument(), editorPane.currentSelection());
        editorPane.getLoadTimer().mark("Rendering");
        EditorPane.log.debug("Source load complete");

        // restore the document listener state.
        EditorPane.restoreListenerState(editorPane, wasSet);

        if (editorPane.codePane != null) {
            // The select-all is queued only when a code pane exists; the refresh below is always
            // queued.
            EventQueue.invokeLater((Supplier) new SelectAllCommand(this));
        }

        // Both commands are queued with invokeLater rather than run here, whereas updateToolbarNow
        // runs immediately.
        EventQueue.invokeLater((Supplier) new RefreshCommand(this));
        EditorPane.log.debug("Styles combo box loaded");

        editorPane.updateToolbarNow();
    }
}

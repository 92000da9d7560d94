package com.lorvoria.editlive.util.core;

import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.operation.InternalOperation;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.View;

public class TrackChangesUtils {
    public static final String CHANGE_ID_ATTRIBUTE = "changeid";

    private TrackChangesUtils() { }

    /**
     * This builds HTML for a Swing tooltip, with a blank line between operations. An empty
     * collection gives just "<html>".
     */
    public static String getTooltip(Collection operations) {
        StringBuffer result = new StringBuffer();
        result.append("<html>");
        for (Iterator iterator = operations.iterator(); iterator.hasNext();) {
            Operation operation = (Operation) iterator.next();
            result.append("<b>").append(operation.getAuthor()).append("</b>, ");
            result.append(DateUtils.getReadableDate(operation.getDate())).append(":");
            result.append("<br>&nbsp;&nbsp;-&nbsp;").append(operation.getDescription());
            if (iterator.hasNext()) result.append("<br>");
        }
        return result.toString();
    }

    /**
     * Transforms every other operation against the new one and collects the results into
     * newOperations. Merging is only offered when the authors match.
     */
    public static void transformInclude(LorvoriaHTMLDocument document,
                                        InternalOperation internalOperation,
                                        boolean allowMerging,
                                        Collection originalOperations,
                                        Collection newOperations,
                                        Collection extraOperations) throws BadLocationException {
        boolean operationMerged = false;
        for (Object originalOperation : originalOperations) {
            InternalOperation op = (InternalOperation) originalOperation;
            if (op == internalOperation) continue;
            boolean authorsMatch = authorsMatch(internalOperation, op);
            Collection mergedOperations = op.transformInclude(document, internalOperation, allowMerging && authorsMatch, extraOperations);
            // When the returned collection no longer holds the new operation, it has been
            // absorbed, so it is removed from newOperations at the end.
            if (!mergedOperations.contains(internalOperation)) {
                operationMerged = true;

                if (allowMerging && mergedOperations.contains(op)) {
                    // transform date
                    op.setDate(internalOperation.getDate());
                }
                // After the first absorption, merging is disabled, so the new operation joins at
                // most one existing operation.
                allowMerging = false;
            }
            newOperations.addAll(mergedOperations);
        }
        if (operationMerged) newOperations.remove(internalOperation);
    }

    public static boolean authorsMatch(Operation operation1, Operation operation2) {
        String author1 = operation1.getAuthor();
        String author2 = operation2.getAuthor();
        // Null-safe equality: two null authors match.
        return author1 == author2 || author1 != null && author2 != null && author1.equals(author2);
    }

    public static void transformExclude(LorvoriaHTMLDocument document,
                               Operation operation,
                               Collection operations) {
        // Iterator.remove is used so the collection can change during the loop. The operation
        // itself is always kept.
        for (Iterator i = operations.iterator(); i.hasNext();) {
            InternalOperation op = (InternalOperation) i.next();
            if (op == operation) continue;
            if (op.transformExclude(document, operation)) continue;
            i.remove();
        }
    }

    /**
     * Ask user to confirm untracked operation and return true if user presses the 'Yes' button.
     * This method can also return <code>true</code> if OperationManager does not have TrackChanges enabled.
     * @param parentComponent that this warning message does belong to
     * @param manager that describes whether TrackChanges is enabled and if user has to be confirmed about it.
     * @return <code>true</code> if there is no need to ask user for permission, or if user presses the Yes button.
     * <code>false</code> - otherwhise.
     */
    public static boolean confirmUntrackedOperation(JComponent parentComponent, OperationManager manager) {
        // Uses a fixed message number; the overload below lets callers pass another.
        return confirmUntrackedOperationWithMessage(parentComponent, manager, 1525);
    }

    /**
     * Ask user to confirm untracked operation and return true if user presses the 'Yes' button.
     * This method can also return <code>true</code> if OperationManager does not have TrackChanges enabled.
     * This method exists because some requests for the user to confirm the untracked operation
     * pass a different message.
     * @param parentComponent that this warning message does belong to
     * @param manager that describes whether TrackChanges is enabled and if user has to be confirmed about it.
     * @param languageMessageNum language number of the warning message that is going to be displayed.
     * @return <code>true</code> if there is no need to ask user for permission, or if user presses the Yes button.
     * <code>false</code> - otherwhise.
     */
    public static boolean confirmUntrackedOperationWithMessage(JComponent parentComponent, OperationManager manager, int languageMessageNum) {
        final String trackChangesMessage = Languages.getString(languageMessageNum);
        // In testing mode no dialog is shown. The message is stored and the operation is treated
        // as confirmed.
        if (UIUtils.testingMode) {
            UIUtils.errorMessage = trackChangesMessage;
            return true;
        } else if (manager.isTrackChangesEnabled()) {
            int result = JOptionPane.showConfirmDialog(parentComponent,
                                                       trackChangesMessage,
                                                       Languages.getString(1526), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            return result == JOptionPane.YES_OPTION;
        }
        return true;
    }

    public static void paintTrackChangesViewInfo(View v, Graphics g, Rectangle rect) {
        // The view must belong to an LorvoriaHTMLDocument whose style sheet is an LorvoriaStyleSheet, or
        // the casts throw.
        LorvoriaHTMLDocument document = (LorvoriaHTMLDocument) v.getDocument();
        LorvoriaStyleSheet lorvoriaStyleSheet = (LorvoriaStyleSheet) document.getStyleSheet();
        if (lorvoriaStyleSheet.isTrackChangesStrikeThrough(v.getStartOffset(), v.getEndOffset())) {            
            g.setColor(lorvoriaStyleSheet.getTrackChangesColor(v.getStartOffset(), v.getEndOffset()));
            // Integer division: y = 10 and height = 15 draw the line at 17.
            int middleY = rect.y + rect.height / 2;
            g.drawLine(rect.x, middleY, rect.x + rect.width, middleY);
        }
    }

    public static void acceptChangesInRange(EditorCommandHandler edCommand, int startOffset, int endOffset) {
        // The range is passed as a two-element array holding the start and end offsets.
        int[] elementRange = {startOffset, endOffset};
        edCommand.broadcastEvent(new TextEvent(edCommand, 300, elementRange, -1));
    }
}

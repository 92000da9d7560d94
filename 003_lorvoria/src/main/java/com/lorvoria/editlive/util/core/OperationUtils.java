package com.lorvoria.editlive.util.core;

import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.operation.EditOperation;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Action2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.View;

public final class OperationUtils {
    /**
     * Returns an textual description (in HTML form) of the operations of the list of operations.
     *
     * @param operations The operations to describe
     */
    public static String describeOperations(Collection<Operation> operations) {
        // Entries are joined by <br> with none after the last. An empty collection yields just
        // "<html>".
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        for (Iterator<Operation> iter = operations.iterator(); iter.hasNext();) {
            Operation o = iter.next();
            sb.append("<b>");
            sb.append(o.getAuthor());
            sb.append("</b>, ");
            sb.append(DateUtils.getReadableDate(o.getDate()));
            sb.append(":<br>&nbsp;&nbsp;-&nbsp;");
            sb.append(o.getDescription());
            if (iter.hasNext()) {
                sb.append("<br>");
            }
        }
        return sb.toString();
    }

    /**
     * Transforms the specified (candidate) operation (e1) against all other (comparison)
     * operations in candidates, placing the transformed operations in transformed.
     *
     * @param doc Document
     * @param e1 Operation to transform
     * @param sameAuthorDate Whether dates may be updated while transforming against operations of the same author
     * @param candidates Collection of operations to transform against
     * @param transformed Collection of transformed operations to add to
     * @param rejected Operations which do not transform (operations which have been removed)
     */
    public static void transformAll(final EditorDocument doc,
                                    final EditOperation e1,
                                    boolean sameAuthorDate,
                                    final Collection<Operation> candidates,
                                    final Collection<Operation> transformed,
                                    final Collection<Operation> rejected) throws BadLocationException {
        // Set when any transform result lacks e1. e1 is then dropped from "transformed" after the
        // loop.
        boolean rejectedE1 = false;
        for (final Operation o : candidates) {
            // Every candidate must be an EditOperation, or this cast throws.
            final EditOperation e2 = (EditOperation)o;

            // We shouldn't transform an operation with itself
            if (e2 == e1) {
                continue;
            }

            final boolean sameAuthor = sameAuthor(e1, e2);
            // Dates are passed into transform only for the same author, and only until e1 is first
            // rejected.
            final boolean setDate = sameAuthorDate && sameAuthor;
            final Collection<Operation> opsAfterTrans = e2.transform(doc, e1, setDate, rejected);

            if (!opsAfterTrans.contains(e1)) { // e1 was changed
                rejectedE1 = true;
                // Not limited to the same author: e2 takes e1's date whenever it survives the
                // rejection, while date updates are still allowed.
                if (sameAuthorDate && opsAfterTrans.contains(e2)) {
                    e2.setDate(e1.getDate());
                }
                //don't try to set the dates for future transformations
                sameAuthorDate = false;
            }
            // Every transform result is collected, including e1 while it survives.
            transformed.addAll(opsAfterTrans);
        }
        if (rejectedE1) {
            // if any of the transformations rejected e1, e1 is not kept
            transformed.remove(e1);
        }
    }

    /**
     * A null author never matches, not even another null author.
     */
    public static boolean sameAuthor(Operation o1, Operation o2) {
        final String a1 = o1.getAuthor();
        return a1 != null && a1.equals(o2.getAuthor());
    }

    /**
     * Removes in place every operation in coll that does not absorb "operation". The operation
     * itself is kept if present. All entries must be EditOperations.
     */
    public static void retainAbsorbing(final EditorDocument doc,
                                       final Operation operation,
                                       final Collection<Operation> coll) {
        Iterator<Operation> iter = coll.iterator();
        while (iter.hasNext()) {
            EditOperation op = (EditOperation)iter.next();
            if (op == operation) {
                continue;
            }
            if (!op.absorbs(doc, operation)) {
                iter.remove();
            }
        }
    }

    /**
     * If confirmed, performs the
     * specified action with change tracking off.
     *
     * @param comp Context component
     * @param operationManager OperationManager
     * @param documentModifier DocumentModifier
     * @param action Action
     */
    public static void performWithConfirmation(Component comp,
                                               OperationManager operationManager,
                                               DocumentModifier documentModifier,
                                               Action2 action) {
        // With no confirmation the action never runs.
        if (confirmTrackChanges(comp, operationManager)) {
            // Tracking is resumed in finally, so an exception from the action cannot leave it
            // paused.
            documentModifier.pauseTracking();
            try {
                action.perform();
            } finally {
                documentModifier.resumeTracking();
            }
        }
    }

    /**
     * Confirms an action; assumes that if track changes is on,
     * to do an operation would render it off
     *
     * @param comp Context component
     * @param operationManager OperationManager
     *
     * @return true if action should go ahead
     */
    public static boolean confirmTrackChanges(Component comp, OperationManager operationManager) {
        // Uses the default confirmation message code.
        return confirmTrackChanges(comp, operationManager, 1525);
    }

    /**
     * Confirms an action; assumes that if track changes is on,
     * to do an operation would render it off
     *
     * @param comp Context component
     * @param operationManager OperationManager
     * @param confirmMessageCode Language code for confirmation message to show
     *
     * @return true if action should go ahead
     */
    public static boolean confirmTrackChanges(Component comp, OperationManager operationManager, int confirmMessageCode) {
        final String message = Languages.getString(confirmMessageCode);
        // With tracking off there is no prompt, and the action always goes ahead.
        if (!operationManager.isTrackChangesEnabled()) {
            return true;
        }
        // Only Yes proceeds. No, or closing the dialog, returns false.
        return SwingUtil.showOptionDialog(comp, message, Languages.getString(1526), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * Paints a line midway down the specified view with the colour from the associated style sheet.
     *
     * @param view View
     * @param g Graphics
     * @param r Rectangle to paint within
     */
    public static void paintMiddleLine(View view, Graphics g, Rectangle r) {
        // The view's document must be an EditorDocument with an EditorStyleSheet.
        final EditorStyleSheet s = (EditorStyleSheet)((EditorDocument)view.getDocument()).getStyleSheet();
        final int startOffset = view.getStartOffset();
        final int endOffset = view.getEndOffset();
        if (s.isStyledRange(startOffset, endOffset)) {
            Color c = s.getStyleColor(startOffset, endOffset);
            g.setColor(c);
            // Integer division, so y 10 with height 21 gives 20.
            final int midPoint = r.y + r.height/2;
            g.drawLine(r.x, midPoint, r.x + r.width, midPoint);
        }
    }
}

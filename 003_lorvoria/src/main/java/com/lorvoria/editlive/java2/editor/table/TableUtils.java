/*
 * Static helpers for table editing. Five methods hand straight to TableOperations, either at once
 * or wrapped in an Action2 whose perform makes the call later with the captured arguments; the
 * others ask before pausing change tracking, remove a range measured from the document end, and
 * read integer attributes with a default of 1.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.core.context.EditorContext;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.operation.OperationFactory;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.table2.TableOperations;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.OperationUtils;
import com.lorvoria.functional.function.Action2;

import java.awt.Component;
import java.awt.Container;
import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

public final class TableUtils {

    public static enum HorizontalSide { LEFT, RIGHT }
    public static enum VerticalSide { ABOVE, BELOW }


    /**
     * Passes the side and row count through to TableOperations.performCellOperation unchanged.
     */
    public static void insertRow(OperationManager operationManager, EditorPane currentlyFocussedEditorPane,
                                 EditorDocument currentDocument, VerticalSide verticalAlign, int numRows) {
        TableOperations.performCellOperation(operationManager, currentlyFocussedEditorPane, currentDocument, verticalAlign, numRows);
    }

    /**
     * Tracking is paused only when confirmTrackChanges returns true, and that answer is returned
     * so the caller can stop when it is false.
     */
    public static boolean pauseTrackingFor(DocumentModifier modifier, Component parentComponent) {
        final boolean trackingConfirmed = OperationUtils.confirmTrackChanges(parentComponent, modifier.getOperationManager());
        if (trackingConfirmed) modifier.pauseTracking();
        return trackingConfirmed;
    }

    /**
     * Removes the part of the document that starts at startPoint and is as long as the text after endPoint.
     *
     * @param modifier The operation manager that creates and performs the removal
     * @param document The document to remove from
     * @param startPoint The position to start removing from
     * @param endPoint The position whose distance to the document end gives the removal length
     */
    public static void removeRange(OperationManager modifier, EditorDocument document, int startPoint, int endPoint) {
        // For a document of length 100 and endPoint 80 the length is 20, so the removal spans
        // startPoint to startPoint + 20; the manager must also be an OperationFactory or the cast
        // throws.
        final int removeLength = document.getLength() - endPoint;
        modifier.removeOperation(((OperationFactory) modifier).createRemoveOperation(document, startPoint, startPoint + removeLength));
    }

    public static int getIntAttribute(AttributeSet set, Object key) {
        // Undefined keys and values that Integer.parseInt rejects both give 1, e.g. "3" gives 3
        // but " 3" and "abc" give 1.
        if (!set.isDefined(key)) return 1;
        try {
            return Integer.parseInt(set.getAttribute(key).toString());
        } catch (NumberFormatException e) {
            return 1;
        }
    }


    /**
     * Each factory below captures its arguments and runs nothing until perform is called.
     */
    public static Action2 rowAction(final OperationDocumentModifier modifier, final EditorPane editorPane) {
        return new Action2() { public void perform() {
            TableOperations.updateTable(modifier, editorPane);
        }};
    }

    public static Action2 cellAction(final EditorPane editorPane, final EditorDocument document, final OperationDocumentModifier modifier) {
        return new Action2() { public void perform() {
            TableOperations.applyCellAction(editorPane, document, modifier);
        }};
    }

    public static Action2 containerAction(final Collection<Element> selectedUICells, final DocumentModifier modifier, final Container component) {
        return new Action2() { public void perform() {
            TableOperations.deleteColumns(modifier, selectedUICells, component);
        }};
    }

    public static Action2 collectionAction(final Collection<Element> selectedUICells, final OperationDocumentModifier modifier, final EditorContext editorContext) {
        return new Action2() { public void perform() {
            TableOperations.applyCellOperation(modifier, selectedUICells, editorContext);
        }};
    }
}

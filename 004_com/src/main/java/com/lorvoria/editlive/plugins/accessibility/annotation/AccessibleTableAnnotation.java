/*
 * Annotation for table views that joins the table check and the relative-size check into one
 * composite check, so a single annotation reports problems from both.
 */
package com.lorvoria.editlive.plugins.accessibility.annotation;

import com.lorvoria.editlive.plugins.accessibility.checks.AccessibilityCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.AllTableChecks;
import com.lorvoria.editlive.plugins.accessibility.checks.RelativeSizeCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.TableCheck;
import com.lorvoria.editlive.plugins.viewannotations.AnnotationController;

public class AccessibleTableAnnotation extends AccessibleViewAnnotation {

    public AccessibleTableAnnotation(Object accessibilityAnnotationController) {
        // The table check runs on the table element itself, while the composite applies the
        // relative-size check to the table and to its non-table descendants.
        AccessibilityCheck tableCheck = new AllTableChecks(new TableCheck(), new RelativeSizeCheck());
        setAccessibilityCheckAndController(tableCheck, (AnnotationController)accessibilityAnnotationController);
    }

}
// :noTabs=false:collapseFolds=1:indentSize=4:tabSize=4:maxLineLen=100:

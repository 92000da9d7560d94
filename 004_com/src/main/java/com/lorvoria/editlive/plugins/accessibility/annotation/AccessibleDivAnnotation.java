/*
 * Annotation for div views that runs only the relative-size check; the controller arrives as
 * Object and is cast, so any other type fails here with ClassCastException.
 */
package com.lorvoria.editlive.plugins.accessibility.annotation;

import com.lorvoria.editlive.plugins.accessibility.checks.RelativeSizeCheck;
import com.lorvoria.editlive.plugins.viewannotations.AnnotationController;

public class AccessibleDivAnnotation extends AccessibleViewAnnotation {

    public AccessibleDivAnnotation(Object annotationController) {
        setAccessibilityCheckAndController(new RelativeSizeCheck(), (AnnotationController)annotationController);
    }

}
// :noTabs=false:collapseFolds=1:indentSize=4:tabSize=4:maxLineLen=100:

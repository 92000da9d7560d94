/*
 * Annotation for image-like views that runs the alt-text check; the Object argument is cast to
 * AnnotationController, and the check reads its settings from that controller's config when one
 * exists.
 */
package com.lorvoria.editlive.plugins.accessibility.annotation;

import com.lorvoria.editlive.plugins.accessibility.checks.AccessibilityCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.AltTagsCheck;
import com.lorvoria.editlive.plugins.viewannotations.AnnotationController;

public class AccessibleImageAnnotation extends AccessibleViewAnnotation {

    public AccessibleImageAnnotation(Object annotationController) {
        AccessibilityCheck accessibilityCheck = new AltTagsCheck();
        this.setAccessibilityCheckAndController(accessibilityCheck,
                (AnnotationController)annotationController);
    }

}

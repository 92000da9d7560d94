/*
 * Accessibility annotation that runs an ImageAltCheck; the constructor argument must be a
 * TableViewAnnotation, or the cast throws ClassCastException.
 */
package com.lorvoria.editlive.plugins.accessibility.annotation;

import com.lorvoria.editlive.plugins.accessibility.rules.ImageAltCheck;
import com.lorvoria.editlive.plugins.view.TableViewAnnotation;

public class ImageAnnotation extends AccessibilityAnnotation {

    public ImageAnnotation(Object tableViewAnnotation) {
        super();
        attach(new ImageAltCheck(), (TableViewAnnotation)tableViewAnnotation);
    }
}

/*
 * Accessibility annotation that runs a VideoCheck; the constructor argument must be a
 * TableViewAnnotation, or the cast throws ClassCastException.
 */
package com.lorvoria.editlive.plugins.accessibility.annotation;

import com.lorvoria.editlive.plugins.accessibility.rules.VideoCheck;
import com.lorvoria.editlive.plugins.view.TableViewAnnotation;

public class LabelAnnotation extends AccessibilityAnnotation {

    public LabelAnnotation(Object tableViewAnnotation) {
        super();
        attach(new VideoCheck(), (TableViewAnnotation)tableViewAnnotation);
    }
}

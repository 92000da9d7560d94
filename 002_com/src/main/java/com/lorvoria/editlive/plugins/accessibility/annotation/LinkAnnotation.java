/*
 * Accessibility annotation that runs a FrameElementCheck; the constructor argument must be a
 * TableViewAnnotation, or the cast throws ClassCastException.
 */
package com.lorvoria.editlive.plugins.accessibility.annotation;

import com.lorvoria.editlive.plugins.accessibility.rules.FrameElementCheck;
import com.lorvoria.editlive.plugins.view.TableViewAnnotation;

public class LinkAnnotation extends AccessibilityAnnotation {

    public LinkAnnotation(Object tableViewAnnotation) {
        super();
        attach(new FrameElementCheck(), (TableViewAnnotation)tableViewAnnotation);
    }
}

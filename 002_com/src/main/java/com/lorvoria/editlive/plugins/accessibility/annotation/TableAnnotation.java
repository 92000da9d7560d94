/*
 * Accessibility annotation that runs a TableHeaderCheck; the constructor argument must be a
 * TableViewAnnotation, or the cast throws ClassCastException.
 */
package com.lorvoria.editlive.plugins.accessibility.annotation;

import com.lorvoria.editlive.plugins.accessibility.rules.TableHeaderCheck;
import com.lorvoria.editlive.plugins.view.TableViewAnnotation;

public class TableAnnotation extends AccessibilityAnnotation {

    public TableAnnotation(Object tableViewAnnotation) {
        super();
        attach(new TableHeaderCheck(), (TableViewAnnotation)tableViewAnnotation);
    }
}

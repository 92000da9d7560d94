package com.lorvoria.editlive.plugins.accessibility.ui;

import com.lorvoria.editlive.plugins.accessibility.rules.CheckResult;

import java.util.Comparator;

/**
 * Orders by severity, then by document offset when both results have positions. A negative col
 * reverses the whole result.
 */
final class SeverityComparator implements Comparator {
    private int col;

    SeverityComparator(int col) {
        this.col = col;
    }

    public final int compare(Object o1, Object o2) {
        CheckResult i1 = (CheckResult) o1;
        CheckResult i2 = (CheckResult) o2;
        // Compare severity.
        int res = i1.getSeverity().compareTo(i2.getSeverity());
        // If both positions are null, equal severities compare equal and keep the order left by
        // earlier sort passes; a result without a position sorts after one with a position.
        if (res == 0 && i1.getPosition() != null && i2.getPosition() != null) {
            // Compare position.
            res = i1.getPosition().getOffset() - i2.getPosition().getOffset();
        } else if (res == 0 && (i1.getPosition() != null || i2.getPosition() != null)) {
            res = i1.getPosition() == null ? 1 : -1;
        }
        if (col < 0) {
            res = -res;
        }
        return res;
    }
}

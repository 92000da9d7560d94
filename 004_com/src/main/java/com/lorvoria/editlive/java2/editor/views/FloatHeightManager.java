/*
 * Holds the current FloatHeight as a mutable slot; each change swaps in a new immutable value, so
 * heights stay clamped at zero.
 */
package com.lorvoria.editlive.java2.editor.views;

import javax.swing.text.View;

public class FloatHeightManager {

    private FloatHeight fh = FloatHeight.none();

    void reset() {
        this.fh = FloatHeight.none();
    }

    public FloatHeight get() {
        return fh;
    }

    public void set(FloatHeight fh) {
        this.fh = fh;
    }

    void subtract(float v) {
        set(this.fh.subtractBoth(v));
    }

    void addRight(float v) {
        this.fh = this.fh.addRight(v);
    }

    void addLeft(float v) {
        this.fh = this.fh.addLeft(v);
    }

    /**
     * The int height is widened to float.
     */
    public void setLeft(int heightLeft) {
        this.fh = this.fh.setLeft(heightLeft);
    }

    public void setRight(int heightRight) {
        this.fh = this.fh.setRight(heightRight);
    }

    public float left() {
        return this.fh.left;
    }

    public double right() {
        return this.fh.right;
    }

    float addAffectsOfClearAttribute(View view) {
        return addAffectsOfClearAttribute(FloatHeightCalculator.getClearState(view));
    }

    /**
     * The removed height is read before the reset; reversing the steps would always return 0 for
     * the cleared side. E.g. (20, 50) with state 1 returns 50 and leaves (0, 0).
     */
    private float addAffectsOfClearAttribute(int clearState) {
        float fhBeforeClearing = FloatHeightCalculator.getFhBeforeClearing(clearState, this.fh);
        this.fh = FloatHeightCalculator.adjustFhForClear(clearState, this.fh);
        return fhBeforeClearing;
    }

    void updateHeightForFloatingDivs(View sibling) {
        this.fh = FloatHeightCalculator.updateHeightForFloatingDivs(sibling, this.fh);
    }
}

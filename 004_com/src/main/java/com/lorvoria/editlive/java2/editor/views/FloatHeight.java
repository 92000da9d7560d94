/*
 * Holds an immutable pair of float heights for the left and right sides, never below zero. Every
 * operation returns a new instance built through floatHeight, which clamps each side at 0.
 */
package com.lorvoria.editlive.java2.editor.views;

public class FloatHeight {

    private static final float ZERO = 0;

    public final float left;
    public final float right;

    private FloatHeight(float left, float right) {
        this.left = left;
        this.right = right;
    }

    public static FloatHeight none() {
        return floatHeight(ZERO, ZERO);
    }

    public static FloatHeight floatHeight(float left, float right) {
        // Negative inputs clamp to zero; e.g. floatHeight(-3, 5) gives left 0, right 5.
        return new FloatHeight(limit0(left), limit0(right));
    }


    public FloatHeight reset() {
        return none();
    }

    public FloatHeight resetLeft() {
        return setLeft(ZERO);
    }

    public FloatHeight resetRight() {
        return setRight(ZERO);
    }

    public FloatHeight setLeft(float l) {
        return floatHeight(l, right);
    }

    public FloatHeight setRight(float r) {
        return floatHeight(left, r);
    }

    public FloatHeight addLeft(float l) {
        return setLeft(left + l);
    }

    public FloatHeight addRight(float r) {
        return setRight(right + r);
    }

    /**
     * Applied side by side through addLeft and addRight, each clamped on its own.
     */
    public FloatHeight add(float left, float right) {
        return addLeft(left).addRight(right);
    }

    public FloatHeight addBoth(float f) {
        return add(f, f);
    }

    /**
     * E.g. (3, 10).subtractBoth(4) adds -4 to each side and gives (0, 6), not (-1, 6).
     */
    public FloatHeight subtractBoth(float f) {
        return addBoth(-f);
    }

    public float maxHeight() {
        return Math.max(left, right);
    }

    private static float limit0(float v) {
        return Math.max(ZERO, v);
    }
}

/*
 * Pure static helpers that read a view's clear state, apply it to a FloatHeight, and add a
 * floating sibling's height to its side. Clear state 0 leaves heights alone; 1 uses and resets
 * both sides; 2 uses and resets the right side; 3 uses and resets the left side. Any other code
 * behaves like 0.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.util.core.reflection.Caster;
import com.lorvoria.editlive.util.gui.ViewUtils;
import com.lorvoria.functional.closures.F;

import javax.swing.text.View;

public class FloatHeightCalculator {
    private FloatHeightCalculator() {}


    /**
     * A view that is not a ClearView yields 0, the code that leaves heights untouched.
     */
    public static int getClearState(View view) {
        Class c = clearViewClass;
        if (c == null) {
            c = new ClearView[0].getClass().getComponentType();
            clearViewClass = c;
        }
        return (Integer) Caster.asInstanceOf(view, c).mapOr(
                new F<ClearView, Integer>() {

                    public Integer apply(ClearView clearView) {
                        return Integer.valueOf(clearView.getClearState());
                    }
                }
                , Integer.valueOf(0));

    }

    /**
     * Gives the height that the clear state removes; e.g. state 1 with (20, 50) returns 50, and
     * state 3 returns 20.
     */
    public static float getFhBeforeClearing(int clearState, FloatHeight fh) {
        switch (clearState) {
            case 0: return 0;
            case 1: return fh.maxHeight();
            case 2: return fh.right;
            case 3: return fh.left;
        }
        return 0;
    }

    /**
     * Partner of getFhBeforeClearing: it resets the same sides that method reads, so reading must
     * come before this call.
     */
    public static FloatHeight adjustFhForClear(int clearState, FloatHeight fh) {
        switch (clearState) {
            case 0: return fh;
            case 1: return fh.reset();
            case 2: return fh.resetRight();
            case 3: return fh.resetLeft();
        }
        return fh;
    }

    /**
     * A sibling that is not a FloatableView returns fh unchanged; a floating one adds its
     * preferred Y span to its side, e.g. a left float of span 30 turns (10, 0) into (40, 0).
     */
    public static FloatHeight updateHeightForFloatingDivs(View sibling, FloatHeight fh) {
        Class c = floatableViewClass;
        if (c == null) {
            c = new FloatableView[0].getClass().getComponentType();
            floatableViewClass = c;
        }
        return (FloatHeight) Caster.asInstanceOf(sibling, c).mapOr(
                updateFloatedSideF(fh),
                fh);
    }

    static Class clearViewClass;
    private static FloatHeight updateFloatedSide(FloatableView fv, FloatHeight fh) {
        float span = ViewUtils.getPreferredYSpan(fv.getView());
        return fv.isOnLeft() ? fh.addLeft(span) : fh.addRight(span);
    }

    private static F<FloatableView, FloatHeight> updateFloatedSideF(final FloatHeight fh) {
        return new F<FloatableView, FloatHeight>() {

            public FloatHeight apply(FloatableView fv) {
                return updateFloatedSide(fv, fh);
            }
        };
    }

    static Class floatableViewClass;
    /**
     * Fails with a message naming the view when it is not a FloatableView.
     */
    private static boolean isOnLeft(View v) {
        Class c = floatableViewClass;
        if (c == null) {
            c = new FloatableView[0].getClass().getComponentType();
            floatableViewClass = c;
        }
        FloatableView fv = (FloatableView) Caster.asInstanceOfOrDie(v, c,
                new StringBuffer().append("Was not a floatable view ").append(v).toString());
        return fv.isOnLeft();
    }

}

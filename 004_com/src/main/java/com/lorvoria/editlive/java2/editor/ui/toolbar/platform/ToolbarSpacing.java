/*
 * Holds fixed toolbar inset sizes as two enum-style constant sets, one default and one for Mac.
 * Each set gives an int for TOP, BOTTOM, LEFT and RIGHT. The classes extend Enum_ and rebuild the
 * usual enum members by hand: the name and ordinal go to the base class, values() returns the
 * constants in declaration order, and valueOf looks them up by name.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar.platform;

import com.lorvoria.net.sf.retrotranslator.runtime.java.lang.Enum_;

public final class ToolbarSpacing
{
    /**
     * Don't let anyone instantiate this class - private constructor
     */
    private ToolbarSpacing()
    {
    }

    /**
     * Contains the spacing used around ToolBars
     *
     */
    public final static class TOOLBAR_INSETS_DEFAULT extends Enum_<TOOLBAR_INSETS_DEFAULT>
    {
        /**
         * Ordinals must match each constant's position in VALUES. The default set pads top, bottom
         * and left by 3 and leaves the right side at 0.
         */
        public final static TOOLBAR_INSETS_DEFAULT TOP = new TOOLBAR_INSETS_DEFAULT("TOP", 0, 3);
        public final static TOOLBAR_INSETS_DEFAULT BOTTOM = new TOOLBAR_INSETS_DEFAULT("BOTTOM", 1, 3);
        public final static TOOLBAR_INSETS_DEFAULT LEFT = new TOOLBAR_INSETS_DEFAULT("LEFT", 2, 3);
        public final static TOOLBAR_INSETS_DEFAULT RIGHT = new TOOLBAR_INSETS_DEFAULT("RIGHT", 3, 0);

        private final int intVal;

        /**
         * Declared after the constants because static fields initialize in textual order; placed
         * earlier, the array would hold nulls.
         */
        private final static TOOLBAR_INSETS_DEFAULT[] VALUES = {TOP, BOTTOM, LEFT, RIGHT};

        public static TOOLBAR_INSETS_DEFAULT[] values()
        {
            // The array is cloned so a caller that changes the returned array cannot alter the
            // shared VALUES.
            return VALUES.clone();
        }

        public static TOOLBAR_INSETS_DEFAULT valueOf(String name)
        {
            // Looks a constant up by its name; for example, "LEFT" yields the constant whose
            // intVal() is 3.
            return Enum_.valueOf(TOOLBAR_INSETS_DEFAULT.class, name);
        }

        private TOOLBAR_INSETS_DEFAULT(String s, int ordinal, int intVal)
        {
            super(s, ordinal);
            this.intVal = intVal;
        }

        public int intVal()
        {
            return intVal;
        }
    }

    public final static class TOOLBAR_INSETS_MAC extends Enum_<TOOLBAR_INSETS_MAC>
    {
        /**
         * Mac spacing is 6 on top, 7 on the left, and 0 on the bottom and right.
         */
        public final static TOOLBAR_INSETS_MAC TOP = new TOOLBAR_INSETS_MAC("TOP", 0, 6);
        public final static TOOLBAR_INSETS_MAC BOTTOM = new TOOLBAR_INSETS_MAC("BOTTOM", 1, 0);
        public final static TOOLBAR_INSETS_MAC LEFT = new TOOLBAR_INSETS_MAC("LEFT", 2, 7);
        public final static TOOLBAR_INSETS_MAC RIGHT = new TOOLBAR_INSETS_MAC("RIGHT", 3, 0);

        private final int intVal;

        /**
         * Follows the same declaration-order rule as the default set.
         */
        private final static TOOLBAR_INSETS_MAC[] VALUES = {TOP, BOTTOM, LEFT, RIGHT};

        public static TOOLBAR_INSETS_MAC[] values()
        {
            return VALUES.clone();
        }

        public static TOOLBAR_INSETS_MAC valueOf(String name)
        {
            return Enum_.valueOf(TOOLBAR_INSETS_MAC.class, name);
        }

        private TOOLBAR_INSETS_MAC(String s, int ordinal, int intVal)
        {
            super(s, ordinal);
            this.intVal = intVal;
        }

        public int intVal()
        {
            return intVal;
        }
    }

}

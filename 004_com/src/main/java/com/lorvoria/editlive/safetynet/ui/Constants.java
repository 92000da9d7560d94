package com.lorvoria.editlive.safetynet.ui;

/**
 * A collection of constants to be used for formatting the BSOD
 * panel.
 */
final class Constants {

    /** The white space at the top of the dialog (pixels). */
    public static final int TOP_MARGIN = 5;
    /** The white space at the bottom of the dialog (pixels). */
    public static final int BOTTOM_MARGIN = 5;
    /** The white space down the left side of the dialog (pixels). */
    public static final int LEFT_MARGIN = 10;

    /** The white space down the right side of the dialog (pixels). */
    public static final int RIGHT_MARGIN = 2;
    /** The white space above the header (pixels). */
    public static final int ABOVE_HEADER_MARGIN = 20;
    /** The white space between each of the parts of the header (pixels). */
    public static final int BETWEEN_HEADER_MARGIN = 10;

    /** The white space below the header (pixels). */
    public static final int BELOW_HEADER_MARGIN = 10;

    /** Not instantiable. */
    private Constants() {
    }

}

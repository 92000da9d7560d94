/*
 * Declares a final type with no members that other code cannot instantiate.
 */
package com.lorvoria.editlive.java2.images;

public final class ImageMarker {
    /**
     * Private constructor stops any instance being created outside this class.
     */
    private ImageMarker() {
    }
}

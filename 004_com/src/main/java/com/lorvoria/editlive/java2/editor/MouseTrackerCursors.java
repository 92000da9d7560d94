package com.lorvoria.editlive.java2.editor;

import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.functional.factory.Thunks;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * This is a static helper and is never instantiated.
 */
public class MouseTrackerCursors {

    private MouseTrackerCursors() {
    }

    /**
        Answers a Thunk that is materalized when required with the best cursor available for the screen.

        @param namePrefix - the prefix for the small and large cursor names, which is appended with "32.gif" or ".gif"
        @param large - the x and y position of the hot spot for the large cursor
        @param small - the x and y position of the hot spot for the small cursor
    */
    public static Thunk<Cursor> bestLazyCursor(final String namePrefix, final Point large, final Point small) {
        // The cached thunk loads the image on the first get and reuses that cursor afterwards.
        // Nothing is loaded when the cursor is created.
        return Thunks.cached(new Thunk<Cursor>() {
            @Override
            public Cursor get() {
                return bestCursor(namePrefix, large, small);
            }
        });
    }

    public static Cursor bestCursor(String namePrefix, Point large, Point small) {
        // Any best size wider than 16 uses the 32-pixel image with the large hot spot. Otherwise
        // the small image and small hot spot are used.
        return bestCursorSize() > 16
                ? createCursor(namePrefix + "32.gif", large)
                : createCursor(namePrefix + ".gif", small);
    }

    public static int bestCursorSize() {
        // Toolkit reports 0 when custom cursors are unsupported, which selects the small image.
        return Toolkit.getDefaultToolkit().getBestCursorSize(32, 32).width;
    }

    public static Cursor createCursor(String name, Point hotspot) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Images are resolved under images/ relative to LorvoriaEditorKit's package. The file name
        // also serves as the cursor's name.
        Image cursorImage = toolkit.createImage(LorvoriaEditorKit.class.getResource("images/" + name));
        return toolkit.createCustomCursor(cursorImage, hotspot, name);
    }

}

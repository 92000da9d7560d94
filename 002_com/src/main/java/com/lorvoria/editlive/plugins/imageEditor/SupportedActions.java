/*
 * Lists the eight action names the image editor handles; lookups ignore case, so "CROP" matches
 * "crop".
 */
package com.lorvoria.editlive.plugins.imageEditor;

import com.lorvoria.collections.CaseInsensitiveSet;

import java.util.Arrays;
import java.util.Set;

public final class SupportedActions {
    static final Set<String> names = new CaseInsensitiveSet(Arrays.asList("crop", "rotateCCW", "rotateCW", "flipVertical",
            "flipHorizontal", "reflect", "dropShadow", "roundedCorners"));
}

/*
 * Defines the six preset widths offered by the image size menu, 320 to 1440 pixels in ascending
 * order, each with a localized label and an icon.
 */
package com.lorvoria.editlive.java2.editor.imagesize;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

public final class ImageSizeOptions {

    public static final List<MenuEntry> ENTRIES = Arrays.asList(
            createEntry(1663, Icons.width320Icon(), 320),
            createEntry(1664, Icons.width480Icon(), 480),
            createEntry(1665, Icons.width768Icon(), 768),
            createEntry(1666, Icons.width1024Icon(), 1024),
            createEntry(1667, Icons.width1280Icon(), 1280),
            createEntry(1668, Icons.width1440Icon(), 1440)
    );

    private static MenuEntry createEntry(int labelKey, Icon icon, int width) {
        // The label is HTML: the localized name, a line break, then the width in grey, such as
        // "320px" for the first entry. Labels are resolved once, when the class initializes.
        return MenuEntry.create("<html>" + Languages.getString(labelKey) + " <br> " + "<font color='#808080'>" + width + "px" + "</font>", icon, width);
    }

}

/*
 * Defines the fixed list of six preset sizes in ascending pixel order, each made from a localised
 * message, an icon and its pixel value.
 */
package com.lorvoria.editlive.java2.editor.fontsize;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

/**
 * A simple factory for building {@link FontSizeOption}s.
 */
public final class FontSizeOptions {

  public static final List<FontSizeOption> SIZES = Arrays.asList(
    createSizeOption(1663, Icons.size320Icon(), 320),
    createSizeOption(1664, Icons.size480Icon(), 480),
    createSizeOption(1665, Icons.size768Icon(), 768),
    createSizeOption(1666, Icons.size1024Icon(), 1024),
    createSizeOption(1667, Icons.size1280Icon(), 1280),
    createSizeOption(1668, Icons.size1440Icon(), 1440)
  );

  private static FontSizeOption createSizeOption(int msgId, Icon icon, int id) {
    // The label is HTML: the message text, a line break, then the pixel value in a coloured font,
    // so 320 gives a second line reading 320px.
    StringBuilder sb = new StringBuilder("<html>")
      .append(Languages.getString(msgId))
      .append(" <br> <font color='#808080'>")
      .append(id)
      .append("px</font>");
    return FontSizeOption.create(sb.toString(), icon, id);
  }
}

/*
 * Pairs each list preset with a localised label and optional preview icons to show the user.
 * orderedChoices and unorderedChoices each build a fresh list: first the default preset, which has
 * no icons, then one entry per styled preset. The suppliers defer that build until each get call.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.either.Option2;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.geom.IntSize;
import com.lorvoria.functional.function.Supplier;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

/**
 * A {@code ListPreset} and some metadata to tell the user how the list numbering will look.
 */
public final class ListStyleChoice {

  public final String label;
  public final Option2<Icon> icon;
  public final Option2<Icon> alternateIcon;
  public final ListPreset preset;

  public static final IntSize previewSize = IntSize.of(80, 80);

  public static final IntSize selectionSize = IntSize.of(86, 86);

  private ListStyleChoice(String label, Option2<Icon> icon, Option2<Icon> alternateIcon, ListPreset preset) {
    this.label = label;
    this.icon = icon;
    this.alternateIcon = alternateIcon;
    this.preset = preset;
  }

  /**
   * Calls Languages.getString on every build, so the label is looked up each time a list is
   * created, not stored once.
   */
  private static ListStyleChoice create(int stringID, ListPreset preset, Option2<Icon> icon, Option2<Icon> alternateIcon) {
    return new ListStyleChoice(Languages.getString(stringID), icon, alternateIcon, preset);
  }

  private static ListStyleChoice createWithIcons(int stringID, ListPreset preset, Icon icon, Icon alternateIcon) {
    return create(stringID, preset, Option2.some(icon), Option2.some(alternateIcon));
  }

  private static ListStyleChoice createWithoutIcons(int stringID, ListPreset preset) {
    return create(stringID, preset, Option2.<Icon>none(), Option2.<Icon>none());
  }

  /**
   * Returns a fixed-size list from Arrays.asList, so callers cannot add or remove entries. The
   * entries keep the order written here.
   */
  public static List<ListStyleChoice> orderedChoices() {
    return Arrays.asList(
            createWithoutIcons(1649, ListPreset.olDefault),
            createWithIcons(1631, ListPreset.olDecimal, Icons.decimalIcon(), Icons.decimalAlternateIcon()),
            createWithIcons(1633, ListPreset.olUpperAlpha, Icons.upperAlphaIcon(), Icons.upperAlphaAlternateIcon()),
            createWithIcons(1632, ListPreset.olLowerAlpha, Icons.lowerAlphaIcon(), Icons.lowerAlphaAlternateIcon()),
            createWithIcons(1635, ListPreset.olUpperRoman, Icons.upperRomanIcon(), Icons.upperRomanAlternateIcon()),
            createWithIcons(1634, ListPreset.olLowerRoman, Icons.lowerRomanIcon(), Icons.lowerRomanAlternateIcon())
    );
  }

  /**
   * Only ul presets appear here, and ulDefault again has neither icon nor alternate icon.
   */
  public static List<ListStyleChoice> unorderedChoices() {
    return Arrays.asList(
          createWithoutIcons(1648, ListPreset.ulDefault),
          createWithIcons(1628, ListPreset.ulDisc, Icons.discIcon(), Icons.discAlternateIcon()),
          createWithIcons(1629, ListPreset.ulCircle, Icons.circleIcon(), Icons.circleAlternateIcon()),
          createWithIcons(1630, ListPreset.ulSquare, Icons.squareIcon(), Icons.squareAlternateIcon())
    );
  }

  /**
   * Each get calls orderedChoices again, so labels and icons are fetched anew and not cached.
   */
  public final static Supplier<List<ListStyleChoice>> orderedChoicesSupplier = new Supplier<List<ListStyleChoice>>() {
    @Override public List<ListStyleChoice> get() { return orderedChoices(); }
  };

  public final static Supplier<List<ListStyleChoice>> unorderedChoicesSupplier = new Supplier<List<ListStyleChoice>>() {
    @Override public List<ListStyleChoice> get() { return unorderedChoices(); }
  };

}

/*
 * Describes the list styles an editor can offer. Each ListStyle pairs a ListStyleType with a label
 * from Languages and optional primary and secondary icons. The private create overloads resolve
 * the label key and wrap icons in Option. orderedStyles and unorderedStyles build the fixed
 * catalogues, and the two suppliers defer that building until get is called.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.geometry.dimension.Size;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.fn.data.either.Option;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

/**
 * All fields are final and set only by the private constructor, so instances come only from the
 * create overloads below.
 */
public final class ListStyle {
  public final String label;
  public final Option<Icon> icon;
  public final Option<Icon> secondaryIcon;
  public final ListStyleType style;

  private ListStyle(String label, Option<Icon> icon, Option<Icon> secondaryIcon, ListStyleType style) {
    this.label = label;
    this.icon = icon;
    this.secondaryIcon = secondaryIcon;
    this.style = style;
  }

  /**
   * The label text is resolved here, once per instance, and the stored label never rereads
   * Languages.
   */
  private static ListStyle create(int labelKey, ListStyleType style, Option<Icon> icon, Option<Icon> secondaryIcon) {
    return new ListStyle(Languages.getString(labelKey), icon, secondaryIcon, style);
  }

  private static ListStyle create(int labelKey, ListStyleType style, Icon icon, Icon secondaryIcon) {
    return create(labelKey, style, Option.of(icon), Option.of(secondaryIcon));
  }

  /**
   * Default entries carry no icons, so anyone reading icon or secondaryIcon must handle an empty
   * Option.
   */
  private static ListStyle create(int labelKey, ListStyleType style) {
    return create(labelKey, style, Option.none(), Option.none());
  }

  public static final Size smallIconSize = Size.of(80, 80);
  public static final Size largeIconSize = Size.of(86, 86);

	/**
	 * Each call builds new ListStyle objects in a new fixed-size list: Arrays.asList allows set,
	 * but add or remove throw UnsupportedOperationException. The default style comes first.
	 */
	public static List<ListStyle> orderedStyles() {
		return Arrays.asList(
        create(1649, ListStyleType.olDefault),
        create(1631, ListStyleType.olDecimal, Icons.decimalIcon(), Icons.decimalSecondaryIcon()),
        create(1633, ListStyleType.olUpperAlpha, Icons.upperAlphaIcon(), Icons.upperAlphaSecondaryIcon()),
        create(1632, ListStyleType.olLowerAlpha, Icons.lowerAlphaIcon(), Icons.lowerAlphaSecondaryIcon()),
        create(1635, ListStyleType.olUpperRoman, Icons.upperRomanIcon(), Icons.upperRomanSecondaryIcon()),
        create(1634, ListStyleType.olLowerRoman, Icons.lowerRomanIcon(), Icons.lowerRomanSecondaryIcon())
    );
	}

  public static List<ListStyle> unorderedStyles() {
    return Arrays.asList(
        create(1648, ListStyleType.ulDefault),
        create(1628, ListStyleType.ulDisc, Icons.discIcon(), Icons.discSecondaryIcon()),
        create(1629, ListStyleType.ulCircle, Icons.circleIcon(), Icons.circleSecondaryIcon()),
        create(1630, ListStyleType.ulSquare, Icons.squareIcon(), Icons.squareSecondaryIcon())
    );
  }

  /**
   * get rebuilds the list on every call instead of caching it, so each caller gets its own
   * instances and freshly looked-up labels.
   */
  public static final Supplier<List<ListStyle>> orderedSupplier = new Supplier<List<ListStyle>>() {
    public List<ListStyle> get() {
      return orderedStyles();
    }
  };

  public static final Supplier<List<ListStyle>> unorderedSupplier = new Supplier<List<ListStyle>>() {
    public List<ListStyle> get() {
      return unorderedStyles();
    }
  };
}

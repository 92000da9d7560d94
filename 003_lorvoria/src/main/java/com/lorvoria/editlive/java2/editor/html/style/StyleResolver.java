/*
 * Builds the list of attribute sets that style one Swing HTML document element. These sets are
 * style-sheet rules for its tag, a default blue underlined look and :link rules for anchors with
 * an href, and CSS declarations converted from presentational HTML attributes such as width,
 * bgcolor, border and align. resolveStyles is the entry point: branch elements and HR go through
 * resolveBlockStyles, while other leaves also walk the pairs from CssAttributes.resolveAttributes,
 * whose keys may be nested HTML tags. Both paths send attributes through addAttributeStyle, which
 * maps each HTML attribute to CSS by tag and uses putStyle to convert values with the style sheet.
 * Results are gathered by prepending onto an FList, so sets found later sit ahead of earlier ones.
 */
package com.lorvoria.editlive.java2.editor.html.style;

import com.lorvoria.collections.immutable.Pair;
import com.lorvoria.editlive.cssstyle.CssAttributeConverter;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.attr.CssAttributes;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.css.BorderSides;
import com.lorvoria.editlive.java2.editor.OperationStyleSheet;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.FList;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Resolves the style declarations that apply to a document element.
 */
public final class StyleResolver {

  /**
   * One shared instance is prepended for every link in every call, so modifying it changes the
   * link default everywhere.
   */
  private static MutableAttributeSet linkStyle = new AttributeSetImpl();

  static {
    linkStyle.addAttribute(CSS.Attribute.COLOR, "blue");
    linkStyle.addAttribute(CSS.Attribute.TEXT_DECORATION, "underline");
  }

  /**
   * Calculates a list of style declarations for a given element.
   */
  static List<AttributeSet> resolveStyles(final Element element, final OperationStyleSheet styleSheet) {
    // A null element yields an empty list rather than failing.
    if (element == null) {
      return Collections.emptyList();
    }

    final Element elm;
    {
      Object name = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
      // HR elements are leaves but are resolved like blocks
      if (!element.isLeaf() || name == HTML.Tag.HR) {
        // Block resolution only passes each pair to addAttributeStyle, which ignores nested-tag
        // keys, so link styling and nested-tag rules apply only on the leaf path below.
        return resolveBlockStyles(element, styleSheet);
      }

      elm = element;
    }

    final AttributeSet elmAttrs = elm.getAttributes();
    final HTML.Tag tag = ElementUtils.getTag(elm);
    // Pairs whose key is an HTML.Tag carry that tag's attributes as their value; any other key is
    // a plain attribute of the element itself.
    final Pair<?, ?>[] attributePairs = CssAttributes.resolveAttributes(elmAttrs);

    // Prepending means the finished list runs in reverse order of discovery. For a link, the sets
    // come out as tag attributes, a:link rule, A rule, then linkStyle.
    FList<AttributeSet> styles = FList.empty();

    // Ensures the element's own tag rule is added exactly once. It is added at the first plain
    // attribute, or after the loop if there is none.
    boolean resolvedTagStyle = false;
    // Collects plain attributes between nested tags and is created only when one appears. A nested
    // tag closes the current run so ordering between runs and tags is kept.
    AttributeSetImpl attrStyle = null;

    for (final Pair<?, ?> attrPair: attributePairs) {
      final Object tagOrAttr = attrPair.a();

      final Object attrValue = attrPair.b();

      if (tagOrAttr instanceof HTML.Tag) {
        final HTML.Tag nestedTag = (HTML.Tag)tagOrAttr;

        final AttributeSet nestedAttrSet = (AttributeSet)attrValue;

        // Close the pending plain-attribute run before this tag's sets, dropping it if it
        // converted to nothing.
        if (attrStyle != null) {
          if (!attrStyle.hasNoAttributes()) {
            styles = styles.prepend(attrStyle);
          }
          attrStyle = null;
        }

        // An A without href is styled only by its rule and attributes, not as a link.
        final boolean isLink = nestedTag == HTML.Tag.A && nestedAttrSet.isDefined(HTML.Attribute.HREF);

        if (isLink) {
          styles = styles.prepend(linkStyle);
        }

        final Style rule = styleSheet.getRule(nestedTag, elm);
        if (rule != null) {
          styles = styles.prepend(rule);
        }

        if (isLink) {
          // Builds the selector from the anchor's class, for example class nav gives a.nav:link
          // and no class gives a:link.
          final StringBuilder sb = new StringBuilder();
          sb.append('a');

          if (nestedAttrSet.isDefined(HTML.Attribute.CLASS)) {
            sb.append('.');
            sb.append((String)nestedAttrSet.getAttribute(HTML.Attribute.CLASS));
          }

          sb.append(":link");

          Style aLinkRule = styleSheet.getRule(sb.toString());

          {
            // Only use the rule when its name matches the requested selector.
            boolean goodRule = false;

            if (aLinkRule != null) {
              final Object ruleStyleName = aLinkRule.getAttribute(StyleConstants.NameAttribute);
              if (ruleStyleName != null) {
                final String ruleStyleName2 = ruleStyleName.toString();

                if (sb.toString().equals(ruleStyleName2)) {
                  goodRule = true;
                }
              }
            }

            // A returned rule whose NameAttribute does not equal the selector string is discarded.
            aLinkRule = goodRule ? aLinkRule: null;
          }

          final Maybe<Style> srcLinkStyle = aLinkRule != null ? Maybe.just(aLinkRule) : Maybe.<Style>nothing();

          // Runs once when a matching :link rule was found and not at all otherwise.
          for (final Style rule2: srcLinkStyle) {
            styles = styles.prepend(rule2);
          }
        }

        // Converts the nested tag's own attributes, such as an href anchor's class or a font's
        // color and face, into one set.
        final AttributeSetImpl tagStyle = new AttributeSetImpl();

        addTagStyles(nestedTag, nestedAttrSet, styleSheet, tagStyle);

        if (!tagStyle.hasNoAttributes()) {
          styles = styles.prepend(tagStyle);
        }
      } else {
        // The element's tag rule is placed just before its first plain attribute run, after any
        // nested tags seen so far.
        if (!resolvedTagStyle) {
          resolvedTagStyle = true;
          final Style rule = styleSheet.getRule(tag, elm);
          if (rule != null) {
            styles = styles.prepend(rule);
          }
        }

        if (attrStyle == null) {
          attrStyle = new AttributeSetImpl();
        }

        // Plain attributes are mapped using the element's tag, not a nested tag.
        addAttributeStyle(tag, styleSheet, attrStyle, tagOrAttr, attrValue);
      }
    }

    // No plain attributes were seen, so the tag rule goes after all nested-tag sets.
    if (!resolvedTagStyle) {
      final Style rule = styleSheet.getRule(tag, elm);
      if (rule != null) {
        styles = styles.prepend(rule);
      }
    }

    // Flush the last run, which no nested tag closed.
    if (attrStyle != null && !attrStyle.hasNoAttributes()) {
      styles = styles.prepend(attrStyle);
    }

    return styles.toList();
  }

  /**
   * Calculates a list of style declarations for a branch element.
   */
  private static List<AttributeSet> resolveBlockStyles(final Element element, final OperationStyleSheet styleSheet) {
    final AttributeSet attrs = element.getAttributes();
    final HTML.Tag tag = ElementUtils.getTag(element);
    final Pair<?, ?>[] attributePairs = CssAttributes.resolveAttributes(attrs);

    FList<AttributeSet> styles = FList.empty();

    // Table cells take padding from the CELLPADDING attribute of their table. That padding goes
    // first, so the cell's rule and attributes sit ahead of it in the list.
    if (ElementUtils.isATableCell(element)) {
      // Account for a cell padding
      final Element table = ElementUtils.getTableAncestor(element);
      final Object padding = table.getAttributes().getAttribute(HTML.Attribute.CELLPADDING);

      if (padding != null) {
        final AttributeSet padAttr = CssAttributeConverter.convertPadding(styleSheet, padding.toString());
        styles = styles.prepend(padAttr);
      }
    }

    {
      // Unlike the leaf path, the tag rule is always added here, before the attribute set.
      final Style rule = styleSheet.getRule(tag, element);
      if (rule != null) {
        styles = styles.prepend(rule);
      }
    }

    final AttributeSetImpl attrStyle = new AttributeSetImpl();

    // All attributes go into one set. Nested-tag keys match neither branch in addAttributeStyle
    // and are dropped.
    for (final Pair<?, ?> attrPair: attributePairs) {
      final Object attrName = attrPair.a();
      final Object attrValue = attrPair.b();
      addAttributeStyle(tag, styleSheet, attrStyle, attrName, attrValue);
    }

    if (!attrStyle.hasNoAttributes()) {
      styles = styles.prepend(attrStyle);
    }

    return styles.toList();
  }

  /**
   * Adds the css styles for every attribute of a set.
   */
  private static void addTagStyles(
      final HTML.Tag tag
    , final AttributeSet attrs
    , final OperationStyleSheet styleSheet
    , final AttributeSetImpl ruleSet) {
    // Every attribute of the nested tag is passed on, including names with no mapping, which
    // addAttributeStyle skips.
    final Enumeration<?> names = attrs.getAttributeNames();

    while (names.hasMoreElements()) {
      final Object name = names.nextElement();
      addAttributeStyle(tag, styleSheet, ruleSet, name, attrs.getAttribute(name));
    }
  }

  /**
   * Adds the css styles for a single attribute.
   */
  private static void addAttributeStyle(
      final HTML.Tag tag
    , final OperationStyleSheet styleSheet
    , final AttributeSetImpl ruleSet
    , final Object name
    , final Object value) {
    // A null value adds nothing for its attribute.
    if (value == null) {
      return;
    }

    final String valueStr = value.toString();

    if (name instanceof CSS.Attribute) {
      // CSS attributes are converted as given, with no tag check.
      ruleSet.addAttributes(CssAttributeConverter.convertStyle(styleSheet, name, value));
    } else if (name instanceof HTML.Attribute) {
      // Branches are tried in order and the first match wins. An HTML attribute on a tag not
      // listed for it, such as HEIGHT on P, adds nothing.
      if (name == HTML.Attribute.HEIGHT && (
             tag == HTML.Tag.IMG
          || tag == HTML.Tag.TD
          || tag == HTML.Tag.TH
          || tag == HTML.Tag.OBJECT
          || tag == HTML.Tag.APPLET
          || tag == CustomHtmlTag.MEDIA_TAG)) {
        putStyle(styleSheet, ruleSet, CSS.Attribute.HEIGHT, valueStr);
      } else if (name == HTML.Attribute.WIDTH && (
            tag == HTML.Tag.TD
         || tag == HTML.Tag.TH
         || tag == HTML.Tag.TABLE
         || tag == HTML.Tag.IMG
         || tag == HTML.Tag.HR
         || tag == CustomHtmlTag.MEDIA_TAG
         || tag == HTML.Tag.OBJECT
         || tag == HTML.Tag.APPLET
         || tag == HTML.Tag.PRE)) {
        putStyle(styleSheet, ruleSet, CSS.Attribute.WIDTH, valueStr);
      } else if (name == HTML.Attribute.COLOR && (isFontTag(tag))) {
        putStyle(styleSheet, ruleSet, CSS.Attribute.COLOR, valueStr);
      } else if (name == HTML.Attribute.BORDER && isMediaOrTable(tag)) {
        // Fills only border width sides not already in ruleSet, so border widths added earlier for
        // this set keep their values.
        for (final CSS.Attribute brdS: CssAttributeConverter.borderWidthSides) {
          if (!ruleSet.isDefined(brdS)) {
            putStyle(styleSheet, ruleSet, brdS, valueStr);
          }
        }

        // Only IMG also gets default black, solid borders so the width shows. Sides already given
        // a color or style are left alone.
        if (tag == HTML.Tag.IMG) {
          for (final CSS.Attribute brdC: CssAttributeConverter.borderColorSides) {
            if (!ruleSet.isDefined(brdC)) {
              putStyle(styleSheet, ruleSet, brdC, "black");
            }
          }

          for (final CSS.Attribute brdS: CssAttributeConverter.borderStyleSides) {
            if (!ruleSet.isDefined(brdS)) {
              putStyle(styleSheet, ruleSet, brdS, "solid");
            }
          }
        }
      } else if (name == HTML.Attribute.CELLSPACING && ElementUtils.isATable(tag)) {
        // CELLSPACING maps to the border-spacing property from BorderSides.
        putStyle(styleSheet, ruleSet, BorderSides.BORDER_SPACING, valueStr);
      } else if (name == HTML.Attribute.CLEAR && tag == HTML.Tag.BR) {
        // HTML's 'clear' is all/none/left/right. CSS's 'clear' is both/none/left/right Hence it is not a 1-1 mappable
        final String val = "all".equals(valueStr) ? "both": valueStr;

        // The comparison is exact and case-sensitive, so only lowercase all becomes both. Any
        // other value, such as left, passes through unchanged.
        putStyle(styleSheet, ruleSet, CSS.Attribute.CLEAR, val);
      } else if (name == HTML.Attribute.HSPACE && isMediaOrTable(tag)) {
        // HSPACE sets both horizontal margins to the same value, for example 10 gives margin-left
        // 10 and margin-right 10.
        putStyle(styleSheet, ruleSet, CSS.Attribute.MARGIN_LEFT, valueStr);
        putStyle(styleSheet, ruleSet, CSS.Attribute.MARGIN_RIGHT, valueStr);
      } else if (name == HTML.Attribute.VSPACE && isMediaOrTable(tag)) {
        putStyle(styleSheet, ruleSet, CSS.Attribute.MARGIN_TOP, valueStr);
        putStyle(styleSheet, ruleSet, CSS.Attribute.MARGIN_BOTTOM, valueStr);
      } else if (name == HTML.Attribute.FACE && isFontTag(tag)) {
        putStyle(styleSheet, ruleSet, CSS.Attribute.FONT_FAMILY, valueStr);
      } else if (name == HTML.Attribute.ALIGN && (
           tag == CustomHtmlTag.MEDIA_TAG
        || tag == HTML.Tag.IMG
        || tag == HTML.Tag.OBJECT
        || tag == HTML.Tag.APPLET
        || tag == HTML.Tag.INPUT)) {
        // Input is matched without case and output is lowercase. For example, Center or middle
        // gives vertical-align middle, Left gives float left, and anything else adds nothing.
        final String vAlign;

        if ("center".equalsIgnoreCase(valueStr) || "middle".equalsIgnoreCase(valueStr)) {
          vAlign = "middle";
        } else if ("top".equalsIgnoreCase(valueStr)) {
          vAlign = "top";
        } else if ("bottom".equalsIgnoreCase(valueStr)) {
          vAlign = "bottom";
        } else if ("left".equalsIgnoreCase(valueStr)) {
          vAlign = "left";
        } else if ("right".equalsIgnoreCase(valueStr)) {
          vAlign = "right";
        } else {
          vAlign = null;
        }

        // top, middle and bottom become vertical alignment. left and right float the object
        // instead.
        if (vAlign != null) {
          if ("top".equals(vAlign) || "middle".equals(vAlign) || "bottom".equals(vAlign)) {
            putStyle(styleSheet, ruleSet, CSS.Attribute.VERTICAL_ALIGN, vAlign);
          } else if ("left".equals(vAlign) || "right".equals(vAlign)) {
            putStyle(styleSheet, ruleSet, CSS.Attribute.FLOAT, vAlign);
          }
        }
      } else if (name == HTML.Attribute.ALIGN && tag == CustomHtmlTag.SIDE_ALIGN_TAG) {
        // Only left and right are honoured for this tag, as text-align. Center and others add
        // nothing.
        final String vAlign;

        if ("left".equalsIgnoreCase(valueStr)) {
          vAlign = "left";
        } else if ("right".equalsIgnoreCase(valueStr)) {
          vAlign = "right";
        } else {
          vAlign = null;
        }

        if (vAlign != null) {
          putStyle(styleSheet, ruleSet, CSS.Attribute.TEXT_ALIGN, vAlign);
        }
      } else if (name == HTML.Attribute.ALIGN && (
           tag == HTML.Tag.P
        || SectionTag.isSection(tag)
        || ElementUtils.isHeading(tag))) {
        // Paragraphs, sections and headings accept justify in addition to left, center and right.
        final String textAlign;
        if ("left".equalsIgnoreCase(valueStr)) {
          textAlign = "left";
        } else if ("center".equalsIgnoreCase(valueStr)) {
          textAlign = "center";
        } else if ("right".equalsIgnoreCase(valueStr)) {
          textAlign = "right";
        } else if ("justify".equalsIgnoreCase(valueStr)) {
          textAlign = "justify";
        } else {
          textAlign = null;
        }

        if (textAlign != null) {
          putStyle(styleSheet, ruleSet, CSS.Attribute.TEXT_ALIGN, textAlign);
        }
      } else if (name == HTML.Attribute.ALIGN && tag == HTML.Tag.HR) {
        // HR accepts left, center and right only. justify adds nothing here.
        final String textAlign;

        if ("left".equalsIgnoreCase(valueStr)) {
          textAlign = "left";
        } else if ("center".equalsIgnoreCase(valueStr)) {
          textAlign = "center";
        } else if ("right".equalsIgnoreCase(valueStr)) {
          textAlign = "right";
        } else {
          textAlign = null;
        }

        if (textAlign != null) {
          putStyle(styleSheet, ruleSet, CSS.Attribute.TEXT_ALIGN, textAlign);
        }
      } else if (name == HTML.Attribute.SIZE && (tag == HTML.Tag.INPUT || tag == HTML.Tag.SELECT)) {
        // The size of select/input elements is kept as a plain attribute.
        ruleSet.addAttribute(name, value);
      } else if (name == HTML.Attribute.TEXT && (tag == HTML.Tag.BODY)) {
        // The body's TEXT attribute becomes the CSS text color.
        putStyle(styleSheet, ruleSet, CSS.Attribute.COLOR, valueStr);
      } else if (name == HTML.Attribute.BGCOLOR && (
           tag == HTML.Tag.BODY
        || tag == HTML.Tag.TABLE
        || tag == HTML.Tag.TD
        || tag == HTML.Tag.TH
        || tag == HTML.Tag.TR)) {
        // BGCOLOR becomes background-color only on body and table parts. On other tags it adds
        // nothing.
        putStyle(styleSheet, ruleSet, CSS.Attribute.BACKGROUND_COLOR, valueStr);
      } else if (name == HTML.Attribute.CELLPADDING && ElementUtils.isATable(tag)) {
        // Kept as a plain attribute; cells resolve their padding from the table.
        ruleSet.addAttribute(name, value);
      }
    }
  }

  /**
   * Converts a single CSS property value with the style sheet and merges the result into ruleSet.
   * The converter may expand it into several attributes.
   */
  private static void putStyle(
      final OperationStyleSheet styleSheet
    , final AttributeSetImpl ruleSet
    , final CSS.Attribute name
    , final String value) {
    final AttributeSet set = CssAttributeConverter.convertStyle(styleSheet, name, value);
    ruleSet.addAttributes(set);
  }

  /** Is it a <font> or <basefont> tag. */
  private static boolean isFontTag(final HTML.Tag tag) {
    // Gates the COLOR and FACE mappings.
    return tag == HTML.Tag.FONT || tag == HTML.Tag.BASEFONT;
  }

  /** Is it an <img>, <object> or <table> tag. */
  private static boolean isMediaOrTable(final HTML.Tag tag) {
    // Gates the BORDER, HSPACE and VSPACE mappings.
    return tag == HTML.Tag.IMG
        || tag == HTML.Tag.OBJECT
        || tag == HTML.Tag.TABLE;
  }
}

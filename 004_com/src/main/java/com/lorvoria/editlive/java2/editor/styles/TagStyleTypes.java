/*
 * Sorts Swing HTML tags into style types (paragraph, inline, other block, table cell), each with
 * an int code and a cached Integer code, and keeps heading and unapplyable sets. The static block
 * fills the sets once: fixed paragraph, heading and cell tags first, then every other tag from
 * HTML.getAllTags by its isBlock flag, and finally ADDRESS is added to the paragraph set. Lookups
 * test the sets in a fixed order and return TYPE_UNKNOWN (-1) when no set holds the tag.
 */
package com.lorvoria.editlive.java2.editor.styles;


import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.text.html.HTML;

public class TagStyleTypes
{
  public static final int TYPE_UNKNOWN = -1;
  public static final int TYPE_PARAGRAPH = 0;
  public static final int TYPE_INLINE = 1;
  public static final int TYPE_OTHERBLOCK = 2;
  public static final int TYPE_TABLECELL = 3;

  /**
   * Returned by getElementTypeAsInteger, so callers always receive these same boxed instances.
   */
  public static final Integer INTEGER_TYPE_UNKNOWN = Integer.valueOf(TYPE_UNKNOWN);
  public static final Integer INTEGER_TYPE_PARAGRAPH = Integer.valueOf(TYPE_PARAGRAPH);
  public static final Integer INTEGER_TYPE_INLINE = Integer.valueOf(TYPE_INLINE);
  public static final Integer INTEGER_TYPE_OTHERBLOCK = Integer.valueOf(TYPE_OTHERBLOCK);
  public static final Integer INTEGER_TYPE_TABLECELL = Integer.valueOf(TYPE_TABLECELL);

  public static final Set _paragraphTags = new HashSet();
  public static final Set _inlineTags = new HashSet();
  public static final Set _otherBlockTags = new HashSet();
  public static final Set _tableCellTags = new HashSet();
  public static final Set _headingTags = new HashSet();

  /**
   * Holds only FONT.
   */
  public static final Set _unapplyableStyles = new HashSet();

  static
  {
    _paragraphTags.add(HTML.Tag.P);
    _paragraphTags.add(HTML.Tag.H1);
    _paragraphTags.add(HTML.Tag.H2);
    _paragraphTags.add(HTML.Tag.H3);
    _paragraphTags.add(HTML.Tag.H4);
    _paragraphTags.add(HTML.Tag.H5);
    _paragraphTags.add(HTML.Tag.H6);
    _paragraphTags.add(HTML.Tag.PRE);
    _paragraphTags.add(HTML.Tag.IMPLIED);

    _headingTags.add(HTML.Tag.H1);
    _headingTags.add(HTML.Tag.H2);
    _headingTags.add(HTML.Tag.H3);
    _headingTags.add(HTML.Tag.H4);
    _headingTags.add(HTML.Tag.H5);
    _headingTags.add(HTML.Tag.H6);

    _tableCellTags.add(HTML.Tag.TD);
    _tableCellTags.add(HTML.Tag.TH);

    List allTags = new LinkedList(Arrays.asList(HTML.getAllTags()));
    for (Iterator i = allTags.iterator(); i.hasNext();)
    {
      HTML.Tag tag = (HTML.Tag) i.next();

      // Block tags that are not paragraph or cell tags go to other block, and every non-block tag
      // goes to inline.
      if (tag.isBlock())
      {
        if (!_paragraphTags.contains(tag) && !_tableCellTags.contains(tag))
        {
          _otherBlockTags.add(tag);
        }
      }
      else
      {
        _inlineTags.add(tag);
      }
    }

    // Because lookups test the paragraph set first, ADDRESS resolves as TYPE_PARAGRAPH, which
    // FontStyleAction handles with its address path.
    moveFromInlineToParagraph(HTML.Tag.ADDRESS);

    _unapplyableStyles.add(HTML.Tag.FONT);
  }

  private static void moveFromInlineToParagraph(HTML.Tag tag)
  {
    _inlineTags.remove(tag);
    _paragraphTags.add(tag);
  }

  private TagStyleTypes()
  {
  }

  /**
   * The order matters only for a tag held in more than one set; a null tag or one in no set gives
   * TYPE_UNKNOWN.
   */
  public static int getElementType(HTML.Tag tag)
  {
    if (_paragraphTags.contains(tag))
    {
      return TYPE_PARAGRAPH;
    }

    if (_inlineTags.contains(tag))
    {
      return TYPE_INLINE;
    }

    if (_otherBlockTags.contains(tag))
    {
      return TYPE_OTHERBLOCK;
    }

    if (_tableCellTags.contains(tag))
    {
      return TYPE_TABLECELL;
    }

    return TYPE_UNKNOWN;
  }

  public static Integer getElementTypeAsInteger(HTML.Tag tag)
  {
    if (_paragraphTags.contains(tag))
    {
      return INTEGER_TYPE_PARAGRAPH;
    }

    if (_inlineTags.contains(tag))
    {
      return INTEGER_TYPE_INLINE;
    }

    if (_otherBlockTags.contains(tag))
    {
      return INTEGER_TYPE_OTHERBLOCK;
    }

    if (_tableCellTags.contains(tag))
    {
      return INTEGER_TYPE_TABLECELL;
    }

    return INTEGER_TYPE_UNKNOWN;
  }

  /**
   * False only for FONT.
   */
  public static boolean isAllowedInStyleList(HTML.Tag tag)
  {
    return !_unapplyableStyles.contains(tag);
  }

  /**
   * Takes any object; anything other than the H1 to H6 tags gives false.
   */
  public static boolean isHeading(Object object)
  {
    return _headingTags.contains(object);
  }
}

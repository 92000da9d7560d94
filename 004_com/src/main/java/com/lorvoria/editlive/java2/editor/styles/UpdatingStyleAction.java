/*
 * Represents one entry of a style list as a Swing action whose "value" is a style key of the form
 * tag, tag.class or .class. Storing that value through putValue parses it into a tag, a class and
 * a style type, then sets the display name, the icon, the inline flag and a template attribute
 * set. When the list draws the entry, getValue answers the font and colour keys by building a
 * throwaway leaf element at the caret and asking the document's style sheet how it would be
 * styled. That result is cached per parent element. A static factory also builds a fixed-format
 * heading entry for the list.
 */
package com.lorvoria.editlive.java2.editor.styles;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.ui.ElementNamer;

import java.awt.Color;
import java.awt.Font;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class UpdatingStyleAction extends LorvoriaAction {
  public static final int HEADER_FONT_STYLE   = Font.BOLD;
  public static final int HEADER_FONT_SIZE    = 13;
  /**
   * Heading border widths in pixels, used by createStyleHeadingAction for the black line and the
   * empty space around it.
   */
  public static final int MATTE_TOP_AND_BOTTOM_BORDER = 2;
  public static final int EMPTY_TOP_AND_BOTTOM_BORDER = 1;
  /**
   * Null when built through the package-private constructor, and in that case getValue never
   * consults the style sheet.
   */
  private EditorCommandHandler _edCommand;
  private static final Icon
    PARA_ICON = new ImageIcon(EPane.class.getResource("images/para12.gif")),
    CHAR_ICON = new ImageIcon(EPane.class.getResource("images/char12.gif")),
    TABLE_ICON = new ImageIcon(EPane.class.getResource("images/TableStyle12.gif")),
    LIST_ICON = new ImageIcon(EPane.class.getResource("images/ListStyle12.gif")),
    OTHERBLOCK_ICON = new ImageIcon(EPane.class.getResource("images/BlockStyle12.gif"));

  /**
   * Parsed from the value key: null for a bare .class style, while _class is null when the key has
   * no dot.
   */
  private HTML.Tag _tag;
  private int _styleType;
  private String _class;
  private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
  /**
   * Template attributes (tag name and class) for an element with this style; getRendering reuses
   * it to build the probe leaf.
   */
  private MutableAttributeSet _dummySet = asf.ordered();
  private final ElementNamer _elementNamer;
  private boolean _bypassFormatting;

  public static final String
    IS_ENABLED      = "ENABLED",
    IS_HEADING      = "IS_STYLE_HEADING",
    CONFIG_POSITION = "CONFIG_XML_POSITION";



  // value keys whose formatting is taken from the editor's style sheet
  private static final Set handleActions = new HashSet();
  static {
    handleActions.add("fontface");
    handleActions.add("foregroundcolor");
    handleActions.add("backgroundcolor");
  }

  /**
   * Style-sheet result for the last parent element probed. It is reused while the caret stays
   * under the same parent, and forceTag clears _cachedParagraphElement so it is recomputed.
   */
  private AttributeSet _cachedViewAttributes;
  private Element _cachedParagraphElement;

  public UpdatingStyleAction(EditorCommandHandler edCommand) {
    _edCommand = edCommand;
    _elementNamer = edCommand.getElementNamer();
  }

  UpdatingStyleAction(String name, ElementNamer namer) {
    super(name);
    // The namer must be set before putValue, because storing the value calls initValue, which asks
    // the namer for the display name.
    _elementNamer = namer;
    putValue("value", name);
  }

  public void putValue(String key, Object newValue) {
    // Only the value key is parsed, and a heading marker value is skipped; parsing runs before the
    // superclass stores the value.
    if ("value".equals(key) && !IS_HEADING.equals(newValue)) {
      initValue(newValue.toString());
    }
    super.putValue(key, newValue);
  }

  private void initValue(String newValue) {
    // The key is split at the first dot only: "p.intro" gives tag p and class intro, "span.a.b"
    // gives tag span and class "a.b", and ".note" gives an empty tag name and class note.
    String renderName = _elementNamer.getStyleNameFor(newValue);
    String tagName;
    if (newValue.indexOf('.') > -1) {
      tagName = newValue.substring(0, newValue.indexOf('.'));
      _class = newValue.substring(newValue.indexOf('.') + 1);
    } else {
      tagName = newValue;
      _class = null;
    }

    if (tagName.length() == 0) {
      // a bare class is a character style
      _tag = null;
      _styleType = TagStyleTypes.TYPE_INLINE;
    } else {
      _tag = ETag.getETag(tagName, true, false);
      _styleType = TagStyleTypes.getElementType(_tag);
      if (_styleType == TagStyleTypes.TYPE_UNKNOWN) {
        // unknown tags: block-level tags are other block styles, the rest character styles
        _styleType = (_tag.isBlock() || _tag.breaksFlow() ? TagStyleTypes.TYPE_OTHERBLOCK : TagStyleTypes.TYPE_INLINE);
      }
    }
    // When the namer has no name, "span.x" is shown as ".x"; every other key keeps the namer's
    // result.
    if (renderName == null && _tag == HTML.Tag.SPAN && _class != null) {
      renderName = "." + _class;
    }
    putValue(Action.NAME, renderName);

    updateIcon();
    if (_styleType == TagStyleTypes.TYPE_INLINE) putValue("inlineStyle", Boolean.TRUE);


    // A fresh template replaces the earlier one, so attributes from a previously parsed value
    // don't carry over; a null tag is recorded as SPAN.
    _dummySet = asf.ordered();
    HTML.Tag tag = _tag;
    if (tag == null) tag = HTML.Tag.SPAN;
    _dummySet.addAttribute(StyleConstants.NameAttribute, tag);
    if (_class != null) {
      _dummySet.addAttribute(HTML.Attribute.CLASS, _class);
    }

  }

  /**
   * Replaces the tag but keeps the parsed class, and drops the cached parent so the next
   * getRendering probes with the new tag. The unknown-tag fallback from initValue is not applied
   * here, so a tag reported as unknown gets the paragraph icon.
   */
  public void forceTag(HTML.Tag newTag) {
    _tag = newTag;
    _styleType = TagStyleTypes.getElementType(_tag);
    _cachedParagraphElement = null;
    updateIcon();
    putValue("inlineStyle", Boolean.FALSE);
  }

  private void updateIcon() {
    Icon icon;
    // Any other type gets the paragraph icon.
    switch (_styleType) {
      case TagStyleTypes.TYPE_INLINE:
        icon = CHAR_ICON;
        break;
      case TagStyleTypes.TYPE_TABLECELL:
        icon = TABLE_ICON;
        break;
      case TagStyleTypes.TYPE_OTHERBLOCK:
        // Other block styles are split further: TR and TABLE get the table icon, and UL, OL and LI
        // get the list icon.
        icon = (_tag == HTML.Tag.TR || _tag == HTML.Tag.TABLE
          ? TABLE_ICON
          : (_tag == HTML.Tag.UL || _tag == HTML.Tag.OL || _tag == HTML.Tag.LI
              ? LIST_ICON
              : OTHERBLOCK_ICON));
        break;
      default:
        icon = PARA_ICON;
    }
    putValue(Action.SMALL_ICON, icon);
  }

  public Object getValue(String key) {
    // formatting keys are answered from the editor's style sheet
    if (!handleActions.contains(key) || _edCommand == null) {
      return super.getValue(key);
    }

    // With bypass on, a fixed Arial 12 in black on white is returned and the document is not
    // touched.
    if (_bypassFormatting) {
      return staticFormat(key);
    }

    String styleName = (String)super.getValue("value");
    // Falls back to the stored values when no value has been set or no editor or document is
    // available.
    if (styleName == null || _edCommand.getStoredEditor() == null || _edCommand.getStoredEditor().getHTMLDocument() == null) {
      return super.getValue(key);
    }

    StyleSheet ss = _edCommand.getStoredEditor().getHTMLDocument().getStyleSheet();
    AttributeSet set = getRendering();
    if (ss != null && set != null) {
      if ("fontface".equals(key)) {
        Font f = ss.getFont(set);
        // Fonts are capped at 26 points: a style computed at 32 points is shown at 26, with its
        // family and style unchanged.
        if (f.getSize() > 26) {
          f = f.deriveFont(26f);
        }
        return f;
      } else if ("foregroundcolor".equals(key)) {
        return ss.getForeground(set);
      } else if ("backgroundcolor".equals(key)) {
        return ss.getBackground(set);
      }
    }

    return super.getValue(key);
  }

  private Object staticFormat(String key) {
    return "fontface".equals(key) ? new Font("Arial", Font.PLAIN, 12)
            : "foregroundcolor".equals(key) ? Color.BLACK
            : "backgroundcolor".equals(key) ? Color.WHITE
            : super.getValue(key);
  }

  /**
   * Finds where an element with this style would sit at the caret and asks the style sheet for its
   * attributes. A tagged style is probed under the parent of the nearest enclosing element with
   * the same tag, or else under the paragraph's parent, so ancestor-dependent selectors resolve as
   * they would for a real element there. A bare class is probed inside the paragraph itself. The
   * document stays locked while elements are read and the probe is made.
   */
  AttributeSet getRendering() {
    LorvoriaHTMLDocument doc = _edCommand.getStoredEditor().getHTMLDocument();
    LorvoriaStyleSheet ss = (LorvoriaStyleSheet)doc.getStyleSheet();
    doc.lockDocument();
    try {
      Element paragraphElement = doc.getParagraphElement(_edCommand.getStoredEditor().getSelectionStart());
      HTML.Tag tag = _tag;
      if (tag == null) {
        tag = HTML.Tag.SPAN;
      } else {
        Element context = ElementUtils.getAncestorWithTag(tag, paragraphElement);
        paragraphElement = (context != null
                ? context.getParentElement()
                : paragraphElement.getParentElement());
      }
      if (paragraphElement == _cachedParagraphElement) {
        return _cachedViewAttributes;
      }
      _cachedParagraphElement = paragraphElement;
      // Tag and class are written again on each probe, overwriting the template's entries.
      _dummySet.addAttribute(StyleConstants.NameAttribute, tag);
      if (_class != null) {
        _dummySet.addAttribute(HTML.Attribute.CLASS, _class);
      }
      MutableAttributeSet leafSet = _dummySet;
      if (tag == HTML.Tag.A) {
        // give the dummy anchor an href and nest it under the tag so it is styled as a link
        _dummySet.addAttribute(HTML.Attribute.HREF, "http://localhost/");
        // Swing's HTML model stores inline tags such as A as an attribute keyed by the tag, whose
        // value holds that tag's own attributes, so the probe leaf is given the same shape.
        leafSet = asf.ordered();
        leafSet.addAttribute(tag, _dummySet);
      }
      int startOffset = paragraphElement.getStartOffset();
      // The probe covers one character from the parent's start offset and is used only as input to
      // getStyleAttributesFor.
      Element dummy = doc.createLeafElement(paragraphElement, leafSet, startOffset, startOffset + 1);
      _cachedViewAttributes = ss.getStyleAttributesFor(dummy);
      return _cachedViewAttributes;
    } finally {
      doc.unlockDocument();
    }
  }


  public int getStyleType() {
    return _styleType;
  }

  public HTML.Tag getTag() {
    return _tag;
  }

  public String getStyleClass() {
    return _class;
  }

  /**
   * Missing parts print as null: tag p with no class gives "p.null".
   */
  public String toString() {
    return getTag() + "." + getStyleClass();
  }

  /**
   * Builds a plain LorvoriaAction rather than an UpdatingStyleAction, so its font and colour are
   * fixed values and it is marked as disabled.
   */
  public static LorvoriaAction createStyleHeadingAction() {
    LorvoriaAction header = new LorvoriaAction();
    header.putValue(IS_HEADING, Boolean.TRUE);
    Font f = new Font(null, HEADER_FONT_STYLE, HEADER_FONT_SIZE);
    header.putValue("fontface", f);
    header.putValue("foregroundcolor", Color.BLACK);
    header.putValue(IS_ENABLED, Boolean.FALSE);
    // The matte border is the inner part: 2-pixel black lines above and below, each with 1 pixel
    // of empty space outside it, 3 pixels in all per side.
    Border styleBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(EMPTY_TOP_AND_BOTTOM_BORDER, 0, EMPTY_TOP_AND_BOTTOM_BORDER, 0),
        BorderFactory.createMatteBorder(MATTE_TOP_AND_BOTTOM_BORDER, 0, MATTE_TOP_AND_BOTTOM_BORDER, 0, Color.BLACK));
    header.putValue("border", styleBorder);
    return header;
  }

  /**
   * When true, getValue returns fixed formatting instead of probing the document.
   */
  public void bypassFormatting(boolean bypass) {
    _bypassFormatting = bypass;
  }

  private static final long serialVersionUID = -8592510592712544213L;
}

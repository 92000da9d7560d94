/*
 * Turns parser events into calls on an HTMLEditorKit.ParserCallback, keeping nesting counts for
 * body, head, title and style so that text is passed on only inside body or style, or inside a
 * title before any title has closed. parse stores the callback and the charset flag, runs the
 * inherited parse, then reports the end-of-line string. Implied tags reach the callback with a new
 * ordered attribute set holding only IMPLIED=TRUE, not the parsed attributes. A meta tag naming a
 * content type or charset stops parsing with ChangedCharSetException unless ignoreCharSet is set,
 * and the style and link elements are read from DTD fields by reflection.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.parser.Parser;
import com.lorvoria.editlive.util.core.Ferret;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

import javax.swing.text.ChangedCharSetException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.TagElement;

/**
 * Parses HTML to a form that can allow the construction of an LorvoriaHTMLDocument.
 */
class EDocumentParser extends Parser implements Ferret {

  private static final Log log = LogFactory.getLog(EDocumentParser.class);
  private static final AttributeSetFactory asf = DefaultAttributeSetFactory.instance();

  /**
   * Number of times inside a body tag.
   */
  private int inbody;

  /**
   * Number of times inside a title tag
   */
  private int intitle;

  /**
   * Number of times inside a head tag.
   */
  private int inhead;

  /**
   * Number of times inside a style tag.
   */
  private int instyle;

  /**
   * Indicates if a title has been seen.
   * This is a hack, we really need a mechanism to find out if
   * content is in the head/title.
   */
  private boolean seentitle;

  private HTMLEditorKit.ParserCallback callback;
  private boolean ignoreCharSet;


  /**
   * Holds the reflected DTD "style" field, looked up on the first start tag and then reused; being
   * static, it is shared by every instance.
   */
  private static Field _styleField;

  /**
   * Creates an EDocumentParser object.
   *
   * @param dtd the DTD to parse based on
   */
    public EDocumentParser(DTD dtd) {
        super(dtd);
    }

  @Override protected TagElement makeTag(Element elem, boolean fictional) {
    return new LorvoriaEditorKit.ETagElement(elem, fictional);
  }

  /**
   * Both fields must be set before parse(in), because the handler methods called during parsing
   * read them.
   */
  public void parse(Reader in, HTMLEditorKit.ParserCallback callback, boolean ignoreCharSet) throws IOException {
    this.ignoreCharSet = ignoreCharSet;

    this.callback = callback;
    parse(in);
    callback.handleEndOfLineString(getEndOfLineString());
  }

  protected void handleStartTag(TagElement tag) {
    // An implied UL start is dropped at once, so no counter changes and the callback never sees
    // it.
    if(tag.fictional() && tag.getHTMLTag() == HTML.Tag.UL) {
      return;
    }
    Element elem = tag.getElement();

    // Hack :(
    Element style = null;
    try {
      if (_styleField == null) {
        _styleField = DTD.class.getDeclaredField("style");
        _styleField.setAccessible(true);
      }
      style = (Element) _styleField.get(dtd);
    } catch (Exception e) {
      log.error("Failed to retrieve HTML DTD.", e);
    }

    // These are depth counts, not flags, so nested or repeated tags each add one and handleEndTag
    // takes one away; handleText checks only whether a count is non-zero.
    if (elem == dtd.body) {
      inbody += 1;
    } else if (elem == dtd.head) {
      inhead += 1;
    } else if (elem == dtd.title) {
      intitle += 1;
    } else if (elem == style) {
      instyle += 1;
    }

    // An implied tag has no attributes of its own, so the callback gets a fresh set marked
    // IMPLIED.
    if(tag.fictional()) {
      MutableAttributeSet attrs = asf.ordered();
      attrs.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED, Boolean.TRUE);
      callback.handleStartTag(tag.getHTMLTag(), attrs, getBlockStartPosition());
    } else {
      callback.handleStartTag(tag.getHTMLTag(), getAttributes(), getBlockStartPosition());
      flushAttributes();
    }
  }

  protected void handleComment(char[] text) {
    callback.handleComment(text, getBlockStartPosition());
  }

  protected void handleEmptyTag(TagElement tag) throws ChangedCharSetException {
    Element elem = tag.getElement();

    // For example, http-equiv "Content-Type" with content "text/html; charset=UTF-8" throws with
    // false, while http-equiv "charset" throws with true, meaning content holds only the charset
    // name.
    if (elem == dtd.meta && !ignoreCharSet) {
      MutableAttributeSet atts = getAttributes();
      String content, v;
      // http-equiv tells which data is in content
      if (atts!=null && (content=(String)atts.getAttribute(HTML.Attribute.CONTENT))!=null) {
        if ((v=(String)atts.getAttribute(HTML.Attribute.HTTPEQUIV))!=null) {
          if ("content-type".equalsIgnoreCase(v)) {
            // content has ContentType;
            throw new ChangedCharSetException(content, false);
          } else if ("charset".equalsIgnoreCase(v)) {
            // content has CharSet only
            throw new ChangedCharSetException(content, true);
          }
        }
      }
    }

    Element style = null;
    try {
      style = getDtdField("style");
    } catch (Exception e) {
      log.error("Failed to retrieve HTML DTD.", e);
    }
    Element link = null;
    try {
      link = getDtdField("link");
    } catch (Exception e) {
      log.error("Failed to retrieve HTML DTD.", e);
    }

    // Outside body only meta, base, isindex, style and link are passed on, so an empty tag such as
    // img that appears before body is dropped.
    if (inbody != 0 || elem == dtd.meta || elem == dtd.base || elem == dtd.isindex || elem == style || elem == link) {
      if(tag.fictional()) {
        MutableAttributeSet attrs = asf.ordered();
        attrs.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED, Boolean.TRUE);
        callback.handleSimpleTag(tag.getHTMLTag(), attrs, getBlockStartPosition());
      } else {
        callback.handleSimpleTag(tag.getHTMLTag(), getAttributes(), getBlockStartPosition());
        flushAttributes();
      }
    }
  }

  /**
   * Unlike _styleField, this looks the field up again on every call; if the lookup throws, callers
   * log the error and leave the element null.
   */
  private Element getDtdField(String fieldName) throws NoSuchFieldException, IllegalAccessException {
    Field field = DTD.class.getDeclaredField(fieldName);
    field.setAccessible(true);
    return (Element) field.get(dtd);
  }

  protected void handleEndTag(TagElement tag) {
    Element elem = tag.getElement();

    // Hack :(
    Element style = null;
    try {
      Field field = DTD.class.getDeclaredField("style");
      field.setAccessible(true);
      style = (Element) field.get(dtd);
    } catch (Exception e) {
      log.error("Failed to retrieve HTML DTD.", e);
    }

    // Closing a title sets seentitle, which stops the text of any later title from being passed
    // on.
    if (elem == dtd.body) {
      inbody -= 1;
    } else if (elem == dtd.title) {
      intitle -= 1;
      seentitle = true;
    } else if (elem == dtd.head) {
      inhead -= 1;
    } else if (elem == style) {
      instyle -= 1;
    }

    callback.handleEndTag(tag.getHTMLTag(), getBlockStartPosition());
  }

  protected void handleText(char[] data) {
    if (data != null) {
      // For <title>A</title><title>B</title> in head, "A" goes to the callback, but "B" does not
      // because seentitle is already true; text in head outside a title is always dropped.
      if (inbody != 0
          || instyle != 0
          || (intitle != 0 && seentitle == false)) {
        callback.handleText(data, getBlockStartPosition());
      }
    }
  }

  /**
   * The line number is ignored, and the error is reported at the current position rather than at
   * the block start.
   */
  protected void handleError(int ln, String errorMsg) {
    callback.handleError(errorMsg, getCurrentPos());
  }
}

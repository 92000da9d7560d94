package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.util.core.HtmlEscaper;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

/**
 * A writer capable of writing out a portion of the document in html.
 * Based on HTMLWriter, but overridden to write only a fragment of HTML.
 *
 */
public class HtmlFragmentWriter extends HTMLWriter {

  private boolean inBody = false;
  private MutableAttributeSet convertedAttributes = new SimpleAttributeSet();
  private MutableAttributeSet scratchAttributes = new SimpleAttributeSet();
  private Vector openTags;
  private Vector openTagAttributes;
  private Vector unwantedTags;
  private boolean inPre = false;

  public HtmlFragmentWriter(Writer writer, HTMLDocument doc) {
    super(writer, doc);
    openTags = new Vector(10);
    openTagAttributes = new Vector(10);
    unwantedTags = new Vector(10);
  }

  public HtmlFragmentWriter(Writer writer, HTMLDocument doc, int pos, int len) {
    super(writer, doc, pos, len);
    openTags = new Vector(10);
    openTagAttributes = new Vector(10);
    unwantedTags = new Vector(10);
  }

  
  /**
   * Line wrapping is always off, whatever value is requested.
   */
  protected void setCanWrapLines(boolean newValue) {
    // has to be false to support writing out a selection.
    super.setCanWrapLines(false);
  }

  /**
   * Writes the line separator if the document is in pre. If the
   * document is not in pre then getLineLength will continue to increase
   * resulting in more and more content being dumped onto the same line.
   */
  protected void writeLineSeparator() throws IOException {
    // inPre is only set true on the Java 1.4.2 path in startTag, so on other runtimes no line
    // separator is ever written.
    if (inPre) {
      super.writeLineSeparator();
    }
  }

  protected int getIndentLevel() {
    // No indenting is written out.
    return 0;
  }

  protected void indent() throws IOException {
    // Don't write out any indenting when exporting a selection.
  }

  /**
   * Write attributes.
   *
   * @param attr an attribute set
   * @exception IOException on any I/O error
   */
  protected void writeAttributes(AttributeSet attr) throws IOException {
    // scratchAttributes is shared with convertToHTML(..., null). Any set obtained that way is
    // emptied here, so it must not be used after calling this method.
    scratchAttributes.removeAttributes(scratchAttributes);
    copyHtmlAttributes(attr, scratchAttributes);
    Enumeration names = scratchAttributes.getAttributeNames();
    while (names.hasMoreElements()) {
      Object name = names.nextElement();
      // Keys that are tags or StyleConstants describe structure, not attributes, and are never
      // written as name="value".
      if ((name instanceof HTML.Tag) || (name instanceof StyleConstants)) {
	continue;
      }
      if (name == HTML.Attribute.ENDTAG) {
	continue;
      }

      StringBuffer valueBuff = new StringBuffer();
      Object attrValue = scratchAttributes.getAttribute(name);
      HtmlEscaper.escapeHtml(attrValue.toString(), valueBuff);
      String value = valueBuff.toString();
      write(" " + name + "=\"" + value + "\"");
    }
  }

  /**
   * The set of attributes can contain a mixture of HTML tags and CSS
   * attributes (some resulting from an html tag and some declared in a
   * stylesheet). This writes out the tags which are not already open.
   */
  protected void writeEmbeddedTags(AttributeSet attr) throws IOException {
    // The separate convertedAttributes set is used because writeAttributes inside the loop clears
    // scratchAttributes, which would empty the set being enumerated.
    AttributeSet convertedAttr = convertToHTML(attr, convertedAttributes);
    Enumeration names = convertedAttr.getAttributeNames();

    while (names.hasMoreElements()) {
      Object name = names.nextElement();
      if (name instanceof HTML.Tag) {
        HTML.Tag tag = (HTML.Tag)name;
        // Tags already open are not written again. Their closing and reopening is handled by
        // closeOutUnwantedEmbeddedTags.
        if ((tag == HTML.Tag.FORM) || openTags.contains(tag)) {
          // Forms needn't be written out
          continue;
        }
        write('<');
        write(tag.toString());

        Object o = convertedAttr.getAttribute(tag);
        if (o != null && o instanceof AttributeSet) {
          /* Write out the attributes for this tag */
          writeAttributes((AttributeSet) o);
        }
        
        write('>');

        // Keep track of open tags, so we can close 'em later
        openTags.addElement(tag);
        openTagAttributes.addElement(o);
      }
    }
  }

  /**
   * Tracks whether a body or pre element is being started, then writes the tag.
   */
  public void startTag(Element element) throws IOException, BadLocationException {
    // only tracked on Java 1.4.2
    if (System.getProperty("java.version").startsWith("1.4.2")) {
      // inBody is true only while super.startTag writes a body element, and it is reset right
      // after. This is what limits the base-tag check in write(String) to that span.
      AttributeSet attrs = element.getAttributes();
      Object o = attrs.getAttribute(StyleConstants.NameAttribute);
      HTML.Tag tag;
      if (o instanceof HTML.Tag) {
        tag = (HTML.Tag)o;
      } else {
        tag = null;
      }

      if (tag == HTML.Tag.BODY) {
        inBody = true;
      } else {
        inBody = false;
      }

      if (tag == HTML.Tag.PRE) {
        inPre = true;
      }
    }

    super.startTag(element);
    inBody = false;
  }

  protected void endTag(Element element) throws IOException {
    if (synthesizedElement(element)) {
      return;
    }
    if (matchNameAttribute(element.getAttributes(), HTML.Tag.PRE)) {
      inPre = false;
    }
    super.endTag(element);
  }

  /**
   * Create a set of html-style attributes from java-style.
   * @param input the set you are converting from, if null, then the output is only cleared.
   * @param output the set you are converting to - the HTML style attributes. If this is null,
   * then this method uses its own scratch set of attributes which will receive the conversions.
   * Don't convert to the input attributes.
   * @return the set you are converting to.
   */
  AttributeSet convertToHTML(AttributeSet input, MutableAttributeSet output) {
    if (output == null) {
      output = scratchAttributes;
    }
    // The output is cleared before copying; with a null input, only an empty output is returned.
    output.removeAttributes(output);
    copyHtmlAttributes(input, output);
    return output;
  }

  private static void copyHtmlAttributes(AttributeSet input, MutableAttributeSet output) {
    if (input == null) return;
    Enumeration names = input.getAttributeNames();
    String cssStyles = "";
    while (names.hasMoreElements()) {
      Object name = names.nextElement();
      boolean addAttr = true;

      // A CSS font property is dropped from the style string when the <font> tag already carries
      // the same value, compared without regard to case.
      if (name == CSS.Attribute.FONT_SIZE 
          || name == CSS.Attribute.FONT_FAMILY 
          || name == CSS.Attribute.FONT_STYLE
          || name == CSS.Attribute.COLOR) {
        // These styles are added by the embedded <font> tag, so we can skip 'em
        AttributeSet fontAttr = (AttributeSet)input.getAttribute(HTML.Tag.FONT);
        if (fontAttr != null) {

          // The <font> tag has been chosen
          if (name == CSS.Attribute.FONT_SIZE && fontAttr.getAttribute(HTML.Attribute.SIZE) != null
                                              && fontAttr.getAttribute(HTML.Attribute.SIZE).toString().equalsIgnoreCase(input.getAttribute(name).toString())) {
            addAttr = false;
          } else if (name == CSS.Attribute.FONT_FAMILY && fontAttr.getAttribute(HTML.Attribute.FACE) != null
                                              && fontAttr.getAttribute(HTML.Attribute.FACE).toString().equalsIgnoreCase(input.getAttribute(name).toString())) {
           addAttr = false;
          } else if ((name == CSS.Attribute.FONT_STYLE && fontAttr.getAttribute(HTML.Attribute.STYLE) != null
                                              && fontAttr.getAttribute(HTML.Attribute.STYLE).toString().equalsIgnoreCase(input.getAttribute(name).toString())
                     )
                     ||
                     (name == CSS.Attribute.FONT_STYLE && input.getAttribute(HTML.Tag.I) != null)) {
            addAttr = false;

          } else if (name == CSS.Attribute.COLOR && fontAttr.getAttribute(HTML.Attribute.COLOR) != null
                                              && fontAttr.getAttribute(HTML.Attribute.COLOR).toString().equalsIgnoreCase(input.getAttribute(name).toString())) {
           addAttr = false;
          }
        }
      }

      if (name == CSS.Attribute.FONT_WEIGHT && input.getAttribute(HTML.Tag.B) != null) {
        // <b> tag is ahead
        addAttr = false;
      }

      if (name == CSS.Attribute.TEXT_DECORATION) {
        // <u> or <strike> tags are ahead
        String status = input.getAttribute(name).toString();
        if (status.equalsIgnoreCase("underline") && (input.getAttribute(HTML.Tag.U) != null)) {
          addAttr = false;
        } else if (status.equalsIgnoreCase("line-through") && (input.getAttribute(HTML.Tag.STRIKE) != null)) {
          addAttr = false;
        }
      }

      if (name == CSS.Attribute.VERTICAL_ALIGN) {
        // <sub> or <sup> tags are ahead
        String status = input.getAttribute(name).toString();
        if (status.equalsIgnoreCase("sub") && (input.getAttribute(HTML.Tag.SUB) != null)) {
          addAttr = false;
        } else if (status.equalsIgnoreCase("sup") && (input.getAttribute(HTML.Tag.SUP) != null)) {
          addAttr = false;
        }
      }

      if (name == CSS.Attribute.TEXT_ALIGN) {
        // <center> tag is ahead
        String status = input.getAttribute(name).toString();
        if (status.equalsIgnoreCase("center") && (input.getAttribute(HTML.Tag.CENTER) != null)) {
          addAttr = false;
        }
      }

      // A key whose name is "strong" or "em" becomes a tag unless its value is Boolean.FALSE, and
      // it is never copied as a plain attribute.
      if (name.toString().equalsIgnoreCase("strong") && !input.getAttribute(name).equals(Boolean.FALSE)) {
        // a "strong" attribute becomes a <strong> tag
        output.addAttribute(HTML.Tag.STRONG, SimpleAttributeSet.EMPTY);
      }

      if (name.toString().equalsIgnoreCase("em") && !input.getAttribute(name).equals(Boolean.FALSE)) {
        // an "em" attribute becomes an <em> tag
        output.addAttribute(HTML.Tag.EM, SimpleAttributeSet.EMPTY);
      }

      // CSS text properties become tags: font-weight "bold" gives <b>, and a text-decoration of
      // "underline line-through" gives both <u> and <strike>.
      if (name == CSS.Attribute.FONT_WEIGHT) {
        if (input.getAttribute(name) != null 
                && input.getAttribute(name).toString().equalsIgnoreCase("bold")) {
          output.addAttribute(HTML.Tag.B, SimpleAttributeSet.EMPTY);
        }
      } else if (name == CSS.Attribute.FONT_STYLE) {
        if (input.getAttribute(name).toString().indexOf("italic") >= 0) {
          output.addAttribute(HTML.Tag.I, SimpleAttributeSet.EMPTY);
        }
      } else if (name == CSS.Attribute.TEXT_DECORATION) {
        String inputValue = input.getAttribute(name).toString();
        if (inputValue.indexOf("underline") >= 0) {
          output.addAttribute(HTML.Tag.U, SimpleAttributeSet.EMPTY);
        }
        if (inputValue.indexOf("line-through") >= 0) {
          output.addAttribute(HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
        }
      } else if (name == CSS.Attribute.VERTICAL_ALIGN) {
        String inputValue = input.getAttribute(name).toString();
        if (inputValue.indexOf("sup") >= 0) {
          output.addAttribute(HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
        }
        if (inputValue.indexOf("sub") >= 0) {
          output.addAttribute(HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
        }
      }

      // Add the remaining styles
      if (name instanceof CSS.Attribute) {
        if (addAttr) {
          // Kept CSS values build one style string, for example " color: red; margin: 0;".
          cssStyles += " " + name + ": " + input.getAttribute(name) + ";";
        }
      } else {
        if (name.toString().equalsIgnoreCase("strong") || name.toString().equalsIgnoreCase("em")) {
          // already added as a <strong> or <em> tag above
        } else {
          // Just an HTML tag, so it can be added to the new attribute set
          output.addAttribute(name, input.getAttribute(name));
        }
      }
    }

    if (cssStyles.length() > 0) {
      output.addAttribute(HTML.Attribute.STYLE, cssStyles);
    }
  }

  /**
   * Close off any embedded tags which need to be closed off.
   * This method gets a bit tricky because we want to not just write out
   * the close tags; that would cause formatting issues if, say, a series
   * of SPANs were being closed off. Instead what we need to do is close
   * off only the tags which have mismatching attributes, then re-open those
   * which needn't have been closed, but which are above a tag which needed
   * closing.
   */
  protected void closeOutUnwantedEmbeddedTags(AttributeSet attr) throws IOException {
    unwantedTags.removeAllElements();

    // convertedAttr is scratchAttributes here. It is only read in the first loop, before
    // writeAttributes clears that set while tags are reopened.
    AttributeSet convertedAttr = convertToHTML(attr, null);
    Object o;

    int endLoop = -1;
    int openTagCount = openTags.size();

    // Walks from the innermost open tag outward. endLoop ends at the outermost tag that must
    // close.
    for (int i = openTagCount - 1; i >= 0; i--) {
      HTML.Tag tag = (HTML.Tag) openTags.elementAt(i);
      o = openTagAttributes.elementAt(i);
      if ((convertedAttr == null) || isTagChanged(convertedAttr, tag, o)) {
        endLoop = i;
        unwantedTags.addElement(tag);
      }
    }

    // If no open tags need to be closed off, we've got nothing to write out
    if (endLoop == -1) return;


    // Iterate through the open tags again, closing off any which needed it.
    // If every tag from endLoop upwards is unwanted, all of them are removed;
    // otherwise only the unwanted ones are removed and the rest are re-opened below.
    boolean removeMissingTags = (openTagCount - endLoop) == unwantedTags.size();

    for (int i = openTagCount-1; i >= endLoop; i--) {
      HTML.Tag tag = (HTML.Tag) openTags.elementAt(i);
      if (removeMissingTags || unwantedTags.contains(tag)) {
        // Remove this one
        openTags.removeElementAt(i);
        openTagAttributes.removeElementAt(i);
      } // Otherwise keep it for the sake of preserving formatting in the document

      // But try to close it off anyway!
      write('<');
      write('/');
      write(tag.toString());
      write('>');
    }
    
    // Now re-open the remaining open tags, from the earliest one which was closed
    // off through to the most leaf level one.
    int size = openTags.size();
    // Reopening starts at endLoop, so tags below it, which were never closed, are not written
    // again.
    for (int counter = endLoop; counter < size; counter++) {
      HTML.Tag tag = (HTML.Tag) openTags.elementAt(counter);
      write('<');
      write(tag.toString());

      o = openTagAttributes.elementAt(counter);
      if (o != null && o instanceof AttributeSet) {
        writeAttributes((AttributeSet) o);
      }
      write('>');
    }

  }


  private boolean isTagChanged(AttributeSet attr, HTML.Tag tag, Object o) {
    // Return false only if the set defines the tag with the same attribute
    // value as the open tag.

    if ((attr != null) && attr.isDefined(tag)) {
      // The tag is unchanged only when the new set defines it with an equal value; both values
      // null also counts as unchanged.
      Object o2 = attr.getAttribute(tag);
      if (o == null) {
        return (o2 != null);
      }

      return (o2 == null) || !o.equals(o2);
    }

    return true;
  }

  public void write() throws IOException, BadLocationException {
    // Each write starts outside pre, so state from a previous write does not carry over.
    inPre = false;
    super.write();
  }

  protected void write(String content) throws IOException {
    if (content == null) return;

    if (inBody) {
      // Only content exactly equal to this string is dropped; a base tag written with any other
      // spacing passes through.
      String baseString = "<base href = \"" + ((HTMLDocument)getDocument()).getBase() + "\">";
      if (content.equals(baseString)) return;
    }
    super.write(content);

  }

  /**
   * Find the chain of parent elements and return their names.
   */
  public static Vector getParentNames(Element elem) {
    // Names are gathered from the immediate parent up to the root, skipping implied paragraphs.
    Element target = elem.getParentElement();
    Vector parents = new Vector();
    while (target != null) {
      if (!target.getName().equals("p-implied")) { // skip implied paragraphs
        parents.add(target.getName());            
      } 
      target = target.getParentElement();
    }
    return parents;
  }

  /**
   * Strip all of the enclosing tags given in the parents vector.
   */
  public static String stripEnclosingTags(String html, Vector parents) {
    for (int i = parents.size()-1; i >= 0; i--) {
      // Names are processed from the root inward. For "<html><body><p>x</p></body></html>" with
      // parents [body, html], html is cut first, then body, leaving "<p>x</p>".
      if (html.indexOf("<" + parents.get(i)) >= 0) {
        // Cut off enclosing tags
        html = html.substring(html.indexOf(">", html.indexOf("<" + parents.get(i)))+1, html.lastIndexOf("</" + parents.get(i)));
      }
    }

    return html;
  }

  /**
   * Get the HTML of an element including the element's tags.
   *
   * @param doc the document
   * @param elem the element
   * @return the HTML
   */
  public static String getElementHtml(HTMLDocument doc, Element elem) throws IOException, BadLocationException {
    StringWriter stringWriter = new StringWriter();
    // The range covers exactly the element's offsets. The ancestor tags the writer emits around it
    // are stripped using the parent names.
    HTMLWriter htmlWriter = new HtmlFragmentWriter(stringWriter, doc, elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset());
    htmlWriter.write();
    Vector parents = getParentNames(elem);
    return stripEnclosingTags(stringWriter.toString(), parents);
  }

  /**
   * Get the HTML inside an element but not including the element's tags.
   *
   * @param doc the document
   * @param elem the element
   * @return the HTML
   */
  public static String getInnerHtml(HTMLDocument doc, Element elem) throws IOException, BadLocationException {
    String html = getElementHtml(doc, elem);
    // The outer tag is removed only when the HTML starts with a tag that is not a comment, so
    // "<p>x</p>" gives "x".
    if (html.indexOf("<") == 0 && html.indexOf("<!--") != 0) {
      html = html.substring(html.indexOf(">")+1, html.lastIndexOf("</"));
    }
    return html;
  }

}

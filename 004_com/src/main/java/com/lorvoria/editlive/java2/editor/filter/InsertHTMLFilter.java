package com.lorvoria.editlive.java2.editor.filter;

import com.lorvoria.editlive.common.DocumentInfo;
import com.lorvoria.editlive.common.EventUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.styles.TagStyleTypes;
import com.lorvoria.tidy.Dict;
import com.lorvoria.tidy.Node;
import com.lorvoria.tidy.NodeUtils;
import com.lorvoria.tidy.ParserImpl;
import com.lorvoria.tidy.TagTable;
import com.lorvoria.tidy.Tidy;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.text.html.HTML;

/**
 * Filters the html to be inserted at the last active position.
 * Figures out the correct parent for the formatted html and performs filtering as necessary.
 */
public class InsertHTMLFilter {

  private final DocumentInfo _info;
  String _firstTagName;
  private String _parentRequired;
  private String _filteredContent;
  final Tidy _tidy;


  /**
   * Creates a HTML insertion filter for the specified document info.
   *
   * @param info configuration for filtering and formatting options
   */
  public InsertHTMLFilter(DocumentInfo info, XMLConfig config) {
    _info = info;
    _tidy = new Tidy();
    new Filter().setDefaultFilterProperties(_tidy, _info, config, null);
    // Set after the defaults so these values win.
    _tidy.setWrapCustomTagsInP(true);
    _tidy.setFilteringHtmlFragment(true);
  }

  /**
   * Parses the passed html into its approed format.
   *
   * @param html the html to be formatted
   * @param parentTags the tags that are able to contain items added at the cursor
   */
  public void parse(String html, Collection parentTags) {

    // A full document is cut down to its body content. It is then wrapped in a single body so Tidy
    // always sees one fragment.
    if (html.contains("<body")) {
      html = EventUtils.getBodyFrom(html);
    }
    html = "<body>" + html + "</body>";

    // Also sets _filteredContent to Tidy's output.
    Node node = parseContent(html);
   // html and body are ignored, make sure we start with the real tag content
    Node  ourContent = NodeUtils.findFirstRealNode(node);

    // if real content is contained only within one tag (of whatever type)
    // take ourContent as that tag
    // (ie. if only one paragraph is in our parsed content
    // then we take the new content as just that paragraph)
    if (ourContent != null && NodeUtils.hasNext(NodeUtils.getParent(ourContent))) {
      ourContent = NodeUtils.getParent(ourContent);
    }

    if (ourContent == null) {
      // no real content was found; fall back to a paragraph with the unfiltered html
      _parentRequired = "p";
      _firstTagName = null;
      // Overwrites the Tidy output with the wrapped, unfiltered html.
      _filteredContent = html;
      return;
    }
    Node parent = NodeUtils.getParent(ourContent);
    String parentTag = NodeUtils.getTagName(parent);
    // Climb until the parent is an allowed container or the root is reached; ourContent stays the
    // direct child of parent.
    while (!parentTags.contains(parentTag) && NodeUtils.getParent(parent) != null) {
      // if we're pasting a paragraph into a header
      // we should preserve the closest paragraph tag
      // it's taken so crudely because of the allowed tags list
      // if the list changes this will break
      if (parentTag.equals("p")) {
        // A p parent stops the climb at the first allowed paragraph-like tag, keeping the current
        // content.
        String paragraphParent = findMatchingParagraphParentTag(parentTags);
        if (paragraphParent != null) {
          parentTag = paragraphParent;
          break;
        }
      }
      ourContent = parent;
      parent = NodeUtils.getParent(parent);
      parentTag = NodeUtils.getTagName(parent);
    }

    _firstTagName = NodeUtils.getTagName(ourContent);
    if (parentTag.equals("body")) {
      // we have to handle the edge choice, which must happen every time!:
      // should we go for ol/ul where we're adding an li? You have something like:
      //<html><head><body><ul><li>xxxx|</li></ul></body></html>
      // so searching up leads to ul & li / or do we add a p as a child?
      // where do we draw the line? How do we know when we're adding a LI to an OL/UL
      if (!(_firstTagName != null && (_firstTagName.equals("ol") || _firstTagName.equals("ul"))
            && parentTags.contains(_firstTagName))) {
        // use the first allowed parent tag that is parsed as a block
        for (Iterator i = parentTags.iterator(); i.hasNext();) {
          // The first match in the collection's iteration order wins. If no allowed tag parses as
          // a block, the parent stays "body".
          Object tagName =  i.next();
          Dict tagDef = TagTable.getDefaultTagTable().lookup((String)tagName);
          if (tagDef != null && tagDef.parser == ParserImpl.getParseBlock()) {
            // this could be a td tag, as well as any other body? eg. a div
            // so there's just no certainty that everything is always valid as a body child
            parentTag = tagDef.name;
            break;
          }
        }
      } else {
        // the list itself becomes the parent and its first child the content
        parentTag = _firstTagName;
        // The first child, normally an li, becomes the content.
        ourContent = NodeUtils.getFirstChild(ourContent);
        _firstTagName = NodeUtils.getTagName(ourContent);
      }
    }
    _parentRequired = parentTag;

    // we always prefer paragraphs
    if (!insertingIntoParagraph() && needsParagraph()) {

      String paragraphParent = findMatchingParagraphParentTag(parentTags);
      if (paragraphParent != null) {
        _parentRequired = paragraphParent;
      }
    }
  }

  private boolean insertingIntoParagraph() {
    return TagStyleTypes.getElementType(ETag.getDeclaredETag(_parentRequired)) == TagStyleTypes.TYPE_PARAGRAPH;
  }


  boolean needsParagraph() {
    if (_firstTagName == null) {
      // we will need a paragraph if there is no first tag.
      return true;
    }
    HTML.Tag declaredTag = ETag.getDeclaredETag(_firstTagName);
    return eTagNeedsParagraph(declaredTag) || isInlineTag(declaredTag);
  }

  boolean isInlineTag(HTML.Tag firstTag) {
    // Swing does not report these tags as blocks, so they are excluded by name to keep them from
    // counting as inline.
    return !firstTag.isBlock() && firstTag != HTML.Tag.HR && firstTag != HTML.Tag.FORM
        && firstTag != HTML.Tag.ADDRESS && firstTag != HTML.Tag.CENTER;
  }

  boolean eTagNeedsParagraph(HTML.Tag tag) {
    return tag != null && tag instanceof ETag && !tag.isBlock();
  }

  private String findMatchingParagraphParentTag(Collection parentTags) {
    // This order sets the preference: p, then p-implied, then headings from h1 to h6.
    String[] paragraphTags = new String[] {"p", "p-implied", "h1", "h2", "h3", "h4", "h5", "h6"};
    for (int i = 0; i < paragraphTags.length; i++) {
      String paragraphTag = paragraphTags[i];
      if (parentTags.contains(paragraphTag)) {
        return paragraphTag;
      }
    }
    return null;
  }

  /**
   * Parses a string of html, which might have tags which are unclosed etc.
   *
   * @param html the html that needs to be parsed
   * @return the parsed node sequence
   */
  private Node parseContent(String html) {
    Reader in = new StringReader(html);
    StringWriter out = new StringWriter(html.length());
    // Custom tags are passed in so Tidy keeps them.
    Node node = _tidy.parse(in, out, _info.getCustomTagController().getCustomTags());
    _filteredContent = out.toString();
    return node;
  }

  public String getFirstTagName() {
    return _firstTagName;
  }

  public String getParentRequired() {
    return _parentRequired;
  }

  public String getFilteredContent() {
    return _filteredContent;
  }
}

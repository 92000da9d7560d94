package com.lorvoria.editlive.java2.editor.elementspec;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.AnchorHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.BaseTagHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.BodyHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.DefaultTagHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.FontStyleHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.FormElementHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.FormHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.LinkHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.ListHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.MathMLSupport;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.MetaHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.ObjectHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.PreHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.SelectHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.StyleHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.TitleHandler;
import com.lorvoria.editlive.java2.editor.elementspec.handlers.UnknownTagHandler;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.h.j.MapUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HtmlReader extends HTMLEditorKit.ParserCallback {

  private static final Log log = LogFactory.getLog(HtmlReader.class);

  private final EditorDocument document;
  private final HTML.Tag insertTag;
  private final boolean insertAfterImplied;

  private boolean impliedWritten;
  private boolean atDocumentStart = true;
  private boolean inBody;

  private DefaultTagHandler currentHandler;
  private final Map<HTML.Tag, DefaultTagHandler> handlers;
  private final ElementSpecRulesEngine writer;
  private int position;

  /*
   * Whether the first inserted element may be merged into the existing model.
   */
  private final boolean allowMerging;

  private final FontStyleHandler fontHandler = new FontStyleHandler();
  private final DefaultTagHandler defaultHandler = new DefaultTagHandler();
  private boolean hasImpliedContent;
  private final boolean wantsTrailingNewline;

  /**
   * @param writer The engine the parsed tags are passed to so they are turned
   * into ElementSpecs
   * @param document The document to where any end of line string is written.
   * @param pos The position where the first tag should be inserted.
   * @param firstTagToInsert The tag that starts the content to insert; tags
   * before it are skipped.
   * @param insertAfterImplied Whether the content is inserted after the
   * implied paragraph at "pos".
   * @param allowMerging Should we merge the first element in the model.
   * @param wantsTrailingNewline Do we want an extra newline at the end.
   */
  public HtmlReader(ElementSpecRulesEngine writer, EditorDocument document, final int pos, HTML.Tag firstTagToInsert, final boolean insertAfterImplied, boolean allowMerging, boolean wantsTrailingNewline) {

    if(log.isTraceEnabled()){
      log.trace("Create reader. Pos: " + pos + " firstTagToInsert: " + firstTagToInsert + " insertAfterImplied: " + insertAfterImplied + " Allow merging elements: " + allowMerging + " Wants trailing newline: " + wantsTrailingNewline);
    }

    this.document = document;
    this.writer = writer;
    this.allowMerging = allowMerging;
    this.wantsTrailingNewline = wantsTrailingNewline;

    // An empty document ignores the requested trigger tag and after-implied mode and inserts at
    // offset 0. The constructor's later checks then take the implied-paragraph branch.
    if (document.getLength() == 0) {
      this.insertTag = null;
      this.insertAfterImplied = false;
      this.position = 0;
    } else {
      this.insertAfterImplied = insertAfterImplied;
      this.insertTag = firstTagToInsert;
      this.position = pos;
    }

    /*
     * Set the tag handlers so that tags get treated as we expect
     */
    ObjectHandler objectHandler = new ObjectHandler();
    StyleSheetHelper css = new StyleSheetHelper(this.document.getStyleSheet());
    FormElementHandler cssForm = new FormElementHandler(new FormHandler());
    SelectHandler s = new SelectHandler();
    ListHandler lists = new ListHandler();
    this.handlers = MapUtil.toMap(Arrays.asList(new Pair[] {
        Pair.of(HTML.Tag.HTML, defaultHandler),
        Pair.of(HTML.Tag.TITLE, new TitleHandler()),
        Pair.of(HTML.Tag.STYLE, new StyleHandler()),
        Pair.of(HTML.Tag.PRE, new PreHandler()),
        Pair.of(HTML.Tag.BODY, new BodyHandler()),
        Pair.of(HTML.Tag.FONT, fontHandler),
        Pair.of(HTML.Tag.B, fontHandler),
        Pair.of(HTML.Tag.STRONG, fontHandler),
        Pair.of(HTML.Tag.I, fontHandler),
        Pair.of(HTML.Tag.EM, fontHandler),
        Pair.of(HTML.Tag.U, fontHandler),
        Pair.of(HTML.Tag.STRIKE, fontHandler),
        Pair.of(HTML.Tag.S, fontHandler),
        Pair.of(HTML.Tag.SUP, fontHandler),
        Pair.of(HTML.Tag.SUB, fontHandler),
        Pair.of(HTML.Tag.SPAN, fontHandler),
        Pair.of(HTML.Tag.BASEFONT, fontHandler),
        Pair.of(HTML.Tag.BIG, fontHandler),
        Pair.of(HTML.Tag.CITE, fontHandler),
        Pair.of(HTML.Tag.CODE, fontHandler),
        Pair.of(HTML.Tag.DFN, fontHandler),
        Pair.of(HTML.Tag.KBD, fontHandler),
        Pair.of(CustomHtmlTag.INLINE, fontHandler),
        Pair.of(HTML.Tag.SAMP, fontHandler),
        Pair.of(HTML.Tag.SMALL, fontHandler),
        Pair.of(HTML.Tag.TT, fontHandler),
        Pair.of(HTML.Tag.VAR, fontHandler),
        Pair.of(HTML.Tag.HR, new MathMLSupport()),
        Pair.of(HTML.Tag.A, new AnchorHandler()),
        Pair.of(HTML.Tag.OBJECT, objectHandler),
        Pair.of(HTML.Tag.APPLET, objectHandler),
        Pair.of(HTML.Tag.BASE, new BaseTagHandler()),
        Pair.of(HTML.Tag.LINK, new LinkHandler(this.document.getBase(), css)),
        Pair.of(HTML.Tag.META, new MetaHandler(css)),
        Pair.of(HTML.Tag.INPUT, cssForm),
        Pair.of(HTML.Tag.TEXTAREA, cssForm),
        Pair.of(HTML.Tag.SELECT, s),
        Pair.of(HTML.Tag.OPTION, s),
        Pair.of(HTML.Tag.OL, lists),
        Pair.of(HTML.Tag.UL, lists)
    }));

    /*
     * If we are not adding implied content and the first tag to insert is null
     * then we need to write the implied tag.
     */
    if (!this.insertAfterImplied && this.insertTag == null) {
      // This is the original pos, not this.position. Only a non-empty document gets its paragraphs
      // closed here, which sets hasImpliedContent. impliedWritten is set either way, so tags are
      // never held back waiting for a trigger.
      createParagraphAt(pos);
    }

    // Adjust the writer's depth for the insert position
    if (this.insertTag != null || this.insertAfterImplied)
      this.writer.adjustDepth(pos);
  }

  private void createParagraphAt(int pos) {
    final int length = this.document.getLength();
    if (length > 0) {
      this.hasImpliedContent = true;
      this.writer.closeParagraphsAt(pos);
    }
    this.impliedWritten = true;
  }

  @Override
  public void handleStartTag(HTML.Tag tag, MutableAttributeSet a, int pos) {

    this.atDocumentStart = false;
    if(log.isTraceEnabled() ){
      log.trace("Handle start tag: " + tag);
    }

    DefaultTagHandler current = getHandler(tag);

    // flag a bit to know if in pre element
    if (this.currentHandler instanceof PreHandler) {
      // keep the pre handler while inside the pre element
    } else {
      this.currentHandler = current;
    }

    if (!skipTag(tag, false, a)) {
      flushImpliedTag(tag);

      // the implied marker is not passed on to the handler
      a.removeAttribute(IMPLIED);
      current.startTag(writer, tag, a);
    }
  }

  private DefaultTagHandler getHandler(HTML.Tag tag) {
    DefaultTagHandler current = this.handlers.get(tag);

    if (current == null) {
      // Unmapped empty tags get a new UnknownTagHandler on each lookup. Unmapped inline custom
      // tags share the font handler.
      if (ElementUtils.isEmptyTag(tag)) {
        current = new UnknownTagHandler();
      } else if (tag instanceof CustomHtmlTag &&
          ((CustomHtmlTag) tag).isInline()) {
        current = this.fontHandler;
      } else {
        current = this.defaultHandler;
      }
    }

    return current;
  }

  @Override
  public void handleEndTag(HTML.Tag tag, int pos) {
    if(log.isTraceEnabled()){
      log.trace("Handle end tag: " + tag);
    }

    if (!skipTag(tag, true, null)) {
      // make sure end pre is added (after we leave it)
      if (!(this.currentHandler instanceof PreHandler) || tag == HTML.Tag.PRE) {
        this.currentHandler = null;
      }

      getHandler(tag).endTag(writer, tag);
    }
  }

  @Override
  public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
    if (!skipTag(tag, false, a)) {
      if(log.isTraceEnabled()){
        log.trace("Handle simple tag: " + tag);
      }

      DefaultTagHandler current = getHandler(tag);
      flushImpliedTag(tag);
      current.simpleTag(this.writer, tag, a);
    }
  }

  private void flushImpliedTag(HTML.Tag tag) {
    // Only the trigger tag flushes the pending implied content, and it does so before its own
    // handler runs.
    if (tag == this.insertTag) {
      getHandler(tag).flushImplied(writer);
    }
  }

  @Override
  public void handleText(char[] data, int pos) {
    if(log.isTraceEnabled()){
      log.trace("handleText: " + new String(data));
    }

    // have to keep scanning looking for a final html tag to turn off the skip
    if (!skipTag(HTML.Tag.CONTENT, false, null)) {
      // Text outside any handler goes straight into the writer.
      if (currentHandler == null) {
        this.writer.insertText(data);
      } else {
        currentHandler.text(this.writer, data);		  
      }
    }
  }

  @Override
  public void handleEndOfLineString(String eol) {
    this.document.putProperty("__EndOfLine__", eol);
  }

  @Override
  public void handleComment(char[] data, int pos) {

    // In after-implied mode, a comment that arrives while skipping ends it and opens the next paragraph.
    if(this.insertAfterImplied && !this.impliedWritten) {
      this.impliedWritten = true;
      this.writer.markParagraphOpen();
    }

    //Once the implied paragraph is written and a tag has been seen,
    //the comment goes to the current handler
    if(this.impliedWritten && !this.atDocumentStart){
      if (currentHandler != null) // Throw away any that arrive without a current handler.
        currentHandler.comment(writer,data);
    }
    else {
      //Otherwise save this as a property on the document
      String comment = new String(data);
      Object additionalComments = this.document.getProperty("AdditionalComments");
      if (additionalComments == null) {
        additionalComments = new Vector<String>();
        this.document.putProperty("AdditionalComments", additionalComments);
      }
      if (additionalComments instanceof Vector) {
        ((Vector) additionalComments).add(comment);
      }
    }

  }

  @Override
  public void flush()
      throws BadLocationException {
    //When inserting an HR at the end of a non-empty paragraph, move past the paragraph end
        if (this.document.getLength() > position + 1 &&
              this.insertTag == HTML.Tag.HR &&
              this.document.getParagraphElement(position).getEndOffset() == position + 1 &&
              this.document.getParagraphElement(position).getStartOffset() != position) {
          position++;
        }
    writer.flush(position, this.allowMerging, this.wantsTrailingNewline);
  }

  /**
   * Checks if the current tag should be skipped.
   * @param tag - The tag to check
   * @param isEnd - Is this an open or close tag.
   * @param attributes - The attributes of the tag
   * @return true - If the `tag` should not be added
   */
  private boolean skipTag(HTML.Tag tag, boolean isEnd, AttributeSet attributes) {


    // The trigger check runs only while tags are still being skipped in after-implied mode. With
    // no insertTag, any non-implied start tag or text ends the skipping. End tags never do.
    if(!this.impliedWritten && this.insertAfterImplied){

      final boolean triggerTagFound = this.insertTag == null || insertTag == tag;
      final boolean attributesExist = attributes != null;
      final boolean isImplied =  attributesExist && Boolean.TRUE.equals(attributes.getAttribute(IMPLIED));

      final boolean triggerChangeImplied = triggerTagFound && !isImplied && !isEnd;

      if(triggerChangeImplied){

        //Text, or a non-block tag at equal depths, opens the next paragraph
        if ((tag.isBlock() == false && writer.getPopDepth() - writer.getPushDepth() == 0)  || tag == HTML.Tag.CONTENT) {
          //Mark the next paragraph as open
          writer.markParagraphOpen();
        }
        this.impliedWritten = true;
      }

    }

    // Reaching the trigger tag, start or end, stops skipping in every mode.
    if (tag == this.insertTag)
      this.impliedWritten = true;

    // Tags are dropped until the implied paragraph counts as written. When there is implied
    // content, tags outside BODY are dropped too, so head content is not inserted. inBody is
    // updated after this, so the BODY start tag is itself skipped and its end tag passes.
    boolean skip = !impliedWritten || (hasImpliedContent && !inBody);

    //we are moving into the body - so toggle
    if (tag == HTML.Tag.BODY)
      this.inBody = !isEnd;

    return skip;
  }
}

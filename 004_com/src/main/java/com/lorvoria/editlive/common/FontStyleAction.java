/*
 * Applies a named style, written as a tag with an optional ".class" suffix, to the selection or to
 * each selected table cell of an HTML editor pane. actionPerformed splits the name into tag and
 * class, then picks one path. "span" adds a character-level SPAN. "pre" rebuilds each paragraph as
 * a pre block through its HTML. "address" resets paragraphs to implied and wraps them in ADDRESS.
 * Any other tag sets paragraph attributes, unless the range lies inside a pre, in which case the
 * pre's markup is rewritten. Every helper works on the document and pane given to the constructor,
 * using offsets into that document.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.parser.ETag;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class FontStyleAction extends StyledEditorKit.StyledTextAction
{
	/**
	 * Used only by the catch blocks of the two HTML-rewriting helpers.
	 */
	private static final Log log = LogFactory.getLog("com.lorvoria.editlive.common.FontStyleAction");

  private JTextPane htmlPane;
  private LorvoriaHTMLDocument _htmlDoc;

  /**
   * Style name in "tag" or "tag.class" form; outside XML mode it is lowercased so the
   * case-sensitive equals checks for "pre" and "address" match.
   */
  String sStyle;

  public FontStyleAction( String fontStyleAction, String inStyle, HTMLPane parentPane, LorvoriaHTMLDocument hDoc, boolean isXML )
  {
    super( fontStyleAction );
    htmlPane = parentPane;
    _htmlDoc = hDoc;
    if (isXML) {
      // Leave the style as case-sensitive
      sStyle = inStyle;
    }
    else {
      sStyle = inStyle.toLowerCase();
    }
  }

  public void actionPerformed( ActionEvent ae )
  {
    // The pane's caret must be an ECaret, or this cast throws.
    ECaret caret = ( ECaret ) htmlPane.getCaret(  );

    // The local copy shadows the field, so cutting off the class below leaves the field whole for
    // later calls.
    String sStyle = this.sStyle;

    String sClass = null;


    SimpleAttributeSet newSettings = new SimpleAttributeSet(  );


    // Splits at the first dot only: "span.note" gives tag "span" and class "note", while "p.a.b"
    // gives class "a.b".
    if( sStyle.indexOf( '.' ) != -1 )
    {
      sClass = sStyle.substring( sStyle.indexOf( '.' ) + 1 );

      sStyle = sStyle.substring( 0, sStyle.indexOf( '.' ) );
    }


    if( sStyle.equalsIgnoreCase( "span" ) ) //Do a character style
    {
      SimpleAttributeSet sas = new SimpleAttributeSet(  );

      SimpleAttributeSet spanSet = new SimpleAttributeSet(  );

      if( sClass != null )
      {
        spanSet.addAttribute( HTML.Attribute.CLASS, sClass );
      }

      // Swing's HTML model stores a character tag as a key whose value is that tag's own attribute
      // set, which here carries the class.
      sas.addAttribute( HTML.Tag.SPAN, spanSet );

      // Nothing is removed when the span is applied.
      Vector empty = new Vector(  );

      if( caret.isTableSelection(  ) )
      {
        Iterator i = caret.getSelectedCells(  ).iterator(  );

        while( i.hasNext(  ) )
        {
          Element td = ( Element ) i.next(  );

          _htmlDoc.adjustCharacterAttributes( 
            td.getStartOffset(  ), 
            td.getEndOffset(  ), 
            sas, 
            empty );
        }
      } else
      {
        if( htmlPane.getSelectionStart(  ) != htmlPane.getSelectionEnd(  ) )
        {
          _htmlDoc.adjustCharacterAttributes( 
            htmlPane.getSelectionStart(  ), 
            htmlPane.getSelectionEnd(  ), 
            sas, 
            empty );
        } else
        {
          // With no selection, the span goes into the input attributes, so it applies to the text
          // typed next.
          MutableAttributeSet mas = htmlPane.getInputAttributes(  );

          mas.addAttributes( sas );
        }
      }
    } else // do a paragraph style
    {
      // An empty tag name sets no NameAttribute, so only the class, if any, reaches the
      // paragraphs.
      if( !sStyle.equalsIgnoreCase( "" ) )
      {
        if( sStyle.equals( "pre" ) )
        {
          if( caret.isTableSelection(  ) )
          {
            Iterator i = caret.getSelectedCells(  ).iterator(  );

            while( i.hasNext(  ) )
            {
              Element td = ( Element ) i.next(  );

              // Subtracting one keeps the range inside the cell, since an element's end offset is
              // one past its last character.
              changeToPre( td.getStartOffset(  ), td.getEndOffset(  ) - 1 );
            }
          } else
          {
            changeToPre( htmlPane.getSelectionStart(  ), htmlPane.getSelectionEnd(  ) );
          }


          // Returning here keeps pre out of the general paragraph path below.
          return;
        }


        if( sStyle.equals( "address" ) )
        {
          if( caret.isTableSelection(  ) )
          {
            Iterator i = caret.getSelectedCells(  ).iterator(  );

            while( i.hasNext(  ) )
            {
              Element td = ( Element ) i.next(  );

              applyAddress( newSettings, td.getStartOffset(  ), td.getEndOffset(  ) - 1 );
            }
          } else
          {
            int start = htmlPane.getSelectionStart(  );

            int end = htmlPane.getSelectionEnd(  );

            applyAddress( newSettings, start, end );
          }


          return;
        }

        // Create the E tag name attribute for the paragraph style
        newSettings.addAttribute( AttributeSet.NameAttribute, ETag.getETag( sStyle, true, false ) );
      }

      if( sClass != null )
      {
        newSettings.addAttribute( HTML.Attribute.CLASS, sClass );
      }

      if( caret.isTableSelection(  ) )
      {
        Iterator i = caret.getSelectedCells(  ).iterator(  );

        while( i.hasNext(  ) )
        {
          Element td = ( Element ) i.next(  );

          applyChanges( sClass, newSettings, td.getStartOffset(  ), td.getEndOffset(  ) - 1 );
        }
      } else
      {
        int start = htmlPane.getSelectionStart(  );

        int end = htmlPane.getSelectionEnd(  );

        applyChanges( sClass, newSettings, start, end );
      }
    }
  }


  /**
   * Mutates the caller's newSettings to IMPLIED, then widens the range to whole paragraphs before
   * adding ADDRESS: a selection 10–25 across paragraphs 5–20 and 20–40 is wrapped over 5–40.
   */
  private void applyAddress( SimpleAttributeSet newSettings, int start, int end )
  {
    // Reset the paragraphs to implied before wrapping them in an address
    newSettings.addAttribute( AttributeSet.NameAttribute, HTML.Tag.IMPLIED);
    _htmlDoc.setStyleParagraphAttributes( start, end - start, newSettings );


    SimpleAttributeSet addAttr = new SimpleAttributeSet(  );

    addAttr.addAttribute( HTML.Tag.ADDRESS, new SimpleAttributeSet(  ) );

    Vector remove = new Vector(  );

    Element firstPara = _htmlDoc.getParagraphElement( start );

    Element lastPara = _htmlDoc.getParagraphElement( end );

    _htmlDoc.adjustCharacterAttributes( 
      firstPara.getStartOffset(  ), 
      lastPara.getEndOffset(  ), 
      addAttr, 
      remove );
  }


  /**
   * An implied paragraph whose CSS white-space is "pre" marks text inside a pre block; the walks
   * up only decide whether either end lies in one. If so, the pre markup is rewritten with the
   * field's style name; otherwise the attributes are set directly.
   */
  private void applyChanges( String sClass, SimpleAttributeSet newSettings, int start, int end )
  {
    boolean wasPre = false;

    Element el = _htmlDoc.getParagraphElement( start );

    // Walk up from implied paragraphs inside a pre
    while( ( el.getAttributes(  ).getAttribute( AttributeSet.NameAttribute ) == HTML.Tag.IMPLIED ) &&
        "pre".equals( el.getAttributes(  ).getAttribute( CSS.Attribute.WHITE_SPACE ) ) )
    {
      el = el.getParentElement(  );

      wasPre = true;
    }


    el = _htmlDoc.getParagraphElement( end );

    // Walk up from implied paragraphs inside a pre
    while( ( el.getAttributes(  ).getAttribute( AttributeSet.NameAttribute ) == HTML.Tag.IMPLIED ) &&
        "pre".equals( el.getAttributes(  ).getAttribute( CSS.Attribute.WHITE_SPACE ) ) )
    {
      el = el.getParentElement(  );

      wasPre = true;
    }


    if( wasPre )
    {
      changeFromPre( start, end, sStyle, sClass );
    } else
    {
      _htmlDoc.setStyleParagraphAttributes( start, end - start, newSettings );
    }
  }


  /**
   * A collapsed selection is widened to its paragraph. Each paragraph from start to end is
   * replaced by a pre holding its inner HTML, and the old selection is restored afterwards because
   * the rewrites move it.
   */
  private void changeToPre( int start, int end )
  {
    int oldStart = htmlPane.getSelectionStart(  );

    int oldEnd = htmlPane.getSelectionEnd(  );

    try
    {
      if( start == end )
      {
        Element para = _htmlDoc.getParagraphElement( start );

        start = para.getStartOffset(  );

        end = para.getEndOffset(  );
      }


      int pos = start;

      // The MAX_VALUE sentinel keeps the first comparison below from matching.
      int lastEnd = Integer.MAX_VALUE;

      // In case there are empty paragraphs, step past repeated end offsets
      while( pos < end )
      {
        Element el = _htmlDoc.getParagraphElement( pos );

        String content = LorvoriaHTMLWriter.getInnerHTML( _htmlDoc, el );

        _htmlDoc.setOuterHTML( el, "<pre>" + content + "</pre>" );

        // If this paragraph ends where the last one did, pos is stepped one past that offset, so
        // each pass moves pos forward and the loop ends.
        if( lastEnd == el.getEndOffset(  ) ) pos = ++lastEnd;
        else
        {
          pos = lastEnd = el.getEndOffset(  );
        }
      }
      

      htmlPane.setSelectionStart( oldStart );

      htmlPane.setSelectionEnd( oldEnd );
    }
    catch( Exception e )
    {
      log.error( "Failed to change to pre.", e );
    }
  }


  /**
   * Builds the opening tag, e.g. tagName "p" with className "x" gives <p class="x">. Each pre
   * block from start to end is rebuilt from its children's HTML under that tag, and end is shifted
   * as blocks change length.
   */
  private void changeFromPre( int start, int end, String tagName, String className )
  {
    try
    {
      String tag = "<" + tagName;

      if( className != null )
      {
        tag += " class=\"" + className + "\">";
      } else
      {
        tag += ">";
      }

      int pos = start;

      int lastEnd = Integer.MAX_VALUE;

      // In case there are empty paragraphs, step past repeated end offsets
      while( pos <= end )
      {
        StringBuffer buf = new StringBuffer(  );


        Element el = _htmlDoc.getParagraphElement( pos );

        // if the element's implied go find the parent pre
        while( el.getAttributes(  ).getAttribute( AttributeSet.NameAttribute ) == HTML.Tag.IMPLIED )
        {
          el = el.getParentElement(  );
        }


        for( int i = 0; i < el.getElementCount(  ); i++ )
        {
          Element child = el.getElement( i );

          String content = LorvoriaHTMLWriter.getOuterHTML( _htmlDoc, child );
          
          // Skip adjacent <br>s
          if( !content.equals( "<br>" ) || buf.length(  ) == 0 )
          {
            if( buf.length(  ) > 0 && content.length(  ) > 0 )
            {
              buf.append( "<br>" );
            }
  
            buf.append( content );
          }
        }


        int elEnd = el.getEndOffset(  );

        String content = buf.toString(  );

        // A pre with no content is left unchanged.
        if( !content.equalsIgnoreCase( "" ) )
        {
          _htmlDoc.setOuterHTML( el, tag + content + "</" + tagName + ">" );
        }


        // The old element was replaced, so the block at pos is looked up again.
        el = _htmlDoc.getParagraphElement( pos );

        // Gotta find the pre again!
        while( el.getAttributes(  ).getAttribute( AttributeSet.NameAttribute ) == HTML.Tag.IMPLIED )
        {
          el = el.getParentElement(  );
        }


        // Moves end by the block's change in length: if the block ended at 50 and now ends at 46,
        // end drops by 4.
        end += -elEnd + el.getEndOffset(  );

        if( lastEnd == el.getEndOffset(  ) ) pos = ++lastEnd;
        else
        {
          pos = lastEnd = el.getEndOffset(  );
        }
      }


      // Selects the rebuilt range, using the adjusted end.
      htmlPane.setSelectionStart( start );

      htmlPane.setSelectionEnd( end );
    }
    catch( Exception e )
    {
      log.error( "Failed to change to pre.", e );
    }
  }
}

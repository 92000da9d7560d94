package com.lorvoria.editlive.java2.editor.mathml;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.tidy.Lexer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * This class assists with adding MathML into EditLive!
 */
public class MathMLEditor {

  private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
  private static final Log log = LogFactory.getLog( MathMLEditor.class );

  /** User config item which determines whether MathML is sent as an image or as encoded text. */
  private static final String SEND_AS_IMAGE_CONFIG = "mediaSettings.mathml.createEquationImage";
  public static final String EQ_ATTRIBUTE_NAME = "mathml";
  private final EditorCommandHandler _edCommand;
  /**
   * Null means a new equation is being inserted; otherwise this is the existing element at the
   * caret being edited. saveEquation branches on this.
   */
  private Element _charEl;
  private HTMLPane _htmlPane;
  /**
   * Holds either the decoded mathml attribute value or the custom-tag body without its outer angle
   * brackets. saveEquation compares against it so an unchanged equation does not get a new id.
   */
  private String _origMathML;

  /** Indicates how the mathml should be stored, either as data within an &lt;img&gt; element, or as a custom MathML tag. */
  private boolean _sendAsImage;
  private final DocumentModifier _documentModifier;
  final XMLConfig _xmlConfig;
  final License _license;
  private final MathMLImageMaker _mathMLImageMaker;

  MathMLEditor(DocumentModifier documentModifier, EditorCommandHandler editorCommandHandler, License license, XMLConfig xmlConfig, MathMLImageMaker mathMLImageMaker) {
    _documentModifier = documentModifier;
    _edCommand = editorCommandHandler;
    _license = license;
    _xmlConfig = xmlConfig;
    _mathMLImageMaker = mathMLImageMaker;
  }

  /**
   * The busy event (42) and not-busy event (41) bracket the availability check. The finally block
   * makes sure 41 is still sent when the check throws. The image/tag mode is read only after the
   * check passes, and only the exact value "true" selects image mode.
   */
  private void init() throws IllegalStateException{

    try {
      // 42: editor busy
      _edCommand.broadcastEvent(new TextEvent(this, 42, null, -1));

      boolean mathAvail = MathMLUtils.mathMLAvailable(_edCommand);
      if (!mathAvail) {
        throw new IllegalStateException("No MathML Editors available.");
      }
    } finally {
      // 41: editor no longer busy
      _edCommand.broadcastEvent(new TextEvent(this, 41, null, -1));
    }
    
    // Setup image insert option...
    _sendAsImage = "true".equals( _xmlConfig.getItem(SEND_AS_IMAGE_CONFIG) );
  }

  /**
   * init must run first so that _sendAsImage is set before the editor calls back into
   * saveEquation.
   */
  private void edit(HTMLPane _htmlPane, Element charEl) {
    init();

    this._charEl = charEl;
    this._htmlPane = _htmlPane;

    String mathML = null;
    if ( this._charEl != null ) {
      AttributeSet asCurrent = _charEl.getAttributes();
      // look for mathml attribute, indicating we are creating/editing a *nice* data:/ URL mathml image
      Object mathEnc = asCurrent.getAttribute( MathMLEditor.EQ_ATTRIBUTE_NAME );
      // Image form: the attribute holds URL-encoded MathML, decoded here. Tag form: the id is a
      // key into the custom-tag map, whose body has no outer brackets. For example, "math>x</math"
      // is restored to "<math>x</math>".
      if (mathEnc != null) {
        _origMathML = URLUtils.decode((String) mathEnc);
        mathML = _origMathML;
      }
      else {
        // look for id attribute, indicating we are using MathML for real
        Object mathmlAttr = asCurrent.getAttribute( HTML.Attribute.ID );
        Map m = _edCommand.getCustomTagController().getCustomTags();
        _origMathML = (String) m.get(mathmlAttr);
        if (_origMathML != null) {
          mathML = '<' + _origMathML + '>';
        }
      }
      // Prune attributes added by EditLive! that aren't compatible
      // with MathML e.g. ephoxid and save the rest...
      if (mathML != null) {
        mathML = removeLorvoriaIDAttributes(mathML);
      }
    }

    String keyString = getMathFlowEditorKey();

    // A null key means the license has no equation editor. The user sees an error dialog and no
    // editor is opened.
    if ( keyString == null ) {
      log.error(
        "MathML is not included in the currently active license: " +
        _license + "\nCheck that eqEditor=\"true\" is included " +
        "in the license element and that the equation editor" +
        " option was chosen when purchasing." );

      JOptionPane.showMessageDialog(
              _htmlPane,
              Languages.getString(1403),
              Languages.getString(1321),
              JOptionPane.ERROR_MESSAGE);

      return;
    }

    String configString = null;
    try {
      // The registry key is per OS user, e.g. "webeqConfig" followed by the user.name value.
      configString = EditorCommandHandler.getRegistry().getProperty("webeqConfig" + System.getProperty("user.name"));
    }
    catch (Exception e) {
      log.error("Failed to read webeq config from registry.", e);
    }
    // remove stored width and height
    if (configString != null) {
      configString = URLUtils.decode(configString);
      // Only config that mentions height or width is reparsed. An IOException here aborts the edit
      // before the editor is shown.
      if (configString.contains("height") || configString.contains("width")) {
        try {
          Properties props = new Properties();
          props.load(new ByteArrayInputStream(configString.getBytes()));
          props.remove("height");
          props.remove("width");
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          props.store(out, null);
        }
        catch (IOException e) {
          e.printStackTrace();
          return;
        }
      }
    }
    String documentationURL = _xmlConfig.getItem("equationEditor.documentationUrl");
    log.debug("Documentation URL: " + documentationURL);
    // The editor calls saveEquation on this instance when the user saves.
    MathMLUtils.showMathMLEditor(UIUtils.getJFrameForComponent(_htmlPane), mathML, keyString, this, documentationURL);
  }

  String getMathFlowEditorKey() {
    log.debug("Attempting to use Equation Editor integration.");

    return MathMLUtils.getMathFlowEditorLicenseKey(_license, _xmlConfig);
  }

  /** Removes the Lorvoria Id attributes from MathML
   *  @param mathML XML to modify
   * @return XML with Id attributes removed
   */
  static String removeLorvoriaIDAttributes( String mathML) {
    // Drops every ephoxid="..." attribute up to its closing quote and keeps the rest. For example,
    // <mi ephoxid="7">x</mi> becomes <mi >x</mi>; the space before the attribute is kept.
    final String findThis = "ephoxid=\"";

    // Copy everything between the ephoxid attributes, skipping each attribute up to its closing quote
    int startAnteriorLock, startPosteriorLock, endPosteriorLock;

    // Find the start of an attribute
    startAnteriorLock = 0;
    StringBuffer newMathML = new StringBuffer(findThis.length());
    while (startAnteriorLock < mathML.length() && mathML.indexOf(findThis, startAnteriorLock) >= 0) {

      startPosteriorLock = mathML.indexOf(findThis, startAnteriorLock);

      // Get the end of the attribute value
      endPosteriorLock = mathML.indexOf('\"',startPosteriorLock+findThis.length());

      newMathML.append(mathML.substring(startAnteriorLock, startPosteriorLock));

      // Continue just after the closing quote of the attribute value
      startAnteriorLock = endPosteriorLock+1;
    }

    // Copies the text after the last removed attribute. If the input ends on that attribute's
    // closing quote, nothing is left to copy.
    if (startAnteriorLock < mathML.length()) {
      newMathML.append(mathML.substring(startAnteriorLock));
    }
    
    log.debug("MathML: " + newMathML);
    return newMathML.toString();
  }

  /** Callback from MathML Editor Initialized and the equation was saved.
   *  @param componentObject MathML editor
   */
  void saveEquation(final Object componentObject) {

    // There are four cases: a new or existing element, each saved either as an image or as a
    // custom tag.
    final String mathML = MathMLUtils.getFormattedMathML(componentObject);

    if (_charEl == null) {
      if (_sendAsImage) {
        // Send as image and save MathML in the mathml attribute

        if (mathML == null || mathML.length() == 0) {
          // Sth went wrong, so don't do sth daft like insert blank IMG tag...
          return;
        }

        // If rendering fails, src stays empty, but the IMG is still inserted with its mathml
        // attribute so the equation is not lost.
        String src="";
        try {
          File imgFile = storeImage( mathML );
          // The rendered file is temporary and is registered for deletion by the command handler.
          _edCommand.addFileForDeletion(imgFile);
          src = imgFile.toURL().toString();
        } catch (IOException e) {
          log.error("Failed to create MathML Image.", e);
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<").append( HTML.Tag.IMG ).append( " " ).append( HTML.Attribute.SRC ).append( "=\"" ).append( src );
        // The MathML is URL-encoded so its quotes and angle brackets cannot end the attribute
        // early. edit decodes it again.
        sb.append( "\" ").append(EQ_ATTRIBUTE_NAME).append( "=\"" ).append(URLUtils.encode(mathML)).append("\" >");

        insertHtml(componentObject, sb.toString());
      } else {
        // Send as MathML...

        // Fix MathML
        //Remove the surrounding <>s
        if (mathML != null && mathML.length() != 0) {
          // Strips the first and last characters (the outer < and >), so "<math>x</math>" becomes
          // "math>x</math". A two-character input leaves nothing, and nothing is inserted.
          String newMathML = mathML.substring(1, mathML.length()-1);
          if (newMathML != null && newMathML.length() != 0) {
            // Ids come from the shared Lexer counter, which is bumped straight away so every
            // custom tag gets a distinct map key.
            String id = "elCustomTag"+Lexer.nextCustomID;
            Lexer.nextCustomID++;
            Map m = _edCommand.getCustomTagController().getCustomTags();
            m.put(id, newMathML);
            StringBuffer sb = new StringBuffer();
            sb.append("<elmath id=\"");
            sb.append(id);
            sb.append("\">");
            insertHtml(componentObject, sb.toString());
          }
        }

      }
    }
    else {

      if (_sendAsImage) {

        if (mathML == null || mathML.length() == 0) {
          // Sth went wrong, so don't do sth daft like insert blank IMG tag...
          return;
        }

        // SRC starts empty. The old SRC is queued for removal only once an image file exists.
        Vector removeAttrs = new Vector();
        MutableAttributeSet newAttrs = asf.ordered();
        newAttrs.addAttribute(HTML.Attribute.SRC, "");

        try {
          File imgFile = storeImage( mathML );
          _edCommand.addFileForDeletion(imgFile);
          removeAttrs.add(HTML.Attribute.SRC);
          newAttrs.addAttribute(HTML.Attribute.SRC, imgFile.toURL().toString());

        } catch (IOException e) {
          log.error("Failed to create MathML Image.", e);
        }

        // The element is renamed to IMG, so a custom-tag equation saved in image mode becomes an
        // image element.
        removeAttrs.add(AttributeSet.NameAttribute);
        removeAttrs.add(EQ_ATTRIBUTE_NAME);
        newAttrs.addAttribute(AttributeSet.NameAttribute, HTML.Tag.IMG);
        newAttrs.addAttribute(EQ_ATTRIBUTE_NAME, URLUtils.encode(mathML));
        _documentModifier.setElementAttributes(_charEl, newAttrs, removeAttrs);

      } else {

        // Insert MathML as MathML...

        // Fix MathML
        //Remove the surrounding <>s

        if (mathML != null && mathML.length() != 0) {
          String newMathML = mathML.substring(1, mathML.length()-1);

          // Unchanged MathML leaves the element and the map untouched.
          if (newMathML != null && newMathML.length() != 0 && !newMathML.equals(_origMathML)) {
            String id = "elCustomTag"+Lexer.nextCustomID;
            Lexer.nextCustomID++;

            List removeAttrs = new ArrayList(1);
            // The element's old id is replaced by the new one. The old map entry is not removed
            // here.
            removeAttrs.add(HTML.Attribute.ID);

            MutableAttributeSet newAttrs = asf.ordered();
            newAttrs.addAttribute(HTML.Attribute.ID, id);

            Map m = _edCommand.getCustomTagController().getCustomTags();
            m.put(id, newMathML);

            setEquationAttributes(removeAttrs, newAttrs);
          }
        }

      }
    }
  }

  private void insertHtml(Object source, String s) {
    // 82: insert HTML, 2: at the current position
    _edCommand.broadcastEvent(new TextEvent(source, 82, URLUtils.encode(s), 2));

  }

  File storeImage(String mathml) throws IOException {
    return _mathMLImageMaker.storeImage(mathml, _htmlPane, new MathMLOptions(_xmlConfig));
  }

  private void setEquationAttributes(List toRemove, MutableAttributeSet toAdd) {
    _documentModifier.setElementAttributes(_charEl, toAdd, toRemove);
  }

  /** Lauches the MathML Editor for the current caret position.
   */
  public static void editMathML(DocumentModifier documentModifier, EditorCommandHandler commandHandler, HTMLPane htmlPane) {
    if (MathMLUtils.mathMLAvailable(commandHandler)) {
      // Starts MathML Editor
      Element _charEl = ((ECaret) htmlPane.getCaret()).getDotElement();
      createEditorAndEdit( documentModifier, commandHandler, htmlPane, _charEl );
    } else {
      log.error("No MathML editors available");
    }
  }

  /** Lauches the MathML Editor to insert a new equation.
   */
  public static void insertMathML(DocumentModifier documentModifier, EditorCommandHandler commandHandler, HTMLPane htmlPane) {
    if (MathMLUtils.mathMLAvailable(commandHandler)) {
      createEditorAndEdit( documentModifier, commandHandler, htmlPane, null );
    } else {
      log.error("No MathML editors available");
    }
  }

  private static void createEditorAndEdit(DocumentModifier documentModifier, EditorCommandHandler commandHandler, HTMLPane htmlPane, Element _charEl) {
    // A new image maker and editor are built for each invocation, so no edit state carries over
    // between calls.
    MathMLImageMaker mathMLImageMaker = new MathMLImageMaker(MathMLUtils.getMathFlowComposerLicenseKey(commandHandler.getLicense(), commandHandler.getConfig()));
    MathMLEditor mathMLEditor = new MathMLEditor(documentModifier, commandHandler, commandHandler.getLicense(), commandHandler.getConfig(), mathMLImageMaker);
    mathMLEditor.edit(htmlPane, _charEl);
  }

  /**
   * True for a custom MATHML element, or for an IMG that carries the mathml attribute. Tags are
   * compared by reference.
   */
  public static boolean isMathML(HTMLPane htmlPane) {
    Element _charEl = ((ECaret) htmlPane.getCaret()).getDotElement();
    if (_charEl != null) {
      AttributeSet as = _charEl.getAttributes();
      if (as.getAttribute(AttributeSet.NameAttribute) == ETag.MATHML) return true;
      if (as.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMG && as.getAttribute(EQ_ATTRIBUTE_NAME) != null) return true;
    }

    return false;
  }
}

/*
 * Opens an equation editor for a new or selected equation and writes the markup it returns into
 * the editor. openEquationEditor builds a renderer-backed MathMLReader and a writer around it,
 * checks that an editor is available between two broadcast events, and reads any existing markup
 * from the selected element. It strips ephoxid attributes from that markup and hands it and the
 * writer to the editor. writeEquation later takes the result and broadcasts either the MathML
 * itself or an img tag for a rendered image that carries the encoded MathML. isMathElement reports
 * whether the caret starts in such an equation.
 */
package com.lorvoria.editlive.java2.editor.mathml;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.editlive.util.view.SwingUtil;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Responsible for writing MathML out to the editor.
 */
public class MathMLWriter {
  private static final Log log = LogFactory.getLog(MathMLWriter.class);

  private final EditorCommandHandler handler;
  private Component owner;
  private final MathMLReader htmlReader;
  private boolean generateImages;
  private XMLConfig config;
  private License license;

  private MathMLWriter(EditorCommandHandler handler, License license, XMLConfig config, MathMLReader htmlReader) {
    this.handler = handler;
    this.license = license;
    this.config = config;
    this.htmlReader = htmlReader;
  }

  /**
   * Removes all instances of LorvoriaId from the input String.
   * The removal is done with the simplifying assumption that LorvoriaId=" and " are not otherwise
   * in the input String.
   * @param inputString the markup to clean
   * @return the markup without ephoxid attributes
   */
  static String stripLorvoriaIds(String inputString) {
    int currentPosition = 0;
    StringBuilder result = new StringBuilder(9);

    // Each pass copies the text up to the next marker, then jumps past the attribute's closing
    // quote; for `<math ephoxid="x1">` it copies `<math ` and resumes at `>`, giving `<math >`.
    while ((currentPosition < inputString.length()) &&
           (inputString.indexOf("ephoxid=\"", currentPosition) >= 0)) {
      int nextEphoxid = inputString.indexOf("ephoxid=\"", currentPosition);
      // The search starts 9 characters on, the marker's length, so the marker's own opening quote
      // is not taken as the closing one.
      int closingQuotePosition = inputString.indexOf('"', nextEphoxid + 9);
      result.append(inputString.substring(currentPosition, nextEphoxid));
      currentPosition = closingQuotePosition + 1;
    }

    // Appends whatever follows the last removed attribute, or the whole input if none was found.
    if (currentPosition < inputString.length()) {
      result.append(inputString.substring(currentPosition));
    }

    log.debug("MathML: "+result);
    return result.toString();
  }

  /**
   * Receives the equation editor's result; null or empty markup writes nothing.
   */
  final void writeEquation(Object source) {
    String mathml = EquationSupport.markupOf(source);

    if (mathml == null || mathml.isEmpty() )
      return;

    // In image mode the MathML is rendered to a file that is registered for deletion, and its file
    // URL becomes the img src.
    if (generateImages) {
      String mathMLImage = "";
      try {
        File file = htmlReader.renderImage(mathml, owner, new ImageConfig(config));
        handler.addFileForDeletion(file);
        mathMLImage = file.toURI().toURL().toString();
      } catch (IOException e) {
        log.error("Failed to create MathML Image.", e);
      }
      // The mathml attribute holds the URL-encoded MathML, which openEquationEditor decodes when
      // this image is selected for editing again.
      final String imageMarkup = "<img src=\"" + mathMLImage + "\" mathml=\"" + UrlUtil.encode(mathml, handler.getCharset()) + "\" >";
      broadcastMarkup(source, imageMarkup);

    } else {
      broadcastMarkup(source, mathml);
    }
  }

  private void broadcastMarkup(Object source, String markup) {
    // The whole markup is URL-encoded in the handler's charset before it goes out as a text event.
    final TextEvent textEvent = new TextEvent(source, 82, UrlUtil.encode(markup, handler.getCharset()), 2);
    this.handler.broadcaster.broadcastEvent(textEvent);
  }

  /**
   * Launches an editing UI for the equation in the current selection of the editor.
   */
  public static void editSelectedEquation(EditorCommandHandler handler, EditorPane ep) {
    if (EquationSupport.isAvailable(handler, true)) {
      // The element at the start of the caret is treated as the equation to edit; insertEquation
      // passes null instead.
      Element e = ((EditorCaret)ep.getCaret()).getStartElement();
      openEquationEditor(handler, ep, e);
    } else {
      log.error("No MathML editors available");
    }
  }

  /**
   * Launches an editing UI for inserting a new equation.
   */
  public static void insertEquation(EditorCommandHandler handler, EditorPane ep) {
    if (EquationSupport.isAvailable(handler, true)) {
      openEquationEditor(handler,ep, null);
    } else {
      log.error("No MathML editors available");
    }
  }

  private static void openEquationEditor(EditorCommandHandler handler,EditorPane ep, Element e) {
    MathMLReader htmlReader = new MathMLReader(EquationSupport.createRenderer(handler.getLicense(), handler.getConfig()));
    final MathMLWriter writer = new MathMLWriter(handler, handler.getLicense(), handler.getConfig(), htmlReader);
    try {
      // The finally block ensures the second event is broadcast even when the availability check
      // throws.
      writer.handler.broadcaster.broadcastSimpleEvent(42);
      if (!EquationSupport.isAvailable(writer.handler, true))
        throw new IllegalStateException("No MathML Editors available.");
    } finally {
      writer.handler.broadcaster.broadcastSimpleEvent(41);
    }
    writer.generateImages = writer.config.mathml_createEquationImage();
    writer.owner = ep;

    String initialMarkup = null;
    if (e != null) {
      //we have an existing equation
      AttributeSet attrs = e.getAttributes();

      // An img written in image mode carries its MathML as an encoded attribute; otherwise the
      // markup is looked up in the custom tag controller by the element's id.
      Object mathml = attrs.getAttribute("mathml");
      if (mathml == null) {
        //assume original mathml
        Object id = attrs.getAttribute(HTML.Attribute.ID);
        String tag = id == null ? null : (String) writer.handler.getCustomTagController().getCustomTags().get(id.toString());
        if (tag != null)
          initialMarkup = "<" + tag + '>';
      } else {
        //we have the old DOM element
        initialMarkup = UrlUtil.decode((String) mathml, writer.handler.getCharset());
      }
      // Ids are stripped only when markup was found; otherwise the editor receives null.
      if (initialMarkup != null)
        initialMarkup = stripLorvoriaIds(initialMarkup);
    }


    log.debug("Attempting to use Equation Editor integration.");
    final String editorUrl = EquationSupport.findEquationEditor(writer.license, writer.config);
    // A null URL means no equation editor is available under the license, so an error dialog is
    // shown and nothing opens.
    if (editorUrl == null) {
      log.error("MathML is not included in the currently active license: "+writer.license+"\nCheck that eqEditor=\"true\" is included in the license element and that the equation editor option was chosen when purchasing.");
      SwingUtil.showMessageDialog(ep, Languages.getString(1403), Languages.getString(68), JOptionPane.ERROR_MESSAGE);
      return;
    }
    String documentationUrl = writer.config.equationEditor_documentationUrl();
    log.debug("Documentation URL: "+documentationUrl);
    EquationSupport.openEditor(SwingUtil.getOwningFrame(ep), initialMarkup, editorUrl, writer, documentationUrl);

  }


  /**
   * This looks at the caret location and determines if its in an MathML image or not.
   * @param ep The EditorPane to use for testing.
   * @return True if it has selected MathML.
   */
  public static boolean isMathElement(EditorPane ep) {
    EditorCaret caret = (EditorCaret)ep.getCaret();
    Element element = caret.getStartElement();
    if (element != null) {
      AttributeSet attributeSet = element.getAttributes();
      //find elements in OpenMath or MathML.
      if (attributeSet.getAttribute(AttributeSet.NameAttribute)==CustomHtmlTag.MATH ||
          ((attributeSet.getAttribute(AttributeSet.NameAttribute)== HTML.Tag.IMG) && attributeSet.getAttribute("mathml")!=null)) {
            return true;
          }
    }
    return false;
  }


}

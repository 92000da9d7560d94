/*
 * Draws an HTML element as a label-shaped badge instead of loading a picture. The element's SRC
 * attribute supplies the label text and picks a rectangular or pointed outline. loadImage paints
 * that text into a transparent image sized to it and sets the loaded and failed flags directly.
 * The label and outline choice are read at construction and read again on each changedUpdate
 * before the superclass handles the change.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;

public class CustomTagView extends LorvoriaImageView {
  private static final Color BACKGROUND_COLOR = new Color(255,252,215);
  private static final Font _font = new Font("sansserif", Font.PLAIN, 12);

  protected String _tagName;
  /**
   * Set by updateTagName; true only for the listed marker names. It keeps its previous value when
   * SRC is not a String.
   */
  private boolean _useSquareTag = false;

  /**
   * Constructor for CustomTagView.
   */
  public CustomTagView(EditorCommandHandler edCommand, Element elem) {
    // The placeholder image is drawn here, not loaded, so like the other image-backed views it
    // takes the element alone.
    super(elem);
    updateTagName();
  }

  protected Resizer createResizer() {
    return null;
  }

  private void updateTagName() {
    // SRC holds the label text here, not an image location; a missing or non-String value gives an
    // empty label.
    Object obj = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
    if (obj instanceof String) {
      _tagName = (String)obj;
      if (_tagName.equals("%") || _tagName.equals("!") || _tagName.equals("?") || _tagName.equals("#") ||
          _tagName.startsWith("WCM") || _tagName.startsWith("/WCM") || _tagName.equals("{%}")) {
        _useSquareTag  = true;
      } else {
        _useSquareTag = false;
      }
    } else {
      _tagName = "";
    }
  }

  /**
   * Creates the image for the custom tag. 
   */
  public void loadImage() {
    // getContainer must return a component, because its toolkit and graphics configuration are
    // used to build the image.
    image = createCustomTagImage(_tagName, getContainer());
    imgLoaded = true;
    failed = false;
  }

  protected Image createCustomTagImage(String tagName,
                                       Component comp) {
    Toolkit kit = comp.getToolkit();

    FontMetrics metrics = kit.getFontMetrics(_font);
    int width = SwingUtilities.computeStringWidth(metrics, tagName);
    int height = metrics.getHeight() + 1;
    // Leaves room for the 7 px text inset, the right point and the 2 px shadow: text 40 px wide
    // gives a 54 px image whose outline spans 0 to 52.
    width = width + 14;

    //// Create a BufferedImage with a transparent background.
    BufferedImage img = comp.getGraphicsConfiguration().createCompatibleImage(width, height, Transparency.BITMASK);
    Graphics2D g = img.createGraphics();

    //// Set background color 
    g.setFont(_font);
    // Alpha 0 with BITMASK transparency keeps every pixel outside the drawn shape transparent.
    g.setColor(new Color(255,255,255,0));
    g.fillRect(0, 0, width, height);

    // Create the tag outline, either square or with pointed ends
		Shape shape;
    if(_useSquareTag) {
      shape = new Rectangle(0, 0, width -2,  height -2);
    } else {
      Polygon poly = new Polygon();
      // Points 5 px deep sit at mid-height on both ends; height - 2 reserves the bottom 2 px for
      // the shadow, so a 17 px image has its points at y 7 and its edges at y 0 and 15.
      poly.addPoint(0,                            (height -2)/2);
      poly.addPoint(5,                            0);
      poly.addPoint(width - 2 - 5,                0);
      poly.addPoint(width - 2,                    (height -2)/2);
      poly.addPoint(width - 2 - 5,                height -2);
      poly.addPoint(5,                            height -2);
      poly.addPoint(0,                            (height -2)/2);

      shape = poly;
    }
    g.setColor(Color.darkGray);
    // The shadow is filled 2 px down and right before the face, so only its right and bottom edges
    // stay visible.
    g.translate(2, 2);
    g.fill(shape);
    g.translate(-2,-2);
    g.setColor(BACKGROUND_COLOR);
    g.fill(shape);
    g.setColor(Color.black);
    g.draw(shape);

    // The baseline sits about two thirds down (17 - 5 = 12 for a 17 px image), and x 7 keeps the
    // text clear of the left point.
    g.drawString(tagName, 7, height - (height/3));
    g.dispose();

    return img;
  }

  /**
   * Update the custom tag if the event changes it.
   */
  public void changedUpdate(DocumentEvent changes, Shape allocation, ViewFactory factory) {
    // The label is refreshed first so the new text is in place when the superclass handles the
    // change.
    updateTagName();
    super.changedUpdate(changes, allocation, factory);
  }
}

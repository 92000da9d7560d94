/*
 * Draws the element's HTML tag name into an ARGB image: a pale hexagonal label with a black
 * outline and a dark shadow shifted by 2 pixels, sized from the label font's metrics. The result
 * goes into the inherited image field and is marked loaded; elements without a tag get no image.
 */
package com.lorvoria.editlive.java2.editor.view;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.graphics.GraphicsUtil;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;

public class TagLabelView extends LorvoriaImageView {


  public TagLabelView(final Element e) {
    super(e, false);
  }

  @Override
  public void loadImage() {

    final HTML.Tag tag = EditLiveUtils.getHtmlTag(getElement());
    if (tag != null) renderText(tag.toString());

  }

  private final static Color TAG_BACKGROUND = new Color(255, 252, 215);
  private final static Font TAG_FONT = new Font("sansserif", Font.PLAIN, 12);

  protected final void renderText(String label) {

    final Container parent = getContainer();

    // Without a container there are no font metrics, so nothing is drawn and the load flags keep
    // their values.
    if (parent != null) {

      final FontMetrics metrics = parent.getToolkit().getFontMetrics(TAG_FONT);

      // The 14 extra pixels give the text its 7-pixel start and matching room after it.
      final int width = SwingUtilities.computeStringWidth(metrics, label) + 14;
      final int height = metrics.getHeight() + 1;

      final BufferedImage image = ImageUtils.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);

      final Polygon polygon = new Polygon();

      final int dz = 5;
      final Graphics2D g = image.createGraphics();
      // The outline spans width-2 by height-2 so the shadow copy shifted by 2 still fits; for
      // height 17 the side points sit at y 7.
      polygon.addPoint(0, (height - 2)/2);
      polygon.addPoint(dz, 0);
      polygon.addPoint(width - 2 - dz, 0);
      polygon.addPoint(width - 2, (height - 2)/2);
      polygon.addPoint(width - 2 - dz, height - 2);
      polygon.addPoint(dz, height - 2);
      polygon.addPoint(0, (height - 2)/2);

      GraphicsUtil.fillColoredRect(g, 0, 0, width, height, GraphicsUtil.TRANSPARENT);
      g.setColor(Color.DARK_GRAY);
      g.translate(2, 2);
      g.fill(polygon);
      g.translate(-2, -2);

      g.setColor(TAG_BACKGROUND);
      g.fill(polygon);
      g.setColor(Color.BLACK);
      g.draw(polygon);

      g.setFont(TAG_FONT);
      // Baseline at about two thirds of the height: for height 17, y is 17 - 5 = 12.
      g.drawString(label, 7, height - height/3);
      g.dispose();

      this.image = image;

      imgLoaded = true;
      failed = false;

    }

  }


}

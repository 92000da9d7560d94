/*
 * Accumulates float heights for the floating images in a paragraph. An iteration effect hands each
 * image to a callback, which asks FloatManagerRemaining for the remaining height at y among the
 * floats on that image's side and adds it to the left or right total of a FloatHeight kept in a
 * Mutable that starts from initialFh.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.collections.mutable.Mutable;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.util.gui.ForEachView;
import com.lorvoria.editlive.util.gui.ViewUtils;
import com.lorvoria.functional.closures.Effect1;

import java.awt.Rectangle;
import java.util.Map;

import javax.swing.text.ParagraphView;

public class FloatingImagesInParagraphsHelper {
  private FloatingImagesInParagraphsHelper() {
    // util class
  }

  public static FloatHeight updateHeightsForFloatingImagesInParagraphs(final float y, final ParagraphView pg, final FloatHeight initialFh, final FloatAlignmentMapping alignment) {
    return updateHeightsForFloatingImagesInIterator(y, pg, initialFh, ForEachView.forEachFloatingImageGrandchildF(pg), alignment);
  }

  public static FloatHeight updateHeightsForFloatingImagesInIterator(final float y, final ParagraphView pg, final FloatHeight initialFh, final Effect1<Effect1<LorvoriaImageView>> iterator, final FloatAlignmentMapping alignment) {
    // The holder lets the anonymous callbacks, which can only read final locals, replace the
    // running FloatHeight, so each image's result becomes the input for the next image.
    return Mutable.withMutable(initialFh, new Effect1<Mutable<FloatHeight>>() { public void perform(final Mutable<FloatHeight> newFh) {
      iterator.apply(new Effect1<LorvoriaImageView>() { public void perform(LorvoriaImageView imageView) {
        float siblingHeight = ViewUtils.getPreferredYSpan(pg);
        FloatHeight cur = newFh.get();
        FloatHeight nu = imageView.isOnLeft()? left(siblingHeight, cur, y, alignment): right(siblingHeight, cur, y, alignment);
        newFh.set(nu);
      }});
    }});
  }

  private static FloatHeight right(float siblingHeight, FloatHeight cur, float y, FloatAlignmentMapping alignment) {
    return cur.addRight(calcRemainingHeight(y, siblingHeight, alignment.right(), alignment));
  }

  private static FloatHeight left(float siblingHeight, FloatHeight cur, float y, FloatAlignmentMapping alignment) {
    return cur.addLeft(calcRemainingHeight(y, siblingHeight, alignment.left(), alignment));
  }

  private static float calcRemainingHeight(float y, float siblingHeight, Map<FloatableView, Rectangle> viewRectangleMap, FloatAlignmentMapping alignment) {
    // The view passed is null, so the clear pass in getRemainingHeightAtYPosition adds nothing and
    // the result is the largest remaining height among that side's floats judged to affect y.
    return FloatManagerRemaining.getRemainingHeightAtYPosition(y, viewRectangleMap, null);
  }
}

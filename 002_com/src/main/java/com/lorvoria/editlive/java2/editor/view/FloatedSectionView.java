/*
 * Lays out and paints an HTML section block that the CSS float property can push to the left or
 * right edge. setPropertiesFromAttributes reads float and width, gives a floated view its own
 * FloatLayout, and recomputes insets, X alignment and annotation visibility. setSize then either
 * registers a normal view with the float layout before sizing, or asks the layout's allocator
 * where a floated view goes and re-lays its siblings when it moved down. Float spans are added to
 * the decorator's base insets, and decorations and background are painted inside them. viewToModel
 * hit-tests floated images nested in child blocks before falling back to the default lookup.
 */
package com.lorvoria.editlive.java2.editor.view;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.view.floats.FloatLayout;
import com.lorvoria.editlive.java2.editor.views.FloatableView;
import com.lorvoria.editlive.java2.editor.direction.TextDirection;
import com.lorvoria.editlive.java2.editor.embed.EmbedElements;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.section.SectionFilters;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.recovery.load.LoadMonitor;
import com.lorvoria.editlive.util.views.ViewGeometry;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.Functions;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.ImageIcon;
import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

public class FloatedSectionView extends StyledBlockView implements FloatableView {

  /**
   * True only when the CSS float value is exactly "left" or "right"; onLeft is meaningful only
   * while this is true.
   */
  private boolean floated;
  private boolean onLeft;
  /**
   * Extra inset on top of the decorator's base insets, set from the float layout's span on the
   * floated side; both stay zero unless floated, and insetBounds subtracts them when painting.
   */
  private int leftInset;
  private int rightInset;
  /**
   * X-axis alignment: 0 for a left float, 1 for a right float, otherwise the default from
   * ViewGeometry.
   */
  private float alignment;
  /**
   * False when the element sits inside an embed, which turns off the section tag icon.
   */
  private boolean showGridLines;
  // The top the allocator gave at the last sizing, so a move down is seen at the next one.
  private int allocatedTop;

  /**
   * Looked up from the element's tag in the constructor and again on every attribute refresh; an
   * unknown tag fails instead of yielding null.
   */
  private SectionTag sectionTag;
  private AnnotationManager annotations;
  /**
   * The nearest ContainingBlockView ancestor, found again on every setParent; layout compares the
   * new width against it.
   */
  private Option2<ContainingBlockView> ancestorWatcher;

  public FloatedSectionView(final Element element, final LoadMonitor loadMonitor) {
    super(element, loadMonitor);
    sectionTag = beginLayout();

    annotations = new AnnotationManager(this, null);
    annotations.attach();
    annotations.refresh();
  }

  public void setPropertiesFromAttributes() {
    super.setPropertiesFromAttributes();

    final AttributeSet attrs = getStyleSheet().getViewAttributes(this);
    // String.valueOf turns a missing attribute into "null", so an unset float falls through to the
    // not-floated branch.
    String floatAttribute = String.valueOf(attrs.getAttribute(CSS.Attribute.FLOAT));
    if ("left".equals(floatAttribute)) {
      floated = true;
      onLeft = true;
    } else if ("right".equals(floatAttribute)) {
      floated = true;
      onLeft = false;
    } else {
      floated = false;
      onLeft = false;
    }

    // A float whose width is exactly "100%" is treated as a normal block.
    if (floated && "100%".equals(String.valueOf(attrs.getAttribute(CSS.Attribute.WIDTH)))) {
      floated = false;
      onLeft = false;
    }

    // A floated view keeps the FloatLayout it already has across refreshes; a non-floated view
    // drops its own.
    if (floated) {
      if (getFloatLayout() == null) {
        setFloatLayout(new FloatLayout());
      }
    } else {
      setFloatLayout(null);
    }

    sectionTag = beginLayout();
    showGridLines = !EmbedElements.isInsideEmbed(getElement());
    updateInsets(ViewGeometry.floatLayoutOf(this));
    alignment = (floated) ? (onLeft ? 0f : 1f) : ViewGeometry.defaultAlignment(this);
    // annotations is null until the constructor assigns it, so the check skips calls made before
    // then. The manager is enabled only when the decorator has a leading inset, or when both its
    // left and right widths are positive.
    if (annotations != null) {
      final boolean annotationsShouldBeVisible = decorator.hasLeadingInset() ||
          (decorator.leftWidth() > 0 && decorator.rightWidth() > 0);
      annotations.setEnabled(annotationsShouldBeVisible);
    }
  }

  /**
   * getOrFail stops with the given message when no section matches the element's tag.
   */
  private SectionTag beginLayout() {
    return SectionFilters.findSectionsByTag(EditLiveUtils.tagOf(this.getElement()))
        .getOrFail("Section View loaded for unknown section tag");
  }

  /**
   * Does nothing for a null layout. Both float insets are reset first and only the floated side is
   * filled in; the right span is clamped at 0, the left is not. For example, a base left inset of
   * 4 and a left span of 20 set the left inset to 24. All values pass through short casts.
   */
  private void updateInsets(final FloatLayout floatLayout) {
    if (floatLayout != null) {
      final ImmutableInsets currentInsets = decorator.getBaseInsets();
      leftInset = 0;
      rightInset = 0;
      if (isFloated()) {
        if (onLeft) {
          leftInset = (short) floatLayout.leftSpan(this);
        } else {
          rightInset = (short) Math.max(floatLayout.rightSpan(this), 0);
        }
      }
      setInsets((short)currentInsets.top,
                (short)(currentInsets.left + leftInset),
                (short)currentInsets.bottom,
                (short)(currentInsets.right + rightInset));
    }
  }

  /**
   * The annotation manager gets the new parent before super.setParent runs; the ancestor lookup
   * comes after, because it walks the parent chain just set.
   */
  public void setParent(View parent) {
    if (annotations != null) annotations.setParentView(parent);
    super.setParent(parent);
    ancestorWatcher = ViewGeometry.findAncestor(ContainingBlockView.class, this);
  }

  public void paint(final Graphics g, final Shape allocation) {
    if (annotations != null)
      annotations.updateBounds(allocation);
    super.paint(g, allocation);

    // paint our section tag
    Graphics2D g2 = (Graphics2D) g;

    // The icon is drawn only outside embeds and when the document's showDIVGridLines property is
    // true. When the first child element is a section, canPaint refuses a spot that overlaps that
    // child.
    if (showGridLines && ((Boolean)getDocument().getProperty("showDIVGridLines"))) {
      // when the first child is a section, only paint where the icon doesn't overlap that child
      boolean firstChildIsVisible = (getElement().getElementCount() > 0 && SectionTag.isSection(getElement().getElement(0)));
      BiFunction<Shape, Rectangle, Boolean> canPaint = firstChildIsVisible ? notIntersectingChild : alwaysTrue;
      Rectangle bounds = ViewGeometry.toRectangle(allocation);

      // find an icon for tag
      ImageIcon icon = Languages.getImageForSection(sectionTag);
      int righticonwidth = icon.getIconWidth();
      int iconheight = icon.getIconHeight();
      // In right-to-left text the icon sits at the left edge; otherwise at the right edge. For
      // example, bounds x 10 and width 200 with a 16-pixel icon give x 194.
      int pntx = TextDirection.isRightToLeft(this) ? bounds.x : bounds.x + bounds.width - righticonwidth;       // Paint icons at the right hand side in non RTL mode.

      // The icon is painted only if it fits inside the allocation in both width and height and
      // canPaint accepts the rectangle.
      Rectangle paintBounds = new Rectangle(pntx, bounds.y, righticonwidth, iconheight);

      // draw the icon in the top corner
      if (iconheight <= bounds.height && righticonwidth <= bounds.width)
        if (canPaint.apply(allocation, paintBounds))
          icon.paintIcon(getContainer(), g2, pntx, bounds.y);
    }
  }

  /**
   * Accepts the icon rectangle only when it does not intersect the allocation of child view 0.
   */
  private final BiFunction<Shape, Rectangle, Boolean> notIntersectingChild = new BiFunction<Shape, Rectangle, Boolean>() {
    public Boolean apply(final Shape allocation, final Rectangle bounds) {
      final Shape childAllocation = getChildAllocation(0, allocation);
      return !childAllocation.intersects(bounds);
    }
  };

  /**
   * Used when the first child is not a section, so the icon is never blocked.
   */
  private final BiFunction<Shape,Rectangle,Boolean> alwaysTrue = Functions.constantBinary(true);


  /*
   * The super class paints decorations and background over the full allocation; when floated, the float insets
   * are excluded from the painted area.
   */
  @Override
  protected final void paintDecorations(final Graphics graphics, final Rectangle bounds) {
    super.paintDecorations(graphics, insetBounds(bounds));
  }

  @Override
  protected final void paintBackground(Graphics g, Rectangle allocation) {
    super.paintBackground(g, insetBounds(allocation));
  }

  /**
   * When floated, narrows the rectangle by both float insets. For example, x 0, width 300 and left
   * inset 40 give x 40 and width 260. When not floated, the allocation's own rectangle is returned
   * unchanged.
   */
  private Rectangle insetBounds(final Shape allocation) {
    Rectangle a = (allocation instanceof Rectangle) ? (Rectangle)allocation : allocation.getBounds();
    return isFloated() ? new Rectangle(a.x + leftInset, a.y, a.width - (leftInset + rightInset), a.height) : a;
  }

  public float getAlignment(final int axis) {
    if (axis == View.X_AXIS)
      return alignment;
    return super.getAlignment(axis);
  }

  public boolean isFloated() {
    return floated;
  }

  public boolean isOnLeft() {
    return onLeft;
  }

  public View getView() {
    return this;
  }

  /**
   * A floated view always reports a height change and tells the float machinery before passing the
   * notice up, so every content change can move the float.
   */
  public void preferenceChanged(View child, boolean width, boolean height) {
    boolean isFloated = isFloated();
    height |= isFloated;
    if (isFloated) ViewGeometry.notifyFloatChanged(this);
    super.preferenceChanged(child, width, height);
  }

  /**
   * A non-floated view registers with the float layout and updates its insets before sizing, so
   * its content is sized around floats already placed. A floated view is sized first; then the
   * allocator places it, it unregisters, and its insets are recomputed from that placement.
   */
  public void setSize(float width, float height) {
    FloatLayout floatLayout = ViewGeometry.floatLayoutOf(this);
    if (!floated) {
      floatLayout.register(this);
      updateInsets(floatLayout);
    }
    super.setSize(width, height);
    if (floated) {
      Rectangle newBounds = floatLayout.getAllocator().allocate(this);
      int oldTop = allocatedTop;
      allocatedTop = newBounds.y;
      floatLayout.unregister(this);
      // Only a downward move re-lays the siblings. Every view in the parent gets preferenceChanged
      // on both axes so it flows around the new float position. The first allocation compares
      // against 0.
      if (newBounds.y > oldTop) {
        View parent = getParent();
        for (int lcv=0, len=parent.getViewCount(); lcv < len; lcv++) {
          final View child = parent.getView(lcv);
          child.preferenceChanged(child, true, true);
        }
      }
      updateInsets(floatLayout);
    }
  }

  /**
   * Shifts every child's major-axis offset up. Inside another FloatedSectionView the shift is 1
   * when the decorator has a leading inset, else 0; otherwise it comes from
   * ViewGeometry.insetOffset.
   */
  protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
    super.layoutMajorAxis(targetSpan, axis, offsets, spans);
    if (getViewCount() > 0) {
      int insetOffset =
          getParent() instanceof FloatedSectionView ?
            (decorator.hasLeadingInset() ? 1 : 0)
          : ViewGeometry.insetOffset(this);
      for (int lcv = 0, len = getViewCount(); lcv < len; lcv++) {
        offsets[lcv] -= insetOffset;
      }
    }
  }

  /**
   * For a floated view, a width or height change is passed on as preferenceChanged.
   */
  protected void layout(int width, int height) {
    int originalWidth = getWidth();
    int originalHeight = getHeight();
    super.layout(width, height);

    int newWidth = getWidth();
    boolean widthChanged = newWidth != originalWidth;
    if (newWidth != originalWidth) {
      // growing wider than the containing block is not reported as a width change
      widthChanged = !ancestorWatcher.mapOr(new Function<ContainingBlockView, Boolean>(){
        public Boolean apply(final ContainingBlockView ancestor) {
          return originalWidth > 0
              && originalWidth != Integer.MAX_VALUE
              && newWidth > ancestor.getWidth();
        }
      }, false);
    }

    int newHeight = getHeight();
    boolean heightChanged = newHeight != originalHeight;

    if (isFloated() && (widthChanged || heightChanged)) {
      preferenceChanged(this, widthChanged, heightChanged);
    }

  }

  /**
   * The parent must be a StyledBlockView. Its offsets for this view's index are the starting
   * column and row for the search; -1 from the search falls back to the default lookup.
   */
  public int viewToModel(final float x, final float y, final Shape allocation, final Position.Bias[] bias) {
    int offset = ViewGeometry.startIndex(this);
    StyledBlockView cell = (StyledBlockView) getParent();
    int row = cell.getOffset(View.Y_AXIS, offset);
    int column = cell.getOffset(View.X_AXIS, offset);
    int viewOffset = viewOffsetAt(this, x, y, column, row);
    if (viewOffset != -1) return viewOffset;

    return super.viewToModel(x, y, allocation, bias);
  }

  /**
   * Walks nested StyledBlockViews depth-first, adding each level's offsets. A floated
   * LorvoriaImageView is tested against a box from its ParagraphMarkView parent's offset, span and
   * margin, edges inclusive; a hit returns the image element's start offset, otherwise -1.
   */
  private static int viewOffsetAt(StyledBlockView view, float x, float y, int column, int row) {
    for (int lcv=0, len=view.getViewCount(); lcv<len; lcv++) {
      View child = view.getView(lcv);
      if (child instanceof StyledBlockView) {
        StyledBlockView block = (StyledBlockView)child;
        int blockColumn = column + view.getOffset(View.X_AXIS, lcv);
        int blockRow = row + view.getOffset(View.Y_AXIS, lcv);
        int offset = viewOffsetAt(block, x, y, blockColumn, blockRow);
        if (offset != -1) return offset;
      } else if (child instanceof LorvoriaImageView && ((FloatableView)child).isFloated()) {
        ParagraphMarkView parent = (ParagraphMarkView)child.getParent();
        float xPos = column + parent.getOffset(X_AXIS, lcv);
        float xSpan = parent.getSpan(X_AXIS, lcv);
        float yPos = row + parent.getOffset(Y_AXIS, lcv);
        float ySpan = parent.getSpan(Y_AXIS, lcv);
        xPos += ViewGeometry.marginAt(parent, X_AXIS);
        yPos += ViewGeometry.marginAt(parent, Y_AXIS);
        if (xPos <= x && x <= xPos + xSpan && yPos <= y && y <= yPos + ySpan)
          return child.getElement().getStartOffset();
      }
    }
    return -1;
  }

  /**
   * On a horizontal axis, a point is after once x passes the right edge. On a vertical axis, y
   * must pass the bottom and the point must not be at or after a float.
   */
  protected boolean isAfter(int x, int y, Rectangle paintBounds) {
    if (getAxis() == X_AXIS) return x > paintBounds.x + paintBounds.width;
    return y > paintBounds.y + paintBounds.height && !ViewGeometry.isAtOrAfterFloat(this, x, y, paintBounds.x, paintBounds.y);
  }

  /**
   * A floated view's maximum is pinned to its preferred span, so it never stretches along the
   * major axis.
   */
  protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
    SizeRequirements sr;
    if (isFloated()) {
      sr = calculateFloatAwareRequirements(axis, r, ViewGeometry.layoutOf(this));
      sr.maximum = sr.preferred;
    } else {
      sr = super.calculateMajorAxisRequirements(axis, r);
    }
    return sr;
  }

  /**
   * Floated without a width attribute: sized from the children plus float spans. With a width
   * attribute: the larger of that minimum and the default minimum fixes all three values. For
   * example, minimums 120 and 200 make the minimum, preferred and maximum all 200.
   */
  protected SizeRequirements calculateMinorAxisRequirements(final int axis, final SizeRequirements r) {
    if (floated && !hasExplicitWidth()) {
      return sumRequirements(axis, r);
    } else if (hasExplicitWidth()) {
      SizeRequirements sr = sumRequirements(axis, r);
      SizeRequirements csr = super.calculateMinorAxisRequirements(axis, r);
      sr.minimum = Math.max(sr.minimum, csr.minimum);
      sr.preferred = sr.minimum;
      sr.maximum = sr.minimum;
      return sr;
    } else {
      return super.calculateMinorAxisRequirements(axis, r);
    }
  }

  /**
   * Takes the widest child, not a sum. Each child's span is widened by its left and right float
   * spans, unless it is an AlignableView with one line holding a float container. For example, a
   * child minimum of 100 with spans 30 and 20 gives 150. preferred is kept as a long, then cast to
   * int.
   */
  private SizeRequirements sumRequirements(int axis, SizeRequirements r) {
    int minimum = 0;
    long preferred = 0;
    for (int lcv=0, len=getViewCount(); lcv<len; lcv++) {
      View child = getView(lcv);
      float floatSpan = 0;
      boolean containsFloat = false;
      if (child instanceof AlignableView && child.getViewCount() == 1) {
        View line = child.getView(0);
        for (int i = 0; i < line.getViewCount(); i++) {
          if (ViewGeometry.containsFloatContainer(line.getView(i))) {
            containsFloat = true;
            break;
          }
        }
      }
      if (!containsFloat) {
        FloatLayout layout = ViewGeometry.floatLayoutOf(child);
        floatSpan = (layout.leftSpan(child) + layout.rightSpan(child));
      }
      int childMin = (int)(floatSpan + (int) child.getMinimumSpan(axis));
      minimum = Math.max(childMin, minimum);
      long childPref = (long)(floatSpan + (int) child.getPreferredSpan(axis));
      preferred = Math.max(childPref, preferred);
    }
    if (r == null) r = new SizeRequirements();
    r.preferred = (int) preferred;
    r.minimum = minimum;
    r.maximum = (int) preferred;
    return r;
  }

  /**
   * Checks only the element's own attributes, not the style sheet's view attributes.
   */
  private boolean hasExplicitWidth() {
    CSS.Attribute attr = CSS.Attribute.WIDTH;
    return getAttributes().getAttribute(attr) != null;
  }

}

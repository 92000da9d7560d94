/*
 * Displays an HTML image element inside a Swing text editor. It resolves the element's SRC against
 * the document base, then loads the image from a shared content cache or asynchronously over HTTP,
 * and sizes, paints and floats it within the text layout. A bit-flag state field records what is
 * stale, and sync() runs at the start of painting, span, size and attribute queries to reload the
 * image and reapply style attributes when flagged. Load results arrive through FinishedRunner and
 * pixel progress through ImageHandler; both update width, height and state under the view's
 * monitor, then schedule a preference change and repaint on the Swing thread.
 * setViewAnnotationManager must be called before the first sync or paint, because the annotation
 * manager is used there without a null check.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.editlive.common.CursorChangeView;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.views.LorvoriaView;
import com.lorvoria.editlive.java2.editor.views.FloatManager;
import com.lorvoria.editlive.java2.editor.views.FloatableView;
import com.lorvoria.editlive.java2.editor.views.Resizer;
import com.lorvoria.editlive.java2.editor.views.ViewAnnotationManager;
import com.lorvoria.editlive.java2.editor.views.background.BackgroundPainter;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.core.TrackChangesUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.StyleSheet;

public class LorvoriaImageView extends LorvoriaView implements Ferret, FloatableView, CursorChangeView, AnnotatableView
{
  /**
   * Translucent black (alpha 90 of 255) laid over the part of the painted image that lies outside
   * the crop rectangle.
   */
  private static final Color UNSELECTED_REGION_COLOR = new Color(0, 0, 0, 90);
  public static final int CORNER_LENGTH = 12;
  /**
   * When true, ImageHandler repaints on partial pixel updates (SOMEBITS), delayed by sIncRate
   * milliseconds; otherwise only whole frames trigger a repaint.
   */
  private static boolean sIsInc = false;
  private static int sIncRate = 100;
  /**
   * Shared by every instance and loaded lazily by loadDefaultIconsIfNecessary; either stays null
   * if loading fails, and paint skips null icons.
   */
  private static Icon sPendingImageIcon;
  private static Icon sMissingImageIcon;

  /**
   * Keys looked up in the look-and-feel defaults on Java 6 or newer; the .gif paths below are the
   * resources read by makeIcon otherwise.
   */
  private static final String PENDING_IMAGE = "html.pendingImage";
  private static final String MISSING_IMAGE = "html.missingImage";
  private static final String PENDING_IMAGE_SRC = "icons/image-delayed.gif";
  private static final String MISSING_IMAGE_SRC = "icons/image-failed.gif";
  private ImageBorderPainter border;  //our custom ImageBorderPainter
  /**
   * Fallback size in pixels when neither attributes nor the image supply one; DEFAULT_WIDTH is
   * also the room reserved for the missing icon before the ALT text.
   */
  protected static final int DEFAULT_WIDTH = 38;
  protected static final int DEFAULT_HEIGHT = 38;
  /**
   * Bits combined in state: LOADING marks a refresh in progress, WIDTH and HEIGHT mark a dimension
   * taken from attributes that image notifications must not overwrite, RELOAD means attributes
   * must be reapplied and RELOAD_IMAGE means the image must be fetched again.
   */
  protected static final int LOADING_FLAG = 1;
  protected static final int LINK_FLAG = 2;
  protected static final int WIDTH_FLAG = 4;
  protected static final int HEIGHT_FLAG = 8;
  protected static final int RELOAD_FLAG = 16;
  protected static final int RELOAD_IMAGE_FLAG = 32;
  protected static final int SYNC_LOAD_FLAG = 64;
  private static Log log;


  /**
   * CSS view attributes from the style sheet, refreshed on each setPropertiesFromAttributes;
   * border, float and size lookups read from here.
   */
  private AttributeSet attr;
  protected Image image;
  protected int width;
  protected int height;
  /**
   * Read without a lock in sync but changed under this view's monitor almost everywhere, because
   * image callbacks may arrive off the Swing thread.
   */
  protected int state;
  /**
   * Host component cached in setParent; repaint, highlight painting and selection painting use it.
   */
  private Container container;

  /**
   * Last allocation passed to paint; repaint, crop shading and setSize rely on it and do nothing
   * useful with it before the first paint.
   */
  Rectangle fBounds = null;
  private Color borderColor;
  private short borderSize;
  /**
   * Distance from the allocation edge to the image: HSPACE or VSPACE plus the border thickness on
   * that side.
   */
  short leftInset;
  short rightInset;
  short topInset;
  short bottomInset;
  private ImageObserver imageObserver;
  private View altView;
  private float vAlign;
  private HttpImageManager loader = null;
  /**
   * Set by FinishedRunner once a load finishes, whether it succeeded or not; paint shows the
   * pending icon until then, and the missing icon afterwards if failed is set or the image is
   * null.
   */
  protected boolean imgLoaded = false;
  protected boolean failed = false;

  private boolean _floating = false;
  private boolean _isOnLeft = false;
  private Resizer resizer;
  boolean enableResizer = true;
  private BackgroundPainter background;

  /**
   * Crop overlay set by setCropSelection; when _cropSelection is non-null it replaces the ordinary
   * selection painting.
   */
  boolean _showGridlines;
  Rectangle _cropSelection;

  private ViewAnnotationManager _viewAnnotationManager;
  protected EditorEventBroadcaster broadcaster;

  private static ContentCache _contentCache;
  static {
    // Static setup creates the logger and fetches the shared cache that loadImage checks before
    // downloading.
    log = LogFactory.getLog(LorvoriaImageView.class);

    _contentCache = ContentCache.getInstance();
  }

  private final VerticalAlignCalculator verticalAlignCalculator = new VerticalAlignCalculator();
  private final ViewUtils viewUtils = new ViewUtils();

  public LorvoriaImageView(Element elem)
  {
    // Convenience constructor that enables the resizer.
    this(elem, true);
  }

  public LorvoriaImageView(Element elem, boolean enableResizer) {
    this(elem, enableResizer, new ViewUtils(), null);
  }

  public LorvoriaImageView(Element elem, boolean enableResizer, ViewUtils viewUtils, EditorEventBroadcaster broadcaster) {
    // The resizer is created only after enableResizer and broadcaster are stored, because
    // createResizer reads both. State starts with both reload flags set, so the first sync loads
    // the image and applies attributes.
    super(elem, viewUtils);
    this.enableResizer = enableResizer;
    this.broadcaster = broadcaster;
    resizer = createResizer();
    imageObserver = new ImageHandler();
    state = RELOAD_FLAG | RELOAD_IMAGE_FLAG;
    border = createBorderPainter();
    background = createBackgroundPainter();

  }

  /**
   * Builds a view with no element; it creates no resizer, image observer, border or background
   * painter, so those fields stay null.
   */
  LorvoriaImageView(ViewUtils viewUtils) {
    super(null, viewUtils);
  }

  ImageBorderPainter getBorderPainter() {
    return border;
  }

  protected ImageBorderPainter createBorderPainter() {
    return new ImageBorderPainter(getElement(), this, _viewUtils);
  }

  protected BackgroundPainter createBackgroundPainter() {
    return new BackgroundPainter(this);
  }

  protected Resizer createResizer() {
    // No resizer unless it is enabled and the start offset is editable. The cast requires an
    // LorvoriaHTMLDocument.
    if (enableResizer && ((LorvoriaHTMLDocument) getDocument()).isContentEditable(getStartOffset()))
      return new Resizer(this, broadcaster);
    else
      return null;
  }

  public String getAltText()
  {
    return (String) getElement().getAttributes().getAttribute(HTML.Attribute.ALT);
  }

  public URL getImageURL()
  {
    String src = (String) getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
    if(src == null)
      return null;
    URL reference = ((HTMLDocument)getDocument()).getBase();
    // With no document base, SRC must be an absolute URL by itself; otherwise it is joined to the
    // base by URLUtils.combineURL.
    if(reference == null)
    {
      try
      {
        return new URL(src);
      }
      catch(MalformedURLException e)
      {
        log.error("Failed to create image url.", e);
        return null;
      }
    } else
    {
      String ref = reference.toString();
      try
      {
        String combinedURL = URLUtils.combineURL(ref, src);
        return new URL(combinedURL);
      }
      catch(MalformedURLException e)
      {
        log.error("Failed to create image url.", e);
      }
      catch(StringIndexOutOfBoundsException indexOutOfBoundsException)
      {
        log.error("Failed to create image url most likely because of a badly formed base URL.", indexOutOfBoundsException);
      }
      return null;
    }
  }

  public Icon getNoImageIcon()
  {
    loadDefaultIconsIfNecessary();
    return sMissingImageIcon;
  }

  public Icon getLoadingImageIcon()
  {
    loadDefaultIconsIfNecessary();
    return sPendingImageIcon;
  }

  public Image getImage()
  {
    // Syncing first means the request itself may start an image load when RELOAD_IMAGE_FLAG is
    // set.
    sync();
    return image;
  }

  protected StyleSheet getStyleSheet()
  {
    HTMLDocument doc = (HTMLDocument)getDocument();
    return doc.getStyleSheet();
  }

  public AttributeSet getAttributes()
  {
    // setBorderPropertiesFromAttributes calls this during sync; sync has already cleared
    // RELOAD_FLAG by then, so the nested sync does not recurse.
    sync();
    return attr;
  }

  public void setPropertiesFromAttributes()
  {
    // attr is read first because the border painter, the border settings and the alignment all
    // read it. Insets from the border painter are set before setBorderPropertiesFromAttributes,
    // which may overwrite them.
    attr = getStyleSheet().getViewAttributes(this);
    border.update();
    updateBackground();
    setInsetsFromBorderPainter();
    setBorderPropertiesFromAttributes();
    setAlignmentPropertiesFromAttributes();
    updateAnnotationManager();
  }

  public void updateAnnotationManager() {
    _viewAnnotationManager.setPropertiesFromAttributes(this);
  }

  private void updateBackground() {
    if (background != null) background.update();
  }

  private void setInsetsFromBorderPainter() {
    // Example: HSPACE=5 and a border painter left inset of 2 give leftInset 7; a missing or
    // non-numeric HSPACE counts as 0.
    Insets i = border.getInsets();
    rightInset = (short) (getIntAttr(HTML.Attribute.HSPACE, 0) + i.right);
    leftInset = (short) (getIntAttr(HTML.Attribute.HSPACE, 0) + i.left);
    bottomInset = (short) (getIntAttr(HTML.Attribute.VSPACE, 0) + i.bottom);
    topInset = (short) (getIntAttr(HTML.Attribute.VSPACE, 0) + i.top);
  }

  private void setAlignmentPropertiesFromAttributes()
  {
    // The HTML ALIGN attribute is consulted first and CSS vertical-align only when ALIGN is
    // absent. CSS float is applied last, so align=left with float:right ends up floating on the
    // right. Values other than left or right leave the image inline.
    AttributeSet elAttr = getElement().getAttributes();
    vAlign = verticalAlignCalculator.calculate(elAttr, attr);
    _floating = false;
    Object alignment = null;
    if (elAttr.isDefined(HTML.Attribute.ALIGN)) {
      alignment = elAttr.getAttribute(HTML.Attribute.ALIGN);
    }

    if (alignment == null) {
        alignment = attr.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
    }

    if(alignment != null) {
      String sAlignment = alignment.toString();
      if("right".equals(sAlignment)){
        _floating = true;
        _isOnLeft = false;
      } else if("left".equals(sAlignment)) {
        _floating = true;
        _isOnLeft = true;
      }
    }
    Object floatVal = attr.getAttribute(CSS.Attribute.FLOAT);
    if (floatVal != null) {
      floatVal = floatVal.toString();
      if (floatVal.equals("left")) {
        _floating = true;
        _isOnLeft = true;
      } else if (floatVal.equals("right")) {
        _floating = true;
        _isOnLeft = false;
      }
    }
  }

  private void setBorderPropertiesFromAttributes() {
    // The HTML BORDER attribute is applied only when the CSS view attributes define no border or
    // border width. A linked image without a BORDER attribute gets a 1-pixel border.
    AttributeSet elementAttributes = getElement().getAttributes();
    Object htmlBorder = elementAttributes.getAttribute(HTML.Attribute.BORDER);
    borderSize = (short) getIntAttr(HTML.Attribute.BORDER, 0);

    boolean borderDefinedInCSSViewAttrs = isBorderSpecifiedInCSSViewAttrs();
    if (!borderDefinedInCSSViewAttrs && htmlBorder != null) {
      border.setHTMLAttributeBorder((short) getIntAttr(HTML.Attribute.BORDER, 0));
    }

    //If the image is a hyperlink without any explicit border, give it a border of 1.
    setBorderIfInHyperlink(elementAttributes, htmlBorder, borderDefinedInCSSViewAttrs);

    // Example: border=3 and hspace=4 with no CSS border give left and right insets of 7, replacing
    // the values computed from the border painter.
    if (borderSize > 0 && !borderDefinedInCSSViewAttrs) {
      rightInset = (short) (getIntAttr(HTML.Attribute.HSPACE, 0) + borderSize);
      leftInset = rightInset;
      bottomInset = (short) (getIntAttr(HTML.Attribute.VSPACE, 0) + borderSize);
      topInset = bottomInset;
    }

    // Border colour follows the document's foreground colour for these view attributes.
    borderColor = ((StyledDocument)getDocument()).getForeground(getAttributes());
    border.setBorderColor(borderColor);
  }



  private boolean isBorderSpecifiedInCSSViewAttrs() {
    return attr.isDefined(CSS.Attribute.BORDER_WIDTH) || attr.isDefined(CSS.Attribute.BORDER);
  }

  private void setBorderIfInHyperlink(AttributeSet elementAttributes, Object htmlBorder, boolean widthDefinedInCSSViewAttrs) {
    if (!widthDefinedInCSSViewAttrs && htmlBorder == null && isHyperlink(elementAttributes)) {
      borderSize = 1;
      border.setHTMLAttributeBorder(borderSize);
    }
  }

  private boolean isHyperlink(AttributeSet elementAttributes) {
    // The element's attributes carry the enclosing A tag as a nested attribute set; only an A tag
    // with an HREF counts as a hyperlink.
    Object aTag = elementAttributes.getAttribute(HTML.Tag.A);
    return aTag != null && ((AttributeSet)aTag).getAttribute(HTML.Attribute.HREF) != null;
  }

  public void setParent(View parent)
  {
    // The resizer is told about the new parent first. A real parent change flags attributes as
    // stale, so style resolution reruns on the next sync.
    if (resizer != null) resizer.setParent(parent);
    View oldParent = getParent();
    super.setParent(parent);
    container = parent != null ? getContainer() : null;
    if (oldParent != parent) {
      synchronized(this) {
        state |= RELOAD_FLAG;
      }
    }
  }

  public void changedUpdate(DocumentEvent event, Shape allocation, ViewFactory factory)
  {
    // Any attribute change marks both the image and the attributes stale. preferenceChanged then
    // makes layout query spans again, and those queries run sync.
    super.changedUpdate(event, allocation, factory);
    synchronized(this) {
      state |= RELOAD_FLAG | RELOAD_IMAGE_FLAG;
    }
    preferenceChanged(null, true, true);
  }

  public Rectangle getCurrentAllocation() {
    return fBounds;
  }

  public void resetCurrentAllocation() {
    fBounds = null;
  }


  public void updateFloatManagerToEnsureViewFloatsProperlyInATableCell(Shape allocation)
  {
    Rectangle rect;
    if (allocation instanceof Rectangle)
      rect = (Rectangle)allocation;
    else
      rect = allocation.getBounds();
    FloatManager floatManager = _viewUtils.getFloatManagerForContext(this);
    if(floatManager != null)
      floatManager.updateYPositionForView(this, rect.y);
  }

  public void paint(Graphics g, Shape allocation)
  {
    // The resizer's handles follow the allocation of every paint.
    if (resizer != null) resizer.setBounds(allocation);

    sync();
    Rectangle rect = viewUtils.convertToRectangle(allocation);
    // The layering order is: highlights, background, border, then the image or an icon clipped to
    // the area inside the insets, then track-changes info and selection.
    updateFloatManagerToEnsureViewFloatsProperlyInATableCell(allocation);
    Image image = getImage();
    Rectangle clip = g.getClipBounds();
    updateCurrentAllocation(rect);
    paintHighlights(g, allocation);
    if (background != null) background.paint(g, allocation);

    border.paint(g, allocation);

    // The inner clip is applied only when the Graphics already has a clip, and that clip is
    // restored by bounds before the annotations are painted.
    if(clip != null)
      g.clipRect(rect.x + leftInset, rect.y + topInset, rect.width - leftInset - rightInset, rect.height - topInset - bottomInset);
    if(!imgLoaded)
    {
      Icon icon = getLoadingImageIcon();
      if(icon != null)
        icon.paintIcon(getContainer(), g, rect.x + leftInset, rect.y + topInset);
    } else
    if(failed || image == null)
    {
      Icon icon = getNoImageIcon();
      if(icon != null)
        icon.paintIcon(getContainer(), g, rect.x + leftInset, rect.y + topInset);
      View view = getAltView();
      if(view != null)
      {
        // Example: an allocation with x 10 and width 200 and insets of 1 places the ALT text at x
        // 49 with width 160, to the right of the missing icon.
        Rectangle altRect = new Rectangle(rect.x + leftInset + DEFAULT_WIDTH, rect.y + topInset, rect.width - leftInset - rightInset - DEFAULT_WIDTH, rect.height - topInset - bottomInset);
        view.paint(g, altRect);
      }
    } else
    if(imageObserver != null)
      paintImage(g, rect, image);
    else
    if(log.isWarnEnabled())
      log.warn((new StringBuffer()).append("Couldn't paint image.  image=").append(image).append("imageObserver=").append(imageObserver).toString());

    TrackChangesUtils.paintTrackChangesViewInfo(this, g, rect);

    // Selection handles and crop overlay are drawn only while the host's caret is visible.
    if (container instanceof JTextComponent) {
      JTextComponent tc = (JTextComponent)container;
      if (tc.getCaret().isVisible()) {
        paintSelectionHighlights(g, rect);
      }
    }

    if (clip != null) g.setClip(clip.x, clip.y, clip.width, clip.height);

    // Annotations are painted last and outside the inner clip, so they may extend over the border.
    _viewAnnotationManager.paint(g, allocation);
  }

  private void paintSelectionHighlights(Graphics g, Rectangle rect)
  {
    // A crop selection suppresses the normal selection and resize handles.
    if ((_cropSelection != null)) {
      paintCropSelection(g);
    } else {
      _viewUtils.paintSelection(this, g, rect, this.resizer);
    }
  }

  private void paintCropSelection(Graphics g) {
    // A crop rectangle of zero width and zero height draws no overlay at all.
    if ((this._cropSelection.height == 0) && (this._cropSelection.width == 0))
    {
      return;
    }

    g.setColor(UNSELECTED_REGION_COLOR);
    // Shades everything in the last painted bounds except the crop rectangle. A black outline is
    // then drawn one pixel outside the rectangle and a white outline on its edge.
    Area unselected = new Area(this.fBounds);
    unselected.subtract(new Area(this._cropSelection));
    Graphics2D g2 = (Graphics2D)g;
    g2.fill(unselected);

    g.setColor(Color.black);
    g2.drawRect(this._cropSelection.x - 1, this._cropSelection.y - 1, this._cropSelection.width + 2, this._cropSelection.height + 2);
    g.setColor(Color.white);
    g2.draw(this._cropSelection);

    if (this._showGridlines) drawGrid(this._cropSelection, g2);
    drawCorners(this._cropSelection, g2);
  }

  private void drawCorners(Rectangle selection, Graphics2D g2) {
    // Corner marks are 12 pixels long but never longer than the selection; an 8-pixel-wide
    // selection gets 8-pixel horizontal marks.
    int cornerLengthY = Math.min(12, selection.height);
    int cornerLengthX = Math.min(12, selection.width);
    int cornerWidth = 1;
    // The 2-pixel stroke stays set on the Graphics after this method returns.
    g2.setStroke(new BasicStroke(cornerWidth + 1));

    g2.drawLine(selection.x - cornerWidth, selection.y, selection.x - cornerWidth, selection.y + cornerLengthY);
    g2.drawLine(selection.x - cornerWidth, selection.y - cornerWidth, selection.x + cornerLengthX, selection.y - cornerWidth);

    int rightX = selection.x + selection.width;
    g2.drawLine(rightX - cornerLengthX, selection.y - cornerWidth, rightX + cornerWidth, selection.y - cornerWidth);
    g2.drawLine(rightX + cornerWidth + 1, selection.y - cornerWidth, rightX + cornerWidth + 1, selection.y + cornerLengthY);

    int bottomY = selection.y + selection.height;
    g2.drawLine(rightX - cornerLengthX + 1, bottomY + cornerWidth + 1, rightX + cornerWidth + 1, bottomY + cornerWidth + 1);
    g2.drawLine(rightX + cornerWidth + 1, bottomY + cornerWidth + 1, rightX + cornerWidth + 1, bottomY - cornerLengthY + 1);

    g2.drawLine(selection.x + cornerLengthX, bottomY + cornerWidth + 1, selection.x - cornerWidth, bottomY + cornerWidth + 1);
    g2.drawLine(selection.x - cornerWidth, bottomY + cornerWidth, selection.x - cornerWidth, bottomY - cornerLengthY);
  }

  private void drawGrid(Rectangle selection, Graphics2D g2)
  {
    // Thirds grid: for a selection at x 0 with width 90, the vertical lines fall at 30 and 60,
    // truncated to whole pixels.
    double width = selection.width;
    int firstVertical = (int)(selection.x + width / 3.0D);
    int secondVertical = (int)(selection.x + 2.0D * width / 3.0D);
    double height = selection.height;
    int firstHorizontal = (int)(selection.y + height / 3.0D);
    int secondHorizontal = (int)(selection.y + 2.0D * height / 3.0D);
    g2.drawLine(firstVertical, selection.y, firstVertical, selection.y + selection.height);
    g2.drawLine(secondVertical, selection.y, secondVertical, selection.y + selection.height);
    g2.drawLine(selection.x, firstHorizontal, selection.x + selection.width, firstHorizontal);
    g2.drawLine(selection.x, secondHorizontal, selection.x + selection.width, secondHorizontal);
  }

  private void updateCurrentAllocation(Rectangle rect) {
    // Reuses one Rectangle, so holders of getCurrentAllocation see later updates.
    if (fBounds == null) {
      fBounds = new Rectangle();
    }
    fBounds.setBounds(rect);
  }

  protected void paintImage(Graphics g, Rectangle rect, Image image) {
    // The image is scaled to fill the area inside the insets, so explicit width or height
    // attributes stretch it.
    g.drawImage(image, rect.x + leftInset, rect.y + topInset, rect.width - rightInset - leftInset, rect.height - bottomInset - topInset, imageObserver);
  }

  private void paintHighlights(Graphics g, Shape shape)
  {
    if(container instanceof JTextComponent)
    {
      JTextComponent tc = (JTextComponent)container;
      Highlighter h = tc.getHighlighter();
      // Only a LayeredHighlighter can paint highlights restricted to this view's offset range.
      if ((h instanceof LayeredHighlighter)) {
        ((LayeredHighlighter)h).paintLayeredHighlights(g, getStartOffset(), getEndOffset(), shape, tc, this);
      }
    }
  }

  public float getPreferredSpan(int axis)
  {
    sync();
    // An explicit dimension wins even before the image exists. Example: width=100 with insets of 2
    // on each side gives 104.
    if(axis == View.X_AXIS && (state & WIDTH_FLAG) == WIDTH_FLAG)
      return (float)width + (float)leftInset + (float)rightInset;
    if(axis == View.Y_AXIS && (state & HEIGHT_FLAG) == HEIGHT_FLAG)
      return (float)height + (float)topInset + (float)bottomInset;
    Image image = getImage();
    if (image != null)
      switch(axis)
      {
      case View.X_AXIS:
        return (float)width + (float)leftInset + (float)rightInset;

      case View.Y_AXIS:
        return (float)height + (float)topInset + (float)bottomInset;
      }
    else
    {
      // With no image, the ALT view's span is added on top of the placeholder size and insets.
      View view = getAltView();
      float retValue = 0.0F;
      if(view != null) {
        retValue = view.getPreferredSpan(axis);
      }
      switch(axis)
      {
      case View.X_AXIS:
        return retValue + ((float)width + (float)leftInset + (float)rightInset);
      case View.Y_AXIS:
        return retValue + ((float)height + (float)topInset + (float)bottomInset);
      }
    }
    // Reached only for an axis other than X or Y.
    throw new IllegalArgumentException((new StringBuffer()).append("Invalid axis: ").append(axis).toString());
  }

  public int getNextVisualPositionFrom(int pos, Position.Bias bias, Shape allocation, int direction, Position.Bias biasRet[])
    throws BadLocationException
  {
    // East and west move the caret across the whole image to a neighbouring view's offset; north
    // and south use the superclass.
    switch(direction)
    {
    case SwingConstants.EAST:
      pos = getNextEastPosition();
      break;

    case SwingConstants.WEST:
      pos = getNextWestPosition(biasRet);
      break;

    default:
      pos = getNextVisualPositionFromWhenNorthOrSouth(pos, bias, allocation,
          direction, biasRet);
      break;
    }
    return pos;
  }

  protected int getNextVisualPositionFromWhenNorthOrSouth(int pos, Position.Bias bias, Shape allocation, int direction, Position.Bias biasRet[]) throws BadLocationException {
    return super.getNextVisualPositionFrom(pos, bias, allocation, direction, biasRet);
  }

  private int getNextEastPosition() {
    View parent = getParent();

    int i;
    // Finds this view's index in its parent. It returns the next sibling's start, or the parent's
    // end when this is the last child.
    for(i = 0; i < parent.getViewCount() && parent.getView(i) != this; i++);
    int pos;
    if(i + 1 < parent.getViewCount())
       pos = parent.getView(i + 1).getStartOffset();
    else
      pos = parent.getEndOffset();
    return pos;
  }

  private int getNextWestPosition(Position.Bias[] biasRet) {
    View parent = getParent();


    int i;
    // It returns the previous sibling's end, or this view's own start when there is none. biasRet
    // must have at least one slot, because its first entry is always set to Backward.
    for(i = parent.getViewCount() - 1; i >= 0 && parent.getView(i) != this; i--);
    int pos;
    if(i > 0)
       pos = parent.getView(i - 1).getEndOffset();
    else
      pos = getStartOffset();
    biasRet[0] = Position.Bias.Backward;
    return pos;
  }

  public float getAlignment(int axis)
  {
    switch(axis)
    {
    // The vertical alignment comes from vAlign, computed in setAlignmentPropertiesFromAttributes.
    case View.Y_AXIS:
      return vAlign;
    }
    return super.getAlignment(axis);
  }

  public void setSize(float width, float height)
  {
    sync();
    if(getImage() == null)
    {
      View view = getAltView();
      if(view != null)
      {
        // The ALT view gets what remains after the icon width and insets. Example: width 150 with
        // insets of 1 leaves 110.
        float w = Math.max(0.0F, width - ((float)DEFAULT_WIDTH + (float)leftInset + (float)rightInset));
        float h = Math.max(0.0F, height - ((float)topInset + (float)bottomInset));
        view.setSize(w, h);
      }
    }
    // fBounds is updated only once paint has created it.
    if(fBounds != null)
    {
      fBounds.width = (int)width;
      fBounds.height = (int)height;
    }
  }

  private float getPreferredSpanFromAltView(int axis)
  {
    // Zero whenever an image exists or there is no ALT view.
    if(getImage() == null)
    {
      View view = getAltView();
      if(view != null)
        return view.getPreferredSpan(axis);
    }
    return 0.0F;
  }

  public static Icon getBrokenImage() throws IOException
  {
    // From Java 6 the icon comes from the look-and-feel defaults and may be null if the key is
    // unset.
    if(VersionUtils.isJava6OrAbove())
    {
      return (Icon)UIManager.getLookAndFeelDefaults().get(MISSING_IMAGE);
    } else
    {
      return makeIcon(MISSING_IMAGE_SRC);
    }
  }

  public static Icon getPendingImage() throws IOException
  {
    if(VersionUtils.isJava6OrAbove())
    {
      return (Icon)UIManager.getLookAndFeelDefaults().get(PENDING_IMAGE);
    } else
    {
      return makeIcon(PENDING_IMAGE_SRC);
    }
  }

  private static Icon makeIcon(String gifFile)
    throws IOException
  {
    InputStream resource = null;
    try
    {
      // Reads the resource relative to Swing's own ImageView class. A missing resource or an empty
      // stream gives null rather than an exception.
      resource = Class.forName("javax.swing.text.html.ImageView").getResourceAsStream(gifFile);
    }
    catch (ClassNotFoundException e) {e.printStackTrace();}
    if(resource == null)
      return null;
    BufferedInputStream in = new BufferedInputStream(resource);
    ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
    byte buffer[] = new byte[1024];
    int n;
    while((n = in.read(buffer)) > 0)
      out.write(buffer, 0, n);
    in.close();
    out.flush();
    buffer = out.toByteArray();
    if(buffer.length == 0)
    {
      log.warn((new StringBuffer()).append("warning: ").append(gifFile).append(" is zero-length").toString());
      return null;
    } else
    {
      return new ImageIcon(buffer);
    }
  }

  private void repaint(long delay)
  {
    // Before the first paint there are no bounds, so nothing is repainted.
    if(container != null && fBounds != null)
      container.repaint(delay, fBounds.x, fBounds.y, fBounds.width, fBounds.height);
  }

  private void loadDefaultIconsIfNecessary() {
    try {
      // A failed load leaves the field null, so the next call tries again; the exception is only
      // logged.
      if(sPendingImageIcon == null){
        sPendingImageIcon = LorvoriaImageView.getPendingImage();
      }
      if(sMissingImageIcon == null)
        sMissingImageIcon = LorvoriaImageView.getBrokenImage();
    }
    catch(Exception x)
    {
      log.error("ImageView: Couldn't load default image icons", x);
    }
  }


  protected int getIntAttr(Object name, int deflt)
  {
    // Reads only the element's HTML attributes; CSS values are read through
    // getIntAttrFromAttributeSet with the view attributes.
    AttributeSet attr = getElement().getAttributes();
    return getIntAttrFromAttributeSet(attr, name, deflt);
  }

  private int getIntAttrFromAttributeSet(AttributeSet attr, Object name, int deflt) {
    if(attr.isDefined(name))
    {
      int i;
      String val = attr.getAttribute(name).toString();
      // An empty or non-numeric value gives the default, and a negative number is clamped to 0. So
      // "-5" gives 0 and "abc" gives deflt; -1 can come back only as a default.
      if(val == null || val.equals(""))
        i = deflt;
      else
      try
      {
        i = Math.max(0, Integer.parseInt(val));
      }
      catch(NumberFormatException x)
      {
        i = deflt;
      }
      return i;
    } else
    {
      return deflt;
    }
  }

  // Reloads the image and/or refreshes the attributes if flagged as stale.
  private void sync()
  {
    // The image is refreshed before attributes are reapplied, because updateImageSize during the
    // refresh may already read the attributes.
    int s = state;
    if((s & RELOAD_IMAGE_FLAG) != 0)
      refreshImage();

    s = state;
    if((s & RELOAD_FLAG) != 0)
    {
      synchronized(this)
      {
        // Setting and then XOR-ing the bit clears it whatever its prior value. It is cleared
        // before the attributes are reapplied so that nested getAttributes calls skip this branch.
        state |= RELOAD_FLAG;
        state ^= RELOAD_FLAG;
      }
      setPropertiesFromAttributes();
    }
  }

  private void refreshImage()
  {
    synchronized(this)
    {
      // Same set-then-XOR idiom: LOADING ends up set while RELOAD_IMAGE, WIDTH and HEIGHT are
      // cleared, and the old sizes are discarded.
      state = state | LOADING_FLAG | RELOAD_IMAGE_FLAG | WIDTH_FLAG | HEIGHT_FLAG;
      state ^= RELOAD_IMAGE_FLAG | WIDTH_FLAG | HEIGHT_FLAG;
      width = height = 0;
    }
    // On a cache hit, loadImage already runs FinishedRunner, which calls updateImageSize, so on
    // that path sizing runs twice.
    loadImage();
    updateImageSize();
  }

  protected void loadImage() {
    URL src = getImageURL();
    if (src != null) {
      CachedItem cachedItem = _contentCache.getFromCache(src);
      // A missing or invalid cache entry triggers a download; any failure reading a valid entry
      // also falls back to downloading.
      if (cachedItem == null || (!cachedItem.isDataValid())) downloadImage(src);
      else {
        try {
          Image cachedImage = (Image)cachedItem.getObject();
          // Waits for the cached image's pixels before reporting it, so the callback runs
          // synchronously on the calling thread.
          ImageUtils.waitForImageToLoad(cachedImage);
          new FinishedRunner().imageLoaded(cachedImage, false);
        } catch (Exception e) {
          log.debug("Unable to read cached image: ", e);
          downloadImage(src);
        }
      }
    }
  }

  private void downloadImage(URL src)
  {
    // A new HttpManagerImpl is used for each download; FinishedRunner receives the result later.
    loader =  new HttpManagerImpl();
    loader.getImageAsync(src, new FinishedRunner());
  }

  protected void updateImageSize()
  {
    int newWidth = 0;
    int newHeight = 0;
    int newState = 0;
    boolean createText;
    Image newImage = getImage();
    if(newImage != null)
    {
      // Explicit sizes set WIDTH_FLAG or HEIGHT_FLAG; any other dimension takes the image's own
      // size, or 38 if that is not yet known. Example: width=200 on a 400x300 image gives 200
      // (flagged) by 300.
      newWidth = getElementWidth();
      if(newWidth > 0)
        newState |= WIDTH_FLAG;
      newHeight = getElementHeight();
      if(newHeight > 0)
        newState |= HEIGHT_FLAG;
      if(newWidth <= 0)
      {
        newWidth = newImage.getWidth(imageObserver);
        if(newWidth <= 0)
          newWidth = DEFAULT_WIDTH;
      }
      if(newHeight <= 0)
      {
        newHeight = newImage.getHeight(imageObserver);
        if(newHeight <= 0)
          newHeight = DEFAULT_HEIGHT;
      }
      // Scaled preparation is requested when any dimension is explicit; otherwise the image is
      // prepared at its natural size.
      if((newState & (WIDTH_FLAG | HEIGHT_FLAG)) != 0)
        Toolkit.getDefaultToolkit().prepareImage(newImage, newWidth, newHeight, imageObserver);
      else
        Toolkit.getDefaultToolkit().prepareImage(newImage, -1, -1, imageObserver);
      createText = false;
      synchronized(this)
      {
        // With an image present, a non-explicit size only fills a zero value, leaving later values
        // to ImageHandler. Without one, only explicit sizes are stored and the ALT view is
        // created.
        if(image != null)
        {
          if((newState & WIDTH_FLAG) == WIDTH_FLAG || width == 0)
            width = newWidth;
          if((newState & HEIGHT_FLAG) == HEIGHT_FLAG || height == 0)
            height = newHeight;
        } else
        {
          createText = true;
          if((newState & WIDTH_FLAG) == WIDTH_FLAG)
            width = newWidth;
          if((newState & HEIGHT_FLAG) == HEIGHT_FLAG)
            height = newHeight;
        }
        state |= newState;
        state |= LOADING_FLAG;
        state ^= LOADING_FLAG;
      }
      if(createText)
        updateAltTextView();
    } else
    {
      // No image: width falls back to the ALT span plus 38, height to at least 38, and a 1-pixel
      // border is forced.
      updateAltTextView();
      width = getElementWidth();
      state |= WIDTH_FLAG;
      if(width <= 0){
        width = (int)getPreferredSpanFromAltView(View.X_AXIS) + DEFAULT_WIDTH;
      }
      height = getElementHeight();
      state |= HEIGHT_FLAG;
      if(height <= 0)
        height = Math.max((int)getPreferredSpanFromAltView(View.Y_AXIS), DEFAULT_HEIGHT);
      updateBorderForNoImage();
      updateAltTextView();
    }
  }

  int getElementWidth()
  {
    // The HTML attribute is checked first and the CSS view attribute second; -1 means neither gave
    // a value.
    return getAttribute(HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
  }

  int getElementHeight()
  {
    return getAttribute(HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
  }

  private int getAttribute(HTML.Attribute htmlAttr, CSS.Attribute cssAttr) {
    int intAttr = getIntAttr(htmlAttr, -1);
    if(intAttr == -1)
    {
      intAttr = getIntAttrFromAttributeSet(getAttributes(), cssAttr, -1);
    }
    return intAttr;
  }

  private void updateAltTextView()
  {
    String text = getAltText();
    // With no ALT text, any earlier ALT view is kept.
    if(text != null)
    {
      ImageLabelView newView = new ImageLabelView(getElement(), text);
      synchronized(this)
      {
        altView = newView;
      }
    }
  }

  private View getAltView()
  {
    View view;
    synchronized(this)
    {
      view = altView;
    }
    // The ALT view is attached to this view's parent on first use so it can resolve attributes
    // through it.
    if(view != null && view.getParent() == null)
      view.setParent(getParent());
    return view;
  }

  protected void safePreferenceChanged() {
    // Everything here is posted to the Swing thread, so image callbacks from loader threads do not
    // touch layout directly. The loaded event itself is posted once more.
    Runnable preferenceChangedRunnable = new Runnable() {
      public void run() {
        FloatManager floatManager = _viewUtils.getFloatManagerForContext(LorvoriaImageView.this);
        if(floatManager != null)
          floatManager.updateImageDimensions(LorvoriaImageView.this);
        preferenceChanged(null, true, true);
        Container container = getContainer();
        if(container != null) {
          container.repaint();
        }
        raiseImageLoadedEventOnSwingThread();
      }
    };
    SwingUtilities.invokeLater(preferenceChangedRunnable);
  }

  private void updateBorderForNoImage()
  {
    // Applies only when there is no border: the border becomes 1 and each inset grows by 1, so the
    // placeholder is outlined.
    if(borderSize == 0)
    {
      borderSize = 1;
      border.setHTMLAttributeBorder(borderSize);
      leftInset += borderSize;
      rightInset += borderSize;
      bottomInset += borderSize;
      topInset += borderSize;
    }
  }

  /**
   * Receives load results from the cache path or the HTTP loader. It stores the image and sets
   * failed when the image is null or an error was reported. Zeroing the sizes lets updateImageSize
   * recompute them, and the document read lock is held while the layout update is scheduled.
   */
  private class FinishedRunner implements ImageCallback {
    public void imageLoaded(Image image, boolean errorOnLoading) {
      synchronized(LorvoriaImageView.this)
      {
        LorvoriaImageView.this.image = image;
        imgLoaded = true;
        failed = ((image == null) || errorOnLoading);
        width = height = 0;
        state = state | LOADING_FLAG;
        state ^= LOADING_FLAG;
      }
      updateImageSize();
      Document doc = getDocument();
      try
      {
        if(doc instanceof AbstractDocument)
          ((AbstractDocument)doc).readLock();
        safePreferenceChanged();
      }
      finally
      {
        if(doc instanceof AbstractDocument)
          ((AbstractDocument)doc).readUnlock();
      }
    }
  }

  /**
   * Tracks pixel loading for the current image only, and returns false to stop notifications for
   * any other image. Size reports replace only dimensions that were not set explicitly.
   */
  protected class ImageHandler implements ImageObserver
  {
    public boolean imageUpdate(Image img, int flags, int x, int y, int newWidth, int newHeight)
    {
      if(image != null && image == img)
      {
        // On error or abort the image is dropped and non-explicit sizes revert to 38, with a
        // border for the placeholder. If a refresh is in progress, updateImageSize will handle the
        // layout instead.
        if((flags & (ERROR | ABORT)) != 0)
        {
          repaint(0L);
          synchronized(LorvoriaImageView.this)
          {
            if(image == img)
            {
              image = null;
              if((state & WIDTH_FLAG) != WIDTH_FLAG)
                width = DEFAULT_WIDTH;
              if((state & HEIGHT_FLAG) != HEIGHT_FLAG)
                height = DEFAULT_HEIGHT;
              updateBorderForNoImage();
            }
            if((state & LOADING_FLAG) == LOADING_FLAG)
              return false;
          }
          updateAltTextView();
          safePreferenceChanged();
          return false;
        }
        // Bit 1 marks a reported width and bit 2 a reported height.
        short changed = 0;
        if((flags & HEIGHT) != 0)
          changed |= 2;
        if((flags & WIDTH) != 0)
          changed |= 1;
        synchronized(LorvoriaImageView.this)
        {
          if(image != img)
            return false;
          if((changed & 1) == 1 && (state & WIDTH_FLAG) == 0)
            width = newWidth;
          if((changed & 2) == 2 && (state & HEIGHT_FLAG) == 0)
            height = newHeight;
          // During a refresh, updateImageSize reads the new sizes itself, so no preference change
          // is scheduled here.
          if((state & LOADING_FLAG) == LOADING_FLAG)
            return true;
        }
        if(changed != 0)
        {
          Document doc = getDocument();
          try
          {
            if(doc instanceof AbstractDocument)
              ((AbstractDocument)doc).readLock();
            safePreferenceChanged();
          }
          finally
          {
            if(doc instanceof AbstractDocument)
              ((AbstractDocument)doc).readUnlock();
          }
          return true;
        }
        // A complete frame repaints at once, while partial pixels repaint only when sIsInc is set.
        // Notifications continue until ALLBITS arrives.
        if((flags & FRAMEBITS) != 0)
          repaint(0L);
        else
        if((flags & SOMEBITS) != 0 && sIsInc)
          repaint(sIncRate);
        return (flags & ALLBITS) == 0;
      } else
      {
        return false;
      }
    }

    public ImageHandler()
    {
    }
  }

  /**
   * An inline view that shows the ALT string from its own Segment instead of document text. Its
   * offsets run from 0 to the string length and it never breaks.
   */
  private class ImageLabelView extends InlineView
  {

    public void reset(String text)
    {
      segment = new Segment(text.toCharArray(), 0, text.length());
    }

    public void paint(Graphics g, Shape a)
    {
      checkPainter();
      GlyphView.GlyphPainter painter = getGlyphPainter();
      if(painter != null)
      {
        g.setColor(getForeground());
        painter.paint(this, g, a, getStartOffset(), getEndOffset());
      }
    }

    public Segment getText(int start, int end)
    {
      // Reuses the single Segment, so a caller must copy it before calling getText again. A range
      // beyond the string throws.
      if(start >= 0 && end <= segment.array.length)
      {
        segment.offset = start;
        segment.count = end - start;
        return segment;
      } else
      {
        throw new RuntimeException("ImageLabelView: Stale view");
      }
    }

    public int getStartOffset()
    {
      return 0;
    }

    public int getEndOffset()
    {
      return segment == null || segment.array == null ? 0 : segment.array.length;
    }

    public View breakView(int axis, int offset, float pos, float len)
    {
      return this;
    }

    public Color getForeground()
    {
      // Cached on first request once a parent exists; it stays null until then.
      if(fg == null)
      {
        View parent = getParent();
        if(parent != null)
        {
          Document doc = getDocument();
          AttributeSet attr = parent.getAttributes();
          if(attr != null && (doc instanceof StyledDocument))
            fg = ((StyledDocument)doc).getForeground(attr);
        }
      }
      return fg;
    }

    private Segment segment;
    private Color fg;

    ImageLabelView(Element e, String text)
    {
      super(e);
      reset(text);
    }
  }

  public View getView()
  {
    return this;
  }

  public boolean isFloated()
  {
    return _floating;
  }

  public boolean isOnLeft() {
    return _isOnLeft;
  }

  public Cursor getCursorForView() {
    return Cursor.getDefaultCursor();
  }

  public void setCropSelection(Rectangle cropSelection, boolean showGrid)
  {
    _showGridlines = showGrid;
    _cropSelection = cropSelection;
  }

  public void setViewAnnotationManager(ViewAnnotationManager viewAnnotationManager) {
    _viewAnnotationManager = viewAnnotationManager;
  }

  public ViewAnnotationManager getViewAnnotationManager() {
    return _viewAnnotationManager;
  }

  public Cursor getCursorFor(MouseEvent event, int pos, Point point, Rectangle allocation) {
    return _viewAnnotationManager.getCursorFor(event, pos, allocation, point);
  }

  public String getToolTipText(float x, float y, Shape allocation) {
    String result = _viewAnnotationManager.getToolTipText(x, y, viewUtils.convertToRectangle(allocation));
    // Falls back to the ALT text when the annotations give no tooltip.
    if (result == null) result = getAltText();
    return result;
  }

  void raiseImageLoadedEventOnSwingThread() {
    // Without a broadcaster nothing is sent. The event carries the element's current SRC value.
    if (broadcaster != null) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Object imgSrc = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
          broadcaster.broadcastEvent(new TextEvent(this, 342, imgSrc, -1));
        }
      });
    }
  }
}

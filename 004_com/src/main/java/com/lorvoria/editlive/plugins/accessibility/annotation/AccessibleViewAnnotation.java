/*
 * Base class for editor view annotations that draw an accessibility icon in the bottom-right
 * corner of a view and list the problems found in a tooltip. A subclass constructor chooses the
 * check and the controller through setAccessibilityCheckAndController. The editor then calls
 * setPropertiesFromAttributes, which runs the check on the view's element and sets the icon and
 * the sorted messages. paint, getToolTipText and getCursorFor all read that shared state and act
 * only while an icon is set and the controller is enabled, so nothing shows until a check has run.
 */
package com.lorvoria.editlive.plugins.accessibility.annotation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.accessibility.checks.AccessibilityCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.AccessibilityError;
import com.lorvoria.editlive.plugins.viewannotations.AnnotationController;
import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.View;

public abstract class AccessibleViewAnnotation implements ViewAnnotation{

    private static final Log log = LogFactory.getLog(AccessibleViewAnnotation.class);

    /**
     * Upper limit on the messages shown in one tooltip; further messages stay in the set but are
     * not displayed.
     */
    private static final int MAX_TOOLTIPS = 2;

    AccessibilityCheck _accessibilityCheck;

    AnnotationController _annotationController;

    /**
     * Icon for the worst problem found by the last check, or null when that check found no error
     * or warning, or failed.
     */
    protected Icon _displayIcon;

    /**
     * The first view passed to setPropertiesFromAttributes; its container is the component the
     * icon is painted for.
     */
    protected View _parentView;

    protected ImageIcon _errorIcon;

    protected ImageIcon _warningIcon;

    /**
     * Formatted messages from the last successful check, held in a TreeSet so duplicates collapse
     * and the tooltip lists them in string order.
     */
    Set<String> _checkMessages;

    protected void setAccessibilityCheckAndController(AccessibilityCheck check, AnnotationController annotationController){
        this._accessibilityCheck = check;
        this._annotationController = annotationController;

        // Without a config the check keeps its own defaults.
        ConfigItem config = annotationController.getConfig();
        if(config != null){
            check.updateSettingsFromConfig(config);
        }
    }

    /**
     * Final so that subclasses change drawing only through doPaint, while the visibility guard
     * always applies.
     */
    public final void paint(Graphics graphics, Shape shape) {
        if(isAnnotationVisible()){
            doPaint(graphics,shape);
        }
    }

    /**
     * True only when the last check set an icon and the controller is enabled right now; disabling
     * hides icons without clearing them.
     */
    protected boolean isAnnotationVisible() {
        return _displayIcon != null && _annotationController.isEnabled();
    }

    /**
     * Clips to the view's shape so the icon cannot draw outside it, then restores the caller's
     * clip so later painting is unaffected.
     */
    protected void doPaint(Graphics graphics, Shape shape) {
        Shape prevClip = graphics.getClip();
        graphics.setClip(shape);

        Rectangle rectangle = convertToRectangle(shape);
        Container parentContainer = _parentView.getContainer();
        _displayIcon.paintIcon(parentContainer, graphics, getIconX(rectangle), getIconY(rectangle));

        graphics.setClip(prevClip);
    }

    /**
     * Safely converts the given Shape to a Rectangle, taking into account that
     * null is never to be converted.
     *
     * @return null if shape is null, the equivalent Rectangle if shape is a
     * rectangle, otherwise the bounds of shape will be returned.
     */
    private Rectangle convertToRectangle(Shape shape) {
        Rectangle rectangle;
        if(shape == null){
            rectangle = null;
        }else if(shape instanceof Rectangle){
            rectangle = (Rectangle)shape;
        }else{
            rectangle = shape.getBounds();
        }
        return rectangle;
    }

    /**
     * Aligns the icon's bottom edge with the bottom of r: y=20, height=30 and a 16-pixel icon put
     * the icon's top at 34.
     */
    private int getIconY(Rectangle r) {
        return r.y + r.height - _displayIcon.getIconHeight();
    }

    /**
     * Aligns the icon's right edge with the right of r: x=10, width=100 and a 16-pixel icon give
     * 94.
     */
    private int getIconX(Rectangle r) {
        return r.x + r.width - _displayIcon.getIconWidth();
    }

    /**
     * Entry point that runs the check; it returns at once when no subclass has set a check.
     */
    public void setPropertiesFromAttributes(View view) {
        if(_accessibilityCheck == null){
            return;
        }
        // Only the first view is kept, so later calls with another view still paint into the first
        // view's container.
        if(_parentView == null){
            _parentView = view;
        }

        // When the controller is disabled no check runs, and the earlier icon and messages stay,
        // hidden by isAnnotationVisible.
        if(_annotationController.isEnabled()){
            checkElementForErrors(view);
        }
    }

    void checkElementForErrors(View view) {
        Element element = view.getElement();
        checkElementForErrors(element);
    }

    void checkElementForErrors(Element element) {
        try {
            // Cleared first so that an exception from the check leaves no icon, even though the
            // message set from the earlier run is not replaced.
            _displayIcon = null;
            AnnotationController controller =
                    _annotationController;
            // The check always gets UTF-8 as its encoding and false for bodyhack here.
            Collection checks =
                    _accessibilityCheck.checkElement(element,
                                                     controller.getDocumentHelper(),
                                                     "UTF-8", false);

            _checkMessages = new TreeSet<String>();

            for (Iterator iter = checks.iterator(); iter.hasNext();) {
                AccessibilityError check
                        = (AccessibilityError)iter.next();

                // Manual-check results and any other type add neither a message nor an icon.
                boolean isErrorOrWarning =
                        check.getErrorType() == AccessibilityError.ERROR ||
                        check.getErrorType() == AccessibilityError.WARNING;

                if (isErrorOrWarning) {
                    // Each message is the standard name in brackets, coloured by type, followed by
                    // the summary; getStandardName throws for an unknown standard, and that
                    // exception propagates out of this method.
                    _checkMessages.add(
                            "(<span style='color: " + getCheckColor(check) + "'>" +
                            check.getStandardName() + "</span>) " + check.getSummary());

                    // an error icon is never replaced by a warning icon
                    if (_displayIcon == null ||
                            _displayIcon.equals(getWarningIcon())) {
                        // getWarningIcon returns the cached instance, so the comparison matches
                        // what createIcon stored; with a warning then an error the icon ends as
                        // the error icon, and with an error then a warning it stays the error
                        // icon.
                        createIcon(check.getErrorType());
                    }
                }
            }



        } catch (BadLocationException e) {
            // The exception is logged and not rethrown, so the view simply shows no icon.
            log.error("Could not check element for errors.", e);
        }
    }

    /**
     * Returns one colour for errors and another for every other type; only errors and warnings
     * reach this method.
     */
    private String getCheckColor(AccessibilityError check) {
        return check.getErrorType() == AccessibilityError.ERROR
                ? "#FF0000" : "#FFA700";
    }

    /**
     * Types other than error and warning leave the icon unchanged.
     */
    protected void createIcon(int errorType) {
        if(errorType == AccessibilityError.ERROR){
            _displayIcon = getErrorIcon();
        }else if(errorType == AccessibilityError.WARNING){
            _displayIcon = getWarningIcon();
        }
    }

    /**
     * Loaded lazily, once per annotation, from a resource found relative to the runtime class; the
     * same object is returned after that.
     */
    ImageIcon getWarningIcon() {
        if(_warningIcon == null){
            _warningIcon = new ImageIcon(getClass().getResource("accessibilityWarning.png"));
        }
        return _warningIcon;
    }

    ImageIcon getErrorIcon() {
        if(_errorIcon == null){
            _errorIcon = new ImageIcon(getClass().getResource("accessibilityError.png"));
        }
        return _errorIcon;
    }

    /**
     * Returns null when the point lies outside the icon or no icon is visible, so no tooltip
     * appears.
     */
    public String getToolTipText(Point point, Rectangle rectangle){
        String result = null;
        if(pointAffectedByAnnotation(point, rectangle)){
            result = doGetTooltipText();
        }
        return result;
    }

    /**
     * Gives the default cursor over the visible icon and null everywhere else.
     */
    public Cursor getCursorFor(MouseEvent mouseEvent, int pos,
        Point where, Rectangle location) {

        if(pointAffectedByAnnotation(where,location)){
            return Cursor.getDefaultCursor();
        }else{
            return null;
        }
    }

    /**
     * isAnnotationVisible is tested first, so getIconLocation never runs with a null icon.
     */
    protected boolean pointAffectedByAnnotation(Point where, Rectangle location) {
        return isAnnotationVisible() && getIconLocation(location).contains(where);
    }

    /**
     * Uses the same bottom-right placement as painting, so hit-testing matches where the icon is
     * drawn.
     */
    Rectangle getIconLocation(Rectangle location) {
        return new Rectangle(getIconX(location),
                             getIconY(location),
                             _displayIcon.getIconWidth(),
                             _displayIcon.getIconHeight());
    }

    /**
     * Joins up to MAX_TOOLTIPS messages in set order, each followed by <br>, inside html tags;
     * with three messages only the first two in sorted order appear, and an empty set gives null.
     */
    String doGetTooltipText() {
        StringBuffer result = new StringBuffer();
        int tooltipsDisplayed = 0;
        for (Iterator iter = _checkMessages.iterator();
                iter.hasNext() && tooltipsDisplayed < MAX_TOOLTIPS;) {
            String tooltip = (String)iter.next();
            // Null entries are skipped and do not count toward the limit.
            if(tooltip != null){
                result.append(tooltip).append("<br>");
                tooltipsDisplayed++;
            }
        }
        return result.length() > 0 ?
            "<html>" + result + "</html>" : null;
    }

    /**
     * Replaces the messages directly without running a check; null array entries are dropped and
     * duplicates collapse.
     */
    void setCheckMessages(String[] strings) {
        _checkMessages = new TreeSet<String>();
        for (int i = 0; i < strings.length; i++) {
            String string = strings[i];
            if (string != null) {
                _checkMessages.add(string);
            }
        }
    }

}
// :noTabs=false:collapseFolds=1:indentSize=4:tabSize=4:maxLineLen=100:

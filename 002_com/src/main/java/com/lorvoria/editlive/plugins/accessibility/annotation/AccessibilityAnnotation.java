package com.lorvoria.editlive.plugins.accessibility.annotation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.accessibility.rules.AccessibilityCheck;
import com.lorvoria.editlive.plugins.accessibility.rules.CheckResult;
import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.view.TableViewAnnotation;
import com.lorvoria.editlive.util.text.StringConstants;
import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Custom {@link com.lorvoria.editlive.view.ViewAnnotation} class that is attached
 * to the corresponding configuration entry.  The appropriate {@link com.lorvoria.editlive.plugins.accessibility.rules.AccessibilityCheck} instance is
 * then run against the element of the view for which this instance has been assigned as the annotation.
 * If there are any warnings or errors, the appropriate icon is added to the rendered output.
 */
public abstract class AccessibilityAnnotation implements ViewAnnotation {

    private static final Log log = LogFactory.getLog(AccessibilityAnnotation.class);

    private AccessibilityCheck checker;
    private TableViewAnnotation  sourceConfig;
    private View view;

    //Either a warning or an error icon will be shown, depending on the most severe
    //type of issue found when checking the associated view's element.
    private Icon icon;
    private ImageIcon errorIcon;
    private ImageIcon warningIcon;

    private Set<String> tooltips;

    /**
     * Must run before the annotation is used: setPropertiesFromAttributes does nothing while
     * checker is null.
     */
    protected final void attach(AccessibilityCheck checker, TableViewAnnotation sourceConfig) {
        this.checker = checker;
        this.sourceConfig = sourceConfig;

        ConfigItem config = sourceConfig.getConfigItem();
        // Without a config item the check keeps its default settings.
        if (config != null) {
            checker.configure(config);
        }
    }

    @Override
    public final void paint(Graphics g, Shape allocation) {
        if (isActive()) {
            // The clip is narrowed to the allocation while painting and restored afterwards, so
            // the icon cannot draw outside the view.
            Shape oldClip = g.getClip();
            g.setClip(allocation);

            Rectangle bounds = allocation == null? null : (allocation instanceof Rectangle ? (Rectangle)allocation : allocation.getBounds());

            Container container = view.getContainer();
            this.icon.paintIcon(container, g, iconX(bounds), iconY(bounds));

            g.setClip(oldClip);
        }
    }

    /**
     * Nothing is drawn until a check has found at least one error or warning, or while the
     * configuration entry is switched off.
     */
    private boolean isActive() {
        return icon != null && sourceConfig.isActive();
    }

    private int iconY(Rectangle bounds) {
        return bounds.y + bounds.height - icon.getIconHeight();
    }

    /**
     * Places the icon in the allocation's bottom-right corner: x=10, width=100, icon width 16
     * gives x=94.
     */
    private int iconX(Rectangle bounds) {
        return bounds.x + bounds.width - icon.getIconWidth();
    }

    @Override
    public void setPropertiesFromAttributes(View modelView) {
        if (checker == null) {
            return;
        }
        // Only the first view passed in is kept for painting; later calls only supply the element
        // to check.
        if (this.view == null) {
            this.view = modelView;
        }
        // While switched off, the last icon and tooltips are kept; isActive() hides them.
        if (sourceConfig.isActive()) {
            Element elementToCheck = modelView.getElement();
            try {
                //Clear the previous icon -- we're about to reset it.
                //Once the error icon has been assigned, later results do not replace it.
                this.icon = null;
                final Collection<CheckResult> results = checker.check(elementToCheck, sourceConfig.getDocumentManager(), StringConstants.charset, false);
                // The TreeSet drops duplicate tooltips and sorts them. "#FF0000" sorts before
                // "#FFA700", so error lines come before warning lines.
                tooltips = new TreeSet<String>();

                for (CheckResult r : results) {
                    if (r.getSeverity() == IssueKind.ERROR || r.getSeverity() == IssueKind.WARNING) {
                        String tooltip = "(<span style='color: " + (r.getSeverity() == IssueKind.ERROR ? "#FF0000" : "#FFA700" ) + "'>" + r.getTarget() + "</span>) " +
                                r.getTitle();
                        tooltips.add(tooltip);
                        // Only an error icon skips ahead; a warning icon can still be upgraded to
                        // an error. The tooltip is already added either way.
                        if (icon != null && !icon.equals(getWarningIcon())) {
                            continue;
                        }
                        if (r.getSeverity() == IssueKind.ERROR) {
                            // Both icons are loaded once per instance and reused.
                            if (errorIcon == null) {
                                errorIcon = new ImageIcon(AccessibilityAnnotation.class.getResource("accessibilityError.png"));
                            }
                            icon = errorIcon;
                        }
                        else if(r.getSeverity() == IssueKind.WARNING) {
                            this.icon = getWarningIcon();
                        }
                    }
                }
            }
            catch (BadLocationException ex) {
                log.error("Could not check element for errors.", ex);
            }
        }
    }

    private ImageIcon getWarningIcon() {
        if (warningIcon == null) {
            warningIcon = new ImageIcon(AccessibilityAnnotation.class.getResource("accessibilityWarning.png"));
        }
        return warningIcon;
    }

    @Override
    public String getToolTipText(final Point pt, final Rectangle allocation) {
        String tooltip = null;
        if(isOverIcon(pt, allocation)){
            final StringBuilder sb = new StringBuilder();
            //display a maximum of 3 tooltips
            int max = 0;
            for (final String s : tooltips) {
                // Null entries do not count toward the limit of three.
                if(max < 3 && s != null)  {
                    sb.append(s).append("<br>");
                    max++;
                }
            }
            // When nothing was appended, null is returned and no tooltip appears.
            tooltip = sb.length() > 0 ? "<html>" + sb + "</html>" : null;
        }
        return tooltip;
    }

    @Override
    public Cursor getCursorFor(final MouseEvent e, final int x, final Point pt, final Rectangle allocation) {
        // Outside the icon this returns null and leaves the cursor to other handlers.
        if(isOverIcon(pt, allocation)){
            return Cursor.getDefaultCursor();
        }
        return null;
    }
    
    private boolean isOverIcon(final Point pt, Rectangle allocation){
      if(isActive()){
        // The test rectangle starts at the icon's top-left corner and takes the icon's width
        // and height.
        Rectangle iconRect = new Rectangle(iconX(allocation), iconY(allocation), icon.getIconWidth(), icon.getIconHeight());
        return iconRect.contains(pt);
      }
      return false;
    }
}

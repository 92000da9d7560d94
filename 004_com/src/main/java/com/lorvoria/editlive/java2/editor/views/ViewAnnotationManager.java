/*
 * Builds the view annotations registered with the custom tag controller for one tag name, creating
 * each registered class by reflection, and forwards painting, attribute updates, tooltip and
 * cursor queries to them in the order they were added. The registration list is checked again on
 * every attribute update, so annotations registered after construction are still picked up.
 * Tooltip and cursor lookups return the first non-null answer, or null when every annotation
 * declines.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.View;

public class ViewAnnotationManager {
    private static final Log log = LogFactory.getLog(ViewAnnotationManager.class);

    private final List<ViewAnnotation> annotations = new LinkedList<ViewAnnotation>();
    /**
     * Position in the controller's registration list up to which classes have been attempted; it
     * only grows.
     */
    private int triedRegistrations;
    private final CustomTagController customTagController;
    private final String tagName;

    public ViewAnnotationManager(final CustomTagController customTagController, final String tagName) {
        this.customTagController = customTagController;
        this.tagName = tagName;
        createMissingViewAnnotations();
    }

    private void createMissingViewAnnotations() {
        List<CustomTagData> registeredAnnotations = getRegisteredViewAnnotations();
        // Registrations already tried, built or failed, are skipped by count alone, so new
        // registrations are expected at the end of the list.
        if (registeredAnnotations != null && registeredAnnotations.size() != triedRegistrations) {
            // Create any missing annotations.
            for (int i = triedRegistrations; i < registeredAnnotations.size(); i++) {
                // Counted before creation, so a registration whose construction fails is never
                // attempted again.
                triedRegistrations = i + 1;
                CustomTagData tagData = registeredAnnotations.get(i);
                createViewAnnotationFromTagData(tagData);
            }
        }
    }

    private List<CustomTagData> getRegisteredViewAnnotations() {
        return customTagController.getViewAnnotationsForTag(tagName);
    }

    /**
     * Annotations paint in the order they were added, so later ones draw over earlier ones.
     */
    public void paint(final Graphics graphics, final Shape shape) {
        for (ViewAnnotation viewAnnotation : this.annotations) {
            viewAnnotation.paint(graphics, shape);
        }
    }

    void addAnnotation(final ViewAnnotation viewAnnotation) {
        this.annotations.add(viewAnnotation);
    }

    /**
     * New registrations are instantiated first, so annotations added since the last call also
     * receive the view's attributes.
     */
    public void setPropertiesFromAttributes(final View view) {
        createMissingViewAnnotations();
        for (ViewAnnotation viewAnnotation : this.annotations) {
            viewAnnotation.setPropertiesFromAttributes(view);
        }
    }

    void createViewAnnotationFromTagData(final CustomTagData tagData) {
        Class clazz = tagData.getViewClass();
        Object extraData = tagData.getExtraData();
        try {
            createViewAnnotationFromClass(clazz, extraData);
        } catch (Exception e) {
            log.debug("Unable to create ViewAnnotation", e);
        }
    }

    /**
     * A public constructor taking one Object is tried first and receives extraData; only if none
     * exists is the public no-argument constructor used. Instances that are not ViewAnnotations
     * are dropped, and exceptions from the fallback constructor reach the caller rather than the
     * second catch.
     */
    void createViewAnnotationFromClass(final Class clazz, final Object extraData) throws Exception {
        try {
            Constructor ctor = clazz.getConstructor(new Class[] {Object.class});
            Object newInstance = ctor.newInstance(extraData);
            if (newInstance instanceof ViewAnnotation) addAnnotation((ViewAnnotation)newInstance);
        } catch (NoSuchMethodException noSuchMethod) {
            Constructor ctor = clazz.getConstructor(new Class[0]);
            Object newInstance = ctor.newInstance();
            if (newInstance instanceof ViewAnnotation) addAnnotation((ViewAnnotation)newInstance);
        } catch (Exception e) {
            log.debug("Unable to create ViewAnnotation", e);
        }
    }

    /**
     * The live list is returned, so changes made by callers affect painting and lookups here.
     */
    public List<ViewAnnotation> getAnnotations() {
        return annotations;
    }

    public String getToolTipText(final float x, final float y, final Rectangle allocation) {
        for (ViewAnnotation viewAnnotation : this.annotations) {
            // Coordinates are truncated toward zero, so x = 12.9 becomes 12.
            String tooltip = viewAnnotation.getToolTipText(new Point((int)x, (int)y), allocation);
            if (tooltip != null) return tooltip;
        }
        return null;
    }

    public Cursor getCursorFor(final MouseEvent evt, final int pos, final Rectangle alloc, final Point p) {
        for (ViewAnnotation viewAnnotation : this.annotations) {
            // The annotation takes the point before the allocation, the reverse of this method's
            // parameter order.
            Cursor cursor = viewAnnotation.getCursorFor(evt, pos, p, alloc);
            if (cursor != null) return cursor;
        }
        return null;
    }
}

/*
 * Wraps a DefaultCleanupStrategy and changes when full cleanup happens. stop, componentHidden,
 * destroy and cleanUp first run a one-shot partial step that caches the applet's source, and only
 * destroy and cleanUp go on to the base strategy. The _alreadyCleanedUp flag, cleared by
 * componentShown, limits caching to once per hidden period. When the Safari flag and the
 * 10.6-or-higher flag are both set, init also registers a hierarchy listener that calls
 * applet.cleanUp when the applet loses its parent or grandparent.
 */
package com.lorvoria.editlive.applets.cleanup;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.ELJApplet;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.functional.closures.F;

import java.awt.Container;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

/**
 * Instead of cleaning up on component hidden, this strategy only caches the
 * source when hidden, and in Safari detects when the applet is removed from
 * the component tree and does the cleanup then.
 */
public class OSXCleanupStrategy implements CleanupStrategy {

    public static final F<ELJApplet, CleanupStrategy> nu = new F<ELJApplet, CleanupStrategy>() {
        public CleanupStrategy apply(ELJApplet eljApplet) {
            return new OSXCleanupStrategy(eljApplet);
        }
    };

    private final Log log = LogFactory.getLog(OSXCleanupStrategy.class);
    private final ELJApplet applet;
    public final HierarchyListener cleanupListener;
    /**
     * Set by the first partial cleanup and cleared by componentShown; while it is set, the
     * hierarchy listener ignores events.
     */
    private boolean _alreadyCleanedUp;
    private final CleanupStrategy baseStrategy;

    /**
     * Construct, but remember to call init!
     */
    public OSXCleanupStrategy(ELJApplet applet) {
        this.applet = applet;
        this.cleanupListener = makeCleanupListener(applet);
        baseStrategy = new DefaultCleanupStrategy(applet);
    }

    @SuppressWarnings({"deprecation"})
    private HierarchyListener makeCleanupListener(final ELJApplet applet) {
        return new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                Container parent = applet.getParent();
                // Only an event whose change flags equal PARENT_CHANGED exactly counts; events
                // carrying other or combined flags are skipped.
                if (!_alreadyCleanedUp && e.getChangeFlags() == HierarchyEvent.PARENT_CHANGED) {
                    // A null parent, or a parent that itself has no parent, is treated as removal
                    // from the component tree.
                    if (parent == null || parent.getParent() == null) {
                        // we have been removed from the hierarchy
                        log.debug("Detected applet removal event in Safari");
                        applet.cleanUp();
                    }
                }
            }
        };
    }

    /**
     * Synchronized check-and-set, so overlapping stop, hide, destroy or cleanUp calls cache the
     * source at most once until componentShown clears the flag.
     */
    private synchronized void partialCleanupForHidden() {
        if(!_alreadyCleanedUp) {
            _alreadyCleanedUp = true;
            applet.cacheSource();
        }
    }

    public void init() {
        baseStrategy.init();
        if (EditorCommandHandler.IS_SAFARI && VersionUtils.IS_10_6_OR_HIGHER) {
            applet.addHierarchyListener(cleanupListener);
        }
    }

    public void componentShown(ComponentEvent e) {
        _alreadyCleanedUp = false;
    }

    public void componentHidden(ComponentEvent e) {
        partialCleanupForHidden();
    }

    public void stop() {
        partialCleanupForHidden();
    }

    public void destroy() {
        partialCleanupForHidden();
        baseStrategy.destroy();
    }

    public void cleanUp() {
        partialCleanupForHidden();
        baseStrategy.cleanUp();
    }

}

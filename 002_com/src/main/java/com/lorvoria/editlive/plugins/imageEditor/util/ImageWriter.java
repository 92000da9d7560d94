/*
 * Writes images to disk with ImageIO, starting one new thread per request. It keeps a list of
 * running writer threads so callers can block until every write has ended.
 */
package com.lorvoria.editlive.plugins.imageEditor.util;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Can spawn off image writing on a background thread and wait on the range of image writing threads being spawned.
 *
 */
public final class ImageWriter {

    private static final Log log = LogFactory.getLog(ImageWriter.class);
    /**
     * Shared by all writers; every access synchronizes on the list itself.
     */
    static final List<Thread> pendingWriters = new ArrayList<Thread>();

    private ImageWriter() {
    }

    public static void writeAsync(BufferedImage src, File f, String fmt) {
        Runnable writer = new Runnable() {
            private File file = f;
            private BufferedImage image = src;
            private String format = fmt;

            @Override
            public void run() {
                try {
                    if (log.isDebugEnabled()) {
                        log.debug("Writing " + file + " on background thread");
                    }
                    ImageIO.write(image, format, file);
                    if (log.isDebugEnabled()) {
                        log.debug("Finished writing " + file + " to disk");
                    }
                } catch (Exception e) {
                    log.error("Unable to write image " + file + " to disk", e);
                } finally {
                    // The finally block removes the thread whether or not the write fails, so
                    // awaitWriters is not left waiting on a failed write.
                    removeWriter(Thread.currentThread());
                }
            }

            private void removeWriter(Thread thread) {
                synchronized (pendingWriters) {
                    pendingWriters.remove(thread);
                }
            }
        };
        Thread t = new Thread(writer);
        synchronized (pendingWriters) {
            // The thread is registered before it starts, so a writer that finishes quickly cannot
            // remove itself before being added, and awaitWriters cannot miss it.
            pendingWriters.add(t);
        }
        t.start();
    }

    private static boolean hasPendingWriters() {
        synchronized (pendingWriters) {
            return !pendingWriters.isEmpty();
        }
    }

    /**
     * Polls every 100 ms until the list is empty; an interrupt is logged at trace level and
     * polling continues.
     */
    public static void awaitWriters() {
        while (hasPendingWriters()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                log.trace("Exception waiting for Image Writers to finish", e);
            }
        }
    }
}

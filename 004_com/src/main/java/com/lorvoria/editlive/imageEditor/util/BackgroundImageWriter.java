/*
 * Writes BufferedImages to files with ImageIO, each on its own new thread, and lets callers block
 * until all such writes are done. Each thread is put in the shared _writerList before it starts
 * and removes itself in a finally block, so waitForImageWriters sees it from launch to finish
 * whether the write succeeds or fails.
 */
package com.lorvoria.editlive.imageEditor.util;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Utility for writing images to disk on a background thread
 */
public class BackgroundImageWriter {
    private static final Log log = LogFactory.getLog(BackgroundImageWriter.class);
    /**
     * When true, every writer sleeps 100 ms before writing.
     */
    static boolean _delayWrite = false;
    /**
     * Threads still writing, guarded by synchronizing on the list itself.
     */
    static List _writerList = new ArrayList();

    private BackgroundImageWriter() {
    }

    public static void writeImageInBackground(final BufferedImage newImage, final File imageFile, final String ext) {
        final Thread t = new Thread() {
            private void writerFinished(Thread thread) {
                synchronized (_writerList) {
                    _writerList.remove(thread);
                }
            }

            public void run() {
                try {
                    if (_delayWrite)
                        Thread.sleep(100);

                    // In testing mode, a target file that does not already exist is skipped.
                    if (UIUtils.testingMode && !imageFile.exists())
                        return;
                    
                    if (log.isDebugEnabled())
                        log.debug("Writing " + imageFile + " on background thread");
                    // ImageIO.write returns false when no writer handles the format name in ext,
                    // so that case is logged rather than thrown.
                    if (!ImageIO.write(newImage, ext, imageFile))
                        log.error("Unable to write image " + imageFile + " to disk: no suitable writer for " + ext);
                    else if (log.isDebugEnabled())
                        log.debug("Finished writing " + imageFile + " to disk");
                } catch (Exception e) {
                    log.error("Unable to write image " + imageFile + " to disk", e);
                } finally {
                    writerFinished(this);
                }
            }
        };
        startWriter(t);
    }

    /**
     * Registration comes before start, so a waiter can never miss a thread that finishes quickly.
     */
    private static void startWriter(Thread t) {
        synchronized (_writerList) {
            _writerList.add(t);
        }
        t.start();
    }

    private static boolean hasWriters() {
        synchronized (_writerList) {
            return !_writerList.isEmpty();
        }
    }

    /**
     * Polls every 100 ms until the list is empty. An interrupt is logged and the loop keeps
     * waiting.
     */
    public static void waitForImageWriters() {
        while (hasWriters()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                log.trace("Exception waiting for Image Writers to finish", e);
            }
        }
    }
}

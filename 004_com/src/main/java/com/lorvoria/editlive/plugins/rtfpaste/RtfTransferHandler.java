/*
 * Wraps another TransferHandler so that RTF data is converted before import. When the best text
 * flavor of an incoming transferable is RTF, importData wraps it in RtfConvertingTransferable and
 * passes that to the delegate, which then sees HTML and plain text flavors. Other imports and
 * every export go straight to the delegate.
 */
package com.lorvoria.editlive.plugins.rtfpaste;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class RtfTransferHandler extends TransferHandler {
	private static final long serialVersionUID = -4798435249568821847L;	
    private static final Log log = LogFactory.getLog(RtfTransferHandler.class);
    /**
     * Handler that does the actual import and export work.
     */
    TransferHandler _delegateTransferHandler;
    /**
     * Set on first use in getRtfFlavor; holds InputStream.class.
     */
    static Class inputStreamClass;

    public RtfTransferHandler(TransferHandler delegateTransferHandler) {
        super();
        this._delegateTransferHandler = delegateTransferHandler;
    }

    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        // Accepts when any flavor is RTF read as an InputStream, and otherwise defers to the
        // delegate.
        return getRtfFlavor(transferFlavors) != null || _delegateTransferHandler.canImport(comp, transferFlavors);
    }

    public boolean importData(JComponent comp, Transferable t) {
        // selectBestTextFlavor returns null when no text flavor is present, and isRtf treats null
        // as not RTF.
        DataFlavor bestTextFlavor = DataFlavor.selectBestTextFlavor(t.getTransferDataFlavors());


        if (isRtf(bestTextFlavor)) {
            try {
                Transferable htmlPopulatedTransferable = createTransferable(t, bestTextFlavor);
                return _delegateTransferHandler.importData(comp, htmlPopulatedTransferable);
            } catch (Exception e) {
                log.error("unable to import data", e);
                return false;
            }
        } else {
            return _delegateTransferHandler.importData(comp, t);
        }
    }

    private boolean isRtf(DataFlavor bestTextFlavor) {
        return bestTextFlavor != null && bestTextFlavor.getMimeType().startsWith("text/rtf");
    }

    protected Transferable createTransferable(Transferable t, DataFlavor rtfFlavor) throws ClassNotFoundException {
        return new RtfConvertingTransferable(rtfFlavor, t);
    }

    private DataFlavor getRtfFlavor(DataFlavor[] flavors) {
        // Returns the first RTF flavor whose representation class is InputStream; an empty array
        // yields null.
        for (int i = 0; i < flavors.length; i++) {
            DataFlavor flavor = flavors[i];
            if (flavor.getMimeType().startsWith("text/rtf")) {
                Class representationClass = flavor.getRepresentationClass();
                if (inputStreamClass == null) {
                    inputStreamClass = new InputStream[0].getClass().getComponentType();
                }
                if (representationClass == inputStreamClass) {
                    return flavor;
                }
            }
        }
        return null;
    }


    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        _delegateTransferHandler.exportAsDrag(comp, e, action);
    }

    protected Transferable createTransferable(JComponent c) {
        // Drag data comes from the delegate, collected through a private clipboard.
        Clipboard clip = new Clipboard("drag");
        // COPY is used whatever the drag action, and the result is whatever the delegate placed on
        // this throwaway clipboard.
        _delegateTransferHandler.exportToClipboard(c, clip, COPY);
        return clip.getContents(null);
    }

    public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
        _delegateTransferHandler.exportToClipboard(comp, clip, action);
    }

    public int getSourceActions(JComponent c) {
        return _delegateTransferHandler.getSourceActions(c);
    }

    public Icon getVisualRepresentation(Transferable t) {
        return _delegateTransferHandler.getVisualRepresentation(t);
    }

}

/*
 * Holds a plain-text copy and an HTML copy of an editor selection and offers them in eight data
 * flavors: three HTML, three plain text and two string flavors. setupSupportedFlavors builds one
 * combined array plus one array per group, and getTransferData finds which group a requested
 * flavor belongs to. The flavor's position inside that group then decides the returned form: a
 * String, a StringReader or a UTF-16 byte stream. Missing data is served as an empty string, so a
 * supported flavor never yields null.
 */
package com.lorvoria.editlive.java2.editor.clipboard.exporter;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.clipboard.filter.LorvoriaPasteFilter;
import com.lorvoria.editlive.java2.editor.filter.Filter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.Charset;

import javax.swing.text.BadLocationException;

public class TextTransferable implements Transferable {
    
    private static final Log log = LogFactory.getLog(TextTransferable.class);
    
    /**
     * Package-private; plainData is the selection text passed in and htmlData comes from
     * LorvoriaPasteFilter.getCopyHTML.
     */
    String plainData;
    String htmlData;
    
    /**
     * This combined array is what getTransferDataFlavors hands out as is. It holds indices 0 to 2
     * for HTML, 3 to 5 for plain text and 6 to 7 for string flavors.
     */
    DataFlavor[] _flavors;
    private DataFlavor[] _stringFlavors;
    private DataFlavor[] _htmlFlavors;
    private DataFlavor[] _plainFlavors;
    
    /**
     * Sets up only the flavors and leaves both data fields null, so every supported flavor returns
     * an empty string, reader or stream.
     */
    public TextTransferable() {
        try {
            setupSupportedFlavors();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    public TextTransferable(Filter filter, HTMLPane htmlPane, String selectedText, XMLConfig config) {
        try {
            setupSupportedFlavors();
            // plainData is assigned before the HTML conversion runs, so a failure in getCopyHTML
            // still leaves the plain text available.
            plainData = selectedText;
            // If this throws, the HTML data stays null and is returned as an empty string.
            htmlData = LorvoriaPasteFilter.getCopyHTML(filter, htmlPane, config);
        } catch (BadLocationException ble) {
            log.error("Attempting to drag from an invalid location.", ble);
        } catch (IOException ioe) {
            log.error("An IO error occurred while starting a drag.", ioe);
        } catch (ClassNotFoundException cnfe) {
            log.error("Class not found while starting drag.", cnfe);
        } 
    }
    
    /**
     * The order within each group array matters. returnDataForFlavor maps index 0 to a String,
     * index 1 to a Reader and index 2 to a UTF-16 InputStream.
     */
    private void setupSupportedFlavors() throws ClassNotFoundException {
        _flavors = new DataFlavor[8];

        // HTML flavors
        _htmlFlavors = new DataFlavor[3];
        _htmlFlavors[0] = new DataFlavor("text/html;class=java.lang.String");
        _htmlFlavors[1] = new DataFlavor("text/html;class=java.io.Reader");
        _htmlFlavors[2] = new DataFlavor("text/html;charset=unicode;class=java.io.InputStream");
        System.arraycopy(_htmlFlavors, 0, _flavors, 0, 3);
        
        // Plain flavors
        _plainFlavors = new DataFlavor[3];
        _plainFlavors[0] = new DataFlavor("text/plain;class=java.lang.String");
        _plainFlavors[1] = new DataFlavor("text/plain;class=java.io.Reader");
        _plainFlavors[2] = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");
        System.arraycopy(_plainFlavors, 0, _flavors, 3, 3);   
        
        // String flavors
        _stringFlavors = new DataFlavor[2];
        _stringFlavors[0] = new DataFlavor("application/x-java-jvm-local-objectref;class=java.lang.String");
        // DataFlavor.stringFlavor is the standard flavor most Swing text components ask for, so a
        // plain String request is served from plainData.
        _stringFlavors[1] = DataFlavor.stringFlavor;
        System.arraycopy(_stringFlavors, 0, _flavors, 6, 2);       
    }

    public DataFlavor[] getTransferDataFlavors() {
        return _flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        DataFlavor[] flavors = getTransferDataFlavors();
        // Matching relies on DataFlavor.equals, so an equal flavor built elsewhere counts as
        // supported.
        for (DataFlavor supported : flavors) {
            if (supported.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the transferred data in the given flavor. 
     * 
     * @param flavor The flavor expected.
     * @return The data in the requested flavor.
     * @throws UnsupportedFlavorException If the flavor is not supported.
     * @throws IOException If an IO exception occurred.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // HTML is tried first, then plain text, then the string group. For example, a text/html
        // Reader request returns a StringReader over htmlData, while text/plain gets plainData.
        if (isHTMLFlavor(flavor)) {
            Object result = returnDataForFlavor(flavor, htmlData, _htmlFlavors);
            if (result != null) {
                return result;
            }
        }
        
        if (isPlainFlavor(flavor)) {
            Object result = returnDataForFlavor(flavor, plainData, _plainFlavors);
            if (result != null) {
                return result;
            }
        }            
        
        // Both string flavors return plainData as a String, never the HTML copy.
        if ((isStringFlavor(flavor)) && ((_stringFlavors[0].equals(flavor) || (_stringFlavors[1].equals(flavor))))) {
            return getDataAndEnsureNotNull(plainData);
        }
        
        // Any flavor outside the eight listed in _flavors ends here.
        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Return the relevant data according to the data type. Returns null if the
     * flavor is not supported.
     * @param flavor The data flavor
     * @return The object of the given data type containing the data
     */
    private Object returnDataForFlavor(DataFlavor flavor, String dataToConvert, DataFlavor[] dataFlavors) {
        if (dataFlavors[0].equals(flavor)) {
            return getDataAndEnsureNotNull(dataToConvert);
        } else if (dataFlavors[1].equals(flavor)) {
            return new StringReader(getDataAndEnsureNotNull(dataToConvert));
        } else if (dataFlavors[2].equals(flavor)) {
            // Java's UTF-16 encoder writes a byte-order mark followed by big-endian units. For
            // example, "A" becomes four bytes: FE FF 00 41.
            return new ByteArrayInputStream(getDataAndEnsureNotNull(dataToConvert).getBytes(Charset.forName("UTF-16")));
        } else {
            // This is not the flavor we were looking for
            return null;
        }
    }

    /**
     * Make sure data isn't null.
     * @return String containing data (might be empty).
     */
    private String getDataAndEnsureNotNull(String dataToConvert) {
        // For example, a null htmlData becomes "", so the caller gets an empty string, reader or
        // stream instead of an exception.
        String data = dataToConvert;
        if (dataToConvert == null) {
            data = "";        
        }
        return data;
    }

    /**
     * Each of these three helpers scans one group array to find which group a requested flavor
     * belongs to.
     */
    protected boolean isPlainFlavor(DataFlavor flavor) {
        for (DataFlavor _plainFlavor : _plainFlavors) {
            if (_plainFlavor.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isHTMLFlavor(DataFlavor flavor) {
        for (DataFlavor _htmlFlavor : _htmlFlavors) {
            if (_htmlFlavor.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isStringFlavor(DataFlavor flavor) {
        for (DataFlavor _stringFlavor : _stringFlavors) {
            if (_stringFlavor.equals(flavor)) {
                return true;
            }
        }
        return false;
    }
    
}

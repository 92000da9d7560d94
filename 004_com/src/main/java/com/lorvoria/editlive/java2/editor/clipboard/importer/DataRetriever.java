/*
 * Reads all of a transferable's text for one flavor into a string and records whether that worked.
 * canImport does the reading and must come first; retrieve returns the text only after a
 * successful read and otherwise throws an Error. A single instance can be reused, and each
 * canImport call replaces the previous result.
 */
package com.lorvoria.editlive.java2.editor.clipboard.importer;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.IOException;

public class DataRetriever {
  private String text;
  private boolean retrieved;
  private static final Log log = LogFactory.getLog(DataRetriever.class);

  private void go(Transferable t, DataFlavor flavour) {
    try {
      StringBuffer buf = new StringBuffer();
      BufferedReader reader = new BufferedReader(flavour.getReaderForText(t));
      try {
        // Reads in 512-char chunks until read returns -1.
        char[] chars = new char[512];
        int len;
        while ((len = reader.read(chars)) >= 0) {
          buf.append(chars, 0, len);
        }
        text = buf.toString();
        // Set only once the whole stream has been read.
        retrieved = true;
      } finally {
        // If close throws, the IOException handler clears the flag even though the text was read.
        reader.close();
      }
    } catch (UnsupportedFlavorException e) {
      log.error("Clipboard flavor not supported.", e);
      // Any earlier text stays in the field, but the cleared flag stops retrieve from returning
      // it.
      retrieved = false;
    } catch (IOException ioe) {
      log.error("IO error while dropping.", ioe);
      retrieved = false;
    }
  }

  public boolean canImport(DataFlavor f, Transferable t) {
    go(t, f);
    return retrieved;
  }

  public String retrieve() {
    if (retrieved) {
      return text;
    } else {
      throw new Error("Invariant not met");
    }
  }
}

package com.lorvoria.editlive.java2.editor.clipboard.importer;

import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * An interface that describes anything that can import dropped data
 */
public interface DataImporter {
  /**
   * May be called with a null transferable, as ImportClipboard does when it checks for images.
   */
  boolean canImport(DataFlavor flavor, Transferable t);

  void importData(Transferable transferable, DataFlavor dataFlavor, HTMLPane c);
}

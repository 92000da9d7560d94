package com.lorvoria.editlive.util.swing;

import com.lorvoria.editlive.util.view.NumericDocument;

/**
 * The document of the editor's number fields (sizes, widths, tab indexes, list numbers): digits
 * only.
 */
public class FieldDocument extends NumericDocument {
}

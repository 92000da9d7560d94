package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;

import javax.swing.text.BadLocationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * An operation that is saved with the document: it writes itself as XML, and marks its range in
 * the document with markers placed at positions stored beforehand.
 */
public interface SerializableOperation extends InternalOperation {

    void serialize(ContentHandler saxListener) throws SAXException;

    void storeMarkerPositions(LorvoriaHTMLDocument doc) throws BadLocationException;

    void insertMarkers(LorvoriaHTMLDocument doc) throws BadLocationException;
}

package com.lorvoria.editlive.java2.editor.hyperlink;

/**
 * Interface to indicate an AttributeSet
 * will explicitly tell us to clear all attributes contained 
 * within itself when inserted in a document
 */
public interface Clearable {
     /**
      * Removes every attribute held by this set, as the explicit signal to clear it on insertion.
      */
     void clear();
}

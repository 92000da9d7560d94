/*
 * Stand-in for the thesaurus engine (commercial, not served): the thesaurus data can't be read.
 */
package com.wintertree.wthes;

public class FileFormatException extends Exception {

    public FileFormatException(String message) {
        super(message);
    }
}

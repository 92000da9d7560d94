package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

final class WriteBuffer {

    char[] buf;
    int size, pos;
    
    /**
     * Fixed capacity; appends never grow buf, so callers must size it for the whole output.
     */
    public WriteBuffer(int bufSize) {
        pos = 0;
        size = bufSize;
        buf = new char[size];
    }

    /// Copies a char[] of a desired length into the output buffer
    void append(char source[], int startPos, int length) {
        System.arraycopy(source, startPos, buf, pos, length);
        pos += length;
    }

    public void append(char next) {
        buf[pos++] = next;
    }
    
    public String toString () {
      return new String (buf, 0, pos);
    }

    /**
     * Takes the new array, drops earlier output and sets size to its length.
     */
    public void setBuffer (char[] buf) {
        this.buf = buf;
        this.size = buf.length;
        this.pos = 0;
    }

    /// Returns the last char in the buffer, returns '\0' if the buffer is empty
    char lastChar() {
        // '\0' doubles as the empty-buffer result.
        return pos == 0 ? '\0' : buf[pos - 1];
    }

    public void trimWhite() {
        // Trims only trailing whitespace.
        while (pos > 0 && Character.isWhitespace(buf[pos - 1]))
            --pos;
    }
}

package com.lorvoria.editlive;

/**
 * A filter the host sets on the editor: document source goes through filterIn as it is loaded and
 * through filterOut as it is read back.
 */
public interface SourceFilter {
    String filterIn(String source);

    String filterOut(String source);
}

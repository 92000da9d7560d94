/*
 * Document holding the doodad list passed to its constructor, which getContents returns as is.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.parser;

public final class DefaultDocument implements Document {
    private final DoodadList doodadList;

    public DefaultDocument(DoodadList doodadList) {
        this.doodadList = doodadList;
    }

    public DoodadList getContents() {
        return doodadList;
    }
}

/*
 * Maps an author name to a colour by asking the owning panel's comment store at each call, and
 * returns gray when that panel has no store.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.functional.function.Function;

import java.awt.Color;

final class AuthorColorLookup implements Function<String, Color> {
    private CommentPanel commentPanel;

    AuthorColorLookup(final CommentPanel commentPanel) {
        this.commentPanel = commentPanel;
    }

    @Override
    public final Color apply(final String author) {
        if (commentPanel.commentStore == null) {
            return Color.GRAY;
        }
        
        return commentPanel.commentStore.colorFor(author);
    }
}

/*
 * Builds an img tag whose src is the URI converted to a URL in external form, and returns an error
 * value instead of throwing when that conversion fails.
 */
package com.lorvoria.editlive.java2.editor.paste;

import com.lorvoria.editlive.java2.editor.htmlparse.TagWriter;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Pair;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Collections;

public final class ImageTagBuilder {

    public static LoggedOptional<String> imageTag(final URI imageUri) {
        final URL imageUrl;
        try {
            imageUrl = imageUri.toURL();
            return LoggedOptional.of(TagWriter.buildTag("img", Collections.singletonList(Pair.of("src", imageUrl.toExternalForm())), Collections.<Pair<String, String>>emptyList(), ""));
        } catch (MalformedURLException e) {
            // The message keeps the original URI so the failing input can be traced.
            return LoggedOptional.error("Could not create image tag from file: " + imageUri);
        }
    }
}

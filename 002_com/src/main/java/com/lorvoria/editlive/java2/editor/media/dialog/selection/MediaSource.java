/*
 * Models a closed set of four media inputs: a URL string, an HTML string, or a MediaElement tagged
 * as item or other. The private constructor limits subclasses to the anonymous classes in the four
 * factories. Each of those classes captures its value and overrides fold to call only its own
 * handler. describe and TO_STRING build on fold to turn any case into a string.
 */
package com.lorvoria.editlive.java2.editor.media.dialog.selection;

import com.lorvoria.editlive.java2.editor.media.model.MediaElement;
import com.lorvoria.functional.Functions;
import com.lorvoria.functional.function.Function;

public abstract class MediaSource {

    /**
     * Private so no case can be added outside this class, which keeps fold's four handlers
     * exhaustive.
     */
    private MediaSource() {
    }

    public static MediaSource ofUrl(final String value) {
        return new MediaSource() {
            public <T> T fold(Function<String, T> onUrl, Function<String, T> onHtml, Function<MediaElement, T> onItem, Function<MediaElement, T> onOther) {
                return onUrl.apply(value);
            }
        };
    }

    public static MediaSource ofHtml(final String value) {
        return new MediaSource() {
            public <T> T fold(Function<String, T> onUrl, Function<String, T> onHtml, Function<MediaElement, T> onItem, Function<MediaElement, T> onOther) {
                return onHtml.apply(value);
            }
        };
    }

    public static MediaSource ofItem(final MediaElement value) {
        return new MediaSource() {
            public <T> T fold(Function<String, T> onUrl, Function<String, T> onHtml, Function<MediaElement, T> onItem, Function<MediaElement, T> onOther) {
                return onItem.apply(value);
            }
        };
    }

    public static MediaSource ofOther(final MediaElement value) {
        return new MediaSource() {
            public <T> T fold(Function<String, T> onUrl, Function<String, T> onHtml, Function<MediaElement, T> onItem, Function<MediaElement, T> onOther) {
                return onOther.apply(value);
            }
        };
    }

    public abstract <T> T fold(Function<String, T> onUrl, Function<String, T> onHtml, Function<MediaElement, T> onItem, Function<MediaElement, T> onOther);

    /**
     * URL and HTML text come back unchanged, and both element cases are rendered through
     * MediaElement.TO_HTML, so an item and an other holding the same element give the same string.
     */
    public final String describe() {
        return fold(Functions.<String>identity(), Functions.<String>identity(), MediaElement.TO_HTML, MediaElement.TO_HTML);
    }

    public static final Function<MediaSource, String> TO_STRING = new Function<MediaSource, String>() {
        @Override
        public String apply(MediaSource item) {
            return item.describe();
        }
    };

}

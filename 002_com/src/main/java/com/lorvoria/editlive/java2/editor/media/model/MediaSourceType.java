package com.lorvoria.editlive.java2.editor.media.model;

import java.util.Locale;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

/**
 * The format of a media source, written as the subtype of its MIME type ("mp4" in "video/mp4").
 * NONE stands for a source whose format is not given.
 */
public enum MediaSourceType {
    NONE(""),
    MP4("mp4"),
    OGG("ogg"),
    WEBM("webm"),
    WAV("wav"),
    MP3("mp3");

    /**
     * Looks a subtype up ignoring case; an unknown subtype gives none.
     */
    public static final Function<String, Option2<MediaSourceType>> FROM_STRING = new Function<String, Option2<MediaSourceType>>() {
        public Option2<MediaSourceType> apply(final String subtype) {
            final String key = subtype.trim().toLowerCase(Locale.ENGLISH);
            for(final MediaSourceType type : values()) {
                if(type != NONE && type.subtype.equals(key)) {
                    return Option2.some(type);
                }
            }
            return Option2.none();
        }
    };

    private final String subtype;

    MediaSourceType(final String subtype) {
        this.subtype = subtype;
    }

    @Override
    public String toString() {
        return subtype;
    }
}

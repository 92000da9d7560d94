/*
 * Parses JSON text with json-simple and passes the object, as the right side of an Either, to
 * OEmbedParser.PARSE_RESPONSE. The result is read back through EmbedResult's select and fold, and
 * absent results show up as isPresent being false.
 */
package com.lorvoria.editlive.java2.editor.oembed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedProvider;
import com.lorvoria.editlive.java2.editor.media.embed.model.Video;
import com.lorvoria.either.Either;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.functional.function.BiFunction;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * An oEmbed response of version 1.0 becomes the embed of its type with the provider details; an
 * unknown version, an unknown type or a missing required field gives no embed.
 */
public class OEmbedParserTest {

    private static LoggedOptional<EmbedResult> parse(String json) throws Exception {
        JSONObject object = (JSONObject) new JSONParser().parse(json);
        // The left side of the Either holds an XML Element; a JSON response goes in as the right
        // side.
        return OEmbedParser.PARSE_RESPONSE.apply(Either.<Element, JSONObject>right(object));
    }

    @Test
    public void responsesBecomeEmbedsOfTheirType() throws Exception {
        EmbedResult video = parse("{\"version\":\"1.0\",\"type\":\"video\",\"html\":\"<iframe></iframe>\","
            + "\"width\":640,\"height\":360,\"provider_name\":\"Tube\"}").getValue().someOrDie();
        // select returns the argument matching the result's kind, here the second one for a video.
        assertEquals("v", video.select("p", "v", "l", "r"));
        // Only the video function is given to fold; the others are null.
        assertEquals("<iframe></iframe> 640x360 Tube", video.fold(null, new BiFunction<Video, EmbedProvider, String>() {
            public String apply(Video v, EmbedProvider p) {
                return v.html + " " + v.width + "x" + v.height + " " + p.name.orValue("");
            }
        }, null, null));
        // Here the version is the number 1.0 rather than a string, and a link needs no further
        // fields.
        EmbedResult link = parse("{\"version\":1.0,\"type\":\"link\"}").getValue().someOrDie();
        assertEquals("l", link.select("p", "v", "l", "r"));
    }

    @Test
    public void badResponsesGiveNoEmbed() throws Exception {
        assertFalse(parse("{\"version\":\"2.0\",\"type\":\"link\"}").isPresent());
        assertFalse(parse("{\"version\":\"1.0\",\"type\":\"sound\"}").isPresent());
        // A photo that has a width but no height gives no embed.
        assertFalse(parse("{\"version\":\"1.0\",\"type\":\"photo\",\"url\":\"a.png\",\"width\":10}").isPresent());
    }
}

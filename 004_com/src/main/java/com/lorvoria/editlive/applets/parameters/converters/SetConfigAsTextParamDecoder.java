/*
 * Decodes URL-encoded text in two passes. A first decode is used only to find the XML charset
 * declared in the text, and the original input is then decoded again with that charset.
 */
package com.lorvoria.editlive.applets.parameters.converters;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.converters.string.StringProcessor;
import com.lorvoria.editlive.util.core.URLUtils;

import java.io.UnsupportedEncodingException;

public class SetConfigAsTextParamDecoder implements StringProcessor {
    public String process(String input) {
        String charset = detectCharset(input);
        return tryDecode(input, charset);
    }

    private String tryDecode(String input, String charset) {
        try {
            return URLUtils.decode(input, charset);
        } catch (UnsupportedEncodingException e) {
            // A charset named in the XML that the platform cannot decode with is rethrown
            // unchecked, so process declares no checked exception.
            throw new RuntimeException(e);
        }
    }

    private String detectCharset(String input) {
        // This decode result is discarded after charset detection; the returned string always
        // comes from the second decode.
        final String temp = URLUtils.decode(input);
        return EditorCommandHandler.detectXMLCharset(temp);
    }
}

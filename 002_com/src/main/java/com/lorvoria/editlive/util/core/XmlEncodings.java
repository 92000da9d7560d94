/*
 * Reads the encoding named in an XML declaration and returns that Charset, falling back to
 * StringConstants.DEFAULT_CHARSET when there is no declaration, no encoding or an unsupported
 * name.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.util.text.StringConstants;
import com.lorvoria.either.Option2;

import java.nio.charset.Charset;

public final class XmlEncodings {
    public static Charset detectCharset(String data) {
        Option2<Charset> result = Option2.none();
        if (data != null && data.startsWith("<?xml")) {
            String header = data.substring(0, data.indexOf("?>"));
            if (header.contains("encoding")) {
                // Cutting from the first "encoding" skips earlier attributes such as version, so
                // the quote search below sees the encoding value first.
                String enc = header.substring(header.indexOf("encoding"));
                // The quote that comes first is used, and the value is the text inside that pair.
                // For example, encoding='UTF-8' gives UTF-8.
                if (enc.indexOf('\'') >= 0 && (enc.indexOf('"') < 0 || enc.indexOf('\'') < enc.indexOf('"'))) {
                    enc = enc.substring(enc.indexOf('\'') + 1);
                    enc = enc.substring(0, enc.indexOf('\''));
                } else if (enc.indexOf('"') >= 0) {
                    enc = enc.substring(enc.indexOf('"') + 1);
                    enc = enc.substring(0, enc.indexOf('"'));
                }
                if (Charset.isSupported(enc)) {
                    result = Option2.some(Charset.forName(enc));
                }
            }
        }
        return result.orValue(StringConstants.DEFAULT_CHARSET);
    }

}

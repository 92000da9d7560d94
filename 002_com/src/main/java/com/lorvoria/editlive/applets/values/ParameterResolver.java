package com.lorvoria.editlive.applets.values;

import com.lorvoria.editlive.util.text.StringConstants;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.editlive.util.core.XmlEncodings;

import java.nio.charset.Charset;

public final class ParameterResolver {

    // Parameters arrive web-encoded. The value is decoded once with the default encoding only to
    // detect its charset; the original value is then decoded with the detected charset.
    public static String resolve(String parameterValue) {
        String firstDecode = UrlUtils.decodeUrl(parameterValue, StringConstants.DEFAULT_ENCODING);
        // The detected charset is applied to the original value, so the value is never decoded
        // twice.
        Charset encoding = XmlEncodings.detectCharset(firstDecode);
        return UrlUtils.decodeUrl(parameterValue, encoding);
    }
}

package com.lorvoria.apache.commons.cookie;

import org.apache.commons.httpclient.Cookie;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public final class CookieSpecBase implements CookieSpec {

    private static Log log = LogFactory.getLog(CookieSpec.class);

    @Override
    public final String formatCookie(Cookie cookie) {
        log.trace("enter CookieSpecBase.formatCookie(Cookie)");
        // A null cookie is rejected rather than formatted.
        if (cookie == null) {
            throw new IllegalArgumentException("Cookie may not be null");
        }

        // The name, '=' and any value are written, so a cookie named "id" with value "1" formats as "id=1".
        StringBuilder buffer = new StringBuilder();
        buffer.append(cookie.getName());
        buffer.append('=');
        if (cookie.getValue() != null) {
            buffer.append(cookie.getValue());
        }

        return buffer.toString();
    }


}

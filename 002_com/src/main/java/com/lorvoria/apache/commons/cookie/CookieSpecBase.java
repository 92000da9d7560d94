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

        // Only the name and '=' are written, so a cookie named "id" formats as "id=".
        StringBuilder buffer = new StringBuilder();
        buffer.append(cookie.getName());
        buffer.append('=');

        return buffer.toString();
    }


}

/*
 * Hands the extra string of a text event to HttpLayerConverterForDeprecatedStuff.set when the
 * event's extra integer is 20, and ignores events with any other extra integer.
 */
package com.lorvoria.editlive.java2.http;

import com.lorvoria.editlive.api.impl.HttpLayerConverterForDeprecatedStuff;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

public final class HttpLayerListener implements EventListener {

    public void raiseEvent(final TextEvent te) {
        switch(te.getExtraInt()) {
            case 20: {
                HttpLayerConverterForDeprecatedStuff.set(te.getExtraString());
                break;
            }
            default:
                // ignore
        }
    }
}

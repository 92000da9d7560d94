/*
 * Event that carries an integer code, an arbitrary payload and an integer kind besides the
 * EventObject source. The payload can be read raw or as text.
 */
package com.lorvoria.editlive.common;

import java.util.EventObject;

public class EditorEvent extends EventObject {
    private int code;
    private Object payload;
    private int kind;
    private boolean consumed = false;

    public EditorEvent(Object source,
                       int code,
                       Object payload,
                       int kind) {
        super(source);
        this.code = code;
        this.payload = payload;
        this.kind = kind;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null when the payload is absent or not a String, so callers wanting text can test
     * for null instead of casting.
     */
    public String getStringPayload() {
        return payload instanceof String ? (String)payload : null;
    }

    public Object getPayload() {
        return payload;
    }

    public int getKind() {
        return kind;
    }

    public boolean isConsumed() {
        return consumed;
    }
}

package com.lorvoria.editlive.custom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HTTPHeaders {

    final ArrayList<String[]> headers = new ArrayList<String[]>();

    public void addRequestHeader( String headerName, String headerValue )
    {
        // Each header is a two-element array holding the name then the value. Repeated names are
        // kept in the order they were added.
        headers.add( new String[]{headerName, headerValue} );
    }

    public List<String[]> getHeaders() {
        // A read-only view, so headers added later still appear through it.
        return Collections.unmodifiableList(headers);
    }
}

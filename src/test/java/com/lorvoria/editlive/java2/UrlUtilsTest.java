package com.lorvoria.editlive.java2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The applet resolves its setXMLURL parameter against the page's address with UrlUtils.resolveUrl.
 */
public class UrlUtilsTest {

    @Test
    public void relativeAddressesResolveAgainstThePage() {
        // a page opened from a file has no host
        assertEquals("file:///site/samples/config.xml", UrlUtils.resolveUrl("file:/site/", "samples/config.xml"));
        assertEquals("http://host:8080/a/c.xml", UrlUtils.resolveUrl("http://host:8080/a/b.html", "c.xml"));
        assertEquals("http://host/root.xml", UrlUtils.resolveUrl("http://host/a/b.html", "/root.xml"));
        assertEquals("http://host/c.xml", UrlUtils.resolveUrl("http://host/a/b.html", "../c.xml"));
        assertEquals("file:/x.xml", UrlUtils.resolveUrl("http://host/", "file:/x.xml"));
    }
}

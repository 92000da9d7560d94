/*
 * Stand-in for the browser Java plug-in's JavaScript context (not part of JDK 17): an applet
 * context that implements it gives the applet the window of the page it sits in.
 */
package sun.plugin.javascript;

import netscape.javascript.JSObject;

public interface JSContext {

    JSObject getJSObject();
}

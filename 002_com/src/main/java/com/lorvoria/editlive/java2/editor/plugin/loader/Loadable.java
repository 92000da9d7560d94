/*
 * Lets PluginLoadTask prepare a class loader before loading classes from it.
 */
package com.lorvoria.editlive.java2.editor.plugin.loader;

public interface Loadable {
    boolean ensureLoaded();
}

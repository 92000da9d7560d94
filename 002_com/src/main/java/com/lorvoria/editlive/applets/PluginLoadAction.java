/*
 * Task that defers a plugin load. When performed, it passes the stored NamedJSCall's call to the
 * PluginLoader.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.applets.plugin.PluginLoader;
import com.lorvoria.editlive.recovery.NamedJSCall;
import com.lorvoria.functional.core.Task;

final class PluginLoadAction extends Task {

    private PluginLoader loader;
    private NamedJSCall source;

    PluginLoadAction(PluginLoader loader, NamedJSCall source) {
        this.loader = loader;
        this.source = source;
    }

    public final void perform() {
        loader.load(source.call);
    }
}

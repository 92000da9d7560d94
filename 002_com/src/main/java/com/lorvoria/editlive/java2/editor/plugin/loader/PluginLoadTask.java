/*
 * Builds a Task that instantiates one plugin class for an editor bean. When performed, it prepares
 * a Loadable loader, loads the class under a static lock, takes its public constructor with one
 * ELJBean parameter, and hands the construction to EditorDispatch. Failures are logged with the
 * class name, source and base URL.
 */
package com.lorvoria.editlive.java2.editor.plugin.loader;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

public class PluginLoadTask {
    /**
     * Shared by all tasks, so class lookups from separate tasks run one at a time.
     */
    private static final Object lock = new Object();

    static Log log;

    private final ELJBean bean;
    private final Option2<URL> baseUrl;
    private final Option2<String> source;
    private final NonBlankString className;
    private ClassLoader loader;
    private boolean async;

    private PluginLoadTask(final ELJBean bean, final Option2<URL> baseUrl, final NonBlankString className, final Option2<String> source, final ClassLoader loader, final boolean async) {
        this.bean = bean;

        this.baseUrl = baseUrl;

        this.className = className;

        this.source = source;

        this.loader = loader;

        this.async = async;
    }

    public static Task createTask(final ELJBean bean, final Option2<URL> baseUrl, final NonBlankString className, final Option2<String> source, final ClassLoader loader, final boolean async) {
        final PluginLoadTask loadTask = new PluginLoadTask(bean, baseUrl, className, source, loader, async);
        return new Task() {
            public void perform() {
                loadTask.instantiate();
            }
        };
    }

    final void instantiate() {
        // Loading proceeds whatever ensureLoaded returns; a PluginClassLoader without its jar then
        // takes the class from its parent.
        if (this.loader instanceof Loadable) {
            ((Loadable) this.loader).ensureLoaded();
        }
        synchronized (PluginLoadTask.lock) {
            // An interrupted thread skips the load with no log entry.
            if (!Thread.currentThread().isInterrupted()) {
                try {
                    final PluginLoadTask self = this;
                    // A class without a public constructor taking one ELJBean throws
                    // NoSuchMethodException here, which is reported below.
                    final Constructor constructor = self.loader.loadClass(self.className.toString()).getConstructor(ELJBean.class);
                    // Only class lookup and constructor resolution happen here; the constructor
                    // call itself is left to EditorDispatch.
                    final Task task = new Task() {
                        public final void perform() {
                            try {
                                constructor.newInstance(self.bean);
                                log.debug("Loaded plugin class: " + self.className);
                            } catch (InvocationTargetException x) {
                                self.reportFailure(x.getCause());
                            } catch (Throwable x2) {
                                self.reportFailure(x2);
                            }
                        }
                    };
                    if (self.async) {
                        EditorDispatch.getSync((Supplier) task);
                    } else {
                        EditorDispatch.postDeferred(task);
                    }
                } catch (IllegalThreadStateException x2) {
                    PluginLoadTask.log.debug("Plugin attempted to load while shutting down, ignoring.");
                } catch (Throwable e) {
                    reportFailure(e);
                }
            }
        }
    }

    private void reportFailure(final Throwable failure) {
        ExceptionUtils.rethrowIfUnsafe(failure);
        // With no source and no base URL the message reads: Failed to load 'a.B' from '<empty>'
        // using base URL 'null'.
        final Object s = ((Option2) source).orValue("<empty>");
        final URL url = baseUrl.orValue((URL) null);
        final StringBuilder sb;
        (sb = new StringBuilder("Failed to load '")).append(className);
        sb.append("' from '");
        sb.append(s);
        sb.append("' using base URL '");
        sb.append(url);
        sb.append("'.");
        final String message = sb.toString();
        PluginLoadTask.log.error(message, failure);
    }

    static {
        // Set in the static initializer, before any task can log.
        PluginLoadTask.log = LogFactory.getLog(PluginLoadTask.class);
    }
}

/*
 * Defers creation of a plugin object: init packs its arguments into an instance and returns an
 * Effect whose perform waits for a background download, then loads the named class and calls its
 * ELJBean constructor on the Swing event thread. Loading runs under one static lock, so plugins
 * load one at a time. The constructor call is either awaited or queued, depending on isImmediate.
 * Failures are logged with the class name, jar URL and base URL rather than thrown to the caller.
 */
package com.lorvoria.editlive.java2.editor.plugins.classloader;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.uitoolkit.runner.SwingRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

/**
 * Allows initializing the advanced API without blocking the calling thread.
 */
public class InitAdvancedAPI {

    static Log log = LogFactory.getLog(InitAdvancedAPI.class);
    /**
     * Static, so every instance in the JVM takes turns on this lock; the download wait in
     * lockAndRun happens before the lock is taken.
     */
    private static final Object LOCK = new Object();

    private final ELJBean _bean;
    private final URL _baseUrl;
    private final String _className;
    private final String _jarURL;
    protected final ClassLoader _loader;
    final boolean _isImmediate;

    InitAdvancedAPI(
        ELJBean bean,
        URL baseUrl,
        String className,
        String jarURL,
        ClassLoader loader,
        boolean isImmediate
    ) {
        _bean = bean;
        _baseUrl = baseUrl;
        _className = className;
        _jarURL = jarURL;
        _loader = loader;
        _isImmediate = isImmediate;
    }

    /**
     * Instantiates an object of type <code>className</code> using <code>loader</code>.
     *
     * Class must have a constructor taking a single {@link ELJBean} argument.
     *
     * The actual Class constructor will be invoked on the EDT.
     *
     * @param isImmediate
     * Whether plugin should be instantiated immediately
     */
    public static Effect init(
        final ELJBean bean,
        final URL baseUrl,
        final String className,
        final String jarURL,
        final ClassLoader loader,
        boolean isImmediate
    ) {
        final InitAdvancedAPI api = new InitAdvancedAPI(bean, baseUrl, className, jarURL, loader, isImmediate);
        return new Effect() {public void perform() {
            api.lockAndRun();
        }};
    }

    void lockAndRun() {
        if (_loader instanceof BackgroundDownloadingClassLoader) {
            BackgroundDownloadingClassLoader loader = (BackgroundDownloadingClassLoader)_loader;
            // The result is ignored: if the download did not finish, a PluginClassLoader still
            // answers loadClass from its parent.
            loader.ensureDownloadComplete();
        }
        synchronized(LOCK) {
            // An interrupted thread skips loading altogether; the flag is only read, not cleared.
            if (!Thread.currentThread().isInterrupted()) locked();
        }
    }

    @SuppressWarnings("unchecked")
    private void locked() {
        try {
            Class<?> clazz = _loader.loadClass(_className);

            // Requires a public constructor with exactly one ELJBean parameter; otherwise
            // NoSuchMethodException reaches the outer catch and is logged.
            final Constructor constructor = clazz.getConstructor(new Class[] {ELJBean.class});
            Effect instantiateClassRunnable = new Effect() {public void perform() {
                try {
                    constructor.newInstance(_bean);
                    log.debug(new StringBuffer().append("Loaded plugin class: ").append(_className).toString());

                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper so the log shows the exception thrown by the
                    // plugin's own constructor.
                    bomb(e.getCause());

                } catch (Throwable t) {
                    bomb(t);
                }
            }};

            // Because locked runs inside LOCK, the immediate path keeps the lock until the
            // constructor has finished on the Swing thread, while the deferred path releases it as
            // soon as the call is queued.
            if (_isImmediate) {
                runOrInvokeAndWait(instantiateClassRunnable);
            } else {
                runOrInvokeLater(instantiateClassRunnable);
            }

        } catch (IllegalThreadStateException e) {
            // this only happens while shutting down. Lets not clutter the log.
            log.debug("Plugin attempted to load while shutting down, ignoring.");

        } catch (Throwable t) {
            bomb(t);
        }
    }

    private void bomb(Throwable t) {
        // ThreadDeath is passed on so a stopping thread is not swallowed; every other throwable is
        // only logged.
        ExceptionUtils.rethrowIfThreadDeath(t);
        StringBuffer b = new StringBuffer().append("Failed to load '");

        log.error(b.append(_className).append("' from '").append(_jarURL)
            .append("' using base URL '").append(_baseUrl).append("'.").toString(), t);
    }

    void runOrInvokeLater(Effect instantiateClassRunnable) {
        SwingRunner.swingRunOrInvokeLater(instantiateClassRunnable);
    }

    void runOrInvokeAndWait(Effect instantiateClassRunnable) {
        SwingRunner.swingRunOrInvokeAndWait(instantiateClassRunnable);
    }
}

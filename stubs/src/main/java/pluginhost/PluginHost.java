/*
 * Stand-in for the browser and its Java plug-in, which are not to be had: it hosts one applet in a
 * window the way a page would.
 */
package pluginhost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;
import sun.plugin.javascript.JSContext;

/**
 * {@code java pluginhost.PluginHost <applet class> [name=value ...]} creates the applet, serves
 * the name=value pairs as its parameters (names match without regard to case, as in a page),
 * with the working directory as document and code base, and shows it in a JFrame. The applet's
 * window JSObject is the page: every script the applet runs on it is printed, and the page's one
 * answer, {@code EditLiveJava.sendPageLoaded(name)}, calls the applet's {@code pageLoaded} back.
 * <p>
 * Each line read from standard input, {@code method arg...}, calls that public method of the
 * applet (the rest of the line is the one argument of a one-argument method, else arguments are
 * split at spaces) and prints what it returns.
 */
public final class PluginHost implements AppletStub, AppletContext, JSContext {

    private final Applet applet;
    private final Map<String, String> parameters = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
    private final URL documentBase;
    private final PrintStream out;
    private final PageWindow window = new PageWindow();
    private boolean active;

    public PluginHost(Applet applet, Map<String, String> parameters, URL documentBase, PrintStream out) {
        this.applet = applet;
        this.parameters.putAll(parameters);
        this.documentBase = documentBase;
        this.out = out;
    }

    /**
     * Hosts each applet of the page, in the order given; a lone {@code +} argument starts the next
     * applet's class and parameters. Standard input calls the first.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: pluginhost.PluginHost <applet class> [name=value ...] [+ <applet class> [name=value ...]]");
            System.exit(2);
        }
        PluginHost first = null;
        for (int start = 0, end; start < args.length; start = end + 1) {
            for (end = start; end < args.length && !args[end].equals("+"); end++) { }
            final Map<String, String> parameters = new LinkedHashMap<String, String>();
            for (String arg : Arrays.asList(args).subList(start + 1, end)) {
                final int eq = arg.indexOf('=');
                parameters.put(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? "" : arg.substring(eq + 1));
            }
            final Applet applet = (Applet) Class.forName(args[start]).getDeclaredConstructor().newInstance();
            final PluginHost host = new PluginHost(applet, parameters, new File(".").getCanonicalFile().toURI().toURL(), System.out);
            host.show();
            first = first == null ? host : first;
        }
        first.readCalls(new BufferedReader(new InputStreamReader(System.in)));
    }

    /**
     * Starts the applet as a page does: stub first, then init while the applet is hidden, then
     * show it (its componentShown fires) and start.
     */
    public void show() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                applet.setStub(PluginHost.this);
                applet.setVisible(false);
                applet.init();
                final JFrame frame = new JFrame(parameters.containsKey("NAME") ? parameters.get("NAME") : applet.getClass().getName());
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.getContentPane().add(applet, BorderLayout.CENTER);
                frame.setSize(size("width", 800), size("height", 600));
                frame.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        stop();
                        System.exit(0);
                    }
                });
                frame.setVisible(true);
                applet.setVisible(true);
                active = true;
                applet.start();
            }
        });
    }

    void stop() {
        active = false;
        applet.stop();
        applet.destroy();
    }

    private int size(String name, int otherwise) {
        try {
            return Integer.parseInt(parameters.get(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * Passes each line to the applet until the input ends.
     */
    public void readCalls(BufferedReader in) throws Exception {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().length() > 0) {
                out.println("=> " + call(line));
            }
        }
    }

    /**
     * Calls the applet's public method named by the line's first word with the rest of the line.
     */
    public Object call(String line) {
        final String trimmed = line.trim();
        final int space = trimmed.indexOf(' ');
        final String name = space < 0 ? trimmed : trimmed.substring(0, space);
        final String rest = space < 0 ? "" : trimmed.substring(space + 1);
        for (Method method : applet.getClass().getMethods()) {
            if (!method.getName().equals(name) || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            final Class<?>[] types = method.getParameterTypes();
            final String[] words = types.length == 1 ? new String[] {rest}
                    : rest.length() == 0 ? new String[0] : rest.split(" ");
            if (words.length != types.length) {
                continue;
            }
            try {
                final Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(words[i], types[i]);
                }
                return method.invoke(applet, values);
            } catch (InvocationTargetException e) {
                return "failed: " + e.getCause();
            } catch (Exception e) {
                return "failed: " + e;
            }
        }
        return "no public method " + name + " taking " + (rest.length() == 0 ? "no arguments" : "\"" + rest + "\"");
    }

    private static Object convert(String word, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(word);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(word);
        }
        return word;
    }

    // AppletStub

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return documentBase;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return name != null && name.equalsIgnoreCase(parameters.get("NAME")) ? applet : null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        out.println("[page] show document " + url + " in " + target);
    }

    public void showStatus(String status) {
        out.println("[page] status: " + status);
    }

    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return streams.get(key);
    }

    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }

    // JSContext

    public JSObject getJSObject() {
        return window;
    }

    /**
     * The page window: prints what the applet asks of it and answers the page load handshake.
     */
    final class PageWindow extends JSObject {

        private final Map<String, Object> members = new HashMap<String, Object>();

        public Object call(String methodName, Object... args) {
            out.println("[page] call " + methodName + (args == null ? "[]" : Arrays.asList(args)));
            return answer(methodName, args == null ? new Object[0] : args);
        }

        public Object eval(String script) {
            out.println("[page] eval " + script);
            final int open = script.indexOf('(');
            final int close = script.lastIndexOf(')');
            if (open > 0 && close > open) {
                final String arguments = script.substring(open + 1, close).trim();
                return answer(script.substring(0, open).trim(),
                        arguments.length() == 0 ? new Object[0] : unquote(arguments.split(",\\s*")));
            }
            return null;
        }

        private Object answer(String function, Object[] args) {
            if (function.endsWith("sendPageLoaded") && args.length > 0) {
                // The page answers with a key of this page load for the applet's content cache.
                final String pageKey = documentBase + "#" + args[0];
                new Thread(new Runnable() {
                    public void run() {
                        out.println("[page] pageLoaded " + pageKey + " => " + PluginHost.this.call("pageLoaded " + pageKey));
                    }
                }).start();
            }
            return null;
        }

        private Object[] unquote(String[] words) {
            for (int i = 0; i < words.length; i++) {
                final String w = words[i].trim();
                words[i] = w.length() > 1 && (w.charAt(0) == '"' || w.charAt(0) == '\'') ? w.substring(1, w.length() - 1) : w;
            }
            return words;
        }

        public Object getMember(String name) {
            out.println("[page] get " + name);
            return members.get(name);
        }

        public void setMember(String name, Object value) {
            out.println("[page] set " + name + " = " + value);
            members.put(name, value);
        }

        public void removeMember(String name) {
            out.println("[page] remove " + name);
            members.remove(name);
        }

        public Object getSlot(int index) {
            return getMember(String.valueOf(index));
        }

        public void setSlot(int index, Object value) {
            setMember(String.valueOf(index), value);
        }

        public String toString() {
            return "[page window]";
        }
    }
}

package com.lorvoria.editlive.java2.editor.image;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.ELJBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Images through the editor: one chosen from the configured image library, and a local image
 * uploaded to the configured upload address when the content is read.
 */
public class ImageFeaturesTest {

    private HttpServer server;
    private JFrame frame;
    private ELJBean bean;
    private int uploads;

    @Before
    public void open() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        try {
            Class.forName("com.lorvoria.editlive.java2.editor.ui.toolbar.combobox.LorvoriaMotifComboBoxUI");
        } catch (Throwable t) {
            Assume.assumeTrue("run with the editor's JDK flags", false);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                while (in.read() >= 0) {
                    // the posted file
                }
                uploads++;
                byte[] answer = ("http://127.0.0.1:" + server.getAddress().getPort() + "/images/uploaded.png")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String config = new String(Files.readAllBytes(new File("samples/config.xml").toPath()), StandardCharsets.UTF_8)
                .replace("<images allowLocalImages=\"true\" allowUserSpecified=\"true\"/>",
                        "<images allowLocalImages=\"true\" allowUserSpecified=\"true\"><imageList>"
                        + "<image name=\"Logo\" description=\"the logo\" src=\"" + base + "/images/logo.png\" alt=\"logo\"/>"
                        + "</imageList></images><httpUpload href=\"" + base + "/upload\" base=\"" + base + "/images/\"/>");
        final File configFile = File.createTempFile("images", ".xml");
        configFile.deleteOnExit();
        Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean = new ELJBean("<html><body><p>Picture: X</p></body></html>", "", 800, 600, configFile);
                frame = new JFrame("images");
                frame.getContentPane().add(bean);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }

    @After
    public void close() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    // this test's frame and dialogs only: a plug-in host window ends its program when closed
                    if (w == frame || w instanceof java.awt.Dialog) {
                        w.dispose();
                    }
                }
            }
        });
    }

    @Test
    public void anImageFromTheLibraryIsInserted() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean.getHTMLPane().setCaretPosition(bean.getHTMLPane().getDocument().getLength() - 1);
                final JMenuItem item = item(find(frame.getRootPane(), JMenuBar.class), "Insert Image...");
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        item.doClick(0);
                    }
                });
            }
        });
        Window dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    dialog = w;
                }
            }
        }
        assertTrue("the image dialog opens", dialog != null);
        final Window shown = dialog;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTable library = find(shown, JTable.class);
                library.setRowSelectionInterval(0, 0);
                for (AbstractButton b : all(shown, AbstractButton.class, new java.util.ArrayList<AbstractButton>())) {
                    if ("OK".equals(b.getText())) {
                        b.doClick(0);
                        return;
                    }
                }
            }
        });
        String body = body();
        for (int i = 0; i < 30 && !body.contains("<img"); i++) {
            Thread.sleep(100);
            body = body();
        }
        assertTrue(body, body.contains("/images/logo.png") && body.contains("alt=\"logo\""));
    }

    @Test
    public void aLocalImageIsUploadedWhenTheContentIsRead() throws Exception {
        final File image = File.createTempFile("local", ".png");
        image.deleteOnExit();
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean.setBody("<p>Picture: <img src=\"" + image.toURI() + "\" alt=\"local\"></p>");
            }
        });
        String body = body();
        assertTrue(body, uploads == 1 && body.contains("/images/uploaded.png\"") && !body.contains("file:"));
    }

    private String body() throws Exception {
        final String[] body = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                body[0] = bean.getBody();
            }
        });
        return body[0];
    }

    private static JMenuItem item(JMenuBar bar, String text) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (Component c : bar.getMenu(i).getMenuComponents()) {
                if (c instanceof JMenuItem && !(c instanceof JMenu) && text.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static <T> T find(Container c, Class<T> type) {
        java.util.List<T> found = all(c, type, new java.util.ArrayList<T>());
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T> java.util.List<T> all(Container c, Class<T> type, java.util.List<T> into) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                into.add(type.cast(child));
            }
            if (child instanceof Container) {
                all((Container) child, type, into);
            }
        }
        return into;
    }
}

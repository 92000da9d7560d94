/*
 * Runs a local HTTP server that serves both an upload endpoint and a WebDAV image folder. Before
 * each test it writes a copy of the sample configuration pointing at that server and opens the
 * editor with it. The tests then use the image dialog's library and server views, the local-image
 * file chooser and the image size menu, and check the body HTML or the upload count. The server is
 * stopped after each test. uploads is raised on the server's handler thread and read from the test
 * thread.
 */
package com.lorvoria.editlive.java2.editor.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.java2.editor.imagesize.ImageSizeMenu;
import com.lorvoria.editlive.java2.editor.imagesize.ImageSizeSpec;
import com.lorvoria.functional.core.Task;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Supplier;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Images through the editor: one chosen from the configured image library or WebDAV repository, and a
 * local image (Insert Local Image) uploaded to the configured upload address when the content is read.
 */
public class ImageFeaturesTest {

    @Rule
    public final EditorWindow window = new EditorWindow();

    /**
     * Bound to port 0, so the system picks a free port. Every address in the written configuration
     * is built from the port it got.
     */
    private HttpServer server;
    /**
     * Counts requests that reach /upload; the local-image test expects exactly one.
     */
    private int uploads;

    @Before
    public void open() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                // The posted body is read to its end before the answer is sent, so the client's
                // upload stream is fully consumed.
                while (in.read() >= 0) {
                    // the posted file
                }
                uploads++;
                // The response body is the uploaded image's new address on this server's port. The
                // local-image test looks for that address in the editor's body.
                byte[] answer = ("http://127.0.0.1:" + server.getAddress().getPort() + "/images/uploaded.png")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.createContext("/images/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // the WebDAV listing of the repository: the folder itself and one image
                String path = exchange.getRequestURI().getPath();
                // A 207 multistatus listing. A folder path ending in "/" lists the folder itself
                // (marked as a collection) and harbour.png, each with a content length of 4. Any
                // other path gets an empty listing.
                StringBuilder listing = new StringBuilder("<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\">");
                String[] hrefs = path.endsWith("/") ? new String[] {path, path + "harbour.png"} : new String[0];
                for (String href : hrefs) {
                    listing.append("<D:response><D:href>").append(href).append("</D:href><D:propstat><D:prop><D:resourcetype>")
                            .append(href.endsWith("/") ? "<D:collection/>" : "").append("</D:resourcetype>")
                            .append("<D:getcontentlength>4</D:getcontentlength></D:prop>")
                            .append("<D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
                }
                byte[] answer = listing.append("</D:multistatus>").toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/xml");
                // The declared length is the exact byte count of the UTF-8 XML, matching what is
                // written.
                exchange.sendResponseHeaders(207, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The sample's images element is swapped for one that adds a library entry named Logo, a
        // WebDAV repository and an HTTP upload target, all on this server. If the sample lacks
        // that exact text, replace changes nothing and none of these are configured.
        String config = new String(Files.readAllBytes(new File("samples/config.xml").toPath()), StandardCharsets.UTF_8)
                .replace("<images allowLocalImages=\"true\" allowUserSpecified=\"true\"/>",
                        "<images allowLocalImages=\"true\" allowUserSpecified=\"true\"><imageList>"
                        + "<image name=\"Logo\" description=\"the logo\" src=\"" + base + "/images/logo.png\" alt=\"logo\"/>"
                        + "</imageList><webdav><repository name=\"Local DAV\" baseDir=\"" + base + "/images/\"/></webdav>"
                        + "</images><httpUpload href=\"" + base + "/upload\" base=\"" + base + "/images/\"/>");
        // window.open takes a configuration File, so the edited text is written to a temporary
        // file.
        File configFile = File.createTempFile("images", ".xml");
        configFile.deleteOnExit();
        Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
        window.open("<html><body><p>Picture: X</p></body></html>", configFile);
    }

    @After
    public void close() throws Exception {
        // server is still null if open failed before create returned.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void anImageFromTheLibraryIsInserted() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The caret goes one position before the document's length, inside the last
                // paragraph's text, so the image is inserted there.
                window.bean.getHTMLPane().setCaretPosition(window.bean.getHTMLPane().getDocument().getLength() - 1);
            }
        });
        window.clickLater(window.menuItem("Insert Image..."));
        final Window shown = EditorWindow.waitForDialog("the image dialog opens");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The first table in the dialog is used as the image library. Its row 0 is the
                // single configured entry, Logo.
                JTable library = EditorWindow.all(shown, JTable.class).get(0);
                library.setRowSelectionInterval(0, 0);
            }
        });
        EditorWindow.press(shown, "OK");
        String body = window.body();
        // Polls up to 30 times, 100 ms apart (about 3 seconds), because the image may appear in
        // the body only after OK returns.
        for (int i = 0; i < 30 && !body.contains("<img"); i++) {
            Thread.sleep(100);
            body = window.body();
        }
        assertTrue(body, body.contains("/images/logo.png") && body.contains("alt=\"logo\""));
    }

    @Test
    public void anImageFromTheWebDavRepositoryKeepsItsFullAddress() throws Exception {
        window.clickLater(window.menuItem("Insert Image..."));
        final Window shown = EditorWindow.waitForDialog("the image dialog opens");
        // Switches the dialog to its server view, which lists the WebDAV folder served above.
        EditorWindow.press(shown, "Server");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (JTable listing : EditorWindow.all(shown, JTable.class)) {
                    // The dialog holds several tables, and only the one now showing is selected.
                    if (listing.isShowing()) {
                        listing.setRowSelectionInterval(0, 0);
                    }
                }
            }
        });
        EditorWindow.press(shown, "OK");
        String body = window.body();
        // The src must be the full address with host and port, not a path relative to the
        // repository base.
        assertTrue(body, body.contains("src=\"http://127.0.0.1:" + server.getAddress().getPort() + "/images/harbour.png\""));
    }

    @Test
    public void aLocalImageIsUploadedWhenTheContentIsRead() throws Exception {
        final File image = File.createTempFile("local", ".png");
        image.deleteOnExit();
        FileOutputStream out = new FileOutputStream(image);
        // A few bytes are written so the chosen file exists and is not empty.
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        window.clickLater(window.menuItem("Insert Local Image"));
        final Window shown = EditorWindow.waitForDialog("the file chooser opens");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFileChooser chooser = EditorWindow.all(shown, JFileChooser.class).get(0);
                chooser.setSelectedFile(image);
                chooser.approveSelection();
            }
        });
        // A fixed wait for the chooser's insertion to finish; nothing is polled here.
        Thread.sleep(500);
        String body = window.body();
        // Reading the body is what uploads the image. Exactly one request must have reached
        // /upload, and the local file address must have been replaced by the server's answer.
        assertTrue(body, uploads == 1 && body.contains("/images/uploaded.png\"") && !body.contains("file:"));
    }

    @Test
    public void aFixedWidthEqualToAPresetChecksThatPresetInTheSizeMenu() throws Exception {
        // A no-op task passed for both task arguments of the menu.
        Task none = new Task() {
            public void perform() {
            }
        };
        // The supplier reports a fixed width of 480, which equals one of the presets.
        ImageSizeMenu menu = new ImageSizeMenu(new Supplier<ImageSizeSpec>() {
            public ImageSizeSpec get() {
                return ImageSizeSpec.fixed(480);
            }
        }, none, none, new Consumer<Integer>() {
            public void perform(Integer width) {
            }
        });
        // the presets 320 and 480 come first; the custom item is last
        assertTrue(((JCheckBoxMenuItem) menu.getComponent(1)).isSelected());
        // The custom item, last in the menu, stays unchecked because the width matched a preset.
        assertFalse(((JCheckBoxMenuItem) menu.getComponent(menu.getComponentCount() - 1)).isSelected());
    }
}

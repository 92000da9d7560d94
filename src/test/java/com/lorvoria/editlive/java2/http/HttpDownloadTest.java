/*
 * Before each test a local HttpServer on a free port records each request's Cookie header, serves
 * a small zip for paths ending in .jar, answering 304 instead when If-Modified-Since is sent, and
 * answers 200 with no body for anything else. Tests fetch through HttpManagerImpl or
 * SpellingJarAsyncDownload; the download test waits on a latch that the callback counts down.
 */
package com.lorvoria.editlive.java2.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.http.layer.HttpLayer;
import com.lorvoria.editlive.http.layer.HttpLayerManager;
import com.lorvoria.editlive.java2.http.spelling.SpellCheckerCallback;
import com.lorvoria.editlive.java2.http.spelling.SpellingJarAsyncDownload;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Files the editor fetches over HTTP: configuration and style sheets through the download cache,
 * and the spelling dictionary jar, which a server may answer with "not modified".
 */
public class HttpDownloadTest {

    private HttpServer server;
    private byte[] jar;
    /**
     * volatile because the server's handler thread writes it and the test thread reads it.
     */
    private volatile String cookieSent;

    @Before
    public void start() throws Exception {
        // A one-entry zip built in memory serves as the dictionary jar; its length is compared
        // with the downloaded file later.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream entries = new ZipOutputStream(zip);
        entries.putNextEntry(new ZipEntry("words.tlx"));
        entries.write("document\n".getBytes("UTF-8"));
        entries.close();
        jar = zip.toByteArray();

        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 uses the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                cookieSent = exchange.getRequestHeaders().getFirst("Cookie");
                if (exchange.getRequestURI().getPath().endsWith(".jar")) {
                    // a jar the editor already holds has not changed
                    if (exchange.getRequestHeaders().getFirst("If-Modified-Since") != null) {
                        // A length of -1 sends no body.
                        exchange.sendResponseHeaders(304, -1);
                    } else {
                        exchange.sendResponseHeaders(200, jar.length);
                        exchange.getResponseBody().write(jar);
                    }
                } else {
                    exchange.sendResponseHeaders(200, -1);
                }
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Delay 0 stops the server at once so its port is released between tests.
        server.stop(0);
    }

    private URL url(String path) throws Exception {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    @Test
    public void anEmptyFileLoadsAsEmptyText() throws Exception {
        // The nanoTime suffix makes every path new, so no cached copy from an earlier fetch can
        // answer.
        assertEquals("", new HttpManagerImpl().getString(url("/empty-" + System.nanoTime() + ".css")));
    }

    @Test
    public void aCookieGivenForAPageAtAnotherAddressIsNotSentHere() throws Exception {
        // The cookie belongs to a page on another host, so the request to this server must carry
        // none and the handler records null.
        new EditorCommandHandler().setCookie("session=1", new URL("http://10.0.0.1/page.html"));
        new HttpManagerImpl().getString(url("/cookie-" + System.nanoTime() + ".css"));
        assertNull(cookieSent);
    }

    @Test
    public void aLocalFileReadThroughTheJavaNetLayerAnswersOK() throws Exception {
        File file = File.createTempFile("config", ".xml");
        Files.write(file.toPath(), "<editLiveForJava/>".getBytes("UTF-8"));
        // The layer setting is global, so finally sets HTTPCLIENT again for the tests after this
        // one.
        HttpLayerManager.setManager(HttpLayer.SUN);
        try {
            HttpOperation read = new HttpManagerImpl().get(file.toURI().toURL());
            assertEquals("<editLiveForJava/>", read.getResponseBody());
            assertEquals(200, read.getResponseCode());
            assertEquals("OK", read.getResponseMessage());
        } finally {
            HttpLayerManager.setManager(HttpLayer.HTTPCLIENT);
        }
    }

    @Test
    public void aDictionaryDownloadRunsAgainAfterTheServerAnsweredNotModified() throws Exception {
        File folder = Files.createTempDirectory("spelling").toFile();
        File held = new File(folder, "held.jar");
        OutputStream out = new FileOutputStream(held);
        out.write(jar);
        out.close();
        Waiter notModified = new Waiter();
        // held already has the jar and the server answers 304 to any If-Modified-Since, so
        // spellingJarNotModified is expected within the 10 second await.
        new SpellingJarAsyncDownload(url("/dict.jar"), held, notModified, true).download();
        assertTrue(notModified.done.await(10, TimeUnit.SECONDS));
        assertEquals("not modified", notModified.answer);

        // another editor whose copy of the jar is gone
        File gone = new File(folder, "gone.jar");
        Waiter ready = new Waiter();
        // gone was never written, so this download must fetch the body with a 200 and write all of
        // the jar's bytes to that file.
        new SpellingJarAsyncDownload(url("/dict.jar"), gone, ready, true).download();
        assertTrue("downloaded again", ready.done.await(10, TimeUnit.SECONDS));
        assertEquals("ready", ready.answer);
        assertEquals(gone, ready.file);
        assertEquals(jar.length, gone.length());
    }

    /**
     * Records which callback ran and with what file; the two answering methods each count the
     * latch down once, while spellingJarModified leaves it untouched.
     */
    private static final class Waiter implements SpellCheckerCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String answer;
        File file;

        public void spellingJarNotModified(File spellDir) {
            answer = "not modified";
            file = spellDir;
            done.countDown();
        }

        public void spellingJarModified() {
        }

        public void spellingJarReady(File spellDir) {
            answer = "ready";
            file = spellDir;
            done.countDown();
        }
    }
}

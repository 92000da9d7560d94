/*
 * Runs the editor bean as a standalone Swing program. main checks for two arguments and reads the
 * HTML file on the calling thread, then builds the frame on the event dispatch thread. Closing the
 * window prints the edited body to standard output and exits.
 */
package com.lorvoria.editlive.example;

import com.lorvoria.editlive.ELJBean;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The editor as a JavaBean in a Swing application:
 * {@code java com.lorvoria.editlive.example.BeanExample <configuration file> <HTML file>}
 * opens a window with an ELJBean set up from the configuration and holding the document, and
 * prints the edited body when the window is closed.
 */
public final class BeanExample {

    private BeanExample() {
    }

    public static void main(final String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: BeanExample <configuration file> <HTML file>");
            // Exit status 2 marks a usage error, and no window opens.
            System.exit(2);
        }
        final File config = new File(args[0]);
        // The file is read before invokeLater, so an IOException ends main before any window is
        // built.
        final String html = read(new File(args[1]));
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final ELJBean bean = new ELJBean(html, "", 800, 600, config);
                final JFrame frame = new JFrame("Editor bean: " + args[1]);
                // DO_NOTHING_ON_CLOSE leaves closing to windowClosing, so the body is printed
                // before the frame is disposed.
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                frame.getContentPane().add(bean);
                frame.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // getBody is called on the event dispatch thread, where the bean was
                        // created.
                        System.out.println(bean.getBody());
                        frame.dispose();
                        System.exit(0);
                    }
                });
                frame.pack();
                frame.setVisible(true);
            }
        });
    }

    private static String read(File file) throws IOException {
        final InputStream in = new FileInputStream(file);
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at end of stream.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 whatever encoding the HTML itself declares.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading or decoding fails.
            in.close();
        }
    }
}

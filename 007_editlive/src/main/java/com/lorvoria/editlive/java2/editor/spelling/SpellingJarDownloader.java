/*
 * Downloads a spelling jar through the inherited HttpLoader and saves it to a local file once
 * loading finishes. The constructor passes the pool, URL, last-modified date and error callback to
 * the superclass and registers a DownloadRunnable as the finished runner. If the resource is
 * reported unchanged, only the success callback runs. Otherwise non-empty bytes are written to the
 * jar file, the file's timestamp is set from the response, and any visible progress dialog is
 * closed. The user then gets either a dispatched editor event or an information message, depending
 * on configuration.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEvent;
import com.lorvoria.editlive.common.b.ThreadPool;
import com.lorvoria.editlive.java2.http.HttpLoader;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class SpellingJarDownloader extends HttpLoader
{
    private static Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.spelling");

    private File jarFile;
    private Runnable onSuccess;
    private JDialog progressDialog;
    private Component parent;
    private EditorCommandHandler commandHandler;

    public SpellingJarDownloader(
            ThreadPool threadPool,
            Component parent,
            File jarFile,
            URL url,
            Date lastModified,
            Runnable onError,
            Runnable onSuccess,
            EditorCommandHandler commandHandler,
            JDialog progressDialog)
    {
        super(threadPool, url, null, lastModified, onError);

        this.parent = parent;
        this.onSuccess = onSuccess;
        this.progressDialog = progressDialog;
        // The runnable reads jarFile and commandHandler only when it runs, so they must be set
        // before loading finishes.
        setFinishedRunner2(new DownloadRunnable());
        this.jarFile = jarFile;
        this.commandHandler = commandHandler;
    }

    class DownloadRunnable implements Runnable
    {
        public void run()
        {
            // When the resource is unchanged, the existing file is kept and onSuccess runs without
            // any write.
            if (isNotModified())
            {
                onSuccess.run();
            }
            else
            {
                try
                {
                    byte[] spellFileContents = getBytes2();
                    // A null or zero-length body counts as a failed download and is reported,
                    // leaving the jar file untouched.
                    if ((spellFileContents != null) && (spellFileContents.length > 0))
                    {
                        jarFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(jarFile);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        DataOutputStream os = new DataOutputStream(bos);
                        try
                        {
                            os.write(spellFileContents);
                            os.flush();
                        }
                        finally
                        {
                            // Closing the outer stream also closes the buffered and file streams
                            // beneath it, even when the write throws.
                            os.close();
                        }

                        Date lastModified = getLastModified();
                        // If the response carries no date, the file keeps the time of this write.
                        if (lastModified != null)
                        {
                            jarFile.setLastModified(lastModified.getTime());
                        }

                        if ((progressDialog != null) && (progressDialog.isVisible()))
                        {
                            progressDialog.setVisible(false);
                            progressDialog.dispose();
                        }

                        // String.valueOf turns a missing setting into "null", so an unset option
                        // falls through to the message dialog.
                        String showOnDownload =
                                String.valueOf(commandHandler.getConfig().getValue("spellCheck.showOnDownload"));
                        if (showOnDownload.equalsIgnoreCase("true"))
                        {
                            commandHandler.dispatchEvent(
                                new EditorEvent(this, 46, "", 0));
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(
                                parent,
                                Languages.getString(65),
                                Languages.getString(864),
                                JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(
                            parent,
                            Languages.getString(314),
                            Languages.getString(864),
                            JOptionPane.ERROR_MESSAGE);
                        log.error("Unable to save spelling jar file because an error occurred while downloading it.");
                    }
                }
                catch (Exception e)
                {
                    // Write errors are only logged and printed here, with no callback run and no
                    // dialog shown.
                    log.error("An error occurred while writing the spelling jar file.", e);
                    e.printStackTrace();
                }
            }
        }
    }
}

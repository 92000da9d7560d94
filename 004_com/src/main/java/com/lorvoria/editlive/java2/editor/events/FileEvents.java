/*
 * Carries out file menu commands: save, save as, new, open a local file, and open or save through
 * a WebDAV repository. State lives on the command handler: the current file name, the current
 * repository and the dirty flag. Save-as picks a name, stores it as the current file, then calls
 * the plain save, which writes the source and clears the dirty flag. Commands that replace the
 * content first ask through checkSave when the document is dirty and go ahead only on a true
 * result. Repository opens and uploads record the file URL and repository so a later repository
 * save can reuse them.
 */
package com.lorvoria.editlive.java2.editor.events;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.HTMLFileFilter;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.OpenFileDialogSmasher;
import com.lorvoria.editlive.java2.editor.OpenedFile;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.InternalHttpManager;
import com.lorvoria.editlive.java2.webdav.CommentDialog;
import com.lorvoria.editlive.java2.webdav.OpenDialog;
import com.lorvoria.editlive.java2.webdav.Repository;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.UriUtils;
import com.lorvoria.editlive.util.gui.FileChooser;
import com.lorvoria.functional.closures.Effect1;
import com.lorvoria.oracle.UploadFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Contains the methods that handle the FILE MENU actions.
 *
 */
final class FileEvents {
    private static final Log log = LogFactory.getLog(FileEvents.class);

    private final EPane parent;
    private final EditorCommandHandler edCommand;

    /**
     * Commands 79 (reset), 78 (open) and 192 (repository open) share one guard: when the handler
     * is dirty, checkSave must return true before the content is replaced. Focus returns to the
     * HTML pane for the local file commands only, not for 190, 191 or 192.
     */
    public static EventListener listener(final EPane epane, final EditorCommandHandler edCommand) {
        final FileEvents fileEvents = new FileEvents(epane, edCommand);

        final HTMLPane htmlPane = epane.getHTMLPane();
        return new EventListener() {
            public void raiseEvent(TextEvent event) {
                int command = event.getActionCommand();

                if (command == 80) {
                    fileEvents.saveFile();
                    htmlPane.requestFocus();
                } else if (command == 81) {
                    // Save-as from the menu passes title key 219, while an implicit save-as from
                    // saveFile passes 218.
                    fileEvents.saveAs(219);
                    htmlPane.requestFocus();
                } else if (event.getActionCommand() == 79) {
                    if (edCommand.isDirty()) {
                        if (fileEvents.checkSave()) {
                            epane.resetPane();
                        }
                    } else {
                        epane.resetPane();
                    }
                    htmlPane.requestFocus();
                } else if (event.getActionCommand() == 78) {
                    if (edCommand.isDirty()) {
                        if (fileEvents.checkSave()) {
                            fileEvents.openFile();
                        }
                    } else {
                        fileEvents.openFile();
                    }
                    htmlPane.requestFocus();
                } else if (event.getActionCommand() == 192) {
                    if (edCommand.isDirty()) {
                        if (fileEvents.checkSave()) {
                            fileEvents.openDavFile();
                        }
                    } else {
                        fileEvents.openDavFile();
                    }
                } else if (event.getActionCommand() == 190) {
                    fileEvents.saveDavFile();
                } else if (event.getActionCommand() == 191) {
                    fileEvents.saveDavFileAs();
                }
            }
        };
    }

    private FileEvents(EPane parent, EditorCommandHandler edCommand) {
        this.parent = parent;
        this.edCommand = edCommand;
    }

    /**
     * Returns true only when the source was written. With no current file it delegates to saveAs,
     * which sets a file name and calls back here, so the second call takes the write path.
     */
    private boolean saveFile() {
        if (edCommand.getCurrentFile() == null) {
            return saveAs(218);
        }

        try {
            // Write the content to the file.

            String sSource = edCommand.getSourceAll();
            OutputStreamWriter fJSStream;
            // A null charset writes with the platform default encoding.
            if (edCommand.getCharset() == null) {
                fJSStream = new OutputStreamWriter(new FileOutputStream(edCommand.getCurrentFile()));
            } else {
                FileOutputStream fOutStream = new FileOutputStream(edCommand.getCurrentFile());
                // An unsupported charset name makes the writer constructor throw an IOException;
                // the raw stream is closed before rethrowing so its handle is released.
                try {
                    fJSStream = new OutputStreamWriter(fOutStream, edCommand.getCharset());
                } catch (IOException e) {
                    fOutStream.close();
                    throw e;
                }
            }
            // The finally block closes the writer, and with it the file stream, even when write
            // fails.
            try {
                fJSStream.write(sSource, 0, sSource.length());
            } finally {
                fJSStream.close();
            }

            // The dirty flag is cleared only after the write and close have both succeeded.
            edCommand.setIsDirty(false);
            return true;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parent, e.getMessage(), Languages.getString(68), JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent, Languages.getString(20), Languages.getString(68), JOptionPane.ERROR_MESSAGE);
        }

        return false;
    }

    /**
     * Returns false when the chooser yields no file or the overwrite prompt is neither Yes nor No;
     * otherwise returns the result of saveFile.
     */
    private boolean saveAs(int dialogTitle) {
        File saveFile = FileChooser.showFileChooser(parent, Languages.getString(dialogTitle), new HTMLFileFilter(), "save");
        if (saveFile == null) {
            return false;
        }

        String sNewFileName = saveFile.toString();
        // Only a dot in the chosen file name, not one in a directory name, prevents ".html" from
        // being appended.
        if (saveFile.getName().indexOf('.') == -1) {
            // For example, a chosen name "index" becomes "index.html", while "index.htm" is kept
            // unchanged.
            sNewFileName = sNewFileName + ".html";
        }

        File file = new File(sNewFileName);
        if (file.exists()) {
            int iResult = JOptionPane.showConfirmDialog(
                parent,
                Languages.getString(243, file.getName()),
                Languages.getString(218),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

            // Answering No reopens the chooser with the same title through recursion; any answer
            // other than Yes or No, such as closing the prompt, aborts the save.
            if (iResult == JOptionPane.NO_OPTION) {
                return saveAs(dialogTitle);
            } else if (iResult != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        // The new name is stored before saveFile runs, so if the write then fails the current file
        // still points at the new name.
        edCommand.setCurrentFile(sNewFileName);
        return saveFile();
    }

    /**
     * Returns true when the caller may discard the current content: the user chose Yes and the
     * save succeeded, or chose No. Cancel or a failed save returns false.
     */
    private boolean checkSave() {
        int iResult = JOptionPane.showConfirmDialog(parent, Languages.getString(57),
            Languages.getString(218), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        switch (iResult) {
            case JOptionPane.YES_OPTION:
                return saveFile();
            case JOptionPane.NO_OPTION:
                return true;
            case JOptionPane.CANCEL_OPTION:
                return false;
        }

        // Closing the dialog yields JOptionPane.CLOSED_OPTION, which matches no case, so it is
        // treated like Cancel.
        return false;
    }

    /**
     * Any exception during the dialog, URL handling or fetch is only logged, and the editor
     * content stays as it was.
     */
    private void openDavFile() {
        final boolean isOpenDialog = true;

        try {
            final OpenDialog dialog = showWebDavFileDialog(isOpenDialog);

            String url = dialog.getSelectedURL();
            Repository rep = dialog.getRepository();

            if (url == null) {
                return;
            }

            if (url.indexOf(':') < 0) {
                url = UriUtils.combineURL(String.valueOf(edCommand.getPageURL()), url);
            }

            url = UriUtils.encode(url);
            InternalHttpManager manager = new HttpManagerImpl();
            final String source = manager.getXMLString(new URL(url));

            // On success the pane is reset before the new source is set, and the decoded URL and
            // repository are recorded for a later saveDavFile. A null result shows the manager's
            // response in an error dialog.
            if (source != null) {
                parent.resetPane();
                parent.setSource(source);
                edCommand.setCurrentFile(UriUtils.decode(url));
                edCommand.setCurrentRepository(rep);
            } else {
                JOptionPane.showMessageDialog(parent,
                        Languages.getString(1099, manager.getResponse()),
                        Languages.getString(68), JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            log.error("Failed to open file from repository.", e);
        }
    }

    private void saveDavFile() {
        String url = edCommand.getCurrentFile();
        Repository rep = edCommand.getCurrentRepository();

        // Without a recorded repository the call becomes a repository save-as.
        if (rep == null) {
            // Not an open file, use normal save as!
            saveDavFileAs();
        } else {
            // Show comment dialog...
            CommentDialog dialog = new CommentDialog(JOptionPane.getFrameForComponent(parent));
            dialog.setVisible(true);
            String comment = dialog.getComment();
            if (comment != null) {
                String filename = url.substring(url.lastIndexOf('/') + 1);
                url = url.substring(0, url.lastIndexOf('/'));
                saveDavFileAction(rep, url, filename, comment);
            }
        }
    }

    private void saveDavFileAs() {
        final boolean isOpenDialog = false;

        final OpenDialog dialog = showWebDavFileDialog(isOpenDialog);

        String url = dialog.getSelectedURL();

        // A null URL only logs at debug level and uploads nothing.
        if (url == null) {
            log.debug("URL was null.");
        } else {
            String filename = dialog.getFilename();
            // A file name without a dot gets ".html": "report" becomes "report.html".
            if (filename.indexOf('.') < 0) {
                filename = filename + ".html";
            }

            Repository rep = dialog.getRepository();
            String comment = dialog.getComment();
            saveDavFileAction(rep, url, filename, comment);
        }
    }

    private OpenDialog showWebDavFileDialog(boolean isOpenDialog) {
        final OpenDialog dialog = new OpenDialog(JOptionPane.getFrameForComponent(parent), isOpenDialog);

        // Load the configured repositories into the dialog
        final WebDavRepositoryLoader loader = new WebDavRepositoryLoader(edCommand.getConfig(), "webdav", edCommand.getPageURL());
        loader.load(dialog);

        String currFile = edCommand.getCurrentFile();
        if (currFile != null && currFile.indexOf('/') >= 0) {
            currFile = currFile.substring(0, currFile.lastIndexOf('/'));
        }

        dialog.show(currFile);
        return dialog;
    }

    /**
     * Uploads the whole source to the repository's host and port, sending the cookies held by the
     * shared HTTP client. On success it records the new current file and repository; any failure
     * is logged and shown as one generic error dialog.
     */
    private void saveDavFileAction(Repository rep, String u, String filename, String comment) {
        try {
            String url = u;
            String host = rep.getBaseURL().getHost();
            int port = rep.getBaseURL().getPort();
            Map<String, String> cookies = new HashMap<String, String>();
            HttpState state = EditorCommandHandler.getHttpClient().getState();
            Cookie[] cookiesArray = state.getCookies();

            // Cookies are flattened into a name-to-value map, so when two cookies share a name the
            // later one in the array wins.
            for (Cookie cookie : cookiesArray) {
                cookies.put(cookie.getName(), cookie.getValue());
            }

            UploadFile upload = new UploadFile(cookies, host, port);

            // Write the content to the file.
            String source = edCommand.getSourceAll();
            byte[] bytes;
            if (edCommand.getCharset() == null) {
                bytes = source.getBytes();
            } else {
                // An unsupported charset name throws here and is reported through the same
                // upload-failure dialog.
                bytes = source.getBytes(edCommand.getCharset());
            }

            // remove base url if the url contains it from the url...
            if (url.startsWith(rep.getBaseURL().toString())) {
                url = url.substring(rep.getBaseURL().toString().length());
            }

            int result = upload.Send(new ByteArrayInputStream(bytes), filename, url, comment);
            // Only a result of 1 counts as success; any other result becomes an exception carrying
            // the uploader's error message.
            if (result != 1) {
                throw new Exception(upload.ErrorMessage);
            }

            // The recorded file is the decoded upload path plus the file name, for example
            // "/docs/a.html" after the prefix was stripped above.
            edCommand.setCurrentFile(UriUtils.decode(url + '/' + filename));
            edCommand.setCurrentRepository(rep);

        } catch (Exception e) {
            log.error("Failed to upload file.", e);
            JOptionPane.showMessageDialog(parent, Languages.getString(1114),
                    Languages.getString(68), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The callback resets the pane before loading the opened file's content, then stores the file
     * name as the current file.
     */
    private void openFile() {
        new OpenFileDialogSmasher().openFileAnd(parent, new Effect1<OpenedFile>(){
            public void perform(OpenedFile f) {
                parent.resetPane();
                parent.setSource(f.content);
                edCommand.setCurrentFile(f.filename.toString());
            }
        });
    }
}

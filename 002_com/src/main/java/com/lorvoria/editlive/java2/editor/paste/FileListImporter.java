/*
 * Imports a Java file list from a transferable by turning each File into a URI and handing the
 * URIs to UriListImporter, whose HTML is then inserted into the editor through ContentInserter.
 * Problems travel in a LoggedOptional instead of exceptions, so the caller gets an error or
 * failure value when the transferable holds no usable files.
 */
package com.lorvoria.editlive.java2.editor.paste;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.insertion.ContentInserter;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

public final class FileListImporter {

    private static final Log log = LogFactory.getLog(FileListImporter.class);

    /**
     * File.toURI yields an absolute file URI, and UriListImporter receives that in place of the
     * File.
     */
    private static final Function<File, URI> fileToUri = new Function<File, URI>() {
        @Override
        public URI apply(File file) {
            return file.toURI();
        }
    };

    private FileListImporter() {}

    /**
     * True for flavors whose MIME type is the Java file list type and whose representation class
     * is a List.
     */
    public static boolean isFileList(DataFlavor dataFlavor) {
        return dataFlavor.isFlavorJavaFileListType();
    }

    /**
     * Content is inserted only after extraction and HTML conversion both produce a value, and the
     * result is then Unit.
     */
    public static LoggedOptional<Unit> importFiles(Transferable transferable, final EditorPane editorPane, final DocumentModifier documentModifier) {
        return UriListImporter.urisToHtml(LoggedOptional.transform(extractFiles(transferable), fileToUri))
                .map(new Function<String, Unit>() {
                    @Override
                    public Unit apply(final String data) {
                        ContentInserter.insertContent(editorPane, documentModifier, data);
                        return Unit.INSTANCE;
                    }
                });
    }

    /**
     * Keeps only the File entries of the list. For example, a list holding two Files and one
     * String gives both files along with a warning message. A list holding only Strings, or an
     * empty list, gives an error, and a transfer object that is not a List gives a different
     * error.
     */
    private static LoggedOptional<List<File>> extractFiles(Transferable transferable) {
        try {
            final Object transferData = transferable.getTransferData(DataFlavor.javaFileListFlavor);
            if (transferData instanceof List) {
                @SuppressWarnings("unchecked")
                List<Object> contents = (List<Object>) transferData;
                boolean issue = false;
                List<File> files = new LinkedList<File>();
                for (Object obj : contents) {
                    if (obj instanceof File) {
                        final File file = (File) obj;
                        files.add(file);
                    } else {
                        issue = true;
                    }
                }
                if (files.isEmpty()) {
                    return LoggedOptional.error("Data flavour indicated files, but no files found.");
                } else if (issue) {
                    return LoggedOptional.ofMessage(files, "One or more files were found, but there were non-file objects in the clipboard contents.");
                } else {
                    return LoggedOptional.of(files);
                }
            } else {
                return LoggedOptional.error("Data flavour indicated a list of files, but no list found.");
            }
        } catch (UnsupportedFlavorException e) {
            return LoggedOptional.failure(e);
        } catch (IOException e) {
            return LoggedOptional.failure(e);
        }
    }

}

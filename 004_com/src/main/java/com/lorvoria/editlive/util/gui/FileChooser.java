package com.lorvoria.editlive.util.gui;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.registry.Registry;

import java.awt.Component;
import java.awt.FileDialog;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * This class is responsible for displaying a file chooser. On Windows and Unix
 * platforms, the swing JFileChooser is used, while on the Mac OSX platform,
 * the AWT FileDialog is used instead.
 * 
 */
public class FileChooser {

    private static final Log log = LogFactory.getLog(FileChooser.class);

    /**
     * No instances.
     */
    private FileChooser() {
    }

    /**
     * Registry key prefix under which the last chosen directory is stored,
     * followed by the user name.
     */
    public static final String LAST_CHOOSER_DIRECTORY = "lastLocalChooserDirectory.";
    public static final String OPEN_CHOOSER = "open";
    public static final String SAVE_CHOOSER = "save";
    public static final String INSERT_CHOOSER = "insert";

    /**
     * Shows a file chooser for the given <code>chooserType</code> (i.e,
     * whether to 'save', 'open' or 'insert'), title of window <code>windowTitle</code>,
     * file filter <code>fileFilter</code> with relation to the
     * <code>parent</code>.
     * @param parent - parent component
     * @param windowTitle - title of the window
     * @param fileFilter - filter for specific file types to insert
     * @param chooserType - if we are loading the chooser to save, open or insert
     * @return <code>File</code> if file selected. Returns <code>null</code> otherwise
     */
    public static File showFileChooser(Component parent, String windowTitle, CrossPlatformFileFilter fileFilter, String chooserType) {  

        /* Compute any defaults for the file chooser */
        File dir = null;
        // A failed registry lookup is only logged at debug level, and the chooser then opens at
        // its own default directory.
        try {
            Registry registry = EditorCommandHandler.getRegistry();
            // The key ends with the user.name system property, so each OS user sharing a registry
            // keeps a separate last directory.
            String lastImageDirectoryString = registry.getProperty(LAST_CHOOSER_DIRECTORY + System.getProperty("user.name"));
            if (lastImageDirectoryString != null) {
                dir = new File(lastImageDirectoryString);
            }

        } catch (Exception e) {
            log.debug("Failed to retrieve last directory for file chooser.", e);
        }

        File selection = null;
        if (VersionUtils.IS_MAC) {
            // FileDialog needs a Frame owner, so the parent is resolved to its enclosing frame.
            FileDialog chooser = new FileDialog(JOptionPane.getFrameForComponent(parent), windowTitle);
            if (fileFilter != null) {
                chooser.setFilenameFilter(fileFilter);
            }
            if (dir != null) {
                chooser.setDirectory(dir.getAbsolutePath());
            }
            // FileDialog has only SAVE and LOAD modes, so "open", "insert" and any other type all
            // open in LOAD mode.
            if (SAVE_CHOOSER.equals(chooserType)) {
                chooser.setMode(FileDialog.SAVE);
            } else {
                chooser.setMode(FileDialog.LOAD);
            }

            // FileDialog is modal, so this blocks until the user dismisses it.
            chooser.show();

            // A null file name means the dialog was cancelled, and the selection stays null.
            if (chooser.getFile() != null) {
                selection = new File(chooser.getDirectory(), chooser.getFile());
            }

            chooser.dispose();
        } else {
            JFileChooser chooser = new JFileChooser();

            if (dir != null) {
                chooser.setCurrentDirectory(dir);
            }

            // The default filter is read before anything is added, so only the accept-all filter
            // is removed and the given filter is the only choice.
            FileFilter defFilter = chooser.getFileFilter();
            if (fileFilter != null) {
                chooser.removeChoosableFileFilter(defFilter);
                chooser.addChoosableFileFilter(fileFilter);
            }

            chooser.setDialogTitle(windowTitle);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            // A type that matches none of the constants keeps JFileChooser's default open dialog
            // type.
            if (SAVE_CHOOSER.equals(chooserType)) {
                chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            } else if (OPEN_CHOOSER.equals(chooserType)) {
                chooser.setDialogType(JFileChooser.OPEN_DIALOG);
            } else if (INSERT_CHOOSER.equals(chooserType)) {
                chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
                // A custom dialog has no approve label of its own, so one is set here.
                chooser.setApproveButtonText(Languages.getString(309));
            }

            // A null approve text keeps whatever label the dialog type or setApproveButtonText
            // gave.
            int returnVal = chooser.showDialog(parent, null);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                selection = chooser.getSelectedFile();
            }
        }

        // store the folder of the selected file for the next chooser
        if (selection != null) {
            try {
                Registry registry = EditorCommandHandler.getRegistry();
                // A selection with no parent directory throws here, and that is only logged, so
                // the chosen file is still returned.
                registry.addProperty(LAST_CHOOSER_DIRECTORY + System.getProperty("user.name"),
                    selection.getParentFile().getAbsolutePath());
            } catch (Exception e) {
                log.debug("Failed to store last directory for file chooser.", e);
            }
        }

        // Null when the user cancelled on either platform.
        return selection;
    }

}

/*
 * Inserts an image into the editor, with the constructor doing all the work: action "local" opens
 * a file chooser, while "server" opens a modal server-image dialog. Either way the result becomes
 * an IMG tag, which is URL-encoded with the handler's charset and broadcast as a TextEvent to the
 * EditorCommandHandler. Any other action value does nothing.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.java2.editor.image.insertserverimage.InsertServerImageAction;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;

public class InsertImageAction {
    private JTextPane         htmlPane;
    private HTMLDocument      htmlDoc;
    private EditorCommandHandler edCommand = null;


    public InsertImageAction(JTextPane  hPane,
                             HTMLDocument hDoc,
                             String action,
                             EditorCommandHandler edComm)
    {
        htmlPane = hPane;
        htmlDoc = hDoc;
        edCommand = edComm;
        String imgStr = "";

        // An empty path from the chooser means the user cancelled, so nothing is inserted.
        if (action.equals("local")) {
            InsertLocalImageAction localImageInsert = new InsertLocalImageAction(htmlPane);
            String fileName = "";
            fileName = localImageInsert.callDialog();

            // Check value of the file path..
            if (!fileName.equals("")) {
                // Removes any selected text before the tag is built; this happens even if building
                // or broadcasting the tag then fails.
                htmlPane.replaceSelection("");
                // Add image to html doc
                File file = new File(fileName);
                try{
                  // File.toURL gives a file: URL, so "/home/a/b.png" becomes "file:/home/a/b.png"
                  // and the tag is <IMG src="file:/home/a/b.png">.
                  String sImageURL = file.toURL().toExternalForm();
                  imgStr = new String("<IMG src=\""+sImageURL);

                  imgStr = imgStr+"\">";

                  edCommand.broadcastEvent(
                      new TextEvent(this, 82,
                                    URLUtils.encode(imgStr, edComm.getCharset()),
                                    2));

                }catch(Exception exp) {
                  // A failure is only logged; no tag is broadcast and the selection stays cleared.
                  System.err.println("Exception while trying to inset an image.");
                  exp.printStackTrace();
                }
            }
        }

        if (action.equals("server")) {
            String sBase = new String();

            // The base stays "" when the document has no base URL.
            if (htmlDoc.getBase() != null) {
              sBase = htmlDoc.getBase().toExternalForm();
            }

            InsertServerImageAction serverImageAction = new InsertServerImageAction(
                                                              JOptionPane.getFrameForComponent(hPane),
                                                              edCommand,
                                                              sBase);
            // modal: returns once the user has chosen
            serverImageAction.setVisible(true);
            imgStr = serverImageAction.getImageTag();
            // An empty tag means the dialog closed without a choice; unlike the local path, the
            // selection is not cleared here.
            if (!imgStr.equals("")) {
              edCommand.broadcastEvent(new TextEvent(this, 82,
                                                           URLUtils.encode(imgStr, edComm.getCharset()),
                                                           2));
            }
        }

    }
}

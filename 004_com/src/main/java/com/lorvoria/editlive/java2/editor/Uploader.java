/*
 * Uploads local files referenced by the stored editor's HTML document to the configured post
 * acceptor URL and rewrites the references to the uploaded locations. uploadLocalResources drives
 * the flow: getLocalImageElements groups IMG and OBJECT elements by their "file:" URL,
 * convertURLToFile turns each URL into a File, uploadFile posts it, getLocalFileNameFrom derives
 * the new link and updateElements writes it back into every grouped element. When editing XML,
 * getInstance loads a subclass by reflection instead. All steps read URLs, config and the editor
 * from the shared command handler.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.PleaseWait;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.MapUtils;
import com.lorvoria.editlive.util.StringUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public class Uploader {

    private static final Log log = LogFactory.getLog(Uploader.class);

    /**
     * Shared source of the post acceptor URL, image root, page URL, charset, config and stored
     * editor for every step.
     */
    protected EditorCommandHandler _edCommand;

    protected Uploader(EditorCommandHandler edCommand) {
        _edCommand = edCommand;
    }

    /**
     * Returns null when the XML subclass cannot be found or built, so callers must handle null;
     * the subclass needs a public constructor taking an EditorCommandHandler.
     */
    public static Uploader getInstance(EditorCommandHandler edCommand) {
        if(edCommand.editingXML()) {
            try {
                Class clazz = Class.forName("com.lorvoria.editlive.java2.editor.xml.XMLUploader");
                Constructor constructor = clazz.getConstructor(new Class[] {EditorCommandHandler.class});
                return (Uploader) constructor.newInstance(new Object[] {edCommand});
            } catch(Exception e) {
                log.error("Failed to load XML Uploader.", e);
                return null;
            }
        } else {
             return new Uploader(edCommand);
        }
    }

    /**
     * With no post acceptor URL nothing is uploaded and neither the text view nor the image cache
     * is touched.
     */
    public void uploadLocalResources(){
        //
        // Return if there is no post acceptor URL.
        //

        if (_edCommand.getHTTPImagePostAcceptorURL() == null
             || _edCommand.getHTTPImagePostAcceptorURL().equals(""))
        {
            return;
        }

        //
        // Get list of local images.
        //

        Map images = getLocalImageElements();

        //
        // Set the new image sources.
        //

        Iterator i = images.keySet().iterator();
        // Keys are distinct URL strings, so each file is uploaded once however many elements
        // reference it.
        while(i.hasNext()){
            String url = (String)i.next();

            File file = convertURLToFile(url);

            Collection elements = (Collection) images.get(url);

            //
            // Display a message to the user to let them know that
            // this might take a while.
            //

            PleaseWait pw =
                new PleaseWait(Languages.getString(209, file.getName()));

            // The wait dialog is disposed in the finally block, so it closes even when the upload
            // throws.
            try
            {
                String result = uploadFile
                    (_edCommand, file);
                // A null result leaves the elements pointing at the local file and moves on to the
                // next one.
                if(result != null)
                {
                    //
                    // We successfully uploaded the file - get the new
                    // link.
                    //

                    String HTTPLocalImageRoot =
                        _edCommand.getHTTPLocalImageRoot();

                    if(!HTTPLocalImageRoot.endsWith("/")){
                        HTTPLocalImageRoot = HTTPLocalImageRoot + "/";
                    }

                    String sNewLink = getLocalFileNameFrom(result, file,HTTPLocalImageRoot);

                    if (log.isDebugEnabled()) {
                        log.debug("Old image path=\"" + file + "\"" + " - new URL=\"" + sNewLink + "\".");
                    }

                    updateElements(url, elements, sNewLink);
                }
            } finally {
                pw.dispose();
            }
        }

        // Runs once after every file has been handled, so the text view reflects all rewritten
        // links.
        _edCommand.getStoredEditor().updateTextViewIfRequired();

        //
        // Clear image cache so links work.
        //

        HttpManager.clearCachedImages();
    }

    /**
     * Each element gets its own add set and remove list for setElementAttributes; tags other than
     * OBJECT and IMG receive empty ones.
     */
    protected void updateElements(String url, Collection elements, String sNewLink) {
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)_edCommand.getStoredEditor().getHTMLPane().getDocument();

        Iterator elIter = elements.iterator();
        while(elIter.hasNext())
        {
            Element el = (Element)elIter.next();

            // Set the attribute holding the link: SRC for images, DATA for objects.
            SimpleAttributeSet add = new SimpleAttributeSet();
            List remove = new ArrayList();

            if(ElementUtils.getTag(el) == HTML.Tag.OBJECT) {
                add.addAttribute(HTML.Attribute.DATA, sNewLink);
                remove.add(HTML.Attribute.DATA);

                // The stored content is encoded, so it is decoded with the editor charset, the old
                // URL is replaced everywhere, and it is re-encoded; if the charset step throws,
                // the charset-less decode or encode is used instead.
                String content = (String)el.getAttributes().getAttribute("eljcontent");
                try {
                    content = URLUtils.decode(content, _edCommand.getCharset());
                } catch(Exception e) {
                    log.debug("Failed to decode object content.", e);
                    content = URLUtils.decode(content);
                }
                content = StringUtils.replaceAll(url, sNewLink, content);
                try {
                    content = URLUtils.encode(content, _edCommand.getCharset());
                } catch(Exception e) {
                    log.debug("Failed to re-encode object content.", e);
                    content = URLUtils.encode(content);
                }
                remove.add("eljcontent");
                add.addAttribute("eljcontent", content);
            } else if(ElementUtils.getTag(el) == HTML.Tag.IMG) {
                add.addAttribute(HTML.Attribute.SRC, sNewLink);
                remove.add(HTML.Attribute.SRC);
            }

            doc.setElementAttributes(el, add, remove);
        }
    }

    private String getLocalFileNameFrom(String response, File file, String localImageRoot) {
        StringTokenizer st = new StringTokenizer(response.trim());
        if(st.countTokens() == 1) {
            return response.trim();
        }
        return URLUtils.encode(localImageRoot + file.getName());
    }

    /**
     * Given a command handler and a file, will upload the file to the
     * configured post acceptor URL.
     */
    public String uploadFile(EditorCommandHandler edCommand, File file){
        // The acceptor URL is combined with the page URL so that a relative acceptor resolves
        // against the page; a malformed result is logged and gives null.
        try{
            //
            // We need to combine the post acceptor URL with the page URL.
            //

            String url = URLUtils.combineURL(
                edCommand.getPageURL().toString(),
                edCommand.getHTTPImagePostAcceptorURL());

            HttpManager httpm = new HttpManager();
            return httpm.uploadFile(
                edCommand,
                new URL(url),
                file);

        } catch(MalformedURLException e) {
            log.error(
                "Invalid post acceptor URL.", e

                       );
            return null;
        }
    }

    /**
     * Converts an image url to a local file name and decodes as
     * appropriate.
     */
    private File convertURLToFile(String url){

        String sFileName = URLUtils.decode(url.substring("file:/".length()));

        // If we are Mac then ensure we have a starting slash.

        if (EditorCommandHandler.IS_MAC)
        {
            if (!sFileName.startsWith("/"))
                sFileName = '/' + sFileName;

        }

        // On Windows, leading slashes are stripped when a drive letter follows, turning "//C:/a
        // b.gif" into "C:/a b.gif"; otherwise one slash is added, so "/server/share/x.gif" becomes
        // "//server/share/x.gif".
        if (EditorCommandHandler.IS_WINDOWS) {
            if (sFileName.startsWith("/")) {
                String sTrimmed = sFileName;
                while (sTrimmed.startsWith("/")) {
                    sTrimmed = sTrimmed.substring(1);
                }
                if (sTrimmed.length() > 1 && sTrimmed.charAt(1) == ':') {
                    sFileName = sTrimmed;
                } else {
                    sFileName = '/' + sFileName;
                }
            }
        }


        File file = new File(sFileName);
        return file;
    }

    /**
     * Finds elements that are relate to local images.
     */
    protected Map getLocalImageElements(){

        LorvoriaHTMLDocument htmlDoc =
            _edCommand.getStoredEditor().getHTMLDocument();

        Map imageList = new HashMap();

        ElementIterator docIterator = new ElementIterator(htmlDoc);

        for (Element element = docIterator.next(); element != null; element = docIterator.next())
        {
            if(element.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMG) {
                String sFile = (String)element.getAttributes().getAttribute(HTML.Attribute.SRC);
                // The "file:" test ignores case, so "FILE:" sources are collected too.
                if (sFile != null && sFile.toLowerCase().startsWith("file:")){
                    MapUtils.addToMapSet(sFile, element, imageList);
                }
            } else

            // Objects may also point at local files through their data attribute.

            if(element.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.OBJECT) {
                if(uploadObjects()) {
                    String sFile = (String)element.getAttributes().getAttribute(HTML.Attribute.DATA);
                    if (sFile != null && sFile.toLowerCase().startsWith("file:")){
                        MapUtils.addToMapSet(sFile, element, imageList);
                    }
                }
            }
        }

        return imageList;
    }

    /**
     * Should we upload objects.
     */
    protected boolean uploadObjects() {
        // Object upload stays on unless the config item is exactly "false"; a missing item counts
        // as allowed.
        return !"false".equals(_edCommand.getConfig().getItem("mediaSettings.httpUpload.allowObjectUpload"));
    }

}

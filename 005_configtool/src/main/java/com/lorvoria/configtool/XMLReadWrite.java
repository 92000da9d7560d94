/*
 * Loads an editor configuration XML file into a set of model objects and writes those models back
 * out as XML. parseFile copies the chosen file to a temp file and parses the copy with the Xerces
 * DOM parser, validating it against its DTD. It then runs one private reader per section, and each
 * reader looks elements up by tag name and appends what it finds to the models handed to the
 * constructor. writeOutXML builds a complete new root element from those models inside the last
 * parsed document, swaps it in for the old root and serializes the document, so a parseFile must
 * have succeeded first. Several values written on save reverse a mapping done while reading, such
 * as menu labels, toolbar separators and the mailto prefix. parseLICFile separately appends
 * licenses from a license file.
 */
package com.lorvoria.configtool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

/**
 * The model references are set once in the constructor and never reassigned in this class, while
 * doc, root and the static fields change with each parse; the static fields are shared by every
 * instance.
 */
public class XMLReadWrite
{
    /**
     * The parsed document; writeOutXML creates its new elements from it and swaps in a new root,
     * so a save needs a successful parseFile beforehand.
     */
    Document doc; 
    /**
     * Document element of the last successful parse; every reader queries it with
     * getElementsByTagName, which searches all descendants, so a tag is found wherever it sits and
     * not only at its expected place.
     */
    Element root;
    DocumentElem docElem;
    LicenseList licElem;
    SpellElem spellElem;
    HTMLElem htmlElem;
    SourceEdElem sourceEdElem;
    ImageList mediaElem;
    /**
     * hyperElem holds hyperlink entries and mailElem holds mailto entries stored without their
     * "mailto:" prefix, though both have the same type.
     */
    HyperLinkList hyperElem;
    HyperLinkList mailElem;
    MenuItemsList menuElem;
    MenuElem realMenuElem;
    /**
     * commandElem and formatElem hold toolbar entries as strings, with "sep" marking a separator,
     * plus combo box definitions registered through addCombo.
     */
    tbarBtnList commandElem;
    tbarBtnList formatElem;
    ShortCutMenuItem shrtCutElem;
    LinkDataList linkElem;
    MetaDataList metaElem;
    /**
     * Repositories read from both webdav sections, each flagged by the section it was found in.
     */
    Repositories reps;
    /**
     * Raw list whose entries writeOutXML casts to Authorization.
     */
    List auth;
    MiscElem misc;

    /**
     * The temp copy made by the latest parseFile; each parse creates a new temp file and points
     * this at it.
     */
    public static File file;
    /**
     * The file the user chose, set at the start of parseFile, so it changes even when that parse
     * fails.
     */
    public static File realFile;
    /**
     * Holds the DOCTYPE line, with a trailing newline, from the last file parseFile parsed, or
     * "" when none was found. writeOutXML passes it to m.setDTD.
     */
    private String origDeclaration = "";
    /**
     * Frame shared by all instances; dialogs are parented on it, and parseFile and writeOutXML
     * call setDTD and clearModels on it.
     */
    public static MainFrame m;
    /**
     * Checked after a parse to choose between the success and error dialogs, then reset to ""; the
     * constructor resets it too.
     */
    public static String errorString;

    /**
     * Stores each model reference for later parse and write calls. The two HyperLinkList arguments
     * go to hyperlinks (hy) and mail links (m), and the two tbarBtnList arguments go to the
     * command toolbar (cB) and the format toolbar (fB). Because m and errorString are static,
     * building an instance also replaces the frame used by every instance and clears any pending
     * parse errors.
     */
    public XMLReadWrite(DocumentElem d, LicenseList l, SpellElem s,
                        HTMLElem h, SourceEdElem sed,
                        ImageList i, HyperLinkList hy, HyperLinkList m,
                        MenuItemsList mnu, MenuElem realMnu,
                        tbarBtnList cB, tbarBtnList fB, ShortCutMenuItem shrt,
                        LinkDataList link, MetaDataList meta, MainFrame mn,
                        Repositories r, List auth, MiscElem miscIn)
    {
        docElem = d;
        licElem = l;
        spellElem = s;
        htmlElem = h;
        sourceEdElem = sed;
        mediaElem = i;
        hyperElem = hy;
        mailElem = m;
        menuElem = mnu;
        realMenuElem = realMnu;
        commandElem = cB;
        formatElem = fB;
        shrtCutElem = shrt;
        linkElem = link;
        metaElem = meta;
        reps = r;
        misc = miscIn;
        this.auth = auth;
        // The parameter m shadows the static frame field, so the frame is assigned through this.m.
        this.m = mn;
        this.errorString = "";
    }

    /**
     * Loads f into the model objects. The file is copied line by line to a temp file, the copy is
     * handed to m.setDTD and then parsed with DTD validation, and each section is read by its own
     * method. Parsed values are appended to the lists given to the constructor, which m.clearModels
     * empties once the copy has parsed. Returns false, with the models, the document and the
     * DOCTYPE line of the last file left as they were, when f can't be read or parsed.
     */
    public boolean parseFile(File f)
    {
        // Set before anything is read, so realFile names f even when this call returns false.
        realFile = f;
        // Stays empty unless a line of f starts with the DOCTYPE text at column 0; when several
        // lines do, the last one wins.
        String declaration = "";
        //copy the file into a temp file, remembering its DOCTYPE line.
        try
        {
            String line;
            BufferedReader in = new
                BufferedReader(new FileReader(f));
            // createTempFile is static, so calling it through the file field works even while file
            // is still null; every call makes a new temp file.
            file = file.createTempFile("eljconfigtool", "xml");
            PrintWriter out = new PrintWriter(new FileWriter(file));
            line = in.readLine();
            while (line != null)
            {
                // Only a DOCTYPE that begins a line is caught, and a DOCTYPE split over several
                // lines keeps only its first line.
                if (line.startsWith("<!DOCTYPE"))
                {
                    declaration = line + "\n";
                }
                // Every line is copied, the DOCTYPE included; println ends each line with the
                // platform line separator, so the copy's line endings can differ from f's.
                out.println(line);
                line = in.readLine();
            }
            
            in.close();
            out.close();
            // The copy goes to setDTD with a null declaration before parsing starts, so this call
            // happens even when the later parse fails.
            m.setDTD(file, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure while reading f or writing the copy ends here, and the method returns
            // false before a parser is built.
            JOptionPane.showMessageDialog(m,
                    "Error accessing XML File.\nEnsure the file: " +
                    f.getName() + "\n" +
                    "already exists, and is not read-only or write protected."
                    ,
                    "File Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String uri = file.getPath();
        // Validation problems reported during the parse are passed to this handler.
        ErrorHandler errorHandler = new MyErrorHandler();
        //parse the temp copy of the file.
        DOMParser parser = new DOMParser();
        try
        {
            // Validation checks the copy against the DTD named in its DOCTYPE, and with namespaces
            // off, getElementsByTagName matches plain tag names.
            parser.setFeature("http://xml.org/sax/features/validation", true);
            parser.setFeature("http://xml.org/sax/features/namespaces", false);
            parser.setErrorHandler(errorHandler);
            // The copy is read under the user's file name, so errors name that file.
            InputSource source = new InputSource(new FileReader(file));
            // The system ID is also the base for resolving a relative DTD path, so the DTD is
            // looked up beside f rather than beside the temp copy.
            source.setSystemId(f.toURI().toString());
            parser.parse(source);
            // doc and root are replaced only when parse returns normally; a parse exception leaves
            // both as they were.
            doc = parser.getDocument();
            root = doc.getDocumentElement();
            // The DOCTYPE line is kept only after a successful parse, ready for writeOutXML to
            // hand back to setDTD.
            origDeclaration = declaration;
            // Models are cleared only once the new document is in hand, so a parse that throws
            // never empties them; the readers below then append into the cleared models.
            m.clearModels();
            //group the parsing into groups in individual private methods
            //to parse each section (toolbar, menuitems, etc.)
            parseDocumentElem();
            parseLicense();
            parseSpell();
            parseHTML();
            parseSourceEd();
            parseMedia();
            parseHyper();
            parseMenu();
            parseToolbar();
            parseShortCut();
            // Each reader deals with its own missing elements, so a section absent from the file
            // leaves that model untouched and the following readers still run.
            parseRepositories();
            parseAuth();
            parseMisc();

            // Files named default.xml and blank.xml load with no dialog at all, even when errors
            // were recorded; any other file gets the success message only while errorString is
            // still empty.
            if (!f.getName().equals("default.xml") && !f.getName().equals("blank.xml") &&
                errorString.equals(""))
            {
                JOptionPane.showMessageDialog(m, "The parsing of the XML file, \n" +
                    "    " + f.getName() + "," + "\nhas been successfully completed!\n",
                    "Finished File Parsing",
                    JOptionPane.INFORMATION_MESSAGE);
            }
            else if (!f.getName().equals("default.xml") && !f.getName().equals("blank.xml"))
            {
                // The error dialog shows the text collected in errorString, under a header naming
                // f.
                ErrorDialog ed = new ErrorDialog(m, "Parsing Errors", "The Following Errors occured while parsing " + f.getName() + ".\n");

                ed.showDialog(m, errorString);
            }
            // Cleared on both dialog paths so errors from this file are not shown again for the
            // next one.
            errorString = "";
            return true;
        }
        catch(Exception e)
        {
            // Reached when the parser or a reader throws; errorString is cleared and false is
            // returned, with no dialog from here.
            e.printStackTrace();
            errorString = "";
        }
        return false;
    }

    /**
     * Fills docElem, metaElem and linkElem from the head and body. base gives the href of the
     * first base element. title gives the text of the first title element, or "" when there is
     * none. Every meta and link element is appended. setBody runs only when a body element exists,
     * because a missing body throws inside the outer try.
     */
    private void parseDocumentElem()
    {
        NodeList nodes = null; Element e = null;

        try
        {
            //get the <base> element from xml file.
            nodes = root.getElementsByTagName("base");
            e = (Element)nodes.item(0);
            if (e != null)
            {
                // An absent href attribute reads as the empty string, so a base element with no
                // href still sets href to "".
                String href = e.getAttribute("href");
                docElem.setHref(href);
            }

            try
            {
                //get the <title> element from xml file.
                nodes = root.getElementsByTagName("title");
                e = (Element)nodes.item(0);
                // getFirstChild is null for an empty title element, so this throws and the catch
                // sets the title to "", the same result as having no title element.
                String title = e.getFirstChild().getNodeValue();
                docElem.setTitle(title);
            }
            catch(Exception err)
            {
                err.printStackTrace();
                docElem.setTitle("");
            }
            try
            {
                nodes = root.getElementsByTagName("meta");

                for (int i = 0; i < nodes.getLength(); i++)
                {
                    e = (Element)nodes.item(i);
                    // Absent attributes come back as empty strings; the Meta constructor takes its
                    // values in the order http-equiv, content, name.
                    String content = e.getAttribute("content");
                    String httpequiv = e.getAttribute("http-equiv");
                    String name = e.getAttribute("name");
                    //put all the new <meta> elements into metaElem list.
                    metaElem.add(new Meta(httpequiv,content,name));
                }
            }
            catch (NullPointerException exc)
            {
                exc.printStackTrace();
            }
            //all <link> elements
            try
            {
                nodes = root.getElementsByTagName("link");

                for (int i = 0; i < nodes.getLength(); i++)
                {
                    e = (Element)nodes.item(i);
                    // Link takes its values as href, rel, type, which is not the order they are
                    // read in.
                    String href = e.getAttribute("href");
                    String type = e.getAttribute("type");
                    String rel = e.getAttribute("rel");
                    //add the new <link> elements to linkElem list.
                    linkElem.add(new Link(href,rel,type));
                }
            }
            catch (NullPointerException exc)
            {
                exc.printStackTrace();
            }
            //<body> element.
            nodes = root.getElementsByTagName("body");

            // With no body element, item(0) is null and the next line throws into the outer catch;
            // base, title, meta and link are already stored by then.
            e = (Element)nodes.item(0);
            String alink = e.getAttribute("alink");
            String background = e.getAttribute("background");
            String bgColor = e.getAttribute("bgColor");
            String link = e.getAttribute("link");
            String t = e.getAttribute("text");
            String vlink = e.getAttribute("vlink");

            docElem.setBody(alink, background, bgColor, link, t, vlink);
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Appends one License per license element in document order, then sets the splash flag from
     * any splashScreen elements; the outer catch stops both steps on a null.
     */
    private void parseLicense()
    {
        try
        {
        //get license elements from xml.
        NodeList nodes = root.getElementsByTagName("license");

        for(int i = 0; i < nodes.getLength();i++)
        {
            Element e = (Element)nodes.item(i);
            String domain = e.getAttribute("domain");
            String type = e.getAttribute("type");
            String lic = e.getAttribute("licensee");
            String accID = e.getAttribute("accountID");
            String aURL = e.getAttribute("activationURL");
            String exp = e.getAttribute("expiration");
            String forceAc = e.getAttribute("forceActive");
            String key = e.getAttribute("key");
            String prod = e.getAttribute("product");
            String rel = e.getAttribute("release");
            String seats = e.getAttribute("seats");

            //license objects added to licList.
            License l = new License(domain, type, lic, prod, rel, exp, seats, aURL, forceAc, accID, key);
            // The License constructor takes its eleven values in this order: domain, type,
            // licensee, product, release, expiration, seats, activationURL, forceActive,
            // accountID, key.
            licElem.add(l);
        }

        //get splash screen toggle.
        nodes = root.getElementsByTagName("splashScreen");
        // Each splashScreen element overwrites the flag, so when there are several the last one
        // decides.
        licElem.setSplashShown(true); //defaults to true, unless changed by below method.
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Element e = (Element)nodes.item(i);
            try
            {
                // Boolean.valueOf gives true only for "true" in any letter case; "yes", "1" or an
                // empty attribute give false, so a splashScreen element without shown hides the
                // splash unless the DTD supplies a default.
                licElem.setSplashShown(
                                  Boolean.valueOf(e.getAttribute("shown")).booleanValue() );
            }
            catch (Exception exception)
            {
                licElem.setSplashShown(true);
                exception.printStackTrace();
            }
        }
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Reads the first spellCheck element into spellElem; with no such element the first
     * getAttribute throws and spellElem keeps whatever values it had.
     */
    private void parseSpell()
    {
        try
        {
        NodeList nodes = root.getElementsByTagName("spellCheck");
        Element e = (Element)nodes.item(0);
        String b = e.getAttribute("jar");
        spellElem.setJar(b);

        // DOM getAttribute returns "" for an absent attribute, so the flag turns on only for the
        // exact, case-sensitive value "true"; "TRUE" or a missing attribute give false.
        String useNotModified = e.getAttribute("useNotModified");
        if (useNotModified == null)
        {
            spellElem.setUseNotModified(false);
        }
        else if (useNotModified.equals("true"))
        {
            spellElem.setUseNotModified(true);
        }
        else
        {
            spellElem.setUseNotModified(false);
        }

        // Same rule as useNotModified: only the exact value "true" turns the flag on.
        String showOnDownload = e.getAttribute("showOnDownload");
        if (showOnDownload == null)
        {
            spellElem.setShowOnDownload(false);
        }
        else if (showOnDownload.equals("true"))
        {
            spellElem.setShowOnDownload(true);
        }
        else
        {
            spellElem.setShowOnDownload(false);
        }


        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Passes ten htmlFilter attributes as strings to htmlElem.setValue in one call, so a missing
     * htmlFilter leaves all ten unchanged. The wordImport lookup sits outside that try and relies
     * on its own null checks.
     */
    private void parseHTML()
    {
        try
        {
            NodeList nodes = root.getElementsByTagName("htmlFilter");
            Element e = (Element)nodes.item(0);

            String wrap = e.getAttribute("wrapLength");
            String logical = e.getAttribute("logicalEmphasis");
            String uppercaseTags = e.getAttribute("uppercaseTags");
            String uppercaseAttributes = e.getAttribute("uppercaseAttributes");
            String removeFontTags = e.getAttribute("removeFontTags");
            String quoteMarks = e.getAttribute("quoteMarks");
            String outX = e.getAttribute("outputXML");
            String outXH = e.getAttribute("outputXHTML");
            String iC = e.getAttribute("indentContent");
            String cEn = e.getAttribute("characterEncoding");
            // The argument order must match setValue's parameter order; writeOutXML reads the
            // values back through separate getters.
            htmlElem.setValue(wrap, logical, uppercaseTags, uppercaseAttributes,
                              removeFontTags, quoteMarks, outX, outXH, iC, cEn);
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }

        NodeList nodes = root.getElementsByTagName("wordImport");
        Element e = (Element)nodes.item(0);
        // A missing wordImport element leaves the style option as it was, and nothing here can
        // throw because this part has no catch.
        if ((e != null) && (htmlElem != null))
        {
            htmlElem.setStyleOption(
                e.getAttribute("styleOption")
            );
        }

    }

    /**
     * Stores showBodyOnly from the first sourceEditor element as a string; writeOutXML writes back
     * String.valueOf(getBodyOnly()).
     */
    private void parseSourceEd()
    {
        try
        {
            //get the <sourceEditor> element from xml file.
            NodeList nodes = root.getElementsByTagName("sourceEditor");
            Element e = (Element)nodes.item(0);
            //get the 'showBodyOnly' attribute of the element.
            sourceEdElem.setBodyOnly(e.getAttribute("showBodyOnly"));
        }
        catch (NullPointerException exc)
        {
            // This reader prints a one-line message instead of a stack trace.
            System.err.println("Missing or invalid showBodyOnly setting.");
        }
    }


    /**
     * Fills mediaElem in four independent steps, each with its own catch, so a missing part skips
     * only that step: the image permission flags, the upload target, the upload form data and the
     * image list.
     */
    private void parseMedia()
    {
        NodeList nodes = null; Element e = null;

        try
        {
            nodes = root.getElementsByTagName("imageList");
            e = (Element)nodes.item(0);
            // The permission flags come from the first images element anywhere in the document.
            Element images = (Element)root.getElementsByTagName("images").item(0);
            // Each flag is true unless its attribute is exactly "false". A missing images element
            // or a missing attribute gives true, and "FALSE" also gives true because equals is
            // case-sensitive.
            mediaElem.setLocalAllowed(images == null || !images.getAttribute("allowLocalImages").equals("false"));
            mediaElem.setURLAllowed(images == null || !images.getAttribute("allowUserSpecified").equals("false"));

        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }

        try
        {
            //get <httpImageUpload> element from xml file.
            nodes = root.getElementsByTagName("httpImageUpload");
            e = (Element)nodes.item(0);

            // setHTTPUpload takes base first and href second, the reverse of the order read here.
            String href = e.getAttribute("href");
            String base = e.getAttribute("base");
            //set the base and href settings for http image uploading.
            mediaElem.setHTTPUpload(base, href);
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }

        try
        {
            //get <httpUploadData> elements from xml file.
            nodes = root.getElementsByTagName("httpUploadData");
            // Every httpUploadData element is appended wherever it sits; on save they are all
            // nested inside httpImageUpload.
            for (int i = 0; i < nodes.getLength(); i++)
            {
                e = (Element)nodes.item(i);
                //add the upload data values into dataList.
                mediaElem.addData(new UploadData(e.getAttribute("name"),
                                        e.getAttribute("data")));
            }
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }

        try
        {
            //get the list of image elements from xml file.
            nodes = root.getElementsByTagName("image");

            // Tag matching uses the full name, so this finds only elements named image and not
            // images or imageList.
            for(int i = 0; i < nodes.getLength();i++)
            {
                e = (Element)nodes.item(i);
                String width = e.getAttribute("width");
                String vspace = e.getAttribute("vspace");
                String title = e.getAttribute("title");
                String src = e.getAttribute("src");
                String name = e.getAttribute("name");
                String hspace = e.getAttribute("hspace");
                String height = e.getAttribute("height");
                String description = e.getAttribute("description");
                String border = e.getAttribute("border");
                String alt = e.getAttribute("alt");
                String align = e.getAttribute("align");

                //create a new image object and add it to mediaElem.
                Image im = new Image(width, vspace, title, src, name, hspace,
                                    height, description, border, alt, align);
                mediaElem.add(im);
            }
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Appends every hyperlink element to hyperElem and every mailtolink element to mailElem, each
     * in its own try so a failure in one list keeps the other.
     */
    private void parseHyper()
    {
        NodeList nodes = null; Element e = null;

        try
        {
            nodes = root.getElementsByTagName("hyperlink");
            for (int i = 0; i < nodes.getLength(); i++)
            {
                e = (Element)nodes.item(i);
                String title = e.getAttribute("title");
                String description = e.getAttribute("description");
                String href = e.getAttribute("href");
                String target = e.getAttribute("target");

                // The four-argument constructor takes title, target, href, description, so target
                // and description trade places compared with the reads above.
                HyperLink h = new HyperLink(title, target, href, description);
                hyperElem.add(h);
            }
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }

        try
        {
            nodes = root.getElementsByTagName("mailtolink");
            for (int i = 0; i < nodes.getLength(); i++)
            {
                e = (Element)nodes.item(i);
                String description = e.getAttribute("description");
                // The stored href drops the scheme: "mailto:sales" becomes "sales", because
                // substring(7) skips the seven characters of "mailto:". writeOutXML adds the
                // prefix back, so an href read without it gains it on save.
                String href = e.getAttribute("href");
                //strip the leading "mailto:"
                if (href.startsWith("mailto:"))
                    href = href.substring(7);
                //hyperlink objects created and added to mailElem
                HyperLink m = new HyperLink(href, description);
                // Mail links use the two-argument constructor, which has no title or target.
                mailElem.add(m);
            }
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Reads the About flag from the first menuBar element, then builds one MenuItem per menu
     * element in document order. Each direct child element of a menu becomes one label: separators
     * become the "< Menu Separator >" sentinel and every other child is mapped by its name
     * attribute, whatever its tag. All of a menu's labels go through menuElem.add(m, label) before
     * the menu itself goes through menuElem.add(m).
     */
    private void parseMenu()
    {
        NodeList nodes = null;
        Element e = null;
        String name, Aname;
        MenuItem m;

        //menubar element
        try
        {
            nodes = root.getElementsByTagName("menuBar");
            e = (Element)nodes.item(0);
            String showAboutDialog = null;
            showAboutDialog = e.getAttribute("showAboutMenu");
            // Only the exact value "true" shows the About menu; an absent attribute reads as ""
            // and gives false.
            if (showAboutDialog == null)
            {
                realMenuElem.setAboutDialog(false);
            }
            else if (showAboutDialog.equals("true"))
            {
                realMenuElem.setAboutDialog(true);
            }
            else
            {
                realMenuElem.setAboutDialog(false);
            }
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }

        e = null;

        //menu element
        try
        {
            nodes = root.getElementsByTagName("menu");

            NodeList children = null;

            for (int i = 0; i < nodes.getLength();i++)
            {
                // e is reused for the children below, but each menu is fetched from nodes again,
                // so the outer loop is not affected.
                e = (Element)nodes.item(i);
                name = e.getAttribute("name");
                // The menu's name attribute becomes the MenuItem name, which writeOutXML writes
                // back unchanged.
                m = new MenuItem(name);
                //now can get the menuItem and menuItemGroup elements
                children = e.getChildNodes();
                //must loop through each element to get its 'name' attribute.
                for (int j = 0; j < children.getLength();j++)
                {
                    // getChildNodes returns only direct children, including the whitespace text
                    // nodes between elements, which this check skips.
                    if (children.item(j) instanceof Element)
                    {
                        e = (Element)children.item(j);
                        // This sentinel must match the text writeOutXML compares against to write
                        // a menuSeparator back.
                        if (e.getNodeName().equals("menuSeparator"))
                        {
                            menuElem.add(m, "< Menu Separator >");
                        }
                        else
                        {
                            // The child's tag (menuItem, menuItemGroup or submenu) is not kept;
                            // writeOutXML chooses the tag again from the label alone, so "mnuList"
                            // becomes "List" and is saved as a menuItemGroup.
                            Aname = e.getAttribute("name");
                            // The labels produced here are the same vocabulary writeOutXML maps
                            // back to names, so a label changed on one side has to change on the
                            // other. Names with no entry lose a leading "mnu":
                            // "mnuCut" becomes "Cut" and is saved again as "mnu" + "Cut".
                            if (Aname.equals("mnuSelectAll"))
                                menuElem.add(m, "Select All");
                            else if (Aname.equals("mnuInsTable"))
                                menuElem.add(m, "Insert Table");
                            else if (Aname.equals("mnuInsRowCol"))
                                menuElem.add(m, "Insert Row or Column");
                            else if (Aname.equals("mnuInsCell"))
                                menuElem.add(m, "Insert Cell");
                            else if (Aname.equals("mnuDelRow"))
                                menuElem.add(m, "Delete Row");
                            else if (Aname.equals("mnuDelCol"))
                                menuElem.add(m, "Delete Column");
                            else if (Aname.equals("mnuDelCell"))
                                menuElem.add(m, "Delete Cell");
                            else if (Aname.equals("mnuPropCell"))
                                menuElem.add(m, "Cell Properties");
                            else if (Aname.equals("mnuPropTable"))
                                menuElem.add(m, "Table Properties");
                            else if (Aname.equals("mnuImageLocal"))
                                menuElem.add(m, "Local Image");
                            else if (Aname.equals("mnuImageServer"))
                                menuElem.add(m, "Server Library Image");
                            else if (Aname.equals("mnuSourceView"))
                                menuElem.add(m, "View Source");
                            else if (Aname.equals("mnuFrameView"))
                                menuElem.add(m, "Window View");
                            else if (Aname.equals("mnuHLink"))
                                menuElem.add(m, "Hyperlink");
                            else if (Aname.equals("mnuHRule"))
                                menuElem.add(m, "Horizontal Line");
                            else if (Aname.equals("mnuStyle"))
                                menuElem.add(m, "Style");
                            else if (Aname.equals("mnuFontFace"))
                                menuElem.add(m, "Font");
                            else if (Aname.equals("mnuFontSize"))
                                menuElem.add(m, "Size");
                            else if (Aname.equals("mnuBold"))
                                menuElem.add(m, "Bold");
                            else if (Aname.equals("mnuItalic"))
                                menuElem.add(m, "Italic");
                            else if (Aname.equals("mnuUnderline"))
                                menuElem.add(m, "Underline");
                            else if (Aname.equals("mnuIncreaseIndent"))
                                menuElem.add(m, "Increase Indent");
                            else if (Aname.equals("mnuDecreaseIndent"))
                                menuElem.add(m, "Decrease Indent");
                            else if (Aname.equals("mnuList"))
                                menuElem.add(m, "List");
                            else if (Aname.equals("mnuAlign"))
                                menuElem.add(m, "Align");
                            else if (Aname.equals("mnuSaveAs"))
                                menuElem.add(m, "Save As");
                            else if (Aname.equals("mnuWordCount"))
                                menuElem.add(m, "Word Count");
                            else if (Aname.equals("mnuSplit"))
                                menuElem.add(m, "Split Cell");
                            else if (Aname.equals("mnuMerge"))
                                menuElem.add(m, "Merge Cells");
                            else if (Aname.equals("mnuGridlines"))
                                menuElem.add(m, "Show/Hide Gridlines");
                            else if (Aname.equals("mnuScript"))
                                menuElem.add(m, "Super/Sub Script Text");
                            else if (Aname.equals("mnuPropList"))
                                menuElem.add(m, "Edit List Properties");
                            else if (Aname.equals("mnuPropRow"))
                                menuElem.add(m, "Row Properties");
                            else if (Aname.equals("mnuPropCol"))
                                menuElem.add(m, "Column Properties");
                            else if (Aname.equals("mnuColor"))
                                menuElem.add(m, "Text Color");
                            else if (Aname.equals("mnuHighlightColor"))
                                menuElem.add(m, "Text Highlighter Color");
                            else if (Aname.equals("mnuStrike"))
                                menuElem.add(m, "Strikethrough Text");
                            else if (Aname.equals("mnuRemoveFormatting"))
                                menuElem.add(m, "Remove Formatting");
                            else if (Aname.equals("Font Submenu"))
                                menuElem.add(m, "Font Submenu");
                            else if (Aname.equals("Style Submenu"))
                                menuElem.add(m, "Style Submenu");
                            else if (Aname.equals("Size Submenu"))
                                menuElem.add(m, "Size Submenu");
                            else
                                menuElem.add(m, Aname.startsWith("mnu") ? Aname.substring(3) : Aname);
                        }
                    }
                }
                // Runs once per menu, after every label of that menu has been added.
                menuElem.add(m);
            }
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Reads the first commandToolbar and the first formatToolbar the same way, each in its own
     * try. Separators become the string "sep", buttons and button groups become their name, and a
     * combo box becomes a ComboBoxItem passed to addCombo plus its name in the list. Child
     * elements with any other tag are skipped. A combo named tlbSize, tlbFace or tlbStyle also
     * sets the matching static flag on MainFrame.
     */
    private void parseToolbar()
    {
        NodeList nodes = null;
        Element e = null;

        try
        {
            nodes = root.getElementsByTagName("commandToolbar");
            String name;
            NodeList children = null;
            // With no commandToolbar, item(0) is null and getChildNodes throws, so nothing is
            // added to commandElem while the format toolbar is still read.
            e = (Element)nodes.item(0);

            //we want to determine its children elements
            children = e.getChildNodes();

            for (int j = 0; j < children.getLength();j++)
            {
                if (children.item(j) instanceof Element)
                {
                    e = (Element)children.item(j);

                    // writeOutXML turns this "sep" marker back into a toolbarSeparator.
                    if (e.getNodeName().equals("toolbarSeparator"))
                        commandElem.add("sep");
                    else if ((e.getNodeName().equals("toolbarButton"))
                          || (e.getNodeName().equals("toolbarButtonGroup")))
                        commandElem.add(e.getAttribute("name"));
                    else if (e.getNodeName().equals("toolbarComboBox"))
                    {
                        //need to step through the children of this element
                        name = e.getAttribute("name");
                        // Only comboBoxItem children count, and each adds its text and name, in
                        // that order, to the ComboBoxItem.
                        ComboBoxItem item = new ComboBoxItem(name);
                        NodeList ComboChildren = null;

                        ComboChildren = e.getChildNodes();
                        for (int k = 0; k < ComboChildren.getLength(); k++)
                        {
                            if (ComboChildren.item(k) instanceof Element)
                            {
                                e = (Element)ComboChildren.item(k);
                                if (e.getNodeName().equals("comboBoxItem"))
                                {
                                    //add each item into the ComboBoxItem object
                                    item.add(
                                        e.getAttribute("text"),
                                        e.getAttribute("name") );
                                }
                            }
                        }
                        // Both the definition and the name are stored, so the name keeps its place
                        // in the toolbar order while writeOutXML fetches the items later with
                        // getComboItem(name).
                        commandElem.addCombo(item);
                        commandElem.add(name);
                        // These MainFrame flags are only set to true here; MainFrame clears them before each load.
                        if (name.equals("tlbSize"))
                            MainFrame.sizeOK = true;
                        else if (name.equals("tlbFace"))
                            MainFrame.faceOK = true;
                        else if (name.equals("tlbStyle"))
                            MainFrame.styleOK = true;
                    }
                }
            }
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }

        try
        {
            nodes = root.getElementsByTagName("formatToolbar");
            String name;
            NodeList children = null;
            // Same logic as the command toolbar, filling formatElem; a combo in either toolbar
            // sets the same MainFrame flags.
            e = (Element)nodes.item(0);

            //we want to determine its children elements
            children = e.getChildNodes();

            for (int j = 0; j < children.getLength();j++)
            {
                if (children.item(j) instanceof Element)
                {
                    e = (Element)children.item(j);

                    if (e.getNodeName().equals("toolbarSeparator"))
                        formatElem.add("sep");
                    else if ((e.getNodeName().equals("toolbarButton"))
                          || (e.getNodeName().equals("toolbarButtonGroup")))
                        formatElem.add(e.getAttribute("name"));
                    else if (e.getNodeName().equals("toolbarComboBox"))
                    {
                        name = e.getAttribute("name");
                        ComboBoxItem item = new ComboBoxItem(name);
                        NodeList ComboChildren = null;

                        ComboChildren = e.getChildNodes();
                        for (int k = 0; k < ComboChildren.getLength(); k++)
                        {
                            if (ComboChildren.item(k) instanceof Element)
                            {
                                e = (Element)ComboChildren.item(k);
                                if (e.getNodeName().equals("comboBoxItem"))
                                {
                                    item.add(
                                        e.getAttribute("text"),
                                        e.getAttribute("name") );
                                }
                            }
                        }
                        formatElem.addCombo(item);
                        formatElem.add(name);
                        if (name.equals("tlbSize"))
                            MainFrame.sizeOK = true;
                        else if (name.equals("tlbFace"))
                            MainFrame.faceOK = true;
                        else if (name.equals("tlbStyle"))
                            MainFrame.styleOK = true;
                    }
                }
            }
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Reads the direct children of the first shrtMenu element into shrtCutElem. shrtMenuSeparator
     * becomes the "< Menu Separator >" sentinel, and every other element adds its name attribute
     * unchanged, with no label mapping as menus have.
     */
    private void parseShortCut()
    {
        NodeList nodes = null; Element e = null;

        try
        {
            nodes = root.getElementsByTagName("shrtMenu");
            NodeList children = null;
            // With no shrtMenu element, the next call throws and nothing is added to shrtCutElem.
            e = (Element)nodes.item(0);

            //we want to determine its children elements
            children = e.getChildNodes();

            for (int j = 0; j < children.getLength();j++)
            {
                if (children.item(j) instanceof Element)
                {
                    e = (Element)children.item(j);
                    if (e.getNodeName().equals("shrtMenuSeparator"))
                        shrtCutElem.add("< Menu Separator >");
                    else
                        shrtCutElem.add(e.getAttribute("name"));
                }
            }
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Sets the tab view setting from the tabPlacement attribute of the first wysiwygEditor
     * element, using "off" when there is no such element.
     */
    private void parseMisc()
    {
        try
        {
            NodeList tabViewNodes = root.getElementsByTagName("wysiwygEditor");
            if (tabViewNodes == null)
                misc.setTabViewSetting("off");
            else
            {
                // item(0) is null on an empty NodeList, which is how a missing element reaches the
                // "off" branch.
                Element tabViewElem = (Element)tabViewNodes.item(0);
                if (tabViewElem == null)
                    misc.setTabViewSetting("off");
                else
                {
                    // An element without tabPlacement passes along "", or a DTD default, since the
                    // parser validates.
                    String placement = tabViewElem.getAttribute("tabPlacement");
                    misc.setTabViewSetting(placement);
                }
            }
        }
        catch (NullPointerException exc)
        {
            exc.printStackTrace();
        }
    }

    //method to write the objects defined here to the xml file.
    public void writeOutXML(String file)
    {
        //build a new root element from the settings and replace the old one
        try
        {
            boolean empty = false;
            Element oldRoot = null;
            try
            {
                // With no earlier successful parse doc is null; this lookup's exception is caught,
                // but createElement below then throws into the outer catch, which shows the
                // write-failure dialog.
                oldRoot = doc.getDocumentElement();
            }
            catch (NullPointerException exc)
            {
                exc.printStackTrace();
            }

            // Every setting is rebuilt into this new root from the models and nothing is copied
            // from the old root, so elements the readers do not pick up are not in the saved file.
            Element newRoot = doc.createElement("editLiveForJava");

            Element document = doc.createElement("document");
            newRoot.appendChild(document);
            //********* document/html
            Element html = doc.createElement("html");

            //********* document/html/head
            Element head = doc.createElement("head");

            //<base> element.
            if (docElem.getHref() != null && !docElem.getHref().equals(""))
            {
                // base is written only for a non-empty href, so a file with no base stays without
                // one.
                Element base = doc.createElement("base");
                base.setAttribute("href", docElem.getHref());
                head.appendChild(base);
            }

            //<title> element.
            String titl = docElem.getTitle();
            // An empty title leaves out the title element, which parseDocumentElem reads back as
            // "".
            if (!titl.equals(""))
            {
                Element title = doc.createElement("title");
                title.appendChild(doc.createTextNode(docElem.getTitle()));
                head.appendChild(title);
            }

            //<link> elements.
            Link[] temp = linkElem.getList();
            for (int i = 0; i < temp.length; i++)
            {
                Element link = doc.createElement("link");
                link.setAttribute("type",temp[i].getType());
                link.setAttribute("rel", temp[i].getRel());
                link.setAttribute("href", temp[i].getHref());

                head.appendChild(link);
            }

            //<meta> elements.
            Meta[] temp2 = metaElem.getList();
            for (int i = 0; i < temp2.length; i++)
            {
                Element meta = doc.createElement("meta");
                meta.setAttribute("content", temp2[i].getContent());
                // A meta entry gets http-equiv when that is non-empty and name otherwise, never
                // both, and content is always written. For example, http-equiv "" and name
                // "author" write content and name only.
                if (!temp2[i].gethttp().equals(""))
                    meta.setAttribute("http-equiv",temp2[i].gethttp());
                else
                    meta.setAttribute("name",temp2[i].getName());
                head.appendChild(meta);
            }

            //document/html/head
            html.appendChild(head);

            //********* document/html/body
            //need to check if <body> is set.
            if (docElem.isBodySet())
            {
                // body is written only when isBodySet is true, so a file with no body element
                // stays without one after a save.
                Element body= doc.createElement("body");
                body.setAttribute("vlink",docElem.getvlink());
                body.setAttribute("link",docElem.getlink());
                body.setAttribute("text",docElem.gettext());
                body.setAttribute("bgColor",docElem.getbgColor());
                body.setAttribute("background",docElem.getbackground());
                body.setAttribute("alink",docElem.getalink());
                html.appendChild(body);
            }

            //document/html
            document.appendChild(html);
            //document
            //create the <lorvoriaLicenses> element.
            Element license = doc.createElement("lorvoriaLicenses");

            //create each <license> element and add to <lorvoriaLicenses> element.
            License [] lic = licElem.getLicenses();
            // Licenses are written in list order, including any appended by parseLICFile, under
            // the same eleven attribute names parseLicense reads.
            for (int i = 0; i < lic.length; i++)
            {
                Element licen = doc.createElement("license");
                License l = lic[i];
                licen.setAttribute("product",l.getproduct());
                licen.setAttribute("release",l.getrelease());
                licen.setAttribute("domain",l.getDomain());
                licen.setAttribute("expiration",l.getexpiration());
                licen.setAttribute("type",l.getType());
                licen.setAttribute("seats",l.getseats());
                licen.setAttribute("licensee", l.getLicensee());
                licen.setAttribute("activationURL",l.getactivationURL());
                licen.setAttribute("forceActive",l.getforceActivation());
                licen.setAttribute("accountID",l.getaccId());
                licen.setAttribute("key",l.getkey());
                license.appendChild(licen);
            }
            //editLiveForJava/lorvoriaLicenses
            newRoot.appendChild(license);
            //editLiveForJava/splashScreen
            Element splashScreen = doc.createElement("splashScreen");
            // String.valueOf writes "true" or "false", which Boolean.valueOf in parseLicense reads
            // back as the same value.
            splashScreen.setAttribute("shown", String.valueOf(licElem.getSplashShown()) );
            newRoot.appendChild(splashScreen);
            //<spellCheck> element
            String useNotMod;
            // The spell flags are written as the literal "true" or "false", the values parseSpell
            // tells apart.
            if (spellElem.getUseNotModified())
                useNotMod = "true";
            else
                useNotMod = "false";
            String showOnDLD;
            if (spellElem.getShowOnDownload())
                showOnDLD = "true";
            else
                showOnDLD = "false";
            //editLiveForJava/spellCheck
            Element spellCheck = doc.createElement("spellCheck");
            spellCheck.setAttribute("jar",spellElem.getJar());
            spellCheck.setAttribute("useNotModified", useNotMod);
            spellCheck.setAttribute("showOnDownload", showOnDLD);
            newRoot.appendChild(spellCheck);
            //HTML Filter
            //editLiveForJava/htmlFilter
            Element htmlFilter = doc.createElement("htmlFilter");
            // Concatenating "" turns each getter result into a string whatever its type;
            // wrapLength and characterEncoding are passed as they are.
            htmlFilter.setAttribute("wrapLength",htmlElem.getWrap());
            htmlFilter.setAttribute("logicalEmphasis",htmlElem.getlogical()+ "");
            htmlFilter.setAttribute("uppercaseTags",htmlElem.getuppercaseTags() + "");
            htmlFilter.setAttribute("uppercaseAttributes",
                                    htmlElem.getuppercaseAttributes() + "");
            htmlFilter.setAttribute("removeFontTags",htmlElem.getremoveFontTags() + "");
            htmlFilter.setAttribute("quoteMarks",htmlElem.getquoteMarks() + "");
            htmlFilter.setAttribute("outputXML",htmlElem.getoutXML() + "");
            htmlFilter.setAttribute("outputXHTML",htmlElem.getoutXHTML() + "");
            htmlFilter.setAttribute("indentContent",htmlElem.getident() + "");
            htmlFilter.setAttribute("characterEncoding",htmlElem.getcharEncod());
            newRoot.appendChild(htmlFilter);

            //SourceEditor then add source ed element to xml file.
            Element sourceEditor = doc.createElement("sourceEditor");
            //editLiveForJava/sourceEditor
            sourceEditor.setAttribute("showBodyOnly",
                                        String.valueOf(sourceEdElem.getBodyOnly()));
            newRoot.appendChild(sourceEditor);

            //misc data.
            //editLiveForJava/wysiwygEditor
            Element wysiwyg = doc.createElement("wysiwygEditor");
            // Written on every save, so once saved the file always has wysiwygEditor and parseMisc
            // reads back the stored setting instead of falling back to "off".
            wysiwyg.setAttribute("tabPlacement", misc.getTabViewSetting());
            newRoot.appendChild(wysiwyg);

            //editLiveForJava/wordImport
            Element wordImport = doc.createElement("wordImport");
            // wordImport is written even when parseHTML found none, carrying whatever
            // getStyleOption returns.
            wordImport.setAttribute("styleOption", htmlElem.getStyleOption());
            newRoot.appendChild(wordImport);

            //Media Settings
            //editLiveForJava/mediaSettings
            Element media = doc.createElement("mediaSettings");

            //editLiveForJava/mediaSettings/images
            Element images = doc.createElement("images");
            // Both flags are always written, so after a save only the stored value "false" turns
            // either one off, as parseMedia expects.
            images.setAttribute("allowLocalImages", String.valueOf(mediaElem.getLocalAllowed()));
            images.setAttribute("allowUserSpecified", String.valueOf(mediaElem.getURLAllowed()));
            media.appendChild(images);

            //<httpImageUpload> element for media settings.
            String s = mediaElem.getHref() + mediaElem.getBase();
            // Concatenating href and base tests both at once. The element appears when either is
            // non-empty, and when both are empty no upload data are written either. For example,
            // href "" and base "/img" give "/img", so the element is written.
            if (!s.equals(""))
            {
                Element httpFileUpload = doc.createElement("httpImageUpload");
                httpFileUpload.setAttribute("href",mediaElem.getHref());
                httpFileUpload.setAttribute("base",mediaElem.getBase());
                images.appendChild(httpFileUpload);

                //<httpUploadData> element for media settings.
                UploadData[] dataList = mediaElem.getDataList();
                if (dataList.length > 0)
                {
                    for (int i = 0; i < dataList.length;i++)
                    {
                        Element data = doc.createElement("httpUploadData");
                        data.setAttribute("name", dataList[i].getName());
                        data.setAttribute("data", dataList[i].getData());
                        // Upload data are nested in httpImageUpload; parseMedia finds them by tag
                        // name wherever they sit.
                        httpFileUpload.appendChild(data);
                    }
                }
            }
            //<imageList> element for media settings.
            int sizeImList = mediaElem.getList().length;
            // An empty image list writes no imageList element at all.
            if (sizeImList > 0)
            {
                Element imageList = doc.createElement("imageList");
                Image [] im = mediaElem.getList();
                for (int i = 0; i < im.length; i++)
                {
                    Element image = doc.createElement("image");
                    image.setAttribute("width",im[i].getWidth());
                    image.setAttribute("vspace",im[i].getVSpace());
                    image.setAttribute("title",im[i].getTitle());
                    image.setAttribute("src",im[i].getSrc());
                    image.setAttribute("name",im[i].getName());
                    image.setAttribute("hspace",im[i].getHSpace());
                    image.setAttribute("height",im[i].getHeight());
                    image.setAttribute("description",im[i].getDesc());
                    image.setAttribute("border",im[i].getBorder());
                    image.setAttribute("alt",im[i].getAlt());
                    image.setAttribute("align",im[i].getAlign());
                    imageList.appendChild(image);
                }
                images.appendChild(imageList);
            }
            // Only repositories whose getImages is true go under images, and webdav is added only
            // when at least one qualifies, so no empty webdav element is written.
            if (reps.getAll().size() > 0)
            {
                Element webdav = doc.createElement("webdav");
                for (Iterator i = reps.getAll().iterator(); i.hasNext();)
                {
                    Repository r = (Repository)i.next();
                    if (r.getImages())
                    {
                        Element rep = doc.createElement("repository");
                        rep.setAttribute("name",r.getName());
                        rep.setAttribute("baseDir",r.getBaseDir());
                        rep.setAttribute("defaultDir",r.getDefaultDir());
                        rep.setAttribute("webDAVBaseURL",r.getRelPath());
                        webdav.appendChild(rep);
                    }
                }
                if (webdav.getChildNodes().getLength() > 0)
                {
                    images.appendChild(webdav);
                }
            }


            // mediaSettings is always appended and holds at least the images element with its two
            // flags.
            newRoot.appendChild(media);
            //Hyperlinks
            //editLiveForJava/hyperlinks
            Element hyperlinks = doc.createElement("hyperlinks");
            HyperLink[] h = hyperElem.getList();
            if (h.length>0)
            {
                //editLiveForJava/hyperlinks/hyperlinkList
                Element hyperlinkList = doc.createElement("hyperlinkList");
                for (int i = 0; i < h.length; i++)
                {
                    //editLiveForJava/hyperlinks/hyperlinkList/hyperlink(s)
                    Element hyperlink = doc.createElement("hyperlink");
                    hyperlink.setAttribute("title", h[i].getTitle());
                    hyperlink.setAttribute("target", h[i].getTarget());
                    hyperlink.setAttribute("href", h[i].getHref());
                    hyperlink.setAttribute("description",h[i].getDescription());
                    hyperlinkList.appendChild(hyperlink);
                }
                hyperlinks.appendChild(hyperlinkList);
            }
            // This local array hides the static frame field for the rest of the try block; the
            // outer catch is outside that block and still uses the frame.
            HyperLink[] m = mailElem.getList();
            if (m.length>0)
            {
                //editLiveForJava/hyperlinks/mailtoList
                Element mailtoList = doc.createElement("mailtoList");
                for (int i = 0; i < m.length; i++)
                {
                    //editLiveForJava/hyperlinks/mailtoList/mailtolink(s)
                    Element mailtolink = doc.createElement("mailtolink");
                    // Restores the "mailto:" prefix that parseHyper strips.
                    mailtolink.setAttribute("href","mailto:"+m[i].getHref());
                    mailtolink.setAttribute("description",m[i].getDescription());
                    mailtoList.appendChild(mailtolink);
                }
                hyperlinks.appendChild(mailtoList);
            }

            // Repositories with getHyperlinks go in a second webdav element under hyperlinks. A
            // repository flagged for both is written in both places, and parseRepository reads
            // each copy back as a separate Repository flagged only for its own section.
            if (reps.getAll().size() > 0)
            {
                Element webdav = doc.createElement("webdav");
                for (Iterator i = reps.getAll().iterator(); i.hasNext();)
                {
                    Repository r = (Repository)i.next();
                    if (r.getHyperlinks())
                    {
                        Element rep = doc.createElement("repository");
                        rep.setAttribute("name",r.getName());
                        rep.setAttribute("baseDir",r.getBaseDir());
                        rep.setAttribute("defaultDir",r.getDefaultDir());
                        rep.setAttribute("webDAVBaseURL",r.getRelPath());
                        webdav.appendChild(rep);
                    }
                }
                if (webdav.getChildNodes().getLength() > 0)
                {
                    hyperlinks.appendChild(webdav);
                }
            }
            newRoot.appendChild(hyperlinks);

            //authentication
            Element authEl = doc.createElement("authentication");
            Iterator iter = auth.iterator();

            while (iter.hasNext())
            {
                // One realm element per Authorization, in list order. realm is written whenever it
                // is non-null, even if empty, while username, password and domain are left out
                // when empty.
                Element child = doc.createElement("realm");
                Authorization a = (Authorization)iter.next();
                if (a.getRealm() != null)
                {
                    child.setAttribute("realm", a.getRealm());
                }
                if (a.getUsername() != null && !a.getUsername().equals(""))
                {
                    child.setAttribute("username", a.getUsername());
                }
                if (a.getPassword() != null && !a.getPassword().equals(""))
                {
                    child.setAttribute("password", a.getPassword());
                }
                if (a.getDomain() != null && !a.getDomain().equals(""))
                {
                    child.setAttribute("domain", a.getDomain());
                }
                authEl.appendChild(child);
            }

            // Each loop pass appends exactly one child, so this holds whenever auth is non-empty;
            // an empty list writes no authentication element.
            if (authEl.getChildNodes().getLength() > 0)
            {
                newRoot.appendChild(authEl);
            }

            //menuBar
            //editLiveForJava/menuBar
            Element menuBar = doc.createElement("menuBar");
            boolean aboutDialog = realMenuElem.getAboutDialog();
            if (aboutDialog)
                menuBar.setAttribute("showAboutMenu","true");
            else
                menuBar.setAttribute("showAboutMenu","false");
            //get the array that stores the list of menus.
            Object [] mn = menuElem.getMenuItems();
            // Turns each menu's labels back into elements: separators, five labels written as
            // menuItemGroup, the three submenu labels written as they are, Style, Font and Size as
            // submenus with mnu names, and everything else as a menuItem through the table below.
            for (int i = 0; i < mn.length;i++)
            {
                MenuItem mnu = (MenuItem)mn[i];
                //editLiveForJava/menuBar/menu(s)
                Element menu = doc.createElement("menu");
                menu.setAttribute("name",mnu.getName());
                Object [] has = mnu.getHasList();
                for (int j = 0; j < has.length; j++)
                {
                    // Concatenating "" gives each entry's string form, which is what the label
                    // comparisons test.
                    String str = has[j] + "";
                    if (str.equals("< Menu Separator >"))
                    {
                        //editLiveForJava/menuBar/menu/menuSeparator(s)
                        Element menuSep = doc.createElement("menuSeparator");
                        menu.appendChild(menuSep);
                    }
                    else if (str.equals("View Source"))
                    {
                        //editLiveForJava/menuBar/menu/menuItemGroup(s)
                        Element menuItemGroup = doc.createElement("menuItemGroup");
                        menuItemGroup.setAttribute("name","mnuSourceView");
                        menu.appendChild(menuItemGroup);
                    }
                    else if (str.equals("Window View"))
                    {
                        //editLiveForJava/menuBar/menu/menuItemGroup(s)
                        Element menuItemGroup = doc.createElement("menuItemGroup");
                        menuItemGroup.setAttribute("name","mnuFrameView");
                        menu.appendChild(menuItemGroup);
                    }
                    else if (str.equals("List"))
                    {
                        //editLiveForJava/menuBar/menu/menuItemGroup(s)
                        Element menuItemGroup = doc.createElement("menuItemGroup");
                        menuItemGroup.setAttribute("name","mnuList");
                        menu.appendChild(menuItemGroup);
                    }
                    else if (str.equals("Align"))
                    {
                        //editLiveForJava/menuBar/menu/menuItemGroup(s)
                        Element menuItemGroup = doc.createElement("menuItemGroup");
                        menuItemGroup.setAttribute("name","mnuAlign");
                        menu.appendChild(menuItemGroup);
                    }
                    else if (str.equals("Super/Sub Script Text"))
                    {
                        //editLiveForJava/menuBar/menu/menuItemGroup(s)
                        Element menuItemGroup = doc.createElement("menuItemGroup");
                        menuItemGroup.setAttribute("name","mnuScript");
                        menu.appendChild(menuItemGroup);
                    }
                    else if (str.equals("Font Submenu") || str.equals("Style Submenu") || str.equals("Size Submenu"))
                    {
                        //editLiveForJava/menuBar/menu/submenu(s)
                        Element submenu = doc.createElement("submenu");
                        // The submenu name is the label itself, such as "Font Submenu", which
                        // parseMenu maps back to the same label.
                        submenu.setAttribute("name", str);
                        menu.appendChild(submenu);
                    }
                    else if (str.equals("Style"))
                    {
                        //editLiveForJava/menuBar/menu/submenu(s)
                        Element menuItemGroup = doc.createElement("submenu");
                        // Style, Font and Size are written as submenu elements named mnuStyle,
                        // mnuFontFace and mnuFontSize, the names parseMenu maps to these labels.
                        menuItemGroup.setAttribute("name","mnuStyle");
                        menu.appendChild(menuItemGroup);
                    }
                    else if (str.equals("Font"))
                    {
                        //editLiveForJava/menuBar/menu/submenu(s)
                        Element menuItemGroup = doc.createElement("submenu");
                        menuItemGroup.setAttribute("name","mnuFontFace");
                        menu.appendChild(menuItemGroup);
                    }
                    else if (str.equals("Size"))
                    {
                        //editLiveForJava/menuBar/menu/submenu(s)
                        Element menuItemGroup = doc.createElement("submenu");
                        menuItemGroup.setAttribute("name","mnuFontSize");
                        menu.appendChild(menuItemGroup);
                    }
                    else
                    {
                        //editLiveForJava/menuBar/menu/menuItem(s)
                        Element menuItem = doc.createElement("menuItem");
                        // This table reverses the parseMenu mapping for menuItem labels; a label
                        // not listed falls through to "mnu" plus the label, so "Bold" is saved as
                        // "mnuBold".
                        if (str.equals("Select All"))
                            menuItem.setAttribute("name","mnuSelectAll");
                        else if (str.equals("Insert Table"))
                            menuItem.setAttribute("name","mnuInsTable");
                        else if (str.equals("Insert Row or Column"))
                            menuItem.setAttribute("name","mnuInsRowCol");
                        else if (str.equals("Insert Cell"))
                            menuItem.setAttribute("name","mnuInsCell");
                        else if (str.equals("Delete Row"))
                            menuItem.setAttribute("name","mnuDelRow");
                        else if (str.equals("Delete Column"))
                            menuItem.setAttribute("name","mnuDelCol");
                        else if (str.equals("Delete Cell"))
                            menuItem.setAttribute("name","mnuDelCell");
                        else if (str.equals("Cell Properties"))
                            menuItem.setAttribute("name","mnuPropCell");
                        else if (str.equals("Table Properties"))
                            menuItem.setAttribute("name","mnuPropTable");
                        else if (str.equals("Local Image"))
                            menuItem.setAttribute("name","mnuImageLocal");
                        else if (str.equals("Server Library Image"))
                            menuItem.setAttribute("name","mnuImageServer");
                        else if (str.equals("Hyperlink"))
                            menuItem.setAttribute("name","mnuHLink");
                        else if (str.equals("Horizontal Line"))
                            menuItem.setAttribute("name","mnuHRule");
                        else if (str.equals("Save As"))
                            menuItem.setAttribute("name","mnuSaveAs");
                        else if (str.equals("Increase Indent"))
                            menuItem.setAttribute("name","mnuIncreaseIndent");
                        else if (str.equals("Decrease Indent"))
                            menuItem.setAttribute("name","mnuDecreaseIndent");
                        else if (str.equals("Split Cell"))
                            menuItem.setAttribute("name","mnuSplit");
                        else if (str.equals("Merge Cells"))
                            menuItem.setAttribute("name","mnuMerge");
                        else if (str.equals("Show/Hide Gridlines"))
                            menuItem.setAttribute("name","mnuGridlines");
                        else if (str.equals("Word Count"))
                            menuItem.setAttribute("name","mnuWordCount");
                        else if (str.equals("Edit List Properties"))
                            menuItem.setAttribute("name","mnuPropList");
                        else if (str.equals("Row Properties"))
                            menuItem.setAttribute("name","mnuPropRow");
                        else if (str.equals("Column Properties"))
                            menuItem.setAttribute("name","mnuPropCol");
                        else if (str.equals("Text Color"))
                            menuItem.setAttribute("name","mnuColor");
                        else if (str.equals("Text Highlighter Color"))
                            menuItem.setAttribute("name","mnuHighlightColor");
                        else if (str.equals("Strikethrough Text"))
                            menuItem.setAttribute("name","mnuStrike");
                        else if (str.equals("Remove Formatting"))
                            menuItem.setAttribute("name","mnuRemoveFormatting");
                        else
                            menuItem.setAttribute("name","mnu" + str);

                        menu.appendChild(menuItem);
                    }
                }
                menuBar.appendChild(menu);
            }
            newRoot.appendChild(menuBar);

            //Toolbars
            Element toolbars = doc.createElement("toolbars");
            //get the array that stores the list of commands.
            Object[] c = commandElem.getArray();
            // An empty command list writes no commandToolbar, but the toolbars element is still
            // appended.
            if (c.length>0)
            {
                //editLiveForJava/toolbars/commandToolbar
                Element commandToolbar = doc.createElement("commandToolbar");
                for (int i = 0; i < c.length; i++)
                {
                    String cmd = c[i] + "";
                    if (cmd.equals("sep"))
                    {
                        //editLiveForJava/toolbars/commandToolbar/
                        //   toolbarSeparator(s)
                        Element tbarSep = doc.createElement("toolbarSeparator");
                        commandToolbar.appendChild(tbarSep);
                    }
                    else if (cmd.equals("tlbAlign") ||
                             cmd.equals("tlbList") ||
                             cmd.equals("tlbScript"))
                    {
                        //editLiveForJava/toolbars/commandToolbar/
                        //    toolbarButtonGroup
                        Element tbarG = doc.createElement("toolbarButtonGroup");
                        // Only tlbAlign, tlbList and tlbScript are written as button groups,
                        // however they were read.
                        tbarG.setAttribute("name",cmd);
                        commandToolbar.appendChild(tbarG);
                    }
                    else if ((cmd.equals("tlbStyle")) ||
                             (cmd.equals("tlbFace")) ||
                             (cmd.equals("tlbSize")) )
                    {
                        //editLiveForJava/toolbars/commandToolbar/
                        //    toolbarComboBox
                        Element combo = doc.createElement("toolbarComboBox");
                        combo.setAttribute("name",cmd);
                        // Only tlbStyle, tlbFace and tlbSize become combo boxes, with items taken
                        // from the definition stored by addCombo during parsing; every other name
                        // becomes a plain toolbarButton.
                        ComboBoxItem cItem = commandElem.getComboItem(cmd);
                        //editLiveForJava/toolbars/commandToolbar/
                        //    toolbarComboBox/comboBoxItem(s)
                        Object [] itemArray = cItem.getItems();
                        for (int z = 0; z < itemArray.length; z++)
                        {
                            ComboItem item = (ComboItem)itemArray[z];
                            Element comboBoxItem = doc.createElement("comboBoxItem");
                            comboBoxItem.setAttribute("text",item.getText());
                            comboBoxItem.setAttribute("name",item.getName());
                            combo.appendChild(comboBoxItem);
                        }
                        commandToolbar.appendChild(combo);

                    }
                    else
                    {
                        //toolbarButton
                        //editLiveForJava/toolbars/commandToolbar/
                        //    toolbarButton(s)
                        Element tbar = doc.createElement("toolbarButton");
                        tbar.setAttribute("name", cmd);
                        commandToolbar.appendChild(tbar);
                    }
                }
                toolbars.appendChild(commandToolbar);
            }

            //get the array of formatting options.
            c = formatElem.getArray();
            // The format toolbar follows the same rules, using formatElem.
            if (c.length>0)
            {
                //editLiveForJava/toolbars/formatToolbar
                Element formatToolbar = doc.createElement("formatToolbar");
                for (int i = 0; i < c.length; i++)
                {
                    String cmd = c[i] + "";
                    if (cmd.equals("sep"))
                    {
                        //editLiveForJava/toolbars/formatToolbar/
                        //   toolbarSeparator(s)
                        Element tbarSep = doc.createElement("toolbarSeparator");
                        formatToolbar.appendChild(tbarSep);
                    }
                    else if (cmd.equals("tlbAlign") ||
                             cmd.equals("tlbList") ||
                             cmd.equals("tlbScript"))
                    {
                        //editLiveForJava/toolbars/formatToolbar/
                        //    toolbarButtonGroup
                        Element tbarG = doc.createElement("toolbarButtonGroup");
                        tbarG.setAttribute("name",cmd);
                        formatToolbar.appendChild(tbarG);
                    }
                    else if ((cmd.equals("tlbStyle")) ||
                             (cmd.equals("tlbFace")) ||
                             (cmd.equals("tlbSize")) )
                    {
                        //editLiveForJava/toolbars/formatToolbar/
                        //    toolbarComboBox
                        Element combo = doc.createElement("toolbarComboBox");
                        combo.setAttribute("name",cmd);
                        ComboBoxItem cItem = formatElem.getComboItem(cmd);
                        //editLiveForJava/toolbars/formatToolbar/
                        //    toolbarComboBox/comboBoxItem(s)
                        Object [] itemArray = cItem.getItems();
                        for (int z = 0; z < itemArray.length; z++)
                        {
                            ComboItem item = (ComboItem)itemArray[z];
                            Element comboBoxItem = doc.createElement("comboBoxItem");
                            comboBoxItem.setAttribute("text",item.getText());
                            comboBoxItem.setAttribute("name",item.getName());
                            combo.appendChild(comboBoxItem);
                        }
                        formatToolbar.appendChild(combo);

                    }
                    else
                    {
                        //toolbarButton
                        //editLiveForJava/toolbars/formatToolbar/
                        //    toolbarButton(s)
                        Element tbar = doc.createElement("toolbarButton");
                        tbar.setAttribute("name", cmd);
                        formatToolbar.appendChild(tbar);
                    }
                }
                toolbars.appendChild(formatToolbar);
            }

            newRoot.appendChild(toolbars);

            //Shortcut Menu
            Element shrtcutMnu = doc.createElement("shortcutMenu");
            //get the array that stores the menu items in the shrtMenu.
            Object [] has = shrtCutElem.getHasList();
            // shortcutMenu is always written and holds shrtMenu only when there are entries; each
            // entry that is not a separator is saved under its name with no mapping.
            if (has.length > 0)
            {
                //editLiveForJava/shortcutMenu/shrtMenu
                Element shrtMenu = doc.createElement("shrtMenu");
                for (int i = 0; i < has.length; i++)
                {
                    String str = has[i] + "";
                    if (str.equals("< Menu Separator >"))
                    {
                        //editLiveForJava/shortcutMenu/shrtMenu/
                        //   shrtMenuSeparator(s)
                        Element mnuSep = doc.createElement("shrtMenuSeparator");
                        shrtMenu.appendChild(mnuSep);
                    }
                    else
                    {
                        //editLiveForJava/shortcutMenu/shrtMenu/
                        //   shrtMenuItem(s)
                        Element shrtMnuItem = doc.createElement("shrtMenuItem");
                        shrtMnuItem.setAttribute("name",str);
                        shrtMenu.appendChild(shrtMnuItem);
                    }
                }
                shrtcutMnu.appendChild(shrtMenu);
            }
            newRoot.appendChild(shrtcutMnu);

            // Only the root is replaced, so the document-level nodes of the parsed document, its
            // DOCTYPE among them, stay in place. doc keeps the new root from here on, even if the
            // write below fails.
            doc.replaceChild(newRoot, oldRoot);
            // file here is the String parameter, which shadows the static temp-file field, so the
            // output goes to this path and not to the temp copy.
            File afile = new File(file);
            // Opening the stream empties any existing file at that path before anything is
            // serialized.
            FileOutputStream f = new FileOutputStream(afile);
            // The format is built from doc, which supplies its doctype settings, and true turns on
            // indentation.
            OutputFormat outFormat = new OutputFormat(doc, null,true);
            XMLSerializer out = new XMLSerializer(f, outFormat);
            try
            {
                out.serialize(doc);
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
                // Rethrown so the outer catch shows the write-failure dialog, after finally has
                // closed the stream.
                throw exc;
            }
            finally
            {
                f.close();
            }

            // Runs only after the file is written and closed, passing the DOCTYPE line kept by the
            // last successful parseFile, or "" if it had none.
            XMLReadWrite.m.setDTD(afile, origDeclaration);

        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            JOptionPane.showMessageDialog(m,
                    "Failed to write file!\n" +
                    "File may be read-only,\n" +
                    "or" +
                    "you may not have write permission.\n",
                    "File Write Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Appends licenses from a separate license file to licElem without clearing it first, so
     * loading the same file twice lists each license twice; doc and root are not touched. The file
     * is parsed with validation, no error handler is set here, and any failure to open or parse it
     * shows the invalid-license-file dialog.
     */
    public void parseLICFile(File f)
    {
        //parse the XML license file and add the licenses to licList
        try
        {
            DOMParser Lparser = new DOMParser();
            Lparser.setFeature("http://xml.org/sax/features/validation", true);
            Lparser.setFeature("http://xml.org/sax/features/namespaces", false);
            // Parsing by path uses it as the system ID, so a relative DTD reference resolves
            // against the license file's own folder.
            Lparser.parse(f.getPath());
            Document Ldoc = Lparser.getDocument();
            Element Lroot = Ldoc.getDocumentElement();
            try
            {
                NodeList nodes = Lroot.getElementsByTagName("license");
                for (int i = 0; i < nodes.getLength(); i++)
                {
                    Element e = (Element) nodes.item(i);
                    String domain = e.getAttribute("domain");
                    String type = e.getAttribute("type");
                    String lic = e.getAttribute("licensee");
                    String accID = e.getAttribute("accountID");
                    String aURL = e.getAttribute("activationURL");
                    String exp = e.getAttribute("expiration");
                    String forceAc = e.getAttribute("forceActive");
                    String key = e.getAttribute("key");
                    String prod = e.getAttribute("product");
                    String rel = e.getAttribute("release");
                    String seats = e.getAttribute("seats");

                    //license objects added to licList.
                    License l = new License(domain, type, lic, prod, rel, exp,
                                            seats, aURL, forceAc, accID, key);
                    // Same constructor order as in parseLicense.
                    licElem.add(l);
                }
            }
            catch (NullPointerException exc)
            {
                exc.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(m,
                            "Failed to open file!\n\n" +
                            "File is not a valid Lorvoria Edit Live For Java License File",
                            "File Read Error",
                            JOptionPane.ERROR_MESSAGE);
        }
    }

          /**
           * Looks for a webdav element under the first images element of the first mediaSettings,
           * and another under the first hyperlinks element. Each step checks for null, so a
           * missing level only skips that source. Every lookup searches all descendants, not only
           * direct children.
           */
          private void parseRepositories()
          {
            Element node = (Element) root.getElementsByTagName("mediaSettings").item(0);
            if (node != null)
            {
              node = (Element) node.getElementsByTagName("images").item(0);
              if (node != null)
              {
                node = (Element) node.getElementsByTagName("webdav").item(0);
                if (node != null)
                {
                  // The parent of the webdav element found here decides the repository flags in
                  // parseRepository.
                  parseRepository(node);
                }
              }
            }

            node = (Element) root.getElementsByTagName("hyperlinks").item(0);
            if (node != null)
            {
              node = (Element) node.getElementsByTagName("webdav").item(0);
              if (node != null)
              {
                parseRepository(node);
              }
            }
          }


    /**
     * Appends a Repository to reps for every repository element below e. The hyperlinks and images
     * flags come from e's immediate parent tag, compared without regard to case: a webdav directly
     * under images gives images true and hyperlinks false, while a webdav nested deeper gets both
     * false.
     */
    private void parseRepository(Element e)
    {
      boolean hyperlinks = (e.getParentNode().getNodeName().equalsIgnoreCase("hyperlinks"));
      boolean images = (e.getParentNode().getNodeName().equalsIgnoreCase("images"));
      NodeList children = e.getElementsByTagName("repository");
      for (int j = 0; j < children.getLength(); j++)
      {
        try
        {
          Element child = (Element) children.item(j);
          String name = child.getAttribute("name");
          String baseDir = child.getAttribute("baseDir");
          String defaultDir = child.getAttribute("defaultDir");
          String relPath = child.getAttribute("webDAVBaseURL");

          // webDAVBaseURL is stored as the relative path, and writeOutXML writes it back from
          // getRelPath.
          reps.add(new Repository(name, baseDir, defaultDir,
                                  relPath, hyperlinks, images));

        }
        catch (NullPointerException ex)
        {
          ex.printStackTrace();
        }
      }
    }

    /**
     * Appends one Authorization per realm element below the first authentication element, and adds
     * nothing when there is no authentication element. Absent attributes arrive as empty strings,
     * which writeOutXML then leaves out, except for realm.
     */
    private void parseAuth()
    {
        Element e = (Element)root.getElementsByTagName("authentication").item(0);
        if (e != null)
        {
            NodeList children = e.getElementsByTagName("realm");
            for (int i = 0; i < children.getLength(); i++)
            {
                try
                {
                    Element child = (Element)children.item(i);
                    String realm = child.getAttribute("realm");
                    String username = child.getAttribute("username");
                    String password = child.getAttribute("password");
                    String domain = child.getAttribute("domain");

                    auth.add(new Authorization(realm, username, password, domain));
                }
                catch (NullPointerException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

    }

}

/*
 * Builds a reader over the configuration, either by parsing a string or from an already-built i,
 * and turns parts of it into the arrays and Vectors the editor uses: link and image tables, WebDAV
 * resource lists, the document charset, and raw lookups by dot-separated path. Both constructors
 * register realm credentials on the shared HTTP client as soon as the reader exists. The
 * hyperlink, mailto and image getters build their arrays on the first call and cache them in
 * fields, so later calls return the same arrays. They also remove keys from the Hashtables the
 * reader returns before turning what is left into an HTML tag; the reader builds fresh Hashtables
 * on every call, so these removals never affect later lookups. The remaining getters delegate
 * straight to the reader.
 */
package com.lorvoria.editlive.java2.config;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.webdav.WebdavResource;
import com.lorvoria.editlive.languages.Languages;

import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.commons.a.aa;
import org.apache.commons.a.s;
import org.b.c.i;
import org.b.c.k;

public class EditLiveConfig
{
    /**
     * Set once by a constructor and used by every lookup; XmlConfigReader throws
     * IllegalArgumentException while it is being built if the root is missing, so an instance
     * never exists without one.
     */
    private XmlConfigReader reader;
    /**
     * Cache for getHyperlinks: null until the first call, then one row per entry holding
     * description, href, the generated <a> tag, title and target.
     */
    private String[][] hyperlinks;
    /**
     * Cache for getMailtoLinks: one row per entry holding description and href.
     */
    private String[][] mailtoLinks;
    /**
     * Cache for getImages: one row per entry holding name, description, src and the generated
     * <img> tag.
     */
    private String[][] images;
    /**
     * Set after the missing-class dialog has appeared once, so later NoClassDefFoundError failures
     * in createWebdavResources only print a stack trace and return an empty Vector.
     */
    private boolean dialogShown = false;

    /**
     * Parsing happens first, so loadAuthentication only runs once a valid root has been found.
     */
    public EditLiveConfig(String xml_s) {
        reader = new XmlConfigReader(xml_s);
        loadAuthentication();
    }

    /**
     * Skips parsing and only searches the given i for the root, then loads credentials the same
     * way.
     */
    public EditLiveConfig(i document) {
        reader = new XmlConfigReader(document);
        loadAuthentication();
    }

    /**
     * Goes through every entry under authentication but acts only on those whose XMLID value is
     * realm. For each of these it builds two s objects from username, password, realm and domain,
     * and passes them to hc.if__2 and to hc.a, each keyed by the realm.
     */
    private void loadAuthentication()
    {
        aa hc = EditorCommandHandler.getHttpClient().do_();
        Vector list = reader.getList("authentication");

        for(int i = 0; i < list.size(); i++)
        {
            // Empty defaults mean an attribute the entry lacks is passed on as "" rather than
            // null.
            String username = "";
            String password = "";
            String domain = "";
            String realm = "";
            boolean realmAuth = false;

            Hashtable table = (Hashtable)list.get(i);
            Enumeration keys = table.keys();
            while(keys.hasMoreElements())
            {
                Object key = keys.nextElement();
                // Keys are matched ignoring case, so Username and USERNAME are both accepted.
                if(key.toString().equalsIgnoreCase("username"))
                {
                    username = String.valueOf(table.get(key));
                }
                else if(key.toString().equalsIgnoreCase("password"))
                {
                    password = String.valueOf(table.get(key));
                }
                else if(key.toString().equalsIgnoreCase("domain"))
                {
                    domain = String.valueOf(table.get(key));
                }
                else if(key.toString().equalsIgnoreCase("realm"))
                {
                    realm = String.valueOf(table.get(key));
                }
                else if(key.toString().equalsIgnoreCase("XMLID"))
                {
                    String _xmlid = String.valueOf(table.get(key));
                    // XMLID holds the a() value that XmlConfigReader.getList stores for each
                    // entry, so realmAuth is true only for an entry whose a() is realm, in any
                    // case.
                    realmAuth = _xmlid.equalsIgnoreCase("realm") ? true : false;
                }
            }

            if(realmAuth)
            {
                hc.if__2(realm, new s(username, password, realm, domain));
                hc.a(realm, new s(username, password, realm, domain));
            }
        }
    }

    /**
     * Each entry under hyperlinks.hyperlinklist becomes one row. The row index i follows the order
     * of the reader's Vector, and the array is built only once per instance.
     */
    public String[][] getHyperlinks()
    {
        if(hyperlinks != null)
            return hyperlinks;

        String s = new String();
        Vector list = reader.getList("hyperlinks.hyperlinklist");
        // Array.newInstance with {n, 5} creates an n-by-5 String array; an empty list gives a
        // zero-length array.
        int[] dim = {  list.size(), 5 }; //description, href, html, title, target
        hyperlinks = (String[][]) Array.newInstance(s.getClass(), dim);

        // Every cell starts as an empty string, so a missing description, href, title or target
        // reads as "" rather than null.
        for(int i = 0; i < list.size(); i++)
        {
            hyperlinks[i][0] = new String();
            hyperlinks[i][1] = new String();
            hyperlinks[i][2] = new String();
            hyperlinks[i][3] = new String();
            hyperlinks[i][4] = new String();
        }

        Object key;
        int i = 0;
        Enumeration e = list.elements();
        Hashtable table;
        Enumeration keys;
        while(e.hasMoreElements())
        {
            table = (Hashtable)e.nextElement();
            keys = table.keys();
            while(keys.hasMoreElements())
            {
                key = keys.nextElement();
                // XMLID and name are removed so they do not end up as attributes of the generated
                // tag. description is copied and then removed for the same reason, while href,
                // title and target stay in the table and so also appear in the tag.
                if(key.toString().equalsIgnoreCase("XMLID"))
                {
                    table.remove(key);
                }

                if(key.toString().equalsIgnoreCase("name"))
                {
                    table.remove(key);
                }

                if(key.toString().equalsIgnoreCase("description"))
                {
                    hyperlinks[i][0] = (String)table.get(key);
                    table.remove(key);
                }

                if(key.toString().equalsIgnoreCase("href"))
                {
                    hyperlinks[i][1] = (String)table.get(key);
                }

                if(key.toString().equalsIgnoreCase("title"))
                {
                    hyperlinks[i][3] = (String)table.get(key);
                }


                if(key.toString().equalsIgnoreCase("target"))
                {
                    hyperlinks[i][4] = (String)table.get(key);
                }

            }

            // buildTag starts its output with the value under tag and skips that key when writing
            // attributes. For example, an entry with description Home and href /x.html gives row
            // {Home, /x.html, <a href="/x.html">, "", ""}; when there are several attributes,
            // their order follows Hashtable enumeration.
            table.put("tag", "<a");
            hyperlinks[i][2] = buildTag(table);
            i++;
        }

        return hyperlinks;
    }

    /**
     * Uses the same caching and key removal as getHyperlinks, but keeps only description and href
     * and builds no tag. Cells are not prefilled, so an entry without href leaves null in column
     * 1.
     */
    public String[][] getMailtoLinks()
    {
        if(mailtoLinks != null)
            return mailtoLinks;

        String s = new String();
        Vector list = reader.getList("hyperlinks.mailtolist");
        int[] dim = { list.size(), 2 }; //description, href
        mailtoLinks = (String[][]) Array.newInstance(s.getClass(), dim);

        Object key;
        int i = 0;
        Enumeration e = list.elements();
        Hashtable table;
        Enumeration keys;
        while(e.hasMoreElements())
        {
            table = (Hashtable)e.nextElement();
            keys = table.keys();
            while(keys.hasMoreElements())
            {
                key = keys.nextElement();
                if(key.toString().equalsIgnoreCase("XMLID"))
                {
                    table.remove(key);
                }

                if(key.toString().equalsIgnoreCase("name"))
                {
                    table.remove(key);
                }

                if(key.toString().equalsIgnoreCase("description"))
                {
                    mailtoLinks[i][0] = (String)table.get(key);
                    table.remove(key);
                }

                if(key.toString().equalsIgnoreCase("href"))
                {
                    mailtoLinks[i][1] = (String)table.get(key);
                }
            }

            i++;
        }

        return mailtoLinks;
    }

    /**
     * Each entry under mediaSettings.images.imageList becomes one row of name, description, src
     * and an <img> tag. Values equal to #DEFAULT (any case) or to an empty string are removed
     * before the key is matched, so those attributes neither fill a column nor appear in the tag,
     * and their columns stay null.
     */
    public String[][] getImages()
    {
        if(images != null)
            return images;

        String s = new String();
        Vector list = reader.getList("mediaSettings.images.imageList");
        int[] dim = { list.size(), 4 }; //name, description, src, html
        images = (String[][]) Array.newInstance(s.getClass(), dim);

        Object key;
        int i = 0;
        Enumeration e = list.elements();
        Hashtable table;
        Enumeration keys;
        while(e.hasMoreElements())
        {
            table = (Hashtable)e.nextElement();
            keys = table.keys();
            while(keys.hasMoreElements())
            {
                key = keys.nextElement();
                if(table.get(key).toString().equalsIgnoreCase("#DEFAULT"))
                {
                    table.remove(key);
                }

                // The null check is needed because the #DEFAULT step above may already have
                // removed this key.
                if(table.get(key) != null && table.get(key).toString().equalsIgnoreCase(""))
                {
                    table.remove(key);
                }

                if(key.toString().equalsIgnoreCase("XMLID"))
                {
                    table.remove(key);
                }

                // name and description are copied and then removed, while src is copied and kept.
                // So src=a.png, name=Logo, width=#DEFAULT gives {Logo, null, a.png, <img
                // src="a.png">}.
                if(key.toString().equalsIgnoreCase("name"))
                {
                    images[i][0] = (String)table.get(key);
                    table.remove(key);
                }

                if(key.toString().equalsIgnoreCase("description"))
                {
                    images[i][1] = (String)table.get(key);
                    table.remove(key);
                }

                if(key.toString().equalsIgnoreCase("src"))
                {
                    images[i][2] = (String)table.get(key);
                }
            }
            table.put("tag", "<img");
            images[i][3] = buildTag(table);
            i++;
        }

        return images;
    }

    /**
     * Not cached: each call reads hyperlinks.webdav again and builds new WebdavResource objects.
     */
    public Vector getWebdavHyperlinks()
    {
        return createWebdavResources(reader.getList("hyperlinks.webdav"));
    }

    /**
     * Works like getWebdavHyperlinks, but reads from mediaSettings.images.webdav.
     */
    public Vector getWebdavImages()
    {
        return createWebdavResources(reader.getList("mediaSettings.images.webdav"));
    }

    /**
     * Turns each entry into a WebdavResource. Only entries with a baseDir are added, and name
     * falls back to the baseDir URL text. A MalformedURLException is caught inside the loop, so it
     * drops only its own entry. A NoClassDefFoundError is caught around the whole loop, discards
     * any resources already built and returns an empty Vector.
     */
    private Vector createWebdavResources(Vector list)
    {
        try
        {
            Vector webdav = new Vector();
            for(int i = 0; i < list.size(); i++)
            {
                String name = null;
                URL baseDir = null;
                String defaultDir = null;
                String webDavBaseURL = null;
                String customDescription = null;
                // Credentials default to empty strings, while the descriptive fields default to
                // null.
                String username = "";
                String password = "";
                String domain = "";
                boolean useMimeType = false;
                Hashtable table = (Hashtable)list.get(i);
                Enumeration keys = table.keys();
                try
                {
                    while(keys.hasMoreElements())
                    {
                        Object key = keys.nextElement();
                        if(key.toString().equalsIgnoreCase("name"))
                        {
                            name = String.valueOf(table.get(key));
                        }
                        else if(key.toString().equalsIgnoreCase("baseDir"))
                        {
                            String base = String.valueOf(table.get(key));
                            if (!base.endsWith("/"))
                            {
                                base = base + "/";
                            }
                            baseDir = new URL(base);
                        }
                        else if(key.toString().equalsIgnoreCase("defaultDir"))
                        {
                            defaultDir = String.valueOf(table.get(key));
                        }
                        else if(key.toString().equalsIgnoreCase("username"))
                        {
                            username = String.valueOf(table.get(key));
                        }
                        else if(key.toString().equalsIgnoreCase("password"))
                        {
                            password = String.valueOf(table.get(key));
                        }
                        else if(key.toString().equalsIgnoreCase("webDAVBaseURL"))
                        {
                            webDavBaseURL = String.valueOf(table.get(key));
                        }
                        else if(key.toString().equalsIgnoreCase("customDescription"))
                        {
                            customDescription = String.valueOf(table.get(key));
                        }
                        else if(key.toString().equalsIgnoreCase("useMimeType"))
                        {
                            // new Boolean(String) is true only for the text true in any case; any
                            // other value gives false.
                            Boolean temp = new Boolean(String.valueOf(table.get(key)));
                            useMimeType = temp.booleanValue();
                        }
                        else if(key.toString().equalsIgnoreCase("domain"))
                        {
                            domain = String.valueOf(table.get(key));
                        }
                    }

                    if(baseDir != null)
                    {
                        if(name == null)
                        {
                            name = baseDir.toString();
                        }
                        webdav.add(new WebdavResource(baseDir, defaultDir, name,
                                           webDavBaseURL, customDescription,
                                           useMimeType, username, password, domain));
                    }
                }
                catch(MalformedURLException mue)
                {
                    mue.printStackTrace();
                }
            }
            return webdav;

        }
        catch (NoClassDefFoundError er)
        {
          er.printStackTrace();
          // The dialog is shown at most once per instance; a null parent centres it on the screen.
          if (!this.dialogShown)
          {
              JOptionPane.showMessageDialog(null, Languages.getString(257));
              dialogShown = true;
          }
          return new Vector();
        }

    }

    /**
     * An empty name falls back to the plain path lookup; any other name also requires the last
     * element to carry a matching name attribute.
     */
    public Vector getVectorByName(String key, String name)
    {
        if(name.equals(""))
        {
            return getVector(key);
        }

        return reader.getListByName(key, name);
    }

    /**
     * The reader returns an empty Vector, never null, when the path is not found.
     */
    public Vector getVector(String key)
    {
        Vector vec = new Vector();
        return reader.getList(key);
    }

    /**
     * The last segment of the key is an attribute name and the earlier segments name nested
     * elements; a missing path or attribute gives an empty string.
     */
    public String getString(String key)
    {
        return reader.getString(key);
    }

    /**
     * Gives an empty string when the path is missing or the element has no #text child.
     */
    public String getText(String key)
    {
        return reader.getText(key);
    }

    /**
     * Writes the tag value, then each remaining key as key="value", or just key when the value is
     * empty, separated by spaces. It then trims the result and appends >. Every key and value must
     * be a String because of the casts. Example: {tag: <img, src: a.png, border: ""} gives <img
     * src="a.png" border> or <img border src="a.png">, depending on enumeration order.
     */
    private String buildTag(Hashtable table)
    {
        String s = "";
        String tag = table.get("tag") + " ";
        String key;
        String value;
        Enumeration e = table.keys();
        while(e.hasMoreElements())
        {
            key = (String)e.nextElement();

            if(key.equals("tag"))
            {
                continue;
            }
            else
            {
                value = (String)table.get(key);
            }

            // 34 is the character code of the double quote, which wraps each non-empty value.
            int q = 34;
            if(!value.equals(""))
            {
                value = ((char) q + value + (char) q);
                tag += key + "=" + value + " ";
            }
            else
            {
                tag += key + " ";
            }
        }
        // Trimming drops the space left after the last attribute, so > follows it directly, as in
        // <a href="x">.
        tag = tag.trim();
        tag += ">";

        return tag;
    }

    /**
     * 
     * @return the character encoding, if specified in the XML. If the
     * XML does not specify a character encoding, this method will return null;
     */
    public String getCharset()
    {
        // Returns the charset of the first entry under document.html.head that meets three
        // conditions: its XMLID is meta, its http-equiv is Content-Type, and its content contains
        // charset=. The three flags are reset for every entry.
        Vector htmlHead = getVector("document.html.head");
        for(Enumeration e = htmlHead.elements(); e.hasMoreElements(); )
        {
            Hashtable table = (Hashtable) e.nextElement();
            Enumeration keys = table.keys();
            boolean xmlIdIsMeta = false;
            boolean hasContentTypeEquiv = false;
            String charset = null;
            while (keys.hasMoreElements())
            {
                Object key = keys.nextElement();
                if (key.toString().equalsIgnoreCase("xmlid"))
                {
                    Object val = table.get(key);
                    if (val.toString().equalsIgnoreCase("meta"))
                    {
                        xmlIdIsMeta = true;
                        continue;
                    }
                }
                if (key.toString().equalsIgnoreCase("http-equiv"))
                {
                    Object val = table.get(key);
                    if (val.toString().equalsIgnoreCase("Content-Type"))
                    {
                        hasContentTypeEquiv = true;
                        continue;
                    }
                }
                if (key.toString().equalsIgnoreCase("content"))
                {
                    Object val = table.get(key);
                    // The search ignores case, and the result is lowercased: content text/html;
                    // charset=UTF-8 gives utf-8.
                    if (val.toString().toLowerCase().indexOf("charset=") >= 0)
                    {
                        String contentCharset = val.toString().toLowerCase();
                        // Takes everything after the first charset=, then trims surrounding
                        // whitespace.
                        contentCharset = contentCharset.substring(contentCharset.indexOf("charset=") + "charset=".length());
                        charset = contentCharset.trim();
                    }
                }
            }
            if (xmlIdIsMeta && hasContentTypeEquiv && charset != null)
                return charset;
        }
        return null;
    }

    /**
     * gets an arbitrary element from the config file - this is not for
     * navigating lists, for that you want getVector(String key)
     */
    public k getElement(String key)
    {
       // Returns null when any segment of the path is not found.
       return reader.getElement(key);
    }

    public k getElementByName(String key, String name)
    {
       // Each segment may match either an element's a() value or its name attribute, and the
       // element reached must carry a name attribute equal to name, ignoring case; otherwise the
       // result is null.
       return reader.getElementByName(key, name);
    }
}

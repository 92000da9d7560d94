/*
 * Wraps an XMLReader over the editor configuration and turns parts of it into ready-to-use
 * structures. Construction registers HTTP credentials on the shared HTTP client. The getters build
 * cached string tables of hyperlinks, mailto entries and server images, lists of Repository
 * objects for the WebDAV sections, and the document charset. Each list-reading method asks the
 * reader for a dotted path and gets a Vector of Hashtables keyed by attribute name, with the
 * element's tag under "XMLID". The hyperlink and image tables also build an HTML opening tag,
 * through constructHTMLTag, from the attributes left after known keys are removed.
 */
package com.lorvoria.editlive.java2.xml;

import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NTCredentials;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.webdav.Repository;
import com.lorvoria.editlive.languages.Languages;

import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XML configuration of EditLive is done here, this class contains all the necessary configurations
 */

public class XMLConfig
{
    private XMLReader xmlReader;
    /**
     * Filled on first call to the matching getter; after that the same array instance is returned,
     * so every caller shares one copy.
     */
    private String[][] hyperLinks;
    private String[][] mailTo;
    private String[][] imageList;

    public XMLConfig(String sXML)
    {
        xmlReader = new XMLReader(sXML);
        // Both constructors register credentials right away, so EditorCommandHandler's HTTP client
        // must be reachable before a config is built.
        addCredentials();
    }

    public XMLConfig(Document doc)
    {
        xmlReader = new XMLReader(doc);
        addCredentials();
    }

    /**
     * Reads each "authentication" entry, matching keys without regard to case, and leaves missing
     * fields as empty strings. Only entries whose XMLID is "realm" are registered, and the same
     * credentials go in for both server and proxy authentication under that realm.
     */
    private void addCredentials()
    {
        HttpState state = EditorCommandHandler.getHttpClient().getState();

        Vector vList = xmlReader.getListitem("authentication");

        for(int i=0; i < vList.size(); i++)
        {
            String username = "";
            String password = "";
            String domain = "";
            String realm = "";
            boolean rightTag = false;

            Hashtable rep = (Hashtable)vList.get (i);

            Enumeration enumerator = rep.keys();

            while (enumerator.hasMoreElements ())
            {
                Object key = enumerator.nextElement ();

                if (key.toString ().equalsIgnoreCase ("username"))
                {
                    username = String.valueOf (rep.get (key));
                }
                else if (key.toString ().equalsIgnoreCase ("password"))
                {
                    password = String.valueOf (rep.get (key));
                }
                else if (key.toString ().equalsIgnoreCase ("domain"))
                {
                    domain = String.valueOf (rep.get (key));
                }
                else if (key.toString ().equalsIgnoreCase ("realm"))
                {
                    realm = String.valueOf (rep.get (key));
                }
                else if (key.toString ().equalsIgnoreCase ("XMLID"))
                {
                    // Only the element tag decides whether an entry counts; key order within the
                    // Hashtable does not matter, because registration waits until all keys are
                    // read.
                    rightTag = String.valueOf (rep.get (key)).equalsIgnoreCase("realm");
                }
            }
            if (rightTag)
            {
                // The realm string serves both as the credential scope and as the host argument of
                // NTCredentials.
                state.setCredentials(realm, new NTCredentials(username, password, realm, domain));
                state.setProxyCredentials(realm, new NTCredentials(username, password, realm, domain));
            }
        }
    }

    /**
     * Returns a list of hyperlinks that the user may add to the document
     */

    public String[][] getHyperlinkList ()
    {
        if (hyperLinks != null)
        {
            return hyperLinks;
        }

        String sTemp = new String();
        Vector vList = xmlReader.getListitem ("hyperlinks.hyperlinklist");
        // Builds a rows-by-5 String array by reflection, one row per configured link, the same
        // shape as new String[n][5]. The columns are 0 description, 1 href, 2 generated tag, 3
        // title and 4 target.
        int[] tempIntArray = {vList.size (), 5};

        hyperLinks = (String[][])Array.newInstance(sTemp.getClass (), tempIntArray);

        // Pre-filled with empty strings so a column the entry lacks reads as "" rather than null.
        for (int i = 0; i < vList.size (); i++)
        {
             hyperLinks[i][0] = new String();
             hyperLinks[i][1] = new String();
             hyperLinks[i][2] = new String();
             hyperLinks[i][3] = new String();
             hyperLinks[i][4] = new String();
        }

        int index = 0;

        Enumeration enumerator = vList.elements ();

        while (enumerator.hasMoreElements ())
        {
            Hashtable link  = (Hashtable)enumerator.nextElement ();
            Enumeration linkKeys = link.keys ();

            while (linkKeys.hasMoreElements ())
            {
                Object name = linkKeys.nextElement ();

                // XMLID, name and description are removed so they do not show up as attributes of
                // the generated tag. href, title and target are copied into their columns but
                // kept, so they also become tag attributes.
                if ((name.toString ()).equalsIgnoreCase ("XMLID"))
                {
                    link.remove (name);
                }

                if ((name.toString ()).equalsIgnoreCase ("name"))
                {
                    link.remove (name);
                }

                if ((name.toString ()).equalsIgnoreCase ("description"))
                {
                    hyperLinks[index][0] = (String)link.get (name);
                    link.remove (name);
                }

                if ((name.toString ()).equalsIgnoreCase ("href"))
                {
                     hyperLinks[index][1] = (String)link.get (name);
                }

                if ((name.toString ()).equalsIgnoreCase ("title"))
                {
                     hyperLinks[index][3] = (String)link.get (name);
                }

                if ((name.toString ()).equalsIgnoreCase ("target"))
                {
                     hyperLinks[index][4] = (String)link.get (name);
                }
            }

            // Example: {XMLID=hyperlink, name=n, description=Home, href=/index.html, target=_top}
            // is reduced to href, target and tag, which yields <a href="/index.html"
            // target="_top">. Attribute order follows Hashtable enumeration, so it is not fixed.
            link.put ("tag", "<a");
            hyperLinks[index][2] = constructHTMLTag (link);
            index++;
        }

         return hyperLinks;
    }

    public String[][] getMailToList ()
    {
        if (mailTo != null)
        {
            return mailTo;
        }

        String sTemp = new String();
        Vector vList = xmlReader.getListitem ("hyperlinks.mailtolist");
        // Two columns, description and href. They are not pre-filled, so a missing value stays
        // null, and no tag is generated.
        int[] tempIntArray = {vList.size (), 2};

        mailTo = (String[][])Array.newInstance(sTemp.getClass (), tempIntArray);

        int index = 0;

        Enumeration enumerator = vList.elements ();

        while (enumerator.hasMoreElements ())
        {
            Hashtable link  = (Hashtable)enumerator.nextElement ();
            Enumeration linkKeys = link.keys ();

            while (linkKeys.hasMoreElements ())
            {
                Object name = linkKeys.nextElement ();

                if ((name.toString ()).equalsIgnoreCase ("XMLID"))
                {
                    link.remove (name);
                }

                if ((name.toString ()).equalsIgnoreCase ("name"))
                {
                    link.remove (name);
                }

                if ((name.toString ()).equalsIgnoreCase ("description"))
                {
                    mailTo[index][0] = (String)link.get (name);
                    link.remove (name);
                }

                if ((name.toString ()).equalsIgnoreCase ("href"))
                {
                     mailTo[index][1] = (String)link.get (name);
                }
            }
            index++;
        }

         return mailTo;
    }

    public String[][] getServerImageList ()
    {
        if (imageList != null)
        {
            return imageList;
        }

        String sTemp = new String();
        Vector vList = xmlReader.getListitem ("mediaSettings.images.imageList");
        // Columns are 0 name, 1 description, 2 src and 3 generated <img> tag; missing values stay
        // null.
        int[] tempIntArray = {vList.size (), 4};

        imageList = (String[][])Array.newInstance(sTemp.getClass (), tempIntArray);

        int index = 0;

        Enumeration enumerator = vList.elements ();

        while (enumerator.hasMoreElements ())
        {
            Hashtable image = (Hashtable)enumerator.nextElement ();
            Enumeration imageKeys = image.keys ();

            while (imageKeys.hasMoreElements ())
            {
                Object name = imageKeys.nextElement ();

                // Attributes whose value is "#DEFAULT" or empty are dropped before any key check,
                // so they neither fill a column nor reach the tag; continue skips the remaining
                // tests for that key.
                if ((image.get(name).toString ()).equalsIgnoreCase ("#DEFAULT"))
                {
                    image.remove (name);
                    continue;
                }

                if ((image.get(name).toString ()).equalsIgnoreCase (""))
                {
                    image.remove (name);
                    continue;
                }

                if ((name.toString ()).equalsIgnoreCase ("XMLID"))
                {
                    image.remove (name);
                }

                if ((name.toString ()).equalsIgnoreCase ("name"))
                {
                    imageList[index][0] = (String)image.get (name);
                    image.remove (name);
                }

                if ((name.toString ()).equalsIgnoreCase ("description"))
                {
                    imageList[index][1] = (String)image.get (name);
                    image.remove (name);
                }

                if ((name.toString ()).equalsIgnoreCase ("src"))
                {
                     imageList[index][2] = (String)image.get (name);
                }
            }

            // Example: {XMLID=image, name=Logo, src=logo.png, alt=""} loses XMLID, name and the
            // empty alt, which leaves <img src="logo.png">.
            image.put ("tag", "<img");
            imageList[index][3] = constructHTMLTag (image);
            index++;
        }

         return imageList;
    }


    public Vector getHyperLinkDAVList ()
    {
        // Each DAV getter reads one configuration path and converts it with parseDAVList;
        // getDAVList uses the top-level "webdav" branch.
        Vector vList = xmlReader.getListitem ("hyperlinks.webdav");
        return parseDAVList(vList);
    }

    public Vector getMediaDAVList ()
    {
        Vector vList = xmlReader.getListitem ("mediaSettings.multimedia.webdav");
        return parseDAVList(vList);
    }

    public Vector getImageDAVList () {
        return parseDAVList(xmlReader.getListitem ("mediaSettings.images.webdav"));
    }

    public List getDAVList () {
        return parseDAVList(xmlReader.getListitem ("webdav"));
    }

    /**
     * Keeps the missing-class dialog below to at most one showing per XMLConfig instance.
     */
    private boolean errorShown = false;
    /**
     * Converts each Hashtable into a Repository, matching recognised keys without regard to case
     * and ignoring all others. The result is a new Vector on each call, with nothing cached.
     */
    private Vector parseDAVList(final Vector vList)
    {
		try {
			final Vector<Repository> repositories = new Vector<Repository>();
			for (int i = 0; i < vList.size (); i++)
			{
				String name = null;
				URL baseDir = null;
				String defaultDir = null;
				String mapping = null;
				String custom = null;
				String username = "";
				String password = "";
				String domain = "";
				boolean useMime = false;
	
				Hashtable rep = (Hashtable)vList.get (i);
	
				java.util.Enumeration enumerator = rep.keys ();
	
				try
				{
					while (enumerator.hasMoreElements ())
					{
						Object key = enumerator.nextElement ();
	
						if (key.toString ().equalsIgnoreCase ("name"))
						{
							name = String.valueOf (rep.get (key));
						}
						else if (key.toString ().equalsIgnoreCase ("baseDir"))
						{
							String url = String.valueOf (rep.get (key));
							if(!url.endsWith("/")) {
							    url = (new StringBuffer()).append(url).append("/").toString();
							}
							// A malformed URL throws here and is caught per entry, so only this
							// entry is skipped and later entries are still parsed.
							baseDir = new URL (url);
						}
						else if (key.toString ().equalsIgnoreCase ("defaultDir"))
						{
							defaultDir = String.valueOf (rep.get (key));
						}
						else if (key.toString ().equalsIgnoreCase ("username"))
						{
							username = String.valueOf (rep.get (key));
						}
						else if (key.toString ().equalsIgnoreCase ("password"))
						{
							password = String.valueOf (rep.get (key));
						}
						else if (key.toString ().equalsIgnoreCase ("webDAVBaseURL"))
						{
							mapping = String.valueOf (rep.get (key));
						}
						else if (key.toString ().equalsIgnoreCase ("customDescription"))
						{
							custom = String.valueOf (rep.get (key));
						}
						else if (key.toString ().equalsIgnoreCase ("useMimeType"))
						{
							// The Boolean string constructor yields true only for "true" in any
							// letter case; any other text gives false.
							useMime = new Boolean (String.valueOf (rep.get (key)));
						}
						else if (key.toString ().equalsIgnoreCase ("domain"))
						{
							domain = String.valueOf (rep.get (key));
						}
	
					}
					// Entries without a baseDir are dropped; a missing name falls back to the base
					// URL text.
					if(baseDir != null) {
						if(name == null) {
							name = baseDir.toString();
						}
						repositories.add(new Repository(baseDir, defaultDir, name, mapping, custom, useMime, username, password, domain));
					}
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace ();
				}
			}
			return repositories;
		}
        catch(NoClassDefFoundError e) {
            e.printStackTrace();
            if(!errorShown) {
                JOptionPane.showMessageDialog(null, Languages.getString(257));
                errorShown = true;
            }
            return new Vector();
        }
	}

    /**
     * Used to get XML information about a certian list.  In Example -
     * <branchItem>
         * <childLeaf value="123" />
         * <childLeaf value="456" />
     * </branchItem>
     *
     * We'd call getListWithName("branchItem", "child");
     * Which would return a vector (hashtable, hashtable).
     */

    public Vector getListWithName(String sListName, String sItemName)
    {
        // An empty item name means "all children of the list" and goes to getList; a null
        // sItemName throws a NullPointerException here.
        if (sItemName.equals (""))
        {
            return getList (sListName);
        }

        return (xmlReader.getListitem (sListName, sItemName));
    }

    /**
     * Used to get children of a certain tag. As in example above
     * getList(branchItem) will return a vector(hashtable(value=123), hashtable(value=456))
     */

    public Vector getList (String sListName)
    {
        Vector vec = xmlReader.getListitem( sListName);
        return vec;
    }

    /**
     * Returns a single item for example - <item value="hello"/>
     * getItem("item"); will return the text "hello"
     */

    public String getItem (String sItem)
    {
        String sReturn = xmlReader.getSingleItem( sItem);
        return sReturn;
    }

    public String getItemContent (String sItem)
    {
        String sReturn = xmlReader.getItemContent( sItem);
        return sReturn;
    }

    /**
     * Starts with the value under "tag" and a space. Each other key is appended as key="value", or
     * as a bare key when its value is empty. The trailing space is trimmed and ">" closes the tag.
     * For example {tag="<a", href="x", nowrap=""} gives <a href="x" nowrap>. Keys and values must
     * be Strings or the casts throw ClassCastException.
     */
    private String constructHTMLTag (Hashtable settings)
    {
        String constructHTMLTag = "";
        constructHTMLTag = (new StringBuffer()).append(settings.get("tag")).append(" ").toString();

        Enumeration hashtableKeys = settings.keys ();

        while (hashtableKeys.hasMoreElements ())
        {
            String currentKey = (String)hashtableKeys.nextElement ();

            if (!currentKey.equals("tag"))
            {
                String currentAttrib = (String)settings.get (currentKey);
                char quote = '\"';

                if (!currentAttrib.equals(""))
                {
                   currentAttrib = (new StringBuffer()).append(quote).append(currentAttrib).append(quote).toString();
                   constructHTMLTag = (new StringBuffer()).append(constructHTMLTag).append(currentKey).append("=").append(currentAttrib).append(" ").toString();
                }
                else
                {
                                                        constructHTMLTag = (new StringBuffer()).append(constructHTMLTag).append(currentKey).append(" ").toString();
                }
            }
        }

        // Trimming removes the space added after the last attribute, or after the tag name when
        // there are no attributes, as in "<a>".
        constructHTMLTag = constructHTMLTag.trim ();
        constructHTMLTag = (new StringBuffer()).append(constructHTMLTag).append(">").toString();

        return constructHTMLTag;
    }

    /**
     * Scans the children of document.html.head for a meta element whose http-equiv is Content-Type
     * and whose content holds "charset=". It returns the lower-cased, trimmed text after that
     * marker, so "text/html; charset=UTF-8" gives "utf-8". The first matching element wins, and
     * null means none matched.
     */
    public String getCharset()
    {
        Vector vHeadTags = getList( "document.html.head" );
        Enumeration enumerator = vHeadTags.elements();
        while( enumerator.hasMoreElements() )
        {
            Hashtable attrTable = (Hashtable)enumerator.nextElement();
            Enumeration attrs = attrTable.keys();
            // The flags are reset for each element, so all three conditions must hold within the
            // same element, not across different ones.
            boolean isMeta = false;
            boolean isContentType = false;
            String tmpCharSet = null;
            while( attrs.hasMoreElements() )
            {
                Object name = attrs.nextElement();
                if( name.toString().equalsIgnoreCase("xmlid") && attrTable.get( name ).toString().equalsIgnoreCase( "meta" ) )
                {
                    isMeta = true;
                }
                else if( name.toString().equalsIgnoreCase("http-equiv") && attrTable.get( name ).toString().equalsIgnoreCase( "Content-Type" ) )
                {
                    isContentType = true;
                }
                else if( name.toString().equalsIgnoreCase("content") && attrTable.get( name ).toString().toLowerCase().indexOf( "charset=" ) >= 0 )
                {
                    String content = attrTable.get( name ).toString().toLowerCase();
                    // Works on the lower-cased content, so a marker written as "Charset=" is still
                    // found and the returned value is always lower case.
                    int iCharset = content.indexOf( "charset=" ) + "charset=".length();
                    tmpCharSet = content.substring( iCharset ).trim();
                }
            }
            if( isMeta && isContentType && tmpCharSet != null )
            {
                return tmpCharSet;
            }
        }
        return null;
   }
   
    public Node getNodeFor(final String path) {
        // Both overloads hand back the reader's raw DOM node for callers that need more than the
        // flattened Hashtable view.
        return xmlReader.findNode(path);
    }

    public Node getNodeFor(final String tag, final String attribute) {
        return xmlReader.findNode(tag, attribute);
    }
}

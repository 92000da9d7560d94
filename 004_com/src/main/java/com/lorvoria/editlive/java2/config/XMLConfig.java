/*
 * Parses the editor's XML configuration and answers typed questions about it by dotted paths such
 * as "htmlFilter.outputXHTML", passing each lookup to an XMLReader over the document. Construction
 * also registers each realm entry under authentication with the shared HTTP client and caches the
 * XML-output flag; other settings are read from the document on each call. Lists come back either
 * as rows of fixed fields (String[][] built through ConfigItem) or as vectors of attribute maps
 * from XMLReader. ConfigItem views from getRootConfigItem wrap the same live root, so edits
 * through them reach later lookups but not the cached flag.
 */
package com.lorvoria.editlive.java2.config;

import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NTCredentials;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.image.insertserverimage.InsertServerImageAction;
import com.lorvoria.editlive.numeric.NumberParsing;
import com.lorvoria.editlive.util.core.XMLParsingUtils;
import com.lorvoria.tidy.Tidy;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLConfig
{
    private static final Log log = LogFactory.getLog(XMLConfig.class);

    public static final int DEFAULT_POINT_SIZE = 12;
    public static final int DEFAULT_DPI = 96;
    public static final String DEFAULT_FORMAT = "png";

    private final XMLReader xmlReader;
    private final boolean _isXMLOutput;

    public XMLConfig(String sXML)
    {
        this(XMLParsingUtils.parseXML(sXML));
    }

    public XMLConfig(final Document doc)
    {
        // Must be assigned first, because both following calls read the configuration through
        // xmlReader. Throws IllegalArgumentException when the document has no root element.
        xmlReader = new XMLReader(doc);
        addCredentials();
        _isXMLOutput = calculateIsXMLOutput();
    }

    private void addCredentials()
    {
        final HttpState state = EditorCommandHandler.getHttpClient().getState();
        // Each row holds username, password, realm and domain in that order; absent attributes
        // come through as "" and a missing authentication element gives no rows.
        final String[][] credentials = getListFromConfig("authentication", "realm", new String[]{"username", "password", "realm", "domain"});
        for(final String[] credential : credentials)
        {
            String username = credential[0];
            String password = credential[1];
            String realm = credential[2];
            String domain = credential[3];
            final NTCredentials ntCredentials = new NTCredentials(username, password, realm, domain);
            // The same credentials answer both server and proxy challenges, keyed by the realm
            // string.
            state.setCredentials(realm, ntCredentials);
            state.setProxyCredentials(realm, ntCredentials);
        }
    }

    public String[][] getHyperlinkList()
    {
        return getListFromConfig("hyperlinks.hyperlinklist", "hyperlink", new String[]{"description", "href", "title", "target"});
    }

    public String[][] getMailToList()
    {
        return getListFromConfig("hyperlinks.mailtolist", "mailtolink", new String[]{"description", "href"});
    }

    public String[][] getServerImageList()
    {
        return getListFromConfig("mediaSettings.images.imageList", "image", InsertServerImageAction.CONFIG_ATTRIBUTES);
    }    

    private String[][] getListFromConfig(final String listPath, final String childName, final String[] fieldNames)
    {
        // A missing path gives null, which ConfigItem treats as an empty item, so the result is a
        // zero-row array rather than an exception.
        final Element configElement = (Element) getNodeFor(listPath);
        final ConfigItem listConfigItem = new ConfigItem(configElement);
        // Matches childName elements at any depth below the list element.
        final List<ConfigItem> items = listConfigItem.getChildItems(childName);
        // Rows follow document order and columns follow fieldNames; for example, two mailto links
        // with description and href give a 2x2 array.
        final String[][] resultList = new String[items.size()][fieldNames.length];
        int index = 0;
        for(final ConfigItem link : items)
        {
          for(int j=0; j<fieldNames.length; j++){
            resultList[index][j] = link.getSetting(fieldNames[j]);
            if(resultList[index][j] == null){
              // Unset fields become "" so callers can use every cell without null checks.
              resultList[index][j] = "";
            }
          }
          index++;
        }
        return resultList;
    }

    public Vector<Map<String, String>> getListWithName(String sListName, String sItemName)
    {
      // sItemName must not be null; an empty name returns the whole list, otherwise only the
      // children of the element whose name attribute equals sItemName.
      if (sItemName.length() == 0)
      {
        return getList(sListName);
      }
      else
      {
        return xmlReader.getListitem(sListName, sItemName);
      }
    }

    public Vector<Map<String, String>> getList(String sListName)
    {
        return xmlReader.getListitem(sListName);
    }

    public String getItem(String sItem)
    {
        return xmlReader.getSingleItem(sItem);
    }

    public String getItemContent(String sItem)
    {
        return xmlReader.getItemContent(sItem);
    }

    public String getCharset()
    {
        // Each map is one child element of document.html.head, keyed by attribute name plus
        // "XMLID" for the tag name.
        Vector<Map<String, String>> vHeadTags = getList("document.html.head");
        Enumeration<Map<String, String>> enumerator = vHeadTags.elements();
        while (enumerator.hasMoreElements())
        {
            Map<String, String> attrTable = enumerator.nextElement();
            boolean isMeta = false;
            boolean isContentType = false;
            String tmpCharSet = null;
            for (Map.Entry<String, String> entry : attrTable.entrySet())
            {
                // Keys and values are compared ignoring case, so "XMLID", "META" and "Meta" all
                // match.
                if (entry.getKey().equalsIgnoreCase("xmlid") && entry.getValue().equalsIgnoreCase("meta"))
                {
                    isMeta = true;
                }
                else if (entry.getKey().equalsIgnoreCase("http-equiv") && entry.getValue().equalsIgnoreCase("Content-Type"))
                {
                    isContentType = true;
                }
                else if (entry.getKey().equalsIgnoreCase("content") && entry.getValue().toLowerCase().contains("charset="))
                {
                    final String content = entry.getValue().toLowerCase();
                    final int iCharset = content.indexOf("charset=") + "charset=".length();
                    // The value is lowercased before slicing, so "text/html; charset=UTF-8" yields
                    // "utf-8"; anything after the charset, such as a further "; x=y" parameter, is
                    // kept.
                    tmpCharSet = content.substring(iCharset).trim();
                }
            }
            // All three conditions must hold in the same map; the first such head entry wins, and
            // null means none matched.
            if (isMeta && isContentType && tmpCharSet != null)
            {
                return tmpCharSet;
            }
        }
        return null;
    }

    public Node getNodeFor(String path)
    {
        return xmlReader.findNode(path);
    }

    public Node getNodeFor(String path, String name)
    {
        return xmlReader.findNode(path, name);
    }

    public boolean isXMLOutput()
    {
        return _isXMLOutput;
    }

    private boolean calculateIsXMLOutput()
    {
        // getItem returns "" for an absent setting, so a missing value counts as false; this
        // result is computed once in the constructor, and later edits to the document do not
        // change it.
        final boolean outputXHTML = "true".equalsIgnoreCase(getItem("htmlFilter.outputXHTML"));
        final boolean outputXML = "true".equalsIgnoreCase(getItem("htmlFilter.outputXML"));
        return outputXHTML || outputXML;
    }

    public ConfigItem getRootConfigItem()
    {
        // Wraps the live root element, so settings changed through the returned item affect later
        // getItem calls.
        return new ConfigItem(xmlReader.getRootNode());
    }

    public void logConfiguration()
    {
        final Tidy tidy = XMLParsingUtils.createTidy();
        tidy.setOuputCharEncodingName("US-ASCII");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole tree is pretty-printed into memory before the debug call, whether or not debug
        // logging is enabled.
        tidy.pprint(xmlReader.getRootNode(), out);
        log.debug(out.toString());
    }

    public boolean isUpperCase()
    {
        return "true".equalsIgnoreCase(getItem("htmlFilter.uppercaseTags"));
    }

    public boolean isXHTMLOutput()
    {
        return "true".equalsIgnoreCase(getItem("htmlFilter.outputXHTML"));
    }

    // Settings read on each call. Opt-in settings are on only when set to "true"; the others are
    // on unless set to "false".

    public boolean getEncloseTextFromConfig()
    {
        return !"false".equalsIgnoreCase(getItem("htmlFilter.encloseText"));
    }

    public boolean getLinebreakCreatesBR()
    {
        return "true".equalsIgnoreCase(getItem("textImport.linebreakCreatesBR"));
    }

    public boolean showMoreColors()
    {
        return !"false".equalsIgnoreCase(getItem("wysiwygEditor.colorPalette.showMoreColors"));
    }

    public int mathml_dpi()
    {
        // Parsing goes through NumberParsing with DEFAULT_DPI (96) as the fallback value.
        return NumberParsing.parseIntOrDefault(getItem("mediaSettings.mathml.dpi"), DEFAULT_DPI);
    }

    public int mathml_pointSize()
    {
        // Same pattern as mathml_dpi, with DEFAULT_POINT_SIZE (12) as the fallback.
        return NumberParsing.parseIntOrDefault(getItem("mediaSettings.mathml.pointSize"), DEFAULT_POINT_SIZE);
    }

    /**
     * Only png and gif are accepted, compared after lowercasing; any other value gives
     * DEFAULT_FORMAT.
     */
    public String mathml_defaultFormat()
    {
        String format = getItem("mediaSettings.mathml.defaultFormat");
        // getItem gives "" rather than null for an absent setting, so the length check is what
        // catches a missing value; for example "GIF" becomes "gif" and "jpeg" becomes "png".
        if (format == null || format.length() == 0)
        {
            return DEFAULT_FORMAT;
        }
        format = format.toLowerCase();
        return "png".equals(format) || "gif".equals(format) ? format : DEFAULT_FORMAT;
    }
}

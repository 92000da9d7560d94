package com.lorvoria.editlive.java2.config;

import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NTCredentials;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.i;
import com.lorvoria.collections.util.NodeSelector;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.direction.DirectionValue;
import com.lorvoria.editlive.java2.editor.image.insertserverimage.InsertServerImageAction;
import com.lorvoria.editlive.java2.editor.oembed.EnabledService;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.numeric.NumberParsing;
import com.lorvoria.editlive.util.BooleanParsers;
import com.lorvoria.editlive.util.core.XMLParsingUtils;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.enums.EnumLookup;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.Maps;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.net.sf.retrotranslator.runtime.java.lang._String;
import com.lorvoria.tidy.Tidy;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Query facade over a parsed configuration document. Constructing one also registers every
 * configured authentication realm with the shared HTTP client.
 */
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
        xmlReader = new XMLReader(doc);
        // This runs during construction, so each new instance adds its credentials to the client
        // state that EditorCommandHandler shares.
        addCredentials();
        _isXMLOutput = calculateIsXMLOutput();
    }

    private void addCredentials()
    {
        final HttpState state = EditorCommandHandler.getHttpClient().getState();
        // Each "realm" element under "authentication" gives username, password, realm and domain
        // in that order, with missing attributes as "". The same credentials are set for host and
        // proxy, keyed by the realm.
        final String[][] credentials = getListFromConfig("authentication", "realm", new String[]{"username", "password", "realm", "domain"});
        for(final String[] credential : credentials)
        {
            String username = credential[0];
            String password = credential[1];
            String realm = credential[2];
            String domain = credential[3];
            final NTCredentials ntCredentials = new NTCredentials(username, password, realm, domain);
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
        // getNodeFor returns null when the path is absent; ConfigItem tolerates that, so the
        // result is then a zero-row array.
        final Element configElement = (Element) getNodeFor(listPath);
        final ConfigItem listConfigItem = new ConfigItem(configElement);
        final List<ConfigItem> items = listConfigItem.getChildItems(childName);
        // Every row has exactly fieldNames.length entries, none of them null.
        final String[][] resultList = new String[items.size()][fieldNames.length];
        int index = 0;
        for(final ConfigItem link : items)
        {
          for(int j=0; j<fieldNames.length; j++){
            resultList[index][j] = link.getSetting(fieldNames[j]);
            if(resultList[index][j] == null){
              resultList[index][j] = "";
            }
          }
          index++;
        }
        return resultList;
    }

    public Vector<Map<String, String>> getListWithName(String sListName, String sItemName)
    {
      // sItemName must not be null. An empty name returns the whole list instead of looking up a
      // named element.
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

    /**
     * Returns the charset from a head entry that is a meta element with http-equiv Content-Type
     * and a content value containing "charset=". The value is lowercased and everything after
     * "charset=" is kept, so "text/html; charset=UTF-8" gives "utf-8". Returns null when no entry
     * qualifies.
     */
    public String getCharset()
    {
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
                // "xmlid" matches the XMLID key that XMLReader adds for the tag name.
                if (entry.getKey().equalsIgnoreCase("xmlid") && entry.getValue().equalsIgnoreCase("meta"))
                {
                    isMeta = true;
                }
                else if (entry.getKey().equalsIgnoreCase("http-equiv") && entry.getValue().equalsIgnoreCase("Content-Type"))
                {
                    isContentType = true;
                }
                else if (entry.getKey().equalsIgnoreCase("content") && _String.contains(entry.getValue().toLowerCase(), "charset="))
                {
                    final String content = entry.getValue().toLowerCase();
                    final int iCharset = content.indexOf("charset=") + "charset=".length();
                    tmpCharSet = content.substring(iCharset).trim();
                }
            }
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
        // Computed once at construction, so later edits through ConfigItem do not change
        // isXMLOutput. Absent settings read as "" and count as false.
        final boolean outputXHTML = "true".equalsIgnoreCase(getItem("htmlFilter.outputXHTML"));
        final boolean outputXML = "true".equalsIgnoreCase(getItem("htmlFilter.outputXML"));
        return outputXHTML || outputXML;
    }

    public ConfigItem getRootConfigItem()
    {
        return new ConfigItem(xmlReader.getRootNode());
    }

    public void logConfiguration()
    {
        final Tidy tidy = XMLParsingUtils.createTidy();
        tidy.setOuputCharEncodingName("US-ASCII");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is encoded as US-ASCII, so out.toString() decodes it the same way under any
        // ASCII-compatible default charset.
        tidy.pprint(xmlReader.getRootNode(), out);
        log.debug(out.toString());
    }

    public boolean isUpperCase()
    {
        // An absent setting reads as "" and gives false.
        return "true".equalsIgnoreCase(getItem("htmlFilter.uppercaseTags"));
    }

    public boolean isXHTMLOutput()
    {
        return "true".equalsIgnoreCase(getItem("htmlFilter.outputXHTML"));
    }
    // Settings read on each call. Opt-in settings are on only when set to "true"; the others are
    // on unless set to "false".

    public boolean htmlFilter_outputXML()
    {
        return "true".equalsIgnoreCase(getItem("htmlFilter.outputXML"));
    }

    public boolean htmlFilter_xhtmlStrict()
    {
        return "true".equalsIgnoreCase(getItem("htmlFilter.xhtmlStrict"));
    }

    public boolean xhtmlStrict()
    {
        return "true".equalsIgnoreCase(getItem("htmlFilter.xhtmlStrict"));
    }

    public boolean htmlFilter_useFontColor()
    {
        return "true".equalsIgnoreCase(getItem("htmlfilter.useFontColor"));
    }

    public boolean htmlFilter_indentContent()
    {
        return "true".equalsIgnoreCase(getItem("htmlFilter.indentContent"));
    }

    public boolean htmlFilter_quoteMarks()
    {
        return "true".equalsIgnoreCase(getItem("htmlFilter.quoteMarks"));
    }

    public boolean htmlFilter_uppercaseAttributes()
    {
        return "true".equalsIgnoreCase(getItem("htmlFilter.uppercaseAttributes"));
    }

    public boolean logicalEmphasis()
    {
        return "true".equalsIgnoreCase(getItem("htmlFilter.logicalEmphasis"));
    }

    public boolean htmlFilter_allowUnknownTags()
    {
        return !"false".equalsIgnoreCase(getItem("htmlFilter.allowUnknownTags"));
    }

    public boolean htmlFilter_allowLineWrap()
    {
        return !"false".equalsIgnoreCase(getItem("htmlFilter.allowLineWrap"));
    }

    public boolean htmlFilter_useVipTags()
    {
        return "true".equalsIgnoreCase(getItem("htmlFilter.useVipTags"));
    }

    public boolean htmlFilter_useWCMTags()
    {
        return "true".equalsIgnoreCase(getItem("htmlFilter.useWCMTags"));
    }

    public boolean htmlFilter_wrapCustomTagsInP()
    {
        return !"false".equalsIgnoreCase(getItem("htmlFilter.wrapCustomTagsInP"));
    }

    public boolean htmlFilter_stripSpace()
    {
        return !"false".equalsIgnoreCase(getItem("htmlFilter.stripSpace"));
    }

    public boolean htmlFilter_trimSpace()
    {
        return !"false".equalsIgnoreCase(getItem("htmlFilter.trimSpace"));
    }

    public boolean htmlFilter_encloseText()
    {
        return !"false".equalsIgnoreCase(getItem("htmlFilter.encloseText"));
    }

    public boolean getEncloseTextFromConfig()
    {
        return !"false".equalsIgnoreCase(getItem("htmlFilter.encloseText"));
    }

    public boolean getLinebreakCreatesBR()
    {
        return "true".equalsIgnoreCase(getItem("textImport.linebreakCreatesBR"));
    }

    public boolean textImport_oneLineBreakPerParagraph()
    {
        return "true".equalsIgnoreCase(getItem("textImport.oneLineBreakPerParagraph"));
    }

    public boolean sourceEditor_showBodyOnly()
    {
        return "true".equalsIgnoreCase(getItem("sourceEditor.showBodyOnly"));
    }

    public boolean sourceEditor_enabled()
    {
        return !"false".equalsIgnoreCase(getItem("sourceEditor.enabled"));
    }

    public boolean allowUserSpecifiedImages()
    {
        return !"false".equalsIgnoreCase(getItem("mediaSettings.images.allowUserSpecified"));
    }

    public boolean mediaSettings_images_allowLocalImages()
    {
        return !"false".equalsIgnoreCase(getItem("mediaSettings.images.allowLocalImages"));
    }

    public boolean wysiwygEditor_allowLocalImagesWithoutUploader()
    {
        return !"false".equalsIgnoreCase(getItem("wysiwygEditor.allowLocalImagesWithoutUploader"));
    }

    public boolean mediaSettings_allowMediaServices()
    {
        return !"false".equalsIgnoreCase(getItem("mediaSettings.multimedia.allowMediaServices"));
    }

    public boolean mediaSettings_html5_allowHtml5Audio()
    {
        return !"false".equalsIgnoreCase(getItem("mediaSettings.multimedia.allowHtml5Audio"));
    }

    public boolean mediaSettings_html5_allowHtml5Video()
    {
        return !"false".equalsIgnoreCase(getItem("mediaSettings.multimedia.allowHtml5Video"));
    }

    public boolean mediaSettings_allowEmbedCode()
    {
        return !"false".equalsIgnoreCase(getItem("mediaSettings.multimedia.allowEmbedCode"));
    }

    public boolean mediaSettings_httpUpload_allowObjectUpload()
    {
        return !"false".equalsIgnoreCase(getItem("mediaSettings.httpUpload.allowObjectUpload"));
    }

    public boolean wysiwygeditor_openExternalLinks()
    {
        return !"false".equalsIgnoreCase(getItem("wysiwygeditor.openExternalLinks"));
    }

    public boolean wysiwygEditor_disableInlineTableResizing()
    {
        return "true".equalsIgnoreCase(getItem("wysiwygEditor.disableInlineTableResizing"));
    }

    public boolean disableInlineImageResizing()
    {
        return "true".equalsIgnoreCase(getItem("wysiwygEditor.disableInlineImageResizing"));
    }

    public boolean showMoreColors()
    {
        return !"false".equalsIgnoreCase(getItem("wysiwygEditor.colorPalette.showMoreColors"));
    }

    public boolean showDocumentNavigator()
    {
        return !"false".equalsIgnoreCase(getItem("wysiwygEditor.showDocumentNavigator"));
    }

    public boolean setContentClearUndo()
    {
        return !"false".equalsIgnoreCase(getItem("wysiwygEditor.setContentClearUndo"));
    }

    public boolean showInlineToolbarsOnMainToolbar()
    {
        return "true".equalsIgnoreCase(getItem("inlinetoolbars.showOnMainToolbar"));
    }

    public boolean configThesaurusPreload()
    {
        return !"false".equalsIgnoreCase(getItem("thesaurus.preload"));
    }

    public boolean mathml_createEquationImage()
    {
        return "true".equalsIgnoreCase(getItem("mediaSettings.mathml.createEquationImage"));
    }

    public String documentTitle()
    {
        return getItemContent("document.html.head.title");
    }

    public String equationEditor_documentationUrl()
    {
        return getItem("equationEditor.documentationUrl");
    }

    /**
     * An explicit true or false wins; otherwise it follows isXMLOutput.
     */
    public boolean htmlFilter_numericEntities()
    {
        return BooleanParsers.parseBoolean(getItem("htmlFilter.numericEntities")).orValue(_isXMLOutput);
    }

    /**
     * A missing or unparsable wrapLength gives none.
     */
    public Option2<Integer> wrapLength()
    {
        return NumberParsing.parseNaturalIntResult(getItem("htmlFilter.wrapLength")).getValue();
    }

    public LoggedOptional<Integer> imageDialogWidth()
    {
        return NumberParsing.parsePositiveIntResult(getItem("mediaSettings.images.imageDialog.width"));
    }

    public LoggedOptional<Integer> imageDialogHeight()
    {
        return NumberParsing.parsePositiveIntResult(getItem("mediaSettings.images.imageDialog.height"));
    }

    public LoggedOptional<Integer> imageDialog_split()
    {
        return NumberParsing.parsePositiveIntResult(getItem("mediaSettings.images.imageDialog.split"));
    }

    public int mathml_dpi()
    {
        return NumberParsing.parseIntOrDefault(getItem("mediaSettings.mathml.dpi"), DEFAULT_DPI);
    }

    public int mathml_pointSize()
    {
        return NumberParsing.parseIntOrDefault(getItem("mediaSettings.mathml.pointSize"), DEFAULT_POINT_SIZE);
    }

    /**
     * Only png and gif are accepted, compared after lowercasing; any other value gives
     * DEFAULT_FORMAT.
     */
    public String mathml_defaultFormat()
    {
        String format = getItem("mediaSettings.mathml.defaultFormat");
        if (format == null || format.length() == 0)
        {
            return DEFAULT_FORMAT;
        }
        format = format.toLowerCase();
        return "png".equals(format) || "gif".equals(format) ? format : DEFAULT_FORMAT;
    }

    /**
     * A missing or unrecognised value gives ToolbarPosition.DEFAULT.
     */
    public ToolbarPosition toolbarPosition()
    {
        return EnumLookup.lookupOrDefault(ToolbarPosition.class, getItem("toolbars.display"), ToolbarPosition.DEFAULT);
    }

    /**
     * The media services under mediaSettings/multimedia/services, each from its endpoint and scheme
     * settings; a service lacking either is logged and left out, and a missing level gives none.
     */
    public List<EnabledService> enabledOEmbedServices()
    {
        final ConfigItem root = getRootConfigItem();
        final ConfigItem mediaSettings = root.getFirstChildItem("mediasettings");
        final ConfigItem multimedia = mediaSettings == null ? null : mediaSettings.getFirstChildItem("multimedia");
        final ConfigItem services = multimedia == null ? null : multimedia.getFirstChildItem("services");
        final List<ConfigItem> serviceConfigItems = services == null ? Collections.<ConfigItem>emptyList() : services.getAllChildItems();
        return Lists.flatMapAll(new Function<ConfigItem, Option2<EnabledService>>()
        {
            public Option2<EnabledService> apply(ConfigItem serviceConfig)
            {
                final Map<String, String> serviceSettings = serviceConfig.getSettings();
                return EnabledService.create(Maps.lookup(serviceSettings, "endpoint"), Maps.lookup(serviceSettings, "scheme"))
                    .runWithLog(i.a(log));
            }
        }, serviceConfigItems);
    }

    public List<Pair<String, String>> httpPostFormArgs()
    {
        return getHttpPostArgs("httppostdata");
    }

    public List<Pair<String, String>> httpPostHeaderArgs()
    {
        return getHttpPostArgs("httpuploaddata");
    }

    /**
     * Name/data attribute pairs of the elements named type under mediasettings/httpupload, then
     * under mediasettings/images/httpimageupload; an element lacking either attribute is left out.
     */
    private List<Pair<String, String>> getHttpPostArgs(final String type)
    {
        final NodeSelector selector = new NodeSelector(Option2.some(xmlReader.getRootNode())).select("mediasettings");
        final List<Node> nodes = Concatenation.concat(
            selector.select("httpupload").getNodes(type),
            selector.select("images").select("httpimageupload").getNodes(type));
        return Lists.flatMapAll(new Function<Node, Option2<Pair<String, String>>>()
        {
            public Option2<Pair<String, String>> apply(Node http)
            {
                final Node name = http.getAttributes().getNamedItem("name");
                final Node data = http.getAttributes().getNamedItem("data");
                final Option2<String> nameValue = name == null ? Option2.<String>none() : Option2.fromNullable(name.getNodeValue());
                final Option2<String> dataValue = data == null ? Option2.<String>none() : Option2.fromNullable(data.getNodeValue());
                return nameValue.zip(dataValue);
            }
        }, nodes);
    }

    /**
     * The content languages under contentLanguages/language. lang is required and must not be
     * blank; the display name is the display setting, or else the editor's name for the lang code
     * (keys as in pt_pt and zh_tw); a missing or unknown dir is LTR. An entry lacking lang or a
     * name is logged and left out.
     */
    public List<LangDirConfig> getInlineLanguages()
    {
        final Map<String, String> names = new HashMap<String, String>();
        names.put("ar", Languages.getString(1834));
        names.put("ca", Languages.getString(1833));
        names.put("cs", Languages.getString(1829));
        names.put("da", Languages.getString(1828));
        names.put("de", Languages.getString(1822));
        names.put("el", Languages.getString(1821));
        names.put("en", Languages.getString(1826));
        names.put("es", Languages.getString(1804));
        names.put("fa", Languages.getString(1825));
        names.put("fi", Languages.getString(1824));
        names.put("fr", Languages.getString(1823));
        names.put("he", Languages.getString(1820));
        names.put("hr", Languages.getString(1835));
        names.put("hu", Languages.getString(1819));
        names.put("it", Languages.getString(1818));
        names.put("ja", Languages.getString(1817));
        names.put("kk", Languages.getString(1816));
        names.put("ko", Languages.getString(1815));
        names.put("nl", Languages.getString(1827));
        names.put("nb", Languages.getString(1814));
        names.put("pl", Languages.getString(1813));
        names.put("pt", Languages.getString(1812));
        names.put("pt_pt", Languages.getString(1811));
        names.put("ro", Languages.getString(1809));
        names.put("ru", Languages.getString(1808));
        names.put("sk", Languages.getString(1807));
        names.put("sl", Languages.getString(1806));
        names.put("sv", Languages.getString(1803));
        names.put("th", Languages.getString(1802));
        names.put("tr", Languages.getString(1801));
        names.put("uk", Languages.getString(1800));
        names.put("zh", Languages.getString(1832));
        names.put("zh_tw", Languages.getString(1831));
        final List<LangDirConfig> languages = new ArrayList<LangDirConfig>();
        for (final ConfigItem item : new ConfigItem((Element) getNodeFor("contentLanguages")).getChildItems("language"))
        {
            final Option2<NonBlankString> code = NonBlankString.of(item.getSetting("lang"));
            if (code.isNone())
            {
                log.warn("Missing required attribute: lang");
                continue;
            }
            Option2<NonBlankString> display = NonBlankString.of(item.getSetting("display"));
            if (display.isNone())
            {
                display = NonBlankString.of(names.get(code.get3().toString()));
            }
            if (display.isNone())
            {
                log.warn("Display name for language \"" + code.get3() + "\" was not specified and isn't in the editor's list of language name translations.");
                continue;
            }
            final DirectionValue direction = DirectionValue.fromString(item.getSetting("dir")).orValue(DirectionValue.LTR);
            languages.add(LangDirConfig.of(display.get3(), code.get3(), direction));
        }
        return languages;
    }
}

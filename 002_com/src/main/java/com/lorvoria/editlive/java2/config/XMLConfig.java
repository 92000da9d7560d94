/*
 * Wraps an XML configuration document and serves editor settings as typed values, reading each one
 * by a dotted path through DocumentConfig and applying a default chosen per setting. Boolean
 * settings follow two rules: isItemTrue is off unless the text is "true" in any case, and
 * isItemNotFalse is on unless the text is "false", so a missing item reads as off or on depending
 * on the helper. The constructor wraps the document, builds the root ConfigItem, registers
 * authentication rows and caches two flags; every other getter reads the document again on each
 * call. Repeated settings come back as String[][] tables with "" for missing attributes, as lists
 * of attribute maps, or as ConfigItem children turned into typed objects.
 */
package com.lorvoria.editlive.java2.config;

import com.lorvoria.apache.commons.stream.d;
import com.lorvoria.apache.commons.stream.e;
import com.lorvoria.apache.commons.stream.f;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.collections.util.NodeSelector;
import com.lorvoria.editlive.applets.settings.StylesVisibility;
import com.lorvoria.editlive.applets.settings.TabPlacement;
import com.lorvoria.editlive.numeric.NumberParsing;
import com.lorvoria.editlive.format.xml.HtmlFilterWriter;
import com.lorvoria.editlive.java2.editor.direction.DirectionValue;
import com.lorvoria.editlive.java2.editor.image.dialog.ImageListSettings;
import com.lorvoria.editlive.java2.editor.oembed.EnabledService;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.BooleanParsers;
import com.lorvoria.editlive.util.core.LocaleUtils;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.editlive.util.core.XmlUtils;
import com.lorvoria.editlive.util.text.StringConstants;
import com.lorvoria.enums.EnumLookup;
import com.lorvoria.either.Either;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.fn.Combinators;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.Maps;
import com.lorvoria.text.items.TextItem;
import com.lorvoria.text.items.TextItems;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLConfig implements EditorConfig {

    /**
     * Shared logger; the oEmbed and content-language readers send their collected problems here at
     * debug level, and logConfiguration writes the serialised document here.
     */
    static final Log LOG = LogFactory.getLog(XMLConfig.class);

    /**
     * Fallback that parseIntOrDefault returns for mediaSettings.mathml.pointSize.
     */
    public static final int DEFAULT_POINT_SIZE = 12;
    /**
     * Fallback that parseIntOrDefault returns for mediaSettings.mathml.dpi.
     */
    public static final int DEFAULT_DPI = 96;
    /**
     * Format returned when mediaSettings.defaultFormat or mediaSettings.mathml.defaultFormat is
     * null or empty, and by mathml_defaultFormat for any value other than png or gif.
     */
    public static final String DEFAULT_FORMAT = "png";
    /**
     * Every item, list and node lookup in this class goes through this wrapper.
     */
    private final DocumentConfig configDocument;
    /**
     * Computed once in the constructor as outputXHTML OR outputXML. It also serves as the default
     * for htmlFilter_numericEntities.
     */
    private final boolean outputXml;
    /**
     * Set only by the String constructor, after delegation, so it stays 0 for instances built from
     * a Document. logConfiguration passes it to the writer.
     */
    private int sourceLength;
    /**
     * Cached in the constructor; it is true unless the item is "false".
     */
    private final boolean allowLocalImagesWithoutUploader;
    /**
     * Built once over the root element. It is the starting point for the oEmbed service lookup and
     * is exposed through getRootConfigItem.
     */
    private final ConfigItem rootItem;

    /**
     * First choice in resolveHTTPLocalImageRoot. An empty attribute gives none, just like a
     * missing one.
     */
    public final Supplier<Option2<String>> mediaSettings_httpUpload_base = new Supplier<Option2<String>>() {
        @Override
        public final Option2<String> get() {
            return nonEmptyItem("mediaSettings.httpUpload.base");
        }
    };

    /**
     * Second choice in resolveHTTPLocalImageRoot. Its path uses the httpImageUpload element,
     * whereas the supplier above uses httpUpload.
     */
    public final Supplier<Option2<String>> mediaSettings_images_httpUpload_base = new Supplier<Option2<String>>() {
        @Override
        public final Option2<String> get() {
            return nonEmptyItem("mediaSettings.images.httpImageUpload.base");
        }
    };

    /**
     * Java requires this(...) to come first, so the source length can only be stored after the
     * parsed document has been fully wired up.
     */
    private XMLConfig(String xmlSource) {
        this(XmlUtils.parseXml(xmlSource));
        sourceLength = xmlSource.length();
    }

    /**
     * Order matters: configDocument must exist before rootItem, registerAuthentication and the two
     * flag reads, because each of them looks items up through it.
     */
    private XMLConfig(Document newConfig) {
        configDocument = new DocumentConfig(newConfig);
        rootItem = new ConfigItem(configDocument.rootElement());
        registerAuthentication();
        outputXml = this.htmlFilter_outputXHTML() || this.htmlFilter_outputXML();
        allowLocalImagesWithoutUploader = this.isItemNotFalse("wysiwygEditor.allowLocalImagesWithoutUploader");
    }

    /**
     * Parses the text and keeps its length for logConfiguration.
     */
    public static XMLConfig xmlConfig(String xmlSource) {
        return new XMLConfig(xmlSource);
    }

    /**
     * Wraps an already parsed document; sourceLength stays 0.
     */
    public static XMLConfig xmlConfig(Document document) {
        return new XMLConfig(document);
    }

    /**
     * A bare root element with no settings, so each getter falls back to its own default.
     */
    public static XMLConfig emptyXmlConfig() {
        return xmlConfig("<editlive></editlive>");
    }

    /**
     * Combines the general and the images-specific upload base suppliers with Combinators.firstOf.
     * The combined function is applied to Unit.INSTANCE because neither supplier takes an input.
     */
    public Option2<String> resolveHTTPLocalImageRoot() {
        return Combinators.firstOf(mediaSettings_httpUpload_base, mediaSettings_images_httpUpload_base).apply(Unit.INSTANCE);
    }

    public boolean wysiwygEditor_allowLocalImagesWithoutUploader() {
        return allowLocalImagesWithoutUploader;
    }

    /**
     * Reads the same item with the same rule as htmlFilter_xhtmlStrict; a missing item gives
     * false.
     */
    public boolean xhtmlStrict(){
        return "true".equalsIgnoreCase(getItem("htmlFilter.xhtmlStrict"));
    }

    /**
     * Only an explicit "true", in any case, turns this on.
     */
    public boolean getLinebreakCreatesBR() {
        return "true".equalsIgnoreCase(getItem("textImport.linebreakCreatesBR"));
    }

    /**
     * A missing item gives true; only "false" turns it off.
     */
    public boolean getEncloseTextFromConfig() {
        return !"false".equalsIgnoreCase(getItem("htmlFilter.encloseText"));
    }

    public boolean isHyperlinkListEnabled() {
        return !"false".equalsIgnoreCase(getItem("hyperlinks.hyperlinkList.enabled"));
    }

    /**
     * lookupOrDefault returns ToolbarPosition.DEFAULT for the value it is given when that value
     * does not select a constant.
     */
    public ToolbarPosition toolbarPosition() {
        return EnumLookup.lookupOrDefault(ToolbarPosition.class, getItem("toolbars.display"), ToolbarPosition.DEFAULT);
    }

    /**
     * Same pattern as toolbarPosition, with TabPlacement.DEFAULT as the fallback.
     */
    public TabPlacement tabPlacement() {
        return EnumLookup.lookupOrDefault(TabPlacement.class, getItem("wysiwygEditor.tabPlacement"), TabPlacement.DEFAULT);
    }

    /**
     * Walks mediasettings, then multimedia, then services by lower-case child names. A missing
     * level at any depth leaves the list empty, so the result is then built from no items.
     */
    public List<EnabledService> enabledOEmbedServices() {

        final ConfigItem mediaSettings = rootItem.getFirstChildItem("mediasettings");
        List<ConfigItem> serviceConfigItems;
        if(mediaSettings == null) {
            serviceConfigItems = Collections.emptyList();
        } else {
            final ConfigItem multimedia = mediaSettings.getFirstChildItem("multimedia");
            if(multimedia == null) {
                serviceConfigItems = Collections.emptyList();
            } else {
                final ConfigItem services = multimedia.getFirstChildItem("services");
                if(services == null) {
                    serviceConfigItems = Collections.emptyList();
                } else {
                    serviceConfigItems = services.getAllChildItems();
                }
            }
        }

        // Each service child's endpoint and scheme attributes go to EnabledService.create. resolve
        // applies a debug logging action through LOG, and Lists.flatMapAll combines the
        // per-service results into the returned list.
        return Lists.flatMapAll(new Function<ConfigItem, LoggedOptional<EnabledService>>() {
              @Override public LoggedOptional<EnabledService> apply(ConfigItem serviceConfig) {
                  final Map<String, String> serviceSettings = serviceConfig.getSettings();
                  String endpoint = Maps.lookup(serviceSettings, "endpoint");
                  String scheme = Maps.lookup(serviceSettings, "scheme");
                  return EnabledService.create(endpoint, scheme).resolve(CollectionLogActions.debugEach(LOG));
              }
          }, serviceConfigItems);
    }

    /**
     * An explicit thesaurus.jar item wins. Otherwise the jar is picked from the locale: en_ca
     * gives the Canadian jar, en_GB, en_BR or en_AU give the British one, and anything else gives
     * the American one. For example, en_AU with no item resolves "thesaurus/thes_br_6_0.jar"
     * against baseUrl.
     */
    public LoggedOptional<URL> thesaurusURL(URL baseUrl, Locale locale) {
        String urlString;

        urlString = getItem("thesaurus.jar");
        if (urlString == null || urlString.isEmpty()) {
            final boolean isCanada = LocaleUtils.matches(locale, "en_ca");
            if(isCanada) {
                urlString = "thesaurus/thes_ca_6_0.jar";
            } else {

                boolean isBritish = false;
                // The OR-assignment keeps the flag set once any listed locale matches; the loop
                // still checks the remaining entries.
                for(String lang : new String[] {
                        "en_GB",
                        "en_BR",
                        "en_AU"}) {

                    isBritish |= LocaleUtils.matches(locale, lang);
                }

                if(isBritish) {
                    urlString = "thesaurus/thes_br_6_0.jar";
                } else {
                    urlString = "thesaurus/thes_am_6_0.jar";
                }
            }
        }

        // resolveFileOrUrl resolves the path against baseUrl, and the message is attached for the
        // case where no URL results.
        return UrlUtils.resolveFileOrUrl(baseUrl, urlString).withErrorMessage("Unable to initialise thesaurus downloader.");
    }

    /**
     * The result carries a logged failure instead of a value when the width text is missing or is
     * not a positive integer, according to parsePositiveIntResult.
     */
    public LoggedOptional<Integer> imageDialogWidth() {
        String width = getItem("mediaSettings.images.imageDialog.width");
        return NumberParsing.parsePositiveIntResult(width);
    }

    public LoggedOptional<Integer> imageDialogHeight() {
        final String val = getItem("mediaSettings.images.imageDialog.height");
        return NumberParsing.parsePositiveIntResult(val);
    }

    /**
     * Parsed by the same positive-integer rule as the dialog width and height.
     */
    public LoggedOptional<Integer> imageDialog_split() {
        final String val = getItem("mediaSettings.images.imageDialog.split");
        return NumberParsing.parsePositiveIntResult(val);
    }

    public boolean hyperlinks_mailtoList_enabled() {
        return isItemNotFalse("hyperlinks.mailtoList.enabled");
    }

    public boolean hyperlinks_placesInDocumentList_enabled() {
        return isItemNotFalse("hyperlinks.placesInDocumentList.enabled");
    }

    public boolean htmlFilter_indentContent() {
        return isItemTrue("htmlFilter.indentContent");
    }

    /**
     * Uses itemContent rather than item, unlike most getters here.
     */
    public String documentTitle() {
        return getItemContent("document.html.head.title");
    }

    /**
     * An explicit boolean in the item wins. Otherwise the cached outputXml decides, so with
     * outputXHTML set to true and no numericEntities item, this returns true.
     */
    public boolean htmlFilter_numericEntities() {
        return BooleanParsers.parseBoolean(getItem("htmlFilter.numericEntities")).orValue(outputXml);
    }
    public boolean htmlFilter_quoteMarks() {
        return isItemTrue("htmlFilter.quoteMarks");
    }

    public boolean htmlFilter_uppercaseAttributes() {
        return isItemTrue("htmlFilter.uppercaseAttributes");
    }

    /**
     * Defaults to false, while htmlFilter_logicalEmphasis reads the same item with isItemNotFalse
     * and defaults to true.
     */
    public boolean logicalEmphasis() {
        return isItemTrue("htmlFilter.logicalEmphasis");
    }

    /**
     * getValue keeps only the parsed value and drops the logged reason, so a missing or
     * unparseable length simply gives none.
     */
    public Option2<Integer> wrapLength() {
        return NumberParsing.parseNaturalIntResult(getItem("htmlFilter.wrapLength")).getValue();
    }

    public boolean useNameInBookmarks() {
        return isItemTrue("wysiwygEditor.useNameInBookmarks");
    }

    public boolean hyperlinks_showDocumentHeadings() {
        return isItemNotFalse("hyperlinks.showDocumentHeadings");
    }

    public boolean allowUserSpecifiedImages() {
        return isItemNotFalse("mediaSettings.images.allowUserSpecified");
    }

    /**
     * Tries the images-specific field name, then the general upload field name, then the literal
     * "image". An empty value counts as unset at both steps, so the result is never null or empty.
     */
    public String uploadFieldName() {
        //NOT RETURNING NULL!!!
        String fieldName = getItem("mediasettings.images.httpUpload.uploadFileFieldName");
        if (fieldName == null || fieldName.isEmpty()) {
            fieldName = getItem("mediasettings.httpUpload.uploadFileFieldName");
        }
        if (fieldName == null || fieldName.isEmpty()) {
            fieldName = "image";
        }
        return fieldName;
    }

    public boolean htmlFilter_allowUnknownTags() {
        return isItemNotFalse("htmlFilter.allowUnknownTags");
    }
    public boolean htmlFilter_allowLineWrap() {
        return isItemNotFalse("htmlFilter.allowLineWrap");
    }

    public boolean htmlFilter_useVipTags() {
        return isItemTrue("htmlFilter.useVipTags");
    }

    public boolean htmlFilter_useWCMTags() {
        return isItemTrue("htmlFilter.useWCMTags");
    }

    public boolean htmlFilter_wrapCustomTagsInP() {
        return isItemNotFalse("htmlFilter.wrapCustomTagsInP");
    }

    public boolean sourceEditor_showBodyOnly() {
        return isItemTrue("sourceEditor.showBodyOnly");
    }

    public boolean sourceEditor_enabled() {
        return isItemNotFalse("sourceEditor.enabled");
    }

    public boolean mediaSettings_images_allowLocalImages() {
        return isItemNotFalse("mediaSettings.images.allowLocalImages");
    }
    public boolean mediaSettings_allowMediaServices() {
        return isItemNotFalse("mediaSettings.multimedia.allowMediaServices");
    }
    public boolean mediaSettings_html5_allowHtml5Audio() {
        return isItemNotFalse("mediaSettings.multimedia.allowHtml5Audio");
    }
    public boolean mediaSettings_html5_allowHtml5Video() {
        return isItemNotFalse("mediaSettings.multimedia.allowHtml5Video");
    }
    public boolean mediaSettings_allowEmbedCode() {
        return isItemNotFalse("mediaSettings.multimedia.allowEmbedCode");
    }
    public boolean wysiwygeditor_openExternalLinks() {
        return isItemNotFalse("wysiwygeditor.openExternalLinks");
    }

    /**
     * Returns the configured text as written, with no case folding or check against known formats.
     */
    public String mediaSettings_defaultFormat() {
        final String format = getItem("mediaSettings.defaultFormat");
        if (format == null || "".equalsIgnoreCase(format)) {
            return DEFAULT_FORMAT;
        }
        return format;
    }

    public boolean textImport_oneLineBreakPerParagraph() {
        return isItemTrue("textImport.oneLineBreakPerParagraph");
    }

    /**
     * Case-insensitive match on "true"; a missing item gives false.
     */
    private boolean isItemTrue(String item) {
        return "true".equalsIgnoreCase(getItem(item));
    }

    /**
     * Only a case-insensitive "false" gives false, so a missing or misspelt value gives true.
     */
    private boolean isItemNotFalse(String item) {
        return !"false".equalsIgnoreCase(getItem(item));
    }

    public boolean mediaSettings_httpUpload_allowObjectUpload() {
        return isItemNotFalse("mediaSettings.httpUpload.allowObjectUpload");
    }

    public String equationEditor_documentationUrl() {
        return getItem("equationEditor.documentationUrl");
    }

    public boolean configThesaurusPreload() {
        return isItemNotFalse("thesaurus.preload");
    }

    public boolean wysiwygEditor_disableInlineTableResizing() {
        return (isItemTrue("wysiwygEditor.disableInlineTableResizing"));
    }

    /**
     * Takes the general upload href, or the images-specific one when the general one is missing or
     * empty. A value not starting with "http" is resolved against base, so "upload.jsp" is joined
     * to the base URL's external form. null, empty and absolute values are returned unchanged.
     */
    public String httpBase(URL base) {
        String res = getItem("mediaSettings.httpUpload.href");
        if (res == null || res.isEmpty()) {
            res = getItem("mediaSettings.images.httpImageUpload.href");
        }
        // The null check has to come before startsWith, which would throw on null.
        if ((res) != null && !res.startsWith("http") && !"".equalsIgnoreCase((res))) {
            return UrlUtils.resolveRelative(base.toExternalForm(), res);
        } else {
            return res;
        }
    }

    public boolean wysiwygEditor_showGridlines() {
        return isItemNotFalse("wysiwygEditor.showgridlines");
    }

    public boolean spellCheck_startAutoCorrect() {
        return isItemNotFalse("spellCheck.startAutoCorrect");
    }

    public boolean spellCheck_startBackgroundChecking() {
        return isItemNotFalse("spellCheck.startBackgroundChecking");
    }

    /**
     * parseIntOrDefault returns DEFAULT_DPI for this item's text when it does not yield a number.
     */
    public int mathml_dpi() {
        return NumberParsing.parseIntOrDefault(getItem("mediaSettings.mathml.dpi"), DEFAULT_DPI);
    }

    public int mathml_pointSize() {
        return NumberParsing.parseIntOrDefault(getItem("mediaSettings.mathml.pointSize"), DEFAULT_POINT_SIZE);
    }
    /**
     * Lower-cases the value and accepts only png or gif. For example, "GIF" becomes "gif", while
     * "jpeg" or an empty value becomes "png".
     */
    public String mathml_defaultFormat() {
        String format = getItem("mediaSettings.mathml.defaultFormat");
        if(format == null || format.isEmpty()) {
            format = DEFAULT_FORMAT;
        } else {
            format = format.toLowerCase();
            if("png".equals(format) || "gif".equals(format)) {
                //do nothing
            } else {
                format = DEFAULT_FORMAT;
            }
        }
        return format;
    }
    public boolean mathml_createEquationImage() {
        return isItemTrue("mediaSettings.mathml.createEquationImage");
    }

    public boolean disableInlineImageResizing() {
        return isItemTrue("wysiwygEditor.disableInlineImageResizing");
    }

    public boolean showMoreColors() {
        return isItemNotFalse("wysiwygEditor.colorPalette.showMoreColors");
    }

    public String baseHref() {
        return getItem("document.html.head.base.href");
    }

    /**
     * The item path starts with lower-case "htmlfilter", unlike the other htmlFilter getters.
     */
    public boolean htmlFilter_useFontColor() {
        return isItemTrue("htmlfilter.useFontColor");
    }

    public boolean htmlFilter_xhtmlStrict() {
        return isItemTrue("htmlFilter.xhtmlStrict");
    }

    /**
     * Runs once from the constructor. It reads each realm child of authentication as a row of
     * username, password, realm and domain, with "" for any missing attribute. It then builds one
     * f per row and passes it to two calls on the object returned by d.a(), both keyed by realm.
     */
    private void registerAuthentication() {
        final e sharedRegistry = d.a();
        String[][] authTable = getSettingsTable("authentication", "realm",
                new String[] {
                    "username", "password", "realm", "domain"
                }
        );
        for (String[] strings : authTable) {
            final String username = strings[0];
            final String password = strings[1];
            final String realm = strings[2];
            final String domain = strings[3];
            final f aPair = new f(username, password, realm, domain);
            sharedRegistry.a(realm, aPair);
            sharedRegistry.b(realm, aPair);
        }
    }

    /**
     * One row per hyperlink child, with columns in the order description, href, title, target and
     * "" for missing attributes.
     */
    public String[][] getHyperlinkList() {
        return getSettingsTable(
                "hyperlinks.hyperlinklist", "hyperlink", new String[] {
                    "description", "href", "title", "target"
                }
        );
    }

    /**
     * One row per mailtolink child, with columns description and href.
     */
    public String[][] getMailToList() {
        return getSettingsTable(
                "hyperlinks.mailtolist", "mailtolink", new String[] {
                    "description", "href"
                }
        );
    }

    /**
     * Columns follow the order of ImageListSettings.SETTING_NAMES.
     */
    public String[][] getServerImageList() {
        return getSettingsTable(
                "mediaSettings.images.imageList", "image", ImageListSettings.SETTING_NAMES);

    }

    /**
     * Rows follow the child order and columns follow the order of settings. A missing attribute
     * becomes "", so a hyperlink with only an href yields {"", href, "", ""}. With no matching
     * children the result is a zero-row array.
     */
    private String[][] getSettingsTable(String configSection, String childName, final String[] settings) {
        List<ConfigItem> children = getChildItems(configSection, childName);
        // Sized before the loop, so pos indexes the rows in step with the iteration and ends at
        // children.size().
        String[][] result = new String[children.size()][settings.length];
        int pos = 0;
        for (ConfigItem child : children) {
            for (int k = 0; k < settings.length; k++) {
                result[pos][k] = child.getSetting(settings[k]);
                if (result[pos][k] == null) {
                    result[pos][k] = "";
                }
            }
            pos++;
        }
        return result;
    }

    /**
     * The node found for the dotted section is cast to Element and wrapped in a new ConfigItem,
     * and only the children with the given name are returned.
     */
    private List<ConfigItem> getChildItems(String configSection, String childName) {
        Node mainItem = getNodeFor(configSection);
        return new ConfigItem((Element) mainItem).getChildItems(childName);
    }

    /**
     * An empty child name falls back to the whole section list; any other name selects only
     * children with that name.
     */
    public List<Map<String, String>> getListWithName(String configItemName, String childNodeName) {
        if (childNodeName.isEmpty()) {
            return getList(configItemName);
        } else {
            return this.configDocument.listWithName(configItemName, childNodeName);
        }
    }

    public List<Map<String, String>> getList(String section) {
        return this.configDocument.list(section);
    }

    @Override
    public String getItem(String item) {
        return this.configDocument.item(item);
    }

    public String getItemContent(String item) {
        return this.configDocument.itemContent(item);
    }

    /**
     * Returns the first head entry that has xmlid=meta, http-equiv=Content-Type and a content
     * value holding "charset=". A supported name gives right with its Charset and an unsupported
     * name gives left with the name. With no such entry the result is right with
     * StringConstants.DEFAULT_CHARSET.
     */
    public Either<String, Charset> getCharset() {
        //
        // Get the charset meta tag from the configuration
        //
        // e.g. <meta http-equiv="Content-Type" content="text/html; charset=iso-8859-1"></meta>
        //
        final List<Map<String, String>> list = this.getList("document.html.head");
        for (Map<String, String> props : list) {
            // The flags are reset for each entry, so all three attributes must sit on the same
            // map.
            boolean matchedMeta = false, matchedContentType = false;
            String charset = null;
            for (Map.Entry<String, String> prop : props.entrySet()) {
                if ("xmlid".equalsIgnoreCase(prop.getKey()) &&
                        "meta".equalsIgnoreCase(prop.getValue())) {
                    matchedMeta = true;
                } else if ("http-equiv".equalsIgnoreCase(prop.getKey()) &&
                        "Content-Type".equalsIgnoreCase(prop.getValue())) {
                    matchedContentType = true;
                } else if ("content".equalsIgnoreCase(prop.getKey()) &&
                        prop.getValue().toLowerCase().contains("charset=")) {
                    // The whole content value is lower-cased before slicing, so "text/html;
                    // charset=ISO-8859-1" gives "iso-8859-1".
                    final String lowerCase = prop.getValue().toLowerCase();
                    // 8 is the length of "charset=", so the slice starts right after the equals
                    // sign.
                    final int pos = lowerCase.indexOf("charset=") + 8;
                    charset = lowerCase.substring(pos).trim();
                }
            }
            if (matchedMeta && matchedContentType && charset != null) {
                if (Charset.isSupported(charset)) {
                    return Either.right(Charset.forName(charset));
                } else {
                    return Either.left(charset);
                }
            }
        }
        return Either.right(StringConstants.DEFAULT_CHARSET);
    }

    /**
     * Hands the dotted path straight to DocumentConfig.nodeFor.
     */
    public Node getNodeFor(final String item) {
        return this.configDocument.nodeFor(item);
    }

    public Node getNodeFor(String type, final String name) {
        return this.configDocument.namedNodeFor(type, name);
    }

    public boolean isXMLOutput() {
        // xml output when set explicitly with xhtml output, or with xml output flag.
        return this.outputXml;
    }

    public ConfigItem getRootConfigItem() {
        return rootItem;
    }

    /**
     * Serialises the root element as US-ASCII into an in-memory stream and logs its text at debug
     * level. The stored source length is passed to the writer.
     */
    public void logConfiguration() {
        final HtmlFilterWriter writer = XmlUtils.createWriter();
        writer.setEncoding("US-ASCII");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writer.write(configDocument.rootElement(), sourceLength, stream);
        LOG.debug(stream.toString());
    }

    /**
     * Read once in the constructor for outputXml, and on every later call.
     */
    @Override
    public boolean htmlFilter_outputXHTML() {
        return isItemTrue("htmlFilter.outputXHTML");
    }

    public boolean htmlFilter_outputXML() {
        return isItemTrue("htmlFilter.outputXML");
    }

    @Override
    public boolean htmlFilter_uppercaseTags() {
        return isItemTrue("htmlFilter.uppercaseTags");
    }

    public boolean htmlFilter_stripSpace() {
        return isItemNotFalse("htmlFilter.stripSpace");
    }

    public boolean htmlFilter_trimSpace() {
        return isItemNotFalse("htmlFilter.trimSpace");
    }

    public boolean sourceEditor_enableFormattingCommands() {
        return isItemTrue("sourceEditor.enableFormattingCommands");
    }

    public boolean htmlFilter_logicalEmphasis() {
        return isItemNotFalse("htmlFilter.logicalEmphasis");
    }

    public boolean htmlFilter_encloseText() {
        return isItemNotFalse("htmlFilter.encloseText");
    }

    public boolean showDocumentNavigator() {
        return isItemNotFalse("wysiwygEditor.showDocumentNavigator");
    }

    public boolean showSectionGridlines() {
        return isItemNotFalse("wysiwygEditor.showsectiongridlines");
    }

    /**
     * Defaults to false, while spellCheck_startAutoCorrect reads the same item with isItemNotFalse
     * and defaults to true.
     */
    public boolean startAutoCorrect() {
        return isItemTrue("spellCheck.startAutoCorrect");
    }

    public boolean startBackgroundChecking() {
        return isItemNotFalse("spellCheck.startBackgroundChecking");
    }

    public boolean enableTrackChangesInConfig() {
        return isItemTrue("wysiwygeditor.enabletrackchanges");
    }

    public StylesVisibility stylesVisibility() {
        return StylesVisibility.parse(getItem("wysiwygeditor.stylesVisibility"));
    }

    public Option2<NonBlankString> hyperlinksBookmarks_class() {
        return NonBlankString.of(getItem("hyperlinks.bookmarks.class"));
    }

    public boolean shiftSpaceInsertsNbsp() {
        return (isItemTrue("wysiwygEditor.shiftSpaceInsertsNBSP"));
    }

    public boolean brOnEnter() {
        return isItemTrue("wysiwygeditor.bronenter");
    }

    public List<Map<String, String>> symbols() {
        return getList("wysiwygEditor.symbols");
    }

    public boolean clearSymbolDialog() {
        return isItemTrue("wysiwygEditor.symbols.clearDialog");
    }

    public boolean setContentClearUndo() {
        return (isItemNotFalse("wysiwygEditor.setContentClearUndo"));
    }

    /**
     * Returns the text mapper only when spellCheck.alternativeParser is "true"; otherwise the HTML
     * mapper.
     */
    public Function<String, TextItem> getTortilla() {
        if (isItemTrue("spellCheck.alternativeParser")) {
            return TextItems.textMapper;
        }
        return TextItems.htmlMapper;
    }

    /**
     * Pairs from httppostdata elements.
     */
    public List<Pair<String, String>> httpPostFormArgs() {
        return getHttpPostArgs("httppostdata");
    }

    /**
     * Pairs from httpuploaddata elements.
     */
    public List<Pair<String, String>> httpPostHeaderArgs() {
        return getHttpPostArgs("httpuploaddata");
    }

    public boolean showInlineToolbarsOnMainToolbar() {
        return isItemTrue("inlinetoolbars.showOnMainToolbar");
    }

    /**
     * Collects the given element type under mediasettings/httpupload, then under
     * mediasettings/images/httpimageupload, keeping that order in the result. Each element's name
     * and data attributes are read into options and joined with zip, and Lists.flatMapAll combines
     * the per-node results.
     */
    private List<Pair<String, String>> getHttpPostArgs(final String type) {
        final Element source = this.configDocument.rootElement();

        // The selector starts from an Option2 around the root, and both paths branch from the same
        // mediasettings selection.
        final NodeSelector selector = new NodeSelector(Option2.some(source)).select("mediasettings");
        final List<Node> nodes = Concatenation.concat(
                selector.select("httpupload").getNodes(type),
                selector.select("images").select("httpimageupload").getNodes(type)
        );

        final Function<Node, Option2<Pair<String, String>>> extract = new Function<Node, Option2<Pair<String, String>>>() {
            @Override public Option2<Pair<String, String>> apply(Node http) {
                final Node name_ = http.getAttributes().getNamedItem("name");
                final Node data_ = http.getAttributes().getNamedItem("data");
                // A missing attribute node becomes none, and so does an attribute whose value is
                // null.
                final Option2<String> name = name_ == null ? Option2.<String>none() : Option2.fromNullable(name_.getNodeValue());
                final Option2<String> data = data_ == null ? Option2.<String>none() : Option2.fromNullable(data_.getNodeValue());
                return name.zip(data);
            }
        };

        return Lists.flatMapAll(extract, nodes);
    }

    /**
     * Reads the language children of contentLanguages and turns each into a LangDirConfig through
     * getInlineLanguage. Codes absent from the built-in table still work when the item gives its
     * own display name. Lists.collectLogged gathers the per-item results, and resolve applies a
     * debug logging action through LOG.
     */
    public List<LangDirConfig> getInlineLanguages() {

        final List<ConfigItem> languages = getChildItems("contentLanguages", "language");
        // Maps a code to a localised display name, used only when an item has no display
        // attribute. HashMap lookup is exact and case-sensitive, so "pt_pt" matches but "pt-PT"
        // does not.
        final Map<String, String> languageTranslations = new HashMap<String, String>();
        languageTranslations.put("ar", Languages.getString(1834));
        languageTranslations.put("ca", Languages.getString(1833));
        languageTranslations.put("cs", Languages.getString(1829));
        languageTranslations.put("da", Languages.getString(1828));
        languageTranslations.put("de", Languages.getString(1822));
        languageTranslations.put("el", Languages.getString(1821));
        languageTranslations.put("en", Languages.getString(1826));
        languageTranslations.put("es", Languages.getString(1804));
        languageTranslations.put("fa", Languages.getString(1825));
        languageTranslations.put("fi", Languages.getString(1824));
        languageTranslations.put("fr", Languages.getString(1823));
        languageTranslations.put("he", Languages.getString(1820));
        languageTranslations.put("hr", Languages.getString(1835));
        languageTranslations.put("hu", Languages.getString(1819));
        languageTranslations.put("it", Languages.getString(1818));
        languageTranslations.put("ja", Languages.getString(1817));
        languageTranslations.put("kk", Languages.getString(1816));
        languageTranslations.put("ko", Languages.getString(1815));
        languageTranslations.put("nl", Languages.getString(1827));
        languageTranslations.put("nb", Languages.getString(1814));
        languageTranslations.put("pl", Languages.getString(1813));
        languageTranslations.put("pt", Languages.getString(1812));
        languageTranslations.put("pt_pt", Languages.getString(1811));
        languageTranslations.put("ro", Languages.getString(1809));
        languageTranslations.put("ru", Languages.getString(1808));
        languageTranslations.put("sk", Languages.getString(1807));
        languageTranslations.put("sl", Languages.getString(1806));
        languageTranslations.put("sv", Languages.getString(1803));
        languageTranslations.put("th", Languages.getString(1802));
        languageTranslations.put("tr", Languages.getString(1801));
        languageTranslations.put("uk", Languages.getString(1800));
        languageTranslations.put("zh", Languages.getString(1832));
        languageTranslations.put("zh_tw", Languages.getString(1831));

        final LoggedOptional<List<LangDirConfig>> logged = Lists.collectLogged(new Function<ConfigItem, LoggedOptional<LangDirConfig>>() {
            @Override public LoggedOptional<LangDirConfig> apply(ConfigItem configItem) {
                return getInlineLanguage(configItem, languageTranslations);
            }
        }, languages);

        return logged.resolve(CollectionLogActions.debugEach(LOG));
    }

    /**
     * A blank or missing lang attribute gives a failure saying the attribute is required.
     * Otherwise the display name comes from the display attribute, or else from langCodeMappings
     * under the code. For example, lang="fr" with no display attribute takes the "fr" entry, and a
     * missing dir gives LTR.
     */
    public static LoggedOptional<LangDirConfig> getInlineLanguage(final ConfigItem item, final Map<String,String> langCodeMappings) {
        final Option2<NonBlankString> langCode = NonBlankString.of(item.getSetting("lang"));
        final LoggedOptional<NonBlankString> langCodeRequired = LoggedOptional.ofRequired(langCode, "Missing required attribute: " + "lang");
        return langCodeRequired.flatMap(new Function<NonBlankString, LoggedOptional<LangDirConfig>>() {
            @Override public LoggedOptional<LangDirConfig> apply(final NonBlankString code) {
                final Option2<NonBlankString> display = NonBlankString.of(item.getSetting("display"));
                final Option2<NonBlankString> displayWithFallback = display.orElseOption(
                        new Supplier<Option2<NonBlankString>>() {
                    @Override public Option2<NonBlankString> get() {
                        return NonBlankString.of(langCodeMappings.get(code.toString()));
                    }
                });
                // A resolved name is wrapped directly; otherwise the failure message names the
                // code that lacked both a display attribute and a table entry.
                final LoggedOptional<NonBlankString> displayNameRequired = displayWithFallback.isSome() ? LoggedOptional.of(displayWithFallback) : LoggedOptional.ofOptional(displayWithFallback, "Display name for language \"" + code.toString() + "\" was not specified and isn't in EditLive's list of language name translations.");
                return displayNameRequired.map(new Function<NonBlankString, LangDirConfig>() {
                    @Override public LangDirConfig apply(final NonBlankString display) {
                        // An absent or unrecognised dir value falls back to LTR.
                        final Option2<DirectionValue> direction = DirectionValue.fromString(item.getSetting("dir"));
                        final DirectionValue val = direction.orValue(DirectionValue.LTR);
                        return LangDirConfig.of(display, code, val);
                    }
                });
            }
        });
    }

    // The item's value when it is set and not empty, otherwise none.
    private Option2<String> nonEmptyItem(String key) {
        // Lets the upload base suppliers treat an empty attribute the same as a missing one.
        String item = getItem(key);
        return Option2.someIf(item, item != null && !item.isEmpty());
    }

}

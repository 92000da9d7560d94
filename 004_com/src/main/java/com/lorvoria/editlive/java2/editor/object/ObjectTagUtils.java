package com.lorvoria.editlive.java2.editor.object;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.tidy.Tidy;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectTagUtils {
    private static final Log log = LogFactory.getLog(ObjectTagUtils.class);

    /**
     * One factory is shared by all calls.
     */
    private static final AttributeSetFactory attributeSetFactory = new DefaultAttributeSetFactory();


    /**
     * Static helpers only; not instantiated.
     */
    private ObjectTagUtils() {}
    /**
     * Displays a dialog to enter object properties, and if a valid object is entered
     * inserts it into the current edit pane.
     *
     * @param pane - EditPane to insert the object
     * @param edCommand - editor command handler
     */
    public static void insertObject(HTMLPane pane, EditorCommandHandler edCommand) {
        Window parent = UIUtils.getWindowForComponent(pane);

        ObjectProperties dialog;
        // Any parent window that is not a Frame is cast to Dialog.
        if (parent instanceof Frame) {
            dialog = new ObjectProperties((Frame) parent, edCommand, true);
        } else {
            dialog = new ObjectProperties((Dialog) parent, edCommand, true);
        }

        dialog.show();

        if (dialog.okay()) {
            Map props = dialog.getProperties();
            StringBuffer buf = new StringBuffer("<object ");

            Iterator it = props.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                Object value = e.getValue();
                // PARAM and ALT are not attributes; generateObjectContent writes them into the
                // element body. Null keys or values are skipped.
                if ((e.getKey() == HTML.Tag.PARAM) ||
                        (e.getKey() == HTML.Attribute.ALT) ||
                        (e.getKey() == null) ||
                        (value == null)) {
                    continue;
                }

                buf.append(e.getKey().toString());
                buf.append("=\"");
                buf.append(StringUtils.restoreCustomAttributes(value.toString(), edCommand));
                buf.append("\" ");
            }
            buf.append('>');

            buf.append(generateObjectContent(edCommand, props));
            buf.append("</object>");

            // The whole markup is URL-encoded before it is broadcast.
            edCommand.broadcastEvent(
                    new TextEvent(pane, 82,
                            URLUtils.encode(buf.toString()),
                            2));
        }
    }

    /**
     * Displays a dialog to set the properties of the current object, or selection which
     * is an object.
     *
     * @param modifier - modifier for undo and redo
     * @param pane - EditPane to insert the object
     * @param edCommand - editor command handler
     */
    public static void showObjectPropertiesDialog(DocumentModifier modifier, HTMLPane pane, EditorCommandHandler edCommand) {
        // This throws IllegalStateException when no single object is selected, so callers should
        // check isObject first.
        Map props = getObjectProperties(edCommand, pane, edCommand.getCharset());
        Window parent = UIUtils.getWindowForComponent(pane);

        ObjectProperties dialog;
        if (parent instanceof Frame) {
            dialog = new ObjectProperties((Frame) parent, edCommand, false);
        } else {
            dialog = new ObjectProperties((Dialog) parent, edCommand, false);
        }
        dialog.setProperties(props);

        dialog.show();

        if (dialog.okay()) {
            setObjectProperties(edCommand, modifier, pane, dialog.getProperties(), edCommand.getCharset());
        }
    }


    /**
     * Gets a map of properties from the currently selected object.
     *
     * @param pane - pane to get object properties from
     * @param edCommand - EditorCommandHandler
     * @param charset - char set to use to encode attributes
     * @return Map of properties
     */
    public static Map getObjectProperties(EditorCommandHandler edCommand, HTMLPane pane, String charset) {
        Element el = getObjectElement(pane);

        if (el == null) {
            throw new IllegalStateException("Attempt to get object properties when an object isn't selected.");
        }

        return getObjectProperties(edCommand, el, charset);
    }

    /**
     * Gets a map of properties from an object element.
     *
     * @param edCommand - EditorCommandHandler
     * @param el - object element to get properties from
     * @param charset - character set for URL encoding
     * @return Map of properties
     */
    public static Map getObjectProperties(EditorCommandHandler edCommand, Element el, String charset) {
        Map props = new HashMap();

        Collection supported = getSupportedProperties();
        AttributeSet attrs = el.getAttributes();

        Iterator it = supported.iterator();
        while (it.hasNext()) {
            Object key = it.next();
            Object value = attrs.getAttribute(key);

            if (value != null) {
                // restoreCustomAttributes here mirrors insertCustomAttributes in
                // setObjectProperties, so values round-trip through the dialog.
                props.put(key, StringUtils.restoreCustomAttributes(value.toString(), edCommand));
            }
        }

        // "eljcontent" holds the URL-encoded inner fragment; when it is absent, the PARAM map
        // comes back empty.
        String content = (String) attrs.getAttribute("eljcontent");
        Map params = parseObjectContent(edCommand, content, charset, props);

        // This one value is a Map, not a String; code reading props must not call toString on
        // every entry expecting an attribute.
        props.put(HTML.Tag.PARAM, params);

        return props;
    }

    /**
     * Parses an object fragment and adds its alternate content to a supplied map.
     *
     * @param edCommand - EditorCommandHandler
     * @param content - URL encoded String which should be an object fragment
     * @param charset - name of the real charset, if null system encoding is assumed
     * @param props - Map of properties extracted for object attributes, which should
     * have ALT added here.
     *
     * @return Map of PARAM attributes indexed by parameter name.
     */
    static Map parseObjectContent(EditorCommandHandler edCommand, String content, String charset, Map props) {
        Map params = new HashMap();

        if (content != null) {
            try {
                /*
                 * First, decode the content and wrap it in a document
                 */
                if (charset == null) {
                    // The same fallback charset is used again below to turn the printed output
                    // back into a String.
                    charset = System.getProperty("file.encoding");
                }
                // The stored content is only the inside of an object, so an opening object tag is
                // put in front to give the params an object parent that the search below can find.
                content = "<html><body><object>" +
                        URLUtils.decode(content, charset) +
                        "</body></html>";

                /*
                 * Second we parse the content itself with Tidy
                 */
                Tidy tidy = new Tidy();
                tidy.setAllowUnknownTags(true);
                tidy.setOutbound(true);
                tidy.setQuiet(true);
                // Tidy's error output goes into a discarded buffer, so it is never shown.
                tidy.setErrout(new PrintWriter(new ByteArrayOutputStream()));
                if (edCommand != null) {
                    tidy.setXHTML(edCommand.getConfig().getItem("htmlFilter.outputXHTML").equals("true"));
                    tidy.setXmlOut(edCommand.getConfig().getItem("htmlFilter.outputXML").equals("true"));
                }

                // Outside XHTML output, ampersands are left unquoted.
                if (!tidy.getXHTML()) {
                    tidy.setQuoteAmpersand(false);
                }

                if (tidy.getXmlOut()) {
                    tidy.setNumEntities(true);
                }

                Map customTags = new HashMap();
                if (edCommand != null) {
                    customTags = edCommand.getCustomTagController().getCustomTags();
                }
                // Custom tags are passed so that Tidy keeps them instead of treating them as
                // unknown.
                org.w3c.dom.Document doc = tidy.parseDOM(new StringReader(content), null, customTags);

                org.w3c.dom.Element body = null;
                // Only direct children of the root are searched for body, and only direct children
                // of body for object.
                NodeList children = doc.getDocumentElement().getChildNodes();            
                for (int i = 0; i < children.getLength(); i++) {
                    if ("body".equals(children.item(i).getNodeName())) {
                        body = (org.w3c.dom.Element) children.item(i);
                        break;
                    }
                }

                if (body != null) {
                    children = body.getChildNodes();
                    org.w3c.dom.Element object = null;
                    for (int i = 0; i < children.getLength(); i++) {
                        if ("object".equals(children.item(i).getNodeName())) {
                            object = (org.w3c.dom.Element) children.item(i);
                            break;
                        }
                    }

                    if (object != null) {
                        /*
                         * Finally we parse the contents of the object
                         */
                        children = object.getChildNodes();
                        // Walk backwards because removing a child shifts the later indexes of the
                        // live NodeList; walking forwards would skip the node after each removed
                        // one.
                        for (int i = children.getLength() - 1; i >= 0; i--) {
                            Node child = children.item(i);

                            if ("param".equals(child.getNodeName())) {
                                                           
                                org.w3c.dom.Element param = (org.w3c.dom.Element) child;
                                params.put(param.getAttribute("name"), StringUtils.restoreCustomAttributes(param.getAttribute("value"), edCommand));
                                // Params are removed from the DOM so that the printed document
                                // holds only the alternate content between the object tags.
                                object.removeChild(param);

                            } else if ("embed".equals(child.getNodeName())) {
                                /*
                                 * The embed tag is regenerated from the properties, so drop it here.
                                 */

                                object.removeChild(child);
                            }
                        }

                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        tidy.pprint(doc, out);
                        String alt = out.toString(charset);

                        /*
                         * Ok so if we succeed in trimming the content of any other text we grab the 'alt'
                         */
                        if (alt.contains("<object")) {
                            int objStart = alt.indexOf("<object");
                            int objEnd = alt.indexOf("</object", objStart);
                            // Keeps the text between the end of the opening object tag and
                            // "</object". For example "<object>\n<p>x</p>\n</object>" gives
                            // "\n<p>x</p>\n". If there is no closing tag, objEnd is -1, substring
                            // throws, the catch below logs it and ALT is not set.
                            alt = alt.substring(alt.indexOf('>', objStart) + 1, objEnd);
                            props.put(HTML.Attribute.ALT, alt);
                        }
                    }
                }

            } catch (Exception e) {
                log.error("Failed to parse params.", e);
            }
        }

        return params;
    }
    
    /**
     * Sets a map of properties on the currently selected object.
     *
     * @param edCommand - EditorCommandHandler
     * @param modifier - DocumentModifier to bracket the modifications for
     * undo and redo.
     * @param pane - HTMLPane
     * @param props - Map of properties - a null map will cause a failure.
     * @param charset - character set for URL encoding
     * @throws IllegalArgumentException if the current selection is not an object
     */
    public static void setObjectProperties(EditorCommandHandler edCommand, DocumentModifier modifier,
            HTMLPane pane, Map props, String charset) {

        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) pane.getDocument();
        Element object = getObjectElement(pane);

        if (object == null) {
            throw new IllegalArgumentException("Current selection is not an object.");
        } else {
            // An ordered set keeps attributes in the order of getSupportedProperties.
            MutableAttributeSet attrs = attributeSetFactory.ordered();
            Collection supported = getSupportedProperties();

            StyleSheet ss = doc.getStyleSheet();

            Iterator it = supported.iterator();
            while (it.hasNext()) {
                Object key = it.next();
                Object value = props.get(key);

                if (value != null) {
                    attrs.addAttribute(key, StringUtils.insertCustomAttributes(value.toString(), edCommand));
                    /*
                     * This makes sure the doc ss includes these
                     */
                    ss.addAttribute(attrs, key, StringUtils.insertCustomAttributes(value.toString(), edCommand));

                }
            }

            String content = generateObjectContent(edCommand, props);
            // This is encoded with the charset that parseObjectContent uses to decode it.
            attrs.addAttribute("eljcontent", URLUtils.encode(content, charset));
            modifier.setElementAttributes(object, attrs, supported);
      }
    }

    /**
     * Takes a properties map and returns an object fragment.
     *
     * @param  edCommand - EditorCommandHandler
     * @param props - Map of properties
     * @return object fragment made of the params, the alternate content and an embed tag.
     */
    private static String generateObjectContent(EditorCommandHandler edCommand, Map props) {
        StringBuffer content = new StringBuffer();

        Map params = (Map) props.get(HTML.Tag.PARAM);
        StringBuffer embedContent = new StringBuffer("<embed ");

        if (params != null) {
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                Object value = e.getValue();

                // Params with an empty name are dropped from both the param tags and the embed.
                if (e.getKey().toString().length() == 0) {
                    continue;
                }

                content.append("<param name=\"");
                content.append(e.getKey());
                content.append("\" value=\"");
                content.append(StringUtils.insertCustomAttributes(value.toString(), edCommand));
                content.append("\" >");

                // Each named param is also copied onto the embed tag, so the embed carries the
                // same settings as the object.
                addEmbedAttribute(embedContent, e.getKey(), value);
            }
        }

        // Only HTML.Attribute keys go on the embed, so the HTML.Tag.PARAM entry is skipped. ALT,
        // CODEBASE and CLASSID are left off as well.
        Iterator it = props.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            Object value = e.getValue();

            /*
             * Ignore anything that is not a property we should be storing in the embed tag
             */
            if ((e.getKey() instanceof HTML.Attribute) &&
                    (value != null) &&
                    (e.getKey() != HTML.Attribute.ALT) &&
                    (e.getKey() != HTML.Attribute.CODEBASE) &&
                    (e.getKey() != HTML.Attribute.CLASSID)) {

                addEmbedAttribute(embedContent, e.getKey(), value);
            }
        }

        // Fragment order is params, then alternate content, then embed. parseObjectContent undoes
        // this by dropping params and embed and keeping the rest as ALT.
        if (props.get(HTML.Attribute.ALT) != null) {
            content.append(props.get(HTML.Attribute.ALT));
        }

        embedContent.append('>');
        content.append(embedContent.toString());

        return content.toString();
    }

    /**
     * Appends a key="value" attribute to the embed tag, mapping "movie" to "src".
     */
    private static void addEmbedAttribute(StringBuffer embedContent, Object key, Object value) {
        // An embed has no "movie" attribute of its own, so a "movie" param is written as src.
        if ("movie".equals(key)) {
            key = "src";
        }

        embedContent.append(key);
        embedContent.append("=\"");
        embedContent.append(value);
        embedContent.append("\" ");
    }

    /**
     * @return properties that can be set on an object through this User Interface.
     */
    private static Collection getSupportedProperties() {
        // Builds a new fixed-size list on each call. This order sets the order of attributes
        // written by setObjectProperties.
        return Arrays.asList(new HTML.Attribute[] {HTML.Attribute.NAME,
                HTML.Attribute.CLASSID,
                HTML.Attribute.WIDTH,
                HTML.Attribute.HEIGHT,
                HTML.Attribute.CODEBASE,
                HTML.Attribute.CODETYPE,
                HTML.Attribute.TYPE,
                HTML.Attribute.ALIGN,
                HTML.Attribute.DATA,
                HTML.Attribute.BORDER,
                HTML.Attribute.HSPACE,
                HTML.Attribute.VSPACE,
                HTML.Attribute.ARCHIVE,
                HTML.Attribute.STANDBY
        });
    }


    /**
     * Gets the object element currently selected in the specified
     * editor pane.
     * If the current selection is not a single object element,
     * then returns null.
     *
     * @param pane - pane to get object from
     * @pre pane != null
     * @return object element in the pane
     */
    public static Element getObjectElement(HTMLPane pane) {
        ECaret caret = (ECaret) pane.getCaret();
        List /* Element */ sel = caret.getSelectedElements();
        // Exactly one element must be selected. Identity comparison works because HTML.Tag.OBJECT
        // is a shared constant.
        if (sel.size() == 1 && sel.get(0) instanceof Element) {
            Element element = (Element) sel.get(0);
            final AttributeSet attrs = element.getAttributes();
            if (attrs != null) {
                Object result = attrs.getAttribute(AttributeSet.NameAttribute);
                if (result == HTML.Tag.OBJECT) {
                    return element;
                }
            }
        }
        return null;
    }


    /**
     * Determines if the current selection is an object element.
     * @param pane - pane to test for object
     * @return true if the current selection in the pane is an object
     */
    public static boolean isObject(HTMLPane pane) {
        return getObjectElement(pane) != null;
    }
}

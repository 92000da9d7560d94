/*
 * Edits HTML object elements through a dialog and keeps their inner markup in an "eljcontent"
 * attribute. insertObject shows ObjectTagDialog and broadcasts an event carrying the new object
 * markup. getObjectAttributes reads an element into the kind of map the dialog returns, and
 * applyObjectAttributes writes such a map back to the object found at the pane. The map holds
 * HTML.Attribute values, an optional HTML.Attribute.ALT string of fallback markup, and an
 * HTML.Tag.PARAM map from param names to values. buildEmbedHtml turns that map into param tags,
 * fallback markup, an embed tag and the closing tag.
 */
package com.lorvoria.editlive.java2.editor.objecttag;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.html.HtmlFragmentParsers;
import com.lorvoria.editlive.model.tree.Attributes2;
import com.lorvoria.editlive.model.tree.Element2;
import com.lorvoria.editlive.model.xml.ElementSerializer;
import com.lorvoria.editlive.text.values.AttributeValues;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Consumer;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public final class ObjectTagEditor {

    public static void insertObject(EditorPane pane, EditorCommandHandler commandHandler) {
        Window window = DialogUtils.windowOf(pane);
        ObjectTagDialog dialog;
        // Any window that is not a Frame is cast to Dialog, so the pane must sit inside one of the
        // two.
        if (window instanceof Frame) {
            dialog = new ObjectTagDialog((Frame) window, true, commandHandler.getConfig());
        } else {
            dialog = new ObjectTagDialog((Dialog) window, true, commandHandler.getConfig());
        }
        dialog.setVisible(true);

        if (dialog.isConfirmed()) {
            Map<Object, Object> m = dialog.getResult();
            StringBuilder sb = new StringBuilder("<object ");
            for (Map.Entry<Object, Object> entry : m.entrySet()) {
                Object val = entry.getValue();
                // PARAM and ALT are left out here because buildEmbedHtml places them inside the
                // element. Null keys or values are dropped too; for example {WIDTH=200,
                // PARAM={...}} opens as <object width="200" >.
                if (entry.getKey() != HTML.Tag.PARAM && entry.getKey() != HTML.Attribute.ALT && entry.getKey() != null && val != null) {
                    sb.append(entry.getKey().toString());
                    sb.append("=\"");
                    sb.append(AttributeValues.toEditValue(val.toString(), commandHandler));
                    sb.append("\" ");
                }
            }
            sb.append('>');
            // The returned string already ends with "</object>", so sb then holds a complete
            // element.
            String embed = buildEmbedHtml(commandHandler, m);
            sb.append(embed);
            // 82 is the insert-object event type
            commandHandler.broadcaster.broadcastEvent(new TextEvent(pane, 82, UrlUtils.encodeUri(sb.toString(), commandHandler.getCharset()), 2));
        }
    }


    public static Map<Object, Object> getObjectAttributes(EditorCommandHandler commandHandler, Element e, Charset charset, XMLConfig xmlConfig) {
        Map<Object, Object> hash = new HashMap<Object, Object>();
        // Only the fixed names from objectAttributeNames are read, and any other attribute on the
        // element is ignored.
        Collection<HTML.Attribute> att = objectAttributeNames();
        AttributeSet as = e.getAttributes();
        for (HTML.Attribute attribute : att) {
            Object found = as.getAttribute(attribute);
            if (found != null) {
                hash.put(attribute, AttributeValues.toEditValue(found.toString(), commandHandler));
            }
        }

        // Null content yields an empty PARAM map and no ALT entry.
        String content = (String) as.getAttribute("eljcontent");
        Map<Object, Object> params = buildParams(commandHandler, content, charset, hash, xmlConfig);
        // PARAM is always present, even when empty, so callers and buildEmbedHtml can find it.
        hash.put(HTML.Tag.PARAM, params);
        return hash;
    }

    /**
     * Parses the content as children of an OBJECT. Param elements feed the returned map, embed
     * elements are dropped because buildEmbedHtml rebuilds them, and every other element is
     * serialized into ALT of the caller's map.
     */
    private static Map<Object, Object> buildParams(final EditorCommandHandler commandHandler, String content, Charset charset, Map<Object, Object> map, XMLConfig xmlConfig) {
        final Map<Object, Object> params = new HashMap<Object, Object>();
        if (content != null) {
            // A null handler parses with an empty custom-tag map.
            List<Element2> list = HtmlFragmentParsers.create(xmlConfig, charset, commandHandler == null ? Collections.<String, String>emptyMap() : commandHandler.getCustomTagController().getCustomTags()).parse(HTML.Tag.OBJECT, content);
            List<Element2> nonParams = new ArrayList<Element2>(list.size());
            for (Element2 el : list) {
                if ("param".equals(el.name)) {
                    Attributes2 attrs = el.attributes;
                    attrs.find("name").pairWith(attrs.find("value")).forEach(new Consumer<Pair<NonBlankString, NonBlankString>>() {
                        public void perform(Pair<NonBlankString, NonBlankString> bm) {
                            // A later param with the same name replaces an earlier one, since the
                            // map is a HashMap.
                            params.put(bm.first.toString(), AttributeValues.toEditValue(bm.second.toString(), commandHandler));
                        }
                    });
                } else if (!"embed".equals(el.name)) {
                    nonParams.add(el);
                }
            }
            // ALT is written only when at least one child was neither param nor embed.
            if (!nonParams.isEmpty()) map.put(HTML.Attribute.ALT, ElementSerializer.serializeAll(nonParams));
        }
        return params;
    }


    public static void applyObjectAttributes(EditorCommandHandler commandHandler, DocumentModifier dm, EditorPane pane, Map<Object, Object> ah, Charset charset) {
        EditorDocument d = (EditorDocument) pane.getDocument();
        Element e;
        // The pane must have an object element; otherwise IllegalArgumentException is thrown
        // before anything changes.
        if ((e = EditLiveUtils.findElement(pane, HTML.Tag.OBJECT)) == null) {
            throw new IllegalArgumentException("Current selection is not an object.");
        }
        MutableAttributeSet attr = new MapAttributeSet();

        Collection<HTML.Attribute> att = objectAttributeNames();
        StyleSheet sheet = d.getStyleSheet();
        Object temp;
        for (HTML.Attribute attribute : att) {
            if ((temp = ah.get(attribute)) != null) {
                attr.addAttribute(attribute, AttributeValues.toDocumentValue(temp.toString(), commandHandler));
                sheet.addAttribute(attr, attribute, AttributeValues.toDocumentValue(temp.toString(), commandHandler));
            }
        }

        // The inner markup is rebuilt from the whole map (params, ALT and embed) and encoded with
        // the given charset, matching the "eljcontent" attribute read by getObjectAttributes.
        attr.addAttribute("eljcontent", UrlUtils.encodeUri(buildEmbedHtml(commandHandler, ah), charset));

        dm.setElementAttributes(e, attr, att);
    }

    /**
     * Output order is params, then ALT markup, then the embed tag, then "</object>". For example,
     * PARAM {movie=a.swf} with WIDTH=100 gives <param name="movie" value="a.swf" ><embed
     * src="a.swf" width="100" ></object>, with attribute order following HashMap iteration.
     */
    private static String buildEmbedHtml(EditorCommandHandler commandHandler, Map<Object, Object> ah) {
        StringBuilder b = new StringBuilder();
        StringBuffer embed = new StringBuffer("<embed ");
        Map<Object, Object> params = (Map<Object, Object>) ah.get(HTML.Tag.PARAM);
        if (params != null) {
            for (Map.Entry<Object, Object> entry : params.entrySet()) {
                Object val = entry.getValue();
                // A param with an empty name is left out of both the param tags and the embed tag.
                if (!entry.getKey().toString().isEmpty()) {
                    b.append("<param name=\"");
                    b.append(entry.getKey());
                    b.append("\" value=\"");
                    b.append(AttributeValues.toDocumentValue(val.toString(), commandHandler));
                    b.append("\" >");
                    appendAttribute(embed, entry.getKey(), val);
                }
            }
        }
        for (Map.Entry<Object, Object> entry : ah.entrySet()) {
            Object val = entry.getValue();
            // The PARAM entry fails the instanceof test. ALT, CODEBASE and CLASSID are kept off
            // the embed tag.
            if (entry.getKey() instanceof HTML.Attribute && val != null && entry.getKey() != HTML.Attribute.ALT && entry.getKey() != HTML.Attribute.CODEBASE && entry.getKey() != HTML.Attribute.CLASSID) {
                appendAttribute(embed, entry.getKey(), val);
            }

        }
        if (ah.get(HTML.Attribute.ALT) != null) {
            b.append(ah.get(HTML.Attribute.ALT));
        }
        embed.append('>');
        b.append(embed.toString());
        b.append("</object>");
        return b.toString();
    }

    private static void appendAttribute(StringBuffer embed, Object name, Object val) {
        // A "movie" param becomes the embed's src attribute, and every other name is written as
        // given.
        embed.append("movie".equals(name) ? "src" : name);
        embed.append("=\"");
        embed.append(val);
        embed.append("\" ");
    }

    /**
     * The same fixed list of 14 names drives both reading and writing, so an attribute missing
     * here is neither loaded nor saved.
     */
    private static Collection<HTML.Attribute> objectAttributeNames() {
        return Arrays.asList(
                HTML.Attribute.NAME,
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
        );
    }

}

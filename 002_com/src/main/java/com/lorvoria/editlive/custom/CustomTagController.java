package com.lorvoria.editlive.custom;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagBehaviour;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.CustomTagType;
import com.lorvoria.editlive.common.ViewClickListener;
import com.lorvoria.editlive.java2.editor.htmlparse.CustomTag;
import com.lorvoria.editlive.java2.editor.view.CustomBlockTagView;
import com.lorvoria.editlive.java2.editor.view.CustomEmptyTagView;
import com.lorvoria.editlive.java2.editor.view.CustomInlineTagView;
import com.lorvoria.editlive.view.ViewAnnotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.text.html.HTML;

/**
 * Registry of custom tag views, view annotations, and the fallback view used for custom tags that
 * were never registered.
 */
public final class CustomTagController {
    private final Log log = LogFactory.getLog(CustomTagController.class);
    /**
     * A tag may carry several annotations, so each tag maps to a list kept in registration order.
     */
    private final Map<String, List<CustomTagData>> annotationsByTag = new HashMap<String, List<CustomTagData>>(0);
    /**
     * Holds one view per tag, so registering the same tag again replaces its earlier view data.
     */
    private final Map<HTML.Tag, CustomTagData> customViews = new HashMap<HTML.Tag, CustomTagData>(13);
    private final Map<String, String> customTags = new HashMap<String, String>(5);
    private Class<?> unregisteredView;
    private Object unregisteredExtraData;

    public final HTML.Tag getDeclaredCustomTag(String tagName) {
        return CustomTag.getTag(tagName);
    }

    /**
     * The extra data is a six-element array in the order mouse icon, mouse text, button, button
     * name, listener, then the tag. Views read it by that position.
     */
    public final void registerCustomBlockTag(String tagName, Icon mouseIcon, String mouseText, Icon button,
            String buttonName, ViewClickListener listener) {
        Object[] args = {mouseIcon, mouseText, button, buttonName, listener, CustomTag.getOrCreateTag(tagName, true,
                false)};
        CustomTagType type = CustomTagType.BLOCK;
        Class<?> clazz = CustomBlockTagView.class;
        addCustomView(tagName, type, clazz, args);
    }

    public final void registerCustomInlineTag(String tagName, Icon mouseIcon, String mouseText, Icon button,
            String buttonName, ViewClickListener listener) {
        Object[] args = {mouseIcon, mouseText, button, buttonName, listener, CustomTag.getOrCreateTag(tagName, false,
                false)};
        CustomTagType type = CustomTagType.INLINE;
        Class<?> clazz = CustomInlineTagView.class;
        addCustomView(tagName, type, clazz, args);
    }

    /**
     * Empty tags get no toolbar button, so the two button slots are null.
     */
    public final void registerCustomEmptyTag(String tagName, Icon mouseIcon, String mouseText, ViewClickListener listener) {
        Object[] args = {mouseIcon, mouseText, null, null, listener, CustomTag.getOrCreateTag(tagName, false,
                true)};
        CustomTagType type = CustomTagType.EMPTY;
        Class<?> clazz = CustomEmptyTagView.class;
        addCustomView(tagName, type, clazz, args);
    }
    
    /** Registers a custom block view, with the given extra data */
    public final void registerCustomBlockView(String tag, final Class<?> viewClass, final Object extraData) {
        addCustomView(tag, CustomTagType.BLOCK, viewClass, extraData);
    }

    /** Registers a custom inline view, with the given extra data */
    public final void registerCustomInlineView(String tag, final Class<?> viewClass, final Object extraData) {
        addCustomView(tag, CustomTagType.INLINE, viewClass, extraData);
    }

    /** Registers a custom empty view, with the given extra data */
    public final void registerCustomEmptyView(String tag, final Class<?> viewClass, final Object extraData) {
        addCustomView(tag, CustomTagType.EMPTY, viewClass, extraData);
    }

    /** Registers a custom collapsed view, with the given extra data */
    public final void registerCustomCollapsedView(String tag, final Class<?> viewClass, final Object extraData) {
        addCustomView(tag, CustomTagType.COLLAPSIBLE, viewClass, extraData);
    }

    /**
     * Sets the custom tag view for an unregistered custom tag.
     *
     * @param customTagView The class of the view
     * @param customTagExtraData extra data for that view
     */
    public final void setUnregisteredCustomTagView(Class<?> customTagView, Object customTagExtraData) {
        // customTagView must be non-null, because its name is logged before it is stored.
        log.debug("Unregistered Custom Tag view is now " + customTagView.getName());
        this.unregisteredView = customTagView;
        this.unregisteredExtraData = customTagExtraData;
    }

    /** @return The class that will be used for unregistered views */
    public final Class<?> getUnregisteredCustomTagView() {
        return unregisteredView;
    }

    /** @return The extra data for the unregistered view */
    public final Object getUnregisteredCustomTagExtraData() {
        return unregisteredExtraData;
    }

    /**
     * Registers a custom view annotation.
     *
     * @param tag The name of the tag to add the annotation to, e.g. "STRONG"
     * @param viewClass The class that will be used for the annotation view
     * @param args extra data to pass to the custom view
     */
    public final void registerViewAnnotation(String tag, Class<? extends ViewAnnotation> viewClass, Object args) {
        // Unlike custom views, annotations accumulate, so each call appends another entry to the
        // tag's list, duplicates included.
        logRegistration("View Annotation", tag, viewClass, args);
        CustomTagData atd = new CustomTagData(tag, CustomTagType.INLINE, viewClass, args, new CustomTagBehaviour());
        Map<String, List<CustomTagData>> annotationsByTag = this.annotationsByTag;
        List<CustomTagData> annos = annotationsByTag.get(tag);
        if (annos == null) {
            annos = new ArrayList<CustomTagData>();
            annotationsByTag.put(tag, annos);
        }
        annos.add(atd);
    }

    /** @return Gets a list of the Annotation views for a particular tag */
    public final List<CustomTagData> getViewAnnotationsForTag(String tag) {
        // Returns null, not an empty list, for a tag without annotations. The list returned is the
        // live one.
        return annotationsByTag.get(tag);
    }

    /**
     * Live map, so changes made through it change this registry.
     */
    public final Map<HTML.Tag, CustomTagData> getCustomViews() {
        return customViews;
    }

    /**
     * Live map, so changes made through it change this registry.
     */
    public final Map<String, String> getCustomTags() {
        return customTags;
    }

    /**
     * Returns null when CustomTag has no tag of that name.
     */
    public final CustomTagBehaviour getCustomTagBehaviour(String tagName) {
        HTML.Tag tag = CustomTag.getTag(tagName);
        if (tag == null) {
            return null;
        } else {
            CustomTagData ctd = customViews.get(tag);
            return ctd == null ? null : ctd.getBehaviour();
        }
    }

    /**
     * Adds a custom view for a given tag.
     *
     * @param tag The tag that uses the view
     * @param type The custom tag type
     * @param clazz The custom view
     * @param args Extra view data
     */
    public final void addCustomView(String tag, CustomTagType type, final Class<?> clazz,
            final Object args) {
        // The label is only built when debug logging is on. Any type other than block, inline or
        // collapsible is labelled "Empty".
        if (log.isDebugEnabled()) {
            String logMessage = "Custom " +
                    (type == CustomTagType.BLOCK ? "Block" :
                     (type == CustomTagType.INLINE ? "Inline" :
                      (type == CustomTagType.COLLAPSIBLE ? "Collapsible" : "Empty"))
                    ) + " View";
            logRegistration(logMessage, tag, clazz, args);
        }
        // The tag flags come from the type: only BLOCK is a block tag, and EMPTY and COLLAPSIBLE
        // both count as empty. For example, COLLAPSIBLE gives (false, true). Each registration
        // gets a fresh CustomTagBehaviour.
        customViews.put(CustomTag.getOrCreateTag(tag,
                                                 type == CustomTagType.BLOCK,
                                                 type == CustomTagType.EMPTY
                                                 || type == CustomTagType.COLLAPSIBLE),
                        new CustomTagData(tag, type, clazz, args, new CustomTagBehaviour()));
    }

    private void logRegistration(String msg, String tag, Class<?> clazz, Object args) {
        if (log.isDebugEnabled()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Registering ");
            sb.append(msg);
            sb.append(" for tag '");
            sb.append(tag);
            sb.append("' with ");
            sb.append(clazz);
            // Only array data is listed element by element. Other data is left out of the message.
            if (args instanceof Object[]) {
                Object[] arr = (Object[])args;
                sb.append(", data ");
                sb.append(Arrays.asList(arr));
            }
            log.debug(sb);
        }
    }

    /**
     * Only the three maps are emptied. The unregistered view and its extra data stay set.
     */
    public final void clear() {
        annotationsByTag.clear();
        customTags.clear();
        customViews.clear();
    }
}

package com.lorvoria.editlive.java2.editor.contentmodel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.HTML;

/**
 * HTML.Tag for element names that Swing does not declare. One instance stands for each name,
 * whatever its case; a name Swing declares always gives Swing's tag.
 */
public final class CustomHtmlTag extends HTML.Tag
{
    private static final Map<String, HTML.Tag> tags = new HashMap<String, HTML.Tag>();

    public static final HTML.Tag ARTICLE = getTag("article", true, false);
    public static final HTML.Tag ASIDE = getTag("aside", true, false);
    public static final HTML.Tag FIGCAPTION = getTag("figcaption", true, false);
    public static final HTML.Tag FIGURE = getTag("figure", true, false);
    public static final HTML.Tag FOOTER = getTag("footer", true, false);
    public static final HTML.Tag HEADER = getTag("header", true, false);
    public static final HTML.Tag NAV = getTag("nav", true, false);
    public static final HTML.Tag SECTION = getTag("section", true, false);
    public static final HTML.Tag VIDEO = getTag("video", false, false);
    public static final HTML.Tag AUDIO = getTag("audio", false, false);
    public static final HTML.Tag MATH = getTag("math", false, false);
    public static final HTML.Tag EMBED = getTag("embed", false, true);

    private final boolean empty;

    private CustomHtmlTag(String name, boolean block, boolean empty)
    {
        // A block tag also breaks the flow.
        super(name, block, block);
        this.empty = empty;
    }

    public boolean isEmpty()
    {
        return empty;
    }

    /**
     * The tag of the name, made and kept the first time it is asked for. block and empty only
     * count when the tag is made.
     */
    public static synchronized HTML.Tag getTag(String name, boolean block, boolean empty)
    {
        HTML.Tag tag = lookupTag(name);
        if (tag == null)
        {
            tag = new CustomHtmlTag(name, block, empty);
            tags.put(name.toLowerCase(), tag);
        }
        return tag;
    }

    public static HTML.Tag forName(String name, boolean block, boolean empty)
    {
        return getTag(name, block, empty);
    }

    public static HTML.Tag createTag(String name, boolean block, boolean empty)
    {
        return getTag(name, block, empty);
    }

    /**
     * An inline tag of the name.
     */
    public static HTML.Tag of(String name)
    {
        return getTag(name, false, false);
    }

    /**
     * The tag already known under the name, or null.
     */
    public static synchronized HTML.Tag lookupTag(String name)
    {
        HTML.Tag declared = javax.swing.text.html.HTML.getTag(name.toLowerCase());
        return declared != null ? declared : tags.get(name.toLowerCase());
    }

    public static boolean isCustomTag(HTML.Tag tag)
    {
        return tag instanceof CustomHtmlTag;
    }
}

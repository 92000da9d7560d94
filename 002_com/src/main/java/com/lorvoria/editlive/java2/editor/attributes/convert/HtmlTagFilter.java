/*
 * Keeps only the attributes whose keys are HTML.Tag instances. The input first goes through the
 * imported resolve step, and the filtering is then handed to AttributeFilter.filter with a fixed
 * predicate.
 */
package com.lorvoria.editlive.java2.editor.attributes.convert;

import com.lorvoria.functional.function.Function;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

import static com.lorvoria.editlive.java2.editor.elementattributes.ElementAttributeAccessor.resolve;
import static com.lorvoria.editlive.java2.editor.attributes.filter.AttributeFilter.filter;

public final class HtmlTagFilter {

    private HtmlTagFilter() {
    }

    public static HtmlTagFilter create() {
        return new HtmlTagFilter();
    }

    /**
     * Predicate for AttributeFilter.filter: it is true only for HTML.Tag keys, so CSS attributes,
     * StyleConstants and string keys are all dropped.
     */
    private static final Function<Object, Boolean> HTML_TAG_TEST = new Function<Object, Boolean>() {
        public Boolean apply(Object a) {
            return a instanceof HTML.Tag;
        }
    };


    // ====================================================================
    // Publics
    // ====================================================================

    /**
     * Return a new AttributeSet holding only those attributes of the resolved
     * set whose keys are HTML tags.
     */
    public static AttributeSet filterHtmlTags(AttributeSet set) {
        return filter(resolve(set), HTML_TAG_TEST);
    }
}

/*
 * Writes an HTML tag as a single string. Attributes come out in the given order, followed by one
 * style attribute built from the style pairs when there are any. Every value is escaped and
 * wrapped in single quotes. Empty contents produce a self-closing tag; otherwise the contents are
 * inserted unchanged between the open and close tags.
 */
package com.lorvoria.editlive.java2.editor.htmlparse;

import com.lorvoria.h.combinators.Lists;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.Cons;
import com.lorvoria.fn.Joiner;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.html.HTML;

/**
 * Builds HTML tag strings from a tag name, attributes, inline styles and contents.
 */
public final class TagWriter {

  public static String toTagString(final HTML.Tag tag, final List<Pair<String, String>> atts, final List<Pair<String, String>> styles, final String contents) {
    // The tag name comes from tag.toString().
    return buildTag(tag.toString(), atts, styles, contents);
  }

  public static String buildTag(final String name, final List<Pair<String, String>> atts, final List<Pair<String, String>> styles, final String contents) {
    // Style pairs are joined with no separator as name:value;. For example,
    // [(color,red),(margin,0)] becomes style='color:red;margin:0;'. No style attribute is added
    // when the list is empty.
    final List allAtts = Concatenation.concat(atts,
            (styles.isEmpty()
                    ? Collections.emptyList()
                    : Collections.singletonList(Pair.of("style", Joiner.join("", (Lists.mapCollection(new Function() {
                      @Override
                      public Object apply(Object o) {
                        final Pair stringStringPair = (Pair) o;
                        return (String) stringStringPair.first + ':' + (String) stringStringPair.second + ';';
                      }
                    }, (Collection) styles))))))
    );

    // Each attribute renders as name='escaped value', with the name left unescaped. Putting the
    // tag name in front lets one space-join produce something like img src='a.png'.
    final List attWriteTags = Cons.prepend(name, Lists.mapCollection(new Function() {
              @Override
              public Object apply(final Object o) {
                final Pair att = (Pair) o;
                return (String) att.first + "='" + com.lorvoria.apache.commons.b.HtmlAttributeEscaper.escape((String) att.second) + '\'';
              }
            },
            (Collection) allAtts));

    final StringBuilder buf = new StringBuilder();
    buf.append("<").append(Joiner.join(" ", attWriteTags));
    // An empty string closes the tag as <name .../>; otherwise contents go between the tags
    // unescaped.
    buf.append(contents.isEmpty()
            ? "/>"
            : ">" + contents + "</" + name + '>');
    return buf.toString();
  }

  /**
   * Always produces a self-closing tag.
   */
  public static String toTagString(final HTML.Tag tag, final List<Pair<String, String>> atts, final List<Pair<String, String>> styles) {
    return toTagString(tag, atts, styles, "");
  }
}

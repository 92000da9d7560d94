package com.lorvoria.paste.lists;

import com.lorvoria.h.c.a.FList;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.paste.lists.blocks.ListBlock;
import com.lorvoria.paste.lists.blocks.ListItemBase;
import com.lorvoria.paste.lists.blocks.ListParagraph;
import com.lorvoria.paste.lists.blocks.TextRun;
import com.lorvoria.text.CharUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns Word paragraphs whose style carries mso-list into nested ol/ul markup. Other content
 * passes through in its original order, and open lists are tracked on a ListStack.
 */
public final class MsoListConverter {

    /**
     * Removes an mso-list declaration but keeps its terminator, so "mso-list:l0 level1
     * lfo1;color:red" becomes ";color:red".
     */
    private static final Pattern listStartPattern = Pattern.compile("mso\\-list:.*?([;\"'])", Pattern.DOTALL);
    /**
     * Group 1 is a number directly after "mso-list:", and group 2 is the number after "level". For
     * example, "mso-list:l0 level2 lfo1" gives group 2 = "2".
     */
    private static final Pattern listStylePattern = Pattern.compile("style=[\"'].*?mso\\-list:(?:([0-9]+)|.*?level([0-9]+)).*?[\"']", Pattern.DOTALL);
    private static final Pattern classAttrPattern = Pattern.compile("(class=[^ ]*)", Pattern.DOTALL);
    /**
     * Only single-quoted style attributes are copied onto list items.
     */
    private static final Pattern styleAttrPattern = Pattern.compile("(style='[^']*')", Pattern.DOTALL);
    /**
     * Captures "style=" with any opening quote, so inserted text lands inside the value.
     */
    private static final Pattern styleStartPattern = Pattern.compile("(style=(?:'|\")?)");

    /**
     * Matches a list whose first item immediately opens another list. The groups are the outer
     * tag, its attributes, the li attributes, the inner tag and its attributes.
     */
    private static final Pattern nestedListPattern = Pattern.compile("<(ol|ul)([^>]*)><li([^>]*)><(ol|ul)([^>]*)>");

    private static final Pattern listOpenTagPattern = Pattern.compile("<(ol|ul)([^>]*)>");

    /**
     * In listItemPattern this becomes capturing group 1, the marker; the item text is group 2.
     */
    private static String bulletPattern = "((?!o[.)])[\u00B7\u00A7\u2022\u2043\u25A1o-]" + // list bullets; "o." is a letter
            "|\u00D8" + // <- the letter O with stroke
            "|&middot;" + // <- HTML entity
            "|<img[^>]*>" + // Or it might be an image
            "|\\(?" + // One optional opening bracket
            "(?:\\d+|[a-zA-Z]+)" + // Digits or letters
            "(?:\\)|\\.)?" + // Optionally a closing bracket or dot
            ")";

    // Leading tags, up to three opening spans, spaces and a closing span, then the
    // list marker, then spaces and spans again, and finally the item text
    private static Pattern listItemPattern = Pattern
            .compile("^\\s*(?:<[^>]*>)*?(?:<span[^>]*>\\s*){0,3}(?:&nbsp;|\u00A0|\\s)*(?:</span[^>]*>\\s*)?"
                    + bulletPattern
                    + "(?:&nbsp;|\u00A0|\\s)*(?:<span[^>]*>\\s*)?"
                    + "(?:&nbsp;|\u00A0|\\s)*(?:</span[^>]*>\\s*){0,3}"
                    + "(.*?)" // the item text
                    + "$" + "", Pattern.DOTALL);

    /**
     * Group 1 is the attributes and group 2 the content; trailing whitespace is consumed with the
     * paragraph.
     */
    private static final Pattern paragraphPattern = Pattern.compile("<p([^>]*)>(.*?)</p>\\s*", Pattern.DOTALL);
    /**
     * Matches a paragraph that holds only tags, whitespace and a single &nbsp;.
     */
    private static Pattern emptyParagraphPattern = Pattern.compile("<p[^>]*>(?:<[^>]*>|\\s)*&nbsp;(?:<[^>]*>|\\s)*</p>");
    private static Pattern leadingTagsPattern = Pattern.compile("^(?:</[^>]+>)*");
    private static Pattern oleLinkPattern = Pattern.compile("<a\\sname=\"OLE_LINK\\d\">(.*?)</a>", Pattern.DOTALL);

    /**
     * These are the first and last paragraphs of a Word list; their margins are moved onto the
     * list.
     */
    private static final Pattern listParagraphPattern = Pattern.compile("class=MsoListParagraphCxSp(First|Last)", Pattern.DOTALL);
    private static final Pattern marginTopPattern = Pattern.compile("style=.*?(margin-top:[^\";]*)", Pattern.DOTALL);
    private static final Pattern marginBottomPattern = Pattern.compile("style=.*?(margin-bottom:[^\";]*)", Pattern.DOTALL);

    private final boolean isInlineStyles;

    public MsoListConverter(boolean isInlineStyles) {
        this.isInlineStyles = isInlineStyles;
    }

    /** Convert paragraphs that carry an <tt>mso-list</tt> style into lists. */
    public final String convertLists(String html) {
        // First strip namespaced p tags;
        // then split the content into list paragraphs and runs of other text
        html = Pattern.compile("</?u[0-9]:p>", Pattern.MULTILINE | Pattern.DOTALL).matcher(html).replaceAll("");

        // Taken together, the blocks cover the whole input in document order.
        List<ListItemBase> blocks = new ArrayList<ListItemBase>();
        int lastPos = 0;

        Matcher m = paragraphPattern.matcher(html);
        while (m.find()) {
            String attribs = m.group(1);

            // Only paragraphs whose attributes carry an mso-list level become list paragraphs.
            if (listStylePattern.matcher(attribs).find()) {
                int end = m.start();
                if (end > lastPos) {
                    // Include any stuff that appears before this <p> block in text runs
                    final String substring = html.substring(lastPos, end);
                    blocks.add(new TextRun(substring));
                }
                String para = html.substring(m.start(), m.end());
                blocks.add(new ListParagraph(para));
            } else {
                // Text since the previous paragraph joins this non-list paragraph in one run.
                int start = m.start() > lastPos ? lastPos : m.start();
                String text = html.substring(start, m.end());
                blocks.add(new TextRun(text));
            }
            lastPos = m.end();
        }

        // Text after the last paragraph is kept as a final run.
        if (lastPos < html.length()) {
            blocks.add(new TextRun(html.substring(lastPos)));
        }

        // Consecutive list paragraphs become one ListBlock, unless addListBlock turns the block
        // back into text runs.
        List<ListItemBase> actualBlocks = groupBlocks(blocks);

        // Work out the list structure from the list paragraphs and print them out
        // in HTML format
        ListStack stack = new ListStack();
        StringBuilder newline = new StringBuilder();

        for (ListItemBase b : actualBlocks) {
            if (b instanceof TextRun) {
                newline.append(((TextRun) b).text);
                continue;
            }

            ListBlock block = (ListBlock) b;
            // Margins are collected per block, so one block's margins do not carry into later blocks.
            String lastMargin = null;
            // Each block starts at level 0 with no previous marker, so marker detection restarts
            // per block.
            int lastLevel = 0;
            StringBuilder sb = new StringBuilder();
            ListMarker lastMarker = ListMarker.NONE;

            for (Iterator<ListParagraph> i = block.iterator(); i.hasNext();) {
                ListParagraph p = i.next();

                Matcher ma = paragraphPattern.matcher(p.html);

                if (ma.find()) {
                    String attribs = ma.group(1);

                    /*
                     * If this is the first paragraph, look for a margin override
                     * style which we can apply to the list; similarly, look for
                     * a margin override on the last paragraph
                     */

                    Matcher mm;
                    mm = listParagraphPattern.matcher(attribs);
                    if (mm.find()) {
                        if ("First".equals(mm.group(1))) {
                            mm = marginTopPattern.matcher(attribs);
                            if (mm.find()) {
                                final String margin = lastMargin == null ? "" : lastMargin;
                                lastMargin = margin + mm.group(1) + ";";
                            }
                        } else {
                            mm = marginBottomPattern.matcher(attribs);
                            if (mm.find()) {
                                final String margin = lastMargin == null ? "" : lastMargin;
                                lastMargin = margin + mm.group(1) + ";";
                            }
                        }
                    }

                    // Work out what level we are at
                    int level = lastLevel;
                    mm = listStylePattern.matcher(attribs);
                    if (mm.find()) {
                        // A level of 0 is treated as 1, so every list paragraph opens at least one
                        // list.
                        int num = Integer.parseInt(mm.group(mm.group(1) == null ? 2 : 1));
                        level = num == 0 ? 1 : num;
                    }

                    // With inline styles the class attribute is copied from the paragraph
                    // to the list item; otherwise the item is marked as converted
                    mm = classAttrPattern.matcher(attribs);
                    // With inline styles, each item gets the paragraph's own class, or
                    // data-converted-paragraph=true when the paragraph has none.
                    Maybe<String> classAttr = isInlineStyles
                            ? mm.find() ? Maybe.just(" " + mm.group(1)) : Maybe.just(" data-converted-paragraph=true")
                            : Maybe.NONE;

                    // The style attribute is copied too when inline styles are kept
                    mm = styleAttrPattern.matcher(attribs);
                    Maybe<String> styleAttr = mm.find() && isInlineStyles
                            ? Maybe.just(" " + mm.group(1))
                            : Maybe.NONE;

                    // Joins style then class, e.g. " style='x' class=y". The result is NONE only
                    // when both are absent.
                    Maybe<String> attrs = (Maybe<String>) FList.cons(styleAttr, FList.cons(classAttr, FList.<Maybe<String>>empty()))
                            .foldLeft(new BinaryFunction<Maybe<String>, Maybe<String>, Maybe<String>>() {
                                @Override
                                public Maybe<String> apply(Maybe<String> s1, Maybe<String> s2) {
                                    return s1.isJust() || s2.isJust()
                                            ? Maybe.just(s1.orElse("") + s2.orElse(""))
                                            : Maybe.NONE;
                                }
                            }, Maybe.NONE);

                    // Split the paragraph content into list marker and item text
                    String container = ma.group(2);
                    Matcher mlist = listItemPattern.matcher(container);
                    if (mlist.find()) {
                        // The marker is classified against the previous one, so a letter
                        // continuing a lettered list stays alphabetic.
                        String marker = mlist.group(1);
                        String text = mlist.group(2);

                        // Strip list bookmark anchors used by Word
                        text = unwrapOleLinks(text);

                        // Write out a list item
                        lastMarker = new ListMarker(marker, lastMarker);

                        String rendered = renderItem(stack, lastLevel, level, text, lastMarker, attrs);
                        sb.append(rendered);
                    } else {
                        // Without a recognised marker the paragraph still becomes an item at its
                        // level.
                        appendPlainParagraph(stack, lastLevel, sb, level, container, attrs);
                    }

                    lastLevel = level;
                }
            }

            // Close the lists
            sb.append("</li>");
            // Closes lastLevel lists, the depth reached by the block's last item.
            sb.append(closeLists(lastLevel, stack));

            // Hide the bullet of list items that only wrap a nested list
            String content = removeListStyles(sb.toString());

            if (lastMargin != null && isInlineStyles) {
                // replaceFirst puts the collected margins on the outermost opening list tag only.
                content = listOpenTagPattern.matcher(content).replaceFirst("<$1 $2 style=\"" + lastMargin + "\">");
            }
            newline.append(content);
        }

        String html2 = newline.toString();
        // Strips leftover mso-list declarations from all output, in lists and text runs alike.
        html2 = listStartPattern.matcher(html2).replaceAll("$1");

        // Remove empty style attributes
        m = Pattern.compile("style *?=['\"](;?)['\"]", Pattern.DOTALL).matcher(html2);
        html2 = m.replaceAll("");
        return html2;
    }

    /**
     * Keeps the content of Word's OLE_LINK bookmark anchors and drops the anchors themselves.
     */
    private static String unwrapOleLinks(String line) {
        Matcher oleMatcher;
        StringBuffer oleBuffer = new StringBuffer();
        oleMatcher = oleLinkPattern.matcher(line);
        while(oleMatcher.find()) {
            oleMatcher.appendReplacement(oleBuffer, "$1");
        }
        oleMatcher.appendTail(oleBuffer);

        return oleBuffer.toString();
    }

    /**
     * Renders a list paragraph whose content matched no marker as an unordered item.
     */
    private static void appendPlainParagraph(ListStack stack, int lastLevel, StringBuilder sb, int level, String container, Maybe<String> attrs) {
        // Trim whitespace from start and end
        container = container.trim();

        // Replace line breaks with spaces
        container = container.replace('\n', ' ');

        // Drop a trailing closing span
        if (container.endsWith("</span>")) {
            container = container.substring(0, container.length() - "</span>".length());
        }

        // Remove leading tags
        while (container.startsWith("<")) {
            container = container.substring(container.indexOf('>') + 1);
        }
        if (container.indexOf('<') >= 0) {
            container = container.substring(container.indexOf('<'));
        }

        // Check for and remove the case where we have a leading empty span element
        if (container.startsWith("<span") && container.indexOf("</span>") > 0) {
            // A leading span holding only spaces or &nbsp; is dropped together with its closing
            // tag.
            String content = container.substring(container.indexOf('>') + 1, container.indexOf("</span>"));
            if (Pattern.compile("^(?:&nbsp;|\u00A0|\\s)*$").matcher(content).find()) {
                container = container.substring(container.indexOf("</span>") + "</span>".length());
            }
        }

        // No marker was found, so use a plain bullet and strip leading closing tags
        String pretend = "-";
        ListMarker marker = new ListMarker(pretend, ListMarker.NONE);
        String rendered = renderItem(stack, lastLevel, level, leadingTagsPattern.matcher(container).replaceAll(""), marker, attrs);

        sb.append(rendered);
    }

    private static List<ListItemBase> groupBlocks(List<ListItemBase> blocks) {
        List<ListItemBase> actualBlocks = new ArrayList<ListItemBase>();
        ListBlock block = null;

        for (int i = 0; i < blocks.size(); i++) {
            ListItemBase b = blocks.get(i);
            if (b instanceof TextRun) {
                /*
                 * Empty paragraphs between list paragraphs are dropped so the
                 * list continues. Any other text ends the current list and is
                 * kept as a free portion of text.
                 */
                String text = ((TextRun) b).text;

                // An empty paragraph is dropped only when a block is open and a list paragraph
                // follows. Any other text run ends the open block and is kept.
                if (!emptyParagraphPattern.matcher(text.trim()).matches()
                        || i + 1 >= blocks.size()
                        || !(blocks.get(i + 1) instanceof ListParagraph)
                        || block == null) {
                    if (block != null) {
                        addListBlock(actualBlocks, block);
                        block = null;
                    }
                    actualBlocks.add(b);
                }
            } else {
                if (block == null) {
                    block = new ListBlock();
                }

                ListParagraph para = (ListParagraph) b;
                block.paragraphs.add(para);
            }
        }
        if (block != null) {
            addListBlock(actualBlocks, block);
        }
        return actualBlocks;
    }

    /**
     * Closes what the new level requires, then opens the new item. Going from level 3 to 1 gives
     * "</li>", then two lists each closed with their enclosing li, then a new li in the remaining
     * list.
     */
    private static String renderItem(ListStack stack, int lastLevel, int level, String text, ListMarker lastMarker, Maybe<String> attrs) {
        StringBuilder sb = new StringBuilder();

        if (lastLevel >= level) {
            sb.append("</li>");
            sb.append(closeLists(lastLevel - level, stack));
        }

        ListMarker marker = stack.peek();
        // At the same level, a different marker type closes every open list and reopens the full
        // nesting with the new type.
        if (lastLevel == level && marker.type != lastMarker.type) {
            sb.append(closeLists(lastLevel, stack));
            lastLevel = 0;
        }

        String rendered = renderItems(lastMarker, level - lastLevel, stack, attrs);

        sb.append(rendered);
        sb.append(text);

        return sb.toString();
    }

    /**
     * A block stays a list unless some paragraph's marker starts with a digit and a dot and the
     * text follows it directly, as in "1.Item". In that case every paragraph is emitted unchanged
     * as a text run.
     */
    private static void addListBlock(List<ListItemBase> actualBlocks, ListBlock block) {
        // A block whose paragraphs carry typed numbers like "1." stays plain text
        boolean noTypedNumbers = true;
        block:
        for (Iterator<ListParagraph> i = block.iterator(); i.hasNext();) {
            ListParagraph p = i.next();

            boolean paraNumbered = false;
            String text = p.html;
            Matcher ma = paragraphPattern.matcher(text);
            if (ma.find()) {
                String container = ma.group(2);
                Matcher mlist = listItemPattern.matcher(container);
                if (mlist.find()) {
                    String marker = mlist.group(1);
                    String num = mlist.group(2);

                    if (Pattern.compile("^\\d\\.").matcher(marker).find() && container.contains(marker + num)) {
                        paraNumbered = true;
                    }
                }
            }
            if (!paraNumbered) {
                continue;
            }
            noTypedNumbers = false;
            // The first such paragraph decides; the rest are not checked.
            break block;
        }

        if (noTypedNumbers) {
            actualBlocks.add(block);
        } else {
            for (Iterator<ListParagraph> i = block.iterator(); i.hasNext();) {
                ListParagraph p = i.next();
                actualBlocks.add(new TextRun(p.html));
            }
        }
    }

    /**
     * Puts list-style:none on each li that only holds a nested list, hiding its bullet. Items
     * whose attributes already mention list-style are left as they are.
     */
    private static String removeListStyles(String content) {
        Matcher nestedMatcher = nestedListPattern.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (nestedMatcher.find()) {
            String styleCheck = nestedMatcher.group(3);
            if (!styleCheck.contains("list-style")) {
                String type1 = nestedMatcher.group(1);
                String attribs1 = nestedMatcher.group(2);
                String attribs2 = nestedMatcher.group(3);
                String type2 = nestedMatcher.group(4);
                String attribs3 = nestedMatcher.group(5);

                Matcher m = styleStartPattern.matcher(attribs2);

                if (m.find()) {
                    // For example, " style='color:red'" becomes "
                    // style='list-style:none;color:red'".
                    attribs2 = m.replaceFirst("$1list-style:none;");
                } else {
                    attribs2 += " style='list-style:none;'";
                }


                nestedMatcher.appendReplacement(sb, "<" + type1 + attribs1 + "><li" + attribs2 + "><" + type2 + attribs3 + ">");
            }

        }
        nestedMatcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * A positive level count pushes the marker that many times and opens as many lists, e.g. 2
     * gives "<ul><li><ul><li>". Otherwise the item stays in the current list when the tag matches;
     * if not, that list is replaced at the same depth by one with the new tag.
     */
    private static String renderItems(ListMarker newMarker, int levels, ListStack stack, Maybe<String> attrs) {
        String prefix;
        if (levels > 0) {
            for (int i = 0; i < levels; i++) {
                stack.push(newMarker);
            }
            prefix = openListTag(newMarker, attrs);
            return CharUtil.repeat(prefix, levels);
        } else if (newMarker.type.tagName.equals(stack.peek().type.tagName)) {
            prefix = "<li" + attrs.orElse("") + ">";
        } else {
            prefix = closeLists(1, stack) + openListTag(newMarker, attrs);
            stack.push(newMarker);
        }
        return prefix;
    }

    private static String openListTag(ListMarker marker, Maybe<String> attrs) {
        // Drop the start attribute if the number is 1 or less; just keeps the markup cleaner
        String prefix = marker.value > 1 ? " start=\"" + marker.value + '"' : "";
        ListStyle style = marker.type;

        prefix = "<" + style.tagName + prefix + style.closeTag + "><li"+ attrs.orElse("") +">";
        return prefix;
    }

    /**
     * Pops one marker per level. levels must not exceed the stack depth, because popping an empty
     * Stack throws EmptyStackException. While a list is still open after a close, the li that held
     * the closed list is closed too.
     */
    private static String closeLists(int levels, ListStack stack) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < levels; i++) {
            ListStyle type = stack.pop().type;
            sb.append("</");
            sb.append(type.tagName).append('>');
            if (stack.peek() != ListMarker.NONE) {
                sb.append("</li>");
            }
        }
        return sb.toString();
    }

}

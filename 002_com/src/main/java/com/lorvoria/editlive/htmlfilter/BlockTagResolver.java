/*
 * Works out the block tag and parent tag for an HTML fragment from a set of allowed element names.
 * resolveFragment wraps the fragment in a body, runs it through a raw-mode filter parser, then
 * walks the resulting token tree from its first element until it meets an allowed tag or runs out
 * of tokens. When the walk ends on the body, a list parent or the first allowed block element is
 * used instead. A non-paragraph result under a missing or inline parent is replaced by the first
 * allowed paragraph or heading tag. The outcome is kept in fields that the getters return until
 * the next call.
 */
package com.lorvoria.editlive.htmlfilter;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorText;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.htmlparse.CustomTag;
import com.lorvoria.editlive.java2.editor.tags.TagTypes;
import com.lorvoria.editlive.parsing.html.HtmlFilterWriter;
import com.lorvoria.editlive.parsing.html.HtmlToken;
import com.lorvoria.editlive.parsing.html.HtmlTokens;
import com.lorvoria.editlive.parsing.html.TagInfo;
import com.lorvoria.editlive.parsing.html.TagRegistry;
import com.lorvoria.editlive.parsing.html.TokenKind;
import com.lorvoria.editlive.recovery.load.LoadMonitor;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;

import javax.swing.text.html.HTML;

/**
 * Given a fragment of HTML, this works out what the parent block tag should be and what the block tag should be.
 */
public final class BlockTagResolver {

    // Instance variables ======================================================

    private final EditorCommandHandler context;
    /**
     * Built and configured once in the constructor and reused for every fragment.
     */
    private HtmlFilterWriter parser;
    /**
     * Holds the outputs of the latest resolveFragment call; all three are null before the first
     * call.
     */
    private String parentTag;
    private String blockTag;
    private String html;

    // Constructors ============================================================

    public BlockTagResolver(final EditorCommandHandler context, final XMLConfig xmlConfig, final LoadMonitor loadMonitor) {
        this.context = context;
        parser = new HtmlFilterWriter(xmlConfig, loadMonitor);
        // Applies the same writer setup that HtmlCleaner uses, with this command context and
        // configuration.
        new HtmlCleaner().configureWriter(parser, context, xmlConfig, null);
        parser.setRawMode(true);
        parser.reset();
    }

    // Public methods ==========================================================

    public final void resolveFragment(final String fragment, final Collection<String> allowedElements) {

        // Only a lowercase `<body` marks a full document whose body is extracted; anything else is
        // treated as bare content.
        final String htmlText = fragment.contains("<body") ? EditorText.extractBody(fragment) : fragment;

        // The wrapper gives every fragment a body root, which is what the later check for the body
        // tag name relies on.
        final String wrappedHtml = "<body>" + htmlText + "</body>";
        final StringReader in = new StringReader(wrappedHtml);
        final StringWriter sw = new StringWriter(wrappedHtml.length());
        HtmlToken tree;

        // The filtered markup is written to sw and becomes the html result, while the returned
        // token tree drives the walk below.
        tree = parser.parse(in, sw, wrappedHtml.length(), context.getCustomTagController().getCustomTags());
        html = sw.toString();

        //if first child is a dummy, get its first child
        HtmlToken firstChild = HtmlTokens.firstElement(tree);

        if (firstChild != null && HtmlTokens.isWrapper(HtmlTokens.next(firstChild))) {
            firstChild = HtmlTokens.next(firstChild);
        }

        // With no element at all, the defaults are `p` and no parent, and html is the wrapped
        // input rather than the parser output.
        if (firstChild == null) {
            blockTag = "p";
            parentTag = null;
            html = wrappedHtml;
            return;
        } else {

            // Tracks the last token passed over without matching, whose tag name becomes the
            // parent.
            HtmlToken lastPassingChild = firstChild;
            HtmlToken currentChild = HtmlTokens.next(firstChild);
            String tagName = HtmlTokens.tagName(currentChild);

            do {
                // stop at an allowed tag or when we've run out of children
                if (allowedElements.contains(tagName) || HtmlTokens.next(currentChild) == null) {
                    break;
                }
                // A `p` that is not allowed is swapped for the first allowed paragraph or heading
                // tag, for example `h2` when `{h2, div}` are allowed.
                if ("p".equals(tagName)) { //we didn't get an included tag name with p, so lets see if we can get some others
                    final String alternate = findFirstBlockTag(allowedElements);
                    if (alternate != null) {
                        tagName = alternate;
                        break;
                    }
                }

                lastPassingChild = currentChild;

                currentChild = HtmlTokens.next(currentChild);
                tagName = HtmlTokens.tagName(currentChild);

            } while (true);


            // The parent is the token just before the one that stopped the walk, or the first
            // child if the walk stopped at once.
            parentTag = HtmlTokens.tagName(lastPassingChild);

            // Reaching the body means no allowed tag was found inside the fragment.
            if ("body".equals(tagName)) {
                boolean tryToFixList = false;

                // A list as the last passed token becomes the block tag itself when `ol` or `ul`
                // is allowed, and its own parent becomes the parent.
                if (parentTag != null && ("ol".equals(parentTag) || "ul".equals(parentTag)) && allowedElements.contains(parentTag)) {
                    tryToFixList = true;
                }

                if (tryToFixList) {
                    tagName = parentTag;
                    parentTag = HtmlTokens.tagName(HtmlTokens.parent(lastPassingChild));

                } else {
                    // Otherwise the first allowed element that counts as a block is taken, in the
                    // collection's iteration order.
                    for (final String element : allowedElements) {
                        final TagInfo tUpperCase = TagRegistry.getInstance().lookup(element);
                        final HTML.Tag tLowerCase = CustomTag.getTag(element);

                        // Custom tags decide by their own isBlock; other names go by the registry
                        // entry being of kind BLOCK, and names unknown to the registry are
                        // skipped.
                        if (tLowerCase instanceof CustomTag ? tLowerCase.isBlock() : tUpperCase != null && tUpperCase.kind == TokenKind.BLOCK) {
                            tagName = element.toLowerCase();
                            break;
                        }
                    }
                }
            }
            blockTag = tagName;

            if (TagTypes.typeOf(CustomTag.getTag(blockTag)) != TagTypes.TYPE_PARAGRAPH) { // not a paragraph type, so fall back to a paragraph-like tag when the parent is missing or inline
                if (parentTag == null) {
                    final String alternate = findFirstBlockTag(allowedElements);
                    if (alternate != null) {
                        blockTag = alternate;
                    }
                } else {
                    final HTML.Tag parentAsTag = CustomTag.getTag(parentTag);
                    // The parent counts as inline when it is a non-block tag, except for HR, FORM,
                    // ADDRESS and CENTER, which keep the chosen block tag.
                    if ((parentAsTag instanceof CustomTag && !parentAsTag.isBlock())
                            || (!parentAsTag.isBlock() && parentAsTag != HTML.Tag.HR && parentAsTag != HTML.Tag.FORM
                            && parentAsTag != HTML.Tag.ADDRESS && parentAsTag != HTML.Tag.CENTER)) {
                        final String alternate = findFirstBlockTag(allowedElements);
                        if (alternate != null) {
                            blockTag = alternate;
                        }
                    }
                }
            }
        }
    }

    // Private methods =========================================================

    /**
     * This will pull out the first block tag that is allowed in the given category
     */
    private static String findFirstBlockTag(final Collection<String> allowedElements) {
        // Order sets priority: `p`, then `p-implied`, then headings from `h1` down; null results
        // when none is allowed, and callers then keep their current tag.
        final String[] blockCategoryTags = new String[]{"p", "p-implied", "h1", "h2", "h3", "h4", "h5", "h6"};

        for (final String s : blockCategoryTags) {
            if (allowedElements.contains(s)) {
                return s;
            }
        }
        return null;
    }

    // Accessors and mutators ==================================================

    public final String getParentTag() {
        // Null also after an empty fragment, and it can name a token that is not a block.
        return parentTag;
    }

    public final String getBlockTag() {
        return blockTag;
    }

    public final String getHtml() {
        // Either the parser's filtered output or, for a fragment without elements, the
        // body-wrapped input.
        return html;
    }
}

/*
 * Builds the style menu item list from a STYLE config reader's actions plus the document's own
 * styles, filtered by the tags around the current element. updateCurrentElement collects the
 * element's inline tags and its ancestor tags below BODY, then rebuilds the list. The rebuild
 * clears every list, sorts the styles into paragraph, inline, global inline and per-tag lists, and
 * emits each non-empty list after its heading action. Rebuilding and addAllItemsTo both lock
 * _cachedStylesItemList. setInCodeView takes effect only on actions created or parsed after it is
 * called.
 */
package com.lorvoria.editlive.java2.editor.styles;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.formatting.FontConfigReader;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class AvailableStylesMap {
    private static final Log log = LogFactory.getLog(AvailableStylesMap.class);
    FontConfigReader _reader;
    private final Action _paragraphStyleHeading;
    private final Action _inlineStyleHeading;
    /**
     * Starts as the immutable empty list, so parseStyles adds nothing from it until
     * updateDocumentStyles replaces it.
     */
    List _documentStyles = Collections.EMPTY_LIST;
    final List _configStyles = new LinkedList();
    final List _cachedStylesItemList = new ArrayList();

    final List _paragraphStyleList = new ArrayList();
    final List _inlineStyleList = new ArrayList();
    final List _globalInlineStyleList = new ArrayList();
    /**
     * Keys are ancestor tags of the other-block or table-cell type. initOtherBlockMap rebuilds the
     * keys; clearLists only empties the value lists.
     */
    Map _otherBlockStyleMap = new LinkedHashMap();

    /**
     * Insertion-ordered inline and ancestor tags. _parentTagTypes holds type integers from the
     * ancestor walk only.
     */
    final LinkedHashSet _parentTags = new LinkedHashSet();
    final Set _parentTagTypes = new HashSet();

    private boolean _inCodeView;

    public AvailableStylesMap(FontConfigReader reader) {

        // Only a reader of type STYLE is accepted.
        if (reader.getType() != FontConfigReader.STYLE)
			throw new IllegalArgumentException("Must pass in a style reader");

        _reader = reader;
        _paragraphStyleHeading = createAction("IS_STYLE_HEADING", Languages.getString(1455));
        _inlineStyleHeading = createAction("IS_STYLE_HEADING",Languages.getString(1454));
        // Each config action records its config index, and global inline copies carry that value
        // over.
        for (int i = 0; i < _reader.getSize(); i++) {
            LorvoriaAction action = (LorvoriaAction) _reader.getElementAt(i);
            action.putValue("CONFIG_XML_POSITION", new Integer(i));
            _configStyles.add(action);
        }
        // Until the first rebuild, the cached list is the raw config styles with no headings.
        _cachedStylesItemList.addAll(_configStyles);
    }

    /**
     * Copies under the lock, so callers never see a list that is half rebuilt.
     */
    public void addAllItemsTo(List items) {
        synchronized (_cachedStylesItemList) {
            items.addAll(_cachedStylesItemList);
        }
    }

    public void updateCurrentElement(Element el) {
        // Parent tags must come first, because both initOtherBlockMap and parseStyles decide by
        // them.
        updateParentTags(el);
        updateItemList();
    }

    public void setInCodeView(boolean isCode) {
        _inCodeView = isCode;
    }

    void updateParentTags(Element elem) {
        _parentTags.clear();
        _parentTagTypes.clear();
        // A null element leaves the tag sets empty. parseStyles then keeps every paragraph style,
        // treats every inline style as global and finds no per-tag lists.
        if (elem != null) {
            getInlineTags(elem);
            getBlockTags(elem);
        }
        initOtherBlockMap();
    }

    void initOtherBlockMap() {
        _otherBlockStyleMap.clear();
        for (Iterator it = _parentTags.iterator(); it.hasNext(); ) {
            HTML.Tag tag = (HTML.Tag) it.next();
            int tagType = TagStyleTypes.getElementType(tag);
            // Only ancestor tags of the other-block or table-cell type get their own style list.
            if (tagType == TagStyleTypes.TYPE_OTHERBLOCK || tagType == TagStyleTypes.TYPE_TABLECELL) {
                _otherBlockStyleMap.put(tag, new ArrayList());
            }
        }
    }

    void getBlockTags(Element elem) {
        // Stops before BODY. Without a BODY ancestor the walk runs to the root element.
        for (Element e = elem; e != null; e = e.getParentElement()) {
            HTML.Tag name = ElementUtils.getTag(e);
            if (name == HTML.Tag.BODY) {
                break;
            }
            _parentTags.add(name);
            _parentTagTypes.add(TagStyleTypes.getElementTypeAsInteger(name));
        }
    }

    void getInlineTags(Element elem) {
        // Only attribute keys that are HTML.Tag instances are kept; these mark inline formatting
        // on the element.
        Enumeration names = elem.getAttributes().getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if (name instanceof HTML.Tag) {
                _parentTags.add(name);
            }  // If a known tag
        }
    }

    public void updateDocumentStyles(List styles) {
        // Edits the caller's list in place and then keeps that same list, dropping entries equal
        // to a config style so none appears twice.
        for (Iterator iterator = styles.iterator(); iterator.hasNext(); ) {
            if (_configStyles.contains(iterator.next())) {
                iterator.remove();
            }
        }

        _documentStyles = styles;

        updateItemList();
    }

    void updateItemList() {
        synchronized (_cachedStylesItemList) {
            clearLists();
            parseStyles(_configStyles);

            // With an explicit list only config styles are shown. Document styles and global
            // inline copies are skipped.
            if (!_reader.isExplicitList()) {
                parseStyles(_documentStyles);
                addGlobalInlineStylesToAllLists();
            }

            // Menu order: the paragraph section, then the inline section, then one section per
            // other-block tag in map order.
            addStyles(_paragraphStyleList, _paragraphStyleHeading, HTML.Tag.P);
            addStyles(_inlineStyleList, _inlineStyleHeading, null);
            addOtherBlockStyles();
        }
    }

    private void clearLists() {
        _cachedStylesItemList.clear();
        _paragraphStyleList.clear();
        _inlineStyleList.clear();
        _globalInlineStyleList.clear();
        for (Iterator it = _otherBlockStyleMap.values().iterator(); it.hasNext(); ) {
            ((List) it.next()).clear();
        }
    }

    void addStyles(List styles, Action heading, HTML.Tag listTag) {
        // An empty list adds no heading. The list is sorted before tags are forced, and then
        // appended.
        if (!styles.isEmpty()) {
            _cachedStylesItemList.add(heading);
            Collections.sort(styles, new UpdatingStyleComparator());
            forceListToTag(styles, listTag);
            _cachedStylesItemList.addAll(styles);
        }
    }

    private void forceListToTag(List styles, HTML.Tag listTag) {
        if (listTag != null) {
            for (Iterator iterator = styles.iterator(); iterator.hasNext(); ) {
                UpdatingStyleAction action = (UpdatingStyleAction) iterator.next();
                // Paragraph styles with no tag are forced to P. The inline list passes null and
                // stays unchanged.
                if (action.getTag() == null) {
                    action.forceTag(listTag);
                }
            }
        }
    }

    void addGlobalInlineStylesToAllLists() {
        addGlobalInlineStylesToList(_paragraphStyleList);
        addGlobalInlineStylesToList(_inlineStyleList);
        for (Iterator mapIt = _otherBlockStyleMap.keySet().iterator(); mapIt.hasNext(); ) {
            HTML.Tag tag = (HTML.Tag) mapIt.next();
            List tagStyles = (List) _otherBlockStyleMap.get(tag);
            addGlobalInlineStylesToList(tagStyles);
        }
    }

    /**
     * Builds a fresh action for each target list, using the style's "value" as both class and
     * name. Each list gets its own instance, with the original config position.
     */
    void addGlobalInlineStylesToList(Collection styles) {
        for (Iterator iterator = _globalInlineStyleList.iterator(); iterator.hasNext(); ) {
            UpdatingStyleAction action = (UpdatingStyleAction) iterator.next();
            String style = (String) action.getValue("value");

            LorvoriaAction newAction = createAction(style, style);
            newAction.putValue("CONFIG_XML_POSITION", action.getValue("CONFIG_XML_POSITION"));
            styles.add(newAction);
        }
    }

    void addOtherBlockStyles() {
        for (Iterator mapIt = _otherBlockStyleMap.keySet().iterator(); mapIt.hasNext(); ) {
            HTML.Tag tag = (HTML.Tag) mapIt.next();
            List styles = (List) _otherBlockStyleMap.get(tag);

            // Table-cell lists get the plain counterpart cell entry added when it is absent.
            if (TagStyleTypes.getElementType(tag) == TagStyleTypes.TYPE_TABLECELL) {
                ensureStylesHaveBothCellAndHeader(tag, styles);
            }

            if (!styles.isEmpty()) {
                addStyles(styles, getHeaderForTag(tag), tag);
            }
        }
    }

    /**
     * Only td/th styles without a style class count. For a TH context whose list has just "th.x",
     * a plain td action named by the element namer is added.
     */
    void ensureStylesHaveBothCellAndHeader(HTML.Tag tag, List styles) {
        boolean hasCell = false;
        boolean hasHeader = false;
        for (Iterator addedIt = styles.iterator(); addedIt.hasNext(); ) {
            UpdatingStyleAction action = (UpdatingStyleAction) addedIt.next();
            if (action.getTag() == HTML.Tag.TD && action.getStyleClass() == null) {
                hasCell = true;
            } else if (action.getTag() == HTML.Tag.TH && action.getStyleClass() == null) {
                hasHeader = true;
            }
        }

        if (tag == HTML.Tag.TH && !hasCell) {
            styles.add(createAction("td", _reader.getElementNamer().getNameFor("td")));
        } else if (tag == HTML.Tag.TD && !hasHeader) {
            styles.add(createAction("th", _reader.getElementNamer().getNameFor("th")));
        }
    }

    /**
     * The heading text is localized string 1453 with the tag's display name as its argument.
     */
    LorvoriaAction getHeaderForTag(HTML.Tag tag) {
        return createAction("IS_STYLE_HEADING", Languages.getString(
                1453, _reader.getElementNamer().getNameFor(tag.toString())));
    }

    void parseStyles(Collection styles) {
        for (Iterator iterator = styles.iterator(); iterator.hasNext(); ) {
            UpdatingStyleAction action = (UpdatingStyleAction) iterator.next();
            setBypassFormatting(action);
            HTML.Tag styleTag = action.getTag();
            switch (action.getStyleType()) {

                case TagStyleTypes.TYPE_PARAGRAPH:
                    // Kept when the ancestor path includes a paragraph-type tag, or when there is
                    // no element context.
                    if (_parentTagTypes.contains(TagStyleTypes.INTEGER_TYPE_PARAGRAPH) || _parentTagTypes.isEmpty()) {
                        _paragraphStyleList.add(action);
                    }
                    break;
                case TagStyleTypes.TYPE_OTHERBLOCK:
                case TagStyleTypes.TYPE_TABLECELL:
                    // Kept only when the style's tag is an ancestor of the current element.
                    if (_otherBlockStyleMap.containsKey(styleTag)) {
                        List tagStyles = (List) _otherBlockStyleMap.get(styleTag);
                        tagStyles.add(action);
                    }
                    break;
                case TagStyleTypes.TYPE_INLINE:
                    // An untagged style, or any inline style when there is no context, becomes
                    // global. A tagged style shows only if its tag surrounds the element, except
                    // SPAN, which always shows.
                    if (styleTag == null || _parentTags.isEmpty()) {
                        _globalInlineStyleList.add(action);
                    } else {
                        if (_parentTags.contains(styleTag) || styleTag == HTML.Tag.SPAN) {
                            _inlineStyleList.add(action);
                        }
                    }
                    break;
                // An unknown type is logged and left out of every list.
                default:
                    log.warn("Unknown tag style type: " + action);
            }
        }
    }

    /**
     * Creates an action through the reader, applying the current code view
     * formatting bypass to style actions.
     */
    LorvoriaAction createAction(String className, String actionName) {
        LorvoriaAction fontAction = _reader.createAction(className, actionName);
        if (fontAction instanceof UpdatingStyleAction) {
            setBypassFormatting((UpdatingStyleAction) fontAction);
        }
        return fontAction;
    }

    /**
     * Runs for every parsed action on each rebuild, so a toggled view reaches config and document
     * styles at the next updateItemList.
     */
    private void setBypassFormatting(UpdatingStyleAction action) {
        // Only bypass formatting when in code view
        action.bypassFormatting(_inCodeView);
    }

}

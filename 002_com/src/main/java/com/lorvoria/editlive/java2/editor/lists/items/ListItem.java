/*
 * Represents one item of a list in a Swing HTMLDocument as the span from a first to a last
 * element, along with a nesting depth, item attributes and the enclosing list's style attributes.
 * Depth and list attributes together decide which tag the item takes (LI, P, the list's own tag or
 * none). getContent writes the span back out as HTML and strips wrapper and partially covered
 * parent tags. Items compare and order by start offset, so they can be kept in sorted sets.
 */
package com.lorvoria.editlive.java2.editor.lists.items;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.util.core.StyleAttributes;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLDocument;

public final class ListItem implements Comparable {

  /**
   * Either element may be null; getContent then returns "" unless content was cached.
   */
  private final Element firstElement;
  private final Element lastElement;

  private MutableAttributeSet listAttributes;
  private MutableAttributeSet attributes;
  /**
   * A depth above zero makes the item an LI; zero is treated as outside any list.
   */
  private int depth = 1;
  private Tag tag;
  private boolean explicit;
  private boolean flagged;
  /**
   * -1 means unset, and the offset getters then fall back to the elements' current offsets.
   */
  private int startOffset = -1;
  private int endOffset = -1;
  private int index = -1;
  /**
   * When set, getContent returns this string without writing anything from the document.
   */
  private String cachedContent;

  /**
   * Offsets and the document index are captured as ints here, so later document edits do not move
   * them. The item's tag is read from the name attribute of the item attributes.
   */
  public ListItem(Element firstElement, Element lastElement, MutableAttributeSet itemAttributes, AttributeSet listStyleAttributes) {
    this.firstElement = firstElement;
    this.lastElement = lastElement;
    if (firstElement != null && lastElement != null) {
      this.startOffset = this.firstElement.getStartOffset();
      this.endOffset = this.lastElement.getEndOffset();
      if (firstElement.getDocument() != null) this.index = EditLiveUtils.getDocumentIndex(firstElement);
    }
    if (itemAttributes == null) {
      this.attributes = new MapAttributeSet();
    } else {
      this.attributes = itemAttributes;
      tag = (Tag) attributes.getAttribute(AttributeSet.NameAttribute);
    }
    if (listStyleAttributes != null) this.listAttributes = StyleAttributes.copyAttributes(listStyleAttributes);
  }

  public final void incrementDepth() {
    this.depth++;
  }

  public final void decrementDepth() {
    // Depth never goes below zero through this method.
    if (this.depth > 0) this.depth--;
  }

  /**
   * Without list attributes, depth 0 gives P and deeper items give null. With them, depth 0 and
   * list type LI or IMPLIED gives P, or null for a lone HR. Depth 2 gives LI whatever the list
   * type, and depth 0 with type UL returns UL unchanged.
   */
  public final Tag getEffectiveTag() {
    if (this.listAttributes == null) {
      if (depth <= 0) {
        return Tag.P;
      } else {
        return null;
      }
    }
    Tag listType = (Tag)this.listAttributes.getAttribute(AttributeSet.NameAttribute);
    if (depth <= 0 && (listType == Tag.LI || listType == Tag.IMPLIED)) {
      if (isHorizontalRule()) {
        listType = null;
      } else {
        listType = Tag.P;
      }
    } else if (depth > 0) {
      listType = Tag.LI;
    }
    return listType;
  }

  final boolean isHorizontalRule() {
    return firstElement == lastElement
        && firstElement != null
        && firstElement.getAttributes().getAttribute(AttributeSet.NameAttribute) == Tag.HR;
  }

  final boolean isBlockItem() {
    if (firstElement == lastElement && firstElement != null) {
      Tag firstTag = EditLiveUtils.getTag(firstElement);
      return firstTag.isBlock() && firstTag != Tag.IMPLIED;
    }
    return false;
  }

  final AttributeSet getItemAttributes() {
    // Falls back to P when no effective tag applies, so the result always carries a name.
    MutableAttributeSet result = DefaultAttributeSetFactory.instance().clone(listAttributes);
    Tag effectiveTag = this.getEffectiveTag();
    if (effectiveTag == null) effectiveTag = Tag.P;
    result.addAttribute(AttributeSet.NameAttribute, effectiveTag);
    return result;
  }

  public final int getDepth() {
    return depth;
  }

  final void setCachedContent(String content) {
    this.cachedContent = content;
  }

  /**
   * Writes the item's offset range with LorvoriaHTMLWriter, then removes the tags that the writer
   * emits for ancestors, so that only the item's own markup remains.
   */
  final String getContent() throws BadLocationException, IOException {
    if (cachedContent != null) return cachedContent;
    if (firstElement == null || lastElement == null) return "";
    HTMLDocument doc = (HTMLDocument)firstElement.getDocument();
    Element wrapper = firstElement.getParentElement();

    int start = getStartOffset();
    int length = getEndOffset() - getStartOffset();
    StringWriter itemWriter;
    new LorvoriaHTMLWriter(itemWriter = new StringWriter(), doc, start, length, null).write();
    String content = itemWriter.toString();

    List<String> contexts = LorvoriaHTMLWriter.getParentTags(wrapper);
    // At depth 0, or when the list attributes name LI or P, the wrapper's own tag is stripped as
    // well.
    if (isWrapperNeeded()) {
      contexts.add(0,wrapper.getName());
    }
    content = LorvoriaHTMLWriter.stripParentTags(content,contexts);

    // The item may start partway into an element. The code moves forward to the first sibling that
    // ends after the start, then descends through children that began before it, collecting their
    // tags. For each collected tag, a matching opening tag is cut from the front of the content.
    if (startOffset != -1) {
      List<Tag> itemParents = new ArrayList<Tag>();
      int itemStartOffset = this.getStartOffset();
      Element oldestItemParent = firstElement;
      while (oldestItemParent.getEndOffset() <= itemStartOffset) {
        int oldIndex = EditLiveUtils.getIndexInParent(oldestItemParent);
        oldestItemParent = oldestItemParent.getParentElement().getElement(oldIndex + 1);
      }
      if (oldestItemParent.getStartOffset() < itemStartOffset) {
        Element candidate = oldestItemParent;
        while (candidate != null && candidate.getStartOffset() < itemStartOffset) {
          itemParents.add(EditLiveUtils.getTag(candidate));
          candidate = candidate.getElement(candidate.getElementIndex(itemStartOffset));
        }
        for (Tag parent : itemParents) {
          if (parent != Tag.IMPLIED && parent != Tag.CONTENT) {
            if (content.startsWith("<" + parent + '>') || content.startsWith("<" + parent + ' ')) {
              int cut = content.indexOf('>');
              content = content.substring( cut + 1);
            }
          }
        }
      }
    }
    // Mirror image at the end: the code moves back to a sibling that starts at or before the end
    // and collects the tags of elements running past it. For each tag, a matching closing tag is
    // trimmed from the tail.
    if (endOffset != -1) {
      List<Tag> itemParents = new ArrayList<Tag>();
      int itemEndOffset = this.getEndOffset();
      Element oldestItemParent = lastElement;
      while (oldestItemParent.getStartOffset() > itemEndOffset) {
        int oldIndex = EditLiveUtils.getIndexInParent(oldestItemParent);
        oldestItemParent = oldestItemParent.getParentElement().getElement(oldIndex - 1);
      }
      if (oldestItemParent.getEndOffset() > itemEndOffset) {
        Element candidate = oldestItemParent;
        while (candidate != null && candidate.getEndOffset() > itemEndOffset) {
          itemParents.add(EditLiveUtils.getTag(candidate));
          candidate = candidate.getElement(candidate.getElementIndex(itemEndOffset));
        }
        for (Tag parent : itemParents) {
          if (parent != Tag.IMPLIED && parent != Tag.CONTENT) {
            if (content.endsWith("</" + parent + '>')) {
              int cut = content.lastIndexOf('<');
              content = content.substring(0,cut);
            }
          }
        }
      }
    }
    if(content.isEmpty() && this.getEffectiveTag() != Tag.LI) return "";

    // Replace a trailing space with a non-breaking space entity
    if(content.endsWith(" ")) {
      // A trailing plain space would be collapsed by HTML whitespace rules. For example, "foo "
      // becomes "foo&#160;".
      content = content.substring(0, content.length() - 1) + "&#160;";
    }

    return content;
  }

  /**
   * When true, getContent also strips the wrapper element's tag from the written markup.
   */
  public final boolean isWrapperNeeded() {
    Tag wrapperTag = null;
    if (listAttributes != null) wrapperTag = EditLiveUtils.getNameTag(listAttributes);
    return this.depth == 0 || (wrapperTag == Tag.LI || wrapperTag == Tag.P);
  }

  public final void setDepth(int depth) {
    this.depth = depth;
  }

  public final Tag getTag() {
    return tag;
  }

  /**
   * List-specific attributes (start, type and list-style properties) are cleared from both sets
   * before the new tag is stored, so styling from the old list type is not carried over. A null
   * tag names the attributes P while getTag returns null.
   */
  public final void setTag(final Tag tag) {
    removeListAttributes(attributes);
    removeListAttributes(listAttributes);

    if (attributes == null) attributes = new MapAttributeSet();

    this.tag = tag;
    attributes.addAttribute(AttributeSet.NameAttribute, tag == null ? Tag.P : tag);
  }

  /**
   * Style type and start are added after setTag, because setTag clears those attributes.
   */
  public final void setListStyle(Tag listType, String listStyleType, String start) {
    setTag(listType);
    if (listStyleType != null) attributes.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, listStyleType);
    if (start != null) attributes.addAttribute(HTML.Attribute.START, start);
  }
  
  private static void removeListAttributes(MutableAttributeSet attr) {
    if (attr != null) {
      attr.removeAttribute(HTML.Attribute.START);
      attr.removeAttribute(HTML.Attribute.TYPE);
      attr.removeAttribute(CSS.Attribute.LIST_STYLE_TYPE);
      attr.removeAttribute(CSS.Attribute.LIST_STYLE);
      attr.removeAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
    }
  }

  final void setExplicit(boolean explicit) {
    this.explicit = explicit;
  }

  public final boolean isExplicit() {
    // A horizontal rule always counts as explicit.
    return explicit || isHorizontalRule();
  }

  final Element getLastElement() {
    return lastElement;
  }

  public final Element getFirstElement() {
    return firstElement;
  }

  public final MutableAttributeSet getAttributes() {
    return attributes;
  }

  public final void setAttributes(MutableAttributeSet attributes) {
    this.attributes = attributes;
  }

  public final int getEndOffset() {
    // Uses the stored offset when set, otherwise the last element's current end offset.
    if (this.endOffset == -1) {
      return lastElement.getEndOffset();
    } else {
      return this.endOffset;
    }
  }

  final void setEndOffset(int endOffset) {
    this.endOffset = endOffset;
  }

  public final int getStartOffset() {
    if (this.startOffset == -1) {
      return firstElement.getStartOffset();
    } else {
      return this.startOffset;
    }
  }

  final void setStartOffset(int i) {
    this.startOffset = i;
  }

  /**
   * Whitespace-only content counts as blank; this writes the content out unless it was cached.
   */
  public final boolean isBlank() throws IOException, BadLocationException {
    return getContent().trim().isEmpty();
  }

  public final boolean equals(final Object o) {
    // Equality uses the start offset alone, matching compareTo, so two items at the same offset
    // are treated as the same entry in a sorted set.
    return o instanceof ListItem && ((ListItem) o).getStartOffset() == this.getStartOffset();
  }

  final boolean isFlagged() {
    return flagged;
  }

  final void flag() {
    this.flagged = true;
  }

  @Override
  public final String toString() {
    return "Item(" + getStartOffset() + ',' + getEndOffset() + ')';
  }
  
  public final boolean hasAttributes(AttributeSet inAttrs) {
    // Attribute sets are compared with equals; ItemGroupIterator.SAME_GROUP relies on this through
    // sameAttributesAs.
    return attributes.equals(inAttrs);
  }
  
  public final boolean sameAttributesAs(final ListItem inList) {
    return hasAttributes(inList.attributes);
  }

  public final int getIndex() {
    return this.index;
  }

  public final int compareTo(Object o) {
    ListItem other = (ListItem) o;
    // Difference of start offsets: items at 10 and 4 give 6, so the item at 4 sorts first.
    return this.getStartOffset() - other.getStartOffset();
  }

}

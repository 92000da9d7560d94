/*
 * Turns paragraphs whose style carries an mso-list level into nested ol and ul elements. convert
 * splits the source into list paragraphs (AttributeNode) and other text (TextNode),
 * groupListChunks gathers runs of list paragraphs into ElementNode blocks that flushListBlock
 * keeps or reverts, and each kept block is rendered item by item through renderItem, openTags and
 * closeTags, which share one MarkerStack mirroring the open list elements. Nested-list fix-up and
 * mso-list style removal run last on the output.
 */
package com.lorvoria.p.list;

import com.lorvoria.text.StringUtils;
import com.lorvoria.p.node.AttributeNode;
import com.lorvoria.p.node.ElementNode;
import com.lorvoria.p.node.Node2;
import com.lorvoria.p.node.TextNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts lists from Word HTML into HTML list elements.
 */
public final class MsoListConverter {
  
  /**
   * Matches an mso-list declaration through its terminating ';' or quote; convert replaces it with
   * that terminator alone.
   */
  private static final Pattern msoListStylePattern = Pattern.compile("mso\\-list:.*?([;\"'])", Pattern.DOTALL);
  /**
   * Group 1 takes a bare number right after "mso-list:", group 2 the digits after a later "level";
   * only one of them is set.
   */
  private static final Pattern msoListLevelPattern = Pattern.compile("style=[\"'].*?mso\\-list:(?:([0-9]+)|.*?level([0-9]+)).*?[\"']", Pattern.DOTALL);
  private static final Pattern olNestedPattern = Pattern.compile("<ol([^>]*)><li><ol([^>]*)>");
  private static final Pattern ulNestedPattern = Pattern.compile("<ul([^>]*)><li><ul([^>]*)>");
  /**
   * Cutting at 32 drops the closing parenthesis of the bullet group, so the appended optionally
   * parenthesised digit or letter run joins the same capturing group 1.
   */
  private static String bulletSymbolRegex = ("([\u00b7\u00a7\u2022\u2043\u25a1o-]|\u00d8|&middot;|<img[^>]*>)".substring(0, 32) + "|\\(?(?:\\d+|[a-zA-Z]+)(?:\\)|\\.)?)");
  /**
   * Group 1 is the bullet or ordered marker; group 2 is the item text after the marker and its
   * padding spans and spaces. Pattern.DOTALL lets the text span lines.
   */
  private static Pattern listItemPattern = Pattern.compile(new StringBuilder("^\\s*(?:<[^>]*>)*?(?:<span[^>]*>\\s*){0,3}(?:&nbsp;|\u00a0|\\s)*(?:</span[^>]*>\\s*)?").append(bulletSymbolRegex).append("(?:&nbsp;|\u00a0|\\s)*(?:<span[^>]*>\\s*)?(?:&nbsp;|\u00a0|\\s)*(?:</span[^>]*>\\s*){0,3}(.*?)$").toString(), Pattern.DOTALL);
  private static final Pattern paragraphPattern = Pattern.compile("<p([^>]*)>(.*?)</p>\\s*", Pattern.DOTALL);
  private static Pattern emptyParagraphPattern = Pattern.compile("<p[^>]*>(?:<[^>]*>|\\s)*&nbsp;(?:<[^>]*>|\\s)*</p>");
  private static Pattern leadingTagsPattern = Pattern.compile("^(?:</[^>]+>)*");
  private static Pattern oleLinkPattern = Pattern.compile("<a\\sname=\"OLE_LINK\\d\">|</a>");

  public final String convert(String html) {
    String source = Pattern.compile("</?u[0-9]:p>", Pattern.MULTILINE | Pattern.DOTALL).matcher(html).replaceAll("");
    // split the document into list paragraphs and plain text
    List<Node2> nodes = new ArrayList<Node2>();
    Matcher matcher = paragraphPattern.matcher(source);
    int previousEnd = 0;
    // A list paragraph becomes an AttributeNode, preceded by the gap text since the last match;
    // any other paragraph is folded together with that gap into one TextNode.
    while (matcher.find()) {
      String attrs = matcher.group(1);
      Matcher attrMatcher = msoListLevelPattern.matcher(attrs);
      int matchStart;
      if (attrMatcher.find()) {
        if ((matchStart = matcher.start()) > previousEnd) {
          nodes.add(new TextNode(source.substring(previousEnd, matchStart)));
        }
        nodes.add(new AttributeNode(source.substring(matcher.start(), matcher.end())));
      }
      else {
        if (matcher.start() <= previousEnd) {
          previousEnd = matcher.start();
        }
        nodes.add(new TextNode(source.substring(previousEnd, matcher.end())));
      }
      previousEnd = matcher.end();
    }

    if (previousEnd < source.length()) {
      nodes.add(new TextNode(source.substring(previousEnd)));
    }

    List<Node2> chunks = groupListChunks(nodes);
    MarkerStack stack = new MarkerStack();
    StringBuilder result = new StringBuilder();
    for (Node2 node : chunks) {
      if  (node instanceof TextNode) {
        result.append(((TextNode) node).value);
      } else {
        // Each block starts at level 0 with no previous marker, so its first item opens as many
        // lists as its level asks for.
        int currentLevel = 0;
        StringBuilder currentItem = new StringBuilder();
        ListMarker currentMarker = ListMarker.NONE;
        for (Iterator iterator = ((ElementNode) node).childIterator(); iterator.hasNext();) {
          AttributeNode attrNode = (AttributeNode) iterator.next();
          Matcher paragMatcher = paragraphPattern.matcher(attrNode.value);
          if (paragMatcher.find()) {
            String paragAttrs = paragMatcher.group(1);

            int nextLevel;
            Matcher levelMatcher = msoListLevelPattern.matcher(paragAttrs);
            if (levelMatcher.find()) {
              // Example: style="mso-list:l0 level2 lfo1" leaves group 1 null and gives level 2; a
              // parsed level 0 is treated as 1 so the item still opens a list.
              nextLevel = Integer.parseInt(levelMatcher.group(levelMatcher.group(1) == null ? 2 : 1));
              if (nextLevel == 0) {
                nextLevel = 1;
              }
            } else {
              nextLevel = currentLevel;
            }

            String chunk = paragMatcher.group(2);
            Matcher listMatcher = listItemPattern.matcher(chunk);
            if (listMatcher.find()) {
              String bulletSymbol = listMatcher.group(1);
              String itemValue = oleLinkPattern.matcher(listMatcher.group(2)).replaceAll("");
              currentMarker = new ListMarker(bulletSymbol, currentMarker);
              currentItem.append(renderItem(stack, currentLevel, nextLevel, itemValue, currentMarker));
            }
            else {
              appendParagraph(stack, currentLevel, currentItem, nextLevel, chunk);
            }
            currentLevel = nextLevel;
          }
        }

        // Closes the last item, then one list element per level of that item.
        currentItem.append("</li>");
        currentItem.append(closeTags(currentLevel, stack));

        String nestedOutput = fixNestedLists(currentItem.toString());
        result.append(nestedOutput);
      }
    }
    // Example: style="mso-list:l0 level1 lfo1" turns into style="" here, and the next replacement
    // removes that empty style attribute, also when it holds only ";".
    String stripped = msoListStylePattern.matcher(result.toString()).replaceAll("$1");
    return Pattern.compile("style *?=['\"](;?)['\"]", Pattern.DOTALL).matcher(stripped).replaceAll("");
  }//convert

  /**
   * Renders a list paragraph with no matching marker as an unordered item. Trace for
   * "<span>&nbsp;&nbsp;</span><b>x</b>": the loop strips "<span>", the cut keeps "</span><b>x</b>"
   * from the first tag on, and leadingTagsPattern removes "</span>", leaving "<b>x</b>".
   */
  private static void appendParagraph(MarkerStack stack, int checkPoint, StringBuilder currentItem, int nextLevel, String s) {
    String chunkToCheck = s.trim().replace('\n', ' ');
    if (chunkToCheck.endsWith("</span>")) {
      chunkToCheck = chunkToCheck.substring(0, chunkToCheck.length() - 7);
    }
    while (chunkToCheck.startsWith("<")) {
      chunkToCheck = chunkToCheck.substring(chunkToCheck.indexOf('>') + 1); //strip first tag
    }
    String finalChunk = chunkToCheck.indexOf('<') >= 0 ? chunkToCheck.substring(chunkToCheck.indexOf('<')) : chunkToCheck;
    // A leading span holding only spaces or &nbsp; is padding and is cut through its closing tag.
    if (finalChunk.startsWith("<span")) {
      int checkAt = finalChunk.indexOf("</span>");
      if (checkAt > 0 ) {
        String checkStr = finalChunk.substring(finalChunk.indexOf('>') + 1, checkAt);
        Pattern p_to_use = Pattern.compile("^(?:&nbsp;|\u00a0|\\s)*$");
        Matcher m = p_to_use.matcher(checkStr); //look for whitespace
        if (m.find()) {
          finalChunk = finalChunk.substring(checkAt + 7);
        }
      }
    }
    currentItem.append(renderItem(stack, checkPoint, nextLevel, leadingTagsPattern.matcher(finalChunk).replaceAll(""), new ListMarker("-", ListMarker.NONE)));
  }//appendParagraph

  /**
   * Gathers each run of consecutive AttributeNodes into one ElementNode and hands it to
   * flushListBlock when a TextNode or the end of the list closes the run; TextNodes pass through
   * in their original order.
   */
  private static List<Node2> groupListChunks(List<Node2> nodes) {
    List<Node2> groupedNodes = new ArrayList<Node2>();
    ElementNode currentList = null;
    for (int i = 0; i < nodes.size(); i++) {
      Node2 node = nodes.get(i);
      if (node instanceof TextNode) {
        // an empty paragraph between two list paragraphs is dropped
        Matcher checkAt = emptyParagraphPattern.matcher(((TextNode) node).value.trim());
        if (checkAt.matches() && i + 1 < nodes.size() && nodes.get(i + 1) instanceof AttributeNode
            && currentList != null) {
          continue;
        } else {
          if (currentList != null) {
            flushListBlock(groupedNodes, currentList);
            currentList = null;
          }
          groupedNodes.add(node);
        }
      } else {
        if (currentList == null) {
          currentList = new ElementNode();
        }
        
        AttributeNode attr = (AttributeNode) node;
        currentList.children.add(attr);
      }
    }
    if (currentList != null) {
      flushListBlock(groupedNodes, currentList);
    }
    return groupedNodes;
  }//groupListChunks

  /**
   * Emits the markup for moving from previousLevel to currentLevel, then the item text, leaving
   * the new li open. Going deeper keeps the parent li open; an equal or shallower level closes the
   * previous li and the surplus lists first. Example: level 1 to 1 with an UNORDERED list on top
   * and a NUMERIC marker starting at 1 gives "</li></ul><ol><li>" before the text.
   */
  private static String renderItem(MarkerStack stack, int previousLevel, int currentLevel, String text, ListMarker marker) {
    int openFromLevel = previousLevel;
    StringBuilder item = new StringBuilder();
    if (previousLevel >= currentLevel) {
      item.append("</li>").append(closeTags(previousLevel - currentLevel, stack));
    }
    ListMarker activeMarker = stack.peek();
    // At the same level, a change of list type closes every open level and reopens all of them
    // from 0 with the new marker.
    if (previousLevel == currentLevel && activeMarker.type != marker.type) {
      item.append(closeTags(previousLevel, stack));
      openFromLevel = 0;
    }
    item.append(openTags(marker, currentLevel - openFromLevel, stack)).append(text);
    return item.toString();
  }//renderItem

  /**
   * The block is kept or reverted as a whole: either the ElementNode is added, or each paragraph
   * goes back as a TextNode with its markup unchanged.
   */
  private static void flushListBlock(List<Node2> groupedNodes, ElementNode node) {
    // a block whose items already carry their "1." numbering in the text is left as plain text
    boolean useList = true;
    for (Iterator iterator = node.childIterator(); iterator.hasNext();) {
      String itemValue = ((AttributeNode) iterator.next()).value;
      boolean numbered = false;
      Matcher matcher = paragraphPattern.matcher(itemValue);
      if (matcher.find()) {
        String chunk = matcher.group(2);
        Matcher chunkMatcher = listItemPattern.matcher(chunk);
        if (chunkMatcher.find()) {
          String bullet = chunkMatcher.group(1);
          String bulletVal = chunkMatcher.group(2);
          // Only a single digit and a dot qualify. "1.Text" holds marker and text side by side, so
          // the number is typed text. In "1.&nbsp;Text" the padding lies between the groups, so
          // the block stays a list. One such item turns the whole block into text.
          if (Pattern.compile("^\\d\\.").matcher(bullet).find() && chunk.contains(new StringBuilder().append(bullet).append(bulletVal).toString())) {
            numbered = true;
          }
        }
      }
      if (!numbered) {
        continue;
      }
      useList = false;
      break;
    }

    if (useList) {
      groupedNodes.add(node);
    } else {
      for (Iterator iterator = node.childIterator(); iterator.hasNext();) {
        AttributeNode attr = (AttributeNode) iterator.next();
        groupedNodes.add(new TextNode(attr.value));
      }
    }
  }//flushListBlock

  /**
   * Marks wrapper items, so <ol><li><ol start="3"> becomes <ol><li style='list-style: none;'><ol
   * start="3">. It recurses through replaceNestedList until neither pattern matches, which ends
   * because each rewritten li no longer fits them.
   */
  private String fixNestedLists(String item) {
    String fixedItem = replaceNestedList(olNestedPattern, item, "ol");
    String fullyFixedItem = replaceNestedList(ulNestedPattern, fixedItem, "ul");
    if (fullyFixedItem == null) {
      return item;
    } else {
      return fullyFixedItem;
    }
  }//fixNestedLists

  private String replaceNestedList(Pattern regex, String item, String tagName) {
    Matcher matcher = regex.matcher(item);
    if (matcher.find()) {
      String ret = matcher.replaceAll(new StringBuilder("<").append(tagName).append("$1").append("><li style='list-style: none;'><").append(tagName).append("$2").append('>').toString());
      return fixNestedLists(ret);
    } else {
      return item;
    }
  }//replaceNestedList

  /**
   * A positive count pushes the marker once per level and repeats its opening tag, so skipped
   * intermediate levels reuse this marker. A zero or negative count adds only an li when the top
   * list has the same tag name; otherwise it closes the top list and opens a new one.
   */
  private static String openTags(ListMarker listMarker, int tagsToOpen, MarkerStack stack) {
    if (tagsToOpen > 0) {
      for (int i = 0; i < tagsToOpen; i++) {
        stack.push(listMarker);
      }
      return StringUtils.repeat(openTag(listMarker), tagsToOpen);
    }
    if (listMarker.type.tagName.equals(stack.peek().type.tagName)) {
      return "<li>";
    } else {
      String closeout = closeTags(1, stack);
      String newOpenTag = openTag(listMarker);
      stack.push(listMarker);
      return new StringBuilder(closeout).append(newOpenTag).toString();
    }
  }//openTags

  private static String openTag(ListMarker listMarker) {
    // Example: marker "3." gives start 3 and "<ol start="3"><li>"; a start of 0 or 1, as for
    // bullets or "1.", adds no attribute.
    String startAtTag = listMarker.start > 1 ? new StringBuilder(" start=\"").append(listMarker.start).append('"').toString() : "";
    ListType2 listType = listMarker.type;
    return new StringBuilder("<").append(listType.tagName).append(startAtTag).append(listType.attributes).append("><li>").toString();
  }//openTag

  /**
   * Pops one marker per list closed and writes its end tag, adding "</li>" whenever an outer list
   * is still open, because a nested list sits inside its parent's item. tagsToClose must not
   * exceed the stack depth, or pop throws EmptyStackException.
   */
  private static String closeTags(int tagsToClose, MarkerStack stack) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < tagsToClose; i++) {
      ListType2 listType = stack.pop().type;
      sb.append("</").append(listType.tagName).append('>').append(stack.peek() != ListMarker.NONE ? "</li>" : "");
    }
    return sb.toString();
  }//closeTags

}

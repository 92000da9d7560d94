/*
 * Static helpers that turn a W3C DOM NodeList into Java collections by applying mapper functions
 * to each item in index order, plus two ready-made mappers that return a node's name or its first
 * text child's value. mapNodes holds the shared loop; toNodeList runs it with the identity mapper,
 * and nodeTextMapper delegates to getFirstText.
 */
package com.lorvoria.editlive.dom.util;

import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class NodeUtils {

  public static final Function<Node, String> nodeNameMapper = new Function<Node, String>() {
    @Override public String apply(Node i) {
      return i.getNodeName();
    }
  };

  public static final Function<Node, String> nodeTextMapper = new Function<Node, String>() {
    @Override public String apply(Node i) {
      return getFirstText(i);
    }
  };

  public static <T> List<T> mapNodes(Function<Node, T> mapper, NodeList nodes) {
    final int length = nodes.getLength();
    List<T> results = new ArrayList<T>(length);
    for (int i = 0; i < length; i++) {
      results.add(mapper.apply(nodes.item(i)));
    }
    return results;
  }

  public static List<Node> toNodeList(NodeList nodes) {
    return mapNodes(Functions.<Node>identity(), nodes);
  }

  /**
   * Nodes are read in index order, so when the key mapper returns an equal key for two nodes the
   * later value replaces the earlier one and the map holds fewer entries than the list.
   */
  public static <K, V> Map<K, V> toMap(final NodeList nodeList,
                                       final Function<Node, K> keyMapper,
                                       final Function<Node, V> valueMapper) {
    int length = nodeList.getLength();
    Map<K, V> nodeMap = new HashMap<K, V>(length);

    for (int i = 0; i < length; i++) {
      Node n = nodeList.item(i);
      K k = keyMapper.apply(n);
      V v = valueMapper.apply(n);
      nodeMap.put(k, v);
    }
    return nodeMap;
  }

  /**
   * Scans only direct children, not deeper descendants, and returns the value of the first child
   * named #text in any case; with no such child the result is an empty string.
   */
  public static String getFirstText(Node n) {
    NodeList nl = n.getChildNodes();
    int length = nl.getLength();

    for (int i = 0; i < length; i++) {
      Node c = nl.item(i);
      String nodeName = c.getNodeName();
      if ("#text".equalsIgnoreCase(nodeName)) {
        return c.getNodeValue();
      }
    }
    return "";
  }
}

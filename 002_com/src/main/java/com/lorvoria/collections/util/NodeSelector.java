/*
 * Chains name-based child lookups on one optional DOM node. Each select searches the direct
 * children of the currently selected node and returns a new selector; once nothing is selected,
 * later selects stay empty.
 */
package com.lorvoria.collections.util;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public final class NodeSelector {
  private final Option2<Node> result;

  public NodeSelector(Option2<Node> result) {
    this.result = result;
  }

  public final NodeSelector select(final String name) {
    return new NodeSelector(result.bind(new Function<Node, Option2<Node>>() {
      public Option2<Node> apply(final Node node) {
        return DomUtils.findByName(node, name);
      }
    }));
  }

  public final List<Node> getNodes(String name) {
    // Gives every child with that name, or an empty list when no node is selected.
    return result.flatMap(DomUtils.childrenNamedBy(name)).orValue(Collections.<Node>emptyList());
  }
}

/*
 * Converts DOM child lists and attribute maps into Java lists and iterables, and finds direct
 * children by node name without regard to case. findByName wraps the search for a child in
 * Option2, and childrenNamed returns every matching child. childrenNamedBy turns childrenNamed
 * into a Function, which NodeSelector uses to fetch all children of the node it has selected. Only
 * direct children are searched, never deeper descendants.
 */
package com.lorvoria.collections.util;

import com.lorvoria.either.Option2;
import com.lorvoria.fn.Iterables;
import com.lorvoria.fn.Lists;
import com.lorvoria.functional.function.Function;
import com.lorvoria.reflect.TypeCasts;
import com.lorvoria.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.text.html.HTML;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DomUtils {
  static {
    TypeCasts.castFunction(Element.class);
  }

  public static List<Node> childNodes(final Node n) {
    return toList(n.getChildNodes());

  }

  public static List<Node> toList(final NodeList cn) {
      // Copies the live NodeList into a separate list, so later changes to the DOM do not add or
      // remove entries in the result.
      final List<Node> result = new ArrayList<Node>(cn.getLength());
      for (int i = 0, count = cn.getLength(); i < count; i++) {
        result.add(cn.item(i));
      }
      return result;
    }

  public static Option2<Node> findByTag(final Node node, final HTML.Tag tag) {
    // The tag's string form is compared while ignoring case, so the case of the document's element
    // names does not matter.
    return findByName(node, tag.toString());
  }

  public static Option2<Node> findByName(final Node node, final String name) {
    final List<Node> childNodes = childNodes(node);
    return Iterables.find(
      new Function<Node, Boolean>() {
        public Boolean apply(final Node node) {
          // Case is ignored, so "TD", "Td" and "td" all match the name "td".
          return node.getNodeName().equalsIgnoreCase(name);
        }
      }, childNodes);
  }

    public static List<Node> childrenNamed(final Node node, final String name) {
        return Lists.filter(new Function<Node, Boolean>() {
            public Boolean apply(final Node node) {
                return node.getNodeName().equalsIgnoreCase(name);
            }
        }, childNodes(node));
    }

    public static Function<Node, List<Node>> childrenNamedBy(final String name) {
        return new Function<Node, List<Node>>() {
            public List<Node> apply(final Node node) {
                return childrenNamed(node, name);
            }
        };
    }

    /**
     * Walks sibling links from the first child instead of indexing the NodeList. Each call to
     * iterator() starts again from the current first child.
     */
    public static Iterable<Node> iterate(final Element element) {
        final NodeList childNodes = element.getChildNodes();
        return new Iterable<Node>() {
            public Iterator<Node> iterator() {
                return new Iterator<Node>() {
                    // This is null when the element has no children, so hasNext is false from the
                    // start.
                    private Node current = childNodes.item(0);

                    public boolean hasNext() {
                        return !(current == null);
                    }

                    public void remove() {
                        throw new UnsupportedOperationException("cannot remove");
                    }

                    public Node next() {
                        final Node result;
                        if (null == (result = current)) {
                            throw new NoSuchElementException("no more nodes");
                        } else {
                            // getNextSibling returns null after the last child, which ends the
                            // iteration.
                            current = current.getNextSibling();
                        }
                        return result;
                    }
                };
            }
        };
    }

    public static List<Node> attributesOf(final Node node) {
        final NamedNodeMap attributes = node.getAttributes();
        return CollectionUtils.toList(new Iterable<Node>() {
            public Iterator<Node> iterator() {
                // The attribute count is read once for each iterator, so the number of steps is
                // fixed when iteration begins.
                final int length = attributes.getLength();
                return new Iterator<Node>() {
                    private int index;
                    private int total = length;

                    public boolean hasNext() {
                        return index < total;
                    }

                    public void remove() {
                        throw new UnsupportedOperationException("cannot remove");
                    }

                    public Node next() {
                        final Node result;
                        // The index moves forward only after a non-null item, so a missing
                        // attribute throws before the position changes.
                        if (null == (result = attributes.item(index))) {
                            throw new NoSuchElementException("no more nodes");
                        } else {
                            index++;
                        }
                        return result;
                    }
                };
            }
        });
    }
}

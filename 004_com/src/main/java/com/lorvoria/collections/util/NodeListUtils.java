/*
 * Copies DOM node lists into plain Java collections and maps nodes through nodeToElement, which is
 * built with Caster from the Element class. The Element class is looked up lazily and cached in a
 * static field.
 */
package com.lorvoria.collections.util;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.editlive.util.core.reflection.Caster;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.composition.Fmap;

import java.util.Collection;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListUtils {
  public static final F<Node, Optional<Element>> nodeToElement = Caster.asInstanceOfF(elementClass());
  private NodeListUtils() {}

  public static Collection<Node> childCollection(Element element) {
    return nodeListCollection(element.getChildNodes());
  }

  public static Collection<Element> nodesToElements(Collection<Node> input) {
    return Fmap.fmapOptional(nodeToElement, input);
  }

  public static Collection<Node> nodeListCollection(NodeList nodeList) {
    Collection<Node> c = new LinkedList<Node>();
    // The length is read once and the items are copied, so the returned collection does not follow
    // later changes to the live NodeList.
    int length = nodeList.getLength();
    for (int i = 0; i < length; i++) {
        c.add(nodeList.item(i));
    }
    return c;
  }

  static Class elementClass;
  /**
   * The component type of an empty Element array is the Element interface. The first call stores
   * it in elementClass, and later calls reuse it.
   */
  private static Class elementClass() {
    Class c = elementClass;
    if (c != null) {
      return c;
    } else {
      return elementClass = new Element[0]
        .getClass()
        .getComponentType();
    }
  }

}

package com.lorvoria.tidy;

/**
 * Walks a parsed fragment (the editor's own addition to the parser): the body is the top of the
 * fragment, so html and body are passed over going down and not left going up.
 */
public final class NodeUtils {

    private NodeUtils() {
    }

    /**
     * The first node inside the body, or null when the body is empty or missing.
     */
    public static Node findFirstRealNode(Node root) {
        Node body = findBody(root);
        return body != null ? body.content : null;
    }

    private static Node findBody(Node node) {
        for (Node child = node.content; child != null; child = child.next) {
            if (child.tag == TagTable.tagBody) {
                return child;
            }
            if (child.tag == TagTable.tagHtml) {
                return findBody(child);
            }
        }
        return null;
    }

    /**
     * The parent of the node, or null for the body and above.
     */
    public static Node getParent(Node node) {
        if (node == null || node.tag == TagTable.tagBody || node.tag == TagTable.tagHtml) {
            return null;
        }
        return node.parent;
    }

    /**
     * The element name of the node, or null for text and other nodes without one.
     */
    public static String getTagName(Node node) {
        return node != null && node.element != null ? node.element.toLowerCase() : null;
    }

    public static boolean hasNext(Node node) {
        return node != null && node.next != null;
    }

    public static Node getFirstChild(Node node) {
        return node != null ? node.content : null;
    }
}

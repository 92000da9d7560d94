/*
 * Navigates the configuration document from its root element by dotted paths, where each segment
 * picks the first child whose name matches ignoring case. Separate walkers serve different
 * lookups: an attribute value whose last segment names the attribute, a node, a list of
 * child-attribute maps, and variants where segments may also match an element's name attribute and
 * the final element must carry a given name. Misses do not throw: string lookups give "", list
 * lookups an empty Vector and node lookups null. Only a reference to the root is held, so changes
 * made to the document elsewhere show up in later lookups.
 */
package com.lorvoria.editlive.java2.config;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLReader
{
    private static final Log log = LogFactory.getLog(XMLReader.class);
    /**
     * Root of every path walk; paths never name this element itself, so the first segment is
     * matched against its children.
     */
    private final Element editLiveNode;

    public XMLReader(final Document doc)
    {
        editLiveNode = doc.getDocumentElement();
        // getDocumentElement is null for a document that has no root element.
        if (editLiveNode == null) throw new IllegalArgumentException("Invalid xml configuration file.");
    }

    /**
     * Gets a single item from the XML config file. The string is the element
     * path.
     */
    public String getSingleItem(String sName)
    {
        // Set when a walked segment matched; the attribute step below runs only after at least one
        // element segment was resolved, so a single-segment path such as "foo" always returns "".
        boolean bFound = false;
        Node node = editLiveNode;

        // Create the query tokens
        StringTokenizer strTok = new StringTokenizer(sName, ".");

        // Walks all segments except the last; for "htmlFilter.outputXHTML" it moves to the
        // htmlFilter child, leaving "outputXHTML" as the attribute name. Stopping early at a
        // childless node leaves more than one token, which skips the attribute step and gives "".
        while ((node.hasChildNodes()) && (strTok.countTokens() > 1))
        {
            final String tok = strTok.nextToken();

            NodeList nodeList = node.getChildNodes();

            int length = nodeList.getLength();

            for (int i = 0; i < length; i++)
            {
                node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase(tok))
                {
                    bFound = true;
                    break;
                }
                // Reached only when no child at this level matched, since a match breaks out
                // first.
                if (i + 1 == length)
                {
                    return "";
                }
            }

        }

        // If the tokenizer has got to the last item
        // then we need to search inside the attribute list
        // for the matching attribute
        if ((strTok.countTokens() == 1) && bFound)
        {
            final NamedNodeMap nMap = node.getAttributes();
            // If the node has attribs then loop through them looking for a match
            if (nMap != null)
            {
                final String sAttribName = strTok.nextToken();

                int length = nMap.getLength();

                for (int i = 0; i < length; i++)
                {
                    node = nMap.item(i);
                    // Attribute names are also matched ignoring case.
                    if (node.getNodeName().equalsIgnoreCase(sAttribName))
                    {
                        return node.getNodeValue();
                    }
                }
            }
        }

        // If nothing was found we return "" to
        // prevent null pointer exceptions.
        return "";
    }

    public Vector<Map<String, String>> getListitem(String sParentName)
    {
        final Vector<Map<String, String>> list = new Vector<Map<String, String>>();
        // null when a segment has no matching child or the path is empty; the result is then an
        // empty Vector, never null.
        Node listNode = findXMLNode(sParentName);
        if(listNode != null){
          populateListFromNodeChildren(list, listNode);
        }
        return list;
    }

    private Node findXMLNode(String nodeName)
    {
      boolean bFound = false;
      Node node = editLiveNode;
      StringTokenizer strTok = new StringTokenizer(nodeName, ".");

      // Unlike getSingleItem, the last segment is matched as a child node rather than read as an
      // attribute; the walk also stops when a reached node has no children.
      while ((node.hasChildNodes()) && (strTok.countTokens() >= 1))
      {
          final String tok = strTok.nextToken();
          NodeList nodeList = node.getChildNodes();
          int length = nodeList.getLength();
          for (int i = 0; i < length; i++)
          {
              node = nodeList.item(i);
              if (node.getNodeName().equalsIgnoreCase(tok))
              {
                  if(strTok.countTokens() <= 1){
                    bFound = true;
                  }
                  break;
              }
              if (i + 1 == length)
              {
                  return null;
              }
          }

      }
      
      if(bFound){
        return node;
      } else {
        return null;
      }
    }

    /**
     * Like getListitem(String), but each segment may match an element's tag or its name attribute,
     * and at the last segment the element must also have a name attribute equal to sName, ignoring
     * case; for "a.b" with "x" it returns the children of the first b under a whose name is x. Any
     * miss returns an empty Vector.
     */
    public Vector<Map<String, String>> getListitem(String sParentName, String sName)
    {
        final Vector<Map<String, String>> list = new Vector<Map<String, String>>();

        boolean end = false, found = false;
        Node node = editLiveNode;
        final StringTokenizer strTok = new StringTokenizer(sParentName, ".");

        while ((node.hasChildNodes()) && (strTok.countTokens() >= 1))
        {
            final String tok = strTok.nextToken();
            NodeList nodeList = node.getChildNodes();

            int length = nodeList.getLength();

            for (int i = 0; i < length; i++)
            {
                node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    final NamedNodeMap nMap = node.getAttributes();
                    final Node nameNode = nMap.getNamedItem("name");
                    // An element without a name attribute yields "", which StringTokenizer never
                    // produces as a segment, so only its tag can match, and equalsIgnoreCase never
                    // sees null.
                    String sNameNode = getNodeValue(nameNode);

                    if ((node.getNodeName().equalsIgnoreCase(tok)) || (sNameNode.equalsIgnoreCase(tok)))
                    {
                        // No segments left, so this is the final level: the name attribute is
                        // checked against sName, and a candidate with another name is passed over
                        // while the scan continues over its siblings.
                        if (strTok.countTokens() == 0)
                        {
                            int length2 = nMap.getLength();

                            for (int j = 0; j < length2; j++)
                            {
                                final Node node2 = nMap.item(j);
                                if (node2.getNodeName() != null)
                                {
                                    if (node2.getNodeName().equalsIgnoreCase("name"))
                                    {
                                        if (node2.getNodeValue() != null)
                                        {
                                            if (sName.equalsIgnoreCase(node2.getNodeValue()))
                                            {
                                                end = true;
                                                found = true;
                                                break;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        else
                        {
                            // Intermediate segment matched; the next pass of the while loop
                            // descends into this element.
                            break;
                        }
                    }
                    if ((end))
                    {
                        break;
                    }
                }
                // Reached when the last child did not end the scan, which ends the lookup with the
                // empty list.
                if (i + 1 == length)
                {
                    return list;
                }
            }

        }

        if (found)
            populateListFromNodeChildren(list, node);

        return list;
    }

    /**
     * Adds one map per element child of n, in document order; text and comment children add
     * nothing. Each map holds "XMLID" mapped to the tag name plus every attribute, and an
     * attribute literally named XMLID overwrites the tag entry.
     */
    private void populateListFromNodeChildren(Vector<Map<String, String>> list, Node n)
    {
        Node node = n;
        NodeList nodeList = node.getChildNodes();
        int length = nodeList.getLength();
        for (int k = 0; k < length; k++)
        {
            final Hashtable<String, String> childTable = new Hashtable<String, String>();

            node = nodeList.item(k);

            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                childTable.put("XMLID", node.getNodeName());

                final NamedNodeMap nMap = node.getAttributes();

                if (nMap != null)
                {

                    int length2 = nMap.getLength();
                    for (int i = 0; i < length2; i++)
                    {
                        node = nMap.item(i);
                        if (node.getNodeValue().startsWith("TextEvent."))
                        {
                            // in this case the value is "TextEvent.<constant>";
                            // reflect on TextEvent to look up the constant's value
                            try
                            {
                                // The field name is everything after the first dot. A missing
                                // field, an inaccessible one, or an instance field (f.get(null)
                                // then fails) lands in the catch, which logs and keeps the raw
                                // text.
                                final String sField = node.getNodeValue().substring(node.getNodeValue().indexOf('.') + 1);
                                Field f = TextEvent.class.getDeclaredField(sField);
                                childTable.put(node.getNodeName(), f.get(null).toString());
                            }
                            catch (Exception ex)
                            {
                                log.error("Unable to parse TextEvent: ", ex);
                                childTable.put(node.getNodeName(), node.getNodeValue());
                            }
                        }
                        else
                        {
                            childTable.put(node.getNodeName(), node.getNodeValue());
                        }

                    }
                }
                list.add(childTable);
            }
        }
    }

    /**
     * Give a node tag return its sub-tree
     */
    public Node findNode(String sParentName)
    {
        // Each segment must match a child name; the node matching the last segment is returned,
        // e.g. "mediaSettings.images.imageList" gives the imageList element. null when the path is
        // empty, a segment has no matching child, or a reached node has no children while segments
        // remain.
        Node node = editLiveNode;
        StringTokenizer strTok = new StringTokenizer(sParentName, ".");

        while ((node.hasChildNodes()) && (strTok.countTokens() >= 1))
        {
            final String tok = strTok.nextToken();

            NodeList nodeList = node.getChildNodes();

            int length = nodeList.getLength();

            for (int i = 0; i < length; i++)
            {
                node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase(tok))
                {
                    if (strTok.countTokens() == 0)
                    {
                        return node;
                    }
                    else
                    {
                        break;
                    }

                }
                if (i + 1 == length)
                {
                    return null;
                }
            }

        }
        return null;
    }

    /**
     * Give a node tag return its sub-tree
     */
    public Node findNode(String sParentName, String sName)
    {
        Node node = editLiveNode;
        final StringTokenizer strTok = new StringTokenizer(sParentName, ".");
        // Starts true so the loop runs; each child resets it, and only an intermediate-segment
        // match sets it again, so a level without a match ends the walk and the method returns
        // null.
        boolean bFoundElement = true;

        while ((node.hasChildNodes()) && (strTok.countTokens() >= 1) && bFoundElement)
        {

            final String tok = strTok.nextToken();
            NodeList nodeList = node.getChildNodes();
            int length = nodeList.getLength();
            for (int i = 0; i < length; i++)
            {
                bFoundElement = false;
                node = nodeList.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    Node nameNode = null;
                    NamedNodeMap attributes = node.getAttributes();
                    if(attributes != null){
                      nameNode = attributes.getNamedItem("name");
                    }
                    String sNameNode = getNodeValue(nameNode);

                    // Same matching rule as getListitem(String, String): tag name or name
                    // attribute, ignoring case.
                    if ((node.getNodeName().equalsIgnoreCase(tok)) || (sNameNode.equalsIgnoreCase(tok)))
                    {
                        if (strTok.countTokens() == 0)
                        {
                            if (attributes!=null)
                            {

                                int length2 = attributes.getLength();
                                for (int j = 0; j < length2; j++)
                                {
                                    final Node node2 = attributes.item(j);
                                    if (node2.getNodeName() != null)
                                    {
                                        if (node2.getNodeName().equalsIgnoreCase("name"))
                                        {
                                            if (node2.getNodeValue() != null)
                                            {
                                                // At the final level, the first element that matches
                                                // the segment and carries the name sName is
                                                // returned; otherwise scanning continues over later
                                                // siblings and ends in null.
                                                if (sName.equalsIgnoreCase(node2.getNodeValue()))
                                                {
                                                    return node;
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                        else
                        {
                            bFoundElement = true;
                            break;
                        }

                    }
                }
            }

        }
        return null;
    }

    private String getNodeValue(final Node nameNode)
    {
        // Returns "" for a missing node so name comparisons never see null.
        return nameNode == null ? "" : nameNode.getNodeValue();
    }

    public String getItemContent(String sParentName)
    {
        String sReturn = "";
        // Uses the same path walk as getListitem(String); a missing node gives "".
        Node listNode = findXMLNode(sParentName);
        if(listNode != null){
          NodeList nodeList = listNode.getChildNodes();
          int length = nodeList.getLength();
          for (int index = 0; index < length; index++)
          {
            listNode = nodeList.item(index);
            // Takes the first text child only; with mixed content such as whitespace before a
            // nested element, that whitespace is returned. CDATA sections are named
            // "#cdata-section" and are not matched.
            if (listNode.getNodeName().equalsIgnoreCase("#text"))
            {
                sReturn = listNode.getNodeValue();
                break;
            }
          }
        }
        return sReturn;
    }

    public Element getRootNode()
    {
        // Returns the live root; XMLConfig wraps it for ConfigItem views and prints it for debug
        // logging.
        return editLiveNode;
    }
}

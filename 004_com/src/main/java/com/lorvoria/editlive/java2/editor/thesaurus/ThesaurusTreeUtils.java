package com.lorvoria.editlive.java2.editor.thesaurus;

import com.lorvoria.editlive.languages.Languages;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class ThesaurusTreeUtils
{
   /**
    * Text of the placeholder child that marks a node as not yet looked up.
    */
   private static final String POPULATE_ME = "LorvoriaNullNode";
   public static final String NOT_FOUND = Languages.getString(1448);

   private ThesaurusTreeUtils()
   {
   }

   /**
    * Replaces every child of the node with one child per lookup result. Each real result gets a
    * placeholder child, so it appears expandable and is looked up only when selected. A null word
    * gives no children.
    */
   public static void populateNodeWithSynonyms(DefaultMutableTreeNode node)
   {
      // if the current node is not null, these children need to be populated
      // with the synonyms of the node's data.
      final List lookupList = (node.getUserObject() != null) ?
              EThesaurus.getInstance().lookupWord(node.getUserObject()) :
              Collections.EMPTY_LIST;
      node.removeAllChildren();
      for (Iterator listWords = lookupList.iterator(); listWords.hasNext();)
      {
         Object word = listWords.next();
         final DefaultMutableTreeNode subNode = new DefaultMutableTreeNode(word);
         // The NOT_FOUND entry gets no placeholder, so it stays a leaf and is never looked up.
         if (!word.toString().equals(NOT_FOUND))
         {
            subNode.add(new DefaultMutableTreeNode(POPULATE_ME));
         }
         node.add(subNode);
      }
   }

   /**
    * Checks to see if the specified node is a "hollow" node, that is, it is a node that does
    * not yet have data set for its synonyms.
    * If a node has synonyms explicitly set for it, and it also does not have
    * synonyms itself, it will have a null node attached as a single child.  If this node does
    * not have synonyms and does not have children, then it must have other synonyms set and
    * it will not be a fake list.
    * @param node The node to check.
    * @return True if this node is "hollow", false if the node has synonyms explicitly set.
    */
   public static boolean isFakeSubList(DefaultMutableTreeNode node)
   {
      // if the node has only one child and it's a hollow subtree it is a fake sub tree.
      return node.getChildCount() == 1 &&
              node.getChildAt(0).toString().equals(POPULATE_ME);
   }
}

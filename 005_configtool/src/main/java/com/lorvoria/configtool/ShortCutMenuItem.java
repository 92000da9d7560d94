/*
 * Keeps the keyboard shortcut menu as two string lists: keys chosen for the menu and keys still on
 * offer. A key moves from one list to the other as it is added or removed. The built-in keys carry
 * a "shrt" prefix, and the display methods translate between keys and readable names, using a
 * fixed table for most keys and adding or stripping the prefix for the rest. The entry "< Menu
 * Separator >" is special: it always stays on offer and may appear in the menu many times. The
 * constructor and clear both start from an empty menu and the same 23 entries on offer.
 */
package com.lorvoria.configtool;

import java.util.LinkedList;

/**
 * Container to hold a keyboard shortcut menu
 */
 public class ShortCutMenuItem
   {
        /**
         * Chosen menu entries in menu order. Through add and addDisplay the separator may appear
         * many times, and every other entry at most once.
         */
        LinkedList hasList;
        /**
         * Entries still on offer. The separator is always here after construction, since add and
         * addDisplay never take it out and remove only appends entries that are missing.
         */
        LinkedList hasNotList;
        public ShortCutMenuItem()
          {
                hasList=new LinkedList();
                hasNotList=new LinkedList();
                // The seed order sets the order of getHasNotList and of its display form. clear
                // repeats this list, so the two must stay in step.
                hasNotList.add("shrtCut");
                hasNotList.add("shrtPaste");
                hasNotList.add("shrtCopy");
                hasNotList.add("shrtSelectAll");
                hasNotList.add("shrtPropImage");
                hasNotList.add("shrtPropTable");
                hasNotList.add("shrtPropCell");
                hasNotList.add("shrtHyperlink");
                hasNotList.add("shrtEditTag");
                hasNotList.add("shrtFind");
                hasNotList.add("shrtInsRowCol");
                hasNotList.add("shrtInsCell");
                hasNotList.add("shrtDelRow");
                hasNotList.add("shrtDelCol");
                hasNotList.add("shrtSplit");
                hasNotList.add("shrtMerge");
                hasNotList.add("shrtPropRow");
                hasNotList.add("shrtPropCol");
                hasNotList.add("shrtPropList");
                hasNotList.add("shrtFontFace");
                hasNotList.add("shrtFontSize");
                hasNotList.add("shrtStyle");
		hasNotList.add("< Menu Separator >");
          }

        // use for adding from code
        public void add(String item)
          {
                // The separator is never taken off the offer list, so it can be picked again,
                // while any other item leaves it if present. An item that was never on offer still
                // reaches the menu.
                if(hasNotList.contains(item)&&!item.equals("< Menu Separator >")) hasNotList.remove(item);
                // A normal key goes into the menu only once: adding "shrtCut" twice leaves one
                // entry, while adding the separator twice leaves two.
                if(!hasList.contains(item)||item.equals("< Menu Separator >")) hasList.add(item);
          }

        // use for adding by display name
        public void addDisplay(String item)
          {
                // Display names map back to keys. Any other name not on offer as it is gets the
                // four-character shrt prefix, so "Cut" becomes "shrtCut", and the display getters
                // strip it again. The separator passes through unchanged. A null name throws here.
                if(item.equals("Select All")) item="shrtSelectAll";
                else if(item.equals("Image Properties")) item="shrtPropImage";
                else if(item.equals("Table Properties")) item="shrtPropTable";
                else if(item.equals("Cell Properties")) item="shrtPropCell";
                else if(item.equals("Hyperlink Properties")) item="shrtHyperlink";
                else if(item.equals("Edit Tag")) item="shrtEditTag";
                else if(item.equals("Find")) item="shrtFind";
                else if(item.equals("Insert row or column")) item="shrtInsRowCol";
                else if(item.equals("Insert Cell")) item="shrtInsCell";
                else if(item.equals("Delete Row")) item="shrtDelRow";
                else if(item.equals("Delete Column")) item="shrtDelCol";
                else if(item.equals("Delete Cell")) item="shrtDelCell";
                else if(item.equals("Split Cell")) item="shrtSplit";
                else if(item.equals("Merge Cells")) item="shrtMerge";
                else if(item.equals("Row Properties")) item="shrtPropRow";
                else if(item.equals("Column Properties")) item="shrtPropCol";
                else if(item.equals("List Properties")) item="shrtPropList";
                else if(item.equals("Change Font Type")) item="shrtFontFace";
                else if(item.equals("Change Font Size")) item="shrtFontSize";
                else if(item.equals("Change Document Styles")) item="shrtStyle";
		else if(!item.equals("< Menu Separator >")&&!hasNotList.contains(item)) item="shrt"+item;
                // After mapping, the same rules as add apply, so "Find" ends up in the menu as
                // "shrtFind" and leaves the offer list.
                if(hasNotList.contains(item)&&!item.equals("< Menu Separator >")) hasNotList.remove(item);
                if(!hasList.contains(item)||item.equals("< Menu Separator >")) hasList.add(item);
          }

       /**
        * Moves an entry back from the menu to the offer list by its key as given, with no name
        * mapping.
        */
       public void remove(String item)
          {
                // LinkedList.remove drops only the first equal entry, so with two separators in
                // the menu one call removes just one of them.
                if(hasList.contains(item)) hasList.remove(item);
                // The key is appended to the end of the offer list, not returned to its seeded
                // place. The separator is already there and is not duplicated, and an item that
                // was never in the menu is still appended.
                if(!hasNotList.contains(item)) hasNotList.add(item);
          }

        public Object[] getHasList()
          {
                // toArray gives a new array in menu order, so changing the result does not change
                // the list.
                return hasList.toArray();
          }

        public Object[] getHasNotList()
          {
                // Returns a new array in offer order. Its indexes line up with
                // getHasNotListDisplay taken at the same state.
                return hasNotList.toArray();
          }

        /**
         * Returns display names in the same order as hasNotList, index for index. Unmapped keys
         * lose a leading "shrt" ("shrtCut" gives "Cut"); a key without it ("cut") is shown as it
         * is.
         */
        public Object[] getHasNotListDisplay()
          {
                // The loop works on a snapshot, and the result has the same length, with every
                // slot filled because the last branch catches the separator.
                Object[] temp=hasNotList.toArray();
                Object[] toreturn=new Object[temp.length];
                for(int i=0;i<temp.length;++i)
                  {
                        // A key that matches no fixed entry falls through to the prefix rule, and
                        // the separator is copied unchanged.
                        if(temp[i].equals("shrtSelectAll")) toreturn[i]="Select All";
                        else if(temp[i].equals("shrtPropImage")) toreturn[i]="Image Properties";
                        else if(temp[i].equals("shrtPropTable")) toreturn[i]="Table Properties";
                        else if(temp[i].equals("shrtPropCell")) toreturn[i]="Cell Properties";
                        else if(temp[i].equals("shrtHyperlink")) toreturn[i]="Hyperlink Properties";
                        else if(temp[i].equals("shrtEditTag")) toreturn[i]="Edit Tag";
                        else if(temp[i].equals("shrtFind")) toreturn[i]="Find";
                        else if(temp[i].equals("shrtInsRowCol")) toreturn[i]="Insert row or column";
                        else if(temp[i].equals("shrtInsCell")) toreturn[i]="Insert Cell";
                        else if(temp[i].equals("shrtDelRow")) toreturn[i]="Delete Row";
                        else if(temp[i].equals("shrtDelCol")) toreturn[i]="Delete Column";
                        else if(temp[i].equals("shrtDelCell")) toreturn[i]="Delete Cell";
                        else if(temp[i].equals("shrtSplit")) toreturn[i]="Split Cell";
                        else if(temp[i].equals("shrtMerge")) toreturn[i]="Merge Cells";
                        else if(temp[i].equals("shrtPropRow")) toreturn[i]="Row Properties";
                        else if(temp[i].equals("shrtPropCol")) toreturn[i]="Column Properties";
                        else if(temp[i].equals("shrtPropList")) toreturn[i]="List Properties";
                        else if(temp[i].equals("shrtFontFace")) toreturn[i]="Change Font Type";
                        else if(temp[i].equals("shrtFontSize")) toreturn[i]="Change Font Size";
                        else if(temp[i].equals("shrtStyle")) toreturn[i]="Change Document Styles";
			else if (!temp[i].equals("< Menu Separator >")) toreturn[i]=temp[i].toString().startsWith("shrt")?temp[i].toString().substring(4):temp[i];
			else toreturn[i]=temp[i];
                  }
                return toreturn;
          }

        /**
         * Applies the same translation to the menu list. Each copy of the separator shows as the
         * separator string, so the result length equals the menu size.
         */
        public Object[] getHasListDisplay()
          {
                Object[] temp=hasList.toArray();
                Object[] toreturn=new Object[temp.length];
                for(int i=0;i<temp.length;++i)
                  {
                        // "shrtCut", "shrtPaste" and "shrtCopy" have no table entry here and come
                        // out as "Cut", "Paste" and "Copy" through the prefix branch.
                        if(temp[i].equals("shrtSelectAll")) toreturn[i]="Select All";
                        else if(temp[i].equals("shrtPropImage")) toreturn[i]="Image Properties";
                        else if(temp[i].equals("shrtPropTable")) toreturn[i]="Table Properties";
                        else if(temp[i].equals("shrtPropCell")) toreturn[i]="Cell Properties";
                        else if(temp[i].equals("shrtHyperlink")) toreturn[i]="Hyperlink Properties";
                        else if(temp[i].equals("shrtEditTag")) toreturn[i]="Edit Tag";
                        else if(temp[i].equals("shrtFind")) toreturn[i]="Find";
                        else if(temp[i].equals("shrtInsRowCol")) toreturn[i]="Insert row or column";
                        else if(temp[i].equals("shrtInsCell")) toreturn[i]="Insert Cell";
                        else if(temp[i].equals("shrtDelRow")) toreturn[i]="Delete Row";
                        else if(temp[i].equals("shrtDelCol")) toreturn[i]="Delete Column";
                        else if(temp[i].equals("shrtDelCell")) toreturn[i]="Delete Cell";
                        else if(temp[i].equals("shrtSplit")) toreturn[i]="Split Cell";
                        else if(temp[i].equals("shrtMerge")) toreturn[i]="Merge Cells";
                        else if(temp[i].equals("shrtPropRow")) toreturn[i]="Row Properties";
                        else if(temp[i].equals("shrtPropCol")) toreturn[i]="Column Properties";
                        else if(temp[i].equals("shrtPropList")) toreturn[i]="List Properties";
                        else if(temp[i].equals("shrtFontFace")) toreturn[i]="Change Font Type";
                        else if(temp[i].equals("shrtFontSize")) toreturn[i]="Change Font Size";
                        else if(temp[i].equals("shrtStyle")) toreturn[i]="Change Document Styles";
			else if (!temp[i].equals("< Menu Separator >")) toreturn[i]=temp[i].toString().startsWith("shrt")?temp[i].toString().substring(4):temp[i];
			else toreturn[i]=temp[i];
                  }
                return toreturn;
          }


        /**
         * Maps a display label back to its key, then moves that key from the menu to the offer
         * list the way remove does.
         */
        public void removeDisplay(String item)
          {
                // The prefix fallback tests hasList, not hasNotList. A name already in the menu as
                // written is used unchanged; otherwise "Cut" becomes "shrtCut". A null name throws
                // on the first equals call.
                if(item.equals("Select All")) item="shrtSelectAll";
                else if(item.equals("Image Properties")) item="shrtPropImage";
                else if(item.equals("Table Properties")) item="shrtPropTable";
                else if(item.equals("Cell Properties")) item="shrtPropCell";
                else if(item.equals("Hyperlink Properties")) item="shrtHyperlink";
                else if(item.equals("Edit Tag")) item="shrtEditTag";
                else if(item.equals("Find")) item="shrtFind";
                else if(item.equals("Insert row or column")) item="shrtInsRowCol";
                else if(item.equals("Insert Cell")) item="shrtInsCell";
                else if(item.equals("Delete Row")) item="shrtDelRow";
                else if(item.equals("Delete Column")) item="shrtDelCol";
                else if(item.equals("Delete Cell")) item="shrtDelCell";
                else if(item.equals("Split Cell")) item="shrtSplit";
                else if(item.equals("Merge Cells")) item="shrtMerge";
                else if(item.equals("Row Properties")) item="shrtPropRow";
                else if(item.equals("Column Properties")) item="shrtPropCol";
                else if(item.equals("List Properties")) item="shrtPropList";
                else if(item.equals("Change Font Type")) item="shrtFontFace";
                else if(item.equals("Change Font Size")) item="shrtFontSize";
                else if(item.equals("Change Document Styles")) item="shrtStyle";
		else if(!item.equals("< Menu Separator >")&&!hasList.contains(item)) item="shrt"+item;
                // If the mapped key is not in the menu, nothing is removed, but the key is still
                // appended to the offer list when it is absent there.
                if(hasList.contains(item)) hasList.remove(item);
                if(!hasNotList.contains(item)) hasNotList.add(item);
          }


       /**
        * Restores the constructor state: an empty menu and the 23 seeded entries in seeded order.
        * Any keys that remove or removeDisplay appended are dropped.
        */
       public void clear()
          {
                hasList.clear();
                hasNotList.clear();
                hasNotList.add("shrtCut");
                hasNotList.add("shrtPaste");
                hasNotList.add("shrtCopy");
                hasNotList.add("shrtSelectAll");
                hasNotList.add("shrtPropImage");
                hasNotList.add("shrtPropTable");
                hasNotList.add("shrtPropCell");
                hasNotList.add("shrtHyperlink");
                hasNotList.add("shrtEditTag");
                hasNotList.add("shrtFind");
                hasNotList.add("shrtInsRowCol");
                hasNotList.add("shrtInsCell");
                hasNotList.add("shrtDelRow");
                hasNotList.add("shrtDelCol");
                hasNotList.add("shrtSplit");
                hasNotList.add("shrtMerge");
                hasNotList.add("shrtPropRow");
                hasNotList.add("shrtPropCol");
                hasNotList.add("shrtPropList");
                hasNotList.add("shrtFontFace");
                hasNotList.add("shrtFontSize");
                hasNotList.add("shrtStyle");
		hasNotList.add("< Menu Separator >");
          }
   }

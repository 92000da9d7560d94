/*
 * Tracks the entries placed on a toolbar in order as name strings in list, with each separator
 * stored as a "sep" marker in list and the separator object itself in sepList. removeSep pops both
 * only when the last entry is a marker, and addSep keeps the two lists in step. A separate list
 * holds ComboBoxItem objects that are found and removed by name.
 */
package com.lorvoria.configtool;

import java.util.LinkedList;

import javax.swing.JToolBar;

public class tbarBtnList{
    LinkedList list = new LinkedList();
    LinkedList sepList = new LinkedList();
    LinkedList comboList = new LinkedList();

   public tbarBtnList(){

    }

    public void add(String s){
        list.addLast(s);
    }

    public void addSep(JToolBar.Separator s){
        list.add("sep");
        sepList.add(s);
    }

    /**
     * Appends to sepList alone, with no marker added to list.
     */
    public void addSep(JToolBar.Separator s,int i){
        sepList.add(s);
    }

    /**
     * On an empty list getLast returns an empty string, so this returns null rather than throwing.
     */
    public JToolBar.Separator removeSep(){
        if(getLast().equals("sep")){
           JToolBar.Separator s = (JToolBar.Separator)sepList.getLast();
           sepList.removeLast();
           list.removeLast();
           return s;
        }
        else
          return null;
    }

    /**
     * Removes only the first entry equal to s; a name that is absent leaves the list unchanged.
     */
    public void remove(String s){
        Object [] temp = list.toArray();

        for(int i=0;i<temp.length;i++){
            if(temp[i].equals(s)){
               list.remove(temp[i]);
               break;
            }
        }
    }

    public void removeAll(){
        Object [] temp = list.toArray();

        for(int i=0;i<temp.length;i++){
           list.remove(temp[i]);
        }

        temp = sepList.toArray();

        for(int i=0;i<temp.length;i++){
           sepList.remove(temp[i]);
        }

    }

    /**
     * Returns the field itself, so changes the caller makes show up in this object.
     */
    public LinkedList getList(){
        return list;
    }

    public Object [] getArray(){
        return list.toArray();
    }

    public String getLast(){
       String s = "";
       try{
         s = list.getLast().toString();
       }
       catch(Exception e){}
       return s;
    }

    public void clear(){
        list.clear();
        sepList.clear();
    }

    // ComboBoxItem List Methods:
    public void addCombo(ComboBoxItem s){
        comboList.add(s);
    }

    public void removeCombo(String s){
        Object [] temp = comboList.toArray();

        for(int i=0;i<temp.length;i++){
            ComboBoxItem c = (ComboBoxItem)temp[i];
            if(c.getName().equals(s)){
               comboList.remove(c);
               break;
            }
        }
    }

    public void clearCombo(){
        comboList.clear();
    }

    /**
     * Returns the first item whose name equals name, or null when none matches.
     */
    public ComboBoxItem getComboItem(String name){
        Object [] temp = comboList.toArray();

        for(int i=0;i<temp.length;i++){
            ComboBoxItem c = (ComboBoxItem)temp[i];
            if(c.getName().equals(name))
               return c;
        }
        return null;
    }

    public Object [] getComboArray(){
        return comboList.toArray();
    }
}

/*
 * A named list of ComboItem entries, each built from a text and attr pair; getItems returns an
 * array copy, while getItemsList exposes the live list.
 */
package com.lorvoria.configtool;

import java.util.LinkedList;

public class ComboBoxItem {

	String name;
	
	
	LinkedList list = new LinkedList();
	
	public ComboBoxItem(String name) {
		
		this.name = name;
	}
	
	public void add(String text, String attr) {
		
		ComboItem temp = new ComboItem(text, attr);
		list.add(temp);
	}
	
	public String getName() {
		
		return name;
	}
	
	public Object[] getItems() {
		
		return list.toArray();
	}
	
	public LinkedList getItemsList() {
		
		return list;
	}
	
	public void clearList() {
		
		list.clear();
	}
}

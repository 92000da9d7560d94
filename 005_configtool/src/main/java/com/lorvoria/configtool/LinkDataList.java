/*
 * Keeps Link objects in insertion order. Lookups go by the full getAll text or by href alone, and
 * each removal deletes only the first match.
 */
package com.lorvoria.configtool;

import java.util.LinkedList;

/**
  * Class to store list of User entered link URL's
  */
public class LinkDataList
{
	LinkedList list = new LinkedList();
	
	public Link[] getList()
	{
		Object[] temp = list.toArray();
		Link[] m = new Link[temp.length];
		for(int i = 0; i < temp.length; i++)
			m[i] = (Link)temp[i];
		return m;	
	}
	
	public void add(Link m)
	{
		list.add(m);
	}
	
	/**
	 * Returns the first link whose getAll text equals the argument, for example "a.css stylesheet
	 * text/css", or null if none matches.
	 */
	public Link get(String text)
	{
		Link[] temp = getList();
		for(int i = 0; i < temp.length; i++)
			if(temp[i].getAll().equals(text))
				return temp[i];
		return null;
	}
	
	public Link getLinkWithHref(String h)
	{
		Link[] temp = getList();
		for(int i = 0; i < temp.length; i++)
			if(temp[i].getHref().equals(h))
				return temp[i];
		return null;
	}
	
	public void clear()
	{
		list.clear();
	}
	
	/**
	 * Only the first link whose href, rel and type all match is removed; later duplicates stay in
	 * the list.
	 */
	public void remove(String linkhrefF, String relF, String typeF)
	{
		Link[] temp = getList();
		for(int i = 0; i < temp.length; i++)
		{
			if(temp[i].getHref().equals(linkhrefF) && temp[i].getRel().equals(relF) && temp[i].getType().equals(typeF))
			{
				list.remove(temp[i]);
				break;
			}
		}
	}
	
	/**
	 * Matches on href alone, so the first link with that href is removed whatever its rel and type
	 * are.
	 */
	public void remove(String href)
	{
		Link[] temp = getList();
		for(int i = 0; i < temp.length; i++)
		{
			if(temp[i].getHref().equals(href))
			{
				list.remove(temp[i]);
				break;
			}
		}
	}
}

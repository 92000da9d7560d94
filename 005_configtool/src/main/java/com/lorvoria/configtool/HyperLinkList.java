/*
 * Keeps HyperLink objects in insertion order in a raw LinkedList. It adds, removes and clears
 * links, returns a typed array copy, and finds links by href or by matching field values.
 */
package com.lorvoria.configtool;

import java.util.LinkedList;

public class HyperLinkList 
{
    private LinkedList list;
	
    public HyperLinkList()
    {
	list = new LinkedList();
    }

    /**
     * The returned array is a copy, so later adds or removes do not change it.
     */
    public HyperLink[] getList()
    {
	Object [] obj = list.toArray();
	HyperLink [] hyper = new HyperLink [obj.length];
	for (int i = 0; i < obj.length; i++)
	    hyper[i] = (HyperLink)obj[i];
	obj = null;
	return hyper;	
    }

    public void add(HyperLink h)
    {
	list.add(h);
    }

    public void remove(HyperLink h)
    {
	list.remove(h);
    }

    /**
     * Iterates over a toArray snapshot, so removing during the loop does not disturb the
     * iteration; every link whose four fields all match is removed. list.remove finds that very
     * object, since HyperLink keeps identity equality.
     */
    public void remove(String title, String target, String href, String description)
    {
	Object [] obj = list.toArray();
	for (int i = 0; i < obj.length; i++)
	{
	    HyperLink temp = (HyperLink)obj[i];
	    if (temp.getHref().equals(href)
		&& temp.getDescription().equals(description)
		&& temp.getTitle().equals(title)
		&& temp.getTarget().equals(target))
		list.remove(temp);
	}
    }

    /**
     * Same as the four-field removal, matching on href and description only.
     */
    public void remove(String mthref, String mtDesc)
    {
	Object [] obj = list.toArray();
	for (int i = 0; i < obj.length; i++)
	{
	    HyperLink temp = (HyperLink)obj[i];
	    if (temp.getHref().equals(mthref)
		&& temp.getDescription().equals(mtDesc))
		list.remove(temp);
	}
    }

    /**
     * Returns the first link whose href equals the argument, or null if none matches; getMail
     * behaves identically.
     */
    public HyperLink get(String hyper)
    {
	Object [] obj = list.toArray();
	for (int i = 0; i < obj.length; i++)
	{
	    HyperLink temp = (HyperLink)obj[i];
	    if (temp.getHref().equals(hyper))
		return temp;
	}
	return null;
    }

    public HyperLink getMail(String href)
    {
	Object [] obj = list.toArray();
	for (int i = 0; i < obj.length; i++)
	{
	    HyperLink temp = (HyperLink)obj[i];
	    if (temp.getHref().equals(href))
		return temp;
	}
	return null;
    }

    public void clear()
    {
	list.clear();
    }
}

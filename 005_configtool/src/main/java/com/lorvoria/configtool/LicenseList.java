/*
 * Keeps License objects in insertion order, along with a splash flag that starts out true. Lookup
 * and removal both scan the list from the front and stop at the first license whose domain, type
 * and licensee all equal the given strings.
 */
package com.lorvoria.configtool;

import java.util.LinkedList;

/**
  * Class to store the data Magma licenses. 
  */
public class LicenseList
{
	/**
	 * Raw list; only add puts entries in, so every element is a License and the casts below
	 * succeed.
	 */
	private LinkedList list;
	
	private boolean bSplashShown;
	
	public LicenseList()
	{
		list = new LinkedList();
		bSplashShown = true;
	}
	
	/**
	 * Returns a new array each call, so reordering it leaves the list alone, but the License
	 * objects inside are shared.
	 */
	public License[] getLicenses()
	{
		Object[] obj = list.toArray();
		License[] temp = new License[obj.length];
		for(int i = 0; i < obj.length; i++)
			temp[i] = (License)obj[i];
		return temp;
	}
	
	public void add(License l)
	{
		list.add(l);
	}
	
	public License getLicense(String domain, String type, String licensee)
	{
		Object[] obj = list.toArray();
		License temp = null;
		for(int i = 0; i < obj.length; i++)
		{
			temp = (License) obj[i];
			// Calls equals on the stored values, so each stored license needs a non-null domain,
			// type and licensee.
			if((temp.getDomain()).equals(domain) && (temp.getType()).equals(type) && (temp.getLicensee()).equals(licensee))
			{
				return temp;
			}
		}
		
		return null;	
	}
	
	/**
	 * Removes at most one entry, the first match. With no match the list is left unchanged.
	 */
	public void remove(String domain, String type, String licensee)
	{
		Object[] obj = list.toArray();
		License temp = null;
		License toDelete = null;
		boolean found = false;
		
		for(int i = 0; i < obj.length; i++)
		{
			temp = (License) obj[i];
			if((temp.getDomain()).equals(domain) && (temp.getType()).equals(type) && (temp.getLicensee()).equals(licensee))
			{
				found = true;
				toDelete = temp;
				break;
				
			}
		}
	
		if(found)
			list.remove(toDelete);
	}
	
	public void clear()
	{
		list.clear();
	}
	
	public void setSplashShown(boolean shown)
	{
		bSplashShown = shown;
	}	
	
	public boolean getSplashShown()
	{
		return bSplashShown;
	}	
}

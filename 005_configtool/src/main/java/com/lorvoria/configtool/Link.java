/*
 * Holds the href, rel and type strings of one link. The no-argument constructor starts all three
 * as empty strings rather than null.
 */
package com.lorvoria.configtool;

/**
  * Class to store the data about link URL's specified by the user. 
  */
public class Link
{
	String type;
	String rel;
	String href;
	
	public Link(String h, String r, String t)
	{
		type = t;
		rel = r;
		href = h;
	}
	
	public Link()
	{
		type = "";
		rel = "";
		href = "";
	}
	
	public void setType(String s)
	{
		type = s;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setRel( String s )
	{
		rel = s;
	}
	
	public String getRel()
	{
		return rel;
	}
		
	public void setHref(String s)
	{
		href = s;
	}
	
	public String getHref()
	{
		return href;
	}
	
	/**
	 * Joins href, rel and type with single spaces, for example "a.css stylesheet text/css".
	 * LinkDataList.get matches against this exact text.
	 */
	public String getAll()
	{
		return new StringBuffer().append(href).append(" ").append(rel).append(" ").append(type).toString();
	}
}

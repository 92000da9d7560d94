/*
 * Holds one link's title, target, href and description as plain strings with getters and setters;
 * HyperLinkList, HyperLinkDialog and HyperlinkTableModel read and write these fields.
 */
package com.lorvoria.configtool;

public class HyperLink 
{
    /**
     * equals is not overridden, so list lookups by object match only this same instance.
     */
    private String title;
    private String target;
    private String href;
    private String description;
    
    public HyperLink (String title, String target, String href, String description)
    {
	this.title = title;
	this.target = target;
	this.href = href;
	this.description = description;
    }

    public HyperLink()
    {
	title = "";
	target = "";
	href = "";
	description = "";	
    }

    /**
     * Title and target stay null here, unlike the no-argument constructor, which sets them to "".
     */
    public HyperLink (String href, String description)
    {
	this.href = href;
	this.description = description;
    }

    public void setTitle(String t)
    {
	title = t;
    }

    public String getTitle()
    {
	return title;
    }

    public void setTarget(String t)
    {
	target = t;
    }

    public String getTarget()
    {
	return target;
    }

    public void setHref(String h)
    {
	href = h;
    }
    
    public String getHref()
    {
	return href;
    }

    public void setDescription(String d)
    {
	description = d;
    }

    public String getDescription()
    {
	return description;
    }
}

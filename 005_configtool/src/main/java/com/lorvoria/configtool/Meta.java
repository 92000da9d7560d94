package com.lorvoria.configtool;

/**
 * A meta tag of the document head: its content and either an http-equiv or a name.
 */
public class Meta
{
	private String http;
	private String content;
	private String name;

	public Meta(String httpEquiv, String content, String name)
	{
		this.http = httpEquiv;
		this.content = content;
		this.name = name;
	}

	public String gethttp()
	{
		return http;
	}

	public void sethttp(String s)
	{
		http = s;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String s)
	{
		content = s;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String s)
	{
		name = s;
	}
}

package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.editlive.util.core.CssUrls;

/**
 * Represents a CSS <code>url()</code>.
 */
public final class CssUrl {
	
	/**
	 * Raw URL value.
	 */
	private final String url;
	
	/**
	 * CSS representation of this URL.
	 */
	private final String cssText;
	
	/**
	 * Creates a new URL.
	 * 
	 * @param url URL value.
	 */
	public CssUrl(String url) {
		super();
		this.url = url;
		
		// The raw value is used when no url() can be extracted.
		String str = CssUrls.extractUrl(this.url);
		if (str == null) str = this.url;
		
		// Quote the URL if it contains a space.
		if (str.indexOf((int) ' ') >= 0) {
			str = '\"' + str + '\"';
		}
		
		this.cssText = "url(" + str + ')';
	}
	
	public final String getUrl() {
		return url;
	}
	
	/**
	 * Gets the CSS <code>url()</code> representation of the url/image.
	 */
	public final String toString() {
		return cssText;
	}

}

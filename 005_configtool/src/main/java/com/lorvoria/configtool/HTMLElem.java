/*
 * Holds one set of HTML output options: a wrap string, eight boolean flags, a character encoding
 * and a style option. setValue fills everything but the style option from strings parsed by
 * toBool, while the typed setters and getters set or read single fields. clear resets every field,
 * including the style option.
 */
package com.lorvoria.configtool;

public class HTMLElem 
{
    String wrap; 
    boolean logical;
    boolean uppercaseTags;
    boolean uppercaseAttributes;
    boolean removeFontTags;
    boolean quoteMarks;
    boolean outXML;
    boolean outXHTML;
    boolean ident;
    String charEncod;
    String styleOption;

    /**
     * Takes wrap and encoding verbatim and parses the eight flag arguments with toBool;
     * styleOption keeps its previous value.
     */
    public void setValue(String w, String l, String uT, String uA, 
			String r, String q, String outX, String outXH, String iC, String cEn)
    {
	wrap = w;	
	logical = toBool(l);
	uppercaseTags = toBool(uT);
	uppercaseAttributes = toBool(uA);
	removeFontTags = toBool(r);
	quoteMarks = toBool(q);
	outXML = toBool(outX);
	outXHTML = toBool(outXH);
	ident = toBool(iC);
	charEncod = cEn;
    }

    public void setWrap(String s)
    {
	wrap = s;
    }

    public String getWrap()
    {
	return wrap;
    }

    public void setlogical(boolean s)
    {
	logical = s;
    }

    public boolean getlogical()
    {
	return logical;
    }

    public void setuppercaseTags(boolean s)
    {
	uppercaseTags = s;
    }

    public boolean getuppercaseTags()
    {
	return uppercaseTags;
    }

    public void setuppercaseAttributes(boolean s)
    {
	uppercaseAttributes = s;
    }

    public boolean getuppercaseAttributes()
    {
	return uppercaseAttributes;
    }

    public void setremoveFontTags(boolean s)
    {
	removeFontTags = s;
    }

    public boolean getremoveFontTags()
    {
	return removeFontTags;
    }

    public void setquoteMarks(boolean s)
    {
	quoteMarks = s;
    }

    public boolean getquoteMarks()
    {
	return quoteMarks;
    }
 
    public void setoutXML(boolean s)
    {
	outXML = s;
    }

    public boolean getoutXML()
    {
	return outXML;
    }

    public void setoutXHTML(boolean s)
    {
	outXHTML = s;
    }

    public boolean getoutXHTML()
    {
	return outXHTML;
    }

    public void setident(boolean s)
    {
	ident = s;
    }

    public boolean getident()
    {
	return ident;
    }

    public void setcharEncod(String s)
    {
	charEncod = s;
    }

    public String getcharEncod()
    {
	return charEncod;
    }

    /**
     * Only the exact lowercase "true" yields true, so "True" or "yes" give false. A null argument
     * throws NullPointerException.
     */
    public boolean toBool(String s)
    {
	if (s.equals("true"))
	    return true;
	else
	    return false;
    }
    
    /**
     * Differs from a fresh instance, whose string fields start as null rather than "".
     */
    public void clear()
   {
	wrap = ""; 
	logical = false;
	uppercaseTags = false;
	uppercaseAttributes = false;
	removeFontTags = false;
	quoteMarks = false;
	outXML = false;
	outXHTML = false;
	ident = false;
	charEncod = "";
	styleOption = "";    
   }

    public void setStyleOption(String option) 
    {
	styleOption = option;
    }

    public String getStyleOption() 
    {
	return styleOption;
    }
}

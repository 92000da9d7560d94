package com.lorvoria.configtool;

/**
 * Holds the href and title of a link and the six body tag attributes.
 */
public class DocumentElem {

 /**
  * Attributes are null until they are set or clearAll runs, so the getters may return null.
  */
 boolean bodySet = false;
 String href;
 String title;

 String alink;       // For body
	String background;	// For body
	String bgColor;			// For body
	String link;				// For body
	String text;        // For body
	String vlink;       // For body

  /**
  * Value of HREF attribute in the 'a' tag.
  *
  * @param s value of href.
  */
 public void setHref(String s) {

   href = s;
 }

 /**
  * Returns href.
  *
  * @return String - value of href.
  */
 public String getHref() {

   return href;
 }
/**
 * Title attribute for 'a' tag.
 *
 * @param s String this is the title for the 'a' tag.
 */
public void setTitle(String s) {

  title = s;
}

/**
 * Returns the title.
 *
 */
public String getTitle() {

 return title;
}
/**
 * Sets the body tag attributes; the body counts as set
 * when any of them is non-empty.
 */
public void setBody(String a, String b, String bg, String l, String t, String v){
	// All six arguments must be non-null. The body counts as set when at least one of them is
	// non-empty.
	if(!a.equals("") || !b.equals("") || !bg.equals("") || !l.equals("") || !t.equals("") || !v.equals(""))  bodySet = true;
	else bodySet = false;
	alink = a;
	background = b;
	bgColor = bg;
	link = l;
	text = t;
	vlink = v;
	}






public String getalink(){
	return alink;
}
public String getbackground(){
	return background;
}
public String getbgColor(){
	return bgColor;
}
public String getlink(){
	return link;
}
public String gettext(){
	return text;
}
public String getvlink(){
	return vlink;
}



public boolean isBodySet() {

return bodySet;
}



 /**
  * Sets every attribute to an empty string but leaves bodySet as it was.
  */
 public void clearAll() {

   href = "";
   title = "";
   alink = "";
   background = "";
   bgColor = "";
   link = "";
   text = "";
   vlink = "";
 }
}

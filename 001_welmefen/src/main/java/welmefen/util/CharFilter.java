package welmefen.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import welmefen.constants.EntityNames;

/**
 * Class for converting characters in text to/from character entity references.
 * Characters are converted based on a customizable mapping of unicode
 * characters to a specified entity namespace.
 */
//------------------------------------------------------------------------
public class CharFilter {

// inTable holds mapping of unicode characters to the entity namespace,
// used for text being read in.
private static Hashtable inTable = new Hashtable(20);

// outTable holds mapping of unicode characters to the entity namespace,
// used for text being written out.
private static Hashtable outTable = new Hashtable(20);

// flag to indicate if character mapping has been read.
private static boolean mapread = false;

/**
 * Once set it is never cleared, so every later filter call returns its input unchanged.
 */
private static boolean readfailed = false;

// to enable/disable debugging
private static boolean debug = false;

//------------------------------------------------------------------------
/** Map character namespace of general text using the <CODE>inTable</CODE>.
 * Characters are converted based on the mapping 
 * in the <CODE>inTable</CODE>.
 * @param inputText the text to convert
 * @return the text as a string with characters converted based on the 
 * <CODE>inTable</CODE>.
 */
public static String filterIn( String inputText ) {

	return filter( inputText, inTable );
	
} // end filterIn


//------------------------------------------------------------------------
/** Map character namespace of general text using the <CODE>outTable</CODE>.
 * Characters are converted based on the mapping 
 * in the <CODE>outTable</CODE>.
 * @param inputText the text to convert
 * @return the text as a string with characters converted based on the 
 * <CODE>outTable</CODE>.
 */
public static String filterOut( String inputText ) {

	return filter( inputText, outTable );

} // end filterOut


//------------------------------------------------------------------------
private static String filter( String inputText , Hashtable table) {
	
if ( readfailed ) 
    return inputText;

// The map is loaded lazily, only while a charmap file name is set. A file that stores no valid
// pair leaves mapread false, so it is read again on every call.
if ( !mapread && !DSIProductInfo.getCharMapFile().equals("") )
  readMap();

// if read failed, just return original text.
if ( !mapread )
  return inputText;

StringBuffer buf = new StringBuffer();
// Delimiters come back as tokens. Text between '<' and '>' is copied verbatim, so only character
// data is mapped.
StringTokenizer sTokenizer = new StringTokenizer( inputText, "<>", true );
boolean intag = false;
  
while ( sTokenizer.hasMoreTokens() ) {
  String input = sTokenizer.nextToken();
  
  // A '>' outside a tag is treated as text, and a '<' inside a tag is copied like tag text.
  if ( !intag && input.equals("<") ) {
    intag = true;
    buf.append( input );
  }
  else if ( intag && input.equals(">") ) {
    intag = false;
    buf.append( input );
  }
  else if ( !intag ) {
    for (int k=0; k < input.length(); k++) {
      String s = "";
      if ( input.charAt(k) == '&' ) {
        // scan for ;
        int index = input.indexOf( ';', k );
        // The ';' may be any later one in the token: "& x;" yields the name " x". A '&' with no
        // ';' after it is kept as a single character.
        if ( index > k ) {
          s = input.substring( k+1, index );
          k = index; //for statement will position us past ;
        }
        else //nothing found, move on
          s = "&";
      }
      else {
        s = input.substring( k, k+1 );
      } //end if &

	    char c = '\ufffd'; // unknown
	    String replacement = null;
		  
      // Longer than one character means an entity name or numeric reference; single characters are
      // looked up directly.
      if ( s.length() > 1 ) {
		    if (s.charAt(0) == '#') {
          //numeric
				    try {
				    	c = (char) Integer.decode(fixcode(s.substring(1))).intValue();
				    } catch  (NumberFormatException ne) {
				       	System.out.println("Malformed numeric code: " + s +
			    	   		" -- will ignore this customization");
				    }
			    } else {
				    c = getEntityChar(s);
			    }
				  replacement = (String) table.get(new Character(c));
		    } else if ( s.length() > 0 ) {
		      String mapped = (String) table.get(new Character(s.charAt(0)));
		      // An empty mapping would remove the character from the output.
		      if ( mapped != null )
		        if ( mapped.length() < 1 )
		          s = mapped;
		        else
		          replacement = mapped;
		    }
        //output s as given or the replaced value
		    if ( replacement == null ) {
	 		  // An unmapped reference is written back as "&name;", and a plain character as is.
	 		  if ( s.length() > 1 )
		        buf.append( "&"+s+";" );
			    else
	  		  buf.append( s );
		   	} //no replacement
	   	  else {
	   	    // A replacement starting with a digit is numeric: "0x3b1" gives "&#x3b1;" and "945"
	   	    // gives "&#945;". Anything else is named: "alpha" gives "&alpha;".
	   	    if ( replacement.toLowerCase().charAt(0) >= '0' && replacement.toLowerCase().charAt(0) <= '9' )
		    //numeric replacement code
 			 {	
		    if (replacement.startsWith("0x"))
 	        replacement =  "&#" + replacement.substring(1) + ";";
        else
          replacement = "&#" + replacement + ";";
		  	}
			  else //named entity replacement
				  replacement = "&" + replacement + ";";
          buf.append( replacement );
        }
      } //end for k
  } else {
    buf.append( input );
  } //end if !lt
} //end -while tokenizer
return buf.toString();
} // end filter



//------------------------------------------------------------------------
/** Map character namespace of general text using the <CODE>inTable</CODE>.
 * Characters are converted based on the mapping 
 * in the <CODE>inTable</CODE>.
 * @param ent entity name without prefix and trailing ; e.g., for &alpha;
 * @return the converted text as a string
 */
public static String filterEntityIn( String ent ) {

	return filterEntity( ent, inTable );
	
}

//------------------------------------------------------------------------
/** Map character namespace of general text using the <CODE>outTable</CODE>.
 * Characters are converted based on the mapping 
 * in the <CODE>outTable</CODE>.
 * @param ent entity name without prefix and trailing ; e.g., for &alpha;
 * @return the converted text as a string
 */
public static String filterEntityOut( String ent ) {

	return filterEntity( ent, outTable );
	
}

//------------------------------------------------------------------------
/** Map character namespace of general text using the given table.
 * Characters are converted based on the mappings given in the table
 * @param ent entity to map -- text, not reference
 * @param table mappings (similar to inTable or outTable)
 * @return the converted text as a string
 */
private static String filterEntity( String ent , Hashtable table) {

  if ( readfailed ) 
    return ent;

  if ( !mapread && !DSIProductInfo.getCharMapFile().equals("") )
    readMap();
  // if read failed, just return original text.
  if ( !mapread )
    return ent;

  char c = '\ufffd'; // unknown
  String replacement = null;

  // An empty ent skips the lookup and is returned as given.
  if ( ent.length() > 0 ) {
    if ( ent.charAt(0) == '#' ) {
      //numeric
      try {
        c = (char) Integer.decode( fixcode( ent.substring(1) ) ).intValue();
      } 
      catch  (NumberFormatException ne) {
        System.out.println("Malformed numeric code: " + ent + 
                           " -- will ignore this customization");
      }
    } 
    else {
      c = getEntityChar(ent);
    }
    replacement = (String) table.get(new Character(c));
  } 
  //output ent as given, as hex reference or as the replacement
  if ( replacement == null )
    if ( c != '\ufffd' ) { // valid number
      // A known character with no mapping comes back as a hex reference without '&' and ';', e.g.
      // 945 gives "#x3b1".
      return "#x" + Integer.toHexString(c); //output as hex reference
    }
    else
      return ent; // string
  else  if ( replacement.toLowerCase().charAt(0) >= '0' && replacement.toLowerCase().charAt(0) <= '9' )
  //numeric replacement code
    {	
      // "0x3b1" gives "#x3b1", and "945" gives "#945".
      if (replacement.startsWith("0x")) {
        //drop the leading 0, keep the x
 	      replacement =  "#" + replacement.substring(1);
        return replacement;
      }
      else {
 	      replacement =  "#" + replacement;
        return replacement;
      }
	  }
  else 
	return replacement;
	
}

//------------------------------------------------------------------------
private static char getEntityChar(String s) {
  char ch = EntityNames.get( s );
  if ( ch == '\ufffd' )
    if ( debug )
      System.out.println("unknown entity: " + s);
  return ch;
}

//------------------------------------------------------------------------
private static Character convertToChar(String s) {
  // Map columns may be entity names or numbers. A name is tried first, then "945" or "x3b1" as a
  // number.
  char ch = getEntityChar( s );
  if ( ch == '\ufffd' ) {
    try {
      ch = (char) Integer.decode( fixcode( s ) ).intValue();
    } catch  (NumberFormatException ne) {
      if ( debug )
        System.out.println("unknown entity: " + s);
    }
  }
  if ( ch != '\ufffd' )
    return new Character(ch);
  else
    return null;
}

//------------------------------------------------------------------------
private static String fixcode(String s) {
    // s must be non-empty. "x41" becomes "0x41" so Integer.decode reads it as hex, and "X41" works
    // too.
    if (s.toLowerCase().charAt(0) == 'x')
        return "0" + s;
    else
        return s;
}

//------------------------------------------------------------------------

/**
 * Convert the entity references in the text to decimal references.
 */

public static String convertToDecimalReferences( String inputText ) {

  StringBuffer buf = new StringBuffer();
  StringTokenizer sTokenizer = new StringTokenizer( inputText, "<>", true );
  boolean intag = false;
  
  while ( sTokenizer.hasMoreTokens() ) {
    String input = sTokenizer.nextToken();
  
    if ( !intag && input.equals("<") ) {
      intag = true;
      buf.append( input );
    }
  else if ( intag && input.equals(">") ) {
    intag = false;
    buf.append( input );
  }
  else if ( !intag ) {
    for (int k=0; k < input.length(); k++) {
      String s = "";
      if ( input.charAt(k) == '&' ) {
        // scan for ;
        int index = input.indexOf( ';', k );
        if ( index > k ) {
          s = input.substring( k+1, index );
          k = index; //for statement will position us past ;
        }
        else //nothing found, move on
          s = "&";
      }
      else {
        s = input.substring( k, k+1 );
      }

      String entValue = null;
      // Only numeric references change ("&#x3b1;" gives "&#945;"). Named entities are written back
      // unchanged, and no map is used.
      if ( s.length() > 0 && s.charAt(0) == '#' && s.length() > 1 ) {
		    //numeric
		    try {
			    entValue = Integer.decode( fixcode(s.substring(1)) ).toString();
		    } 
        catch  (NumberFormatException ne) {
		       System.out.println("Malformed numeric code: " + s +
			    	   		                  " -- will not convert to decimal reference");
		    }
	    }
        if ( entValue == null ) {
          if ( s.length() > 1 )
            buf.append( "&"+s+";" );
	  		  else
	          buf.append( s );
        }         
        else {
          buf.append( "&#" + entValue + ";" );
        }
      }
    } else {
      buf.append( input );
    }
  }

  return buf.toString();
}

//------------------------------------------------------------------------

private static void readMap( ) {
 
 // File format: lines starting with '#' after trimming are comments, and "[in..." or "[out..."
 // opens a section. Other lines hold "old new" pairs, and pairs before any section are ignored.
 boolean getIn = false;
 boolean getOut = false;

 try {
  
   // open text file, read mappings and store them in inTable/outTable
   // uses the charmap file named by DSIProductInfo
   BufferedReader linefeed = new BufferedReader(
              new FileReader( DSIProductInfo.getCharMapFile() ) );

   if ( debug )
     System.out.println("read charmap file: " + DSIProductInfo.getCharMapFile() );

   String s;

     try {
     while ((s = linefeed.readLine()) != null) {
       // Numbers in the file must therefore omit '#', or the line is read as a comment.
       if ( !s.trim().startsWith("#") ) {
         if ( !getIn && s.trim().toLowerCase().startsWith("[in") ) {
           getIn = true;
           getOut = false;
         } else if ( !getOut && s.trim().toLowerCase().startsWith("[out") ) {
           getIn = false;
           getOut = true;
         } else if ( getIn || getOut ) {
         StringTokenizer strTok = new StringTokenizer(s);
         // Lines with fewer than two tokens are skipped, and tokens after the second are ignored.
         if ( strTok.countTokens() < 2 )
           continue;
         String oldChar = strTok.nextToken();
         String newChar = strTok.nextToken();
         if ( debug) {
           if ( getIn )
             System.out.println("read IN codes: " + oldChar+"  " + newChar);
           else if ( getOut )
             System.out.println("read OUT codes: " + oldChar+"  " + newChar);
           else 
             System.out.println("read codes: " + oldChar+"  " + newChar);
         }
         Character in = null;
         Character out = null;

         Character oldCh = convertToChar( oldChar );
         Character newCh = convertToChar( newChar );

         // Both columns must resolve to a character. The table stores the second column's text as
         // written, and filter formats it later.
         if ( oldCh != null && newCh != null ) {
           if ( getIn )
             inTable.put( oldCh, newChar );
           else if ( getOut ) {
             outTable.put( oldCh, newChar );
           }
           else
             //outside any section: ignored
             continue;
           // Becomes true only once a pair is stored.
           mapread = true;
         } //oldCh != null, newCh != null 
         else 
           if ( debug ) {
             System.out.println("Problem customizing codepoints:");
             System.out.println("\tMalformed number string(s): " + oldChar + " or " + newChar);
             System.out.println("\twill ignore this customization");
           }
         } // getIn or getOut
       } // s != "#"
       } // end while
     } finally {
       // Closed in finally so the reader is released even when readLine throws.
       linefeed.close( );
     }
   } catch (Exception e ) {
     if ( debug ) {
       System.out.println("Can't read character map file: " + 
                          DSIProductInfo.getCharMapFile() + "\n" +
                          "\t will use default values");
     }
     // Any failure, a missing file included, disables mapping for the rest of the run, even if
     // some pairs were already stored.
     readfailed = true;
   }

} // end readMap


//------------------------------------------------------------------------

/**
 * Returns the current state of the debug flag.
 */
public static boolean getDebug() {
  return debug;
}

//------------------------------------------------------------------------

/**
 * Sets the current state of the debug flag.
 */
public static void setDebug( boolean flag ) {
  debug = flag;
}

// to test
  
  public static void main(String[] args) {
    String str1 = "<mml:math><mml:mrow><mml:mi>a</mml:mi><mml:mo>=</mml:mo><mml:mi>b</mml:mi><mml:mi>c</mml:mi></mml:mrow></mml:math>";

    DSIProductInfo.setEpicCustomDir( "C:\\tmp" );

    System.out.println("----------\n" + filterIn(str1));
    System.out.println("**********\n" + filterOut(str1));

	str1 = "&alpha;";
    System.out.println("----------\n" + filterIn(str1));
    System.out.println("**********\n" + filterOut(str1));

	str1 = "<math><mrow><mi>aa&beta;x</mi></mrow></math>";
    System.out.println("----------\n" + filterIn(str1));
    System.out.println("**********\n" + filterOut(str1));

    str1 = filterOut(str1);
    System.out.println("**********\n" + filterOut(str1));
  System.exit( 0 );
  }

} // end CharFilter

package welmefen.fonts;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.MO;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;

/**
 *
 * The class is a collection of static methods
 * designed to help interface to NamedStyle objects.
 *
 */


public class StylesManager implements AttributeConstants
{
    private static String[] MATHVARIANT_STYLES = { 
        "inherited",
        "normal",
        "bold",
        "italic",
        "bold italic",
        "fraktur",
        "script",
        "double struck",
        "sans serif",
        "sans serif bold",
        "sans serif italic",
        "sans serif bold italic",
        "monospace" };
    public final static String AUTOMATIC = "inherited";

    // map of font labels, all are "fontfamily fontweight fontstyle"
    static final LinkedHashMap LabelsTable = new LinkedHashMap();

    /**
     * registerFontLabel use to put Fontlabel into hashtable
     */
    public static synchronized void registerFontLabel( String label, String fontfamily, String fontweight, String fontstyle )
    {
        String[] spec = new String[3];
        spec[0] = fontfamily;
        spec[1] = fontweight;
        spec[2] = fontstyle;
        // A null label throws here. The same array is stored here and handed to BoxUtilities.
        LabelsTable.put( label.trim(), spec );
        // put the mapping from a label to the FontSpec for that label
        // into the data structure which maps a label to a FontSpec.
        BoxUtilities.setFontSpecByStyleLabel(label.trim(), spec);
    }

    /**
     * getFontFromLabel use to get font for specific Name.
     */
    public static synchronized String[] getFontFromLabel( String label )
    {
        // Returns the stored array itself, so writing to it changes the registered style. Returns
        // null for an unknown label.
        return(String[]) (LabelsTable.get( label.trim() ));
    }

    /**
     * getFontLabels use to get all registered font labels.
     */
    public static synchronized java.util.Iterator getFontLabels()
    {
        return LabelsTable.keySet().iterator();
    }

    /**
     * hasFontLabel return whether there has a Label in LabelsTable.
     */
    public static synchronized boolean hasFontLabel( String label )
    {
        return(LabelsTable.containsKey( label.trim() ));
    }

    /**
     * isFontLabel use to test whether a label is a registered font label.
     */
    public static synchronized boolean isFontLabel( String label )
    {
        // Unlike hasFontLabel, this does not trim, so a label with surrounding spaces is not
        // found, because keys are stored trimmed.
        return( LabelsTable.containsKey( label ) );
    }

    /**
     * isMathVariantLabel use to test whether a label is one of the mathvariant labels.
     */
    public static synchronized boolean isMathVariantLabel( String label )
    {
        // Compares against the spaced label forms, such as "double struck", not the hyphenated
        // attribute forms.
        for ( int i = 0; i < MATHVARIANT_STYLES.length; i++ )
        {
            if( MATHVARIANT_STYLES[i].equals( label ) )
                return true;
        }
        return false;
    }

    /**
     * isMathVariant - given an attribute string for mathvariant,
     * return true if we can convert the string to a label.
     * The mathvariant string that you would get back when you
     * ask an MO for it mathvariant attribute, or when reading
     * or writing MathML data.
     **/
    public static boolean isMathVariant(String attr) {
        boolean answer = false;
        if(attr!=null && !attr.equals("")){
            if(StylesManager.convertAttrToLabel(attr) != null)
                answer = true;
        }

        return answer;
    }
    
    /**
     * getMathVariants - return an array of strings. Each string
     * is a mathvariant label, with spaces and such, rather than
     * the mathvariant attribute style.
     *
     **/
    public static String[] getMathVariants() {
        // Returns the internal array, so callers must not write to it.
        return MATHVARIANT_STYLES;
    }


    /**
     * removeFontStyle use to remove a select label from LabelsTable.
     */
    public static synchronized void removeFontStyle( String label )
    {
        LabelsTable.remove( label.trim() );
    }

    /**
     * Inverse of convertAttrToLabel for the thirteen variant labels. Any other label gives null.
     */
    public static String convertLabelToAttr( String label )
    {
        if ( label.equals( "inherited" ) )
        {
            return "inherited";
        }
        else if ( label.equals( "normal" ) )
        {
            return "normal";
        }
        else if ( label.equals( "bold" ) )
        {
            return "bold";
        }
        else if ( label.equals( "italic" ) )
        {
            return "italic";
        }
        else if ( label.equals( "bold italic" ) )
        {
            return "bold-italic";
        }
        else if ( label.equals( "fraktur" ) )
        {
            return "fraktur";
        }
        else if ( label.equals( "script" ) )
        {
            return "script";
        }
        else if ( label.equals( "double struck" ) )
        {
            return "double-struck";
        }
        else if ( label.equals( "sans serif" ) )
        {
            return "sans-serif";
        }
        else if ( label.equals( "sans serif bold" ) )
        {
            // The attribute form here is "bold-sans-serif", while convertAttrToLabel also accepts
            // "sans-serif-bold".
            return "bold-sans-serif";
        }
        else if ( label.equals( "sans serif italic" ) )
        {
            return "sans-serif-italic";
        }
        else if ( label.equals( "sans serif bold italic" ) )
        {
            return "sans-serif-bold-italic";
        }
        else if ( label.equals( "monospace" ) )
        {
            return "monospace";
        }
		else
			return null;
    }

    public static String convertAttrToLabel( String attr )
    {
        if ( attr == null || attr.equals( "" ) )
            return AUTOMATIC;
        else if ( attr.equals( "bold-italic" ) )
        {
            return "bold italic";
        }
        else if ( attr.equals( "double-struck" ) )
        {
            return "double struck";
        }
        else if ( attr.equals( "sans-serif" ) )
        {
            return "sans serif";
        }
        else if ( attr.equals( "bold-sans-serif" ) || attr.equals( "sans-serif-bold" ) )
        {
            return "sans serif bold";
        }
        else if ( attr.equals( "sans-serif-italic" ) )
        {
            return "sans serif italic";
        }
        else if ( attr.equals( "sans-serif-bold-italic" ) )
        {
            return "sans serif bold italic";
        }
        else if ( attr.equals( "inherited" ) ||
                  attr.equals( "normal" ) ||
                  attr.equals( "bold" ) ||
                  attr.equals( "italic" ) ||
                  attr.equals( "fraktur" ) ||
                  attr.equals( "script" ) ||
                  attr.equals( "monospace" )
                )
        {
            return attr;
        }
        else if ( StylesManager.isFontLabel( attr ) )
            return attr;
        else
            return null;
    }

    public static String getStyleForSelected( Equation equation )
    {
        // suppose selection is not necessarily within one box.
        Box box = equation.leftmostSelection.getParent();

        // if the boxes have been removed, its parent will be null.
        if ( box == null )
            return null;
        if ( box.kind == 6 || box.type == 2 )
        {
            return StylesManager.findInheritedStyle( box );
        }
        //if multiple boxes are selected, be sure they are all of the same style
        //if not return AUTOMATIC [inherited] and only apply if all match
            String attrVal =
                 StylesManager.findInheritedStyle( equation.leftmostSelection );
            // Compares every sibling from the leftmost to the rightmost selected box under the
            // leftmost box's parent. One mismatch makes the whole selection AUTOMATIC.
            for ( int i = equation.leftmostSelection.getBoxID()+1; i <= equation.rightmostSelection.getBoxID(); i++ )
            {
                Box tmp = equation.leftmostSelection.getParent().getChild( i );
                //treat math variant as same
                if(!StylesManager.isMathVariant(attrVal) || !(tmp instanceof MO)){
                  if ( !StylesManager.findInheritedStyle( tmp ).equals( attrVal ) )
                     return AUTOMATIC;
                }
            }
            return attrVal;
    }

    /**
     * The nearest ancestor-or-self with a value wins, and AUTOMATIC comes back when none has one
     * or box is null.
     */
    public static String findInheritedStyle( Box box )
    {
        // find the first ancestor or self that has a fontstyle or fontlabel
        while ( box!= null )
        {
            // At each level attribute 83 takes precedence over 64.
            String attrVal = box.getExplicitAttribute( (short) 83 );
            if ( attrVal != null )
                return attrVal;
            attrVal = box.getExplicitAttribute( (short) 64 );
            // Attribute 64 counts only when it is a registered label, matched exactly without
            // trimming.
            if ( attrVal != null && StylesManager.isFontLabel( attrVal ) )
                return attrVal;
           
            box = box.getParent();
        }
        return AUTOMATIC;
    }

    /**
     * resolveNamedStyles -
     *  Takes a string of markup and checks it for class attributes naming
     *  registered styles. For such a class, the class attribute is replaced
     *  by explicit fontfamily, fontweight and fontstyle attributes from the
     *  named style, falling back to the values last found on a tag where the
     *  style has none.
     *
     *      Judges - a class= that does not match a definition is kept.
     *
     * @param text - string to check for named styles
     * @return     - string with explicit font family, weight & style
     */
    public static String resolveNamedStyles( String text )
    {
        String attr;
        String startText = "";
        String endText = text;
        String results = "";
        String attrValString = "";
        String nsFamily, nsWeight, nsStyle;
        String fontfamily = "";
        String fontstyle = "";
        String fontweight = "";
        nsFamily = nsWeight = nsStyle = "";
        int quote_index, open_index;
        open_index = 0;


    	int i = text.indexOf("class");
    	// A "class" at index 0 is never processed. The loop ends when no further occurrence
    	// exists.
    	while( i > 0)
    	{
    		// The tag is taken as the nearest '<' before the match through the next '>'.
    		int start = text.lastIndexOf( '<', i );
    		int end = text.indexOf( '>', i );
    		attr = text.substring(start, end+1);  //grab whole tag incl class attr
            int j = i+5;
            char k = text.charAt(j);
            while( k == ' ' ) {
                j++;
                k = text.charAt( j );
            }
            if( k != '='){
                results += text.substring( 0, j );
                text = endText = text.substring( j );
                i = text.indexOf( "class" );
                continue;
            }

            quote_index = j+1;
            k = text.charAt( quote_index );
            while( k == ' ' ) {
                quote_index++;
                k = text.charAt( quote_index );
            }

            if( k == '\'' ) {
                int l = text.indexOf("'", quote_index+1);
                if( l >= 0 && l <= end ) {
                    // this is a class expression - use it or replace it with html
                    attrValString = text.substring( quote_index+1, l );
                }
                else {
                    results += text.substring( 0, quote_index+1 );
                    text = endText = text.substring( quote_index+1 );
                    i = text.indexOf( "class" );
                    continue;
                }
            }
            else if( k == '\"' ) {
                int l = text.indexOf("\"", quote_index+1);
                if( l >= 0 && l <= end ) {
                    // this is a class expression - use it or replace it with html
                    attrValString = text.substring( quote_index+1, l );
                }
                else {
                    results += text.substring( 0, quote_index+1 );
                    text = endText = text.substring( quote_index+1 );
                    i = text.indexOf( "class" );
                    continue;
                }
            }
            else {
                results += text.substring( 0, quote_index );
                text = endText = text.substring( quote_index );
                i = text.indexOf( "class" );
                continue;
            }
            startText = text.substring( open_index, start ); // make sure text before '<' is included
            endText = text.substring( end+1, text.length() ); // make sure text after '>' is included
            results += startText;
            
            // The named style's parts are taken, and the class attribute is dropped from the tag.
            if ( StylesManager.classIsNamedStyle( attrValString ) )
            {
            	String spec[] = StylesManager.getFontSpec( attrValString );
            	nsFamily = spec[0];
            	nsWeight = spec[1];
            	nsStyle = spec[2];
                attr = StylesManager.extractAttribute( attr, "class" )[ 0 ];
            }

            String tagText = attr;
            String fam[] = StylesManager.extractAttribute( attr, "fontfamily" );
            if ( fam[ 0 ] != "" )
            {
                attr = fam[ 0 ];
                fontfamily = fam[ 1 ];
            }
		
            String wgt[] = StylesManager.extractAttribute( attr, "fontweight" );			
            if ( wgt[ 0 ] != "" )
            {
                attr = wgt[ 0 ];
                fontweight = wgt[ 1 ];
            }
		
            String str[] = StylesManager.extractAttribute( attr, "fontstyle" );
            if ( str[ 0 ] != "" )
            {
                attr = str[ 0 ];
                fontstyle = str[ 1 ];
            }

            // now, for whatever id in the equation AND NOT in the named style (if it's there )
            attr = attr.substring(0, attr.length()-1);
            if ( StylesManager.classIsNamedStyle( attrValString ) ) {
            	// A non-empty part of the named style wins. The tag's own value is used only when
            	// the style leaves that part empty.
            	if ( !"".equals( nsFamily ) )
                {
            		attr +=" fontfamily=\""+nsFamily+"\"";
                }
            	else if ( fontfamily != "" )
            		attr +=" fontfamily=\""+fontfamily+"\"";
                            
                if ( !"".equals( nsWeight ) )
                {	
            		attr +=" fontweight=\""+nsWeight+"\"";
                }
            	else if ( fontweight != "" )
            		attr +=" fontweight=\""+fontweight+"\"";
                            
                if ( !"".equals( nsStyle ) )
                {
            		attr +=" fontstyle=\""+nsStyle+"\"";
                }
            	else if ( fontstyle != "" )
            		attr +=" fontstyle=\""+fontstyle+"\"";
            }           
            if ( !StylesManager.classIsNamedStyle( attrValString ) )
                attr = tagText.substring( 0, tagText.length()-1 );
            attr += ">";
            results = results + attr;
           	text = endText;

            i = text.indexOf("class");
    	}

        return results+endText;
    }
    
    /**
     * extractAttribute removes the first attrName="value" from a tag and
     * returns the remaining tag text and the attribute value.
     */
    public static String[] extractAttribute( String text, String attrName )
    {
	String[] attrval = {"",""}; 
	String quote = "";
	String start, end;
	int i = 0, qend=0;
	char qt = '"';
        i = text.indexOf(attrName);
        // The first plain-text occurrence of attrName matches, even inside a longer name or a
        // value.
        if ( i > 0 )
        {
            // Expects name="value" with '=' directly after the name and no spaces, using whichever
            // quote character follows. Example: for <mi class="x" a="b"> and "class" the result is
            // {<mi a="b">, x}. The character before the name is dropped as the separator.
            qt = text.charAt(i+attrName.length()+1); // char cause class could be followed by single quote
            qend = text.indexOf(qt, i+attrName.length()+2);
            quote = text.substring(i+attrName.length()+2,qend);
	    start = text.substring( 0, i - 1 );
	    end = text.substring( qend+1, text.length() );
            attrval[0] = "" + start + end + ""; 
            attrval[1] = "" + quote + "";
		return attrval;
	}
	else 
	{
		attrval[0] = text;
		attrval[1] = "";
	    return attrval;
	}
    }

    /*
     * classIsNamedStyle checks to see if a class= text is really
     * a NamedStyle.
     */
    public static boolean classIsNamedStyle( String text )
    {
        String s = "";
        java.util.Iterator labels = StylesManager.getFontLabels();
        while ( labels.hasNext() )
        {
        	s = (String) labels.next();
        	// Keys are trimmed but text is not, so a padded class value never matches.
        	if (s.trim().equals( text ) )
        		return true;
        }
        return false;
    }

    /**
	 * Returns the fontspec for the style object with className
	 */
    public static String[] getFontSpec( String className )
    {
    	
        String s = "";
        String[] fontspec = {"","",""};
        java.util.Iterator labels = StylesManager.getFontLabels();
        while ( labels.hasNext() )
        {
        	s = (String) labels.next();
        	// If nothing matches, {"","",""} is returned. On a match the stored array itself is
        	// returned.
        	if ( s.trim().equals( className.trim() ) )
        	{
            	fontspec = StylesManager.getFontFromLabel( s );
        	}
        }
        return fontspec;
    }


    public static void readStyles()
    {
       
        // if we don't have the pref direcotry, we have no style file
        
        if (ApplicationInfo.getPrefDir().length() > 0){
            // Without a preference directory there is no styles file, so nothing is loaded.
            loadStylesFromFile(getStylesFilePath());
        }
    }

    /**
     * write StylesManager out to a file
     */
    public static boolean writeStyles(Component c)
    {
        // if we don't have the pref direcotry, we have no style file
        if (ApplicationInfo.getPrefDir().length() == 0)
            return false;
            
        String fontfamily = "";
        String fontstyle = "";
        String fontweight = "";
        String stmp[] = { "", "", "" };
        String linesep = System.getProperty( "line.separator" );
        PrintWriter output;
        try
        {
            output = new PrintWriter(
                         new FileOutputStream( getStylesFilePath() ) );
            // Line breaks in the output are not significant, because the loader splits only on '<'
            // and '>'.
            output.print( "<styles>");
            java.util.Iterator labels = StylesManager.getFontLabels();
            while ( labels.hasNext() )
            {
                String label = (String) labels.next();
                output.print( "<style>" + linesep );
                output.print( "   <label>" + label.trim() + "</label>" + linesep );
                output.print( "   <fontspec>" + linesep );
                stmp = StylesManager.getFontFromLabel( label );
                // Stored empty parts are written as "inherited", and loadStylesFromFile turns them
                // back into empty strings.
                fontfamily = StylesManager.convertAUTOEmpty( stmp[ 0 ] );
                fontweight = StylesManager.convertAUTOEmpty( stmp[ 1 ] );
                fontstyle = StylesManager.convertAUTOEmpty( stmp[ 2 ] );
                output.print( "      <fontfamily>" + fontfamily + "</fontfamily>" + linesep );
                output.print( "      <fontweight>" + fontweight + "</fontweight>" + linesep );
                output.print( "      <fontstyle>"  + fontstyle  +  "</fontstyle>" + linesep );
                output.print( "   </fontspec>" + linesep );
                output.print( "</style>" + linesep );
            }
            output.print( "</styles>" + linesep );
            output.flush();
            output.close();
        }
        catch ( Exception ee )
        {
            // Any failure is printed and reported as false instead of being thrown.
            System.out.println( ee );
            return false;
        }
        return true;
    }

    /**
     * loads the styles file.
     */
    private static void loadStylesFromFile(String filepath)
    {
        StringTokenizer st;
        String label;
        String fontfamily;
        String fontstyle;
        String fontweight;
        String line = null;
        String alltext = "";
        try
        {
            BufferedReader inputReader = new BufferedReader(new FileReader( filepath ));
            try {
            // Lines are joined without separators. A missing or unreadable file leaves whatever
            // was read, possibly nothing, and registers only what that text holds.
            do
            {
                line =  inputReader.readLine();
                if( line != null )
                   alltext += line;
            }
            while ( line != null );
            } finally {
            	inputReader.close();
            }
        }
        catch ( FileNotFoundException exc )
        {
            System.out.println( exc );
        }
        catch ( Exception eee )
        {
            System.out.println( eee );
        }
        
        label = "";
        fontfamily = AUTOMATIC;
        fontstyle = AUTOMATIC;
        fontweight = AUTOMATIC;
        // Tokens are tag names and text between tags, including whitespace-only indentation.
        st = new StringTokenizer( alltext, ">" + "<" );
        while ( st.hasMoreTokens() )
        {
            String curText = st.nextToken();
            if ( curText.equals( "style" ) )
            {
            	// Each style starts again from defaults, so parts absent from the file end up
            	// empty once converted.
            	label = "";
            	fontfamily = AUTOMATIC;
            	fontstyle = AUTOMATIC;
            	fontweight = AUTOMATIC;
            }
            
            if ( curText.equals( "label" ) )
            {
                label = st.nextToken();
                label = label.trim();
            }
            
            if ( curText.equals( "fontfamily" ) )
            {
                fontfamily = st.nextToken();
                // An empty element yields its own closing tag as the next token, which means the
                // part is unset.
                if ( fontfamily.equals( "/fontfamily" ) )
                {
                    fontfamily = AUTOMATIC;
                }
            }
            
            if ( curText.equals( "fontstyle" ) )
            {
                fontstyle = st.nextToken();
                if ( fontstyle.equals( "/fontstyle" ) )
                {
                    fontstyle = AUTOMATIC;
                }
            }
            
            if ( curText.equals( "fontweight" ) )
            {
                fontweight = st.nextToken();
                if ( fontweight.equals( "/fontweight" ) )
                {
                    fontweight = AUTOMATIC;
                }
            }

            if ( curText.equals( "/style" )  )
            {
            	// A style with no label element keeps the literal "" and is skipped.
            	if (label != "")
            		StylesManager.registerFontLabel( label, StylesManager.convertAUTOEmpty( fontfamily ),
                    StylesManager.convertAUTOEmpty( fontweight ), StylesManager.convertAUTOEmpty( fontstyle ) );
            }
        }
    }
    
    /**
     * Swaps the two spellings of "unset": "inherited" becomes "", and an empty or blank string
     * becomes "inherited". Other values are trimmed, and null passes through.
     */
    public static String convertAUTOEmpty( String str )
    {
        if ( str == null )
            return null;
        String newstr = str.trim();
        if ( newstr.equals( AUTOMATIC ) )
            return "";
        else if ( newstr.length() == 0 )
            return AUTOMATIC;
        else
            return newstr;
    }

    public static String getStylesFilePath(){
        // The parts are concatenated as-is, with no separator inserted.
        return ApplicationInfo.getPrefDir() + ApplicationInfo.getStylesFileName();
    }
    
}

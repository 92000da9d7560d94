package com.lorvoria.editlive.java2.editor;

import java.util.HashMap;
import java.util.Map;

/**
 * Static class to convert color text names into RGB values
 * of the form:<br>
 * &nbsp;&nbsp;   #FFFFFF</br>
 * Only a subset of the color names are supported at this time:<br>
 * &nbsp;&nbsp;  aliceblue<br>
 * &nbsp;&nbsp;  antiquewhite<br>
 * &nbsp;&nbsp;  aquamarine<br>
 * &nbsp;&nbsp;  azure<br>
 * &nbsp;&nbsp;  beige<br>
 * &nbsp;&nbsp;  bisque<br>
 * &nbsp;&nbsp;  blanchedalmond<br>
 * &nbsp;&nbsp;  blueviolet<br>
 * &nbsp;&nbsp;  brown<br>
 * &nbsp;&nbsp;  burlywood<br>
 * &nbsp;&nbsp;  cadetblue<br>
 * &nbsp;&nbsp;  chartreuse<br>
 * &nbsp;&nbsp;  chocolate<br>
 * &nbsp;&nbsp;  coral<br>
 * &nbsp;&nbsp;  cyan<br>
 * &nbsp;&nbsp;  darkblue<br>
 * &nbsp;&nbsp;  darkcyan<br>
 * &nbsp;&nbsp;  darkgoldenrod<br>
 * &nbsp;&nbsp;  darkgray<br>
 * &nbsp;&nbsp;  darkgreen<br>
 * &nbsp;&nbsp;  darkkhaki<br>
 * &nbsp;&nbsp;  darkmagenta<br>
 * &nbsp;&nbsp;  darkolivegreen<br>
 * &nbsp;&nbsp;  darkorange<br>
 * &nbsp;&nbsp;  darkorchid<br>
 * &nbsp;&nbsp;  darkred<br>
 * &nbsp;&nbsp;  darksalmon<br>
 * &nbsp;&nbsp;  darkseagreen<br>
 * &nbsp;&nbsp;  darkslateblue<br>
 * &nbsp;&nbsp;  darkslategray<br>
 * &nbsp;&nbsp;  darkturquoise<br>
 * &nbsp;&nbsp;  darkviolet<br>
 * &nbsp;&nbsp;  deeppink<br>
 * &nbsp;&nbsp;  deepskyblue<br>
 * &nbsp;&nbsp;  lightblue<br>
 * &nbsp;&nbsp;  lightcoral<br>
 * &nbsp;&nbsp;  lightcyan<br>
 * &nbsp;&nbsp;  lightgoldenrodyellow<br>
 * &nbsp;&nbsp;  lightgreen<br>
 * &nbsp;&nbsp;  lightgrey<br>
 * &nbsp;&nbsp;  lightpink<br>
 * &nbsp;&nbsp;  lightsalmon<br>
 * &nbsp;&nbsp;  lightseagreen<br>
 * &nbsp;&nbsp;  lightskyblue<br>
 * &nbsp;&nbsp;  lightslategray<br>
 * &nbsp;&nbsp;  lightsteelblue<br>
 * &nbsp;&nbsp;  lightyellow<br>
 * &nbsp;&nbsp;  limegreen<br>
 * &nbsp;&nbsp;  orange<br>
 * &nbsp;&nbsp;  windowtext<br>
 * <br>
 * The empty name and windowtext resolve to "black".
 *
 * Any color no found in the list above will return null.
 *
 * @see #getColorValue(String)
 */
public class ColorNames  {
    /**
     * Map with Color Names and RGB Values.
     **/
    final static Map<String, String>  colorNames = new HashMap<String, String>() ;

    /*
     * setup our map
     */
    static {
        // Keys are lowercase and lookup is case-sensitive, so "Coral" returns null while "coral"
        // returns "#FF7F50". The map is filled once during class initialization; nothing in this
        // class writes to it afterwards.
        colorNames.put("aliceblue",            "#F0F8FF");
        colorNames.put("antiquewhite",         "#FAEBD7");
        colorNames.put("aquamarine",           "#7FFFD4");
        colorNames.put("azure",                "#F0FFFF");
        colorNames.put("beige",                "#F5F5DC");
        colorNames.put("bisque",               "#FFE4C4");
        colorNames.put("blanchedalmond",       "#FFEBCD");
        colorNames.put("blueviolet",           "#8A2BE2");
        colorNames.put("brown",                "#A52A2A");
        colorNames.put("burlywood",            "#DEB887");
        colorNames.put("cadetblue",            "#5F9EA0");
        colorNames.put("chartreuse",           "#7FFF00");
        colorNames.put("chocolate",            "#D2691E");
        colorNames.put("coral",                "#FF7F50");
        colorNames.put("cyan",                 "#00FFFF");
        colorNames.put("darkblue",             "#00008B");
        colorNames.put("darkcyan",             "#008B8B");
        colorNames.put("darkgoldenrod",        "#B8860B");
        colorNames.put("darkgray",             "#A9A9A9");
        colorNames.put("darkgreen",            "#006400");
        colorNames.put("darkkhaki",            "#BDB76B");
        colorNames.put("darkmagenta",          "#8B008B");
        colorNames.put("darkolivegreen",       "#556B2F");
        colorNames.put("darkorange",           "#FF8C00");
        colorNames.put("darkorchid",           "#9932CC");
        colorNames.put("darkred",              "#8B0000");
        colorNames.put("darksalmon",           "#E9967A");
        colorNames.put("darkseagreen",         "#8FBC8F");
        colorNames.put("darkslateblue",        "#483D8B");
        colorNames.put("darkslategray",        "#2F4F4F");
        colorNames.put("darkturquoise",        "#00CED1");
        colorNames.put("darkviolet",           "#9400D3");
        colorNames.put("deeppink",             "#FF1493");
        colorNames.put("deepskyblue",          "#00BFFF");
        colorNames.put("lightblue",            "#ADD8E6");
        colorNames.put("lightcoral",           "#F08080");
        colorNames.put("lightcyan",            "#E0FFFF");
        colorNames.put("lightgoldenrodyellow", "#FAFAD2");
        colorNames.put("lightgreen",           "#90EE90");
        colorNames.put("lightgrey",            "#D3D3D3");
        colorNames.put("lightpink",            "#FFB6C1");
        colorNames.put("lightsalmon",          "#FFA07A");
        colorNames.put("lightseagreen",        "#20B2AA");
        colorNames.put("lightskyblue",         "#87CEFA");
        colorNames.put("lightslategray",       "#778899");
        colorNames.put("lightsteelblue",       "#B0C4DE");
        colorNames.put("lightyellow",          "#FFFFE0");
        colorNames.put("limegreen",            "#32CD32");
        colorNames.put("orange",               "#FFA500");
        // These entries yield the word "black" rather than a "#RRGGBB" value, so callers must
        // accept both forms.
        colorNames.put("",               "black");
        colorNames.put("windowtext",           "black");

    }
	
    /**
     * Only static members are used; no instance is ever created.
     */
    private ColorNames() {
	// this is a static class prevent object creation
    }

    /**
     * Get the RGB value of the text color name in the form:<br>
     * &nbsp;&nbsp;   #FFFFFF</br>
     *
     * If the color name is not found in the names supported
     * then a null value will be returned
     *
     * @param colorName the color name to look up in the list of names
     *                  supported
     * @return the RGB equivalent to the name in the form #FFFFFF or
     *         returns null if the name is not found
     */
    static String getColorValue(String colorName){
        // Exact-match lookup. A null name returns null because no null key is stored.
        return colorNames.get(colorName);
    }
};

/*
 * Turns HTML element names, optionally followed by ".styleclass", into display labels for the
 * editor UI. A single map holds either Integer keys, which are resolved through
 * Languages.getString on every lookup, or String labels supplied later through putName. getNameFor
 * does the plain lookup and falls back to the lowercased name. getStyleNameFor splits dotted names
 * into tag and class and builds its label from getNameFor.
 */
package com.lorvoria.editlive.java2.editor.ui;

import com.lorvoria.editlive.languages.Languages;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.HTML;

/**
 * Maps Element Names (HTML tags) to friendly names
 */
public class ElementNamer {
  /**
   * Keys are lowercase tag names and values are either Integer text keys or String labels.
   */
  private final Map _names = new HashMap();

  public ElementNamer() {
    _names.put("content", Integer.valueOf(1555));
    _names.put(HTML.Tag.P.toString(), Integer.valueOf(1425));
    _names.put(HTML.Tag.H1.toString(), Integer.valueOf(1424));
    _names.put(HTML.Tag.H2.toString(), Integer.valueOf(1423));
    _names.put(HTML.Tag.H3.toString(), Integer.valueOf(1422));
    _names.put(HTML.Tag.H4.toString(), Integer.valueOf(1421));
    _names.put(HTML.Tag.H5.toString(), Integer.valueOf(1420));
    _names.put(HTML.Tag.H6.toString(), Integer.valueOf(1419));
    _names.put(HTML.Tag.PRE.toString(), Integer.valueOf(1418));
    _names.put(HTML.Tag.ADDRESS.toString(), Integer.valueOf(1417));
    _names.put(HTML.Tag.TD.toString(), Integer.valueOf(1416));
    _names.put(HTML.Tag.TH.toString(), Integer.valueOf(1415));
    _names.put(HTML.Tag.TR.toString(), Integer.valueOf(1414));
    _names.put(HTML.Tag.TABLE.toString(), Integer.valueOf(1413));
    _names.put(HTML.Tag.LI.toString(), Integer.valueOf(1412));
    _names.put(HTML.Tag.OL.toString(), Integer.valueOf(1411));
    _names.put(HTML.Tag.UL.toString(), Integer.valueOf(1410));
    _names.put(HTML.Tag.DD.toString(), Integer.valueOf(1409));
    _names.put(HTML.Tag.DT.toString(), Integer.valueOf(1408));
    _names.put(HTML.Tag.DIR.toString(), Integer.valueOf(1407));
    _names.put(HTML.Tag.MENU.toString(), Integer.valueOf(1406));
    _names.put(HTML.Tag.DL.toString(), Integer.valueOf(1405));
    _names.put(HTML.Tag.DIV.toString(), Integer.valueOf(1545));
  }

  /**
   * Overrides any built-in Integer entry for the same tag, because both are stored under the
   * lowercased key.
   */
  public void putName(String tag, String tagName) {
    _names.put(tag.toLowerCase(), tagName);
  }

  public String getNameFor(String elementName){
    // Lowercasing makes lookups case-insensitive, so "H1" finds the "h1" entry and an unknown
    // "Blink" comes back as "blink".
    elementName = elementName.toLowerCase();
    if(_names.containsKey(elementName)){
      Object tagName = _names.get(elementName);
      return tagName instanceof Integer ? Languages.getString(((Integer)tagName).intValue()) : tagName.toString();
    }else{
      return elementName;
    }
  }

  /**
   * Only the first dot splits the name, and dot > 0 sends names such as ".x" to getNameFor whole.
   * For example, "span.note" gives ".note", "h1.intro" gives the h1 label plus " (intro)", and
   * "td.a.b" gives the td label plus " (a.b)".
   */
  public String getStyleNameFor(String elementName){
    int dot = elementName.indexOf('.');
    if(dot > 0 && !_names.containsKey(elementName.toLowerCase())) {
      String tag = elementName.substring(0, dot);
      String styleClass = elementName.substring(dot+1);
      if(HTML.Tag.SPAN.toString().equals(tag)) {
        return new StringBuffer().append('.').append(styleClass).toString();
      } else {
        return new StringBuffer().append(getNameFor(tag)).append(" (").append(styleClass).append(')').toString();
      }
    } else if ("p".equalsIgnoreCase(elementName)) {
      return getTranslationForP();
    } else {
      return getNameFor(elementName);
    }
  }

  private String getTranslationForP() {
    Object pName = _names.get("p");
    // If "p" has not been overridden by putName, the label comes from text key 1503 rather than
    // the stored Integer; a String set through putName is returned as is.
    return pName instanceof Integer ? Languages.getString(1503) : (String) pName;
  }
}

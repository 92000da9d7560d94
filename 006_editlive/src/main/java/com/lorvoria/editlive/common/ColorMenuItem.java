package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.text.html.StyleSheet;

/**
 * <p>JMenuItem that uses a different style to display its title.
 */
public class ColorMenuItem extends JCheckBoxMenuItem implements EventListener{

  /**
   * Internal logging.
   */
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.common.ColorMenuItem");

  private Color _color;
  private String _displayText;
  private String _returnText;
  private static Map _colorMap = new HashMap();


  public ColorMenuItem(String color, boolean selected){
    try {
      // If the text cannot be parsed as a color, _color stays null and paint keeps the menu's own
      // foreground color.
      _color = new StyleSheet().stringToColor(color);
    }
    catch (Exception e) {
      log.debug("Couldn't parse color: " + color, e);
    }
    // The label shows the color name when the code is known, while the item's text stays the raw
    // code, which is what getText hands back.
    _displayText = hexToEnglish(color);
    _returnText = color;
    setText(_returnText);
    setSelected(selected);
  }

  /**
   * Paint it color.
   * @param g the Graphics object for the menu item
   */
  public void paint(Graphics g){
    // The display text is set only while painting and restored straight after, so getText outside
    // paint always returns the code passed to the constructor.
    setText(_displayText); // so that paint paints _displayText.
    if(_color != null){
      g.setColor(_color);
    }
    super.paint(g);
    setText(_returnText); // reset...
  }

  /***
   * Implementation of EventListener.
   * @param event TextEvent.
   */
  public void raiseEvent(TextEvent event){

  }
  /***
   * Converts color in hex form to English equivalent, using a hashmap.
   *
   * @param color_ the color in hex form
   * @return String
   */
  private String hexToEnglish(String color_){
    String sReturn= color_;
    // The map is static, so it is filled once on first use and shared by every instance.
    if (_colorMap.isEmpty()) {
      createColorMap();
    }
    // Lookup is exact and case-sensitive: "#FFFFFF" is not found, and the item then shows the code
    // as given.
    if (_colorMap.containsKey(color_)) {
      sReturn = _colorMap.get(color_).toString();
    }
    return sReturn;
  }//hexToEnglish

  private void createColorMap(){
    // Each value starts with html so Swing renders the name in its own color.
    _colorMap.put("#000000","<html><body><font color='#000000'>Black"); // black
    _colorMap.put("#ffffff","<html><body><font color='#ffffff'>White"); // white
    _colorMap.put("#008000","<html><body><font color='#008000'>Green"); // green
    _colorMap.put("#800000","<html><body><font color='#800000'>Maroon"); // maroon
    _colorMap.put("#808000","<html><body><font color='#808000'>Olive"); // olive
    _colorMap.put("#000080","<html><body><font color='#000080'>Navy"); // navy
    _colorMap.put("#800080","<html><body><font color='#800080'>Purple"); // purple
    _colorMap.put("#808080","<html><body><font color='#808080'>Gray"); // gray
    _colorMap.put("#ffff00","<html><body><font color='#ffff00'>Yellow"); // yellow
    _colorMap.put("#00ffff","<html><body><font color='#00ffff'>Aqua"); // aqua
    _colorMap.put("#ff00ff","<html><body><font color='#ff00ff'>Fuchsia"); // fuchsia
    _colorMap.put("#c0c0c0","<html><body><font color='#c0c0c0'>Silver"); // silver
    _colorMap.put("#ff0000","<html><body><font color='#ff0000'>Red"); // red
    _colorMap.put("#0000ff","<html><body><font color='#0000ff'>Blue"); // blue
    _colorMap.put("#00ff00","<html><body><font color='#00ff00'>Lime"); // lime
    _colorMap.put("#008080","<html><body><font color='#008080'>Teal"); // teal
  }

}//ColorMenuItem

package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.CssText;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.util.core.CssUrls;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;

/**
 * This parse handler builds up collections of selectors and their corresponding attributes.
 */
public class StyleDeclarationParser implements StyleParserHandler {

   private static final Log log = LogFactory.getLog(StyleDeclarationParser.class);

   private final EditorStyleSheet kit;
   private List<String[]> selectors = new ArrayList<String[]>();
   private List<String> pendingSelectors = new ArrayList<String>();
   private String currentProperty;
   private MutableAttributeSet attributes = DefaultAttributeSetFactory.instance().asla();
   private boolean overwrite;
   private URL base;
   private CssParser parser = CssParser.create();
   
   public StyleDeclarationParser(EditorStyleSheet kit) {
      this.kit = kit;
   }

   /**
    * Parse a set of attributes with no selectors
    */
   public final AttributeSet parseDeclaration(String declaration) {
      try {
         StringReader reader = new StringReader(declaration);
         parse(base, reader, true, false);
         return attributes.copyAttributes();
      } catch (IOException e) {
         log.debug("Failed to parse declaration: " + declaration, e);
      }
      return null;
   }

   public final void parse(final URL ref, final Reader r, final boolean inline, final boolean overwrite) throws IOException {
      // Save the settings so we can pass into the handler
      base = ref;
      this.overwrite = overwrite;

      // Clear the state for the start of the next parse
      attributes.removeAttributes(attributes);
      pendingSelectors.clear();
      selectors.clear();
      currentProperty = null;
      parser.parse(r, this, inline);
   }

   @Override
   public final void onImport(String importUrlString) {
      URL url;
      if ((url = CssUrls.resolveUrlChecked(base, importUrlString)) != null) {
         kit.importStyleSheet(url);
         
         // Only imports made relative to the style sheet's own base are recorded.
         if (base == kit.getBase()) {
           kit.recordImport(importUrlString);
         }
      }
   }

   @Override
   public final void onSelectors(String selector) {
      // Preprocess the selector to work out whether or not this is 
      // one selector (with a possible group), or multiple selectors.
      selector = CssText.normalize(selector, false, kit.parseSettings);
      final StringBuilder sb = new StringBuilder();
      for (int i = 0; i < selector.length(); i++) {
         final char c = selector.charAt(i);
         if (c == ',') {
            pendingSelectors.add(sb.toString());
            addSelectorGroup();
            sb.setLength(0);
         }
         else {
            sb.append(c);
         }
      }
      if (sb.length() > 0) {
        pendingSelectors.add(sb.toString());
      }
   }

   /**
    * Turn the collected pending selectors into a single selector group.
    */
   @Override
   public final void onSelectorsEnd() {
     if (!pendingSelectors.isEmpty()) {
       addSelectorGroup();
     }
     currentProperty = null;
   }

   @Override
   public final void onProperty(String property) {
      currentProperty = property.toLowerCase();
   }

   @Override
   public final void onValue(String value) {
      if (currentProperty != null) {
         String propName = currentProperty;
         CSS.Attribute cssAtt;
         if ((cssAtt = CSS.getAttribute(propName)) == null) {
            // If we don't have an attribute in the attribute 
            // pool for this, lets create a new one!
            cssAtt = CssAttributes.getOrCreateAttribute(propName, Boolean.FALSE.booleanValue());
         }

         // For urls embedded in css, parse them, and make relative to the base.
         String finalValue = (base == kit.getBase()) ? value : CssUrls.rewriteCssUrl(base, value);

         // Fix up font + some text attributes to be lowercase.
         if (fontAndTextAttributes.contains(cssAtt)) {
            finalValue = finalValue.toLowerCase();
         } 
         
         // Background image values are wrapped through CssUrls.
         if ( cssAtt == CSS.Attribute.BACKGROUND_IMAGE) {
           finalValue = CssUrls.wrapCssUrl(finalValue);
         }
         
         Object attrValue = finalValue;
         // Shorthand properties are stored as an attribute set built from the value.
         if (cssAtt == CSS.Attribute.MARGIN 
             || cssAtt == CSS.Attribute.PADDING 
             || cssAtt == CSS.Attribute.FONT 
             || cssAtt == CSS.Attribute.BACKGROUND 
             || cssAtt == CSS.Attribute.BORDER_WIDTH
             || cssAtt == CSS.Attribute.LIST_STYLE) { 
           MutableAttributeSet mas = AttributeSetFactory.fromText(finalValue);
           kit.addCSSAttribute(mas, cssAtt, finalValue);
           attrValue = mas;          
         }
         
         attributes.addAttribute(cssAtt, attrValue);
         currentProperty = null;
      }
   }

   /**
    * The font + text attributes to lowercase.
    */
   private static final List<CSS.Attribute> fontAndTextAttributes = Arrays.asList(new CSS.Attribute[]{
     CSS.Attribute.FONT_STYLE, 
     CSS.Attribute.FONT_WEIGHT, 
     CSS.Attribute.FONT_VARIANT, 
     CSS.Attribute.TEXT_ALIGN, 
     CSS.Attribute.TEXT_DECORATION, 
     CSS.Attribute.VERTICAL_ALIGN
   });

   /**
    * End of rule.
    */
   @Override
   public final void onRuleEnd() {

     // For each selector group in the rule, register attributes.
     for (String[] s : selectors) {
       boolean valid = s.length > 0;
       if (valid) {
         for (String text : s) {
           if (text.isEmpty()) {
             valid = false;
             break;
           }
         }
       }
       if (valid) {
         kit.addRule(s, overwrite, attributes);
       }
     }

     // Clear the attributes and selectors for the next rule.
     attributes.removeAttributes(attributes);
     selectors.clear();
   }

   //
   // Internal Helpers ------------------------------------------------------------------------------------------------
   //

   /**
    * Adds the pending selectors as a group. Note this clears the pending selectors list so be
    * sure to capture anything that is required beforehand.
    */
   private void addSelectorGroup() {
     String[] sg = pendingSelectors.toArray(new String[]{});
     selectors.add(sg);
     pendingSelectors.clear();
   }
 }

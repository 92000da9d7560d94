/*
 * Merges span attributes found on an element and its chain of resolve parents into a copy of
 * attributes that are about to be added, but only for keys that the document's "span" style
 * defines. insert_overriden_styles is the entry point, and it returns the input unchanged unless
 * that input carries an HTML.Tag.SPAN attribute set and the document has a "span" style. Otherwise
 * each qualifying key is written into the copy, both at its top level and inside its own span set.
 */
package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.editlive.java2.editor.attributes.clone.DeepClone;
import com.lorvoria.editlive.java2.editor.attributes.clone.DefaultDeepClone;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;

/**
 * Applies inline style overrides to spans.
 */
public class OverrideStyleHandler {
   
   private final StyledDocument doc;
   
   /**
    * Shared by all handlers, it supplies the copy that gather_overrides writes into, so the
    * caller's set is not modified.
    */
   private final static DeepClone cloner = new DefaultDeepClone();

   public OverrideStyleHandler(final StyledDocument doc) {
      this.doc = doc;
   }
   
   
   /**
    * Returns either add itself or a new set, so callers must use the returned value rather than
    * expect add to change.
    */
   public AttributeSet insert_overriden_styles(final Element el, final AttributeSet add) {
      
      if (!add.isDefined(HTML.Tag.SPAN)) {
         return add;
      }
      
      // Only keys that this named style defines are copied, so without the style there is nothing
      // to override.
      final Style span_style = doc.getStyle("span");   
      if (span_style == null) {
         return add;
      }
      
      final AttributeSet modeWithSpans = gather_overrides(el, add, span_style);
      return modeWithSpans;
   }


   private AttributeSet gather_overrides(final Element el,
         final AttributeSet add, final Style span_style) 
   {
      final MutableAttributeSet mas = cloner.clone(add);
      
      //Must be a deep clone to leave the original attributes untouched.
      final MutableAttributeSet element_span_attributes = 
         (MutableAttributeSet)(mas.getAttribute(HTML.Tag.SPAN));
      
      AttributeSet attributes = el.getAttributes();
      // Nearer levels are visited first, and a key is skipped once mas defines it, so the nearest
      // value wins; a colour set on both the element's span and its parent's span ends up with the
      // element's.
      while (attributes != null) {
         add_all_span_overrides(span_style, mas, element_span_attributes, attributes);
         attributes = attributes.getResolveParent();
      }
      
      return mas;
   }


   private void add_all_span_overrides(final Style span_style,
         final MutableAttributeSet mas,
         final MutableAttributeSet element_span_attributes,
         final AttributeSet attributes)
   {
      // A level without a span set adds nothing, but the walk still moves on to its parent.
      final AttributeSet spanAttributes = (AttributeSet)(attributes.getAttribute(HTML.Tag.SPAN));
      if (spanAttributes != null) {
         final Enumeration<?> names = spanAttributes.getAttributeNames();
         add_all_span_override_in_span_tag(span_style, mas, element_span_attributes,
               spanAttributes, names);
      }
   }


   private void add_all_span_override_in_span_tag(final Style span_style,
         final MutableAttributeSet mas,
         final MutableAttributeSet element_span_attributes,
         final AttributeSet spanAttributes, final Enumeration<?> names)
   {
      while (names.hasMoreElements()) {
         final Object key = names.nextElement();
         add_override_if_required(span_style, mas, element_span_attributes,
               spanAttributes, key);
      }
   }


   private void add_override_if_required(final Style span_style,
         final MutableAttributeSet mas,
         final MutableAttributeSet element_span_attributes,
         final AttributeSet spanAttributes, final Object key)
   {
      // mas.isDefined looks only at keys stored directly in mas, so a key that add already sets at
      // its top level is never replaced.
      final Object style_value = span_style.getAttribute(key);
      if (style_value != null &&
          !mas.isDefined(key)) 
      {
         add_override(mas, element_span_attributes, spanAttributes, key);
      }
   }


   private void add_override(final MutableAttributeSet mas,
         final MutableAttributeSet element_span_attributes,
         final AttributeSet spanAttributes, final Object key)
   {
      final Object span_value = spanAttributes.getAttribute(key);
      
      // The value is written in both places so the top-level attributes and the copied span set
      // agree on every override.
      mas.addAttribute(key, span_value);
      element_span_attributes.addAttribute(key, span_value);

   }

}

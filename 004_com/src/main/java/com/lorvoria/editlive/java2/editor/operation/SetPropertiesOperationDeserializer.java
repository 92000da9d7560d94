/*
 * Rebuilds a SetElementPropertiesOperation for one Swing HTML element from an XML change record.
 * deserializeSetPropertiesOperation first empties three instance-held attribute sets (added,
 * removed and replaced). It then seeds the replaced set with the element's current attributes and
 * reads each child XML element of the record as one change, sorting it into those sets. Changes
 * that carry a tag attribute are stored as nested sets under that inline tag's key instead of at
 * the top level. Because the sets live on the instance and are reset at the start of each call,
 * one instance handles one deserialization at a time.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.random.AttributeSetFlattener;
import com.lorvoria.editlive.java2.editor.attributes.random.DefaultAttributeSetFlattener;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SetPropertiesOperationDeserializer {

	private static final Log log = LogFactory.getLog(SetPropertiesOperationDeserializer.class);
	private final HTMLDocument _document;
	private static final AttributeSetFactory asf = DefaultAttributeSetFactory.instance();
	
	/**
	 * These three sets are kept for the life of the instance; resetState empties them in place
	 * rather than replacing them, and the removed and replaced sets are handed to the built
	 * operation as the same objects.
	 */
	final MutableAttributeSet _addedAttributes = asf.ordered();
	final MutableAttributeSet _removedAttributes = asf.ordered();
	final MutableAttributeSet _replacedAttributes = asf.ordered();
	/**
	 * Overwritten by every deserializeSetPropertiesOperation call, and that value is what the new
	 * operation receives.
	 */
	private XMLConfig _config;
	private final AttributeSetFlattener flattener = new DefaultAttributeSetFlattener();
	
	public SetPropertiesOperationDeserializer(HTMLDocument document, XMLConfig config) {
		_document = document;
		this._config = config;
	}
	
	public SetElementPropertiesOperation deserializeSetPropertiesOperation(
			Element el, org.w3c.dom.Element opData, XMLConfig config) {
		_config = config;
		
		// getChildNodes also counts text nodes, so a record holding only whitespace passes here
		// and is caught by the all-empty check further down.
		if (opData.getChildNodes().getLength() == 0) {
			logEmptySetProperties(el);
			return null;
		}
		
		// The reset must come first because populateReplacedAttributes adds into whatever the
		// replaced set already holds.
		resetState();
		populateReplacedAttributes(el);
		restoreAllChanges(el, opData);
		// Replaced is seeded from the element, so all three can be empty only when the element had
		// nothing but a change id and name and no change added anything; in UIUtils.testingMode an
		// operation with empty sets is still returned.
		if (_addedAttributes.getAttributeCount() == 0 && _removedAttributes.getAttributeCount() == 0 && _replacedAttributes.getAttributeCount() == 0){
			if (!UIUtils.testingMode) {
				logEmptySetProperties(el);
				return null;
			}
		}
		return createSetElementPropertiesOperation(el, _addedAttributes, _removedAttributes, _replacedAttributes);		
	}

	/**
	 * Replaced starts as a snapshot of the element; each change then either writes the original
	 * value over its key or drops the key, so the set ends as the values to put back.
	 */
	private void populateReplacedAttributes(Element el) {
		populateInitialAttributes(el);			
		removeUnecessaryAttributes();
	}

	private void removeUnecessaryAttributes() {
		// A change id is not a property, and the element name may enter this set only through an
		// elementchange that carries both values.
		_replacedAttributes.removeAttribute("changeid");
		_replacedAttributes.removeAttribute(AttributeSet.NameAttribute);	
	}

	private void populateInitialAttributes(Element el) {
		// Internal attributes are stripped before the set is passed through the flattener, and the
		// result is then copied into the replaced set.
		final MutableAttributeSet attributes = AttributeUtils.getAttributeSetWithoutInternalAttributes(el.getAttributes());
		final MutableAttributeSet collapsed = flattener.ordered(attributes);
		_replacedAttributes.addAttributes(collapsed);
	}

	private void logEmptySetProperties(Element el) {
		if (log.isDebugEnabled()){
			// For the log message the change id is preferred, with the HTML id as the fallback;
			// the message can still show null.
			Object id = el.getAttributes().getAttribute("changeid"); 
			if (id  == null){
				id =  el.getAttributes().getAttribute(HTML.Attribute.ID);
			}
			log.debug("Empty SetProperties operation detected, ignoring change ID " + id);
		}
	}

	/**
	 * Each set is passed to its own removeAttributes so it is emptied while keeping the same
	 * instance.
	 */
	void resetState() {
		_addedAttributes.removeAttributes(_addedAttributes);
		_removedAttributes.removeAttributes(_removedAttributes);
		_replacedAttributes.removeAttributes(_replacedAttributes);
	}	
	
	SetElementPropertiesOperation createSetElementPropertiesOperation(Element el,
			MutableAttributeSet addedAttributes,
			MutableAttributeSet removedAttributes,
			MutableAttributeSet replacedAttributes) {
		// Only the names of removed attributes go into this HashSet, so duplicates collapse and
		// values are dropped; the full removed set, values included, is attached separately below.
		final Collection<Object> remove = new HashSet<Object>();
		
		final Enumeration<?> removeNames = removedAttributes.getAttributeNames();
		
		while( removeNames.hasMoreElements() ){
			remove.add(removeNames.nextElement());
		}
		
		SetElementPropertiesOperation operation = new SetElementPropertiesOperation(el, addedAttributes, remove, _config);
		operation._removedAttributes = removedAttributes;
		operation._replacedAttributes = replacedAttributes;
		return operation;
	}

	/**
	 * Only element children count as changes; text and comment nodes between them are skipped.
	 */
	private void restoreAllChanges(Element el, org.w3c.dom.Element opData) {
		final NodeList children = opData.getChildNodes();
		for ( int i = 0; i < children.getLength(); i++ ){
			Node child = children.item(i);
			if ( child instanceof org.w3c.dom.Element ){
				org.w3c.dom.Element change = (org.w3c.dom.Element)child;
				restoreChanges(el, change);
			}
		}
	}
	
	/**
	 * Under DOM rules a missing attribute reads as an empty string. The length checks below treat
	 * empty as absent; a missing "new" is null, so an inline tag's removal is told from its addition.
	 */
	private void restoreChanges(Element el, org.w3c.dom.Element change) {
		// An absent tag reads as an empty string, which sends the change down the untagged path in
		// restoreChange.
		final String tag = change.getAttribute("tag");
		final String newValue = change.hasAttribute("new") ? change.getAttribute("new") : null;
		final String originalValue = change.getAttribute("original");
		final Object name;
		// An elementchange node renames the element under NameAttribute; any other node names an
		// HTML attribute or a CSS property.
		if ("elementchange".equals(change.getNodeName())){
			name = AttributeSet.NameAttribute;
		} else {
			final String nameAttribute = change.getAttribute("name");
			if (nameAttribute == null || nameAttribute.length() == 0) {
				if (change.getAttribute("css") == null) {
					name = null;
				} else {
					// CSS.getAttribute gives null for a property name it does not know, and a null
					// key is then skipped by both restoreChange and addValueForProperty.
					name = CSS.getAttribute(change.getAttribute("css"));
				}
			} else {
				name = getKeyForHtmlAttribute(nameAttribute);
			}
		}
		restoreChange(el.getAttributes(), tag, name, newValue, originalValue);		
	}

	void restoreChange(AttributeSet currentAttributes, String tag, Object key,
			String newValue, String oldValue) {
		// An empty tag means the change applies to the element's own attributes rather than to an
		// inline tag inside it.
		if (tag == null || tag.length() == 0) {
			restoreChange(_addedAttributes, _removedAttributes, _replacedAttributes, key, newValue, oldValue);
		} else {
			restoreChangeForTag(currentAttributes, tag, key, newValue, oldValue);
		}
	}

	private void restoreChange(MutableAttributeSet addedAttributes,
			MutableAttributeSet removedAttributes,
			MutableAttributeSet replacedAttributes,
			Object key, String newValue, String oldValue) {
		// Worked cases for key color: new red and original blue give replaced color=blue and added
		// color=red; original blue alone drops color from replaced and puts color=blue in removed;
		// new red alone drops it from replaced and adds color=red.
		final boolean isNewAndOldValid = ((newValue != null && newValue.length() != 0) && (oldValue != null && oldValue.length() != 0));
		// A rename needs both the old and the new name, otherwise the whole change is dropped.
		if(key == StyleConstants.NameAttribute && !isNewAndOldValid){
			log.debug("Invalid Element name change operation, ignoring " + newValue + " to " + oldValue);
			return;
		}
		if (isNewAndOldValid) {
			addValueForProperty(replacedAttributes, key, oldValue);
		} else if (key != null) {
			replacedAttributes.removeAttribute(key);
		}
		
		if (newValue != null && newValue.length() != 0) {
			addValueForProperty(addedAttributes, key, newValue);
		} else {								
			addValueForProperty(removedAttributes, key, oldValue);
		}
	}

	private void restoreChangeForTag(AttributeSet currentAttributes, String tag, Object key, String newValue, String oldValue) {
		final HTML.Tag htmlTag = ETag.getDeclaredETag(tag);
		
		// When new is absent (the tag was removed), or when the element holds nothing but a change
		// id and name, the change goes straight to htmlTag. Otherwise it goes only to those tags
		// from getRemovedVector that the element currently defines.
		boolean applyToAll = newValue == null || isEmptyAttributeSet(currentAttributes);
		
		if (!applyToAll) {
			final Collection<?> removedVector = SetElementPropertiesOperation.getRemovedVector(htmlTag);
			for (Object nextTag : removedVector) {
				if (currentAttributes.isDefined(nextTag)) {
					restoreChangeForTag(nextTag, key, newValue, oldValue);
				}
			}
		} else {
			restoreChangeForTag(htmlTag,  key, newValue, oldValue);			
		}
	}
	
	private boolean isEmptyAttributeSet(AttributeSet elAttributes) {
		// Works on a clone so that removing changeid does not alter the element's own attribute
		// set.
		final MutableAttributeSet currentAttributes = asf.clone(elAttributes);
		currentAttributes.removeAttribute("changeid");
		final int attributeCount = currentAttributes.getAttributeCount();
		return attributeCount == 0 || (attributeCount == 1 && currentAttributes.isDefined(StyleConstants.NameAttribute));
	}

	private void restoreChangeForTag(Object htmlTag, Object key, String newValue, String oldValue) {
		MutableAttributeSet tagAddedAttrs = getAttributeSetForInlineTag(htmlTag, _addedAttributes);
		MutableAttributeSet tagRemovedAttrs = getAttributeSetForInlineTag(htmlTag, _removedAttributes);
		// Each tag's sub-sets are taken from the top-level sets under the tag key, or are new and
		// unstored, and are filled by the four-set restoreChange.
		MutableAttributeSet tagReplacedAttrs = getAttributeSetForInlineTag(htmlTag, _replacedAttributes);
		
		restoreChange(tagAddedAttrs, tagRemovedAttrs, tagReplacedAttrs, key, newValue, oldValue);
		
		if(newValue != null){
			// The tag's added entry is its replaced values overlaid by its added values; an empty
			// replaced sub-set is removed from the top level rather than stored.
			_addedAttributes.addAttribute(htmlTag, mergeAttributeSets(tagReplacedAttrs, tagAddedAttrs));
			if(tagReplacedAttrs.getAttributeCount() > 0){
				_replacedAttributes.addAttribute(htmlTag, tagReplacedAttrs);
			} else {
				_replacedAttributes.removeAttribute(htmlTag);
			}
		} else if (oldValue != null){
			_removedAttributes.addAttribute(htmlTag, tagRemovedAttrs);
			// This copy lands in _replacedAttributes only if the sub-set was already stored there;
			// a new sub-set is not put back.
			tagReplacedAttrs.addAttributes(tagRemovedAttrs);
		}
	}

	private MutableAttributeSet mergeAttributeSets(
			MutableAttributeSet originalValues,
			MutableAttributeSet overridingValues) {
		// Overriding values are added second so they win for shared keys: replaced {color: blue,
		// size: 2} merged with added {color: red} gives {color: red, size: 2}.
		MutableAttributeSet mergedTagAdded = asf.ordered();
		mergedTagAdded.addAttributes(originalValues);
		mergedTagAdded.addAttributes(overridingValues);
		
		return mergedTagAdded;
	}
	
	private MutableAttributeSet getAttributeSetForInlineTag(Object htmlTag, final MutableAttributeSet attributes) {
		Object tagAttrs = attributes.getAttribute(htmlTag);
		// A value under the tag key that is not a MutableAttributeSet is ignored, and a new empty
		// set is returned without being stored; callers store it if needed.
		if (tagAttrs == null || !(tagAttrs instanceof MutableAttributeSet)) {
			tagAttrs = asf.ordered();				
		}
		return (MutableAttributeSet) tagAttrs;
	}

	Object getKeyForHtmlAttribute(String name) {
		Object key;
		// HTML.getAttributeKey gives null for names Swing does not declare, so a name such as
		// data-x stays a plain string key.
		key = javax.swing.text.html.HTML.getAttributeKey(name);
		if (key == null) {
			key = name;
		}
		return key;
	}

	void addValueForProperty(MutableAttributeSet target, Object key,
			String value) {
		// Element names become tag objects, CSS values are parsed by the document's StyleSheet
		// before they are added, and a null key adds nothing.
		if (key == AttributeSet.NameAttribute) {
			target.addAttribute(key, getValueForElementName(value));
		} else if (key instanceof CSS.Attribute) {
			_document.getStyleSheet().addCSSAttribute(target, (CSS.Attribute) key, value);
		} else if (key != null) {
			target.addAttribute(key, value);
		}  
	}

	HTML.Tag getValueForElementName(String value) {
		// A name not declared as a tag is created and cached by ETag as a non-block, empty tag.
		return ETag.getETag(value, false, true);
	}
	
}

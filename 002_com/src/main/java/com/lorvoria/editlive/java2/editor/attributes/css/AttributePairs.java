package com.lorvoria.editlive.java2.editor.attributes.css;

import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.editlive.java2.editor.attributes.adapters.ImmutableAttributeSource;
import com.lorvoria.editlive.java2.editor.attributes.readonly.AttributeSetSource;
import com.lorvoria.editlive.java2.editor.elementattributes.ElementAttributeAccessor;
import com.lorvoria.util.CollectionUtils;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.reflect.TypeCasts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class AttributePairs {

	
	
	/**
	 * For an attribute set, this allows you to pull out all the pairs,
	 * such that other functions can manipulate the pairs using higher
	 * functions.
	 * 
	 * @param attributeSet
	 *          An attribute set to pull pairs from
	 * @return If set is empty, an empty array. Otherwise appropriate
	 *            set of pairs for the set.
	 */
	public static AttributePair[] toPairs(final AttributeSet attributeSet) {
		// Empty sets return early without enumerating names.
		if (0 == attributeSet.getAttributeCount())
			return new AttributePair[0];

		Enumeration names = attributeSet.getAttributeNames();

		List<AttributePair> pairs = new ArrayList<AttributePair>(attributeSet
		    .getAttributeCount());

		while (names.hasMoreElements()) {
			Object key = names.nextElement();
			// Values are read through getAttribute. A set that resolves through a parent may
			// report parent values for its listed keys.
			pairs.add(AttributePair.of(key, attributeSet.getAttribute(key)));
		}

		return pairs.toArray(new AttributePair[pairs.size()]);
	}

	/**
   * For an attribute set, this allows you to pull out all the pairs, such that
   * other functions can manipulate the pairs using higher functions.
   * Elements and wrapped attribute sets are unwrapped first; sets backed by
   * an attribute list return that list's pairs directly.
   * 
   * @param attributeSet
   *          An attribute set to pull pairs from
   * @return If set is empty, an empty array. Otherwise appropriate number of
   *         pairs for the set.
   */
	public static AttributePair[] resolvePairs(AttributeSet attributeSet) {
		// Keeps unwrapping, since an element or source may yield another wrapper. The loop stops
		// only at a set that is neither.
		boolean elementHasParent = true;
		while (elementHasParent) {
			if (attributeSet instanceof AbstractDocument.AbstractElement) {
				attributeSet = ElementAttributeAccessor.resolve(attributeSet);
			} else if (attributeSet instanceof AttributeSetSource) {
				attributeSet = ((AttributeSetSource) attributeSet).getAttributes();
			} else {
				elementHasParent = false;
			}
		}
		// List-backed sets return their stored pairs, which may repeat a key. Other sets are
		// enumerated by name.
		if (attributeSet instanceof ImmutableAttributeSource) {
			return ((ImmutableAttributeSource) attributeSet).getStore()
			    .getAttributeSetArray();
		} else {
			return toPairs(attributeSet);
		}
	}
	
	private static final Function<AttributePair, List<CSS.Attribute>> attributeConverter = new Function<AttributePair, List<CSS.Attribute>>() {
		public List<CSS.Attribute> apply(AttributePair p) {
			// Only an HTML.Tag key with an AttributeSet value contributes. Its nested attribute
			// names are passed through a cast function to CSS.Attribute.
			if (p.getKey() instanceof HTML.Tag && p.getValue() instanceof AttributeSet) {
				List<Object> attrNamesList = CollectionUtils.toList(((AttributeSet) p.getValue()).getAttributeNames()); 

				return Lists.flatMapAll(TypeCasts.castFunction(CSS.Attribute.class), attrNamesList);
			} else {
				return Collections.emptyList();
			}
		}
	};
	/**
	 * Pulls out any included css
	 */
	@SuppressWarnings("unchecked")
	public static List<CSS.Attribute> getCssAttributes(AttributeSet set) {
		// The result is the lists from each pair, concatenated in pair order.
		List<AttributePair> pairList = Arrays.asList(AttributePairs.resolvePairs(set));
		
		List<List<CSS.Attribute>> listContainer = Lists.mapCollection(attributeConverter, pairList);
		
		return Concatenation.concat(listContainer);
	}
}

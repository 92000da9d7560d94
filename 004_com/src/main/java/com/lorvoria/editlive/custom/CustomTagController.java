/*
 * Keeps per-instance registries that link custom HTML tag names to the view classes and extra data
 * used to render them. Each register method passes through addCustomView, which turns the name
 * into an ETag and stores a CustomTagData keyed by that ETag. A later registration for the same
 * ETag replaces the earlier one. Annotations are kept apart, as lists per tag name, and one
 * fallback view can be set for tags with no registration. The view classes of the label-based tags
 * are cached in static fields shared by all instances.
 */
package com.lorvoria.editlive.custom;

import com.lorvoria.editlive.common.CustomTagBehaviour;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.ViewClickListener;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.views.LabelBlockView;
import com.lorvoria.editlive.java2.editor.views.LabelEmptyView;
import com.lorvoria.editlive.java2.editor.views.LabelInlineView;
import com.lorvoria.editlive.util.core.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.text.html.HTML;

/**
 * View types used here: 0 inline, 1 block, 2 empty, 3 collapsed.
 */
public class CustomTagController {
	
	/**
	 * Annotations per tag name, filled through MapUtils.addToMapList rather than replaced.
	 */
	private final Map<String, List<CustomTagData>> viewAnnotationsMap = new HashMap<String, List<CustomTagData>>();
	
	/**
	 * Keyed by the ETag object, not the name, so a lookup by name must first resolve the name to
	 * its declared ETag.
	 */
	private final Map<HTML.Tag, CustomTagData> customViews = new HashMap<HTML.Tag, CustomTagData>();
	
	/**
	 * getCustomTags returns this map itself, so anything callers put in it stays until clear.
	 */
	private final Map<String, String> customTags = new HashMap<String, String>();

	private Class<?> unregisteredCustomTagView;

	private Object unregisteredCustomTagExtraData;

	/**
	 * Static caches, so the label view classes resolved by one controller are reused by every
	 * other controller.
	 */
	static Class inlineViewClass;

	static Class blockViewClass;

	static Class emptyViewClass;
	
	public CustomTagController(){}
	
	public HTML.Tag getDeclaredCustomTag(String tagName) {
		 return ETag.getDeclaredETag(tagName);
	}

	public void registerCustomBlockTag(
			  String tagName, 
			  Icon startIcon, 
			  String startLabel, 
			  Icon endIcon, 
			  String endLabel, 
			  ViewClickListener listener
			  ) {
		 // Slot layout for the label views: start icon, start label, end icon, end label,
		 // listener, then the ETag with its block flag set and its empty flag clear.
		 Object[] extraData = new Object[] { 
				  startIcon, 
				  startLabel, 
				  endIcon, 
				  endLabel,
				  listener,
				  ETag.getETag(tagName, true, false)
				  };

		 Class c = blockViewClass;
		 if (c == null)
		 {
			 // Gives the same Class as LabelBlockView.class; it is resolved once and then read
			 // from the static cache.
			 c = new LabelBlockView[0].getClass().getComponentType();
			 blockViewClass = c;
		 }
		 addCustomView(tagName, 1, c, extraData);
	}

	public void registerCustomInlineTag(
			  String tagName, 
			  Icon startIcon, 
			  String startLabel, 
			  Icon endIcon, 
			  String endLabel, 
			  ViewClickListener listener) {
		 Object[] extraData = new Object[] { 
				  startIcon, 
				  startLabel, 
				  endIcon, 
				  endLabel, 
				  listener,
				  ETag.getETag(tagName, false, false)
				  };
		 
		 Class c = inlineViewClass;
		 if (c == null)
		 {
			 c = new LabelInlineView[0].getClass().getComponentType();
			 inlineViewClass = c;
		 }
		 addCustomView(tagName, 0, c, extraData);
	}

	public void registerCustomEmptyTag(
			  String tagName,
			  Icon icon,
			  String label,
			  ViewClickListener listener) {
		 // Empty tags have no end icon or label, so slots 2 and 3 are null, which keeps the
		 // six-slot layout shared with block and inline tags.
		 Object[] extraData = new Object[] { 
				  icon, 
				  label, 
				  null, 
				  null, 
				  listener,
				  ETag.getETag(tagName, false, true)
				  };

		 Class c = emptyViewClass;
		 if (c == null)
		 {
			 c = new LabelEmptyView[0].getClass().getComponentType();
			 emptyViewClass = c;
		 }
		 addCustomView(tagName, 2, c, extraData);
	}

    public void registerCustomBlockView(String tagName,Class<?> viewClass, Object extraData) {
		 addCustomView(tagName, 1, viewClass, extraData);
	}
	
    public void registerCustomInlineView(String tagName,Class<?> viewClass, Object extraData) {
		 addCustomView(tagName, 0, viewClass, extraData);
	}
	
    public void registerCustomEmptyView(String tagName,Class<?> viewClass, Object extraData) {
		 addCustomView(tagName, 2, viewClass, extraData);
	}

	/**
	 * Type 3 is treated like an empty tag when addCustomView builds the ETag.
	 */
	public void registerCustomCollapsedView(			
		 String tagName,
		 Class<?> viewName,
		 Object extraData) {
		 addCustomView(tagName, 3, viewName, extraData);
	}

	/**
	 * The fallback is only stored and returned here; nothing in this class looks it up.
	 */
	public void setUnregisteredCustomTagView(Class<?> viewClass, Object extraData) {
		 unregisteredCustomTagView = viewClass;
		 unregisteredCustomTagExtraData = extraData;
	}
	
	public Class<?> getUnregisteredCustomTagView() {
		 return unregisteredCustomTagView;
	}
	
	public Object getUnregisteredCustomTagExtraData() {
		 return unregisteredCustomTagExtraData;
	}
	
	public void registerViewAnnotation(String tagName, Class<?> viewAnnotationClass, Object extraData){
		// The INLINE view type is passed for every annotation, whatever the tag.
		CustomTagData customTagData = new CustomTagData(tagName, CustomTagData.INLINE, viewAnnotationClass, extraData, new CustomTagBehaviour());
		MapUtils.addToMapList(tagName, customTagData, viewAnnotationsMap);
	}

		
	/**
	 * @return the annotations registered for the tag, or null if there are none.
	 */
	public List<CustomTagData> getViewAnnotationsForTag(String tag) {
		 return viewAnnotationsMap.get(tag);
	}
	
	/**
	 * Returns a Map of HTML.Tag -> CustomTagData for all user registered
	 * tags.
	 * 
	 * @see #unregisteredCustomTagView
	 */
	public Map<HTML.Tag, CustomTagData> getCustomViews() {
		 return customViews;
	}

	/**
	 * Returns the map of custom tag names.
	 */
	public Map<String, String> getCustomTags() {
		 return customTags;
	}
	/**
	 * Returns the CustomTagBehaviour associated with the provided tag if it has been
	 * declared as a custom tag. Otherwise returns null.
	 */
	public CustomTagBehaviour getCustomTagBehaviour(String tag){
		HTML.Tag customTag = ETag.getDeclaredETag(tag);
		 // The tag is looked up by its declared ETag, so only names already made into an ETag and
		 // registered with a view can give a behaviour.
		 CustomTagData data = customTag == null ? null : customViews.get(customTag);
		 return data == null ? null : data.getBehaviour();
	}

	public void addCustomView(
			 	String tag,
			 	int viewType,
			 	Class<?> viewClass,
			 	Object extraData) {
		 // Type 1 sets the block flag and types 2 and 3 set the empty flag. For example, type 1
		 // gives getETag(tag, true, false) and type 3 gives getETag(tag, false, true). Each call
		 // creates a new CustomTagBehaviour, so registering a tag again discards its old
		 // behaviour.
		 getCustomViews().put(
		    ETag.getETag(tag, viewType == 1, viewType == 2 || viewType == 3),			 			
			 new CustomTagData(tag, viewType, viewClass, extraData, new CustomTagBehaviour()));
	}

	/**
	 * Empties the three maps but leaves the fallback view, its extra data and the static
	 * view-class caches unchanged.
	 */
	public void clear() {
		viewAnnotationsMap.clear();
		customTags.clear();
		customViews.clear();
	}

}

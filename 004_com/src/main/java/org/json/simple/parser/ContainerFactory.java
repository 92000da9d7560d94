package org.json.simple.parser;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Container factory for creating containers for JSON object and JSON array.
 * 
 */
public interface ContainerFactory {
	/**
	 * @return A Map instance to store JSON object.
	 * 
	 */
	public Map<String, Object> createObjectContainer();

	/**
	 * @return A List instance to store JSON array.
	 * 
	 */
	public List<JSONObject> createArrayContainer();

}

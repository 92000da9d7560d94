/*
 * Manages HTML object elements in an editor pane: it builds a new object tag from a properties
 * dialog and broadcasts it for insertion, and it reads and writes the attributes of a selected
 * object element. Properties travel as a Map keyed by HTML.Attribute constants, plus
 * HTML.Tag.PARAM holding a name-to-value map of params and HTML.Attribute.ALT holding the fallback
 * markup. The object's inner content is kept on the element as an encoded "eljcontent" attribute.
 * Reading decodes it and parses it with Tidy to split the params from the alt markup; writing
 * regenerates and re-encodes it. The static commandHandler is set by the two dialog entry points,
 * so any earlier call sees it as null.
 */
package com.lorvoria.editlive.java2.editor.object;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.util.core.EscapeUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.util.StringUtils;
import com.lorvoria.editlive.util.UIUtils;
import com.lorvoria.tidy.Tidy;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.StringReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectUtils {
	private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.object.ObjectUtils");
	
	/**
	 * Shared by every static method and overwritten by each dialog entry point, so the most recent
	 * caller's handler is used by all later conversions and by the Tidy configuration.
	 */
	protected static EditorCommandHandler commandHandler;
	
	public static void insertObject(HTMLPane component, EditorCommandHandler edCommand) {
		Window parentWindow = UIUtils.getWindowForComponent(component);
		commandHandler = edCommand;
		ObjectProperties objectProperties;
		if (parentWindow instanceof Frame) {
			objectProperties = new ObjectProperties((Frame)parentWindow, edCommand, true);
		} else {
			objectProperties = new ObjectProperties((Dialog)parentWindow, edCommand, true);
		}
		
		objectProperties.show();
		// A tag is built only when the dialog reports confirmation; otherwise nothing is
		// broadcast.
		if (objectProperties.okay()) {
			Map properties = objectProperties.getProperties();
			StringBuffer objectTag = new StringBuffer("<object ");
			Iterator keys = properties.keySet().iterator();
        	Object key = null;
        	Object value = null;
			while (keys.hasNext()) {
    			// Get the name and attributes
    			key = keys.next();
    			value = properties.get(key);
				// PARAM and ALT are not attributes; they are emitted as inner content by
				// generateObjectContent. Null keys or values are skipped. For example,
				// {WIDTH:"100", PARAM:{...}} opens as <object width="100" >.
				if (key == HTML.Tag.PARAM || key == HTML.Attribute.ALT || key == null || value == null) {
					continue;
				}
				objectTag.append(key.toString());
				objectTag.append("=\"");
				objectTag.append(StringUtils.restoreCustomAttributes(value.toString(), commandHandler));
				objectTag.append("\" ");
			}
			objectTag.append(">");
			objectTag.append(generateObjectContent(properties));
			objectTag.append("</object>");
			// The whole tag is URL-encoded and broadcast through the handler rather than inserted
			// into the document directly.
			edCommand.broadcastEvent(new TextEvent(component, 82, URLUtils.encode(objectTag.toString()), 2));
		}
	}
	
	public static void showObjectPropertiesDialog(HTMLPane component, EditorCommandHandler edCommand) {
		ObjectProperties objectProperties;
		commandHandler = edCommand;
		// Throws IllegalStateException before any dialog is created when the selection is not a
		// single object.
		Map properties = getObjectProperties(component, edCommand.getCharset());
		Window parentWindow = UIUtils.getWindowForComponent(component);
		if (parentWindow instanceof Frame) {
			objectProperties = new ObjectProperties((Frame)parentWindow, edCommand, false);
		} else {
			objectProperties = new ObjectProperties((Dialog)parentWindow, edCommand, false);
		}
		
		objectProperties.setProperties(properties);
		objectProperties.show();

		if (objectProperties.okay()) {
			// setObjectProperties looks up the selection again and throws if it is no longer an
			// object.
			setObjectProperties(component, objectProperties.getProperties(), edCommand.getCharset());
		}
	}
	
	public static Map getObjectProperties(HTMLPane component, String encoding) {
		Element objElem = getObjectElement(component);
		if (objElem == null) {
			throw new IllegalStateException("Attempt to get object properties when an object isn't selected.");
		}
		return getObjectProperties(objElem, encoding);
	}
	
	/**
	 * Only the supported attribute keys with non-null values are copied. PARAM is always present,
	 * possibly as an empty map. ALT is added only when the stored content parses and contains an
	 * object.
	 */
	public static Map getObjectProperties(Element objElem, String encoding) {
		Map propMap = new HashMap();
		Object key;
		Object value;
		Collection supportedProps = getSupportedProperties();
		AttributeSet attrs = objElem.getAttributes();
		
		Iterator keys = supportedProps.iterator();
		while (keys.hasNext()) {
			key = keys.next();
			value = attrs.getAttribute(key);
			if (value != null) {
				propMap.put(key, StringUtils.restoreCustomAttributes(value.toString(), commandHandler));					
			}
		}
	
		// Parse the params
		String content = (String)attrs.getAttribute("eljcontent");
		// Besides returning the params, this call may add ALT to propMap.
		Map params = parseObjectContent(content, encoding, propMap);
		propMap.put(HTML.Tag.PARAM, params);
		return propMap;
	}
	
	/**
	 * Returns an empty map when content is null or when any step throws; the failure is logged and
	 * swallowed.
	 */
	private static Map parseObjectContent(String content, String encoding, Map propMap) {
		Map params = new HashMap();
		if (content != null) {
			try {
				// Default to platform specific encoding
				if (encoding == null) {
					encoding = System.getProperty("file.encoding");
				}

				// The decoded fragment is wrapped in a full page so that Tidy yields an
				// html/body/object tree for the searches below.
				content = "<html><body><object>" + URLUtils.decode(content, encoding) + "</object></body></html>";
				
		    	Tidy tidy = new Tidy();
		    	tidy.setAllowUnknownTags(true);
		    	tidy.setOutbound(true);
				tidy.setQuiet(true);
				// Tidy's error output goes into a buffer that is never read, so parse warnings are
				// discarded.
				tidy.setErrout(new PrintWriter(new ByteArrayOutputStream()));
				
				if(commandHandler!=null){
					tidy.setXHTML( commandHandler.getConfig().getItem("htmlFilter.outputXHTML").equals("true"));
					tidy.setXmlOut(commandHandler.getConfig().getItem("htmlFilter.outputXML").equals("true"));
				}
				
				// Ampersands are left unquoted unless XHTML output is on; numeric entities are
				// used for XML output.
				if(!tidy.getXHTML()) tidy.setQuoteAmpersand(false);
				if(tidy.getXmlOut()) tidy.setNumEntities(true);
				
				java.util.Map eljTagMap = new HashMap();
				if(commandHandler!=null) eljTagMap = commandHandler.getCustomTagController().getCustomTags();
				
				Document objDoc = tidy.parseDOM(new StringReader(content), null, eljTagMap);
				org.w3c.dom.Element body = null;
				NodeList children = objDoc.getDocumentElement().getChildNodes();
				// Only the first body child of the root is used, and below it only the first
				// object child.
				for (int i = 0; i < children.getLength(); i++) {
					if ("body".equals(children.item(i).getNodeName())) {
						body = (org.w3c.dom.Element)children.item(i);
						break;
					}
				}
				
				if (body != null) {
					children = body.getChildNodes();
					org.w3c.dom.Element object = null;
					// Find the object element
					for (int i = 0; i < children.getLength(); i++) {
						if ("object".equals(children.item(i).getNodeName())) {
							object = (org.w3c.dom.Element)children.item(i);
							break;
						}
					}
				
					if (object != null) {
						children = object.getChildNodes();
						Node child;
						org.w3c.dom.Element param;
						// The loop runs backwards because removing a child shifts later items in
						// the live NodeList, and a forward loop would skip the sibling after each
						// removed param. When param names repeat, the one earliest in document
						// order wins, since it is put last.
						for (int i = children.getLength() - 1; i >= 0; i--) {
							child = children.item(i);
							if ("param".equals(child.getNodeName())) {
								param = (org.w3c.dom.Element)child;
								params.put(param.getAttribute("name"),StringUtils.restoreCustomAttributes(param.getAttribute("value"), commandHandler));
								object.removeChild(param);
							}
						}
						// The params have already been removed, so the printed document holds only
						// the object's non-param content.
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// Output the HTML
						tidy.pprint(objDoc, out);
						String alt = out.toString(encoding);

						// Cut out everything except for alt.
						if (alt.indexOf("<object") >= 0) {
							int objStart = alt.indexOf("<object");
							int objEnd = alt.indexOf("</object", objStart);
							alt = alt.substring(alt.indexOf(">", objStart)+1, objEnd);
							propMap.put(HTML.Attribute.ALT, alt);
						}
					}
				}
			} catch (Exception e) {
				log.error("Failed to parse params.", e);
			}
		}
		return params;
	}
	
	/**
	 * Works on the current selection and throws IllegalArgumentException when it is not a single
	 * object element.
	 */
	public static void setObjectProperties(HTMLPane component, Map properties, String encoding) {
		LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)component.getDocument();
		
		Element objElem = getObjectElement(component);
		if (objElem == null) {
			throw new IllegalArgumentException("Current selection is not an object.");
		}	
		
		// Receives only the supported keys that have non-null values in properties, plus
		// eljcontent; the supported-key list is also passed to setElementAttributes.
		MutableAttributeSet objAttrs = new SimpleAttributeSet();
		Collection supportedProps = getSupportedProperties();
		Object key;
		Object val;
		Iterator keys;
		StyleSheet ss = doc.getStyleSheet();

		keys = supportedProps.iterator();
		while (keys.hasNext()) {
			key = keys.next();
			val = properties.get(key);
			if (val != null) {
				objAttrs.addAttribute(key, StringUtils.insertCustomAttributes(val.toString(), commandHandler));
				ss.addAttribute(objAttrs, key, StringUtils.insertCustomAttributes(val.toString(), commandHandler));
			}
		}
		
		String content = generateObjectContent(properties);
		// The content is stored encoded so that it can be decoded with the same encoding by
		// parseObjectContent.
		objAttrs.addAttribute("eljcontent", URLUtils.encode(content, encoding));
		doc.setElementAttributes(objElem, objAttrs, supportedProps);
	}
	
	/**
	 * Param tags come first, then the ALT text. The closing object tag is left to the caller.
	 */
	private static String generateObjectContent(Map properties) {
		// Generate the params
		StringBuffer content = new StringBuffer();
		Object key;
		Object val;
		Iterator keys;

		// Each entry becomes <param name="..." value="..." > with both parts HTML-escaped. For
		// example, {src:"a.swf"} gives <param name="src" value="a.swf" >. The alt markup is
		// appended unescaped because it is itself markup.
		Map params = (Map)properties.get(HTML.Tag.PARAM);
		if (params != null) {
			keys = params.keySet().iterator();
			while (keys.hasNext()) {
				key = keys.next();
				val = params.get(key);
				content.append("<param name=\"");
				EscapeUtils.escapeForHTML(String.valueOf(key), content);
				content.append("\" value=\"");
				EscapeUtils.escapeForHTML(StringUtils.insertCustomAttributes(val.toString(), commandHandler), content);
				content.append("\" >");
			}
		}
		// Generate the body
		if (properties.get(HTML.Attribute.ALT) != null) {
			content.append(properties.get(HTML.Attribute.ALT));
		}
		
		
		return content.toString();
	}
	
	private static Collection getSupportedProperties() {
		// A new fixed-size list is made on each call; keys outside it, such as style or id, are
		// neither read nor written by the get/set methods.
		return Arrays.asList(new Object[] {
				HTML.Attribute.NAME,
				HTML.Attribute.CLASSID,
				HTML.Attribute.WIDTH,
				HTML.Attribute.HEIGHT,
				HTML.Attribute.CODEBASE,
				HTML.Attribute.CODETYPE,
				HTML.Attribute.TYPE,
				HTML.Attribute.ALIGN,
				HTML.Attribute.DATA,
				HTML.Attribute.BORDER,
				HTML.Attribute.HSPACE,
				HTML.Attribute.VSPACE,
				HTML.Attribute.ARCHIVE,
				HTML.Attribute.STANDBY,
		});
	}
	
	/**
	 * Returns an element only when exactly one element is selected and its name attribute is the
	 * OBJECT tag; otherwise it returns null. The identity comparison works because HTML.Tag
	 * constants are shared instances.
	 */
	public static Element getObjectElement(HTMLPane component) {
		ECaret caret = (ECaret)component.getCaret();
		List sel = caret.getSelectedElements();
		if ((sel.size() == 1) && (sel.get(0) instanceof Element)) {
			Element elem = (Element)sel.get(0);
			AttributeSet attrs = elem.getAttributes();
			if (attrs != null) {
				if (attrs.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.OBJECT) {
					return elem;
				}
			}
		}
		return null;
	}
	
	public static boolean isObject(HTMLPane component) {
		return (getObjectElement(component) != null);
	}
}

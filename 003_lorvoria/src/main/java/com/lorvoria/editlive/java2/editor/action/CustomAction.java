/*
 * Runs one editor command chosen by a numeric code, and does the work inside the constructor, so
 * creating the object performs the action. parseCustomAction and getActionType turn a
 * "customaction:name:value" string into an event that carries the code and the value. The private
 * constructor then dispatches on that code: it can insert HTML or hyperlinks, wrap the selection
 * in inline tags, open property editing, post the document, scroll to a reference or report editor
 * state. The instance fields hold the pane, document, value string and handler that these helpers
 * share, and several helpers rewrite the value field while they parse it. Results go back to the
 * page as events through the broadcaster, mostly via broadcastValueEvent.
 */
package com.lorvoria.editlive.java2.editor.action;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.text.CharUtil;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorTextUtils;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.attributes.AttributeFactory;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.image.ImageSelection;
import com.lorvoria.editlive.java2.editor.upload.ImageUploadController;
import com.lorvoria.editlive.java2.editor.selection.SelectionUtils;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.ui.design.DesignPane;
import com.lorvoria.editlive.util.core.Assertions;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.j.Lists;
import com.lorvoria.io.StreamUtil;
import com.lorvoria.threading.swing.EventQueue;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Each instance is used once: all work happens during construction, and the class has no public
 * instance method, only static helpers.
 */
public class CustomAction {
	private static final Log log = LogFactory.getLog(CustomAction.class);
	
	/**
	 * insertHtmlAction removes every occurrence of this cursor placeholder, so it is not inserted
	 * into the document as literal text.
	 */
	private static final Pattern cursorMarkerPattern = Pattern.compile("##ephoxcursor##");

	/**
	 * Matches a br tag plus any whitespace after it. insertHtml only asks whether the last match
	 * ends exactly at the end of the HTML. The lazy .*? stops each match at the first closing
	 * bracket.
	 */
	private static Pattern trailingBreakPattern = Pattern.compile("<br.*?/?>[\\s]*");

	private DesignPane editor;
	private EditorDocument document;
	/**
	 * Set only when the constructor's value is a String, otherwise null. postDocumentAction,
	 * parseAttributes, insertAndEditInlineTag and showCustomProperties overwrite it while they
	 * parse.
	 */
	private String value;
	private EditorCommandHandler commandHandler;
	private EditorPane component;
	private Charset charset;
	private DocumentModifier modifier;
	/**
	 * Final, so every constructor assigns it. The no-argument constructor sets it to null and runs
	 * no action.
	 */
	private final Broadcaster broadcaster;
	
	/**
	 * Performs no action, and every field stays null.
	 */
	public CustomAction() {
		broadcaster = null;
	}

	/**
	 * Reads the broadcaster from the command handler's field, so commandHandler must not be null
	 * here.
	 */
	public CustomAction(int customAction, Object value, DocumentModifier modifier, EditorCommandHandler commandHandler, EditorPane component, Charset charset) {
		this(customAction, value, modifier, commandHandler, commandHandler.broadcaster, component, charset);
	}
	
	/**
	 * Stores the context and then runs the action named by customAction right away. Codes not
	 * listed in the switch throw IllegalArgumentException, and a null charset fails the check
	 * before the switch is reached.
	 */
	private CustomAction(int customAction, Object value, DocumentModifier modifier, EditorCommandHandler commandHandler, Broadcaster broadcaster, EditorPane component, Charset charset) {
		this.broadcaster = broadcaster;
		if (log.isDebugEnabled()) {
			log.debug("Custom action #" + customAction + ", value: " + value);
		}
		this.modifier = modifier;
		if (value instanceof String) {
			this.value = (String) value;
		}
		// Without a component, editor and document stay null. Codes whose helpers use editor
		// directly, such as 1, 2 and 18, therefore need a component.
		if (component != null) {
			editor = component.getDesignPane();
			document = editor.getEditorDocument();
		}
		this.commandHandler = commandHandler;
		this.component = component;
		Assertions.notNull(charset);
		this.charset = charset;
		// Codes match getActionType. Code 0 (raiseevent) does nothing here, and the query codes
		// 13, 15, 19, 22 and 23 answer with a callback event named by the value.
		switch (customAction) {
			case 0:
				// known, do nothing
				break;
			case 1:
				insertHyperlinkAction();
				break;
			case 2:
				insertHtmlAction();
				break;
			case 10:
				CustomProperties.setProperties(modifier, value, charset);
				break;
			case 11:
				showCustomProperties();
				break;
			case 12:
				imageAction();
				break;
			case 13:
				broadcastValueEvent(broadcaster, this.value, EditorTextUtils.getCurrentFileUrl(commandHandler));
				break;
			case 15:
				broadcastValueEvent(broadcaster, this.value, EditorTextUtils.getSelectionText(commandHandler));
				break;
			case 16:
				postDocumentAction(component);
				break;
			case 18:
				insertInlineTag();
				break;
			case 19:
				// The dirty flag is sent as the text "true" or "false".
				broadcastValueEvent(broadcaster, this.value, String.valueOf(commandHandler.isDirty()));
				break;
			case 21:
				scrollToReference();
				break;
			case 22:
				broadcastValueEvent(broadcaster, this.value, EditorTextUtils.getSelectedWord(commandHandler));
				break;
			case 23:
				broadcastValueEvent(broadcaster, this.value, EditorTextUtils.getSelectedLinkOrText(commandHandler));
				break;
			case 25:
				insertAndEditInlineTag();
				break;
			case 26:
				setDirection(this.value);
				break;
			default:
				throw new IllegalArgumentException("Unsupported custom action type: " + customAction);
		}
	}
	
	/**
	 * Hands the raw value to the command handler without checking it.
	 */
	private void setDirection(String direction) {
		commandHandler.setDirection(direction);
	}
	
	/**
	 * Expects value as "param##lorvoria##relativeUrl##lorvoria##event[##lorvoria##callback]". Fewer than
	 * two markers makes substring throw. Example:
	 * "doc##lorvoria##save.jsp##lorvoria##callback##lorvoria##onSaved" posts the source as "doc" to
	 * save.jsp resolved against the page URL, then calls back "onSaved".
	 */
	private void postDocumentAction(final EditorPane component) {
		int workingURLIndex = value.indexOf("##lorvoria##");
		String paramName = value.substring(0, workingURLIndex);
		int relativeURLStartIndex = workingURLIndex + "##lorvoria##".length();
		int postDataIndex = value.indexOf("##lorvoria##", relativeURLStartIndex);
		String relativeURL = value.substring(relativeURLStartIndex, postDataIndex);
		String pageURL = commandHandler.getPageURL().toString();
		String postURL = UrlUtil.resolve(pageURL, relativeURL);

		// The event name runs to the next separator marker, or to the end of the value when no
		// callback name follows.
		int actionEventIndex = postDataIndex + "##lorvoria##".length();
		int actionEventEndIndex = value.indexOf("##lorvoria##", actionEventIndex);
		String actionEvent = actionEventEndIndex >= 0 ? value.substring(actionEventIndex, actionEventEndIndex) : value.substring(actionEventIndex);
		
		// perform the post
		broadcaster.flushEvents();
		// Stays null when the URL is malformed, and both branches below treat null as an error.
		InputStream returnedContent = null;
		// The whole document source is sent as the single form field named by the first segment.
		String xml = commandHandler.getSourceAll();
		HttpManager manager = new CachingHttpManager(commandHandler);
		try {
			returnedContent = manager.post(new URL(postURL), commandHandler.getCharset().toString(), new NameValuePair(paramName, xml)).getInputStream();
		} catch (MalformedURLException e) {
			log.error("Invalid URL to post to: " + postURL, e);
		}
		boolean error = returnedContent == null;
		// Any event other than saveToDisk or callback still posts the document, but nothing reads
		// the response.
		if ("saveToDisk".equalsIgnoreCase(actionEvent)) {
			if (error) {
				String msg = Languages.getString(312, new String[]{String.valueOf(manager.getResponseCode()), postURL});
				final String title = Languages.getString(68);
				SwingUtil.showMessageDialog(component, msg, title, JOptionPane.ERROR_MESSAGE);
			} else {
				// Blocks while the save dialog is open. Cancelling leaves filename null, so
				// nothing is written.
				FileDialog fileDialog = new FileDialog(JOptionPane.getFrameForComponent(component), Languages.getString(1111), FileDialog.SAVE);
				fileDialog.setVisible(true);

				String filename = fileDialog.getFile();
				String directory = fileDialog.getDirectory();

				if (filename != null && directory != null) {
					try {
						StreamUtil.copyToFile(returnedContent, new File(directory, filename));
					} catch (Exception e) {
						log.error("Failed to save response.", e);
						SwingUtil.showMessageDialog(component, Languages.getString(20), Languages.getString(68), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		} else if ("callback".equalsIgnoreCase(actionEvent)) {
			if (!error) {
				// Keeps only the text after the last separator marker as the callback name. A
				// value of doc, save.jsp, callback and onSaved joined by markers becomes
				// "onSaved".
				value = value.substring(value.lastIndexOf("##lorvoria##") + "##lorvoria##".length());
				try {
					// Decodes the response with the charset the server reported, which may differ
					// from the editor charset used for the post.
					final String content = StreamUtil.readFully(returnedContent, Charset.forName(manager.getResponseCharset()));
					broadcastValueEvent(broadcaster, value, content);
				} catch (IOException e) {
					log.error("Failed to read response content.", e);
				}
			} else {
				log.error("An error occured while posting the document. Callback not made.");
			}
		}
	}

	/**
	 * The value is either "reference" or "view:reference", split at the first colon. For
	 * "Design:intro" the view is "Design" and the reference is "intro". With a view name, tabs are
	 * scanned by index from 0 until getTab returns null. The first tab whose name matches,
	 * ignoring case, is announced with event 95. A missing view is only logged, and the scroll
	 * still runs.
	 */
	private void scrollToReference() {
		String reference;
		final String viewName;
		if (value.indexOf(':') >= 0) {
			reference = value.substring(value.indexOf(':') + 1);
			viewName = value.substring(0, value.indexOf(':'));
		} else {
			reference = value;
			viewName = null;
		}
		if (viewName != null) {
			int viewIndex = 0;
			boolean foundView = false;
			while (commandHandler.getTab(viewIndex) != null) {
				Object[] tabInfo = commandHandler.getTab(viewIndex);
				String curViewName = (String) tabInfo[0];
				if (viewName.equalsIgnoreCase(curViewName)) {
					broadcaster.broadcastEvent(new TextEvent(this, 95, tabInfo, viewIndex));
					foundView = true;
					break;
				}
				viewIndex++;
			}
			if (!foundView) {
				log.error("Failed to find view to switch to.");
			}
		}
		// Scrolling is queued to run after the work already waiting on the event queue.
		EventQueue.invokeLater(new Action2() {
			public final void perform() {
				editor.scrollToReference(reference);
			}
		});
	}

	/**
	 * Uploads local images first. Then, when the value is present and is not the text "undefined",
	 * it re-broadcasts the value as event 82 with code 0, the same event shape parseCustomAction
	 * builds.
	 */
	private void imageAction() {
		ImageUploadController enabler = new ImageUploadController(commandHandler);
		enabler.uploadLocalImages();
		if (!"undefined".equals(value) && value != null) {
			broadcaster.broadcastEvent(new TextEvent(this, 82, value, 0));
		}
	}

	/**
	 * The value arrives URL-encoded. It is decoded with the constructor's charset and stripped of
	 * every cursor marker before it replaces the selection.
	 */
	private void insertHtmlAction() {
		value = UrlUtil.decode(value, charset);
		value = cursorMarkerPattern.matcher(value).replaceAll("");
		insertHtml(editor, modifier, value);
	}

	/**
	 * The value is a URL, optionally followed by name=value attributes separated by markers. With
	 * a selection, the selected text becomes the link. With none, the decoded URL is inserted as
	 * escaped text at the caret and that text is linked. When the character element at the caret
	 * is an image, nothing is changed.
	 */
	private void insertHyperlinkAction() {
		log.trace("enter insertHyperlinkAction()");

		boolean isImageSelected = HTML.Tag.IMG.toString().equalsIgnoreCase(document.getCharacterElement(editor.getCaretPosition()).getName());

		SelectionUtils.normalizeSelection(editor);
		int selectionStart = editor.getSelectionStart();
		int selectionEnd = editor.getSelectionEnd();

		if (!isImageSelected) {
			ArrayList changedTags = new ArrayList();
			changedTags.add(HTML.Tag.A);
			MutableAttributeSet changedAttributes = AttributeFactory.AttributeCopier.create();
			Map attributes = new HashMap();
			
			// The link target is everything before the first attribute marker
			String linkText = value.contains("##lorvoria##") ? value.substring(0, value.indexOf("##lorvoria##")) : value;
			linkText = UrlUtil.decode(linkText, charset);
			// An empty URL leaves attributes empty, so no A entry is added to changedAttributes.
			if (!linkText.isEmpty()) {
				attributes.put(HTML.Attribute.HREF, linkText);
				if (value.contains("##lorvoria##")) {
					attributes.putAll(parseAttributes());
				}
			}

			if (!attributes.isEmpty()) {
				// The A tag maps to a nested set of its attributes, while changedTags names A for
				// adjustCharacterAttributes.
				changedAttributes.addAttribute(HTML.Tag.A, toAttributeSet(attributes));
			}

			// If the user hasn't selected anything, insert the string they provided (the hyperlink)
			if (selectionStart == selectionEnd) {
				try {
					modifier.insertHtml(selectionStart, escapeHtml(linkText));
					// Uses the unescaped length because each entity renders as one character.
					// "a&b" is inserted as "a&amp;b" and adds three characters.
					selectionEnd += linkText.length();
				} catch (BadLocationException e) {
					log.error("Failed to apply hyperlink.", e);
				}
			}
			// Otherwise, leave the selection alone so the label which was previously selected will be 'hyperlinked'
			else {
				editor.setSelectionStart(selectionStart);
				editor.setSelectionEnd(selectionEnd);
			}

			// The selection is set again before the attributes are applied, so it covers the
			// linked range, including any text just inserted.
			try {
				editor.setSelectionStart(selectionStart);
				editor.setSelectionEnd(selectionEnd);
				modifier.adjustCharacterAttributes(selectionStart, selectionEnd, changedAttributes, changedTags);
			} catch (BadLocationException e) {
				log.error("Failed to apply hyperlink.", e);
			}
		}
	}

	/**
	 * Replaces the current selection with value and handles three shapes of input: a selection
	 * ending at a paragraph break, HTML ending in a line break, and a range covering whole
	 * elements. Position objects follow the range through the edits, so the caret can be placed at
	 * its end afterwards. BadLocationException is logged, not rethrown.
	 */
	public static void insertHtml(DesignPane editor, DocumentModifier modifier, String value) {
		try {
			EditorDocument doc = editor.getEditorDocument();

			int pos = editor.getSelectionStart();
			int selectionEnd = editor.getSelectionEnd();
			// The selection may run backwards, so start and end are ordered here, while pos keeps
			// the raw selection start.
			int selStart = Math.min(pos, selectionEnd);
			int selEnd = Math.max(pos, selectionEnd);

			boolean insertTable = false;

			// When the selection ends right before a paragraph break outside a table, the html starts
			// with <p or <table and the selection doesn't start at that paragraph, the paragraph break
			// is included in the range to replace.
			boolean selectionEndsWithParagraphBreak = (
					selEnd < doc.getLength()
							&& "\n".equals(editor.getText(selEnd, 1))
							&& ElementUtils.getTableAncestor(doc.getCharacterElement(selEnd)) == null
							&& (value.toLowerCase().startsWith("<p") || value.toLowerCase().startsWith("<table"))
							&& doc.getParagraphElement(selEnd).getStartOffset() != selStart
					);
			// An empty selection at 10 before a newline becomes 11..11, so the HTML goes after the
			// break. A selection of 5..10 becomes 5..11, so the break is replaced as well.
			if (selectionEndsWithParagraphBreak) {
				if (selStart == selEnd) {
					selStart++;
				}
				selEnd++;
				insertTable = value.toLowerCase().startsWith("<table");
			}

			// html ending in a line break skips the whitespace content that follows the selection start
			int adjust = 0;
			Matcher matcher = trailingBreakPattern.matcher(value);
			int lastMatchEnd = -1;
			while (matcher.find()) {
				lastMatchEnd = matcher.end();
			}
			// The HTML ends with a break only when the last br match ends at its length. In that
			// case adjust counts the whitespace characters of plain content starting at pos, and
			// both ends of the range shift by that count. Two spaces before "x" give an adjust of
			// 2.
			if (lastMatchEnd == value.length()) {
				while (CharUtil.isWhitespace(doc.getText(pos + adjust, 1).charAt(0)) &&
						ElementUtils.getTag(doc.getCharacterElement(pos + adjust)) == HTML.Tag.CONTENT) {
					adjust += 1;
				}
			}
			selStart += adjust;
			selEnd += adjust;
			// Positions move with later inserts and removals, so their offsets stay meaningful
			// after the HTML goes in.
			Position startPosition = doc.createPosition(selStart);
			Position endPosition = doc.createPosition(selEnd);
			EditorCaret caret = editor.getEditorCaret();
			// Takes the element path when the first selected element is a branch, that is, when
			// the range covers whole paragraphs or cells rather than text inside one leaf.
			if (startPosition != endPosition && !((Element) caret.getSelectedElementsInRange().get(0)).isLeaf()) {
				doc.changeRange(selStart, selEnd);
				List selectedElements = caret.getSelectedElementsInRange();
				final Element element = (Element) selectedElements.get(0);
				if (ElementUtils.isATableCell(element)) {
					// a selected table cell is kept: insert before its end and clear the range
					selEnd--;
					modifier.insertHtml(selEnd, value);
					removeRange(modifier, doc, selStart, selEnd);
				} else {
					Element parent = ElementUtils.getAncestorNotImplied(element);
					// Climbs from the first element's nearest non-implied ancestor while that
					// ancestor is itself selected, stopping at BODY. The new HTML then goes into
					// the lowest parent that is not being removed.
					for (; selectedElements.contains(parent) && ElementUtils.getTag(parent) != HTML.Tag.BODY; parent = parent.getParentElement());

					final int end = selEnd;
					// Only elements that start before the range end are removed. An element
					// beginning exactly at selEnd is kept.
					Iterator elemsInRange = Lists.filter(new Function() {
						@Override
						public final Object apply(Object candidate) {
							return ((Element) candidate).getStartOffset() < end;
						}
					}, selectedElements).iterator();

					while (elemsInRange.hasNext()) {
						modifier.remove((Element) elemsInRange.next());
					}

					modifier.insertHtml(selStart, value, null, parent);
				}
			} else {
				// A table that replaces a paragraph break is inserted as TABLE under the parent of
				// the paragraph holding the last selected character.
				if (insertTable) {
					editor.setCaretPosition(selStart);
					Element paragraph = doc.getParagraphElement(selEnd - 1);
					Element parent = paragraph.getParentElement();
					modifier.insertHtml(selStart, value, HTML.Tag.TABLE, parent);
				} else {
					modifier.insertHtml(selStart, value);
				}
				// Offsets are read from the positions, so the range removed is where the old
				// content sits after the insertion.
				removeRange(modifier, doc, startPosition.getOffset(), endPosition.getOffset());
			}

			// position the caret appropriately
			HTMLDocument doc2 = (HTMLDocument) editor.getDocument();
			// The caret goes to the end of the old range, clamped to the document length. If that
			// offset is the first offset of a paragraph, and is neither 0 nor the end, it steps
			// back one: 20 on a paragraph starting at 20 becomes 19.
			int newPos = endPosition.getOffset();
			int length = doc2.getLength();
			if (newPos > length) {
				newPos = length;
			} else {
				Element element = doc2.getParagraphElement(newPos);
				if (newPos < length && newPos > 0 && element.getStartOffset() == newPos) {
					newPos--;
				}
			}
			editor.setCaretPosition(newPos);
		} catch (BadLocationException e) {
			log.error("Failed to insert html: " + value, e);
		}
	}
	
	/**
	 * Deletes startIndex..endIndex, or removes the whole paragraph element when the range is
	 * exactly one paragraph minus its trailing break. A paragraph spanning 5..12 is removed as an
	 * element for the range 5..11. With change tracking on, only the plain range removal is used.
	 * Equal indices do nothing.
	 */
	public static void removeRange(DocumentModifier modifier, EditorDocument doc, int startIndex, int endIndex) throws BadLocationException {
		if (startIndex == endIndex) {
			return;
		}
		
		Element startElement = doc.getParagraphElement(startIndex);
		Element endElement = doc.getParagraphElement(endIndex);

		if (modifier.getOperationManager().isTrackChangesEnabled() || startElement != endElement || startElement.getStartOffset() != startIndex || endElement.getEndOffset() != endIndex + 1) {
			modifier.remove(startIndex, endIndex);
		} else {
			modifier.remove(startElement);
		}
	}

	/**
	 * Wraps the selection in the custom tag named by value. The tag is added as a character
	 * attribute whose value is an empty attribute set, and no tags are listed as changed.
	 */
	private void insertInlineTag() {
		HTML.Tag customTag = CustomHtmlTag.createTag(value, false, false);
		final int selectionStart = editor.getSelectionStart();
		final int selectionEnd = editor.getSelectionEnd();
		AttributeSetImpl attributes = new AttributeSetImpl();
		final AttributeSetImpl tagAttributes = new AttributeSetImpl();
		attributes.addAttribute(customTag, tagAttributes);
		try {
			modifier.adjustCharacterAttributes(selectionStart, selectionEnd, attributes, Collections.emptyList());
		} catch (BadLocationException e) {
			log.error("Failed to insert inline tag.", e);
		}
	}

	private void insertAndEditInlineTag() {
		if (value.indexOf(':') < 0) {
			log.error("Could not insert and edit a custom tag because a tag name and function name must be specified, separated by a :");
			return;
		}
		int caretPosition = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
		String tagName = value.substring(0, value.indexOf(':'));
		String functionName = value.substring(value.indexOf(':') + 1);
		value = functionName;
		insertInlineTag();
		editor.setCaretPosition(caretPosition);
		value = tagName + ":content@@" + functionName;
		showCustomProperties();
	}

	/**
	 * Consumes value: each "##lorvoria##name=value" segment becomes one entry, and no marker is left
	 * afterwards. A segment without '=' throws. Example: "##lorvoria##target='_blank'" gives TARGET
	 * -> _blank. Names unknown to HTML stay as raw String keys.
	 */
	private Map<Object, Object> parseAttributes() {
		Map<Object, Object> attributes = new HashMap<Object, Object>();
		while (value.contains("##lorvoria##")) {
			value = value.substring(value.indexOf("##lorvoria##") + "##lorvoria##".length());
			int end = value.indexOf("##lorvoria##"); // the end of the attribute name/value
			if (end == -1) {
				end = value.length();
			}
			String tagAndValue = value.substring(0, end).trim();
			String attribute = tagAndValue.substring(0, tagAndValue.indexOf('='));
			String tagValue = tagAndValue.substring(tagAndValue.indexOf('=') + 1);
			// strip optional quotes around the value
			if (tagValue.startsWith("\"") || tagValue.startsWith("'")) {
				tagValue = tagValue.substring(1);
			}
			if (tagValue.endsWith("\"") || tagValue.endsWith("'")) {
				tagValue = tagValue.substring(0, tagValue.length() - 1);
			}
			// Unknown names stay as String keys, which toAttributeSet later lowercases.
			Object key = HTML.getAttributeKey(attribute);
			if (key == null) {
				key = attribute;
			}
			attributes.put(key, tagValue);

			// more attributes follow
			if (value.contains("##lorvoria##")) {
				// Rewinds value to the next marker, so the first step of the loop skips past it
				// again.
				value = value.substring(value.indexOf("##lorvoria##"));
			}
		}
		return attributes;
	}

	/**
	 * Escapes only &, < and >. The & goes first so that the entities added afterwards are not
	 * escaped twice, and quotes are left unchanged.
	 */
	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Keys from HTML.getAttributeKey are kept as they are, and raw String keys are lowercased, so
	 * "Data-X" becomes "data-x". The result goes through normalizeAttributes before it is
	 * returned.
	 */
	private static MutableAttributeSet toAttributeSet(Map<Object, Object> attributes) {
		MutableAttributeSet attributeSet = AttributeFactory.AttributeCopier.create();
		for (final Map.Entry<Object, Object> entry : attributes.entrySet()) {
			Object key = entry.getKey();
			if (key instanceof String) {
				key = ((String) key).toLowerCase();
			}
			attributeSet.addAttribute(key, entry.getValue());
		}
		return SelectionUtils.normalizeAttributes(attributeSet);
	}

	private void showCustomProperties() {
		log.debug("Custom properties action");
		// The value may also name a specific tag instance after "@@"
		String tagForValue = "";

		String juidTag = null;
		String realValue = value;

		// Without a colon, the whole value is the name and the callback name stays empty.
		if (realValue.indexOf(':') >= 0) {
			tagForValue = realValue.substring(0, realValue.indexOf(':'));
			realValue = realValue.substring(realValue.indexOf(':') + 1);
			if (realValue.contains("@@")) {
				int pos = realValue.indexOf("@@");
				juidTag = realValue.substring(pos + 2);
				realValue = realValue.substring(0, pos);
			}
		}
		Map attributes = null;
		// check the attribute name
		if ("ahref".equalsIgnoreCase(realValue) ||
				"aname".equalsIgnoreCase(realValue) ||
				"a".equalsIgnoreCase(realValue)) {
			final MutableAttributeSet selectedAttributeSet = SelectionUtils.getSelectedAttributes(editor);
			attributes = CustomProperties.getSelectionAttributes(selectedAttributeSet, HTML.Tag.A);
		} else if ("custom".equalsIgnoreCase(realValue)) {
			final Element selectedElement = ImageSelection.getSelectedElement(editor);
			if (selectedElement != null) {
				final String selectedSpanId = (String) selectedElement.getAttributes().getAttribute(HTML.Attribute.ID);
				List customTags = commandHandler.getCustomTagController().getCustomTags();
				attributes = CustomProperties.getCustomTagAttributes(selectedElement, selectedSpanId, customTags);
			}
		} else {
			Element selectedElement;
			if ("img".equalsIgnoreCase(realValue)) {
				selectedElement = ImageSelection.getSelectedElement(editor);
			} else {
				// Attempt to match based on editor selection. If no matches then traverse up
				final EditorCaret caret = (EditorCaret) editor.getCaret();
				selectedElement = (Element) caret.getSelectedElementsInRange().get(0);
				HTML.Tag customTag;
				// If the selected element carries the named custom tag as an attribute, that tag
				// is used. Otherwise the search climbs to an ancestor with that name, and a null
				// result ends in the error log below.
				if ((customTag = CustomHtmlTag.lookupTag(realValue)) != null && selectedElement.getAttributes().getAttribute(customTag) != null) {
					juidTag = customTag.toString();
				} else {
					selectedElement = ElementUtils.findAncestorNamed(realValue, selectedElement);
				}
			}
			if (selectedElement != null) {
				HTML.Tag elementName = null;
				if (juidTag != null) {
					elementName = CustomHtmlTag.lookupTag(juidTag);
				}
				attributes = CustomProperties.getElementAttributes(selectedElement, elementName);
			}
		}
		if (attributes != null) {
			final Map finalAttributes = attributes;
			final String finalTag = tagForValue;
			final Broadcaster target = broadcaster;
			final EditorPane targetEditor = component;

			final TextEvent newEvent = EventFactory.createEvent(193, finalAttributes);
			target.broadcastEvent(newEvent);
			if (newEvent.isHandled()) {
				return;
			}
			if (targetEditor != null) {
				targetEditor.requestFocus();
			}
			broadcastValueEvent(target, finalTag, CustomProperties.toPropertyString(finalAttributes));

		} else {
			log.error("Failed to find attributes for: " + realValue);
		}
	}
	


	/**
	 * Sends event 338 with name and value combined by CallbackFormatter. Every query code answers
	 * through this method, and so do the post callback and property editing.
	 */
	private static void broadcastValueEvent(Broadcaster broadcaster, String name, String value) {
		broadcaster.broadcastEvent(EventFactory.createEvent(338, CallbackFormatter.format(name, value)));
	}

	/**
	 * Turns "customaction:name:value" into event 82 holding the value and the code for the name.
	 * The value is everything after the second colon, so "customaction:scrollto:Design:intro"
	 * gives "Design:intro" with code 21. The prefix check is case-sensitive, and a string without
	 * the prefix gives null. A missing second colon makes substring throw, which is caught, so the
	 * result is also null. An unknown name still yields an event, with code -1.
	 */
	public static TextEvent parseCustomAction(Object source, String action) {
		String logValue = action;
		if (action.startsWith("customaction:")) {
			try {
				logValue = logValue.substring("customaction:".length());
				String actionValue = logValue.substring(logValue.indexOf(':') + 1);
				logValue = logValue.substring(0, logValue.indexOf(':'));
				int actionType = CustomAction.getActionType(logValue);
				return new TextEvent(source, 82, actionValue, actionType);
			} catch (Exception e) {
				log.debug("Failed to parse custom action: " + logValue, e);
			}
		}
		return null;
	}
	
	/**
	 * Maps a name to the codes the constructor dispatches on, ignoring case. Unknown names give
	 * -1.
	 */
	public static int getActionType(String logValue) {
		if ("inserthtmlatcursor".equalsIgnoreCase(logValue))
			return 2;
		else if ("inserthyperlinkatcursor".equalsIgnoreCase(logValue))
			return 1;
		else if ("insertinlinetag".equalsIgnoreCase(logValue))
			return 18;
		else if ("insertandeditinlinetag".equalsIgnoreCase(logValue))
			return 25;
		else if ("raiseevent".equalsIgnoreCase(logValue))
			return 0;
		else if ("setproperties".equalsIgnoreCase(logValue))
			return 10;
		else if ("custompropertiesdialog".equalsIgnoreCase(logValue))
			return 11;
		else if ("uploadImages".equalsIgnoreCase(logValue))
			return 12;
		else if ("getcurrentfile".equalsIgnoreCase(logValue))
			return 13;
		else if ("isvalid".equalsIgnoreCase(logValue))
			return 14;
		else if ("getselectedtext".equalsIgnoreCase(logValue))
			return 15;
		else if ("getwordatcursor".equalsIgnoreCase(logValue))
			return 22;
		else if ("gethyperlinkatcursor".equalsIgnoreCase(logValue))
			return 23;
		else if ("postdocument".equalsIgnoreCase(logValue))
			return 16;
		else if ("setxmlnodevalue".equalsIgnoreCase(logValue))
			return 17;
		else if ("isdirty".equalsIgnoreCase(logValue))
			return 19;
		else if ("scrollto".equalsIgnoreCase(logValue))
			return 21;
		else if ("setdirection".equalsIgnoreCase(logValue))
			return 26;
		else
			return -1;
	}
}

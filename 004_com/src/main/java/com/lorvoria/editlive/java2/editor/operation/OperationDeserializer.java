package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.customtags.CustomTagEditor;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.core.DocumentIterator;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.core.XMLParsingUtils;
import com.lorvoria.tidy.DOMElementImpl;
import com.lorvoria.tidy.Lexer;
import com.lorvoria.tidy.Tidy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class deserializes operations from the document and the provided
 * track changes data.
 */
public class OperationDeserializer {

	/**	
	 * Factory for creating AttributeSets.
	 */
	private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
	
	/**
	 * Utility Logger.
	 */
    private static final Log log;
	
	/**
	 * Collection of deserialized Operations.
	 */
	final Collection _operations = new TreeSet(OperationComparator.INSTANCE);
	
	/**
	 * The document. We remove the EL markers from here.
	 */
	final LorvoriaHTMLDocument _document;

	/**
	 * A map of ID to Element of the track changes XML.
	 */
	private final Map _trackChangesData = new HashMap();

	/**
	 * Indicates whether directly-generated RemoveElementOperations
	 * (i.e. those not generated from DocumentEvents) should be performed when they are created.
	 */
	private boolean _performRemoveElementOperations = true;
	
	/**
	 * A Map of Strings (Custom Tag IDs) to Strings (Custom Tag content).
	 */
	private final Map _customTags;
	
	/**
	 * The default character encoding.
	 */
	String _encoding;
    
	/**
	 * A map of changeIDs to formatting change operations.
	 */
	private final Map _formattingChangeOperations = new HashMap();
	
	/**
	 * A map of changeIDs to operations where there were multiple property changes for the one region.
	 */
	private final Map _multiplePropertiesOperations = new HashMap();
	
	/**
	 * A Map of Strings (Operation IDs) to Positions (Start offsets of marker elements) that are waiting
	 * for their corresponding end Elements.
	 */
	private final Map _previousOffsets = new HashMap();
    
	/**
	 * A map of operation data elements to operations which are affecting lists.
	 */
    private final Map _listOperations = new HashMap();
    
    private final XMLConfig _config;

    static {
        Class operationDeserializerClass;

        // The component type of an OperationDeserializer array is this class, so the log is named
        // after it.
        operationDeserializerClass = (new OperationDeserializer[0]).getClass().getComponentType();
        log = LogFactory.getLog(operationDeserializerClass);
    }

    /**
	 * Constructor for the OperationDeserializer.
	 * @param document the document to extract operation information in.
	 * @param customTags a Map of custom tag IDs to custom tag content.
	 * @param encoding the default character encoding.
	 * @param config the editor configuration.
	 */
	public OperationDeserializer( LorvoriaHTMLDocument document, Map customTags, String encoding, XMLConfig config ) {
		_document = document;
		_customTags = customTags;
		_encoding = encoding;
		_config = config;
	}
	
	
	/**
	 * Gets the Collection of Operations. These Operations are recreated from elements in the model.
	 * @return a Collection of Operations.
	 */
	public Collection getOperations() {
		return _operations;
	}

	/**
	 * Parses the document for tracked change markers and, if tracking is enabled, creates the
	 * corresponding Operations from the track changes information.
	 * @param trackChangesString the tracked changes information. This may be null if tracking is disabled.
	 * @throws BadLocationException
	 */
	public void parse(String trackChangesString) throws BadLocationException {
	    if ( trackChangesString != null ) {
	    	mapTrackChanges(trackChangesString);
	    }
		// Each pass stops at the first marker or changeid element it turns into an operation,
		// because the element tree has just changed. Scanning restarts from the root and the loop
		// ends only when a full pass produces nothing.
		while ( processElementTree(_document.getDefaultRootElement()) ) { }
	}

	/**
	 * Processes the tree of Elements looking for marker tags and the Operation which they correspond to.
	 * When an Operation is created it is extracted and a true is returned. When this method returns false 
	 * all Elements have been processed. (There is no need to process the whole tree each time for
	 * correctness but if the whole model is processed then the items can be put into the correct order,
	 * which is important.)
	 * @param rootElement the <code>Element</code> tree to check for Operations.
	 * @return true if an Operation was constructed and the markers removed. 
	 * 		   false if no more Operations were constructed.
	 * @throws BadLocationException
	 */
	private boolean processElementTree(Element rootElement) throws BadLocationException {
		if ( rootElement == null ) {
			return false;
		}
		for ( Iterator iter = new DocumentIterator(rootElement); iter.hasNext(); ) {
			Element element = (Element) iter.next();
			if ( isTrackChangeMarker(element) ) {
				if ( createOperationFromMarkers(element) ) {
					return true;
				}
			} else if ( isChangedElement(element) ) {
				createOperationFromElement(element);
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines whether a tag is a tracked change marker.
	 * @param element the <code>Element</code> to inspect.
	 * @return true if the <code>Element</code> is an instance of a track change marker tag.
	 */
	private boolean isTrackChangeMarker(Element element) {
		return ElementUtils.getTag(element) == ETag.TRACK_CHANGES_MARKER;
	}

	/**
	 * Creates the Operation or Operations described by the Element and removes the changeid
	 * attribute.
	 * @param el the Element which has the changeid attribute.
	 */
	private void createOperationFromElement(Element el) {
		// changeid may list several comma-separated IDs, and each becomes its own operation.
		String[] ids = getOperationsIdsFromElement(el);
		boolean removeAttribute = ids.length == 0;
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i];
			org.w3c.dom.Element opData = (org.w3c.dom.Element) _trackChangesData.get(id);
			if (opData == null) {
				log.error(new StringBuffer().append("Invalid change ID ").append(id).append(" when loading track changes data").toString());
				removeAttribute = true;
			} else {
				Operation deserializedOperation = null;
				if ( "setproperties".equals(opData.getNodeName()) ) {
					deserializedOperation = unserialiseSetElementPropertiesOperation(el, opData);
				}else if ( "setListType".equals(opData.getNodeName())) {
                	deserializedOperation = deserializeSetListTypeOperation(el, opData);
				}else if ( "changeListItemIndent".equals(opData.getNodeName())) {
                	deserializedOperation = deserializeChangeListItemIndentOperation(el, opData);
				}
				if ( deserializedOperation != null ) {
					setCommonData(opData, deserializedOperation);
					_operations.add(deserializedOperation);
					removeAttribute = true;
				} else {
					log.error(new StringBuffer().append("Invalid change type detected: ").append(opData.getNodeName()).toString());
					removeAttribute = true;
				}
			}
		}
		// Every listed ID, valid or not, sets the flag, and an attribute listing no ID starts with
		// it set, so the attribute is always dropped. That removal lets the parse loop move past this element.
		if (removeAttribute){
			removeChangeIdAttribute(el);
		}
	}
		
	/**
	 * Creates an Operation that corresponds to a SetElementPropertiesOperation.
	 * @param el the element containing the changeid attribute
	 * @param opData the data that describes the operation
	 * @return the created Operation
	 */
	private Operation unserialiseSetElementPropertiesOperation(Element el, org.w3c.dom.Element opData) {
		SetPropertiesOperationDeserializer setPropertiesOperationDeserializer = getSetPropertiesDeserializer();
		SetElementPropertiesOperation propertiesOperation = setPropertiesOperationDeserializer.deserializeSetPropertiesOperation( el, opData, _config);
		if ( propertiesOperation == null ) {
			return null;
		}
		// Pending start markers before the element and markers inside it each occupy one
		// character, so both are taken out of the range.
		propertiesOperation.setStartAffectedRange(propertiesOperation.getStartAffectedRange() - getNumberOfUnremovedMarkers());
		propertiesOperation.setAffectedLength(
				propertiesOperation.getEndAffectedRange() - propertiesOperation.getStartAffectedRange() -
				getNumberOfUnremovedMarkers() - countMarkersInElement(el));
		// Parts of one multiplepropertychange share a single operation keyed by the parent's id.
		MultipleSetPropertiesOperation op = getMultiplePropertiesOperation(opData);
		if ( op != null ) {
			op.addSubOperation(propertiesOperation);
			return op;
		} else {
			return propertiesOperation;
		}
	}

	/**
	 * Gets or creates the MultipleSetPropertiesOperation for the specified operation of type
	 * "setproperties".
	 * If the specified operation is a subset of a MultipleSetPropertiesOperation then the MultipleSetPropertiesOperation is
	 * returned, otherwise <code>null</code> is returned.
	 * <p>
	 * If a MultipleSetPropertiesOperation needed to be created it will be placed in the _multiplePropertiesOperations Map.
	 * @param propertiesData the XML data from the operations file that describes the operation.
	 * @return the MultipleSetPropertiesOperation of which this single operation is a part of. Otherwise, null is returned.
	 */
	private MultipleSetPropertiesOperation getMultiplePropertiesOperation(org.w3c.dom.Element propertiesData) {
		org.w3c.dom.Element parent = (org.w3c.dom.Element) propertiesData.getParentNode();
		if ( "multiplepropertychange".equals(parent.getNodeName()) ) {
			String id = parent.getAttribute("id");
			MultipleSetPropertiesOperation op = (MultipleSetPropertiesOperation) _multiplePropertiesOperations.get(id);
			if ( op == null ) {
				op = new MultipleSetPropertiesOperation(_config);
				_multiplePropertiesOperations.put(id, op);
			}
			return op;
		} else {
			return null;
		}
	}
	
	/**
	 * Creates or joins together ChangeListItemIndentOperations into one operation from all the marked range that match the same
	 * ChangeListItemIndentOperation
	 * @param el the element that has been marked
	 * @param opData the element that describes the operation
	 * @return the created operation for this element
	 */
	private ListOperation deserializeChangeListItemIndentOperation(Element el, org.w3c.dom.Element opData) {
		// Every marked element that refers to the same opData widens one shared operation rather
		// than creating another.
		ListOperation listOperation = getExistingListOperation(el, opData);
		if ( listOperation == null ) {
			HTML.Tag targetListType = ETag.getDeclaredETag(opData.getAttribute("originalListTag"));
			int indentChange;
			try {
				indentChange = Integer.parseInt(opData.getAttribute("indentAmount"));
			} catch (NumberFormatException e) {
				log.error("Invalid indent amount detected, the operation will be treated as accepted.", e);
				// A null result makes the caller log an invalid change and drop the changeid
				// attribute.
				return null;
			}
			
			listOperation = new ChangeListItemIndentOperation(
					getStartOfChangeIndentOperation(el),
					getEndOfChangeIndentOperation(el),
					ElementUtils.getDepthFromContent(el),
					indentChange,
					targetListType, _config);
			listOperation.calculateDepthFromBody(el);
			restoreDefaultListOperationProperties(opData, listOperation);
			_listOperations.put(opData, listOperation);
		}
		return listOperation;
	}
	
	/**
	 * Calculates and returns the end of the indent operation
	 * @param el the element that marks the end of the range 
	 * @return the end offset of the indent operation
	 */
    private int getEndOfChangeIndentOperation(Element el) {
		// Example: element end 30, two pending start markers and one marker inside gives 27.
		return el.getEndOffset() - getNumberOfUnremovedMarkers() - countMarkersInElement(el);
	}

	/**
	 * Calculates and returns the start of the indent operation
	 * @param el the element that marks the start of the range
	 * @return the start offset of the indent operation
	 */
    private int getStartOfChangeIndentOperation(Element el) {
		return el.getStartOffset() - getNumberOfUnremovedMarkers();
	}

	/**
	 * Counts and returns the number of change markers within a particular element
	 * @param el the element to count the markers in
	 * @return the number of markers in the element
	 */
	private int countMarkersInElement(Element el) {
		int count = 0;
		DocumentIterator iterator = new DocumentIterator(el);
		while ( iterator.hasNext() ) {
			Element ancestor = (Element) iterator.next();
			if ( isTrackChangeMarker(ancestor) ) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Creates or joins together SetListTypeOperations into one operation from all the marked ranges that match the same 
	 * SetListTypeOperation.
	 * @param el the element that has been marked
	 * @param opData the element that describes the operation
	 * @return the created operation for this element
	 */
	private ListOperation deserializeSetListTypeOperation(Element el, org.w3c.dom.Element opData) {
		SetListTypeOperation setListTypeOperation = (SetListTypeOperation) getExistingListOperation(el, opData);
		if ( setListTypeOperation == null ) {
			setListTypeOperation = new SetListTypeOperation(
					getStartOfChangeIndentOperation(el),
					getEndOfChangeIndentOperation(el),
					ElementUtils.getDepthFromContent(el),
					ElementUtils.getTag(el.getParentElement()),
					null,
					null, _config);
			setListTypeOperation.calculateDepthFromBody(el);
			restoreDefaultListOperationProperties(opData, setListTypeOperation);
			_listOperations.put(opData, setListTypeOperation);
		}
		return setListTypeOperation;
	}
	
	/**
	 * Set the default properties of the list within a ListOperation
	 * @param opData the element that describes the operation in the track changes data
	 * @param listOperation the listOperation to modify
	 */
	private void restoreDefaultListOperationProperties(org.w3c.dom.Element opData, ListOperation listOperation) {
		HTML.Tag originalListTag = ETag.getDeclaredETag(opData.getAttribute("originalListTag"));
		String originalListType = opData.getAttribute("originalListType");
		String originalListStart = opData.getAttribute("originalStartValue");
		listOperation.setOriginalListTag(originalListTag);
		listOperation.setOriginalListType(originalListType);
		listOperation.setOriginalListStart(originalListStart);
	}

	/**
	 * Checks whether the ListOperation requested already exists and returns it if it does.
	 * @param el the element that marks the ends of the ListOperation
	 * @param opData the element that describes the operation in the track changes data
	 * @return the listOperation if it exists 
	 */
	private ListOperation getExistingListOperation(Element el, org.w3c.dom.Element opData) {
		// The range becomes the union of the existing range and this element's range, and the
		// depth the larger of the two. Example: 5..12 joined with 10..20 gives 5..20, length 15.
		ListOperation setListTypeOperation = (ListOperation) _listOperations.get(opData);
		if ( setListTypeOperation != null ) {
			setListTypeOperation.setStartAffectedRange(Math.min(setListTypeOperation.getStartAffectedRange(), 
					getStartOfChangeIndentOperation(el)));
			int endOffset = Math.max(setListTypeOperation.getEndAffectedRange(), getEndOfChangeIndentOperation(el));
			setListTypeOperation.setAffectedLength(
					endOffset - setListTypeOperation.getStartAffectedRange());
			setListTypeOperation.setDepthFromContent(Math.max(setListTypeOperation.getDepthFromContent(), ElementUtils.getDepthFromContent(el)));
		}
		return setListTypeOperation;
	}

	/**
	 * Creates an Operation that corresponds to the track changes markers.
	 * @param el an ID marker for a tracked change.
	 * @return true if an Operation was created and the markers removed, otherwise false is returned.
	 * @throws BadLocationException
	 */
	private boolean createOperationFromMarkers(Element el) throws BadLocationException {
		String id = (String) el.getAttributes().getAttribute(HTML.Attribute.ID);
		org.w3c.dom.Element node = (org.w3c.dom.Element) _trackChangesData.get(id);
		if (node == null) {
			log.error(new StringBuffer()
					.append("Invalid change ID ")
					.append(id)
					.append(" when loading track changes data")
					.toString());
			_document.removeElement(el);
		} else {
			String type = (String) el.getAttributes().getAttribute(HTML.Attribute.TYPE);
			// Anything other than a start marker closes a change and is turned into an operation.
			// A start marker only records its offset and returns false so the scan goes on to its
			// end marker.
			if ( !"start".equals(type) ) {
				handleChangeMarker(el, id, node, node.getNodeName());
				return true;
			} else {
				// A Position follows later insertions and removals, so the start offset stays
				// correct while other markers are removed. A repeat visit with the same ID
				// replaces the entry, so the pending count does not grow.
				Position position = _document.createPosition(el.getStartOffset());
				_previousOffsets.put(id, position);
			}
		}
		return false;
	}

	void handleChangeMarker(Element el, String id, org.w3c.dom.Element node, String changeType) throws BadLocationException {
		Operation op = getOperation(el, id, node, changeType);
		if (op == null) {
			handleNullOperation(el, changeType);
			return;
		}
		setCommonData(node, op);
		_operations.add(op);
	}

	private void handleNullOperation(Element el, String changeType) throws BadLocationException {
		// The marker is removed only when it still spans at least one character.
		if (isAValidChangeMarkerWithNoContent(el)) {
			// Invalid change marker detected, remove it
			log.error(new StringBuffer().append("Invalid operation: ").append(changeType).toString());
			removeChangeMarker(el);
		}
	}

	private boolean isAValidChangeMarkerWithNoContent(Element el) {
		return el.getStartOffset() < el.getEndOffset();
	}

	Operation getOperation(Element el, String id, org.w3c.dom.Element node, String changeType) throws BadLocationException {
		Operation op = null;
		// Unknown change types yield null.
		if ("insert".equals(changeType)) {
			op = deserializeInsert(getStartOffsetForChange(id), el.getStartOffset());
		} else if ("remove".equals(changeType)) {
			op = deserializeRemove(el, node);
		} else if ("setproperties".equals(changeType)) {
			op = deserializeSetPropertiesOperationFromMarkers(el, getStartOffsetForChange(id), node);
		}
		return op;
	}

	void removeChangeMarker(Element changeMarker) throws BadLocationException {
		_document.removeElement(changeMarker);
	}

	private void setCommonData(org.w3c.dom.Element node, Operation op) {
		op.setAuthor(node.getAttribute("author"));
		// The date stays unset when the time attribute cannot be parsed.
		Date opDate = DateUtils.parseXMLDate(node.getAttribute("time"));
		if (opDate != null) {
			op.setDate(opDate);
		}
	}
	
	/**
	 * Start markers whose end marker has not been reached are still in the document, one character
	 * each. Offsets computed now are shifted back by this count.
	 */
	private int getNumberOfUnremovedMarkers() {
		return _previousOffsets.size();
	}

	/**
	 * This consumes the pending start marker, lowering the unremoved-marker count. It returns -1
	 * when no start marker was recorded for the ID.
	 */
	private int getStartOffsetForChange(Object id) {
		Position position = (Position) _previousOffsets.remove(id);
		return position != null ? position.getOffset() : -1;
	}

	private SetPropertiesOperationDeserializer getSetPropertiesDeserializer() {
		return new SetPropertiesOperationDeserializer(_document, _config);
	}
	
	private Operation deserializeSetPropertiesOperationFromMarkers(Element el, int startOffset, org.w3c.dom.Element opData) throws BadLocationException { 
		
		org.w3c.dom.Element parentOperationData = (org.w3c.dom.Element) opData.getParentNode();
		AdjustCharacterPropertiesOperation formattingChangeOperation = getFormattingChangeOperation(parentOperationData.getAttribute("id"));
		
		// The end marker is removed first so that startOffset still points at the start marker.
		// Once both are gone the content ends one character earlier. Example: start marker at 4
		// and end marker at 10 leave content 4..8, so endOffset is 9.
		int endOffset = el.getStartOffset() - 1;
		_document.remove(el.getStartOffset(), 1);
		_document.remove(startOffset,1);
		
		SetPropertiesOperationDeserializer setPropertiesOperationDeserializer = getSetPropertiesDeserializer();
		
		// This walks character elements across the range and skips any markers still inside it.
		// Each content element becomes one sub-operation of the group that shares the parent's id.
		for ( int pos = startOffset; pos < endOffset; ) {
			Element contentEl = _document.getCharacterElement(pos);
			if ( ElementUtils.getTag(contentEl) != ETag.TRACK_CHANGES_MARKER ) {
				SetElementPropertiesOperation op = setPropertiesOperationDeserializer.deserializeSetPropertiesOperation( contentEl, opData, _config );
				if ( op != null ) {
					op.setStartAffectedRange(contentEl.getStartOffset() - getNumberOfUnremovedMarkers());
					formattingChangeOperation.addSubOperation(op);
					// A zero-length element would leave pos unchanged, so the walk stops instead
					// of repeating.
					if ( pos == contentEl.getEndOffset() ) {
						// Deal with an infinite loop
						log.error("Infinite loop occurred while recreating SetElementPropertiesOperation for content element.");
						break;
					}
				}
			}
			pos = contentEl.getEndOffset();
		}
		// Returns null when no content element produced a sub-operation.
		if ( formattingChangeOperation.getSubOperations().isEmpty() ) {
			return null;
		}
		return formattingChangeOperation;
 	}
	
	private AdjustCharacterPropertiesOperation getFormattingChangeOperation(String id) {
		AdjustCharacterPropertiesOperation op = (AdjustCharacterPropertiesOperation) _formattingChangeOperations.get(id);
		if ( op == null ) {
			op = new AdjustCharacterPropertiesOperation(_config);
			_formattingChangeOperations.put(id, op);
		}
		return op;
	}
	
	private Operation deserializeInsert(int start, int end) throws BadLocationException {
		Operation op;
		int startOffset = start;
		int endOffset = end;
		// Zero is treated like a missing start (-1).
		if (startOffset > 0) {
			// We have a start. Count the number of previous markers to get the actual offset.
			_document.remove(startOffset,1);
			endOffset--;
			_document.remove(endOffset,1);
			// Every pending start marker still occupies a character. Those at or before the start
			// move the start back, and each one moves the end back. Example: start 10, endOffset
			// 19, pending markers at 3 and 15 give start 9, end 17, length 8.
			for (Iterator iter = _previousOffsets.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				Position x = (Position) entry.getValue();
				if (x.getOffset() <= startOffset) {
					startOffset--;
				}
				endOffset--;
			}
			int length = endOffset - startOffset;
			// The insert is recorded as already applied, with empty text and only a length.
			InsertStringOperation insertString = new InsertStringOperation(startOffset, asf.ordered(), "", _config);
			insertString.setAffectedLength(length);
			insertString.setApplied(true);
			op = insertString;
		} else {
			// There's no start offset.
			log.debug("Invalid insert detected, no start offset");
			op = null;
			// Without a start only the end marker character is removed, and no operation is made.
			_document.remove(endOffset, 1);
		}
		return op;
	}
	
	Operation deserializeRemove(Element changeMarker, org.w3c.dom.Element node) throws BadLocationException {
		
		String removedContent = getRemovedContent(getRemovedContentNodeFromChange(node));
		if ( removedContent == null ) {
			return null;
		}
		// The operation offset excludes pending start markers. The raw offset is still used for
		// the document edits below.
		int currentOffset = changeMarker.getStartOffset() - getNumberOfUnremovedMarkers();
		// The length before reinsertion is recorded so the reinserted length can be taken from the
		// difference.
		int originalDocumentLength = _document.getLength();
		int depthFromRootToMarker = ElementUtils.getDepthBetween(_document.getDefaultRootElement(), _document.getCharacterElement(changeMarker.getStartOffset()));
		
		int insertOffset = changeMarker.getStartOffset();
		Element parentElement = changeMarker.getParentElement();
		boolean isAtStartOfParagraph = parentElement.getStartOffset() == changeMarker.getStartOffset();
		// The marker is the only content of an implied paragraph, so the whole paragraph is
		// replaced by the removed content.
		boolean replacedParentNode = isChangeMarkerOnlyElementInPImplied(changeMarker);
		if ( replacedParentNode ) {
			if ( ElementUtils.getTag(changeMarker.getParentElement().getParentElement()) == HTML.Tag.LI && 
					(removedContent.startsWith("<li>") || removedContent.startsWith("<li ")) && 
					removedContent.endsWith("</p>") ) { // Special case for list item 
				// The list items before the last paragraph go ahead of the enclosing item, and the
				// last paragraph's text fills the marker's paragraph. Example:
				// "<li>a</li><p>b</p>" gives "<li>a</li>" and "b".
				String listItems = removedContent.substring(0, removedContent.lastIndexOf("<p>"));
				String paragraphContent = removedContent.substring(removedContent.lastIndexOf("<p>") + "<p>".length(), removedContent.lastIndexOf("</p>"));
				try {
					_document.insertBeforeStart(parentElement.getParentElement(), listItems);
					_document.setInnerHTML(parentElement, paragraphContent);
				} catch (IOException e) {
					log.error("Failed to merge removed content with initial list item.", e);
				}
			} else {
				try {
					String openTags = getTagsToOpen(node);
					if ( openTags != null ) { 
					    removedContent += openTags;
					}
					
					// A single paragraph going into a list item or table cell is inserted as inner
					// content only, keeping the existing implied paragraph.
					if ( insertingSingleParagraphIntoElementThatRequiresImpliedP(removedContent, parentElement) ) {
						removedContent = removedContent.substring("<p>".length(), removedContent.length() - "</p>".length());
						_document.setInnerHTML(parentElement, removedContent);
						originalDocumentLength++;
					} else {
						_document.setOuterHTML(parentElement, removedContent);
					}
					
					if ( openTags != null ) {
					    forceTagsAtEndToMerge(insertOffset + _document.getLength() - originalDocumentLength + 1);
					}
				} catch (IOException e) {
					log.error("Failed to reinsert removed content via setOuterHTML.", e);
					return null;
				}
				originalDocumentLength--;
				// The marker's paragraph has been replaced, so the removed element is looked up
				// one level nearer the root.
				depthFromRootToMarker--;
			}
		} else {
		    // closeTags can move the insertion point to an ancestor. In that case the start of the
		    // inserted content is forced to merge with what precedes it.
		    Element insertInto = getElementToInsertInto(node, parentElement);
		    boolean mergingListItems = false;
		    if ( insertingIntoTheBeginningOfAListItem(changeMarker, removedContent, insertInto) ) {
		        Element insertIntoParent = insertInto.getParentElement();
		        if ( ElementUtils.getTag(insertIntoParent) == HTML.Tag.LI ) {
		            insertInto = insertIntoParent;
		            removedContent = convertParagraphTagsIntoListItemTags(removedContent);
		            mergingListItems = true;
		        }
		    }
		    
		    boolean forceStartTagsToMerge = false;
		    if ( insertInto != parentElement ) {
		    	forceStartTagsToMerge = true;
		    }
			insertInto = insertInto.getParentElement();
			
            String openTags = getTagsToOpen(node);
			boolean forceEndTagsToMerge = false;
			// Open tags left at the end of the removed content mean its last paragraph is forced
			// to merge with the one after it.
			if ( openTags != null ) {
			    removedContent += openTags;
			    forceEndTagsToMerge = true;
			}
			try {
				insertContentAndReplaceChangeMarker(insertOffset, insertInto, removedContent, changeMarker);
			} catch (IOException e) {
				log.error("Failed to reinsert removed content via insertHTML.", e);
				return null;
			}
	        int removedContentLength = _document.getLength() - originalDocumentLength;
	        int endInsertedContent = mergeWithAdjacentParagraphs(insertOffset, removedContentLength, isAtStartOfParagraph, 
                    forceStartTagsToMerge, forceEndTagsToMerge);
			insertWhitespaceIfRequired(insertOffset, endInsertedContent, removedContent);
			if ( mergingListItems ) {
				forceTagsAtEndToMerge(endInsertedContent);
			}
		}
        // The +1 makes up for the marker character removed during reinsertion. Example: length
        // 100, 12 characters inserted and the marker removed gives 111, so the result is 12.
        int removedContentLength = _document.getLength() - originalDocumentLength + 1;
        String type = node.getAttribute("type");
        // Reinserting a removed element leaves an empty implied paragraph, one character long,
        // which is removed here.
        if ( "element".equalsIgnoreCase(type) && !replacedParentNode ) {
            // We've inserted an empty paragraph. Remove it.
            currentOffset++;
            Element paragraph = _document.getParagraphElement(insertOffset + removedContentLength);
            if ( ElementUtils.isImpliedP(paragraph) && paragraph.getStartOffset() + 1 == paragraph.getEndOffset() ) {
                _document.removeElement(paragraph);
            }
        }
		// Operations already collected that end after the reinsertion point grow by the reinserted
		// length. Their start is not moved.
		for ( Iterator iter = getOperations().iterator(); iter.hasNext(); ) {
			AbstractOperation op = (AbstractOperation) iter.next();
			if ( op.getEndAffectedRange() > currentOffset ) {
				op.setAffectedLength(op.getEndAffectedRange() - op.getStartAffectedRange() + removedContentLength);
			}
		}
		return createRemoveOperation(currentOffset, removedContentLength, depthFromRootToMarker, type);
	}

	private boolean insertingIntoTheBeginningOfAListItem(Element changeMarker, String removedContent, Element insertInto) {
		return ElementUtils.getTag(insertInto) == HTML.Tag.IMPLIED 
				&& insertInto.getStartOffset() == changeMarker.getStartOffset()
				&& removedContent.startsWith("<li>");
	}

	private String convertParagraphTagsIntoListItemTags(String content) {
		String removedContent = content;
		removedContent = StringUtils.replace(removedContent, "<p>", "<li>");
		removedContent = StringUtils.replace(removedContent, "</p>", "</li>");
		return removedContent;
	}

    org.w3c.dom.Element getRemovedContentNodeFromChange(org.w3c.dom.Element node) {
        return (org.w3c.dom.Element) node.getElementsByTagName("removedContent").item(0);
    }

	private boolean insertingSingleParagraphIntoElementThatRequiresImpliedP(String removedContent, Element parentElement) {
		Element insertInto = parentElement.getParentElement();
		return (ElementUtils.getTag(insertInto) == HTML.Tag.LI || ElementUtils.isATableCell(insertInto)) 
		&& removedContent.startsWith("<p>") && removedContent.endsWith("</p>")
		&& removedContent.indexOf("<p>") == removedContent.lastIndexOf("<p>");
	}

    private String getTagsToOpen(org.w3c.dom.Element node) {
        String openTags = null;
        NodeList openTagElements = node.getElementsByTagName("openTags");
        if (openTagElements.getLength() > 0) {
            openTags = getRemovedContent((org.w3c.dom.Element) openTagElements.item(0));
        }
        return openTags;
    }

    private int mergeWithAdjacentParagraphs(int insertOffset, int removedContentLength, boolean isAtStartOfParagraph, 
            boolean forceStartTagsToMerge, boolean forceEndTags) throws BadLocationException {
        boolean forceEndTagsToMerge = forceEndTags;
        if ( !isAtStartOfParagraph ) {
            Element paragraphAtStart = _document.getParagraphElement(insertOffset + 1);
            // The first paragraph of the body has nothing before it to merge with.
            if ( paragraphAtStart.getStartOffset() > ElementUtils.getBodyElement(_document).getStartOffset() ) {
            	Element paragraphBeforeStart = _document.getParagraphElement(insertOffset);
            	mergeElementsIfParentIsSame(paragraphBeforeStart, paragraphAtStart);
            }
            
            if ( forceStartTagsToMerge ) {
			    forceElementsAtStartToMerge(insertOffset);
			}
		}
		// This is the offset of the last inserted character.
		int endInsertedContent = insertOffset + removedContentLength - 1;
		Element paragraphAtEnd = _document.getParagraphElement(endInsertedContent);
		// A paragraph ending past the document length is the last one, so there is nothing after
		// it to merge.
		if ( paragraphAtEnd.getEndOffset() <= _document.getLength() ) {
			Element paragraphAfterEnd = _document.getParagraphElement(paragraphAtEnd.getEndOffset());
			Element paragraphToMergeWithList = needToMergeTrailingParagraphWithListItem(paragraphAtEnd);
			if ( paragraphToMergeWithList != null ) {
				mergeParagraphWithList(paragraphAtEnd, paragraphAfterEnd, paragraphToMergeWithList);
				// The trailing paragraph has already been joined with the list, so the forced end
				// merge is skipped.
				forceEndTagsToMerge = false;
			} else {
				mergeElementsIfParentIsSame(paragraphAtEnd, paragraphAfterEnd);
			}
		}
		if (forceEndTagsToMerge) {
			forceTagsAtEndToMerge(endInsertedContent);
		}
		return endInsertedContent;
	}

	private void mergeParagraphWithList(Element paragraphAtEnd, Element paragraphAfterEnd, Element paragraphToMergeWithList) throws BadLocationException {
		_document.removeElement(paragraphAtEnd.getParentElement());
		try {
			String itemContent = getCombinedContent(paragraphAfterEnd, paragraphToMergeWithList);
			_document.setInnerHTML(paragraphAfterEnd, itemContent);
		} catch (IOException e) {
			log.error("Failed to merge removed content with existing list.", e);
		}
		_document.removeElement(paragraphToMergeWithList);
	}

	private String getCombinedContent(Element paragraphAfterEnd, Element paragraphToMergeWithList) throws IOException, BadLocationException {
		String firstContent = LorvoriaHTMLWriter.getInnerHTML(_document, paragraphToMergeWithList);
		String secondContent = LorvoriaHTMLWriter.getInnerHTML(_document, paragraphAfterEnd);
		// A leading non-breaking space becomes a plain space when the first part does not already
		// end in a space.
		if ( secondContent.startsWith("&#160;") && !firstContent.endsWith(" ") ) {
			secondContent = new StringBuffer().append(' ').append(secondContent.substring("&#160;".length())).toString();
		}
		return new StringBuffer().append(firstContent).append(secondContent).toString();
	}

	private Element needToMergeTrailingParagraphWithListItem(Element paragraphAtEnd) {
		if (ElementUtils.getTag(paragraphAtEnd.getParentElement()) == HTML.Tag.LI) {
			Element trailingLi = paragraphAtEnd.getParentElement();
			int indexInList = ElementUtils.getIndexInParent(trailingLi);
			if ( indexInList > 0 ) {
				Element previousItem = trailingLi.getParentElement().getElement(indexInList - 1);
				if ( ElementUtils.getTag(previousItem) == HTML.Tag.P ) {
					return previousItem;
				}
			}
		}
		return null;
	}

	private void forceTagsAtEndToMerge(int endInsertedContent) throws BadLocationException {
		Element paragraphAtEnd = _document.getParagraphElement(endInsertedContent);
		if ( paragraphAtEnd.getEndOffset() <= _document.getLength() ) {
			Element paragraphAfterEnd = _document.getParagraphElement(paragraphAtEnd.getEndOffset());
			_document.mergeElements(paragraphAtEnd, paragraphAfterEnd, false);
		}
	}

	private void forceElementsAtStartToMerge(int insertOffset) throws BadLocationException {
		Element paragraphAtStart = _document.getParagraphElement(insertOffset + 1);
		if ( paragraphAtStart.getStartOffset() > ElementUtils.getBodyElement(_document).getStartOffset() ) {
			Element paragraphBeforeStart = _document.getParagraphElement(insertOffset);
			_document.mergeElements(paragraphBeforeStart, paragraphAtStart, false);
		}
	}

	private void insertContentAndReplaceChangeMarker(int insertOffset,
            Element insertInto, String removedContent, Element changeMarker) throws BadLocationException, IOException {
        HTML.Tag insertTag = getFirstTag(removedContent);
        boolean insertAfterImplied = false;
        // Content whose first tag is not declared is inserted after the implied paragraph.
        if ( insertTag == null ) {
        	insertAfterImplied = true;
        }
        _document.insertHTML(insertOffset, removedContent, insertTag, insertAfterImplied, insertInto);
		// The marker's offset is read after the insert, so it reflects any shift the insert
		// caused.
		_document.remove(changeMarker.getStartOffset(), 1);
    }

	private Element getElementToInsertInto(org.w3c.dom.Element node, Element parentElement) {
		Element insertInto = parentElement;
		NodeList closeTagElements = node.getElementsByTagName("closeTags");
		if ( closeTagElements.getLength() > 0 ) {
			org.w3c.dom.Element closeTags = (org.w3c.dom.Element) closeTagElements.item(0);
			List tagsToClose = new ArrayList();
			// closeTags holds a nested chain. The innermost tag ends up first, so the walk climbs
			// ancestors from the nearest outward.
			org.w3c.dom.Element tagToClose = (org.w3c.dom.Element) closeTags.getChildNodes().item(0);
			tagsToClose.add(ETag.getDeclaredETag(tagToClose.getNodeName()));
			while ( tagToClose.hasChildNodes() ) {
				tagToClose = (org.w3c.dom.Element) tagToClose.getChildNodes().item(0);
				tagsToClose.add(0, ETag.getDeclaredETag(tagToClose.getNodeName()));
			}
			for ( Iterator iter = tagsToClose.iterator(); iter.hasNext(); ) {
				HTML.Tag close = (HTML.Tag) iter.next();
				insertInto = ElementUtils.getAncestorWithTag(close, insertInto);
			}
		}
		return insertInto;
	}

	private void insertWhitespaceIfRequired(int insertOffset, int endRemovedContent, String removedContent) throws BadLocationException {
		// Leading and trailing spaces inside the content are restored as explicit characters.
		// Example: "<p> a </p>" gets a space at both ends. The index check prevents adding a
		// single lone space twice.
		int firstCharacterIndex = removedContent.indexOf('>') + 1;
		if ( ' ' == removedContent.charAt(firstCharacterIndex) ) {
			insertSpace(insertOffset);
		}
		int lastCharacterIndex = removedContent.lastIndexOf('<') - 1;
		if ( lastCharacterIndex != firstCharacterIndex && 
				' ' == removedContent.charAt(lastCharacterIndex) ) {
			insertSpace(endRemovedContent);
		}
	}

	private void insertSpace(int insertOffset) throws BadLocationException {
		// The space takes the attributes of the character before it.
		Element text = _document.getCharacterElement(insertOffset - 1);
		_document.insertString(insertOffset, " ", text.getAttributes());
	}

	private HTML.Tag getFirstTag(String removedContent) {
		String tagName = removedContent.substring(removedContent.indexOf('<') + 1, removedContent.indexOf('>'));
		return ETag.getDeclaredETag(tagName);
	}

	private void mergeElementsIfParentIsSame(
            Element firstParagraph, Element secondParagraph) throws BadLocationException {
		if ( secondParagraph.getParentElement() == firstParagraph.getParentElement() ) {
			// Attributes are copied only when the second paragraph has content beyond its closing
			// character. Removing the character before it then joins the two paragraphs.
			if ( secondParagraph.getEndOffset() - secondParagraph.getStartOffset() > 1 ) {
				_document.setElementAttributes(secondParagraph, asf.clone(firstParagraph.getAttributes()), null);
			}
			_document.remove(secondParagraph.getStartOffset() - 1, 1);
		}
	}

	private Operation createRemoveOperation(int startOffset, int removedContentLength, int depthFromRootToMarker, String type) 
	throws BadLocationException {
		InternalOperation op;
		if ( "element".equalsIgnoreCase(type) ) {
			Element elementToRemove = getRemovedElement(startOffset, depthFromRootToMarker);
			op = new RemoveElementOperation(elementToRemove, _customTags, _config);
			// Directly created element removals are applied at once unless disabled through
			// setPerformRemoveElementOperations.
			if ( _performRemoveElementOperations ) {
				op.doOperation(_document);
			}
		} else {
			op = new RemoveOperation(startOffset, startOffset + removedContentLength, _customTags, _config);
		}
		return op;
	}

	/**
	 * This descends the recorded depth, choosing at each level the child that holds the offset.
	 */
	private Element getRemovedElement(int currentOffset, int depthFromRootToMarker) {
		Element elementToRemove = _document.getDefaultRootElement();
		for (int i = 0; i < depthFromRootToMarker; i++) {
			elementToRemove = elementToRemove.getElement(elementToRemove.getElementIndex(currentOffset));
		}
		return elementToRemove;
	}

	String getRemovedContent(org.w3c.dom.Element serializedRemoveOperation) {
		if (getFirstElementChild(serializedRemoveOperation) == null) {
			log.error("Remove with no content detected. Ignoring.");
			return null;
		}
				
		replaceCustomTagsWithInternalRepresentation(serializedRemoveOperation);
		
		Tidy tidy = XMLParsingUtils.createTidy();
		if (_encoding != null) {
			tidy.setCharEncodingName(_encoding);
		}
		// Output is encoded as UTF-8 and decoded as UTF-8 below, so both sides agree.
		tidy.setOuputCharEncodingName("UTF-8");
		tidy.setNumEntities(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((DOMElementImpl) getFirstElementChild(serializedRemoveOperation)).convertToHtml();
		tidy.setXmlTags(false);
		tidy.pprint(serializedRemoveOperation, out);
		String removedContent;
		try {
		    removedContent = out.toString("UTF-8");
		} catch ( UnsupportedEncodingException e ) {
			log.error("UTF-8 encoding not supported. Reverting to default encoding.", e);
			removedContent = out.toString();
		}
		// Tidy prints the wrapper element too. Its own opening and closing tags are cut off,
		// leaving only the inner markup.
		removedContent = removedContent.trim();
		removedContent = removedContent.substring(removedContent.indexOf('>') + 1, removedContent.lastIndexOf("</")).trim();
		return removedContent;
	}
	
	private Node getFirstElementChild(org.w3c.dom.Element serializedRemoveOperation) {
		NodeList childNodes = serializedRemoveOperation.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node item = childNodes.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE) {
				return item;
			}
		}
		return null;
	}

	private void replaceCustomTagsWithInternalRepresentation(org.w3c.dom.Element element){
		if ( "customTag".equals(element.getNodeName()) ) {
			String content = element.getAttribute("content");

			// The first and last characters of content are dropped, so it must be at least two
			// characters long.
			content = content.substring(1, content.length()-1);
			
			org.w3c.dom.Element img = element.getOwnerDocument().createElement("img");
			img.setAttribute("iseljcustomtag","true");
			img.setAttribute("alt","Custom Tag");
			img.setAttribute("src", CustomTagEditor.getCustomTagName(content) );
			element.getParentNode().replaceChild(img, element);
			
			// IDs come from the shared Lexer.nextCustomID counter, which keeps them distinct from
			// other custom tags. Each new ID is registered in _customTags.
			String newId = new StringBuffer().append("elCustomTag").append(Lexer.nextCustomID).toString();
			Lexer.nextCustomID++;
			img.setAttribute("id", newId);
			_customTags.put(newId, content);
		} else {
			NodeList children = element.getChildNodes();
			for ( int i = 0 ; i < children.getLength(); i++ ) {
				Node child = children.item(i);
				if ( child instanceof org.w3c.dom.Element ) {
					replaceCustomTagsWithInternalRepresentation((org.w3c.dom.Element) child);
				}
			}
		}
	}

	/**
	 * This matches an implied paragraph holding only the marker and the paragraph's closing
	 * character. Example: paragraph 10..12 with marker 10..11.
	 */
	private boolean isChangeMarkerOnlyElementInPImplied(Element changeMarker) {
		Element parentElement = changeMarker.getParentElement();
		return ElementUtils.getTag(parentElement) == HTML.Tag.IMPLIED 
			   && parentElement.getEndOffset() == changeMarker.getEndOffset() + 1
			   && parentElement.getStartOffset() == changeMarker.getStartOffset();
	}

	/**
	 * Parses the track changes XML and maps change IDs to their DOM elements.
	 * Only version 1.0 of the track changes data is supported.
	 */
	private void mapTrackChanges(String trackChangesString) {
		Document dom = XMLParsingUtils.parseXML(trackChangesString, _encoding);
		org.w3c.dom.Element root = dom.getDocumentElement();
		
		String version = root.getAttribute("version");
		// The version must be exactly "1.0". Otherwise this throws before any marker is processed.
		if (!version.equals("1.0")){
			throw new UnsupportedOperationException(new StringBuffer()
					.append("Unsupported track changes version: ")
					.append(version)
					.toString());
		}
		
		addMappingFor(root.getChildNodes());
	}
		
	private void addMappingFor(NodeList list) {
		for ( int i = 0; i < list.getLength(); i++ ) {
			Node child = list.item(i);
			if ( child instanceof org.w3c.dom.Element ) {
				org.w3c.dom.Element node = (org.w3c.dom.Element) child;
				String id = node.getAttribute("id");
				_trackChangesData.put( id, node);
				// Children of a multiplepropertychange are mapped too, so their own IDs resolve. A
				// repeated id replaces the earlier entry.
				if ( "multiplepropertychange".equals(node.getNodeName()) ) {
					addMappingFor(node.getChildNodes());
				}
			}
		}
	}

	public void setPerformRemoveElementOperations(boolean performRemoveElementOperations) {
		_performRemoveElementOperations = performRemoveElementOperations;
	}

	void removeChangeIdAttribute(Element el) {
		_document.setElementAttributes(el, asf.ordered(), Collections.singleton("changeid"));
	}

	boolean isChangedElement(Element el) {
		return el.getAttributes().isDefined("changeid");
	}

	String[] getOperationsIdsFromElement(Element element) {
		String attributeValue = (String) element.getAttributes().getAttribute("changeid");
		// Empty entries between commas are skipped, and surrounding spaces are kept as part of the
		// ID.
		StringTokenizer st = new StringTokenizer(attributeValue, ",");
		String[] ids = new String[st.countTokens()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = st.nextToken();
		}
		return ids;
	}

}

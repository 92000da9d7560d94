/*
 * Inserts an HTML fragment at an offset, after passing it through a filter that knows the tags
 * surrounding that offset. The fragment is inserted either into a preset element or into an
 * ancestor of the offset with the tag the filter requires. While inserting, the document reports
 * back through the ElementSpecListener callbacks. Those callbacks fix the applied state and the
 * offsets, and the caret is then placed from them. A fragment starting with a table row is
 * declined.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.DocumentInfo;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.ElementSpecListener;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.filter.InsertHTMLFilter;
import com.lorvoria.editlive.java2.editor.parser.ETag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;

public class InsertHtmlOperation extends InsertOperation implements ElementSpecListener {
	
	private final static Log log = LogFactory.getLog(InsertHtmlOperation.class);
	
	/**
	 * Set only by the first constructor. It is used to place the caret after the listener-driven
	 * insert.
	 */
	protected JTextComponent _textComponent;

	private String _value;
	
	private InsertHTMLFilter _filter;
	
	/**
	 * Set when the document drops a leading newline from the inserted specs, so the caret lands
	 * one position further left.
	 */
	private boolean _expectedCaretPositionIsLeftByOne;
	
	private HTML.Tag _firstTag;
	private Element _targetElement;

	public InsertHtmlOperation(JTextComponent textComponent, int offset, String htmlToInsert, DocumentInfo docInfo, XMLConfig config) {
		super(config);
		_textComponent = textComponent;
		_value = htmlToInsert;
		setStartAffectedRange(offset);
		createFilter(docInfo, config);
	}

	/**
	 * Because the target element is preset, doOperation inserts directly, without the listener or
	 * caret placement.
	 */
	public InsertHtmlOperation(int offset, String htmlToInsert, HTML.Tag tag, Element target, DocumentInfo docInfo, XMLConfig config) {
		super(config);
		setStartAffectedRange(offset);
		_value = htmlToInsert;
		_firstTag = tag;
		_targetElement = target;
		createFilter(docInfo, config);
	}

	private void createFilter(DocumentInfo docInfo, XMLConfig config) {
		if (docInfo != null && config != null) {
			_filter = new InsertHTMLFilter(docInfo, config);
		}
	}

	public boolean doOperation(LorvoriaHTMLDocument doc) throws BadLocationException {
		if (_value == null) _value = "";
        String filteredContent = filterContent(doc).trim();
        HTML.Tag toInsertIn   = ETag.getDeclaredETag(_filter.getParentRequired());
        HTML.Tag firstTag     = determineFirstTagToInsert();
        if (log.isDebugEnabled()) {
        	log.debug("Filtered content: " + filteredContent);
            log.debug("Target parent tag: " + toInsertIn);
            log.debug("First tag to insert: " + firstTag);
        }

        // On the direct path, the affected length is the change in document length. For example,
        // 120 before and 127 after gives 7.
        if (_targetElement != null) {
        	int lengthBefore = doc.getLength();
        	doInsert(doc, filteredContent);
        	int lengthAfter = doc.getLength();
        	int delta = lengthAfter - lengthBefore;
        	setAffectedLength(delta);
        	setApplied(true);
        } else if (firstTag == HTML.Tag.TR) {
        	// going to decline this
        	return false;
        } else {        	
        	// The found element and the filtered content are stored, so a later run takes the
        	// direct path above.
        	Element target = determineTargetElement(doc, toInsertIn);
        	if (target != null) {
        		log.debug("Selected target element: "+ target);
        		_value = filteredContent; 
        		_firstTag = firstTag;
        		_targetElement = target;
        		// The listener must be registered before the insert, so the spec callbacks update
        		// the offsets. It is removed again on failure, and in adjustOffsets on success.
        		setOperationListener(doc);
        		try {
        			doInsert(doc, filteredContent);
        		} catch (BadLocationException e) {
        			resetOperationListener(doc);
        			throw e;
        		}
        		adjustOffsets(doc);
        	} else {
        		log.error("Failed to find a suitable element to insert into. The insert will not be performed.");
        		return false;
        	}
        }
        return true;
    }

	private Element determineTargetElement(LorvoriaHTMLDocument doc, HTML.Tag toInsertIn) {
		Element targetElement = ElementUtils.getAncestorWithTag(toInsertIn, doc.getCharacterElement(getStartAffectedRange()));
		// When a paragraph is required but none encloses the offset, an implied paragraph is
		// accepted.
		if (targetElement == null && toInsertIn == HTML.Tag.P) {
			targetElement = ElementUtils.getAncestorWithTag(HTML.Tag.IMPLIED, doc.getCharacterElement(getStartAffectedRange()));
		}
		return targetElement;
	}

	private HTML.Tag determineFirstTagToInsert() {
		// When the filter reports no first tag, the fragment is treated as plain content.
		HTML.Tag firstTag = _filter.getFirstTagName()==null ? HTML.Tag.CONTENT : ETag.getDeclaredETag(_filter.getFirstTagName());
		return firstTag;
	}

	private String filterContent(LorvoriaHTMLDocument doc) {
		_filter.parse(_value, getExistingTagNames(doc));
        String filteredContent = _filter.getFilteredContent();
        // Keeps only what lies between the end of the opening body tag and the last closing body
        // tag.
        filteredContent = filteredContent.substring(filteredContent.indexOf('>', filteredContent.indexOf("<body"))+1);
        filteredContent = filteredContent.substring(0, filteredContent.lastIndexOf("</body"));
		return filteredContent;
	}

	private void doInsert(LorvoriaHTMLDocument doc, String filteredContent) throws BadLocationException {
		try {
			// The flag is true only when the fragment starts with plain content.
			doc.insertHTML(getStartAffectedRange(), filteredContent, _firstTag, _firstTag == HTML.Tag.CONTENT, _targetElement);
		} catch (IOException e) {
			log.error("Failed to insert html.", e);
		}
	}

	private void adjustOffsets(LorvoriaHTMLDocument doc) {
		resetOperationListener(doc);
		// Clamped to the document length so the caret position stays within the document.
		int position = Math.min(doc.getLength(), getEndAffectedRange());
		if (_expectedCaretPositionIsLeftByOne) {
			position--;
		}
		_textComponent.setCaretPosition(position);
	}

	void resetOperationListener(LorvoriaHTMLDocument doc) {
		doc.setOperationListener(null);
	}

	void setOperationListener(LorvoriaHTMLDocument doc) {
		doc.setOperationListener(this);
	}

	/**
	 * Lists element names from the character element at the offset up to the root, innermost
	 * first.
	 */
	List getExistingTagNames(LorvoriaHTMLDocument doc) {
		ArrayList elementList = new ArrayList();
		Element el = doc.getCharacterElement(getStartAffectedRange());
		while (el!=null) {
			elementList.add(el.getName());
			el = el.getParentElement();
		}
		return elementList;
	}

	/**
	 * Called by the document during the insert. The end offset is the start plus the content
	 * length of the specs.
	 */
	public void insertedSpecs(int startOffset, DefaultStyledDocument.ElementSpec[] specs) {
		setApplied(true);
		setStartAffectedRange(startOffset);
		_insertEndOffset = startOffset + calculateLengthFromElementSpecs(specs);
	}

	/**
	 * For example, an insert recorded at 10 to 14 becomes 11 to 13 when the leading newline is
	 * dropped.
	 */
	public void removedNewLineFromSpecs() {
		setStartAffectedRange(getStartAffectedRange() + 1);
		_expectedCaretPositionIsLeftByOne = true;
		_insertEndOffset--;
	}

	/**
	 * Only content specs add length; start and end tag specs add nothing. For example, content
	 * specs of length 3 and 1 give 4.
	 */
	int calculateLengthFromElementSpecs(DefaultStyledDocument.ElementSpec[] insert) {
		int expectedLength = 0;
		for (int i = 0; i < insert.length; i++) {
			if (insert[i].getType()==DefaultStyledDocument.ElementSpec.ContentType) {
				expectedLength += insert[i].getLength();
			}
		}
		return expectedLength;
	}	
	
	public String toString() {
    	return "InsertOperation. Insert: " + _value + "  Start offset: " + getStartAffectedRange() + " End offset: " + _insertEndOffset;
    }
    
    public String getValue() {
        return _value;
    }

}

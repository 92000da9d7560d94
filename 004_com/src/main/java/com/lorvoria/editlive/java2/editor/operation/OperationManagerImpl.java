/*
 * Keeps the track-changes operations for an HTML document in one sorted set. It records or applies
 * each edit, accepts or rejects it, moves between operations, and turns them into and out of a
 * serialized `trackchanges` block. As a `DocumentListener`, it also shifts the stored operations
 * when the document is edited outside its control. The set `_operations` is both the data and the
 * lock, and `transformInclude` replaces it wholesale after each change so the other operations
 * follow the new offsets. `_removedListenerCount` pairs every detach of the listener with a
 * reattach, and `fireAction` tells registered listeners about each change by a numeric ID.
 * `extractTrackChangesData` must run before `buildOperations`, since it fills
 * `_serializedChanges`, and `serializeOperations` inserts markers into the document before
 * writing.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.registry.RegistryException;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.core.TrackChangesUtils;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.xml.transform.TransformerConfigurationException;

import org.xml.sax.SAXException;

public class OperationManagerImpl implements DocumentListener, InternalOperationManager {
    private static final Log log = LogFactory.getLog(OperationManagerImpl.class);

    /**
     * Palette handed out in turn by `getNextUserColor`; with seven entries the eighth distinct
     * author gets the first colour again.
     */
    static final Color[] USER_COLORS = new Color[]{
            new Color(51, 102, 255),  //Blue
            new Color(221, 45, 50),   //Red
            new Color(78, 226, 87),   //Green
            new Color(103, 17, 255),  //Purple
            new Color(254, 167, 70),  //Orange
            new Color(134, 83, 87),   //Brown
            new Color(162, 189, 144), //Khaki
    };

    /**
     * Set only together with `_changeColor` and only when both configured values pass
     * `bothValuesValid`. When both are non-null, colours follow the operation kind instead of the
     * author.
     */
    Color _removeColor;
    Color _changeColor;

    public static final String CUSTOM_TAG_MARKER = "customTag";

    /**
     * Ordered by `OperationComparator.INSTANCE` and used as the lock for every scan.
     * `transformInclude` assigns a new set here, so a reference taken earlier does not see later
     * changes.
     */
    private SortedSet<Operation> _operations = new TreeSet<Operation>(OperationComparator.INSTANCE);
    private boolean _trackChangesEnabled;
    private String _username;

    /**
     * Maps each author to the colour assigned the first time that author was seen.
     */
    private final Map _userColorMap = new HashMap();
    private int _nextUserColorIndex;

    /**
     * Filled by `extractTrackChangesData` and read by `buildOperations`; it is null when no
     * complete `trackchanges` block was found.
     */
    private String _serializedChanges;
    /**
     * Nesting depth of listener suspensions. The listener is reattached only when this count
     * returns to zero, so nested `performOperation` calls leave it detached until the outermost
     * `finally` runs: the count goes 1, 2, 1, then 0 and the listener is added.
     */
    private int _removedListenerCount;


    /**
     * Holds the `OperationListener` objects that `fireAction` notifies in order.
     */
    private final List _actionListeners = new ArrayList();

    private final AttributeSetFactory attributeSetFactory = new DefaultAttributeSetFactory();

    private final XMLConfig _config;

    /**
     * Without a config, no custom colours are read and the username is not looked up, so it stays
     * null until `setUsername` is called.
     */
    public OperationManagerImpl() {
        this._config = null;
    }

    /**
     * Reads custom colours only when a config is given. The username then comes from the registry
     * key "user.name." plus the JVM's `user.name` property. A `RegistryException` is only logged
     * at debug level and leaves `_username` null.
     */
    public OperationManagerImpl(XMLConfig config) {
        this._config = config;
        if (notTesting(config)) {
            setChangeColorsIfDefined(_config);
        }

        try {
            _username = EditorCommandHandler.getRegistry().getProperty(OperationManagerImpl.USERNAME_KEY + "." + System.getProperty("user.name"));
        } catch (RegistryException e) {
            log.debug("Unable to access registry to retrieve the username", e);
        }
    }

    private void setChangeColorsIfDefined(XMLConfig config) {
        String removeColorHexValue = config.getItem("wysiwygeditor.trackchanges.remove");
        String changeCOlorHexValue = config.getItem("wysiwygeditor.trackchanges.change");

        setChangeColorsIfDefined(removeColorHexValue, changeCOlorHexValue);
    }

    /**
     * Either value failing validation leaves both colours as they were, so the remove and change
     * colours are always set as a pair.
     */
    void setChangeColorsIfDefined(String removeColorHexValue, String changeCOlorHexValue) {
        if(bothValuesValid(removeColorHexValue, changeCOlorHexValue)) {
            _removeColor = getColor(removeColorHexValue);
            _changeColor = getColor(changeCOlorHexValue);
        }
    }

    /**
     * Drops the leading character and parses the rest as base-16 RGB: "#FF0000" gives 0xFF0000, an
     * opaque red. A non-hex digit makes `parseInt` throw `NumberFormatException`.
     */
    Color getColor(String removeColorHexValue) {
        int removeColorIntegerValue = Integer.parseInt(removeColorHexValue.substring(1), 16);

        return new Color(removeColorIntegerValue);
    }

    /**
     * Checks only the shape: seven characters starting with '#'. The digits themselves are checked
     * later by `getColor`.
     */
    private boolean bothValuesValid(String removeColorHexValue, String changeColorHexValue) {
        boolean bothRightLength = removeColorHexValue.length() == 7 && changeColorHexValue.length() == 7;
        boolean bothStartWithHashCharacter = removeColorHexValue.startsWith("#") && changeColorHexValue.startsWith("#");
        return bothRightLength && bothStartWithHashCharacter;
    }

    private boolean notTesting(XMLConfig config) {
        return config != null;
    }

    /**
     * Adds under the lock but fires event 1 outside it. A duplicate by the comparator is not
     * stored again, yet the event still fires.
     */
    public void addOperation(Operation operation) {
        synchronized (_operations) {
            _operations.add(operation);
        }
        fireAction(1, operation);
    }

    /**
     * Fires event 2; the same ID is fired whether or not the operation was in the set.
     */
    public void removeOperation(Operation operation) {
        synchronized (_operations) {
            _operations.remove(operation);
        }
        fireAction(2, operation);
    }

    /**
     * Fires one event 1 with a null operation for the whole batch instead of one per element.
     */
    private void addOperations(Collection ops) {
        synchronized (_operations) {
            _operations.addAll(ops);
        }
        // We fire a 'composite' event at the end ...
        fireAction(1, null);
    }

    public int getOperationCount() {
        return _operations.size();
    }

    
    /**
     * With tracking on, the edit is recorded but not applied, and merging is allowed. With
     * tracking off, it is applied at once with no merging.
     */
    public void performOperation(HTMLDocument doc, InternalOperation internalOperation)
            throws BadLocationException {
        boolean applyChanges = !_trackChangesEnabled;
        performOperation(doc, internalOperation, applyChanges, _trackChangesEnabled);
    }

    /**
     * The listener is detached first, so the document events caused by `doOperation` are not seen
     * again as untracked edits. When tracking, the operation is added before it runs so that
     * `transformInclude` finds it among the existing operations.
     */
    private void performOperation(HTMLDocument doc, InternalOperation internalOperation, boolean applyChanges,
                                  boolean allowMerging) throws BadLocationException {
        final LorvoriaHTMLDocument document = (LorvoriaHTMLDocument) doc;
        removeDocumentListener(doc);
        try {
            if (_trackChangesEnabled) {
                addOperation(internalOperation);
            }
            internalOperation.doOperation(document);

            if (applyChanges) {
                if (allowMerging) {
                    if (internalOperation instanceof RemoveOperation) {
                        transformInclude(document, internalOperation, allowMerging);
                    }
                }

                internalOperation.applyChanges(document);
            }

            if (_trackChangesEnabled) {
                internalOperation.setAuthor(_username);
            }
            // Runs in every case, so the other operations' offsets follow this edit whether it was
            // applied or only recorded.
            transformInclude(document, internalOperation, allowMerging);

            // With tracking off, the operation was never stored through `addOperation`. This drops
            // it from the set, if present, and fires event 7 instead of 2.
            if (!_trackChangesEnabled) {
                removeUntrackedOperation(internalOperation);
            }
        }
        finally {
            // Reattaching in `finally` keeps `_removedListenerCount` balanced even when the
            // operation throws `BadLocationException`.
            addDocumentListener(doc);
        }
    }

    /**
     * Fires event 7, letting listeners tell an internal cleanup from a user removal, which fires
     * 2.
     */
    private void removeUntrackedOperation(InternalOperation internalOperation) {
        synchronized (_operations) {
            // Don't use method removeOperation() as that would trigger an OPERATION_REMOVED event.
            _operations.remove(internalOperation);
        }
        fireAction(7, internalOperation);
    }

    
    public Collection getOperationsToRenderInRange(int start, int end) {
        return getOperationsInRange(start, end);
    }

    
    /**
     * Scans the set in comparator order and copies the matches into a new list, so callers can
     * walk the result without holding the lock.
     */
    public Collection getOperationsInRange(int start, int end) {
        final List matchingOperations = new LinkedList();
        synchronized (_operations) {
            for (Iterator iterator = _operations.iterator(); iterator.hasNext();) {
                final Object operationObject = iterator.next();
                final Operation op = (Operation) operationObject;
                if (op.affectsRange(start, end)) {
                    matchingOperations.add(op);
                }
            }
        }

        return matchingOperations;
    }

    
    public void disableTrackChanges() {
        _trackChangesEnabled = false;
    }

    
    public void enableTrackChanges() {
        _trackChangesEnabled = true;
    }

    /**
     * Forces the document enabled while the change is accepted or undone, then restores the
     * previous flag and the listener in `finally`, even if a `BadLocationException` is thrown.
     */
    private void acceptOrReject(boolean accepted, InternalOperation internalOperation, HTMLDocument doc)
            throws BadLocationException {
        final LorvoriaHTMLDocument document = (LorvoriaHTMLDocument) doc;

        removeDocumentListener(document);

        boolean documentEnabled = document.isEnabled();
        document.setEnabled(true);

        try {
            if (accepted) {
                doAccept(internalOperation, document);
            } else {
                doReject(internalOperation, document);
            }
        }
        finally {
            document.setEnabled(documentEnabled);
            addDocumentListener(document);
        }
    }

    /**
     * The operation leaves the set before `transformExclude`, so the pass over `_operations`
     * adjusts only the others. Only then is its effect undone in the document.
     */
    private void doReject(InternalOperation internalOperation, LorvoriaHTMLDocument document) throws BadLocationException {
        // First we remove this operation from our collection.
        removeOperation(internalOperation);

        transformExclude(document, internalOperation);
        // Then we have to undo the operation.
        internalOperation.undoOperation(document);
    }

    /**
     * `applyChanges` reports whether the other operations need shifting. If so, they are
     * transformed without merging. The accepted operation is then removed, which fires event 2.
     */
    private void doAccept(InternalOperation internalOperation, LorvoriaHTMLDocument document) throws BadLocationException {
        boolean transform = internalOperation.applyChanges(document);
        if (transform) {
            transformInclude(document, internalOperation, false); //Track removal BUT only transform.
        }

        removeOperation(internalOperation);
    }

    
    /**
     * Fires event 3 after the work, on top of the event 2 already fired by `doAccept`.
     */
    public void accept(Operation operation, HTMLDocument doc) throws BadLocationException {
        acceptOrReject(true, (InternalOperation) operation, doc);
        fireAction(3, operation);
    }

    
    /**
     * Fires event 4 after the work, on top of the event 2 fired inside `doReject`.
     */
    public void reject(Operation operation, HTMLDocument doc) throws BadLocationException {
        acceptOrReject(false, (InternalOperation) operation, doc);
        fireAction(4, operation);
    }

    /**
     * Attaches only when the last open suspension closes, so inner calls do not re-enable
     * listening too early.
     */
    private void addDocumentListener(AbstractDocument document) {
        _removedListenerCount--;
        if (_removedListenerCount == 0) {
            document.addDocumentListener(this);
        }
    }

    private void removeDocumentListener(AbstractDocument doc) {
        _removedListenerCount++;
        doc.removeDocumentListener(this);
    }

    private void transformExclude(LorvoriaHTMLDocument document, Operation operation) {
        synchronized (_operations) {
            TrackChangesUtils.transformExclude(document, operation, _operations);
        }
    }

    /**
     * Returns early when the set holds exactly one operation and either tracking is on or that
     * operation is this one. Otherwise `TrackChangesUtils` builds a fresh sorted set from the
     * current one, which replaces `_operations`. The extra operations it produces are then
     * performed as applied, non-merging edits.
     */
    private void transformInclude(
            LorvoriaHTMLDocument document, InternalOperation internalOperation, boolean allowMerging)
            throws BadLocationException {
        // If there is an operation and it is the current operation, there is nothing to transform with it.
        Collection originalOperations = _operations;
        if (originalOperations.size() == 1) {
            if (_trackChangesEnabled) {
                return;
            }
            if (originalOperations.iterator().next() == internalOperation) {
                return;
            }
        }

        final SortedSet newOperations = new TreeSet<Operation>(OperationComparator.INSTANCE);
        final Collection extraOperations = new LinkedList();
        synchronized (_operations) {
            TrackChangesUtils.transformInclude(document, internalOperation, allowMerging, 
                    originalOperations, newOperations, extraOperations);
            _operations = newOperations;
        }

        // The extra operations are only held in the collection while they are performed.
        synchronized (_operations) {
            _operations.addAll(extraOperations);
            for (final Object extraOperationObject : extraOperations) {
                InternalOperation extraOperation = (InternalOperation) extraOperationObject;
                // Each extra operation goes through the private `performOperation`, which nests
                // the listener count and runs `transformInclude` again against the newly assigned
                // set.
                performOperation(document, extraOperation, true, false);
            }
            _operations.removeAll(extraOperations);
        }
    }

    
    public Operation nextOperation(Operation currentOperation) {
        return getOperationAfter(currentOperation, _operations);
    }

    /**
     * Returns the element after `currentOperation`, matched by identity, wrapping to the first
     * one; a null current gives the first, and an empty collection gives null. With [A, B, C]: B
     * gives C and C gives A. An operation not in the collection runs the loop to the end and also
     * gives A. A single-element collection returns that element.
     */
    private Operation getOperationAfter(Operation currentOperation, Collection collection) {
        synchronized (collection) {
            if (!collection.isEmpty()) {
                final Iterator iter = collection.iterator();
                Operation op = (Operation) iter.next();
                if (currentOperation != null) {
                    while (op != currentOperation) {
                        if (!iter.hasNext()) {
                            break;
                        }
                        op = (Operation) iter.next();
                    }
                    if (iter.hasNext()) {
                        op = (Operation) iter.next();
                    }
                    else {
                        op = (Operation) collection.iterator().next();
                    }
                }
                return op;
            }
            return null;
        }
    }

    
    /**
     * Copies the set into reverse-comparator order, then uses the same forward lookup with
     * wraparound.
     */
    public Operation previousOperation(Operation operation) {
        final Collection reverseOperations = getOperationsInReverseDocumentOrder();
        return getOperationAfter(operation, reverseOperations);
    }

    private Collection getOperationsInReverseDocumentOrder() {
        final TreeSet reverseOperations = new TreeSet(new OperationComparator.ReverseOperationComparator());
        synchronized (_operations) {
            reverseOperations.addAll(_operations);
        }
        return reverseOperations;
    }

    
    /**
     * Finds the last operation in iteration order whose start is below `afterOffset`, then returns
     * the one after it. With starts 5, 10, 20 and offset 10, it stops at 5 and returns 10. With
     * offset 25, it stops at 20 and wraps to 5. If none starts below the offset, the null lookup
     * returns the first.
     */
    public Operation nextOperation(int afterOffset) {
        Operation op = null;
        synchronized (_operations) {
            for (Iterator iterator = _operations.iterator(); iterator.hasNext();) {
                final Object operationObject = iterator.next();
                final Operation next = (Operation) operationObject;
                if (next.getStartAffectedRange() >= afterOffset) {
                    // Op may not be the one that forced us out
                    // and may not be the NEXT operation at all if there is nothing there.
                    break;
                }
                op = next;
            }
        }
        return nextOperation(op);
    }

    
    /**
     * Takes the first operation whose start is at or past `beforeOffset`, then returns the one
     * before it. With starts 5, 10, 20 and offset 12, that is 20, and the result is 10. With no
     * such operation, the null lookup returns the first element of the reverse-ordered copy.
     */
    public Operation previousOperation(int beforeOffset) {
        Operation op = null;
        synchronized (_operations) {
            for (Iterator iterator = _operations.iterator(); iterator.hasNext();) {
                final Object operationObject = iterator.next();
                final Operation next = (Operation) operationObject;
                if (next.getStartAffectedRange() >= beforeOffset) {
                    // Op may not be op forced us out
                    // and may not be the NEXT operation at all if there is nothing there.
                    op = next;
                    break;
                }
            }
        }
        return previousOperation(op);
    }

    /**
     * Wraps the set object that is current at the call. The caller iterates it outside the lock,
     * and it does not reflect a later replacement of `_operations` by `transformInclude`.
     */
    public synchronized Collection<Operation> getOperations() {
        synchronized (_operations) {
            return Collections.unmodifiableCollection(_operations);    
        }
    }
    
    public void setUsername(String username) {
        _username = username;
    }

    /**
     * Prefix of the registry key; the constructor appends "." and the JVM's `user.name` property.
     */
    static final String USERNAME_KEY = "user.name";

    /**
     * Grab the track changes info from the passed in html string.
     * @param html the input string to extract trackchanges info from.
     * @return the html with the trackchanges info extracted.
     */
    public String extractTrackChangesData(String html) {
        // Works from the last occurrence of each tag. Without a closing tag, the start is reset to
        // -1, so nothing is cut and `_serializedChanges` becomes null.
        int tcTagStart = html.lastIndexOf("<trackchanges ");
        int tcTagEnd = html.lastIndexOf("</trackchanges>");
        if (tcTagEnd < 0) {
            tcTagStart = -1;
        } else {
            tcTagEnd += "</trackchanges>".length();
        }

        // in-case the text has been enclosed in a div, we need to also grab this when we cut
        // out the html which isn't in the actual change.
        int divStart = html.lastIndexOf("<div", tcTagStart);
        if (divStart >= 0) {
            int divEndOfStart = html.indexOf('>', divStart) + 1;
            if (divEndOfStart >= 0) {
                boolean spaceBetweenDiv = (html.substring(divEndOfStart, tcTagStart)).trim().length() == 0;
                if (spaceBetweenDiv) {
                    int divEndIndex = html.indexOf("</div>", tcTagEnd);
                    if (divEndIndex >= 0) {
                        tcTagStart = divStart;
                        tcTagEnd = divEndIndex + "</div>".length();
                    }
                }
            }
        }

        if (tcTagStart >= 0 && tcTagEnd >= 0) {
            _serializedChanges = html.substring(tcTagStart, tcTagEnd);
            // We may have been surrounded with divs.
            if (_serializedChanges.startsWith("<div")) {
                // Keeps only the text between the wrapper's first '>' and its last `</div>`, so
                // the stored data is the `trackchanges` element plus any surrounding whitespace.
                _serializedChanges = _serializedChanges.substring(_serializedChanges.indexOf('>') + 1, _serializedChanges.lastIndexOf("</div>"));
            }
            html = html.substring(0, tcTagStart) + html.substring(tcTagEnd);
        }
        else {
            _serializedChanges = null;
        }
        return html;
    }

    /**
     * Takes all meta data captured while generating the HTML, and our raw content; builds a
     * complete collection of Operations and stores them locally with this operation manager.
     *
     * @param document the html document to build operations for.
     * @param customTags custom tags we expect to encounter in the serialized data.
     * @param encoding the encoding of the source document.
     *
     * @throws OperationParsingException if there is a problem parsing the input data.
     */
    public void buildOperations(HTMLDocument document, Map customTags, String encoding)
            throws OperationParsingException {

        // Existing operations are dropped first, with event 2 and a null operation. Only a
        // non-empty parse adds the batch and fires event 1.
        clearOperations();

        OperationDeserializer deserializer = new OperationDeserializer((LorvoriaHTMLDocument) document, customTags, encoding, _config);
        try {
            deserializer.parse(_serializedChanges);
            Collection operations = deserializer.getOperations();
            if (!operations.isEmpty()) {
                addOperations(operations);
            }
        }
        catch (BadLocationException e) {
            // Wraps the location error in the parsing exception type, so callers handle a single
            // checked exception.
            throw new OperationParsingException(e);
        }
    }

    public void clearOperations() {
        synchronized(_operations) {
            _operations.clear();
        }
        fireAction(2, null);
    }

    /**
     * Generate the trackchanges serialization of the operations.
     * @param document the html document to generate trackchanges serialization for.
     * @param encoding the character set used for the serialization.
     * @throws javax.xml.transform.TransformerConfigurationException
     * @throws org.xml.sax.SAXException
     * @throws javax.swing.text.BadLocationException
     * @return the trackchanges serialized operation collection.
     */
    public String serializeOperations(HTMLDocument document, String encoding)
            throws TransformerConfigurationException, SAXException, BadLocationException {
        // Marker insertion edits the document before the operations are written, with the listener
        // suspended in `insertMarkers`.
        insertMarkers((LorvoriaHTMLDocument) document);

        synchronized (_operations) {
            return OperationSerializer.serializeOperations(encoding, _operations);
        }
    }

    public void dump(PrintStream stream) {
        synchronized (_operations) {
            stream.print(_operations);
        }
    }

    
    public boolean isTrackChangesEnabled() {
        return _trackChangesEnabled;
    }

    /**
     * Called if an update is made that was not in the context of the track changes manager.
     * If track changes is enabled, we just adjust any existing operations in this range.
     */
    public void insertUpdate(DocumentEvent event) {
        // Logged at warn level on every untracked insert. The end offset is start plus the event
        // length.
        log.warn("An untracked insert has been detected.");
        int startOffset = event.getOffset();
        int endOffset = startOffset + event.getLength();

        LorvoriaHTMLDocument document = (LorvoriaHTMLDocument) event.getDocument();
        adjustOffsetsForUntrackedInsert(document, startOffset, endOffset);
    }

    /**
     * Builds an insert of spaces with the inserted length, standing for text already in the
     * document; 3 characters at offset 10 give "   " covering 10 to 13. It is folded into the
     * other operations' offsets, then dropped with event 7.
     */
    public void adjustOffsetsForUntrackedInsert(LorvoriaHTMLDocument document, int startOffset, int endOffset) {
        final String content = StringUtils.createStringOfLength((endOffset - startOffset), ' ');
        InsertStringOperation insertOperation = new InsertStringOperation(startOffset, attributeSetFactory.ordered(), content, _config);
        includeEffectsOfUntrackedOperation(document, insertOperation);
        removeUntrackedOperation(insertOperation);
    }

    /**
     * This removed content which was not removed from the context of this editor.
     * We adjust our operations for the effects of this removal.
     * @param event the removed update event.
     */
    public void removeUpdate(DocumentEvent event) {
        log.warn("An untracked remove has been detected.");
        int startOffset = event.getOffset();
        int endOffset = startOffset + event.getLength();
        adjustOffsetsForUntrackedRemove((LorvoriaHTMLDocument) event.getDocument(), startOffset, endOffset);
    }

    /**
     * `applyChanges` does nothing and `isApplied` is true because the text is already gone from
     * the document. Only the shift in the other operations' offsets is wanted.
     */
    public void adjustOffsetsForUntrackedRemove(LorvoriaHTMLDocument document, int startOffset, int endOffset) {
        final RemoveOperation removeOperation = new RemoveOperation(startOffset, endOffset, Collections.EMPTY_MAP, _config) {
            public boolean applyChanges(LorvoriaHTMLDocument document) throws BadLocationException { return false; }
            public boolean isApplied() { return true; }
        };
        includeEffectsOfUntrackedOperation(document, removeOperation);
        removeUntrackedOperation(removeOperation);
    }

    /**
     * Stamps the author, adds the operation (event 1) and transforms with merging. When tracking
     * is off, it is removed again (event 2). A `BadLocationException` is logged, not rethrown, so
     * the caller carries on.
     */
    private void includeEffectsOfUntrackedOperation(LorvoriaHTMLDocument document, InternalOperation insertOperation) {
        try {
            insertOperation.setAuthor(_username);
            addOperation(insertOperation);
            transformInclude(document, insertOperation, true);
            if (!_trackChangesEnabled) {
                removeOperation(insertOperation);
            }
        }
        catch (BadLocationException e) {
            // If this happens the operations HAVE get out of whack.
            log.error("Insert event triggered bad location exception. Track changes information may be inconsistent.", e);
        }
    }

    
    /**
     * Attribute changes are ignored; only inserts and removes move operation offsets.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    
    /**
     * Configured colours take precedence: once both are set, every operation is coloured by its
     * kind, not by its author.
     */
    public Color getColorForUser(Operation operation) {
        return deleteAndChangeColorsDefined() ? getColorForOperation(operation) : getColorForUser(operation.getAuthor());
    }

    private boolean deleteAndChangeColorsDefined() {
        return _removeColor != null && _changeColor != null;
    }

    /**
     * Any operation that is not a `RemoveOperation` gets the change colour.
     */
    private Color getColorForOperation(Operation operation) {
        if(operation instanceof RemoveOperation) {
            return _removeColor;
        }
        
        return _changeColor;
    }

    
    /**
     * Assigns colours lazily in first-seen order. `HashMap` accepts a null key, so all operations
     * without an author share one colour.
     */
    public Color getColorForUser(String author) {
        Color userColor = (Color) _userColorMap.get(author);
        if (userColor == null) {
            userColor = getNextUserColor();
            _userColorMap.put(author, userColor);
        }
        return userColor;
    }

    /**
     * Round-robin: the index wraps to 0 after the last palette entry.
     */
    private Color getNextUserColor() {
        final Color nextUserColor = USER_COLORS[_nextUserColorIndex];
        _nextUserColorIndex++;
        if (_nextUserColorIndex >= USER_COLORS.length) {
            _nextUserColorIndex = 0;
        }
        return nextUserColor;
    }

    /**
     * Positions are stored before the apply pass and the marker insertion change the document.
     * Both run with the listener suspended.
     */
    void insertMarkers(LorvoriaHTMLDocument document) throws BadLocationException {
        removeDocumentListener(document);

        try {
            Collection operations = getOperations();
            storeMarkerPositions(document, operations);
            insertMarkers(document, operations);
        }
        finally {
            addDocumentListener(document);
        }
    }

    public static void insertMarkers(LorvoriaHTMLDocument document, Collection operations) throws BadLocationException {
        synchronized (operations) {
            changeDocumentModelSoThatAllOperationAppliedWithoutChangingOperationAppliedState(document, operations);
            insertMarkerForAllOperations(document, operations);
        }
    }

    /**
     * Applies every operation's changes to the document, then restores each operation's own
     * applied flag. The markers are placed against a fully applied model, while accept and reject
     * still see the original state.
     */
    private static void changeDocumentModelSoThatAllOperationAppliedWithoutChangingOperationAppliedState(LorvoriaHTMLDocument document, Collection operations) throws BadLocationException {
        for (final Object operationObject : operations) {
            final com.lorvoria.editlive.java2.editor.operation.SerializableOperation operation =
                    (com.lorvoria.editlive.java2.editor.operation.SerializableOperation) operationObject;
            boolean isApplied = operation.isApplied();
            operation.applyChanges(document);
            operation.setApplied(isApplied);
        }
    }

    private static void insertMarkerForAllOperations(LorvoriaHTMLDocument document, Collection operations) throws BadLocationException {
        for (final Object operationObject : operations) {
            final com.lorvoria.editlive.java2.editor.operation.SerializableOperation operation =
                    (com.lorvoria.editlive.java2.editor.operation.SerializableOperation) operationObject;
            operation.insertMarkers(document);
        }
    }

    /**
     * Locks on the collection it is given, which in the instance path is the unmodifiable view,
     * not `_operations` itself.
     */
    public static void storeMarkerPositions(LorvoriaHTMLDocument document, Collection operations) throws BadLocationException {
        synchronized (operations) {
            for (final Object operationObject : operations) {
                final com.lorvoria.editlive.java2.editor.operation.SerializableOperation operation =
                        (com.lorvoria.editlive.java2.editor.operation.SerializableOperation) operationObject;
                operation.storeMarkerPositions(document);
            }
        }
    }

    
    /**
     * The increment offsets the decrement in `addDocumentListener`. From a count of 0 the listener
     * is attached at once. While a suspension is open, the count stays above zero and the pending
     * `finally` attaches it later.
     */
    public void listenForUntrackedChanges(LorvoriaHTMLDocument htmlDoc) {
        _removedListenerCount++;
        addDocumentListener(htmlDoc);
    }

    
    public void addOperationChangeListener(OperationListener listener) {
        _actionListeners.add(listener);
    }

    
    public void removeOperationChangeListener(OperationListener listener) {
        _actionListeners.remove(listener);
    }

    /**
     * A fresh `OperationEvent` is built per listener, on the caller's thread. The IDs fired here
     * are: 1 add, 2 remove or clear, 3 accept, 4 reject, 5 accept all, 6 reject all and 7
     * untracked removal.
     */
    private void fireAction(int actionID, Operation operation) {
        for (final Object o : _actionListeners) {
            OperationListener listener = (OperationListener) o;
            listener.operationChangeEvent(new OperationEvent(actionID, operation));
        }
    }

    
    /**
     * Works from the last element backward; each accept removes its operation with event 2. The
     * loop re-reads `_operations` each time, so it sees any set assigned by `transformInclude`.
     * One event 5 follows at the end.
     */
    public void acceptAllChanges(HTMLDocument document) throws BadLocationException {
        synchronized (_operations) {
            while (!_operations.isEmpty()) {
                acceptOrReject(true, (InternalOperation) _operations.last(), document);
            }
        }
        fireAction(5, null);
    }

    
    /**
     * Same backward loop as accept-all, undoing each operation, then one event 6.
     */
    public void rejectAllChanges(HTMLDocument document) throws BadLocationException {
        synchronized (_operations) {
            while (!_operations.isEmpty()) {
                acceptOrReject(false, (InternalOperation) _operations.last(), document);
            }
        }
        fireAction(6, null);
    }

    
    /**
     * Narrows the operation to the overlap with [startOffset, endOffset). For an operation
     * covering 10 to 30: (5, 20) splits at 20 and keeps the left part; (15, 40) splits at 15 and
     * keeps the right part; (15, 20) splits at 15, then splits that right part at 20, giving 15 to
     * 20; (5, 40) returns the operation unchanged.
     */
    public Operation getPortion(InternalOperation internalOperation, LorvoriaHTMLDocument document, int startOffset, int endOffset) {
        InternalOperation newOp = internalOperation;
        int startAffectedRange = internalOperation.getStartAffectedRange();
        int endAffectedRange = internalOperation.getEndAffectedRange();
        if (startOffset <= startAffectedRange && endOffset < endAffectedRange) {
            newOp = getLeftSide(internalOperation, document, endOffset);
        }
        else if (startOffset > startAffectedRange && endOffset >= endAffectedRange) {
            newOp = getRightSide(internalOperation, document, startOffset);
        }
        else if (startOffset > startAffectedRange && endOffset < endAffectedRange) {
            newOp = getRightSide(internalOperation, document, startOffset);
            newOp = getLeftSide(newOp, document, endOffset);
        }
        return newOp;
    }


    
    /**
     * A reversed range throws. An empty range is removed when any operation reported by
     * `affectsRange` at that point is a `RemoveOperation`.
     */
    public boolean isRemoved(int startOffset, int endOffset) {
        if (startOffset > endOffset) {
            throw new IllegalStateException("Start offset (" + startOffset + ") is after end offset (" + endOffset + ')');
        }

        if (startOffset == endOffset) {
            final Collection operations = getOperationsInRange(startOffset, endOffset);
            for (final Object operation : operations) {
                if (operation instanceof RemoveOperation) {
                    return true;
                }
            }
            return false;
        }
        else {
            // Trims the query from each end by every removal covering that end; the query is
            // removed when nothing is left. With a removal at 3 to 8: the query 4 to 6 becomes
            // start 8 and end 3, so it is true. The query 1 to 6 becomes start 1 and end 3, so it
            // is false. A removal strictly inside the query trims neither end.
            synchronized (_operations) {
                for (Iterator iterator = _operations.iterator(); iterator.hasNext();) {
                    final Object operationObject = iterator.next();
                    final Operation op = (Operation) operationObject;
                    if (op instanceof RemoveOperation) {
                        if (op.getStartAffectedRange() <= startOffset) {
                            startOffset = Math.max(op.getEndAffectedRange(), startOffset);
                        }
                        if (op.getEndAffectedRange() >= endOffset) {
                            endOffset = Math.min(op.getStartAffectedRange(), endOffset);
                        }
                    }
                }
                return startOffset >= endOffset;
            }
        }
    }

    /**
     * Returns the first piece of the split at `endOffset`, or the original operation when the
     * split produced only one piece.
     */
    private InternalOperation getLeftSide(InternalOperation internalOperation, LorvoriaHTMLDocument document, int endOffset) {
        InternalOperation newOp = internalOperation;
        List splitOps = getSplitAndUpdate(internalOperation, document, endOffset);
        if (splitOps.size() > 1) {
            newOp = (InternalOperation) splitOps.get(0);
        }
        return newOp;
    }

    /**
     * Returns the second piece of the split at `startOffset`, or the original operation when
     * nothing was split.
     */
    private InternalOperation getRightSide(InternalOperation internalOperation, LorvoriaHTMLDocument document, int startOffset) {
        InternalOperation newOp = internalOperation;
        List splitOps = getSplitAndUpdate(internalOperation, document, startOffset);
        if (splitOps.size() > 1) {
            newOp = (InternalOperation) splitOps.get(1);
        }
        return newOp;
    }

    /**
     * A single piece leaves the set untouched. Otherwise the pieces are sorted and replace the
     * original under one lock hold, firing event 2 and then one event 1 with a null operation.
     */
    List getSplitAndUpdate(InternalOperation internalOperation, LorvoriaHTMLDocument document, int offset) {
        List splitOps = new ArrayList(internalOperation.split(document, offset));
        if (splitOps.size() == 1) {
            return splitOps;
        }
        Collections.sort(splitOps, OperationComparator.INSTANCE);
        synchronized (_operations) {
            removeOperation(internalOperation);
            addOperations(splitOps);
        }
        return splitOps;
    }

    public String getUsername() {
        return _username;
    }

    
    /**
     * Records text already present as an applied insert with empty content and the given length.
     * When tracking is on, it stays in the set, since this path never calls
     * `removeUntrackedOperation`.
     */
    public Operation addInsertedRange(LorvoriaHTMLDocument document, int startOffset, int endOffset) {
        final InsertStringOperation op = new InsertStringOperation(startOffset, attributeSetFactory.ordered(), "", _config);
        op.setAffectedLength(endOffset - startOffset);
        op.setApplied(true);
        includeEffectsOfUntrackedOperation(document, op);
        return op;
    }

    public XMLConfig getConfig() {
        return _config;
    }

    // Returns the text without the portions covered by remove operations.
    public String excludeRemovedWords(final int offset, String text) {
        // Operations are walked in reverse-comparator order, and each delete index is measured
        // from the original `offset`.
        Collection operations = getOperationsInRange(offset, offset + text.length());
        Collection reverseOperations = new TreeSet(new OperationComparator.ReverseOperationComparator());
        reverseOperations.addAll(operations);
        operations = reverseOperations;

        StringBuffer t = new StringBuffer(text);


        for (final Object operation : operations) {
            Operation op = (Operation) operation;
            if (op instanceof RemoveOperation) {
                // Clips each removal to the word's span. With offset 100 and a 10-character text,
                // a removal from 95 to 103 clips to 100 to 103 and deletes indices 0 to 3. A
                // zero-width clip is skipped.
                final int startOffsetInWord = Math.max(offset, op.getStartAffectedRange());
                final int endOffsetInWord = Math.min(offset + text.length(), op.getEndAffectedRange());
                if (startOffsetInWord == endOffsetInWord) {
                    continue;
                }
                try {
                    t.delete(startOffsetInWord - offset, endOffsetInWord - offset);
                }
                catch (StringIndexOutOfBoundsException e) {
                    // An out-of-range delete is logged and that removal is skipped; the rest are
                    // still applied.
                    log.error("Failed to exclude removed portions of word", e);
                }
            }
        }

        return t.toString();
    }
}

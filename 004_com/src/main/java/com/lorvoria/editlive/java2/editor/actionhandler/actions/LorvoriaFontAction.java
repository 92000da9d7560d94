/*
 * A dropdown for font face, font size or paragraph style, chosen by the type passed to
 * FontConfigReader. Sub-items come from the reader; for STYLE they come from AvailableStylesMap,
 * preceded by a clear-formatting entry when not in code view. raiseEvent tracks code view and the
 * value at the cursor, and updateSelectedValue marks matching entries selected or, when none
 * matches, shows the cursor value as a temporary first entry. Document styles arriving with event
 * 8 are filtered into _documentStyles and pushed to the styles map, and event 6 empties them
 * again.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.formatting.FontConfigReader;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.styles.AvailableStylesMap;
import com.lorvoria.editlive.java2.editor.styles.TagStyleTypes;
import com.lorvoria.editlive.java2.editor.styles.UpdatingStyleAction;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.text.Element;

public class LorvoriaFontAction extends LorvoriaAction implements EventListener {
    private final Log log = LogFactory.getLog(LorvoriaFontAction.class);
    private final FontConfigReader _reader;
    /**
     * Cursor value with no matching entry; while set and non-empty, getSubItems puts an action for
     * it first.
     */
    private String _temporaryValue;
    /**
     * Cached action for _temporaryValue, rebuilt only when its "value" differs from the current
     * temporary value.
     */
    private LorvoriaAction _temporaryAction;
    private boolean _inCodeView;

    private final List _documentStyles = new ArrayList();
    private final boolean _xmlOutput;
    AvailableStylesMap _availableStyles;
    private LorvoriaAction _clearFormatting;
    /**
     * Starts as "", so a first update whose value is "" returns early without changing the
     * selection.
     */
    private String _currentlySelectedValue = "";

    private static final long serialVersionUID = -1112415865111727597L;

    public LorvoriaFontAction(EditorCommandHandler edCommand, int type, EventListener listener, Icon removeFormattingIcon) {
        _xmlOutput = edCommand.getConfig().isXMLOutput();
        _reader = new FontConfigReader(edCommand, type, listener);
        // Only type STYLE creates _availableStyles and _clearFormatting. Every later use of them is
        // behind a type STYLE check, because they stay null for the other types.
        if (type == FontConfigReader.STYLE) {
            putValue("border", Boolean.TRUE);
            _availableStyles = new AvailableStylesMap(_reader);

            _clearFormatting = new LorvoriaAction(Languages.getString(333), removeFormattingIcon);

            _clearFormatting.putValue("border", Boolean.TRUE);
            _clearFormatting.putValue("fontface", new Font (null, Font.PLAIN, 13));
            // Clear formatting fires event 104 with a null string to the listener given to the
            // constructor.
            final EventFiringActionListener eventFiringActionListener = new EventFiringActionListener(104, null, -1);
            eventFiringActionListener.addEventListener(listener);
            _clearFormatting.addActionListener(eventFiringActionListener);

            edCommand.registerEditorListener(new EventListener() {
                public void raiseEvent(TextEvent event) {
                    // Event 6 empties the document styles, pushes the empty list to the styles map
                    // and fires "cleanup".
                    if (event.getActionCommand() == 6) {
                        _documentStyles.clear();
                        _availableStyles.updateDocumentStyles(_documentStyles);
                        firePropertyChange("cleanup", null, null);
                    }
                }
            });
        }
    }


    public List getSubItems() {
        final List items = new ArrayList();

        // A null or empty temporary value adds no extra entry.
        if (_temporaryValue != null && !"".equals(_temporaryValue)) {
            if (_temporaryAction == null || !_temporaryValue.equals(_temporaryAction.getValue("value"))) {
                _temporaryAction = _reader.createAction(_temporaryValue, _temporaryValue);
                _temporaryAction.setSelected(true);
            }
            // In code view the temporary style entry is told to bypass formatting.
            if (_temporaryAction instanceof UpdatingStyleAction) {
                ((UpdatingStyleAction) _temporaryAction).bypassFormatting(_inCodeView);
            }
            items.add(_temporaryAction);
        }

        // Only STYLE has _availableStyles; the other types list the reader's entries from index 0
        // to getSize() - 1.
        if (_reader.getType() == FontConfigReader.STYLE) {
            if (!_inCodeView) {
                items.add(getClearFormattingAction());
            }
            _availableStyles.addAllItemsTo(items);
        }
        else {
            for (int i = 0; i < _reader.getSize(); i++) {
                items.add(_reader.getElementAt(i));
            }
        }

        return items;
    }

    private LorvoriaAction getClearFormattingAction() {
        return _clearFormatting;
    }

    private String normalizeSize(String value) {
        // A single digit from 1 to 7 maps to a CSS size keyword, e.g. "3" becomes "small"; "0",
        // "8", "12" or a keyword come back unchanged.
        if (value.length() == 1 && Character.isDigit(value.charAt(0))) {
			try {
                int val = Integer.parseInt(value);
                switch (val) {
                    case 1: return "xx-small";
                    case 2: return "x-small";
                    case 3: return "small";
                    case 4: return "medium";
                    case 5: return "large";
                    case 6: return "x-large";
                    case 7: return "xx-large";
                }
            } catch (NumberFormatException e) {
                log.debug("Expected font size to be a number but it wasn't.", e);
            }
        }
        return value;
    }

    /**
     * Events 30 and 29 switch code view for every type; a type-specific event is then handled as
     * well.
     */
    public void raiseEvent(TextEvent e) {
        if (e.getActionCommand() == 30) {
            setCodeView(true);
        } else if (e.getActionCommand() == 29) {
            setCodeView(false);
        }
        if (_reader.getType() == FontConfigReader.SIZE && e.getActionCommand() == 20) {
            updateSelectedFontSize(e);
        }
        else if (_reader.getType() == FontConfigReader.FACE && e.getActionCommand() == 22) {
            updateSelectedFontFace(e);
        } else if (_reader.getType() == FontConfigReader.STYLE) {
            switch (e.getActionCommand()) {
                case 8:
                    populateStylesCombo(e);
                    break;
                case 21:
                    updateSelectedStyle(e);
                    break;
                case 207:
                    // A null extra object also goes through, which passes null as the current
                    // element.
                    if (e.getExtraObject() == null || e.getExtraObject() instanceof Element) {
                        _availableStyles.updateCurrentElement((Element)e.getExtraObject());
                    }
                    break;
            }
        }
    }

    void setCodeView(boolean codeView) {
        _inCodeView = codeView;
        if (_reader.getType() == FontConfigReader.STYLE) {
            _availableStyles.setInCodeView(codeView);
        }
    }

    private void updateSelectedStyle(TextEvent e) {
        String newValue = e.getExtraString();

        updateSelectedValue(newValue);
    }

    private void updateSelectedFontFace(TextEvent e) {
        String newValue = e.getExtraString();
        // With no face at the cursor, "Times New Roman" is taken as the value.
        if (newValue == null) newValue = "Times New Roman";
        updateSelectedValue(newValue);
    }

    private void updateSelectedFontSize(TextEvent e) {
        String newValue = e.getExtraString();
        // With no size at the cursor, "small" is taken, which normalizeSize leaves as is.
        if (newValue == null) {
            newValue = "small";
        }

        newValue = normalizeSize(newValue);
        updateSelectedValue(newValue);
    }

    private void updateSelectedValue(String styleAtCursor) {
        // Null-safe equality check; repeating the current value fires no events.
        if (styleAtCursor == null ? _currentlySelectedValue == null : styleAtCursor.equals(_currentlySelectedValue)) {
            return;
        }

        _currentlySelectedValue = styleAtCursor;

        String oldTemporaryValue = _temporaryValue;
        // Cleared so that getSubItems lists only real entries while matching, then restored right
        // after the loop.
        _temporaryValue = null;
        boolean foundEntry = false;
        for (Object o : getSubItems()) {
            LorvoriaAction action = (LorvoriaAction) o;
            String value = (String) action.getValue("value");
            if (_reader.getType() == FontConfigReader.SIZE) {
                // Menu sizes are normalised like the cursor value, so a menu value "3" matches
                // "small" at the cursor.
                value = normalizeSize(value);
            }
            if (isThereAMatchingStyleInTheMenu(styleAtCursor, value)) {
                action.setSelected(true);
                foundEntry = true;
            } else {
                action.setSelected(false);
            }
        }

        _temporaryValue = oldTemporaryValue;

        // No match and a new value: it becomes the temporary entry and "subitems" is fired. A
        // match clears the temporary entry. No match with an unchanged temporary value keeps it.
        if (!foundEntry && (_temporaryValue == null || !_temporaryValue.equals(styleAtCursor))) {
            _temporaryValue = styleAtCursor;
            firePropertyChange("subitems", null, null); // to force the repaint.
        } else if (foundEntry) {
            _temporaryValue = null;
        }

        firePropertyChange("selected", Boolean.FALSE, Boolean.TRUE);
    }

    /**
     * Either the two values are equal ignoring case, or their class parts (dot included) match and
     * the menu value has no tag or the same tag. For example ".note" matches "div.note", but
     * "p.note" does not match "div.note".
     */
    private boolean isThereAMatchingStyleInTheMenu(String valueAtCursor, String value) {
        if (valueAtCursor != null && value != null && valueAtCursor.equalsIgnoreCase(value)) {
            return true;
        } else if (value != null) {
            final String tagName = getTagName(value);
            final String className = getClassName(value);
            if (valueAtCursor != null) {
                String cursorClassName = getClassName(valueAtCursor);
                if (className != null && className.equalsIgnoreCase(cursorClassName)) {
                    return (tagName == null || tagName.equalsIgnoreCase(getTagName(valueAtCursor)));
                }
            }
        }
        return false;
    }

    public boolean getInCodeView() {
        return _inCodeView;
    }

    private String getClassName(String value) {
        if (value.indexOf('.') > -1) {
            // The class part keeps its dot: "p.note" gives ".note", and "p" gives null.
            return value.substring(value.indexOf('.'));
        } else {
            return null;
        }
    }

    private String getTagName(String value) {
        // A dot at index 0 means there is no tag: "p.note" gives "p", while ".note" and "p" give
        // null.
        if (value.indexOf('.') > -1 && value.indexOf('.') != 0) {
            return value.substring(0, value.indexOf('.'));
        } else {
            return null;
        }
    }

    private void populateStylesCombo(TextEvent e) {
        _documentStyles.clear();

        // The extra object is cast to a List whose items are cast to String; the old list is
        // cleared before it is rebuilt.
        List sStyles = (List) e.getExtraObject();
        for (Object o : sStyles) {
            String sStyle = (String) o;
            addStyle(sStyle);
        }
        _availableStyles.updateDocumentStyles(_documentStyles);
    }

    private void addStyle(String sStyle) {
        String name = sStyle;
        // Names are lowercased unless output is XML, while the original string is passed on as the
        // action's second argument.
        if (!_xmlOutput) name = name.toLowerCase();
        UpdatingStyleAction action = (UpdatingStyleAction) _reader.createAction(name, sStyle);
        // Only styles with a class (a dot) or whose tag is an ETag go on to the allow-list check.
        if (sStyle.indexOf('.') != -1 || action.getTag() instanceof ETag) {
            addStyle(action);
        }
    }

    /**
     * Adds the given style action to the document styles, if its tag is allowed in the style list.
     *
     * @param action to add.
     */
    private void addStyle(final UpdatingStyleAction action) {
        // Final filter: tags not allowed in the style list are dropped from the document styles.
        if (TagStyleTypes.isAllowedInStyleList(action.getTag())) {
            _documentStyles.add(action);
        }
    }
}

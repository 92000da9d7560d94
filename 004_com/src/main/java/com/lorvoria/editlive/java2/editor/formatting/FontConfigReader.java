/*
 * Builds the fixed list of entries for a style, font-face or font-size combo box and acts as both
 * its ComboBoxModel and its ListSelectionModel. The constructor reads the "explicit" flag and then
 * fills the list once. Entries come from the config list for the chosen type, or else from the
 * first matching toolbar combo box. Each entry becomes a LorvoriaAction: its NAME is the display
 * text, its "value" is the config name, and it may carry a preview font. Selection is a single
 * index; every change to it is pushed to the registered selection listeners.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.styles.UpdatingStyleAction;
import com.lorvoria.editlive.java2.editor.ui.ElementNamer;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Node;

/**
 * Reads the font configuration from the editlive configuration file
 * allowing a simple restricted model for a combo box that contains
 * different values to be made for font sizes/faces or styles.
 */

public class FontConfigReader implements ComboBoxModel, ListSelectionModel {

    private static final Log log = LogFactory.getLog(FontConfigReader.class);

    /**
     * Selects the config path, the toolbar combo box name and the kind of action built. Any other
     * value makes read and createAction throw IllegalStateException.
     */
    public static final int STYLE   = 0;
    public static final int FACE    = 1;
    public static final int SIZE    = 2;
    
    private final XMLConfig _config;
    private final int       _type;
    /**
     * True only when the styles node has an explicit attribute of exactly "true". A different
     * case, a missing attribute or a missing node leave it false.
     */
    private       boolean   _explicit;
    
    /**
     * Null only while the constructor runs. read leaves it at least an empty array, so getSize and
     * getElementAt never see null.
     */
    private LorvoriaAction[] _values;
    /**
     * -1 means nothing is selected.
     */
    private int _selectedIndex = -1;
    private final List _listSelectionListeners = new ArrayList();
    
    private final EventListener _listener;
    private final EditorCommandHandler _edCommand;
    
    private final ElementNamer _elNamer;

    private static final String SYMBOL_FONT = "Symbol";
        
    /**
     * Every field that read and createAction use is assigned before parseExplicit and read run, so
     * this order of statements has to stay.
     */
    public FontConfigReader(EditorCommandHandler edCommand, int type, EventListener listener) {
        _edCommand = edCommand;
        _config = edCommand.getConfig();
        _type = type;
        _listener = listener;
        _elNamer = edCommand.getElementNamer();
        parseExplicit();
        read();
    }
    
    private void parseExplicit() {
        Node node = _config.getNodeFor("wysiwygEditor.styles");
        if (node != null) {
            Node attribute = node.getAttributes().getNamedItem("explicit");
            if (attribute != null) {
                _explicit = "true".equals(attribute.getNodeValue());
            }
        }        
    }

    public int getType() {
        return _type;
    }

    private void read() {
        // Choose the path in the config.
        String path;
        // The same type switch appears in readFromToolbar and createAction, so a new type must be
        // added to all three.
        switch (_type) {
            case STYLE:
                path = "wysiwygEditor.styles";
                break;
            case FACE:
                path = "wysiwygEditor.fonts.faces";
                break;
            case SIZE:
                path = "wysiwygEditor.fonts.sizes";
                break;
            default:
                throw new IllegalStateException("Invalid type for font config reader.");
        }
        
        // Grab the values from the config (if there are any).
        List items = _config.getList(path);
        // A null or empty list falls through to the toolbar search. Each map supplies the "name"
        // and "text" keys, and array order follows config order.
        if ((items != null) && (!items.isEmpty())) {
            _values = new LorvoriaAction[items.size()];
            
            int pos = 0;
            for (Iterator i = items.iterator(); i.hasNext(); pos++) {
                Map item = (Map)i.next();
                String name = (String) item.get("name");
                String text = getText(name, (String)item.get("text"));

                addToMapIfStyle(name, text);
                _values[pos] = createAction(name, text);
            }
        } else {
            // Nothing set in the config? Lets see if we can pull
            // something from the editor toolbar.
            readFromToolbar();
        }
                
        // Stays null when neither the config nor any toolbar supplies entries; an empty array lets
        // the model report size 0.
        if (_values == null) {
            _values = new LorvoriaAction[0];
        }
        
    }
    
    /**
     * Face and size entries replace a null or empty text with the name: name "Arial" with text ""
     * gives "Arial". Style entries keep the null or empty text.
     */
    private String getText(String name, String text) {
        // If the text is not set in the config, then fall back to name,
        // except if this FontConfigReader is of TYPE STYLE.
        if ((getType() != STYLE) && ((text == null) || ("".equals(text)))) {
            text = name;
        }
        return text;
    }
    
    private void readFromToolbar() {
        String itemName;
        switch (_type) {
            case STYLE:
                itemName = "style";
                break;
            case FACE:
                itemName = "face";
                break;
            case SIZE:
                itemName = "size";
                break;
            default:
                throw new IllegalStateException("Invalid type for font config reader.");
        }
        
        ConfigItem root = _config.getRootConfigItem();
        ConfigItem toolbarsElement = root.getFirstChildItem("toolbars");
        
        if (toolbarsElement != null) {
            Iterator toolbars = toolbarsElement.getAllChildItems().iterator();
            // Stops at the first toolbar whose matching combo box sets _values. A matching box
            // with no children still sets an empty array and ends the search.
            while (toolbars.hasNext() && (_values == null)) {
                readComboBoxesFromToolbar(itemName, (ConfigItem)toolbars.next());
            }
        }
        
    }

    private void readComboBoxesFromToolbar(String itemName, ConfigItem bar) {
        Iterator comboBoxes = bar.getChildItems("toolbarComboBox").iterator();
        // Only the first matching combo box on this toolbar is read, because _values stops the
        // loop.
        while (comboBoxes.hasNext() && (_values == null)) {
            ConfigItem curComboBox = (ConfigItem) comboBoxes.next();

            String comboName = curComboBox.getSetting("name");
            if (matchesComboName(itemName, comboName)) {
                List result = readComboBox(curComboBox);
                _values = (LorvoriaAction[]) result.toArray(new LorvoriaAction[result.size()]);
            }
        }        
    }
    
    /**
     * Matching ignores case and also accepts the "tlb" prefix, so "size" matches both "Size" and
     * "tlbSize". A null comboName matches neither form.
     */
    private boolean matchesComboName(String itemName, String comboName) {
        // We used to name combo boxes in a certain way. This oldNamingStyle
        // still crops up in some config file examples.
        if (itemName.equalsIgnoreCase(comboName)) {
            return true;
        }
        
        String oldNamingStyle = new StringBuffer().append("tlb").append(itemName).toString();
        return (oldNamingStyle.equalsIgnoreCase(comboName));        
    }
    
    /**
     * Each child item becomes one action, in document order, using the same text fallback and
     * style naming as the config path.
     */
    private List readComboBox(ConfigItem curComboBox) {
        List result = new ArrayList();
        for (Iterator i = curComboBox.getAllChildItems().iterator(); i.hasNext();) {
            ConfigItem child = (ConfigItem)i.next();
            String name = child.getSetting("name");
            String text = getText(name, child.getSetting("text"));

            addToMapIfStyle(name, text);
            LorvoriaAction entry = createAction(name, text);
                        
            result.add(entry);
        }
        return result;        
    }
    
    
    /**
     * Registers the display text for a style name with the element namer; face and size entries,
     * and styles with no text, are not registered.
     */
    private void addToMapIfStyle(String name, String text) {
        if ((_type == STYLE) && (text != null) && (text.length() > 0)) {
            _elNamer.putName(name, text);
        }        
    }
    
    /**
     * The listeners built here are wired to the action only when a listener was passed to the
     * constructor. Without one, the actions still carry their name, value and preview font but
     * report nothing.
     */
    public LorvoriaAction createAction(String name, String text) {
        LorvoriaAction action = new LorvoriaAction();
        EventFiringActionListener listener;
        switch (_type) {
            case STYLE:
                // The name "IS_STYLE_HEADING" gets its action from the UpdatingStyleAction factory
                // and a listener that carries an empty string. Every other style gets a new
                // UpdatingStyleAction marked with "border", and its listener carries the action
                // itself.
                if (name.equals("IS_STYLE_HEADING")) {
                    action = UpdatingStyleAction.createStyleHeadingAction();
                    listener = new EventFiringActionListener(
                            76, "", -1);                    
                } else {
                    action = new UpdatingStyleAction(_edCommand);
                    action.putValue("border", Boolean.TRUE);
                    
                    listener = new EventFiringActionListener(76, action, -1);                    
                }
 
                // The listener may be null.
                if (_listener != null) {
                    action.addActionListener(listener);
                    listener.addEventListener(_listener);
                }
                break;
            case FACE:
                determineFont(action, name);
                
                // The listener may be null.
                if (_listener != null) {
                    listener = new EventFiringActionListener(75, name, -1);
                    action.addActionListener(listener);
                    listener.addEventListener(_listener);
                }                
                break;
            case SIZE:
                // The listener may be null.
                if (_listener != null) {
                    int value = -1;
                    // Only a single-digit name yields a number: "3" gives 3, while "12" or "+1"
                    // keep -1. The listener always carries the raw name as well.
                    if ((name.length() == 1) && (Character.isDigit(name.charAt(0)))) {
                        try {
                            value = Integer.parseInt(name);
                        } catch (NumberFormatException e) {
                            log.debug("Failed to parse font size as a number.", e);
                        }
                    }
                    
                    listener = new EventFiringActionListener(74, name, value);
                    action.addActionListener(listener);
                    listener.addEventListener(_listener);
                }
                break;
            default:
                throw new IllegalStateException("Invalid type for font config reader.");
        }
        
        // NAME is what the combo box shows; "value" holds the config name that getActualValueAt
        // returns. For styles with no text, NAME is null.
        action.putValue(Action.NAME, text);
        action.putValue("value", name);        
        
        return action;
    }
    
    /**
     * A comma-separated face such as "Arial, Helvetica" is tried token by token. It stops at the
     * first font whose name or family and the trimmed token contain one another. If no token
     * passes, the font from the last token is kept, which is null when that token is Symbol. A
     * single face is used with no check, and a null result leaves "fontface" unset.
     */
    private void determineFont(LorvoriaAction action, String face) {
        if (face != null) {
            Font newFont = null;
            StringTokenizer tok = new StringTokenizer(face, ",", false);

            if (tok.countTokens() > 1) {
                String font;
                while (tok.hasMoreTokens()) {
                    font = tok.nextToken().trim();
                    newFont = createFont(font);
                    if ((newFont != null) && (
                            (newFont.getFontName().contains(font)) ||
                            (font.contains(newFont.getFontName())) ||
                            (newFont.getFamily().contains(font)) || 
                            (font.contains(newFont.getFamily())))) {
                        break;
                    }
                }
            } else {
                newFont = createFont(face);
            }

            if (newFont != null) {
                action.putValue("fontface", newFont);
            }
        }        
    }

    /**
     * Preview fonts are plain 14 point; "Symbol", in any case, gives null, so it gets no preview.
     */
    private Font createFont(String font) {
        return (useSpecifiedFont(font) ? (new Font(font, Font.PLAIN, 14)) : null);
    }

    private boolean useSpecifiedFont(String font) {
        return !(font.equalsIgnoreCase(SYMBOL_FONT));
    }
    
    /*
     * Combo Box Model
     */
    
    public Object getSelectedItem() {
        return getSelectedIndex() == -1 ? null : getElementAt(getSelectedIndex());
    }

    /**
     * Matches with equals against the stored actions. The index is first set to -1, so listeners
     * hear -1 and then the match, and an item not in the list leaves the selection at -1.
     */
    public void setSelectedItem(Object anItem) {
        if (anItem != null) {
            setSelectedIndex(-1);
            for (int i = 0; i < getSize(); i++) {
                if (anItem.equals(getElementAt(i))) {
                    setSelectedIndex(i);
                    return;
                }
            }
        } else {
            setSelectedIndex(-1);
        }
    }

    public int getSize() {
        return _values.length;
    }

    public Object getElementAt(int index) {
        return _values[index];
    }

    public String getActualValueAt(int index) {
        return (String)_values[index].getValue("value");
    }
    
    /**
     * Listeners are not stored and the list never changes after construction, so no ListDataEvent
     * is ever sent.
     */
    public void addListDataListener(ListDataListener l) {
        //No one cares
    }

    public void removeListDataListener(ListDataListener l) {
        //see above
    }
        
    /*
     * List Selection Model - implemented so that we
     * can notify listeners of a change of selection.
     */
    
    public int getAnchorSelectionIndex() {
        return getSelectedIndex();
    }

    public int getLeadSelectionIndex() {
        return getSelectedIndex();
    }

    public int getMaxSelectionIndex() {
        return getSelectedIndex();
    }

    public int getMinSelectionIndex() {
        return getSelectedIndex();
    }

    public int getSelectionMode() {
        return SINGLE_SELECTION;
    }

    public void clearSelection() {
        setSelectedIndex(-1);
    }

    public boolean getValueIsAdjusting() {
        return false;
    }

    public boolean isSelectionEmpty() {
        return getSelectedIndex() == -1;
    }

    public void setAnchorSelectionIndex(int index) {
        setSelectedIndex(index);
    }
    
    public void setLeadSelectionIndex(int index) {
        setSelectedIndex(index);
    }

    public void setSelectionMode(int selectionMode) {
        if (selectionMode != SINGLE_SELECTION) {
            throw new IllegalArgumentException("Only single selection mode is supported.");
        }
    }
    
    public boolean isSelectedIndex(int index) {
        return getSelectedIndex() == index;
    }
    
    /**
     * Every interval collapses to its first index, because only one index can be selected.
     */
    public void addSelectionInterval(int index0, int index1) {
        setSelectedIndex(index0);
    }
        
    public void removeIndexInterval(int index0, int index1) {
    }

    public void removeSelectionInterval(int index0, int index1) {
        clearSelection();
    }

    public void setSelectionInterval(int index0, int index1) {
        setSelectedIndex(index0);
    }

    public void insertIndexInterval(int index, int length, boolean before) {        
    }

    public void setValueIsAdjusting(boolean valueIsAdjusting) {
    }

    public void addListSelectionListener(ListSelectionListener x) {
        _listSelectionListeners.add(x);
    }

    public void removeListSelectionListener(ListSelectionListener x) {
        _listSelectionListeners.remove(x);
    }

    private int getSelectedIndex() {
        return _selectedIndex;
    }

    /**
     * Listeners are told even when the index is unchanged. The event's first and last index are
     * both the new index, and -1 is passed on as is.
     */
    private void setSelectedIndex(int selectedIndex) {
        _selectedIndex = selectedIndex;
        for (Iterator i = _listSelectionListeners.iterator(); i.hasNext();) {
            ListSelectionListener l = (ListSelectionListener) i.next();
            l.valueChanged(new ListSelectionEvent(this, _selectedIndex, _selectedIndex, false));
        }
    }

    // Gets the namer that holds the display names of style elements
    public ElementNamer getElementNamer() {
        return _elNamer;
    }

    public boolean isExplicitList() {
        return _explicit;
    }

}

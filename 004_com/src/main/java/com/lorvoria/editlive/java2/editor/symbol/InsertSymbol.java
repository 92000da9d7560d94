/*
 * A modal Swing dialog that shows a grid of symbol buttons, lets the user build up a string of
 * HTML entity references by clicking them, and hands that string back to the caller. The static
 * factory runs the constructor, which builds the content in jbInit: getItems assembles the symbol
 * list, createSymbols turns it into buttons (kept in a static cache keyed by list and clear
 * setting), and buttonPanel adds the OK, Cancel and Clear buttons. A symbol click goes through
 * actionPerformed to writeString, which appends to insertString and refreshes the preview label,
 * while Clear trims the last reference. setVisible(true) resets the text and option before
 * blocking, dispose detaches this instance's listeners from the shared panel, and callers read
 * getOption and getValue once the modal call returns.
 */
package com.lorvoria.editlive.java2.editor.symbol;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.UIUtils;
import com.lorvoria.tidy.EntityTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class InsertSymbol extends JDialog implements MouseListener, ActionListener{
    /**
     * Shared by all instances and never emptied; maps the symbol list's toString plus the clear
     * setting to a built symbol panel, so one panel is reused by every dialog opened with the same
     * configuration.
     */
    private static HashMap _cachedPanels = new HashMap();
    /**
     * The panel this instance shows; dispose needs it to detach this instance's listeners from the
     * shared buttons.
     */
    private JPanel _currentPanel = null;
    /**
     * Created in buttonPanel, which the constructor always runs, so addOkListener can be called on
     * any instance returned by the factory.
     */
    JButton _okButton;

    /**
     * Layout 1 is used by the symbol panel, 2 by the content pane and 3 by the OK/Cancel/Clear
     * panel; a cached symbol panel keeps the layout of the instance that created it.
     */
    GridBagLayout gridBaglayout1 = new GridBagLayout();
    GridBagLayout gridBaglayout2 = new GridBagLayout();
    GridBagLayout gridBaglayout3 = new GridBagLayout();

    /**
     * Shared by the Escape key binding and the Cancel button, so both paths set CANCEL_OPTION and
     * dispose.
     */
    private ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            cancelButton_actionPerformed(e);
        }
    };

    /**
     * Holds the last entity reference appended; only actionPerformed writes it.
     */
    String returnString = "";
    /**
     * Stays CANCEL_OPTION unless the OK button is pressed; setVisible(true) resets it for each
     * showing.
     */
    int option = JOptionPane.CANCEL_OPTION;

    private Font _currFont;
    /**
     * Always start followed by the picked references; getValue, actionPerformed and the cache key
     * code slice or compare by start.length(), so insertString and start must keep the same
     * prefix.
     */
    String insertString = "<html><body><font size=\"4\">";
    String start = "<html><body><font size=\"4\">";
    /**
     * Preview label; its text starts with <html>, so Swing renders the picked references as
     * characters.
     */
    JLabel textSymbolArea;
    private XMLConfig _config;

    /**
     * Private so instances come only from getSymbolDialog.
     */
    private InsertSymbol(Frame owner, Font currFont, XMLConfig config){
        super(owner);
        _config = config;
        _currFont = currFont;
        jbInit();
    }

    private void jbInit(){
        UIUtils.registerEscape(this, cancelListener);

        // if we are on a mac and jre 1.3 then do this
        if(System.getProperty("mrj.version") != null && System.getProperty("java.version").startsWith("1.3")){
            // Both fields get the same face attribute so that substring(start.length()) still cuts
            // off exactly the prefix.
            insertString = "<html><body><font size=\"4\" face=\"lucida\">";
            start = "<html><body><font size=\"4\" face=\"lucida\">";
        }
        setModal(true);
        setResizable(false);
        getContentPane().setLayout(gridBaglayout2);
        // Title text comes from the Languages string table by index.
        setTitle(Languages.getString(93));
        // check to see if there is a list of symbols in the config
        List items = getItems();
        // cached panels are keyed by the symbol list and the clear setting
        String clear = _config.getItem("wysiwygEditor.symbols.clearDialog");
        // Concatenating a null config item yields "null", so an unset clear setting and "false"
        // produce different keys and separate panels.
        String key = items.toString() + clear;
        _currentPanel = (JPanel)_cachedPanels.get(key);
        if(_currentPanel == null){
            // createSymbols already attaches this instance's listeners, so only the cached branch
            // needs adjustListeners.
            _currentPanel = createSymbols(items);
            _cachedPanels.put(key, _currentPanel);
        }else{
            // add appropriate listeners
            adjustListeners(_currentPanel, true);
        }
        // The symbol grid spans both columns of row 0; the preview and the button panel share row
        // 1.
        getContentPane().add(_currentPanel,  new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(20, 20, 14, 20), 0, 0));
        textSymbolArea = new JLabel(insertString);
        textSymbolArea.setPreferredSize(new Dimension(150,25));
        textSymbolArea.setBackground(Color.white);
        textSymbolArea.setVisible(true);
        textSymbolArea.setOpaque(true);
        getContentPane().add(textSymbolArea,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 20, 20, 10), 0, 0));
        JPanel allButtonPanel = buttonPanel();
        getContentPane().add(allButtonPanel,  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 20, 20), 0, 0));

        // Pressing Enter in the dialog fires the OK button.
        _okButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(_okButton);

        // Centres the packed dialog; for example a 1024x768 screen and a 600x400 dialog give
        // location (212, 184). The size clamped to the screen is used only to compute that
        // position.
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension InsertSymbolSize = getSize();
        if (InsertSymbolSize.height > screenSize.height) {
            InsertSymbolSize.height = screenSize.height;
        }
        if (InsertSymbolSize.width > screenSize.width) {
            InsertSymbolSize.width = screenSize.width;
        }
        setLocation((screenSize.width - InsertSymbolSize.width) / 2, (screenSize.height - InsertSymbolSize.height) / 2);
    }

    /**
     * Turns each prefixed entry into a 20x30 button showing the symbol, placing displayable ones
     * left to right, 20 per row; for example 45 displayable symbols fill rows 0 and 1 and put 5
     * buttons in row 2.
     */
    private JPanel createSymbols(List symbols) {
        // create a jpanel using grid bag and put the symbols in
        JPanel returnPanel = new JPanel();
        returnPanel.setLayout(gridBaglayout1);

        Iterator iter = symbols.iterator();
        int xCounter = 0;
        int yCounter = 0;
        Dimension dimBtn = new Dimension(20, 30);
        EntityTable entityTable = EntityTable.getDefaultEntityTable();
        while(iter.hasNext()){
            String name = (String)iter.next();
            char c;
            // Every built-in entry ends with ';'; a config entry without one takes the other
            // branch.
            if (name.endsWith(";")) {
                // Keeps the leading ampersand and drops the trailing semicolon, so start +
                // "&copy;" yields "&copy" for the lookup.
                String sEntity = name.substring(start.length(), name.length() - 1);
                c = (char)entityTable.entityCode(sEntity);
            } else {
                // A config entry such as "A" becomes start + "A", so c is 'A' and the button text
                // is rewritten to start + "&#65;", giving it the same shape as built-in entries.
                c = name.charAt(name.length()-1);
                String sEntity = "&#"+(int)c+";";
                name = start + sEntity;
            }
            // Symbols the current font cannot display get no button and leave no gap, because
            // xCounter only advances for added buttons.
            if(_currFont.canDisplay(c)) {
                // The button text is the whole HTML string, which renders the symbol;
                // actionPerformed later strips start from it.
                JButton newBtn = new JButton(name);
                newBtn.setBorder(BorderFactory.createLineBorder(Color.black));
                newBtn.setBackground(Color.white);
                // Under the Windows look and feel the content area fill is turned off and the
                // button made opaque so the white background shows.
                if (UIManager.getLookAndFeel().getName().equals("Windows")) {
                    newBtn.setContentAreaFilled(false);
                    newBtn.setOpaque(true);
                }
                newBtn.setBorderPainted(true);
                // Preferred, minimum and maximum are all 20x30 so GridBagLayout keeps every cell
                // the same size.
                newBtn.setPreferredSize(dimBtn);
                newBtn.setMinimumSize(dimBtn);
                newBtn.setMaximumSize(dimBtn);
                newBtn.addMouseListener(this);
                newBtn.addActionListener(this);
                returnPanel.add(newBtn, new GridBagConstraints(xCounter, yCounter, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                xCounter++;
    
                // if 20 icons added then move to the next line
                if (xCounter == 20) {
                    xCounter = 0;
                    yCounter++;
                }
            }
        }
        return returnPanel;
    }

    /**
     * Config symbols, each a map with a "char" key, come first; the built-in set is appended
     * unless clearDialog is "true" in any case. With no config list and clearDialog "true" the
     * result is empty and the grid has no buttons.
     */
    private List getItems(){
        List symbols = new ArrayList();
        List configSymbolList = _config.getList("wysiwygEditor.symbols");
        if ((configSymbolList != null) && (configSymbolList.size() > 0)) {
            Iterator i = configSymbolList.iterator();
            while (i.hasNext()) {
                Map itemDef = (Map)i.next();
                // need to add start string
                symbols.add(start + (String)itemDef.get("char"));
            }
        }

        if(!"true".equalsIgnoreCase(_config.getItem("wysiwygEditor.symbols.clearDialog"))){
        // Each built-in entry is start plus one reference that begins with '&' and ends with ';',
        // the shape clearString and createSymbols depend on.
        symbols.add(start + "&acute;");
        symbols.add(start + "&uml;");
        symbols.add(start + "&amp;");
        symbols.add(start + "&quot;");
        symbols.add(start + "&brvbar;");
        symbols.add(start + "&copy;");
        symbols.add(start + "&reg;");
        symbols.add(start + "&#8482;");
        symbols.add(start + "&cent;");
        symbols.add(start + "&#8364;");
        symbols.add(start + "&pound;");
        symbols.add(start + "&yen;");
        symbols.add(start + "&curren;");
        symbols.add(start + "&deg;");
        symbols.add(start + "&divide;");
        symbols.add(start + "&plusmn;");
        symbols.add(start + "&times;");
        symbols.add(start + "&cedil;");
        symbols.add(start + "&frac12;");
        symbols.add(start + "&frac14;");
        symbols.add(start + "&frac34;");
        symbols.add(start + "&lt;");
        symbols.add(start + "&gt;");
        symbols.add(start + "&laquo;");
        symbols.add(start + "&raquo;");
        symbols.add(start + "&iquest;");
        symbols.add(start + "&macr;");
        symbols.add(start + "&micro;");
        symbols.add(start + "&middot;");
        symbols.add(start + "&not;");
        symbols.add(start + "&ordf;");
        symbols.add(start + "&ordm;");
        symbols.add(start + "&para;");
        symbols.add(start + "&sect;");
        symbols.add(start + "&shy;"); //Soft Hyphen
        symbols.add(start + "&#8212;");
        symbols.add(start + "&#8211;");
        symbols.add(start + "&szlig;");
        symbols.add(start + "&sup1;");
        symbols.add(start + "&sup2;");
        symbols.add(start + "&sup3;");
        symbols.add(start + "&#8592;");
        symbols.add(start + "&#8593;");
        symbols.add(start + "&#8594;");
        symbols.add(start + "&#8595;");
        symbols.add(start + "&#8596;");
        symbols.add(start + "&#8658;");
        symbols.add(start + "&#8660;");
        symbols.add(start + "&#8704;");
        symbols.add(start + "&#8706;");
        symbols.add(start + "&#8707;");
        symbols.add(start + "&#8711;");
        symbols.add(start + "&#8712;");
        symbols.add(start + "&#8715;");
        symbols.add(start + "&#8719;");
        symbols.add(start + "&#8721;");
        symbols.add(start + "&#8730;");
        symbols.add(start + "&#8733;");
        symbols.add(start + "&#8734;");
        symbols.add(start + "&#8736;");
        symbols.add(start + "&#8743;");
        symbols.add(start + "&#8744;");
        symbols.add(start + "&#8745;");
        symbols.add(start + "&#8746;");
        symbols.add(start + "&#8747;");
        symbols.add(start + "&#8756;");
        symbols.add(start + "&#8764;");
        symbols.add(start + "&#8776;");
        symbols.add(start + "&#8800;");
        symbols.add(start + "&#8801;");
        symbols.add(start + "&#8804;");
        symbols.add(start + "&#8805;");
        symbols.add(start + "&#8834;");
        symbols.add(start + "&#8835;");
        symbols.add(start + "&#8838;");
        symbols.add(start + "&#8839;");
        symbols.add(start + "&#8853;");
        symbols.add(start + "&#8869;");
        symbols.add(start + "&#9674;");
        symbols.add(start + "&#9824;");
        symbols.add(start + "&#9827;");
        symbols.add(start + "&#9829;");
        symbols.add(start + "&#9830;");
        // Greek chars
        symbols.add(start + "&#945;"); //α
        symbols.add(start + "&#913;"); //Α
        symbols.add(start + "&#914;");
        symbols.add(start + "&#915;");
        symbols.add(start + "&#916;");
        symbols.add(start + "&#917;");
        symbols.add(start + "&#918;");
        symbols.add(start + "&#919;");
        symbols.add(start + "&#920;");
        symbols.add(start + "&#921;");
        symbols.add(start + "&#922;");
        symbols.add(start + "&#923;");
        symbols.add(start + "&#924;");
        symbols.add(start + "&#925;");
        symbols.add(start + "&#926;");
        symbols.add(start + "&#927;");
        symbols.add(start + "&#928;");
        symbols.add(start + "&#929;");
        symbols.add(start + "&#931;");
        symbols.add(start + "&#932;");
        symbols.add(start + "&#933;");
        symbols.add(start + "&#934;");
        symbols.add(start + "&#935;");
        symbols.add(start + "&#936;");
        symbols.add(start + "&#937;");
        symbols.add(start + "&#945;");
        symbols.add(start + "&#946;");
        symbols.add(start + "&#947;");
        symbols.add(start + "&#948;");
        symbols.add(start + "&#949;");
        symbols.add(start + "&#950;");
        symbols.add(start + "&#951;");
        symbols.add(start + "&#952;");
        symbols.add(start + "&#953;");
        symbols.add(start + "&#954;");
        symbols.add(start + "&#955;");
        symbols.add(start + "&#956;");
        symbols.add(start + "&#957;");
        symbols.add(start + "&#958;");
        symbols.add(start + "&#959;");
        symbols.add(start + "&#960;");
        symbols.add(start + "&#961;");
        symbols.add(start + "&#963;");
        symbols.add(start + "&#964;");
        symbols.add(start + "&#965;");
        symbols.add(start + "&#966;");
        symbols.add(start + "&#967;");
        symbols.add(start + "&#968;");
        symbols.add(start + "&#969;");
        // Latin chars
        symbols.add(start + "&Aacute;");
        symbols.add(start + "&aacute;");
        symbols.add(start + "&Acirc;");
        symbols.add(start + "&acirc;");
        symbols.add(start + "&AElig;");
        symbols.add(start + "&aelig;");
        symbols.add(start + "&Agrave;");
        symbols.add(start + "&agrave;");
        symbols.add(start + "&Aring;");
        symbols.add(start + "&aring;");
        symbols.add(start + "&Atilde;");
        symbols.add(start + "&atilde;");
        symbols.add(start + "&Auml;");
        symbols.add(start + "&auml;");
        symbols.add(start + "&Ccedil;");
        symbols.add(start + "&ccedil;");
        symbols.add(start + "&Eacute;");
        symbols.add(start + "&eacute;");
        symbols.add(start + "&Ecirc;");
        symbols.add(start + "&ecirc;");
        symbols.add(start + "&Egrave;");
        symbols.add(start + "&egrave;");
        symbols.add(start + "&ETH;");
        symbols.add(start + "&eth;");
        symbols.add(start + "&Euml;");
        symbols.add(start + "&euml;");
        symbols.add(start + "&Iacute;");
        symbols.add(start + "&iacute;");
        symbols.add(start + "&Icirc;");
        symbols.add(start + "&icirc;");
        symbols.add(start + "&iexcl;");
        symbols.add(start + "&Igrave;");
        symbols.add(start + "&igrave;");
        symbols.add(start + "&Iuml;");
        symbols.add(start + "&iuml;");
        symbols.add(start + "&Ntilde;");
        symbols.add(start + "&ntilde;");
        symbols.add(start + "&Oacute;");
        symbols.add(start + "&oacute;");
        symbols.add(start + "&Ocirc;");
        symbols.add(start + "&ocirc;");
        symbols.add(start + "&Ograve;");
        symbols.add(start + "&ograve;");
        symbols.add(start + "&Oslash;");
        symbols.add(start + "&oslash;");
        symbols.add(start + "&Otilde;");
        symbols.add(start + "&otilde;");
        symbols.add(start + "&Ouml;");
        symbols.add(start + "&ouml;");
        symbols.add(start + "&THORN;");
        symbols.add(start + "&thorn;");
        symbols.add(start + "&Uacute;");
        symbols.add(start + "&uacute;");
        symbols.add(start + "&Ucirc;");
        symbols.add(start + "&ucirc;");
        symbols.add(start + "&Ugrave;");
        symbols.add(start + "&ugrave;");
        symbols.add(start + "&Uuml;");
        symbols.add(start + "&uuml;");
        symbols.add(start + "&Yacute;");
        symbols.add(start + "&yacute;");
        symbols.add(start + "&yuml;");
        }
        return symbols;
    }

    /**
     * Called with true when a cached panel is reused and with false from dispose. The cast holds
     * because createSymbols adds only JButtons to the panel.
     */
    private void adjustListeners(JPanel panel, boolean add){
        // get each button and remove any listeners from other instances of this dialog,
        // then add this one's listeners if requested
        Component[] buttons = panel.getComponents();
        for(int i = 0; i < buttons.length; i++){
            JButton newBtn = (JButton)buttons[i];
            MouseListener[] mouse = newBtn.getMouseListeners();
            for (int j = 0; j < mouse.length; j++) {
                // Matching on the type removes listeners of any instance, including this one, so
                // calling with add true never registers this dialog twice.
                if (mouse[j] instanceof InsertSymbol) {
                    newBtn.removeMouseListener(mouse[j]);
                }
            }
            ActionListener[] action = newBtn.getActionListeners();
            for (int j = 0; j < action.length; j++) {
                if (action[j] instanceof InsertSymbol) {
                    newBtn.removeActionListener(action[j]);
                }
            }
            if(add){
                newBtn.setBorderPainted(true);
                newBtn.addMouseListener(this);
                newBtn.addActionListener(this);
            }
        }
    }

    /**
     * Buttons are first added with default positions and then added again; Container.add removes a
     * component from its parent before adding it, so the later calls set the final cells. Clear
     * always ends in column 0; under MRJ OK is in column 2 and Cancel in column 1, elsewhere the
     * reverse.
     */
    private JPanel buttonPanel(){
        JPanel returnButtonPanel = new JPanel();
        returnButtonPanel.setLayout(gridBaglayout3);
        JButton cancelButton = new JButton(Languages.getString(29));
        cancelButton.setName("cancelButton");
        cancelButton.setVisible(true);
        cancelButton.addActionListener(cancelListener);
        returnButtonPanel.add(cancelButton,  new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

        _okButton = new JButton(Languages.getString(200));
        _okButton.setName("okButton");
        _okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });
        returnButtonPanel.add(_okButton,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

        JButton clearButton = new JButton(Languages.getString(41));
        clearButton.setName("clearButton");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearButton_actionPerformed(e);
            }
        });
        JComponent[] array = {_okButton, cancelButton, clearButton};
        // Gives the three buttons one common preferred size from UIUtils.
        UIUtils.setPrefSize(array, UIUtils.BUTTON_SIZE);

        // ok should be on the right for MR-J
        if(System.getProperty("mrj.version") != null){
            returnButtonPanel.add(_okButton,  new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    
            returnButtonPanel.add(cancelButton,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        }else{
            // cancel on the right everywhere else
            returnButtonPanel.add(cancelButton,  new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    
            returnButtonPanel.add(_okButton,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        }
        returnButtonPanel.add(clearButton,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        return returnButtonPanel;
    }

    private void cancelButton_actionPerformed(ActionEvent e){
        option = JOptionPane.CANCEL_OPTION;
        dispose();
    }

    /**
     * The listener runs when OK is pressed, before the dialog closes.
     */
    public void addOkListener(ActionListener listener){
        // Each call adds one more listener; the OK button is created in the constructor, so this
        // may be called before the dialog is shown.
        _okButton.addActionListener(listener);
    }

    private void okButton_actionPerformed(ActionEvent e){
        // Set before dispose so that getOption, read after the modal setVisible returns, reports
        // OK.
        option = JOptionPane.OK_OPTION;
        dispose();
    }

    /**
     * Removes only the last picked reference, not the whole selection.
     */
    private void clearButton_actionPerformed(ActionEvent e){
        clearString();
    }

    /**
     * CANCEL_OPTION after Cancel, Escape or any other close; OK_OPTION only after the OK button
     * since the last setVisible(true).
     */
    public int getOption(){
        return option;
    }

    /**
     * Returns the entity references added since the dialog was shown, without the start prefix,
     * for example "&copy;&#8482;". The result is empty when nothing was picked.
     */
    public String getValue(){
        // Under MRJ on a 1.3 runtime the selection is wrapped in a Lucida font element; otherwise
        // it is returned bare.
        if(System.getProperty("mrj.version") != null && System.getProperty("java.version").startsWith("1.3")){
            return "<font face=\"Lucida\">" + insertString.substring(start.length()) + "</font>";
        }else{
            return insertString.substring(start.length());
        }
    }

    public void mouseClicked(MouseEvent e){
    }

    /**
     * Registered on every symbol button by createSymbols or adjustListeners; e.g. a button with
     * text start + "&copy;" appends "&copy;".
     */
    public void actionPerformed(ActionEvent e){
        JButton btn = (JButton)e.getSource();
        // Button text is start plus one entity reference, so this appends just the reference, such
        // as "&copy;".
        returnString = btn.getText().substring(start.length());
        writeString(returnString);
    }

    public void mouseEntered(MouseEvent e){
        // Hovering draws a 2-pixel border in the look and feel's tree selection colour;
        // mouseExited restores the 1-pixel black border set in createSymbols.
        JButton btn = (JButton)e.getComponent();
        btn.setBorder(BorderFactory.createLineBorder(UIManager.getColor("Tree.selectionBackground"), 2));
    }

    public void mouseExited(MouseEvent e){
        JButton btn = (JButton)e.getComponent();
        btn.setBorder(BorderFactory.createLineBorder(Color.black));
    }

    public void mousePressed(MouseEvent e){
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * For example, with start + "&copy;" already shown, appending "&#8482;" makes the label text
     * start + "&copy;&#8482;".
     */
    private void writeString(String newValue) {
        insertString = insertString + newValue;
        textSymbolArea.setText(insertString);
    }

    private void clearString() {
        final char ampersand = '&';
        // Every appended value is one entity reference beginning with '&', so cutting at the last
        // '&' removes exactly the last symbol. For example, start + "&copy;&#8482;" becomes start
        // + "&copy;". The start prefix has no '&', so with nothing added this returns and leaves
        // the text unchanged.
        int lastAmp = insertString.lastIndexOf(ampersand);
        if (lastAmp == -1) {
            return;
        }
        insertString = insertString.substring(0, lastAmp);
        textSymbolArea.setText(insertString);
    }

    /**
     * Each call builds a new dialog, while the symbol panel comes from the static cache when one
     * exists for the same configuration.
     */
    public static InsertSymbol getSymbolDialog(Frame owner, Font currFont, XMLConfig config){
        return new InsertSymbol(owner, currFont, config);
    }

    /**
     * The reset must happen before super.setVisible, since showing a modal dialog blocks until it
     * closes; it gives a reused dialog an empty selection and CANCEL_OPTION.
     */
    public void setVisible(boolean b){
        if(b){
            option = JOptionPane.CANCEL_OPTION;
            if(System.getProperty("mrj.version") != null && System.getProperty("java.version").startsWith("1.3")){
                insertString = "<html><body><font size=\"4\" face=\"lucida\">";
                start = "<html><body><font size=\"4\" face=\"lucida\">";
            }else{
                insertString = "<html><body><font size=\"4\">";
                start = "<html><body><font size=\"4\">";
            }
            textSymbolArea.setText(insertString);
        }
        super.setVisible(b);
    }

    public void dispose(){
        // Detaching first leaves the cached panel's buttons with no listener from this closed
        // dialog; the next instance that reuses the panel attaches its own.
        adjustListeners(_currentPanel, false);
        super.dispose();
    }

}

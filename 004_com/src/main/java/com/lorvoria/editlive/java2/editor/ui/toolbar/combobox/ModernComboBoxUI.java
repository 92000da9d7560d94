/*
 * Gives a toolbar combo a one-pixel grey line border and an icon arrow button, separated from the
 * text by a one-pixel line on the side that faces it. paintCurrentValue briefly swaps the shared
 * UIManager default for the disabled background around the base painting, so a disabled combo
 * shows the light grey, then puts the old value back. createPopup returns a
 * LorvoriaBasicComboPopup only for combos tagged as style combos and the basic popup otherwise,
 * and sets the component orientation on either one.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar.combobox;

import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/** 
 * Toolbar combo UI with thin flat borders and an icon arrow button, used for the
 * capsule toolbar style on Windows.
 */
public class ModernComboBoxUI extends BasicComboBoxUI {

    private static final String DISABLED_BACKGROUND_KEY = "ComboBox.disabledBackground";
    
    private static final Color DISABLED_BACKGROUND_COLOR = new Color(0xF0F0F0);
    
    private static final Color BORDER_COLOR = new Color(0x747474);
    
    static final ImageIcon ARROW_UP_ICON = new ImageIcon(ModernComboBoxUI.class.getResource("drop-down-arrow-box-up.png")); 
    static final ImageIcon ARROW_DOWN_ICON = new ImageIcon(ModernComboBoxUI.class.getResource("drop-down-arrow-box-down.png"));

    /**
     * The UIManager defaults table is shared by every component, so the earlier value is saved and
     * restored right after painting rather than left in place.
     */
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
        Color previousDisabledBackgroundColor = getDisabledBackgroundColor();
        setDisabledBackgroundColor(DISABLED_BACKGROUND_COLOR);
        superPaintCurrentValue(g, bounds);
        setDisabledBackgroundColor(previousDisabledBackgroundColor);
    }

    private Color getDisabledBackgroundColor() {
        return ((Color) UIManager.getDefaults().get(DISABLED_BACKGROUND_KEY));
    }

    private void setDisabledBackgroundColor(Color color) {
        UIManager.getDefaults().put(DISABLED_BACKGROUND_KEY, color);
    }

    /**
     * Passes false for hasFocus, so the current value is never painted with focus highlighting,
     * whatever the caller passed.
     */
    void superPaintCurrentValue(Graphics g, Rectangle bounds) {
        super.paintCurrentValue(g, bounds, false);
    }
    
    protected void installDefaults() {
        super.installDefaults();
        comboBox.setBorder(BorderFactory.createLineBorder(BORDER_COLOR, 1));
    }
    
    /**
     * Changes the given Insets in place. The leading side is left in left-to-right layouts and
     * right otherwise, so left 2 plus leadingPadding 3 gives left 5.
     */
    void setLeadingPadding(Insets padding, int leadingPadding, boolean isLTR) {
        if (isLTR) {
            padding.left += leadingPadding;
        } else {
            padding.right += leadingPadding;
        }
    }     
    
    /**
     * Shows the up icon at rest and the down icon while the button is pressed.
     */
    protected JButton createArrowButton() {
        JButton arrowButton = new JButton(ARROW_UP_ICON);
        arrowButton.setPressedIcon(ARROW_DOWN_ICON);
        MatteBorder matteBorder = createBorder();
        arrowButton.setBorder(matteBorder);
        return arrowButton;
    }

    /**
     * The line goes only on the edge facing the text, which is the left edge in left-to-right
     * layouts and the right edge otherwise.
     */
    private MatteBorder createBorder() {
        return isLTR() ?
                BorderFactory.createMatteBorder(0, 1, 0, 0, BORDER_COLOR) :
                BorderFactory.createMatteBorder(0, 0, 0, 1, BORDER_COLOR);
    }    

    private boolean isLTR() {
        return comboBox.getComponentOrientation().isLeftToRight();
    }
    
    protected ComboPopup createPopup() {
        ComboPopup popup = makePopupComponent();
        JComponentFactory.setComponentOrientation((Component) popup);
        return popup;
    }
    
    /**
     * Checked when the UI creates its popup, so the client property has to be set before this UI
     * is installed.
     */
    private ComboPopup makePopupComponent() {
        // Only a client property of exactly Boolean.TRUE selects LorvoriaBasicComboPopup.
        return Boolean.TRUE.equals(comboBox.getClientProperty(LorvoriaBasicComboPopup.IS_STYLE_COMBO)) ? 
                new LorvoriaBasicComboPopup(comboBox) :
                super.createPopup();
    }    
}

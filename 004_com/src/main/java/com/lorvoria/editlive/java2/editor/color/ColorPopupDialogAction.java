/*
 * Builds a color-choice action whose selectable items report the chosen color to one listener
 * supplied by the caller. The item list is a leading default entry, then the inherited color
 * items, then a trailing no-change entry when requested. Each item made through createAction, and
 * the more-colors entry, gets a wrapper listener. When an item fires, the wrapper sends the
 * caller's listener a new ActionEvent whose command string is that item's color text, or null for
 * the more-colors entry.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaColorAction;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.html.StyleSheet;

public class ColorPopupDialogAction extends LorvoriaColorAction {

    public static final String DEFAULT = Languages.getString(51);
    public static final String NO_CHANGE = Languages.getString(873);

    private final ActionListener _buttonListener;
    private final boolean _showNoChangeItem;

    public ColorPopupDialogAction(XMLConfig xmlConfig, ActionListener buttonListener, boolean showNoChangeItem) {
        super(xmlConfig, null, "Select Color", null, -1);
        _buttonListener = buttonListener;
        _showNoChangeItem = showNoChangeItem;
    }

    protected List createStaticSubItems() {
        final List colorItems = new LinkedList();
        // The default entry is added before the inherited colors so it heads the list.
        colorItems.add(createAction(null, DEFAULT));
        colorItems.addAll(super.createStaticSubItems());
        // When enabled, the no-change entry is added after the inherited colors, so it comes last.
        if (_showNoChangeItem) {
            colorItems.add(createAction(null, NO_CHANGE));
        }
        return colorItems;
    }

    protected LorvoriaAction createMoreColorsAction() {
        final LorvoriaAction moreColorsAction = super.createMoreColorsAction();
        // A null color gives the caller's listener a null command, which separates this entry from
        // palette colors and from the default entry.
        moreColorsAction.addActionListener(new WrappingActionListener(null));
        return moreColorsAction;
    }

    protected LorvoriaAction createAction(StyleSheet ss, String color) {
        final LorvoriaAction action = super.createAction(ss, color);
        action.addActionListener(new WrappingActionListener(color));
        return action;
    }

    private class WrappingActionListener implements ActionListener {
        private final String _color;
        public WrappingActionListener(String color) {
            _color = color;
        }

        /**
         * Drops the original event: the source becomes this wrapper, the id is -1 and the command
         * is the stored color.
         */
        public void actionPerformed(ActionEvent e) {
            _buttonListener.actionPerformed(new ActionEvent(this, -1, _color));
        }
    }

    private static final long serialVersionUID = 1092542613954359143L;

}

/*
 * Colour drop-down menu action that makes every item call one listener, with the item's colour
 * name as the action command. Its item list starts with a reset entry, then the inherited colours,
 * then an optional "more" entry. The separate more-colours item forwards a null command, which the
 * listener in ColorPickerButton treats as a request to open the colour dialog.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.text.html.StyleSheet;

public final class ColorMenuAction
        extends com.lorvoria.editlive.java2.editor.actionhandler.actions.ColorMenuAction {

    /**
     * ColorPickerButton and ColorValueView use these same strings as the command and the displayed
     * text for the special entries, so they must stay shared constants.
     */
    public static final String RESET_LABEL = Languages.getString(51);
    public static final String MORE_LABEL = Languages.getString(873);

    private final ActionListener listener2;
    /**
     * Controls only the extra labelled entry added in createStaticSubItems, not the inherited
     * more-colours item.
     */
    private final boolean showMore;

    public ColorMenuAction(final XMLConfig configuration_,
                           ImageIcon icon_, final ActionListener listener2_, final boolean moreColors_) {

        super(configuration_, null, Languages.getString(863), icon_, -1);

        listener2 = listener2_;
        showMore = moreColors_;
    }


    @Override
    protected final List<LorvoriaAction> createStaticSubItems() {

        List<LorvoriaAction> items;
        (items = new ArrayList<LorvoriaAction>()).add(createColorItem(
                null, RESET_LABEL));

        items.addAll(super.createStaticSubItems());

        if (showMore) {
            items.add(createColorItem(null, MORE_LABEL));
        }

        return items;
    }


    @Override
    protected final LorvoriaAction createMoreColorsItem() {
        LorvoriaAction ea;
        ea = super.createMoreColorsItem();
        // A null command tells the receiving listener that no colour was named.
        ea.addActionListener(new CommandForwarder((String) null));

        return ea;
    }


    @Override
    protected final LorvoriaAction createColorItem(final StyleSheet styleSheet_,
                                                final String colorName_) {
        LorvoriaAction ea;
        (ea =
                super.createColorItem(styleSheet_, colorName_))
                .addActionListener(new CommandForwarder(colorName_));

        return ea;
    }

    // Forwards a fresh event carrying the item's colour name as the command.
    final class CommandForwarder
            implements ActionListener {

        private ColorMenuAction owner;
        private final String command;

        public CommandForwarder(String command_) {
            owner = ColorMenuAction.this;
            command = command_;
        }

        @Override
        public final void actionPerformed(ActionEvent discard1_) {
            // The original event is dropped: the listener sees this forwarder as the source, an id
            // of -1, and the stored name, which may be null.
            owner.listener2.actionPerformed(new ActionEvent(this, -1, command));
        }
    }
}

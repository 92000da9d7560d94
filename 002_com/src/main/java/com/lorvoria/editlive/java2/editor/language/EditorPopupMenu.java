/*
 * Builds a popup menu for choosing the language of text in the editor. Each configured language
 * becomes a check-box item that passes some(config) to the language consumer. A separate item
 * after a separator passes none. The item whose code matches the lang attribute of the editor's
 * input attributes is checked, and an unmatched tag is added at the top as a checked item. The
 * menu is rebuilt each time it goes from hidden to shown, so the checks follow the current input
 * attributes.
 */
package com.lorvoria.editlive.java2.editor.language;

import com.lorvoria.editlive.java2.config.LangDirConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.attributes.AttributeUtils;
import com.lorvoria.editlive.java2.editor.direction.DirectionValue;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.h.combinators.Partials;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.Predicates;
import com.lorvoria.functional.SwingListeners;
import com.lorvoria.components.ComponentFactory;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.text.html.HTML;

public final class EditorPopupMenu extends JPopupMenu {

    /**
     * Pairs the language check-box items with the no-language item so populate can lay them out
     * together.
     */
    public static final class MenuItemList {
        public final List<JCheckBoxMenuItem> items;
        public final JMenuItem menuItem;

        public MenuItemList(List<JCheckBoxMenuItem> items, JMenuItem menuItem){
            this.items = items;
            this.menuItem = menuItem;
        }
    }

    /**
     * Called with the chosen language, or with none when the no-language item is picked.
     */
    private final Consumer<Option2<LangDirConfig>> languageSupplier;
    private final List<LangDirConfig> languageItems;
    /**
     * Queried on every populate, so the active language reflects the editor at the moment the menu
     * is built.
     */
    private final Supplier<EditorPane> editorSource;

    private EditorPopupMenu(Consumer<Option2<LangDirConfig>> languageSupplier, Supplier<EditorPane> editorSource,
            List<LangDirConfig> languageItems) {
        super();
        this.languageSupplier = languageSupplier;
        this.languageItems = languageItems;
        this.editorSource = editorSource;
    }

    /**
     * The constructor is private, so every menu obtained here is populated right after
     * construction.
     */
    public static EditorPopupMenu create(Consumer<Option2<LangDirConfig>> languageSupplier,
            Supplier<EditorPane> editorSource, List<LangDirConfig> languageItems) {
        final EditorPopupMenu menu = new EditorPopupMenu(languageSupplier, editorSource, languageItems);
        menu.populate();
        return menu;
    }

    private void populate() {
        // language section
        Option2<NonBlankString> activeLanguage =
            AttributeUtils.getOptionalAttribute(editorSource.get().getInputAttributes(), HTML.Attribute.LANG).bind(NonBlankString.PARSER);
        // The lang attribute of the input attributes, if present, decides which item is checked;
        // without it no item is checked and no extra item is added.
        List<JCheckBoxMenuItem> items = createItemList(activeLanguage);

        // "no language" option
        JMenuItem defaultLangItem = ComponentFactory.createMenuItem(new LorvoriaAction(Languages.getString(1705)));
        defaultLangItem.addActionListener(SwingListeners.actionListenerFrom(Partials.bindValueRunnable(languageSupplier, Option2.<LangDirConfig>none())));
        // group the language items with the "no language" item.
        MenuItemList languageStuff = new MenuItemList(items, defaultLangItem);

        // build the final list of items and add them to the menu
        java.util.List<JComponent> actions = new LinkedList<JComponent>(languageStuff.items);
        // Final order is the language items, then a separator, then the no-language item.
        actions.add(new JSeparator());
        actions.add(languageStuff.menuItem);
        
        DialogUtils.addItems(this, actions);
    }

    private JCheckBoxMenuItem createItem(LangDirConfig conf, Boolean current) {
           JCheckBoxMenuItem ret = ComponentFactory.createCheckBoxMenuItem(conf.name.toString());
           // The bound value is this config, so picking the item hands some(conf) to the consumer.
           ret.addActionListener(SwingListeners.actionListenerFrom(Partials.bindValueRunnable(languageSupplier, Option2.some(conf))));
           ret.setSelected(current);
           return ret;
    }
    // populate the language menu, marking the currently selected language.
    // any "custom" languages (i.e., defined elsewhere than the config) are added to the list with actions added.
    private List<JCheckBoxMenuItem> createItemList(Option2<NonBlankString> activeLanguage) {
        LinkedList<JCheckBoxMenuItem> ret = new LinkedList<JCheckBoxMenuItem>();
        boolean currentSelected = false;
        for (LangDirConfig conf : languageItems) {
            // False when there is no active tag; otherwise true only if the tag equals this
            // config's code.
            Boolean current = activeLanguage.mapOr(Predicates.equalTo(conf.code), false);
            JCheckBoxMenuItem item = createItem(conf, current);
            // remember whether any configured language matched the active language
            currentSelected = currentSelected || current;
            ret.add(item);
        }
        
        // if we've found a language tag but failed to find it in the config list
        // put it at the top of the list as the current selection
        for (final NonBlankString langTag : activeLanguage) {
            if (!currentSelected) {
                // The added config uses the tag as both name and code, with left-to-right
                // direction. Example: with codes en and fr and active tag de, en and fr stay
                // unchecked and a checked de item goes first; with active tag fr, only fr is
                // checked and nothing is added.
                final JCheckBoxMenuItem jcmi = createItem(LangDirConfig.of(langTag, langTag, DirectionValue.LTR), true);
                ret.addFirst(jcmi);
            }
        }
        return ret;
    }

    @Override
    public final void setVisible(boolean b) {
        // Only the hidden-to-shown transition rebuilds; removeAll must come first or populate
        // would append a second set of items.
        if (b && !isVisible()) {
            // repopulated to be sure.
            removeAll();
            populate();
        }
        super.setVisible(b);
    }

}

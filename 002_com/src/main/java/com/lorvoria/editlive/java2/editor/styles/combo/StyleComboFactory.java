/*
 * Builds the styles combo box and the models behind it. The constructor creates one
 * StyleActionFactory and a StyleMenuModel over it. It also collects the menu items from the
 * document's styles under the config's visibility and XML-output settings, and every later call
 * shares these. To build a model, getSubItems takes a tag's actions and puts a heading action for
 * the tag in front, then buildModel picks either a plain list model or a value-selecting one.
 * createModelPair works out which of two related tags is current and gives the other tag its own
 * name as value.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentStyles;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.styleaction.StyleActionFactory;
import com.lorvoria.editlive.java2.editor.stylemenu.ComboItem;
import com.lorvoria.editlive.java2.editor.stylemenu.StyleMenuModel;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.html.HTML;

/**
 * Factory for the styles combo box and its models.
 */
final public class StyleComboFactory {

    /**
     * Package-visible so that SingleActionSupplier can create actions for unmatched values through
     * it.
     */
    final StyleActionFactory actions;
    private final StyleMenuModel comboSource;
    private final ArrayList<ComboItem> menus;

    public StyleComboFactory(ActionHandler actionHandler, EditorDocument document) {
        actions = new StyleActionFactory(actionHandler.getEditorCommandHandler(), 0, actionHandler.getEventListener());
        comboSource = new StyleMenuModel(actions, false);
        final XMLConfig config = actionHandler.getEditorCommandHandler().getConfig();
        menus = StyleMenuModel.buildMenus(DocumentStyles.collect(document, config.stylesVisibility()), config.isXMLOutput(), actions);
    }

    public static String tagValue(HTML.Tag tag, String value) {
        // E.g. tag p with value "intro" gives "p.intro", and a null value gives just "p".
        return value == null ? tag.toString() : ((tag.toString()) + '.' + value);
    }

    public final JComboBox createComboBox(List<HTML.Tag> comboTags) {
        comboSource.setMenus(menus);
        comboSource.setTags(comboTags);
        comboSource.rebuild();
        return StylesDropDown.create();
    }

    public final List<LorvoriaAction> getSubItems(HTML.Tag tag) {
        final List<LorvoriaAction> subItems = comboSource.getActions(tag);
        // Mutates the list returned by getActions, inserting a heading action named after the tag
        // at index 0; e.g. for tag h1 the list becomes [h1, followed by the h1 styles].
        subItems.add(0, actions.createAction(tag.toString(), tag.toString()));
        return subItems;
    }

    public final DefaultComboBoxModel createModel(List<LorvoriaAction> subActions, String value) {
        return buildModel(subActions, Option2.some(value));
    }

    /**
     * Return a model containing the given <code>actions</code>.  The model will select the action whose
     * "value" equals <code>value</code>, or, if no action has such a value, create a new action for this value.
     */
    private DefaultComboBoxModel buildModel(List<LorvoriaAction> actions, Option2<String> value) {
        final ListModelSupplier listModelSupplier = new ListModelSupplier(actions);
        final ValueMapper valueMapper = new ValueMapper(this, actions);

        // With no value the ListModelSupplier path applies, where the array constructor already
        // selects index 0, which is the tag heading for lists from getSubItems.
        return value.foldOrSupplied(valueMapper, listModelSupplier);
    }

    public final Pair<DefaultComboBoxModel, DefaultComboBoxModel> createModelPair(final Option2<HTML.Tag> currentTag,
                                                                    final Option2<String> currentValue,
                                                                    final HTML.Tag primaryTag,
                                                                    final HTML.Tag secondaryTag) {
        Option2<String> primaryCurrent, secondaryCurrent;

        // Example: with primary p and secondary div, if the current tag is p with value "intro",
        // p's model gets "intro" and div's model gets the string "div"; the reverse holds when div
        // is current.
        if (currentTag.equals(Option2.some(primaryTag))) {
            primaryCurrent = currentValue;
            secondaryCurrent = Option2.some(secondaryTag.toString());
        }
        else if (currentTag.equals(Option2.some(secondaryTag))) {
            primaryCurrent = Option2.some(primaryTag.toString());
            secondaryCurrent = currentValue;
        }
        else {
            // Neither tag is current, so both models are built without a value.
            primaryCurrent = Option2.none();
            secondaryCurrent = Option2.none();
        }

        return Pair.of(createModelFromOption(primaryCurrent, primaryTag),
                       createModelFromOption(secondaryCurrent, secondaryTag));
    }

    public final DefaultComboBoxModel createModelFor(final String defaultValue, final HTML.Tag tag) {
        return createModelFromOption(Option2.some(defaultValue), tag);
    }

    public final DefaultComboBoxModel createModelFromOption(final Option2<String> currentValue, final HTML.Tag tag) {
        return buildModel(getSubItems(tag), currentValue);
    }
}

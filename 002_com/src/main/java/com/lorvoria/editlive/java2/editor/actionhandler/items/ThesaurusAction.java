/*
 * A menu action whose submenu is computed anew on each getSubItems call. It follows the owner's
 * command handler and pane to the editor and looks up synonyms there through the thesaurus dialog
 * instance. It returns up to ten entries, each sending event 294 with its word to the listener,
 * then a closing entry labelled with a status text, made from the owner's "thesaurus" item through
 * SynonymCallback. A null owner, command handler or pane gives an empty list.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.items;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.editing.panes.EditorPane2;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionEventListeners;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.thesaurus.ThesaurusDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.functional.SwingListeners;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ThesaurusAction extends LorvoriaAction
{
    private final EventListener listener;
    private final ActionHandler owner;

    public ThesaurusAction(final ActionHandler owner, final EventListener listener)
    {
        super(Languages.getString(1449));
        this.listener = listener;
        this.owner = owner;
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_Y));
    }

    @Override
    public boolean hasSubItems()
    {
        // This is always true, even when getSubItems ends up returning an empty list.
        return true;
    }

    @Override
    public List<LorvoriaAction> getSubItems()
    {
        final List<LorvoriaAction> items = new ArrayList<LorvoriaAction>();

        if (owner != null) {
            final EditorCommandHandler commandHandler;
            // Only the getCommandHandler call holds the owner's lock; the handler is used after
            // the lock is released.
            synchronized(owner) {
                commandHandler = owner.getCommandHandler();
            }
            if (commandHandler != null) {
                final EditorPane pane = commandHandler.getEPane();
                if (pane != null) {
                    final EditorPane2 editor = pane.getEditorPane();
                    final ThesaurusDialog thesaurus = ThesaurusDialog.getInstance();
                    final String missing;
                    // When there is no dialog instance, no lookup happens and the closing entry
                    // alone is added, labelled with the 1451 text.
                    if (thesaurus == null) {
                        missing = Languages.getString(1451);
                    } else {
                        final Iterator synonyms = thesaurus.lookup(editor);
                        // A null iterator returns the still-empty list, with no closing entry.
                        if (synonyms == null) {
                            return items;
                        }
                        // Entries are capped at ten; for example, 14 synonyms give 10 entries and
                        // leave hasNext true.
                        while (synonyms.hasNext() && (items.size() < 10)) {
                            final String synonym = (String) synonyms.next();
                            final LorvoriaAction synAct = new LorvoriaAction(synonym);
                            synAct.addActionListener(
                                SwingListeners.actionListener(
                                    ActionEventListeners.createListener(listener, 294, synonym)));
                            items.add(synAct);
                        }
                        // Any synonyms left over give the "More synonyms..." label; otherwise the
                        // 1450 text is used. For example, exactly 10 synonyms make hasNext false,
                        // so 1450 is chosen.
                        missing = synonyms.hasNext() ?
                            "More synonyms..." :  Languages.getString(1450);
                    }
                    // The closing entry wraps the action of the owner's "thesaurus" item, so it
                    // follows the synonym entries.
                    owner.createItem("thesaurus").runSome(new SynonymCallback(missing, items));
                }
            }
        }

        return items;
    }

}

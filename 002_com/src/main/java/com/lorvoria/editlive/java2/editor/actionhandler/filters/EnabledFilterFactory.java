/*
 * Creates CommandStateFilters for embed handling, each pairing a shared static predicate with an
 * initial state. The selection filter starts enabled and the caret filter starts disabled.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.filters;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.embed.EmbedElements;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.Lists;

import java.util.List;

import javax.swing.text.Element;

public final class EnabledFilterFactory
{
    public static BooleanEnabledFilter createSelectionFilter(EditorCommandHandler handler)
    {
        // Uses elementListPredicate, so the enabled state tracks whether the selected elements are
        // free of embeds.
        return new CommandStateFilter(handler, elementListPredicate, true);
    }

    public static BooleanEnabledFilter createCaretFilter(EditorCommandHandler handler)
    {
        return new CommandStateFilter(handler, selectionPredicate, false);
    }

    private static final Function<EditorPane, Boolean> selectionPredicate = new Function<EditorPane, Boolean>()
    {
        @Override
        public final Boolean apply(EditorPane editor)
        {
            EditorDocument ed = editor.getEditorDocument();
            // True when the range from selection start to selection end spans an embed in the
            // editor document, as EmbedElements decides.
            return EmbedElements.spansEmbed(editor.getSelectionStart(), editor.getSelectionEnd(), ed);
        }
    };

    private static final Function<EditorPane, Boolean> elementListPredicate = new Function<EditorPane, Boolean>()
    {
        @Override
        public final Boolean apply(EditorPane editor)
        {
            List<Element> elementList = editor.getSelection().getElements();
            // True when the selection has no elements or when none of them matches
            // elementPredicate. For example, an empty selection enables the filter, and a single
            // embed element disables it.
            return elementList.isEmpty() || !Lists.anyMatch(elementPredicate, elementList);
        }

        // True for elements that are, or contain, embeds.
        private final Function<Element, Boolean> elementPredicate = new ElementMatchPredicate();
    };
}

/*
 * For one flavour predicate, tries to paste the transferable with each offered flavour that the
 * predicate accepts. Each try is handed to the handler's importWithFlavor, and the results are
 * merged through Lists.flatMapAccumulated. EditorTransferHandler builds one of these in each
 * importData call and applies it to every predicate in turn.
 */
package com.lorvoria.editlive.java2.editor.transfer;

import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Unit;
import com.lorvoria.fn.Lists;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collections;
import java.util.List;

/**
 * Accumulating function that will attempt to paste with each data flavour accepted by a given predicate.
 *
 */
final class FlavorImporter implements Function<Function<DataFlavor, Boolean>, LoggedOptional<Unit>> {
    final Transferable transferable;
    final EditorPane editorPane;

    /**
     * The flavours the transferable offers, in the order it listed them; each predicate is checked
     * against all of them.
     */
    private List<DataFlavor> flavors;
    final EditorTransferHandler outer;

    FlavorImporter(final EditorTransferHandler outer, final Transferable data, final EditorPane editorPane,
                   final List<DataFlavor> flavors) {
        this.outer = outer;
        this.transferable = data;
        this.editorPane = editorPane;
        this.flavors = flavors;
    }

    @Override
    public LoggedOptional<Unit> apply(final Function<DataFlavor, Boolean> predicate) {
        return Lists.flatMapAccumulated(new Function<DataFlavor, LoggedOptional<Unit>>() {
            private Function<DataFlavor, Boolean> flavorTester;
            private FlavorImporter importer;

            {
                importer = FlavorImporter.this;
                flavorTester = predicate;
            }

            @Override
            public LoggedOptional<Unit> apply(final DataFlavor flavor) {
                // A rejected flavour gives an empty result and adds no log line.
                if (flavorTester.apply(flavor)) {
                    // Each attempt's log starts with a line naming the flavour tried, so the
                    // accumulated log shows which flavours were attempted.
                    return importer.outer.importWithFlavor(importer.transferable, importer.editorPane, flavor)
                            .prependLog(Collections.singletonList("Attempting to import data flavour: " + flavor));
                } else {
                    return LoggedOptional.empty();
                }
            }
        }, FlavorImporter.this.flavors);
    }
}

/*
 * Supplies the text for a paste whose option is PLAIN_TEXT, preferring a plain text flavor from
 * the transferable over the original content. That flavor's text is read and fed back into the
 * owner's importClipboard, which handles it as a plain text import. When the transferable offers
 * no such flavor, the original content is escaped directly.
 */
package com.lorvoria.editlive.java2.editor.paste;

import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.editlive.java2.editor.transfer.flavor.PlainTextFlavors;
import com.lorvoria.editlive.java2.editor.clipboard.filter.LorvoriaPasteFilter;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

final class PlainTextImportTask extends Supplier {

    final ClipboardImporter owner;
    final Transferable transferable;
    /**
     * The content already read for the paste's own flavor, which may be HTML; it is used only when
     * the plain text route yields nothing.
     */
    private String text;
    final LorvoriaEditorPane pane;
    final LorvoriaPasteFilter context;

    PlainTextImportTask(ClipboardImporter owner, Transferable transferable, String text, LorvoriaEditorPane pane, LorvoriaPasteFilter context) {
        this.owner = owner;
        this.transferable = transferable;
        this.text = text;
        this.pane = pane;
        this.context = context;
    }

    @Override
    public final Object get() {
        final DataFlavor plainTextFlavor = PlainTextFlavors.findSupportedFlavor(transferable);
        if (plainTextFlavor == null) {
            ClipboardImporter.log.error("No plain text version available.");
            return owner.textImporter.escape(text);
        } else {
            final LoggedOptional<String> textContent = TextFlavorReader.readText(plainTextFlavor, transferable);
            final Option2<String> importedContent = textContent.flatMap(new Function<String,LoggedOptional<String>>(){
                private DataFlavor dataFlavor;
                private PlainTextImportTask task;

                {
                    this.task = PlainTextImportTask.this;
                    this.dataFlavor = plainTextFlavor;
                }

                @Override
                public final LoggedOptional<String> apply(String content) {
                    StringBuilder builder = task.owner.importClipboard(dataFlavor, content, task.pane, task.transferable, task.context);
                    // A null builder means the reimport produced nothing, and it becomes an empty
                    // value so that the fallback below takes over.
                    if (builder == null) {
                        return LoggedOptional.empty();
                    } else {
                        return LoggedOptional.of(builder.toString());
                    }
                }
            }).toOption(CollectionLogActions.debugEach(ClipboardImporter.log));
            // If reading failed or the import came back empty, the original content is returned
            // escaped as text.
            return importedContent.orValue(owner.textImporter.escape(text));
        }
    }
}

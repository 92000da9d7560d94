/*
 * Applies a text colour or a highlight colour to the current selection when one of two editor
 * commands arrives. The colour comes from the event's extra string when it has one. Otherwise a
 * shared colour chooser is preset with the pane's current colour and its result is used. The
 * chosen colour goes to a formatting utility, with typing flushed on both sides of the change.
 * Toggle states and pane focus are refreshed afterwards whether or not a colour was chosen.
 */
package com.lorvoria.editlive.java2.editor.events;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.formatting.BasicFormattingUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontColorUtils;
import com.lorvoria.editlive.java2.editor.formatting.HighlightUtils;
import com.lorvoria.editlive.util.gui.UIUtils;

/**
 * Handles the text colour and highlight colour actions.
 *
 */
final class ColorPopups {
    private final EPane epane;
    private final EditorCommandHandler edCommand;

    /**
     * One ColorPopups instance is created per call and captured by the returned listener; command
     * 70 goes to the text colour handler, 110 to the highlight handler, and every other command is
     * ignored.
     */
    public static EventListener listener(EPane epane, EditorCommandHandler edCommand) {
        final ColorPopups popups = new ColorPopups(epane, edCommand);
        return new EventListener() {
            public void raiseEvent(TextEvent event) {
                if (event.getActionCommand() == 70) {
                    popups.handleMenuColorAction(event);
                } else if (event.getActionCommand() == 110) {
                    popups.handleMenuHighlight(event);
                }
            }
        };
    }

    ColorPopups(EPane epane, EditorCommandHandler edCommand) {
        this.epane = epane;
        this.edCommand = edCommand;
    }

    private void handleMenuColorAction(TextEvent e) {
        HTMLPane htmlPane = epane.getHTMLPane();
        String strColor = getColorSelectedFromPopup(e, FontColorUtils.getFontColor(htmlPane));

        // "true".equalsIgnoreCase(null) is false, so a missing config item behaves like any value
        // other than "true" (in any case) and selects the non-font-tag form.
        boolean useFontTag = "true".equalsIgnoreCase(edCommand.getConfig().getItem("htmlfilter.useFontColor"));
        // A null colour skips only the formatting step; checkToggles and the focus request below
        // still run.
        if (strColor != null) {
            BasicFormattingUtils utils = new FontColorUtils(strColor, useFontTag);
            perform(utils, htmlPane);
        }

        epane.checkToggles();
        UIUtils.requestFocusOnSwingThread(htmlPane);
    }

    private void handleMenuHighlight(TextEvent e) {
        HTMLPane htmlPane = epane.getHTMLPane();
        // The highlight handler mirrors the colour handler but reads the current highlight colour
        // and takes no font-tag setting.
        String strColor = getColorSelectedFromPopup(e, HighlightUtils.getFontColor(htmlPane));

        if (strColor != null) {
            HighlightUtils highlightUtils = new HighlightUtils(strColor);
            perform(highlightUtils, htmlPane);
        }

        epane.checkToggles();
        UIUtils.requestFocusOnSwingThread(htmlPane);
    }

    /**
     * Shared by both handlers so each format change is bracketed by flushTyping calls in the same
     * order; performAction gets the pane's document modifier and input-attribute updater.
     */
    private void perform(BasicFormattingUtils utils, HTMLPane htmlPane) {
        epane.flushTyping();
        utils.performAction(epane.getDocumentModifier(), htmlPane, epane.getInputAttributeUpdater());
        epane.flushTyping();
    }

    private String getColorSelectedFromPopup(TextEvent e, String defaultColor) {
        String strColor;
        // A non-null, non-empty extra string is returned verbatim and no chooser is shown.
        if (e.getExtraString() != null && !e.getExtraString().equalsIgnoreCase("")) {
            strColor = e.getExtraString();
        } else {
            // The default colour is resolved against the document's style sheet when presetting
            // the chooser; the chooser's result, possibly null, becomes the return value.
            UIUtils.setColorChooserValue(edCommand.getColorChooser(), defaultColor,
                    epane.getHTMLDocument().getStyleSheet());
            strColor = UIUtils.getColorFromChooser(epane, edCommand);
        }
        return strColor;
    }
}

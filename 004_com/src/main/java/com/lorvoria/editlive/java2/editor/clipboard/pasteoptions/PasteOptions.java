package com.lorvoria.editlive.java2.editor.clipboard.pasteoptions;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Resolves the paste mode for an import type: a one-shot 'Paste Special' choice wins, then the
 * config, then a prompt. NONE means no mode was chosen.
 */
public class PasteOptions {

    public static final int NONE = -1;
    public static final int PLAIN_TEXT = 0;
    public static final int HTML_STYLED_INLINE = 1;
    public static final int HTML_STYLED_EMBEDDED = 2;
    public static final int HTML_CLEAN = 3;
    public static final int USER_PROMPT = 4;

    public static final String WORD_IMPORT = "wordImport";
    public static final String EXCEL_IMPORT = "excelImport";
    public static final String HTML_IMPORT = "htmlImport";
    public static final String PLAIN_TEXT_IMPORT = "plainText";

    private final EditorCommandHandler edCommand;

    public PasteOptions(EditorCommandHandler edCommand) {
        this.edCommand = edCommand;
    }

    /**
     * Returns one of the mode constants, or NONE when the user cancels a prompt. A Paste Special
     * choice applies to this paste only, because it is reset to NONE here.
     */
    public int getImportOption(Component owner, String importType) {
        int pasteSpecialOption;
        // See if any option has been set via a 'Paste Special' selection
        if (edCommand.getPasteSpecialOption() == NONE) {
            // no option set via 'Paste Special selection'
            if (importType.equals(PLAIN_TEXT_IMPORT)) {
                pasteSpecialOption = PLAIN_TEXT;
            } else {
                // Check the config for the option
                pasteSpecialOption = getFromConfigOrPrompt(importType, owner);
            }
        } else {
            // Get the selected option
            pasteSpecialOption = edCommand.getPasteSpecialOption();
            // USER_PROMPT is never returned. It becomes the user's choice, or NONE on cancel.
            if (pasteSpecialOption == USER_PROMPT) {
                pasteSpecialOption = promptForPasteSpecialOption(owner, importType);
            }
            // Set the option to reset
            edCommand.setPasteSpecialOption(NONE);
        }
        return pasteSpecialOption;
    }

    /**
     * Look at the import type passed and extract the option used from the config or prompt
     * returns the value from config or the value chosen by the user
     */
    private int getFromConfigOrPrompt(String importType, Component owner) {
        // Excel has no embedded-styles mode, so "merge" and "merge_embedded_styles" are not
        // recognised here and fall through to the prompt. Matching ignores case.
        if (importType.equals(EXCEL_IMPORT)) {
            // Check the option set in config
            String styleOption = getStyleOptionFromConfig(importType);

            return styleOption.equalsIgnoreCase("clean") ?
                    HTML_CLEAN :
                    styleOption.equalsIgnoreCase("merge_inline_styles") ?
                    HTML_STYLED_INLINE :
                    styleOption.equalsIgnoreCase("plain_text") ?
                    PLAIN_TEXT :
                    promptForPasteSpecialOption(owner, importType);
        } else {
            // Check the option set in config
            String styleOption = getStyleOptionFromConfig(importType);

            // "merge" and "merge_embedded_styles" both give HTML_STYLED_EMBEDDED. Any unrecognised
            // value opens the prompt.
            return styleOption.equalsIgnoreCase("clean") ?
                    HTML_CLEAN :
                    styleOption.equalsIgnoreCase("merge") ?
                    HTML_STYLED_EMBEDDED :
                    styleOption.equalsIgnoreCase("merge_embedded_styles") ?
                    HTML_STYLED_EMBEDDED :
                    styleOption.equalsIgnoreCase("merge_inline_styles") ?
                    HTML_STYLED_INLINE :
                    styleOption.equalsIgnoreCase("plain_text") ?
                    PLAIN_TEXT :
                    promptForPasteSpecialOption(owner, importType);
        }
    }

    /**
     * Get the style option set for this import type from the config
     */
    String getStyleOptionFromConfig(String importType) {
        XMLConfig config = edCommand.getConfig();
        // The key is the import type plus ".styleOption", e.g. "wordImport.styleOption".
        return config.getItem(importType + ".styleOption");
    }

    /**
     * Display a modal dialog using the options configured in the config
     * returns the option chosen
     */
    int promptForPasteSpecialOption(Component owner, String importType) {
        // The dialog lists only the modes the config allows for this import type.
        Integer[] promptOptions = getPromptOptionsFromConfig(edCommand.getConfig(), importType);
        // get frame for dialog
        Frame parent = JOptionPane.getFrameForComponent(owner);
        // Create the dialog and show it
        PasteSpecialDesignViewDialog dialog = new PasteSpecialDesignViewDialog(parent, promptOptions);
        dialog.setVisible(true);
        // If 'ok' was pressed, get the right constant for the item selected
        return dialog.isOk() ? dialog.getPasteOption() : NONE;
    }

    /**
     * Builds an array of Integer for the options that are available, to be used to
     * build the option dialog shown on paste
     */
    public Integer[] getPromptOptionsFromConfig(XMLConfig config, String importType) {
        // Plain text imports offer only plain text, whatever the config says.
        if (importType.equals(PLAIN_TEXT_IMPORT)) {
            return new Integer[]{Integer.valueOf(PasteOptions.PLAIN_TEXT)};
        }
        // Insertion order is the order shown in the dialog: clean, inline, embedded, plain text.
        ArrayList<Integer> options = new ArrayList<Integer>();

        addOptionForConfigSetting(options, importType + ".cleanOption", HTML_CLEAN, config);
        addOptionForConfigSetting(options, importType + ".mergeInlineStylesOption", HTML_STYLED_INLINE, config);
        // Excel never offers the embedded-styles mode, matching getFromConfigOrPrompt.
        if (!importType.equals(EXCEL_IMPORT)) {
            addOptionForConfigSetting(options, importType + ".mergeEmbeddedStylesOption", HTML_STYLED_EMBEDDED, config);
        }
        addOptionForConfigSetting(options, importType + ".plainTextOption", PLAIN_TEXT, config);

        return options.toArray(new Integer[options.size()]);
    }

    /**
     * Only the exact string "false" removes an option. A null or any other value keeps it.
     */
    void addOptionForConfigSetting(ArrayList<Integer> options, String configSetting, int pasteConstant, XMLConfig config) {
        if (!("false".equals(config.getItem(configSetting)))) {
            options.add(Integer.valueOf(pasteConstant));
        }
    }
 }

/*
 * Decides how a paste is inserted. A paste option already set on the command handler is used once
 * and then cleared. Otherwise the insert type, the source type and the insert type's styleOption
 * config item choose the option. Only when these name none is the user shown a PasteSpecialDialog,
 * limited to the choices the config enables. A NONE result means the dialog was not confirmed.
 */
package com.lorvoria.editlive.java2.editor.pastespecial;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
* Given the user's paste special options (passed in by config and/or entered at the prompt when pasting)
* and the content to be inserted into the editor, resolve the appropriate paste special option to use. 
*/
public final class PasteSpecialResolver {

  private final EditorCommandHandler handler;

  public PasteSpecialResolver(EditorCommandHandler handler) {
    this.handler = handler;
  }

  public final PasteSpecialOption resolve(Component owner, String insertType, String sourceType) {
    PasteSpecialOption resolvedOption;
    // The handler stores the option as a number; -1 decodes to NONE.
    PasteSpecialOption requestedOption = PasteSpecialOption.fromCode(handler.getPasteSpecialOption());
    if (requestedOption == PasteSpecialOption.NONE) {
      if (insertType.equals("plainText")) {
        resolvedOption = PasteSpecialOption.PLAIN_TEXT;
      } else {
        // Content whose source type starts with "x-editlive/html" is pasted with embedded styles
        // whatever the config says.
        if (sourceType.startsWith("x-editlive/html")) {
          resolvedOption = PasteSpecialOption.HTML_STYLED_EMBEDDED;
        } else {
          // For "excelImport" only clean, merge_inline_styles and plain_text are recognised. Any
          // other value, including merge or merge_embedded_styles, opens the prompt.
          if (insertType.equals("excelImport")) {
            final String s = getStyleOption(insertType);
            if ("clean".equalsIgnoreCase(s)) {
              resolvedOption = PasteSpecialOption.HTML_CLEAN;
            } else if ("merge_inline_styles".equalsIgnoreCase(s)) {
              resolvedOption = PasteSpecialOption.HTML_STYLED_INLINE;
            } else if ("plain_text".equalsIgnoreCase(s)) {
              resolvedOption = PasteSpecialOption.PLAIN_TEXT;
            } else resolvedOption = askUser(owner, insertType);
          } else {
            final String s = getStyleOption(insertType);
            // Values are compared ignoring case, and both merge and merge_embedded_styles map to
            // embedded styles. An absent or unknown value leaves NONE, so the prompt follows.
            resolvedOption =
              "clean".equalsIgnoreCase(s) ? PasteSpecialOption.HTML_CLEAN
              : "merge".equalsIgnoreCase(s) ? PasteSpecialOption.HTML_STYLED_EMBEDDED
              : "merge_embedded_styles".equalsIgnoreCase(s) ? PasteSpecialOption.HTML_STYLED_EMBEDDED
              : "merge_inline_styles".equalsIgnoreCase(s) ? PasteSpecialOption.HTML_STYLED_INLINE
              : "plain_text".equalsIgnoreCase(s) ? PasteSpecialOption.PLAIN_TEXT
              : PasteSpecialOption.NONE;
            if (resolvedOption == PasteSpecialOption.NONE) {
              resolvedOption = askUser(owner, insertType);
            }
          }
        }
      }
    } else { // have a requested option
      if (requestedOption == PasteSpecialOption.USER_PROMPT) {
        resolvedOption = askUser(owner, insertType);
      } else {
        resolvedOption = requestedOption;
      }
      // Resetting to code -1 makes the requested option apply to this paste only; the next paste
      // goes through the config path again.
      handler.setPasteSpecialOption(PasteSpecialOption.NONE.code());
    }
    return resolvedOption;
  }

  private String getStyleOption(String insertType) {
    // Config items are named after the insert type, for example "excelImport.styleOption".
    return handler.getConfig().getItem(insertType + ".styleOption");
  }

  private PasteSpecialOption askUser(Component owner, String insertType) {
    PasteSpecialOption[] options;
    final XMLConfig config = handler.getConfig();
    // Plain text offers a single choice. Other types list each option whose config flag is not
    // exactly "false", so a missing flag enables it, and an empty list makes the dialog show its
    // default four.
    if (insertType.equals("plainText")) {
      options = new PasteSpecialOption[] {
        PasteSpecialOption.PLAIN_TEXT
      };
    } else {
      final ArrayList<PasteSpecialOption> validOptions = new ArrayList<PasteSpecialOption>();
      addIfEnabled(validOptions, insertType + ".cleanOption", PasteSpecialOption.HTML_CLEAN, config);
      addIfEnabled(validOptions, insertType + ".mergeInlineStylesOption", PasteSpecialOption.HTML_STYLED_INLINE, config);
      if (!insertType.equals("excelImport")) {
        addIfEnabled(validOptions, insertType + ".mergeEmbeddedStylesOption", PasteSpecialOption.HTML_STYLED_EMBEDDED, config);
      }
      addIfEnabled(validOptions, insertType + ".plainTextOption", PasteSpecialOption.PLAIN_TEXT, config);
      options = validOptions.toArray(new PasteSpecialOption[validOptions.size()]);
    }
    // The result is read after setVisible(true) returns; an unconfirmed dialog yields NONE.
    final Frame frame = JOptionPane.getFrameForComponent(owner);
    PasteSpecialDialog dialog = new PasteSpecialDialog(frame, options);
    dialog.setVisible(true);
    return dialog.wasConfirmed() ? dialog.getSelectedOption() : PasteSpecialOption.NONE;
  }

  private static void addIfEnabled(final ArrayList<PasteSpecialOption> options, final String item, final PasteSpecialOption opt, final XMLConfig config) {
    if (!"false".equals(config.getItem(item))) {
      options.add(opt);
    }
  }
}

package com.lorvoria.editlive.java2.editor.clipboard;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.HtmlContent;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.customproperties.CustomAction;

import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * The constructor does the whole paste. It merges the needed styles from the clipboard's style
 * block into the editor, then inserts the body at the caret.
 */
public class WordImport
{
    private static Log log =
        LogFactory.getLog("com.lorvoria.editlive.java2.editor.wordimport.WordImport");

    public WordImport(EPane ePane,
                      JTextPane htmlPane,
                      HTMLEditorKit htmlKit,
                      EditorDocument htmlDoc,
                      EditorCommandHandler edCommand)
    {
        log.trace("enter WordImport(EPane ePane, JTextPane htmlPane,"
                      + " HTMLEditorKit htmlKit, HTMLDocument htmlDoc, EditorCommandHandler edCommand)");

        // Load the clipboard contents
        WordClipboardImporter importer =
            new WordClipboardImporter(JOptionPane.getFrameForComponent(ePane), edCommand,
                                      edCommand.getConfig().getValue("wordImport.styleOption"));
        // paste() must run first, because getStyleBlock and getContents read what it loaded.
        importer.paste();

        // Get the style string if it exists
        if (!importer.getStyleBlock().equals(""))
        {
            String styleString = importer.getStyleBlock();
            String pasteString = importer.getContents(null).toString();
            // The pasted rules go into a separate sheet so they can be filtered before any of them
            // reach the editor.
            LorvoriaStyleSheet pasteBinSheet = new LorvoriaStyleSheet(null);
            StyleSheet editorSheet = htmlDoc.getStyleSheet();

            pasteBinSheet.addRule(styleString);

            // Build a Vector containing a list of style classes
            // used in the embedded style block

            Vector styleClasses = new Vector();
            // Pattern to get all tags in a ClipBoard paste
            Pattern patternTags = Pattern.compile("<([^/][^>\\s]*)[^>]*>");
            // Pattern to get the class attribute from a ClipBoard paste
            Pattern patternAttributes = Pattern.compile("\\sclass=([\"|']?)([^>\"]*)(\\1)[\\s|>]");

            // Load patterns into matchers
            Matcher mTags = patternTags.matcher(pasteString);

            // Collect list of styles
            while (mTags.find())
            {
                // The tag pattern skips closing tags because the first character may not be '/'.
                // Group 1 is the tag name and group 2 is the class value, with or without quotes.
                Matcher mAttributes = patternAttributes.matcher(mTags.group());
                if (mAttributes.find())
                {
                    // For example, <p class=MsoNormal> gives "p.msonormal".
                    styleClasses.add(
                        new String(new StringBuffer().append(mTags.group(1)).append(".").
                                       append(mAttributes.group(2)).toString()).toLowerCase());
                }
                else
                {
                    // A tag without a class keeps its bare name, so element rules such as "td"
                    // survive.
                    styleClasses.add(new String(mTags.group(1)).toLowerCase());
                }
            }

            // Styles the editor sheet already defines are not pasted again

            Enumeration enumOne = editorSheet.getStyleNames();

            while (enumOne.hasMoreElements())
            {
                Object obj = enumOne.nextElement();

                log.debug(new StringBuffer().append("Removing: ").append(obj).toString());
                // Every list entry is lower case, so the sheet's names are lower-cased before
                // removal.
                styleClasses.removeElement(obj.toString().toLowerCase());
            }

            // Remove styles from pastebin sheet that should not be pasted.
            Enumeration en = pasteBinSheet.getStyleNames();

            while (en.hasMoreElements())
            {
                Object obj = en.nextElement();
                // The sheet's name is compared as it stands, so only names already in lower case
                // match a list entry.
                if (!styleClasses.contains(obj.toString()))
                {
                    pasteBinSheet.removeStyle(obj.toString());
                }
            }

            // "default" is always dropped, whether or not the paste used it.
            pasteBinSheet.removeStyle("default");

            // Now need to create a string consisting of the remaining styles
            // to be appended to the target document stylesheet
            // Iterate through the LorvoriaStyleSheet

            String styleBlock = "";

            for (Enumeration ee = pasteBinSheet.getStyleNames(); ee.hasMoreElements();)
            {
                String styleName = String.valueOf(ee.nextElement());
                Style tempStyle = pasteBinSheet.getStyle(styleName);

                // For example, a style p.msonormal with margin-top 0 gives
                // "p.msonormal{\nmargin-top:0;\n}". The "name" attribute holds the style's own
                // name and is skipped because it is not a property.
                styleBlock = styleBlock + styleName + "{\n";
                for (Enumeration eAtt = tempStyle.getAttributeNames(); eAtt.hasMoreElements();)
                {
                    Object key = eAtt.nextElement();
                    if (!key.toString().equalsIgnoreCase("name"))
                    {
                        styleBlock = styleBlock + key + ":";
                        styleBlock = styleBlock + tempStyle.getAttribute(key) + ";\n";
                    }
                }
                styleBlock = styleBlock + "}";
            }

            // add the newly created style block to the editor's styles
            ePane.addStyles(styleBlock);
        }

        // Get rid of the selected text if it exists
        if (htmlPane.getSelectionStart() != htmlPane.getSelectionEnd())
        {
            // Clearing the selection first makes the paste replace it.
            htmlPane.replaceSelection("");
        }

        // Get the contents of the clipboard
        String pasteString = importer.getContents(null).toString();

        // Keep only what follows the opening body tag
        if (pasteString.indexOf("<body") > -1)
        {
            // Everything up to and including the '>' of the first "<body" is cut off. "<html><body
            // lang=EN>Hi</body>" becomes "Hi</body>". The match is case-sensitive.
            pasteString = pasteString.substring(pasteString.indexOf(">",
                pasteString.indexOf("<body")) + 1, pasteString.length()).trim();
        }

        // Unwrap a leading paragraph
        if (pasteString.startsWith("<p"))
        {
            // The first paragraph's opening tag and the first "</p>" are dropped, so its text
            // joins the line at the caret.
            pasteString = pasteString.substring(pasteString.indexOf(">") + 1);
            if (pasteString.indexOf("</p>") > -1)
            {
                pasteString = new StringBuffer().append(pasteString.substring(0,
                        pasteString.indexOf("</p>"))).append(pasteString.substring(
                        pasteString.indexOf("</p>") + "</p>".length(),
                        pasteString.length())).toString();
            }
        }

        String oldCharset = edCommand.getEncoding();

        // The editor's encoding is switched to the clipboard charset only for this insert and
        // restored afterwards.
        edCommand.setEncoding(importer.getCharset());
        new CustomAction(2,
                         HtmlContent.create(pasteString, null, importer.getCharset()), htmlPane,
                         htmlDoc, edCommand, ePane, importer.getCharset());

        edCommand.setEncoding(oldCharset);
    }
}

package com.lorvoria.editlive.java2.editor.wordimport;

import com.lorvoria.editlive.java2.editor.wordimport.listattributehandlers.WordAlphaListAttributeHandler;
import com.lorvoria.editlive.java2.editor.wordimport.listattributehandlers.WordListAttributeHandler;
import com.lorvoria.editlive.java2.editor.wordimport.listattributehandlers.WordNumericListAttributeHandler;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.gui.FileChooser;

import java.awt.Component;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @todo The list attributes needs to be passed in as a lookup so we can remove the <li> start and end indents
 * and place them in the <ul>.
 */
public class WordImportFunction extends OfficeImportFunction {

    /**
     * Deletes from "mso-list:" up to the first ';' or quote and puts that terminator back through
     * $1. For example, style="mso-list:l0 level1 lfo1;color:red" becomes style=";color:red", and
     * style="mso-list:l0 level1 lfo1" becomes style="", which removeBlankStyles strips afterwards.
     */
    private static final Pattern REMOVE_MSO_LIST_REGEX = Pattern.compile("mso\\-list:.*?([;\"'])", Pattern.DOTALL);
    /**
     * Reads the first "levelN" after "mso-list:" inside a quoted style value. For example,
     * style='mso-list:l0 level2 lfo1' yields group 1 = "2".
     */
    private static final Pattern LIST_LEVEL_REGEX = Pattern.compile("style=[\"'].*?mso\\-list:.*?level([0-9]+).*?[\"']", Pattern.DOTALL);
    
    public static final String BULLET = "\u00b7";
    
    public static final String SQUARE_BULLET = "\u00a7";
    
    public static final String ROUND_BULLET = "\u2022";
    
    /**
     * The hyphen is last in the class, so it is a literal '-'. The same character set is written
     * out inline in the unordered-list patterns.
     */
    public static final String ANY_BULLET = "([\u00b7\u00a7\u2022o-])";

    public WordImportFunction(String cfHTML, boolean mergeStyles, boolean outputXHTML) {
        super(cfHTML, mergeStyles, outputXHTML);
    }

    /**
     * HTML attributes are left in, line breaks are pure.  Any other transformations we wish to apply are done here.
     */
    String processHTML(boolean mergeStyles, boolean xhtmlOutput, String cfHTML) {
        String content = super.processHTML(mergeStyles, xhtmlOutput, cfHTML);
        content = importLists(content, mergeStyles);

        content = replaceBulletsWithEntities(content);

        return content;
    }

    
    /**
     * Some word documents contain unicode &middot; characters in place of regular bullets. Lets convert these into bullet entities
     * to display nicely throughout the product. 
     * @param content - the content we need to scan.
     * @return string content with bullets replaced with bullet entities.
     */
    private String replaceBulletsWithEntities(String content) {
        Pattern pattern = Pattern.compile("·");
        Matcher matcher = pattern.matcher(content);
        // When nothing matches, the content is returned unchanged.
        if (matcher.find()) {
          content = matcher.replaceAll("&#8226;");
        }
        return content;
    }
    
    
    /**
     * Bullets are usually imported with font-family: Symbol.  Since this does nothing for us we have to remove it.  If
     * we don't it could convert the text to something that Symbol font has a character mapping for instead of
     * maintaining what you see.  In this example, in an Arial environment "·" would turn into "ƒ" in Symbol font.
     */
    private String importBulletLists(String content) {
        // Only a Symbol span that holds a middle dot directly followed by another span is
        // rewritten. Symbol spans anywhere else keep their font-family.
        Pattern pattern = Pattern.compile("<span[^>]*font-family:Symbol[^>]*>·<span");
        Pattern symbolPattern = Pattern.compile("font-family:Symbol");

        Matcher matcher = pattern.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Matcher symbolMatcher = symbolPattern.matcher(matcher.group());
            String sNewListElement = symbolMatcher.replaceAll("");
            matcher.appendReplacement(sb, sNewListElement);
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    String importLists(String text, boolean mergeStyles) {
        String content = text;
        log.debug("Content before importing MS-Word lists:\r\n" + content);
        
        // if this document was produced by MS Word, remove extra p tags from the
        // new list implementation
        content = removeUColonPTags(content);
        
        // If we have a single unordered list we can safely merge these into a single <ul>
        content = importUnorderedListsWhenStylesAreUsed(content);

        
        content = importUnorderedListsWhenCleaningStyles(content);

        // if we have a format like:
        // <p><span>1.&nbsp;</span>text</p>
        // we need to convert it to an ordered list.
        content = importNumericOrderedListsWhenCleaningStyles(content);

        // sometimes the format:
        // <p><span>1)&nbsp;</span>text</p>
        // is used
        content = importPseudoNumericOrderedListsWhenCleaningStyles(content);

        // sometimes the numeric ordered lists above have numbers set as the start number.
        // this allows for ordered lists of the type <span>a.&nbsp; to be used as a proxy
        // for alpha ordered lists.
        // as the alpha list is done as a transfomer, it will need text of the form
        // <p>a.&nbsp; to start it all off.
        content = importAlphaOrderedListsWhenCleaningStyles(content);

        //similarily to the above, we need to cater for paragraphs with two spaces after the letter.
        //so <p>a. text goes to <p>a.  text.
        content = importPseudoAlphaListsWhenCleaningStyles(content);

        // we have just put in ordered lists which look like <p>a.&nbsp;, and we need to replace
        // them witha real ordered list element.
        OrderedAlphaListTransformer transformer = new OrderedAlphaListTransformer();
        // Runs only after both alpha passes, since it consumes the "<p>a.&nbsp;" text they leave
        // behind.
        content = transformer.transform(content);

        if (mergeStyles) {
            content = importBulletLists(content);
        }

        // Must follow every list import. importOrderedList needs "mso-list" in the text to convert
        // a list, and nesting levels are read from it.
        content = removeMsoListStyles(content);

        content = removeBlankStyles(content);


        log.debug("Content after importing MS-Word lists:\r\n" + content);
        return content;
    }
    
    /**
     * @param str the string of content
     * @return The orginal string without <u1:p&gt; / </u1:p&gt; tags.
     */
    String removeUColonPTags(String str) {
        // Compile a regex to find all <u1:p> or </u1:p> tags
        Pattern uTags = Pattern.compile("</?u[0-9]:p>", Pattern.MULTILINE | Pattern.DOTALL);
        // Matches both opening and closing forms with any single-digit prefix, from u0 to u9.
        Matcher uMatcher = uTags.matcher(str);
        // replace all <u1:p>/</u1:p> tags with an empty string
        return uMatcher.replaceAll("");
    }

    /**
     * When merging styles blank styles can occur.  These need to be removed.
     *
     * @param content the content to fix blank styles in
     * @return the content with any blank styles removed
     */
    private String removeBlankStyles(String content) {
        // Matches style="" or style=";" with either quote. Spaces are allowed only before the '='.
        Matcher styleMatcher = Pattern.compile("style *?=['\"](;?)['\"]", Pattern.DOTALL).matcher(content);
        return styleMatcher.replaceAll("");
    }

    /**
     * Since the list is now being built by us from the data found in the "mso-list:" style declaration we need to remove
     * the mso-list values from the style.
     *
     * @param content - the content to work on
     * @return the content without mso-list styles
     */
    private String removeMsoListStyles(String content) {
        return REMOVE_MSO_LIST_REGEX.matcher(content).replaceAll("$1");
    }

    private String importPseudoAlphaListsWhenCleaningStyles(String content) {
        // Groups: 1 is the letter, 2 the terminator, 3 '.', 4 ')', and 5 the item text, hence 5.
        return importAlphaOrderedList(content, "<p[^>]*>([a-zA-Z])((\\.)|(\\)))\\s*\u0160*(.*?)</p>", 5);
    }

    private String importAlphaOrderedListsWhenCleaningStyles(String content) {
        // Groups: 1 is the letter, 2 the last &nbsp;, and 3 the item text.
        return importAlphaOrderedList(content,"<p[^>]*>([a-zA-Z])\\.(&nbsp;)+(.*?)</p>", 3);
    }

    private String importAlphaOrderedList(String content, String listPattern, int itemContentGroupIndex) {
        WordListAttributeHandler replacer = new WordAlphaListAttributeHandler();
        return importOrderedList(content, listPattern, itemContentGroupIndex, replacer);
    }

    private String importOrderedList(String content, String listPattern, int itemContentGroupIndex, WordListAttributeHandler replacer) {
        // {2,} requires at least two adjacent items, so a lone "1. text" paragraph stays a
        // paragraph. DOTALL lets a run cross the line breaks between paragraphs.
        Pattern listPt = makeMultilineDotAllRegex("(" + listPattern + "\\s*){2,}");
        Matcher listMatcher = listPt.matcher(content);
        StringBuffer result = new StringBuffer();
        while (listMatcher.find()) {
            Pattern itemPattern = Pattern.compile(listPattern, Pattern.DOTALL);
            String group = listMatcher.group();
            // A skipped run is never passed to appendReplacement, so the next append or appendTail
            // copies it through unchanged.
            if (!group.contains("mso-list")) {
                continue;
            }
            Matcher itemMatcher = itemPattern.matcher(group);
            StringBuffer listBuffer = new StringBuffer();
            if (itemMatcher.find()) {
                // Only the first item's marker, such as "3" or "c", is given to the handler to
                // build the attributes placed inside <ol. Markers on later items are dropped.
                String start = itemMatcher.group(1);
                start = replacer.getListAttributes(start);
                // Item text goes into a replacement string, so '\' and '$' must be escaped. escapeDollars
                // also trims the text.
                itemMatcher.appendReplacement(listBuffer, "<ol" + start + "><li>" + escapeDollars(escapeBackslashes(itemMatcher.group(itemContentGroupIndex))) + "</li>");
            }

            while (itemMatcher.find()) {
                itemMatcher.appendReplacement(listBuffer, "<li>" + escapeDollars(escapeBackslashes(itemMatcher.group(itemContentGroupIndex))) + "</li>");
            }

            listBuffer.append("</ol>");
            // </ol> is appended before appendTail, so the whitespace trailing the last item ends
            // up after the list.
            itemMatcher.appendTail(listBuffer);
            // Escaped again because the whole list becomes a replacement string for the outer
            // matcher. The escapes added earlier were consumed by the item matcher.
            listMatcher.appendReplacement(result, escapeDollars(escapeBackslashes(listBuffer.toString())));
        }

        listMatcher.appendTail(result);
        return result.toString();
    }

    private Pattern makeMultilineDotAllRegex(String repeatRegex) {
        return Pattern.compile(repeatRegex, Pattern.DOTALL);
    }

    private String importPseudoNumericOrderedListsWhenCleaningStyles(String content) {
        // numeric pattern is the same as the Alpha pattern but with \d+ instead of [a-zA-Z]
        // TODO: need to see what other endings there are to an ordered list item in a pseudo list.
        String listPattern = "<p[^>]*>(\\d+)((\\.)|(\\)))\\s*\u0160*(.*?)</p>";
        // Groups: 1 is the number, 2 the terminator, 3 '.', 4 ')', and 5 the item text.
        int itemContentGroupIndex = 5;
        return importNumericList(content, listPattern, itemContentGroupIndex);
    }

    private String importNumericOrderedListsWhenCleaningStyles(String content) {
        String listPattern = "<p[^>]*>(\\d+)\\.(&nbsp;)+(.*?)</p>";
        // Groups: 1 is the number, 2 the last &nbsp;, and 3 the item text.
        int itemContentGroupIndex = 3;
        return importNumericList(content, listPattern, itemContentGroupIndex);
     }

     private String importNumericList(String content, String listPattern, int itemContentGroupIndex) {
         WordListAttributeHandler replacer = new WordNumericListAttributeHandler();
         return importOrderedList(content, listPattern, itemContentGroupIndex, replacer);
     }

    /**
     * Merges unordered lists, when the styles are retained.
     */
    String importUnorderedListsWhenStylesAreUsed(String content) {
        // Unlike the cleaning variant, this one needs a nested <span> after the bullet and skips
        // two or three closing spans. Group 1 holds the <p> attributes, 2 the bullet character and
        // 3 the text. The atomic groups stop backtracking into tags already consumed.
        return importUnorderedLists(content, "<p([^>]*)>(?></?[^>]*>)*?(?><span[^>]*?>){1,3}([\u00b7\u00a7\u2022o-])(?>&nbsp;)*[\\r\\n]*<span[^>]*>.*?(?></span>){2,3}(.*?)(?></?[^>]*>)*?</p>", 1, 2, 3);
    }

    String importUnorderedListsWhenCleaningStyles(String content) {
        return importUnorderedLists(content, "<p([^>]*)>(?></?[^>]*>)*?(?><span[^>]*?>){1,3}([\u00b7\u00a7\u2022o-])(?>&nbsp;)*[\\r\\n]*(?></span[^>]*>){1,3}(.*?)(?></?[^>]*>)*?</p>", 1, 2, 3);
    }

    /**
     * Generic handler for merging unordered lists.
     */
    private String importUnorderedLists(String content, String listPattern, int attributesGroupIndex, int bulletCharacterGroupIndex, int itemContentGroupIndex) {
        // '+' means a single bulleted paragraph still becomes a one-item list, whereas ordered
        // lists need two items.
        String listRegex = "(" + listPattern + "\\s*)+";
        Pattern listPt = makeMultilineDotAllRegex(listRegex);
        Matcher listMatcher = listPt.matcher(content);

        StringBuffer result = new StringBuffer();
        while (listMatcher.find()) {
            Pattern itemPattern = Pattern.compile(listPattern, Pattern.DOTALL);
            Matcher itemMatcher = itemPattern.matcher(listMatcher.group());

            StringBuffer listBuffer = new StringBuffer();
            int level = 0;
            // Level 0 means no <ul> is open. An item with no level opens level 1 if it comes
            // first, and otherwise stays at the previous item's level.
            int defaultNewLevel = 1;
            while (itemMatcher.find()) {
                String bulletType = getBulletTypeFromRegexGroup(itemMatcher, bulletCharacterGroupIndex);

                // Since the level of the list is obtained from the "mso-list: l0 levelx" string in the style attribute we
                // need to grab the "x" and use that as the nesting level to the <ul></ul>
                int newLevel = getListLevelFromMsoStyleInRegexGroup(defaultNewLevel, itemMatcher, attributesGroupIndex);

                // For example, going from level 1 to 3 emits two "<ul><li>", and going from 3 to 1
                // emits two "</li></ul>" followed by "</li><li>". Every <ul> opened here gets the
                // current item's bullet type.
                String listStart = indentStart(bulletType, level, newLevel);

                String listContent = itemMatcher.group(itemContentGroupIndex);
                // Backslashes are escaped before dollars, so the backslashes that escapeDollars
                // adds are not doubled.
                listContent = escapeBackslashes(listContent);
                listContent = escapeDollars(listContent);
                itemMatcher.appendReplacement(listBuffer, listStart + listContent);
                level = newLevel;
                defaultNewLevel = level;
            }
            // Closes every level still open. For example, ending at level 2 appends
            // "</li></ul></li></ul>".
            listBuffer.append(indentEnd(level, 0));
            itemMatcher.appendTail(listBuffer);

            String listInstance = listBuffer.toString();
            // Escaped a second time because listBuffer becomes a replacement string for
            // listMatcher.
            listInstance = escapeBackslashes(listInstance);
            listInstance = escapeDollars(listInstance);

            listMatcher.appendReplacement(result, listInstance);
        }
        listMatcher.appendTail(result);
        return result.toString();
    }

    public static String indentStart(String bulletType, int oldLevel, int newLevel) {
        // With equal levels, indentEnd repeats zero times, which leaves just "</li><li>" to start
        // a sibling item.
        return newLevel > oldLevel ?
                StringUtils.repeat("<ul" + bulletType + "><li>", newLevel - oldLevel) :
                (indentEnd(oldLevel, newLevel) + "</li><li>");
    }

    private static String indentEnd(int oldLevel, int newLevel) {
        return StringUtils.repeat("</li></ul>", oldLevel - newLevel);
    }

    static int getListLevelFromMsoStyleInRegexGroup(int defaultLevel, Matcher matcher, int attributesGroupIndex) {
        // -1 means the pattern has no attributes group, so the level cannot be read.
        if (attributesGroupIndex == -1) {
            return defaultLevel;
        }
        String attributesString = matcher.group(attributesGroupIndex);
        return getListLevelFromMsoListStyle(defaultLevel, attributesString);
    }

    static int getListLevelFromMsoListStyle(int defaultLevel, String attributesString) {
        Matcher styleMatcher = LIST_LEVEL_REGEX.matcher(attributesString);
        // A digit run beyond the int range makes parseInt throw NumberFormatException.
        return styleMatcher.find() ? Integer.parseInt(styleMatcher.group(1)) : defaultLevel;
    }

    private String getBulletTypeFromRegexGroup(Matcher matcher, int bulletCharacterGroupIndex) {
        String bulletChar = matcher.group(bulletCharacterGroupIndex);
        return getBulletType(bulletChar);
    }

    private String getBulletType(String bulletChar) {
        return bulletChar.equals(SQUARE_BULLET) ? " type=\"square\"" : bulletChar.equals("o") ? " type=\"circle\"" : "";
    }

    /**
     * We want to escape the symbol so it isn't treated as part of a back reference by the Regular Expression mechanism.
     *
     * @param str the string to fix
     * @return the string with '$' chars escaped
     */
    private String escapeDollars(String str) {
        // Each '$' becomes "\$". The result is also trimmed, so surrounding whitespace is lost.
        return str.replaceAll("\\$", "\\\\\\$").trim();
    }

    /**
     * We want to escape the symbol so it isn't treated as part of a back reference by the Regular Expression mechanism.
     *
     * @param str the string to fix
     * @return the string with '\' chars escaped
     */
    private String escapeBackslashes(String str) {
        // Each '\' becomes "\\". The result is also trimmed.
        return str.replaceAll("\\\\", "\\\\\\\\").trim();
    }

    public static boolean importDocument(Component parent) {
        File importDoc = requestFilename(parent);
        // A null file means the chooser returned nothing, so the call returns false without
        // starting an import.
        return importDoc != null && importFile(parent, importDoc);
    }

    public static boolean importFile(Component parent, File importDoc) {
        log.debug("File to import: " + importDoc);
        WordImportRunner importer = new WordImportRunner(parent, importDoc);
        importer.start();
        // The cast unboxes the result, so a null value would throw NullPointerException.
        boolean returnCode = (Boolean)importer.getValue();
        log.debug(returnCode ? "Complete.  Inserting content into editor" : "Failure getting document contents!");
        return returnCode;
    }

    private static File requestFilename(Component parent) {
        return FileChooser.showFileChooser(parent, Languages.getString(1504), new WordDocFilter(), "open");
    }
}

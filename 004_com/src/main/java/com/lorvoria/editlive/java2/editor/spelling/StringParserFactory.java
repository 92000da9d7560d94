/*
 * Creates the word parser for each check, choosing between two implementations by one static flag.
 * SpellingIterator.ignoreAll and SpellingLoader.init also read that flag. It stays false until
 * setUseLorvoriaParser is called.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spelling.parser.LorvoriaWordParser;
import com.lorvoria.editlive.java2.editor.spelling.parser.StringParser;
import com.lorvoria.editlive.java2.editor.spelling.parser.WintertreeStringParser;

public class StringParserFactory {

    private static boolean _setUseLorvoriaParser;

    private StringParserFactory() {
        // private constructor for static class
    }

    public static void setUseLorvoriaParser(boolean useLorvoriaParser) {
        _setUseLorvoriaParser = useLorvoriaParser;
    }

    static StringParser getStringParser(String stringToCheck, OperationManager manager, boolean splitHyphonatedWords) {
        // Curly apostrophes become plain ones so that "don’t" is checked as "don't"; the length
        // does not change, so offsets still match the text.
        stringToCheck = stringToCheck.replace('\u2019', '\'');
        // splitHyphonatedWords is only passed to the Wintertree-based parser.
        return _setUseLorvoriaParser ? new LorvoriaWordParser(stringToCheck, manager)
                : new WintertreeStringParser(stringToCheck, manager, splitHyphonatedWords);
    }

    public static boolean getUseLorvoriaParser() {
        return _setUseLorvoriaParser;
    }
}

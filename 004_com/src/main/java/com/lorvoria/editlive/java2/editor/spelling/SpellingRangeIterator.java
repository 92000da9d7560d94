package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;

/**
 * Iterates over the misspelt words of a piece of the document that starts at startFrom. Offsets are
 * relative to the piece; removed content is looked up at its place in the document.
 */
public class SpellingRangeIterator extends SpellingIterator {

    public SpellingRangeIterator(int startFrom, String text, SpellingDictionary dictionary, OperationManager operationManager) {
        super(text, dictionary, StringParserFactory.getStringParser(text, operationManager, dictionary.isSplittingHyphonatedWords()));
        _parser.setOffsetOfWordInDocument(startFrom);
    }
}

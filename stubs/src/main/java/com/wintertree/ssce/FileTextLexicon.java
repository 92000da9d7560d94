/*
 * Stand-in for the spelling engine (commercial, not served): the type of a user's own lexicon, as
 * the session hands it out through getUserLexicons().
 */
package com.wintertree.ssce;

public class FileTextLexicon extends MemTextLexicon {
}

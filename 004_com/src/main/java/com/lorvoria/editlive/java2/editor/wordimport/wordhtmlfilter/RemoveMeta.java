/*
 * Drops a meta element whose name value starts with ProgId, Generator or Originator by consuming
 * it through its '>' and writing nothing; the name= search is confined to that one tag, and any
 * mismatch returns false before setPos is called.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * This class has a Replace method for the <meta> element.
 * It removes the entire meta element if its NAME attribute value
 * starts with ProgId, Generator or Originator.
 */

public class RemoveMeta {
                                                                                
    private static final char[] META_START = "<meta".toCharArray();
    private static final char[] NAME = "name=".toCharArray();

    private static final char[] PROG_ID = "ProgId".toCharArray();
    private static final char[] GENERATOR = "Generator".toCharArray();
    private static final char[] ORIGINATOR = "Originator".toCharArray();

    public RemoveMeta () {
    }
    
    public boolean Replace(ReadBuffer in) {
        if (!in.match(META_START)) return false;
        
        if (!in.find ('>')) return false;
        
        int end = in.getCursor();
        // The search restarts just past "<meta" and is bounded by end, so a name= in a later
        // element cannot match.
        in.setCursor (in.getPos() + META_START.length);

        if (!in.find (NAME, end))
            return false;
        
        // One opening double quote is skipped, so name="Generator" leaves pos on the G; the checks
        // below are prefix matches.
        int pos = in.getCursor()+NAME.length;
        if (in.getChar(pos) == '"')
            ++pos;

        boolean foundAnything = false;

        if (in.match(pos, PROG_ID))
            foundAnything = true;
        else if (in.match(pos, GENERATOR))
            foundAnything = true;
        else if (in.match(pos, ORIGINATOR))
            foundAnything = true;
        
        if (!foundAnything)
            return false;

        in.setPos (end + 1);

        return true;
        
    }
}

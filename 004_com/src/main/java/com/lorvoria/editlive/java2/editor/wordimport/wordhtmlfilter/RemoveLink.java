package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * This class has a Replace method for the <link> element.
 * It removes entire link element if the link element has a 
 * REL attribute value in the m_RemoveRels list.
 *
 * <link rel="File-List" href="file list.xml">
 * <link rel="Edit-Time-Data" href="edit time data.mso">
 * <link rel="Ole-Object-Data" href="ole.mso">
 */

public class RemoveLink {
                                                                                
    private static final char[] LINK_START = "<link".toCharArray();
    private static final char[] REL = "rel=".toCharArray();

    private static final char[][] LINK_RELS_NOSTYLE = {
        "File-List".toCharArray(),
        "Edit-Time-Data".toCharArray(),
        "Ole-Object-Data".toCharArray(),
        "Original-File".toCharArray(),
        "Preview".toCharArray()
    };

    private static final char[][] LINK_RELS_STYLE = {
        "File-List".toCharArray(),
        "Edit-Time-Data".toCharArray(),
        "Ole-Object-Data".toCharArray(),
        "Original-File".toCharArray(),
        "Preview".toCharArray(),
        "stylesheet".toCharArray()
    };

    /**
     * Always replaced in the constructor; removeStyle picks the list.
     */
    private char[][] m_RemoveRels = LINK_RELS_NOSTYLE;

    protected RemoveLink (boolean removeStyle) {
        this.m_RemoveRels = removeStyle ? LINK_RELS_STYLE : LINK_RELS_NOSTYLE;
    }
    
    public boolean Replace(ReadBuffer in) {
        if (!in.match(LINK_START)) 
            return false;
        
        // Skip "<link" so the tag-end and rel searches start inside the tag.
        in.setCursor (in.curPos + LINK_START.length);
        if (!in.findTag ()) 
            return false;

        // The search for "rel=" stops at tagEnd, so a rel in a later tag never counts.
        if (!in.find (REL, in.tagEnd)) 
            return false;
            
        if (!in.findAttr ()) 
            return false;

        // See if the rel value is in the list
        if (!in.matchAny (in.attrValueStart, m_RemoveRels)) 
            return false;

        // Nothing is written to the output, so moving past tagEnd drops the whole link element.
        in.setPos (in.tagEnd+1);

        return true;
    }
}

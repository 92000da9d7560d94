/*
 * Filters the CSS declarations in a style value. A declaration is removed when its name starts
 * with a MUST_REMOVE prefix and not with a MUST_KEEP prefix, so mso-list stays while other mso-
 * names go. ProcessStyles walks the ';'-separated declarations and copies the kept runs from the
 * input to out in blocks. It returns false when nothing was removed, which leaves the original
 * text for the caller to copy. When every declaration is removed, it discards the whole region
 * from s.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class ModifySingleStyle {

    protected static final IndexedStrings MUST_REMOVE = new IndexedStrings(new String[]{"font-color", "horiz-align", "language", "list-image-", "mso-", "page:",
                                                       "separator-image", "tab-stops", "tab-interval", "text-underline", "text-effect", "text-line-through",
                                                       "table-border-color-dark", "table-border-color-light", "vert-align", "vnd.ms-excel."});
    protected static final IndexedStrings MUST_KEEP   = new IndexedStrings(new String[]{"mso-list"});


    /**
     * s starts the not-yet-copied region, ss the first declaration, styleDefEnd ends the
     * declarations and styleEnd ends the region. For example, with style="mso-a:1;color:red", the
     * output is style="color:red": first style=" is copied, then the bad declaration is skipped
     * through its ';', and then color:red" is copied as the tail.
     */
    protected boolean ProcessStyles(ReadBuffer in, WriteBuffer out, int s, int ss, int styleDefEnd, int styleEnd) {
        int start = s;
        int styleStart = ss;
        int outPos = out.pos;

        in.setCursor(styleStart);
        boolean badStyles = false;
        boolean goodStyles = false;

        // styleStart is taken before skipWhite, so whitespace in front of a removed declaration
        // goes with it.
        while (styleStart < styleDefEnd && in.skipWhite() && in.getCursor() < styleDefEnd) {
            boolean badStyle = IsBadStyle(in);
            if (badStyle) {
                badStyles = true;
                if (styleStart != start) {
                    out.append(in.getBuf(), start, styleStart-start);
                }
                // start always marks the first input character not yet copied. After a bad
                // declaration it jumps past that declaration's ';'.
                if (in.find(';', styleDefEnd)) {
                    start = styleStart = in.moveCursor(1);
                }
                else {
                    // A bad last declaration without ';' is dropped up to styleDefEnd.
                    start = styleDefEnd;
                    break;
                }
            }
            else {
                goodStyles = true;
                if (!in.find(';', styleDefEnd))
                    break;
                else
                    styleStart = in.moveCursor(1);
            }
        }

        // Only good declarations means nothing was appended, so returning false leaves out
        // untouched.
        if (goodStyles && !badStyles) return false; 
        else if (goodStyles && badStyles) {
            if (styleEnd != start) out.append(in.getBuf(), start, styleEnd-start); 
        } else {	
            // With nothing kept, or an empty value, the copied prefix is rolled back and trailing
            // whitespace trimmed, which removes the whole attribute.
            out.pos = outPos;
            out.trimWhite();
        }
        
        // Reading resumes after the region, whichever branch ran.
        in.setPos(styleEnd);
        return true;
    }

    /**
     * MUST_KEEP is checked first so that its prefixes override broader MUST_REMOVE ones. Matching
     * is case-sensitive.
     */
    protected boolean IsBadStyle(ReadBuffer in) {
        char c = in.peek();
        char[][] goodStyles = MUST_KEEP.getStrings(c);
        if ((goodStyles != null) && in.matchAny(in.getCursor(), goodStyles))
            return false;
        char[][] badStyles = MUST_REMOVE.getStrings(c);
        if (badStyles != null && in.matchAny(in.getCursor(), badStyles))
            return true;
        return false; 
    }

}

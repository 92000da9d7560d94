package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class RemoveStyleComment {
    final static char[] OPEN_COMMENT = "/*".toCharArray();
    final static char[] CLOSE_COMMENT = "*/".toCharArray();

    public boolean Replace(ReadBuffer in) {
        if (!in.match(OPEN_COMMENT)) 
            return false;

        in.moveCursor(2);

        if (!in.find (CLOSE_COMMENT))
            return false;

        in.setPos(in.getCursor()+2);

        return true;
    }
}

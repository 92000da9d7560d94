package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/// <summary>
/// Removes @&lt;word&gt; {&lt;rules&gt;} from style applications.
/// </summary>
public class RemoveWordStyles {

    // PRECONDITION: InputBuffer points at token to recognize
    public boolean Replace(ReadBuffer in) {
        // try to pull off '@'
        if (in.peek() != '@')
            return false;

        // '@' must be followed by a letter or underscore, or the rule does not apply.
        int at = in.curPos;
        in.moveCursor(1);
        char ch = in.getChar(at + 1);
        if (!Character.isLetter(ch) && ch != '_')
            return false;

        // pull off '{'
        if (!in.find('{'))
            return false;

        // pull off '}'
        if (!in.find('}'))
            return false;

        // Consumes from '@' through the first '}' after the '{'.
        in.setPos(in.getCursor() + 1);
        return true;
    }
}

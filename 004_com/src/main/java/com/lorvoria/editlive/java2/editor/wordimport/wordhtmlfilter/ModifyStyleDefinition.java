/*
 * Matches a style rule that starts a line, a selector followed by a braced block, and passes it to
 * ProcessStyles; when that writes nothing for the rule, the last class name in the selector is
 * registered as removable.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class ModifyStyleDefinition extends ModifySingleStyle{

  final private static char[] LF_CR_OR_OPEN = "\n\r{".toCharArray();
  final private static char[] SPACE_TAB_COMMA = " \t,".toCharArray();

  public boolean Replace(ReadBuffer in, WriteBuffer out){
	int start = in.getCursor();
    // Only a rule that begins right after a line break is matched.
    if (in.peek(-1)!='\n' && in.peek(-1)!='\r' ) return false;
    char c = in.peek();
    if (c=='{' || c=='}') return false;
	int nameStart = in.getCursor();
    if (!in.findAny(LF_CR_OR_OPEN)) return false;
    int nameEnd = in.getCursor();
    // A line break may come between the selector and its block, so whitespace is skipped and the
    // block must still open with '{'.
    if (in.peek()!='{') {
       if (!in.skipWhite()) return false;
       if (in.peek()!='{') return false;
    }
    int styleStart = in.getCursor()+1;
    // find }
    if (!in.find('}')) return false;
    int styleDefEnd = in.getCursor();
    int styleEnd = styleDefEnd+1;

    
    int outPos = out.pos;
    boolean result = ProcessStyles(in, out, start, styleStart, styleDefEnd, styleEnd);
    // An output position that has not advanced means nothing was written for this rule.
    if (result && out.pos<=outPos) {
      findClassName(in, nameStart, nameEnd);
    }
    return result;
  }

  void findClassName(ReadBuffer in, int from, int to) {
    in.setCursor(from);
    // register the last class name of the selector (after the last '.')
    if (!in.find('.',to)) return;
    // Stepping past each '.' in turn leaves the cursor just after the last one, so in p.a.b it
    // lands on b.
    do in.moveCursor(1); while (in.find('.',to));
    from = in.getCursor();
    // The name ends at the first space, tab or comma, or else at the selector end.
    if (in.findAny(SPACE_TAB_COMMA, to)) to = in.getCursor();
    if (to==from) return;
    in.addRemoveableClass(from, to-from);
  }

  
}

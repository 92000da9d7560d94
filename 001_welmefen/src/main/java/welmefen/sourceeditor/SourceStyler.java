package welmefen.sourceeditor;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Splits MathML source text into tokens and gives the style of each kind of token:
 * 0 character data, 1 tag (opening, closing, empty or processing instruction),
 * 2 comment, 3 parse error, 4 whitespace, 5 character reference.
 */
public class SourceStyler
{
  private static final Color[] COLORS = {
    Color.black, new Color(0, 0, 160), new Color(0, 128, 0), Color.red, Color.black, new Color(128, 0, 128) };

  private final SimpleAttributeSet[] styles = new SimpleAttributeSet[COLORS.length];
  private Vector attArray = new Vector();

  public SourceStyler()
  {
    for (int i = 0; i < styles.length; i++) {
      styles[i] = new SimpleAttributeSet();
      StyleConstants.setForeground(styles[i], COLORS[i]);
    }
    StyleConstants.setBackground(styles[3], Color.yellow);
    StyleConstants.setBold(styles[3], true);
  }

  /** @return the style of a token kind */
  public AttributeSet getAttr(int kind)
  {
    return styles[kind];
  }

  /** @return the character references found by the last splitText, as tokens of kind 5 */
  public Vector getAttArray()
  {
    return attArray;
  }

  /**
   * @return the tokens of the text in order; their indexes count from the start of the text
   */
  public Vector splitText(String text)
  {
    Vector tokens = new Vector();
    attArray = new Vector();
    int i = 0;
    int n = text.length();
    while (i < n) {
      char c = text.charAt(i);
      int end;
      int kind;
      if (text.startsWith("<!--", i)) {
        end = text.indexOf("-->", i);
        end = end < 0 ? n : end + 3;
        kind = 2;
      } else if (c == '<') {
        end = text.indexOf('>', i);
        end = end < 0 ? n : end + 1;
        kind = 1;
      } else if (Character.isWhitespace(c)) {
        end = i;
        while (end < n && Character.isWhitespace(text.charAt(end)))
          end++;
        kind = 4;
      } else {
        end = text.indexOf('<', i);
        end = end < 0 ? n : end;
        while (end > i && Character.isWhitespace(text.charAt(end - 1)))
          end--;
        kind = 0;
        for (int a = text.indexOf('&', i); a >= 0 && a < end; a = text.indexOf('&', a + 1)) {
          int semi = text.indexOf(';', a);
          if (semi > 0 && semi < end)
            attArray.addElement(new StyledText(text.substring(a, semi + 1), a, 5));
        }
      }
      tokens.addElement(new StyledText(text.substring(i, end), i, kind));
      i = end;
    }
    return tokens;
  }

  /**
   * One token of the source text: its content, where it starts, its kind, and the
   * indent the pretty printer gives it.
   */
  public static class StyledText
  {
    private final String content;
    private final int index;
    private final int attr;
    private int indent;
    private boolean endTag;

    public StyledText(String content, int index, int attr)
    {
      this.content = content;
      this.index = index;
      this.attr = attr;
    }

    public String getContent() { return content; }
    public int getIndex() { return index; }
    public int getLength() { return content.length(); }
    public int getAttr() { return attr; }
    public int getIndent() { return indent; }
    public void setIndent(int indent) { this.indent = indent; }
    public boolean isEndTag() { return endTag; }
    public void setEndTag(boolean endTag) { this.endTag = endTag; }

    public String toString()
    {
      return content;
    }
  }
}

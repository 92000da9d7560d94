package com.lorvoria.editlive.java2.editor.css;

/**
 * A CSS lexer. You give it character feeds, it tells you what it is.
 */
public class ECSSLexer {
  private static int _escapeOffset;
  private static int _type;
  private static char _searchFor;

  /** Found a backslash '\'. */
  public static final int BACKSLASH = 1;
  /**
   * A hexadecimal digit; its value is available from
   * {@link #getEscapeOffset()}.
   */
  public static final int CHARACTER = 2;
  /**
   * Whitespace, a quote, a parenthesis or a brace.
   */
  public static final int STOP_CHARACTER = 3;
  /**
   * A forward slash, which may start or end a comment.
   */
  public static final int FORWARDSLASH = 4;
  /**
   * On the road to finding a character class '[' is the class and ']' is
   * what we're looking for.
   */
  public static final int LEFT_SQUARE_BRACKET = 5;


  public static final int EOF = -1;
  public static final int DEFAULT = 0;

  private ECSSLexer() {
  }

  public static int getEscapeOffset() {
    return _escapeOffset;
  }

  public static int getType() {
    return _type;
  }

  public static char getSearchFor() {
    return _searchFor;
  }

  public static void reset() {
    _type = DEFAULT;
    _searchFor = '\u0000';
    _escapeOffset = 0;
  }

  public static void classifyCharacter(int nextChar) {
    switch (nextChar) {
      case '0': case '1': case '2': case '3': case '4': case '5':
      case '6': case '7': case '8': case '9': {
        _type = CHARACTER;
        _escapeOffset = nextChar - '0';
        break;
      }
      case 'a': case 'b': case 'c': case 'd': case 'e': case 'f': {
        _type = CHARACTER;
        _escapeOffset = nextChar - 'a' + 10;
        break;
      }
      case 'A': case 'B': case 'C': case 'D': case 'E': case 'F': {
        _type = CHARACTER;
        _escapeOffset = nextChar - 'A' + 10;
        break;
      }
      case '/': {
        _type = FORWARDSLASH;
        break;
      }
      case '(': case ')': case '{': case '}': case ' ': case 0x9:
      case 0xA: case 0xD: case '\'': {
        _type = STOP_CHARACTER;
        break;
      }
      case '[': {
        _type = LEFT_SQUARE_BRACKET;
        _searchFor = ']';
        break;
      }
      case '\\': {
        _type = BACKSLASH;
        break;
      }
      case EOF: {
        _type = EOF;
        break;
      }
      case ']': {
				if (_searchFor == ']') {
					_type = DEFAULT;
					_searchFor = '\u0000';
				}
			}
      // falls through to default
      default:
        if (_type != LEFT_SQUARE_BRACKET)
          _type = DEFAULT;
    }
  }
}

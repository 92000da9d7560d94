/*
 * Keeps an HTML-aware highlighting mode for each character of a Swing gap buffer. Every insert or
 * removal passes through replace, which reruns a character-by-character state machine over the
 * whole text. Each process method maps the current state and character to the next state, and some
 * also rewrite the modes of characters already passed once a pattern such as an entity, a closing
 * tag or a comment opener is confirmed or abandoned. setMode compares each mode with the previous
 * pass and tracks the changed span, which is handed to the editor kit for repainting, while
 * getModeAt reads the stored modes back for rendering.
 */
package com.lorvoria.editlive.java2.editor.syntax;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.tidy.Entity;
import com.lorvoria.tidy.EntityTable;

import javax.swing.text.BadLocationException;
import javax.swing.text.GapContent;

class SyntaxContent extends GapContent {

    /**
     * Log (commons logging)
     */
    private static final Log log = LogFactory.getLog(SyntaxDocument.class);
    
    // ------------------------------------------------------------------------
    // Constants 
    // ------------------------------------------------------------------------
    
    public static final short NORMAL = 0;
    /**
     * Each constant is both a parser state and the mode stored for a character, and reparse
     * switches on them, so the values must stay distinct. The stored mode is the state reached
     * after reading that character, so the ';' of a recognised entity holds END_ENTITY.
     */
    public static final short START_ENTITY = 1;
    public static final short NUMERIC_ENTITY = 2;
    public static final short NAMED_ENTITY = 3;
    public static final short END_ENTITY = 4;
    public static final short LT = 5;
    public static final short LT_SLASH = 6;
    public static final short TAG_NAME = 7;
    public static final short END_TAG_NAME = 8;
    public static final short GT = 9;
    public static final short ATTR = 10;
    public static final short EQUALS = 11;
    public static final short START_QUOTE = 12;
    public static final short QUOTE = 13;
    public static final short END_QUOTE = 14;
    public static final short BANG = 15;
    public static final short BANG_DASH = 16;
    public static final short START_COMMENT = 17;
    public static final short COMMENT = 18;
    public static final short COMMENT_DASH = 19;
    public static final short COMMENT_DOUBLE_DASH = 20;    
    /** same as NORMAL */
    public static final short END_COMMENT = 21;
    /**
     * Whitespace after an attribute name; reparse handles it exactly like ATTR, so the next
     * character that is not a space or '=' starts a new ATTR.
     */
    public static final short END_ATTR = 22;
    /**
     * Whitespace after '='; handled like EQUALS, so a later '"' still opens a quoted value.
     */
    public static final short END_EQUALS = 23;
    
    // ------------------------------------------------------------------------
    // Fields 
    // ------------------------------------------------------------------------
    
    protected final StringBuffer _scratch = new StringBuffer();    
    /**
     * Mode of each character by offset, holding the state after that character; null until the
     * first reparse and replaced by a new array on every reparse.
     */
    private short[] _modes;
    /**
     * Modes from the previous reparse, read only by setMode to find positions whose mode changed.
     */
    private short[] _oldModes;
    /**
     * Lowest changed position in the current reparse; Integer.MAX_VALUE means nothing has changed
     * yet.
     */
    private int _startChange;
    /**
     * Highest changed position, where -1 means nothing has changed; with _startChange it bounds
     * the range passed to repaintColors.
     */
    private int _endChange;
    /**
     * False while the GapContent constructor runs, since a final field is assigned only after
     * super() returns, so any replace made during construction skips reparse before _kit is set.
     */
    private final boolean _inited;
    /**
     * Receives repaint requests; when null, changes are still computed but not reported.
     */
    private final SyntaxEditorKit _kit;
    
    // ------------------------------------------------------------------------
    // Constructors 
    // ------------------------------------------------------------------------

	private static final long serialVersionUID = 5016276026663099674L;

    public SyntaxContent(SyntaxEditorKit kit) {
        super();
        _kit = kit;
        _inited = true;
    }
    
    // ------------------------------------------------------------------------
    // Instance methods 
    // ------------------------------------------------------------------------

    public short getModeAt(int pos) throws BadLocationException {
        // Before the first reparse every position reads as NORMAL and no bounds are checked.
        if (_modes == null) return NORMAL;
        // Valid positions are 0 to _modes.length - 1; the offset equal to the text length is
        // rejected.
        if (pos < 0 || pos >= _modes.length) {
            throw new BadLocationException("Invalid position: " + pos, pos);
        } else if (pos == 0) {
            // Offset 0 has no preceding character, so it counts as plain text.
            return NORMAL;
        } else {
            // A position takes the mode of the character before it, i.e. the state the parser was
            // in on reaching that offset. Example: for text "<b", getModeAt(1) returns LT from the
            // '<' at index 0.
            return _modes[pos - 1]; 
        }
    }
    
    /**
     * GapContent calls this for both insertions and removals; after the buffer is updated the
     * whole text is reparsed, so each edit costs time proportional to the document length.
     */
    protected void replace(int position, int rmSize, Object addItems,
            int addSize) {
        super.replace(position, rmSize, addItems, addSize);
        if (_inited) {
            reparse();
        }
    }

    /**
     * Rebuilds _modes from scratch, starting in NORMAL at offset 0, and reports the span whose
     * modes differ from the previous pass. If the text cannot be read, it logs and throws a
     * RuntimeException.
     */
    protected void reparse() {
        try {
            char[] store = (char[])getArray();
            // Logical text length is the backing array minus the gap. Example: a 20-slot array
            // with a gap from 5 to 12 holds 13 characters.
            int end = store.length - (getGapEnd() - getGapStart());
            // The old array is kept for comparison, and the change bounds are reset to an empty
            // range.
            _oldModes = _modes;
            _startChange = Integer.MAX_VALUE;
            _endChange = -1;
            _modes = new short[end];
            
            short state = NORMAL;
            int i;
            int start = 0;
            // Reads the text without the gap, so index i is the document offset rather than the
            // array slot.
            String content = getString(0, end);
            for (i = 0; i < end && i < store.length; i++) {
                final char c = content.charAt(i);

                // Handlers that receive i may call setMode on earlier offsets to recolor
                // characters once a pattern is confirmed or abandoned.
                switch (state) {
                    case NORMAL: 
                        state = processNormal(c);
                        break;
                    case START_ENTITY: 
                        state = processStartEntity(c, i);
                        break;
                    case NAMED_ENTITY: 
                        state = processNamedEntity(c, i);
                        break;
                    case END_ENTITY: 
                        state = processEndEntity(c);
                        break;
                    case NUMERIC_ENTITY: 
                        state = processNumericEntity(c, i);
                        break;
                    case LT: 
                        state = processLT(c, i);
                        break;
                    case LT_SLASH: 
                        state = processLTSlash(c);
                        break;
                    case TAG_NAME: 
                        state = processTagName(c);
                        break;
                    case END_TAG_NAME: 
                        state = processEndTagName(c);
                        break;
                    // Whitespace-terminated states share the handler of their base state.
                    case END_ATTR:
                    case ATTR: 
                        state = processAttr(c);
                        break;
                    case END_EQUALS:
                    case EQUALS: 
                        state = processEquals(c);
                        break;
                    case START_QUOTE: 
                        state = processStartQuote(c);
                        break;
                    case QUOTE: 
                        state = processQuote(c);
                        break;
                    case END_QUOTE: 
                        state = processEndQuote(c);
                        break;
                    case GT: 
                        state = processGT(c);
                        break;
                    case BANG: 
                        state = processBang(c);
                        break;
                    case BANG_DASH: 
                        state = processBangDash(c, i);
                        break;
                    case START_COMMENT: 
                        state = processStartComment(c);
                        break;
                    case COMMENT: 
                        state = processComment(c);
                        break;
                    case COMMENT_DASH: 
                        state = processCommentDash(c);
                        break;
                    case COMMENT_DOUBLE_DASH: 
                        state = processCommentDoubleDash(c);
                        break;
                    case END_COMMENT: 
                        state = processEndComment(c);
                        break;
                    default: throw new IllegalStateException("Unknown state.");
                }
                // Recorded after the handler runs, so the current character gets the state it led
                // to, after any rewrites of earlier offsets.
                setMode(i, state);
            }
            
            // A repaint is requested only when at least one mode differs from the previous pass. A
            // removal that just shortens the text, leaving the surviving modes unchanged, reports
            // nothing.
            if (_startChange < Integer.MAX_VALUE && _endChange >= 0) {
                if (_kit != null) _kit.repaintColors(_startChange, _endChange);
            }
        } catch (BadLocationException e) {
            log.error("Failed to update syntax coloring.", e);
            throw new RuntimeException();
        }
    }

    /**
     * Writes one mode and widens the changed span when there is no old mode at pos or it differs.
     * Rewrites of earlier offsets widen the span too, so recolored characters are repainted.
     */
    protected void setMode(int pos, short mode) {
        _modes[pos] = mode;
        if (_oldModes == null ||  _oldModes.length <= pos || 
            mode != _oldModes[pos]) {
            _startChange = Math.min(pos, _startChange);
            _endChange = Math.max(pos, _endChange);
        }
    }
    
    /**
     * Decides what the character after '<' makes of it; pos - 1 holds that '<'. On '/' the '<' is
     * recolored LT_SLASH so "</" shares one mode. On '&' or '>' the '<' did not open a tag and
     * drops to NORMAL, so "<>" ends as two NORMAL characters.
     */
    protected short processLT(char c, int pos) {
        switch (c) {
            case '!': 
                return BANG;
            case '&': 
                setMode(pos - 1, NORMAL);
                return START_ENTITY;
            case '/': 
                setMode(pos - 1, LT_SLASH);
                return LT_SLASH; 
            // Another '<' restarts the check; the earlier '<' keeps its LT mode.
            case '<': return LT;
            case '>': 
                setMode(pos - 1, NORMAL);
                return NORMAL;
            default: 
                // "< " still reads as inside a tag and goes straight to the attribute area.
                if (Character.isWhitespace(c)) {
                    return END_TAG_NAME;
                } else {
                    _scratch.setLength(0);
                    return TAG_NAME;
                }
        }
    }
    
    protected short processNormal(char c) {
        switch (c) {
            case '&': return START_ENTITY;
            case '<': return LT;
            default: return NORMAL;
        }
    }
    
    /**
     * Decides what follows the '&' at pos - 1. A '#' starts a numeric entity with an empty
     * _scratch, and whitespace, '&' or '<' drop that '&' back to NORMAL. Any other character
     * begins a named entity with _scratch holding that character.
     */
    protected short processStartEntity(char c, int pos) {
        switch (c) {
            case '#': 
                _scratch.setLength(0);
                return NUMERIC_ENTITY;
            case '&': 
                setMode(pos - 1, NORMAL);
                return START_ENTITY;
            case '<': 
                setMode(pos - 1, NORMAL);
                return LT;
            default: 
                if (Character.isWhitespace(c)) {
                    setMode(pos - 1, NORMAL);
                    return NORMAL;
                } else {
                    _scratch.setLength(0);
                    _scratch.append(c);
                    return NAMED_ENTITY;
                }
        }
    }
    
    /**
     * _scratch holds the entity name read so far, without the '&' or ';'. Each new character must
     * keep it a prefix of some name in the default entity table, and ';' must complete an exact
     * name; otherwise the '&' and the name characters are recolored NORMAL.
     */
    protected short processNamedEntity(char c, int pos) {
        final short NO_PATTERN = NORMAL;
    
        switch (c) {
            case '&': return START_ENTITY;
            case '<': return LT;
            // The ';' is not added to _scratch, so the walk-back starts one place further left to
            // reach the '&'. Example: '&' at 0, a two-character name that is not a full entity,
            // and ';' at 3 recolor offsets 0 to 2 as NORMAL, and reparse gives the ';' NORMAL.
            case ';': {
                String curr = _scratch.toString();
                EntityTable table = 
                    EntityTable.getDefaultEntityTable();
                Entity[] entities = table.getEntities();
                for (Entity entity : entities) {
                    if (entity.name.equals(curr)) {
                        return END_ENTITY;
                    }
                }
                // if we end in ; then go back til this entity
                // OPT: could use string searching algorithms
                //      a) find entity string by name. 
                //      b) if found go to it
                //      c) if not, walk back.
                for (int i = pos - _scratch.length() - 1; i < pos; i++){
                    setMode(i, NORMAL);
                }
                return NO_PATTERN;
            }
            // Here the name already includes the current character, so pos - length is the '&'.
            // Example: '&' at 0, 'q' at 1 and 'z' at 2 with no entity starting "qz" set offsets 0
            // and 1 to NORMAL, and reparse sets 2.
            default: 
                _scratch.append(c);
                String curr = _scratch.toString();
                EntityTable table = 
                    EntityTable.getDefaultEntityTable();
                Entity[] entities = table.getEntities();
                for (Entity entity : entities) {
                    if (entity.name.startsWith(curr)) {
                        return NAMED_ENTITY;
                    }
                }
                // if we don't match then go back til this entity
                // OPT: could use string searching algorithms
                //      a) find entity string by name. 
                //      b) if found go to it
                //      c) if not, walk back.
                for (int i = pos - _scratch.length(); i < pos; i++){
                    setMode(i, NORMAL);
                }
                return NO_PATTERN;
        }
    }
    
    /**
     * The ';' ending an entity keeps END_ENTITY; what follows is handled as in processNormal.
     */
    protected short processEndEntity(char c) {
        switch (c) {
            case '&': return START_ENTITY;
            case '<': return LT;
            default: return NORMAL;
        }
    }
    
    /**
     * Accepts only 'x' or 'X', the digits 0-9 and hex letters A-F in either case; any other
     * character ends the pattern.
     */
    protected short processNumericEntity(char c, int pos) {
        // _scratch holds the characters read after '#'.
        final short NO_PATTERN = NORMAL;
        
        switch (c) {
            // ';' closes the entity without checking the characters against the entity table.
            case ';': return END_ENTITY;
            case '&': return START_ENTITY;
            case '<': return LT;
            case 'x':
            case 'X':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
                _scratch.append(c);
                return NUMERIC_ENTITY;
            // The walk-back starts two places before the digits to cover both '&' and '#'.
            // Example: "&#1z" with 'z' at 3 and _scratch "1" recolors offsets 0 to 2 as NORMAL.
            default: 
                // go back to & to start over
                for (int i = pos - _scratch.length() - 2; i < pos; i++){
                    setMode(i, NORMAL);
                }
                return NO_PATTERN;
        }
    }
    
    /**
     * Follows "</": whitespace moves to the attribute area, a name character to TAG_NAME, and '>'
     * straight to GT.
     */
    protected short processLTSlash(char c) {
        switch (c) {
            case '&': return START_ENTITY;
            case '<': return LT;
            case '>': return GT;
            default: 
                if (Character.isWhitespace(c)) {
                    return END_TAG_NAME;
                } else {
                    _scratch.setLength(0);
                    return TAG_NAME;
                }
        }
    }
    
    protected short processTagName(char c) {
        return processStartOrEndTagName(c, TAG_NAME);
    }
    
    protected short processEndTagName(char c) {
        return processStartOrEndTagName(c, ATTR);
    }
    
    /**
     * Shared by both tag-name states, which differ only in where a non-space character goes.
     * TAG_NAME stays in the name, while END_TAG_NAME, reached after whitespace, starts an
     * attribute.
     */
    private short processStartOrEndTagName(char c, short defaultIfNotWhitespace) {
        switch (c) {
            case '&': return START_ENTITY;
            case '<': return LT;
            case '>': return GT;
            default: 
                if (Character.isWhitespace(c)) {
                    return END_TAG_NAME;
                } else {
                    return defaultIfNotWhitespace;
                }
        }
    }
    
    protected short processAttr(char c) {
        switch (c) {
            case '&': return START_ENTITY;
            case '<': return LT;
            case '=': return EQUALS;
            case '>': return GT;
            default: 
                if (Character.isWhitespace(c)) {
                    return END_ATTR;
                } else {
                    return ATTR;
                }
        }
    }
    
    /**
     * Only a double quote opens a quoted value; any other non-space character is given ATTR, so an
     * unquoted value is colored like an attribute name.
     */
    protected short processEquals(char c) {
        switch (c) {
            case '&': return START_ENTITY;
            case '<': return LT;
            case '>': return GT;
            case '"': return START_QUOTE;
            default: 
                if (Character.isWhitespace(c)) {
                    return END_EQUALS;
                } else {
                    return ATTR;
                }
        }
    }
    
    /**
     * Inside quotes only '"' matters, so '<', '>' and '&' in a value do not change state.
     */
    protected short processStartQuote(char c) {
        switch (c) {
            case '"': return END_QUOTE;
            default: return QUOTE;
        }
    }
    
    protected short processQuote(char c) {
        switch (c) {
            case '"': return END_QUOTE;
            default: return QUOTE;
        }
    }

    /**
     * After a closing quote any other character, whitespace included, is given END_TAG_NAME, from
     * which the next non-space character starts a new attribute.
     */
    protected short processEndQuote(char c) {
        switch (c) {
            case '&': return START_ENTITY;
            case '<': return LT;
            case '>': return GT;
            default: return END_TAG_NAME;
        }
    }
    
    protected short processGT(char c) {
        switch (c) {
            case '&': return START_ENTITY;
            case '<': return LT;
            default: return NORMAL;
        }
    }
    
    /**
     * Follows "<!": '-' may open a comment, and any other character returns to NORMAL while the
     * '<' and '!' keep LT and BANG.
     */
    protected short processBang(char c) {
        switch (c) {
            case '>': return GT;
            case '&': return START_ENTITY;
            case '<': return LT;
            case '-': return BANG_DASH;
            default: return NORMAL;
        }
    }

    /**
     * Follows "<!-", so pos - 3 to pos - 1 are '<', '!' and '-'. A second dash confirms "<!--" and
     * marks all four START_COMMENT; any other character recolors the three as NORMAL. Example:
     * "<!-x" leaves offsets 0 to 3 NORMAL.
     */
    protected short processBangDash(char c, int pos) {
        switch (c) {
            case '&':
                for (int i = pos - 3; i < pos; i++){
                    setMode(i, NORMAL);
                }
                return START_ENTITY;
            case '<':
                for (int i = pos - 3; i < pos; i++){
                    setMode(i, NORMAL);
                }
                return LT;
            case '-':
                for (int i = pos - 3; i < pos; i++){
                    setMode(i, START_COMMENT);
                }
                return START_COMMENT;
            default: 
                for (int i = pos - 3; i < pos; i++){
                    setMode(i, NORMAL);
                }
                return NORMAL;
        }
    }

    /**
     * Comment body: states stay within START_COMMENT, COMMENT and the two dash states until "-->",
     * so tags and entities inside a comment are not recognised.
     */
    protected short processStartComment(char c) {
        switch (c) {
            case '-': return COMMENT_DASH;
            default: return COMMENT;
        }
    }

    protected short processComment(char c) {
        switch (c) {
            case '-': return COMMENT_DASH;
            default: return COMMENT;
        }
    }

    protected short processCommentDash(char c) {
        switch (c) {
            case '-': return COMMENT_DOUBLE_DASH;
            default: return COMMENT;
        }
    }

    /**
     * Only "-->" closes a comment; further dashes stay in COMMENT_DOUBLE_DASH and any other
     * character drops back to COMMENT.
     */
    protected short processCommentDoubleDash(char c) {
        switch (c) {
            case '>': return END_COMMENT;
            case '-': return COMMENT_DOUBLE_DASH;
            default: return COMMENT;
        }
    }
    
    /**
     * Behaves like processNormal; the separate state only gives the '>' that closes a comment its
     * own mode.
     */
    protected short processEndComment(char c) {
        switch (c) {
            case '&': return START_ENTITY;
            case '<': return LT;
            default: return NORMAL;
        }
    }

}

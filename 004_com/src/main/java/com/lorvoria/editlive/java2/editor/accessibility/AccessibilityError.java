package com.lorvoria.editlive.java2.editor.accessibility;

import com.lorvoria.editlive.languages.Languages;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.Position;

/**
 * One reported problem. Type codes are 1 error, 2 warning and 4 manual check. Standard codes are 8
 * WCAG 1, 16 WCAG 2 and 32 Section 508.
 */
public class AccessibilityError {

    /**
     * Error icon.
     */
    private static final Icon ERROR_ICON = new ImageIcon(AccessibilityError.class.getResource("error16.gif"));

    /**
     * Warning icon.
     */
    private static final Icon WARNING_ICON = new ImageIcon(AccessibilityError.class.getResource("warning16.gif"));

    /**
     * Type of error: error, warning or manual check.
     */
    private int _errorType;

    /**
     * Standard being checked.
     */
    private int _standard;

    /**
     * Priority of check.
     */
    private int _priority;

    /**
     * Guideline being checked
     */
    private int _guideline;

    /**
     * Checkpoint being checked.
     */
    private int _checkpoint;

    /**
     * Section 508 section being checked
     */
    private char _section;

    /**
     * Short summary of the check.
     */
    private String _summary;

    /**
     * Detailed description of the check.
     */
    private String _description;

    /**
     * Link to more information on the check.
     */
    private String _linkURL;

    /**
     * Document position of the offending element.
     */
    private Position _position;

    /**
     * Creates an accessibility error.
     * @param guideline
     * @param checkpoint
     * @param description Long description of the error.
     */
    public AccessibilityError(int type, int standard, int priority, int guideline, int checkpoint,
            String summary, String description, String linkurl, Position position){
        this._errorType = type;
        this._standard = standard;
        this._priority = priority;
        this._guideline = guideline;
        this._checkpoint = checkpoint;
        this._summary = summary;
        this._description = description;
        this._linkURL = linkurl;
        this._position = position;
    }

    /**
     * Constructor for section 508 errors.
     */
    public AccessibilityError(int type, char section, String summary, String description, Position position) {
        // Standard 32 is Section 508, priority 64 is "must repair".
        this(type, 32, 64, -1, -1, summary, description,
                "http://www.section508.gov/index.cfm?&FuseAction=Content&ID=12#Web", position);
        // The section is stored lower-case and upper-cased by getShortCheckName. Guideline and
        // checkpoint are -1 for these errors.
        this._section = Character.toLowerCase(section);
    }

// Public methods.

    /**
     * Returns the detailed description of the check.
     */
    public String getDescription(){
        return this._description;
    }

    /**
     * Returns the error type: error, warning or manual check.
     */
    public int getErrorType(){
        return _errorType;
    }

    /**
     * Returns the id for the standard being checked: WCAG 1, WCAG 2 or Section 508.
     */
    public int getStandard() {
        return _standard;
    }

    /**
     * Returns the link to find more information on the error.
     */
    public String getLinkURL(){
        return this._linkURL;
    }

    /**
     * Returns the document position of the offending element.
     */
    public Position getPosition(){
        return this._position;
    }

    /**
     * Returns the priority of the check.
     */
    public int getPriority(){
        return this._priority;
    }

    /**
     * Returns the short summary of the check, e.g. Image needs ALT attribute.
     */
    public String getSummary(){
        return this._summary;
    }

    public String getPriorityText() {
        // Only priorities 4, 64 and 128 are accepted; any other value throws.
        switch(getPriority()) {
            case 4: return Languages.getString(1316);
            case 64: return Languages.getString(1314);
            case 128: return Languages.getString(1315);
            default: throw new IllegalArgumentException("Unknown priority: " + getPriority());
        }
    }

    public String getStandardName() {
        // Any code other than 8, 16 or 32 throws. The table calls this for column 1, so an unknown
        // standard fails when its row is rendered.
        switch(getStandard()) {
            case 8: return "WCAG 1";
            case 16: return "WCAG 2";
            case 32: return Languages.getString(1309);
            default: throw new IllegalArgumentException("Unknown standard: " + getStandard());
        }
    }

    public Icon getErrorTypeIcon() {
        // Manual checks and unknown types show no icon. Unlike getErrorTypeText, this never
        // throws.
        switch(getErrorType()) {
            case 1: return ERROR_ICON;
            case 2: return WARNING_ICON;
            case 4: return null;
            default: return null;
        }
    }

    public String getErrorTypeText() {
        switch(getErrorType()) {
            case 1: return Languages.getString(1321);
            case 2: return Languages.getString(1322);
            case 4: return Languages.getString(1323);
            default: throw new IllegalArgumentException("Invalid error type: " + getErrorType());
        }
    }

    /**
     * Returns the guideline being checked.
     */
    public int getGuideline(){
        return this._guideline;
    }

    /**
     * Returns the checkpoint being checked.
     */
    public int getCheckpoint(){
        return this._checkpoint;
    }

    /**
     * Returns the section 508 section being checked.
     */
    public char getSection() {
        return _section;
    }

    /**
     * Returns the name of the check or guideline and checkpoint being checked.
     */
    public String getCheckName() {
        switch(getStandard()) {
            case 8:
            case 16:
                // Guideline 1, checkpoint 2 passes the arguments "1" and "2".
                return Languages.getString(1243,
                        new String[] { String.valueOf(getGuideline()), String.valueOf(getCheckpoint())});
            case 32:
                return Languages.getString(1371, String.valueOf(getSection()));
            default:
                throw new IllegalArgumentException("Unknown standard: " + getStandard());
        }
    }

    public String getShortCheckName() {
        switch(getStandard()) {
            case 8:
            case 16:
                // Guideline 1, checkpoint 2 gives "1.2". For 508, section 'a' gives "A".
                return getGuideline() + "." + getCheckpoint();
            case 32:
                    return String.valueOf(Character.toUpperCase(getSection()));
            default:
                throw new IllegalArgumentException("Unknown standard: " + getStandard());
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(getCheckName());
        buf.append(" - ");
        buf.append(getSummary());
        // The position may be null. Because it is a Position, its offset follows later edits to
        // the document.
        if(getPosition() != null) {
            buf.append(" at ");
            buf.append(getPosition().getOffset());
        }

        return buf.toString();
    }
}

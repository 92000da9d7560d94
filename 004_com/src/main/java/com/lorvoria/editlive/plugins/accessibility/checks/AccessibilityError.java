/*
 * Value object for one accessibility problem found in an element: its type, standard, priority,
 * checkpoint reference, texts, link, tracked position and element. Getters return the stored
 * values. The text getters turn the type, standard and priority codes into translated or fixed
 * labels, and throw IllegalArgumentException for codes they do not know.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.Element;
import javax.swing.text.Position;

/** AccessibilityError represents... an Accessibility Error.
 *
 */
public class AccessibilityError
//=========================
{
    /**
     * Shared icons, loaded once when the class initialises, from resources beside this class.
     */
    private static final Icon ERROR_ICON;
    private static final Icon WARNING_ICON;

    static
    {
        ERROR_ICON = new ImageIcon(AccessibilityError.class.getResource("error_16.png"));
        WARNING_ICON = new ImageIcon(AccessibilityError.class.getResource("warning_16.png"));
    }

    /**
     * The type, standard and priority codes are distinct powers of two, so no value in one group
     * equals a value in another.
     */
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int MANUAL_CHECK = 4;

    private int _errorType;

    public static final int WCAG_PRIORITY_1 = 8;
    public static final int WCAG_PRIORITY_2 = 16;
    public static final int SECTION_508 = 32;

    private int _standard;

    public static final int MANDATORY = 64;
    public static final int OPTIONAL = 128;

    private int _priority;

    private int _guideline;
    private int _checkpoint;
    /**
     * Section 508 letter, stored in lower case; it keeps the char zero value when the WCAG
     * constructor is used.
     */
    private char _section;

    private String _summary;

    private String _description;

    private String _linkURL;

    /**
     * Document position that follows edits, or null when none was given; toString prints its
     * offset.
     */
    private Position _position;

    private final Element _element;

    private final Translator translator;

    public AccessibilityError(int type, int standard, int priority, int guideline, int checkpoint, String summary, String description, String linkurl, Position position, Element element) {
        // Each error holds its own translator for its labels.
        translator = new Translator(AccessStrings.class);
        _errorType = type;
        _standard = standard;
        _priority = priority;
        _guideline = guideline;
        _checkpoint = checkpoint;
        _summary = summary;
        _description = description;
        _linkURL = linkurl;
        _position = position;
        _element = element;
    }

    /**
     * Section 508 form: it fixes the standard to SECTION_508, the priority to MANDATORY, the
     * guideline and checkpoint to -1, and uses a fixed reference link.
     */
    public AccessibilityError(int type, char section, String summary, String description, Position position, Element element)
    {
        this(type, SECTION_508, MANDATORY, -1, -1, summary, description, "http://www.section508.gov/index.cfm?&FuseAction=Content&ID=12#Web", position, element);
        // Lower-casing here pairs with the upper-casing in getShortCheckName, so 'A' is stored as
        // 'a' and shown as A.
        _section = Character.toLowerCase(section);
    }

    public String getDescription()
    {
        return _description;
    }

    public int getErrorType()
    {
        return _errorType;
    }

    public int getStandard()
    {
        return _standard;
    }

    public String getLinkURL()
    {
        return _linkURL;
    }

    public Position getPosition()
    {
        return _position;
    }

    public int getPriority()
    {
        return _priority;
    }

    public String getSummary()
    {
        return this._summary;
    }

    /**
     * Only MANUAL_CHECK, MANDATORY and OPTIONAL have labels; any other priority value throws.
     */
    public String getPriorityText()
    {
        switch (getPriority()) {
            case MANUAL_CHECK:
                return translator.getString(1316);
            case MANDATORY:
                return translator.getString(1314);
            case OPTIONAL:
                return translator.getString(1315);
            default:
                throw new IllegalArgumentException("Unknown priority: " + getPriority());
        }
    }

    /**
     * WCAG codes map to fixed labels and Section 508 to a translated one; other values throw.
     */
    public String getStandardName()
    {
        switch (getStandard()) {
            case WCAG_PRIORITY_1:
                return "WCAG 1";
            case WCAG_PRIORITY_2:
                return "WCAG 2";
            case SECTION_508:
                return translator.getString(1309);
            default:
                throw new IllegalArgumentException("Unknown standard: " + getStandard());
        }

    }

    /**
     * Unlike getErrorTypeText, an unknown type yields null here, not an exception, and a manual
     * check has no icon.
     */
    public Icon getErrorTypeIcon()
    {
        switch (getErrorType()) {
            case ERROR:
                return ERROR_ICON;
            case WARNING:
                return WARNING_ICON;
            case MANUAL_CHECK:
                return null;
            default:
                return null;
        }
    }

    public String getErrorTypeText()
    {
        switch (getErrorType()) {
            case ERROR:
                return translator.getString(1321);
            case WARNING:
                return translator.getString(1322);
            case MANUAL_CHECK:
                return translator.getString(1323);
            default:
                throw new IllegalArgumentException("Invalid error type: " + getErrorType());
        }
    }

    public int getGuideline()
    {
        return _guideline;
    }

    public int getCheckpoint()
    {
        return _checkpoint;
    }

    public char getSection()
    {
        return _section;
    }

    /**
     * WCAG checks pass the guideline and the checkpoint as two arguments to the translated
     * pattern; Section 508 checks pass the section letter.
     */
    public String getCheckName()
    {
        switch (getStandard()) {
            case WCAG_PRIORITY_1:
            case WCAG_PRIORITY_2:
                return translator.getString(1243, new String[]{
                    String.valueOf(getGuideline()),
                    String.valueOf(getCheckpoint())});
            case SECTION_508:
                return translator.getString(1371, new String[]{String.valueOf(getSection())});
            default:
                throw new IllegalArgumentException("Unknown standard: " + getStandard());
        }
    }

    /**
     * Compact label: guideline 1 with checkpoint 1 gives 1.1, and section 'a' gives A.
     */
    public String getShortCheckName()
    {
        switch (getStandard()) {
            case WCAG_PRIORITY_1:
            case WCAG_PRIORITY_2:
                return getGuideline() + "." + getCheckpoint();
            case SECTION_508:
                return String.valueOf(Character.toUpperCase(getSection()));
            default:
                throw new IllegalArgumentException("Unknown standard: " + getStandard());
        }
    }

    /**
     * Builds the check name, a dash and the summary, plus the position offset when one exists;
     * like getCheckName, it throws for an unknown standard.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(this.getCheckName());
        buf.append(" - ");
        buf.append(this.getSummary());
        if (this.getPosition() != null)
        {
            buf.append(" at ");
            buf.append(this.getPosition().getOffset());
        }
        return buf.toString();
    }

    public Element getElement()
    {
        return _element;
    }
}

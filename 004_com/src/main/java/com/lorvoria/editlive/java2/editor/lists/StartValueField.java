/*
 * Keeps a list's start value as text in the current list style: digits, roman numerals or letters.
 * setType first reads the text back to a decimal with getDecimalValue under the old style. It then
 * installs a document that limits input for the new style and writes the value in that form.
 * setDecimalValue switches to the numbered style, writes the decimal text, and switches back, so
 * setType does the conversion. The current style is the first character of the last type string
 * given.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.util.gui.UIUtils;

import javax.swing.JTextField;

public class StartValueField extends JTextField
{
   private static final Log log = LogFactory.getLog(StartValueField.class);

    /**
     * '1' or 'd' means numbered, 'i' or 'I' roman, 'a' or 'A' letters, and 'u' is set after a null
     * or empty type. getDecimalValue parses the text by this value, so it must match the document
     * installed.
     */
    private char _currType;
    
    public StartValueField()
    {
        this(0);
    }

    public StartValueField(int columns)
    {
        super(columns);

        // Starts as numbered, which matches the WholeNumberDocument installed next.
        _currType = '1';
        setDocument(new WholeNumberDocument());

        UIUtils.addKeyboardShortcuts(this);
        UIUtils.addRightClickMenu(this);
    }

    public void setType(String typeString)
    {
        // A null or empty type disables the field and sets 'u'. A later call with a real type is
        // therefore not treated as unchanged.
        if ((typeString == null) || (typeString.length() < 1))
        {
            setEnabled(false);
            
            _currType = 'u';
        }
        else
        {
            char type = typeString.charAt(0);

            // A repeated type leaves the text untouched, so the value is not parsed and rewritten
            // again.
            if (_currType == type)
            {
                //ignore this as we already have this type of list
            }
            else
            {
                // The value must be read before _currType changes, because getDecimalValue parses
                // by the current type. For example, switching from 'i' to '1' parses the text with
                // the roman converter and writes the result as digits.
                int val = getDecimalValue();
                
                _currType = type;
                
                setEnabled(true);
                
                // upper-case types fall through to their lower-case cases
    	         boolean uppercase = false;
                
                switch (_currType)
                {
                    // Numbered
                    case '1':
                    case 'd':
                        setDocument(new WholeNumberDocument());
                        // val is -1 when the field was empty or its text could not be parsed, so
                        // the field stays empty instead of showing -1.
                        if (val < 0)
                        {
                            setText("");
                        }
                        else
                        {
                            setText(String.valueOf(val));
                        }
                        break;

                    // CAPITAL ROMAN
                    case 'I':
                        uppercase = true;
                        
                    // Roman
                    case 'i':
                        setDocument(new RomanNumeralDocument());
                        
                        // The conversion runs even for a negative value, but its result is
                        // discarded below in that case.
                        String romanVal = ListTypeConverter.convertToRoman(val);
                        
                        if (uppercase)
                            romanVal = romanVal.toUpperCase();
                        
                        if (val < 0)
                        {
                            setText("");
                        }
                        else
                        {
                            setText(romanVal);
                        }
                        break;
                    
                    // CAPITAL ALPHA
                    case 'A':
                        uppercase = true;
                        
                    // Alpha
                    case 'a':
                        setDocument(new LetterDocument());

                        String alphaVal = ListTypeConverter.convertToAlphabetic(val);
                                                
                        if (uppercase)
                            alphaVal = alphaVal.toUpperCase();
                        
                        if (val < 0)
                        {
                            setText("");
                        }
                        else
                        {
                            setText(alphaVal);
                        }
                        break;
                    // Any other type character disables the field but keeps the old document and
                    // text. Since _currType now holds the unknown character, getDecimalValue
                    // returns -1.
                    default:
                        setEnabled(false);
                }
            }
        }
    }

    public int getDecimalValue()
    {
        String text = getText();

        // -1 stands for "no value"; setType relies on it to leave the new field empty.
        if (text.length() < 1)
        {
            return -1;
        }
        else
        {   
            int retval = -1;
            
            // Types with no case here, such as 'u', leave retval at -1.
            switch (_currType)
            {
                // Numbered
                case '1':
                case 'd':
                    try
                    {
                        retval = Integer.parseInt(text);
                    }
                    catch (NumberFormatException e)
                    {
                        // Digits too large for an int are logged and the text cleared, so the
                        // reading gives -1 and the field ends up empty.
                        log.error("Start value " + text + " is too large and therfore ignored");
                        setText("");
                    }
                    
                    break;
                
                // Alpha
                case 'a':
                case 'A':
                    retval = ListTypeConverter.convertFromAlphabetic(text);
                    
                    break;
                
                case 'i':
                case 'I':
                    retval = ListTypeConverter.convertFromRoman(text);
                    
                    break;
            }
            
            return retval;
        }
    }

    public void setDecimalValue(String val)
    {
        if ((val == null) || (val.length() == 0))
        {
            setText("");
        }
        else
        {
            // The current type is saved and the field switched to numbered, so the decimal text
            // goes into a WholeNumberDocument. Switching back then converts it. For example, with
            // type 'A' and val "3", setType("A") reads 3 and writes the letter form.
            char type = _currType;
            setType("1");
            setText(val);
            setType(String.valueOf(type));
        }
    }
}

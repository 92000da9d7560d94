/*
 * Stand-in for part of the equation layout/paint/edit engine, which is not rebuilt (see README).
 * The equation is held as a MathML DOM and laid out and painted by JEuclid; the members here
 * answer what that model can give.
 */
package welmefen.constants;

import java.awt.*;
import java.awt.event.*;
import java.util.Vector;
import javax.swing.*;
import welmefen.schema.Box;
import welmefen.editor.Cursor;
import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.StyleEditorPanel;
import welmefen.editor.SelectionAttributes;
import welmefen.editor.ConfigToolbar;
import welmefen.editor.ConfigButton;
import welmefen.parser.mathml.Token;
import welmefen.editor.AncestryPanel;

public class EntityNames {
    public static char get(String a0) { return 0; }
    public static String getPreferredName(char a0) { return null; }
    public static java.util.Vector getEntityNames() { return null; }
}

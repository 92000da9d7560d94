package welmefen.util;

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

public class BoxUtilities {
    public static int screenToInternalDPI(int a0) { return 0; }
    public static boolean isCombining(char a0) { return false; }
    public static String[] DEFAULT_FUNCTION_NAMES;
    public static void setAutoFunctionNameList(String[] a0) { }
    public static String fixNumbersWithUnitList(String a0, short a1) { return null; }
    public static boolean isNumberWithUnit(String a0) { return false; }
    public static float getNumberWithUnit(String a0) { return 0; }
    public static boolean isNamedSpace(String a0) { return false; }
    public static boolean isNumberWithOptionalUnit(String a0) { return false; }
    public static void setFontSpecByStyleLabel(String a0, String[] a1) { }
}

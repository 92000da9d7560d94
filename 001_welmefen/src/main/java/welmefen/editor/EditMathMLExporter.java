package welmefen.editor;

import java.awt.*;
import java.awt.event.*;
import java.util.Vector;
import javax.swing.*;
import welmefen.schema.Box;
import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.StyleEditorPanel;
import welmefen.parser.mathml.Token;

public interface EditMathMLExporter {
    int getMarkupType(boolean a0);
    void getCharEncoding(boolean a0);
    void getStripWhitespace(boolean a0);
    void getUseNSDeclaration(boolean a0);
    void getUseNSPrefix(boolean a0);
    void getNamespacePrefix(boolean a0);
    void eqCopyAsMathML();
    void eqSaveAsMathML();
    java.awt.Color getSchemeColor();
    java.awt.Color getSchemeColorDark();
    void getSetClipboardFormat(boolean a0);
    void setMathMLOptions(int a0, int a1, boolean a2, boolean a3, boolean a4, String a5, boolean a6);
}

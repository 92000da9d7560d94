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

public interface EditorMenuInterface {
    void disableUndoMenu();
    void enableUndoMenu();
    void disablePasteMenu();
    void enablePasteMenu();
    void disableAllMenus();
    void enableAllMenus();
    void disableProperties();
    void disableCharsGroupMenu();
    void disableCharsUngroupMenu();
    void disableCutMenu();
    void disableCopyMenu();
    void enableCharsGroupMenu();
    void enableCharsUngroupMenu();
    void enableCutMenu();
    void enableCopyMenu();
    void update(String a0, String a1);
    void updateProperties(SelectionAttributes a0);
}

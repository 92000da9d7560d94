package welmefen.png;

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

public class PNGEncoder {
    public void setApplicationData(String a0, String a1) { }
    public void write(String a0) { }
}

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

public interface EditImageExporter {
    int getImageWidth(boolean a0);
    int getImageHeight(boolean a0);
    String getImageURL(boolean a0);
    String getImageName();
    int getImageType(boolean a0);
    void getImageBase(boolean a0);
    void getScreenPreserved(boolean a0);
    void eqCopyAsImage();
    void eqSaveAsImage();
    java.awt.Color getSchemeColor();
    java.awt.Color getSchemeColorDark();
    void setImageOptions(String a0, String a1, boolean a2);
}

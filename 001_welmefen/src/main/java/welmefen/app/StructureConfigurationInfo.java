package welmefen.app;

import java.awt.*;
import java.awt.event.*;
import java.util.Vector;
import javax.swing.*;
import welmefen.schema.Box;
import welmefen.editor.Cursor;
import welmefen.editor.SelectionAttributes;
import welmefen.editor.ConfigToolbar;
import welmefen.editor.ConfigButton;
import welmefen.parser.mathml.Token;
import welmefen.editor.AncestryPanel;

public class StructureConfigurationInfo extends StyleConfigurationInfo {
    public boolean includeRulerOption() { return false; }
    public boolean includeNonMMLOption() { return false; }
}

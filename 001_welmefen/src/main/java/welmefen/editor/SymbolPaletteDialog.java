package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

import welmefen.app.EditorPanel;
import welmefen.util.VersionInfo;

/**
 * A modeless palette of entity buttons for the editor panel.
 */
public class SymbolPaletteDialog extends JDialog {

    private EditorPanel editorPanel;
    private JPanel palettePanel;

    /**
     * Creates a new <code>SymbolPaletteDialog</code> instance owned by a Frame.
     *
     * @param   editorPanel  the editor panel passed to the palette buttons
     * @param   parent  the owning frame
     */
    public SymbolPaletteDialog(EditorPanel editorPanel, Frame parent) {
        super(parent, VersionInfo.getProduct() + " Symbol Palette");
        this.editorPanel = editorPanel;
        initUI();
    }

    /**
     * Creates a new <code>SymbolPaletteDialog</code> instance owned by a Dialog.
     *
     * @param   editorPanel  the editor panel passed to the palette buttons
     * @param   parent  the owning dialog
     */
    public SymbolPaletteDialog(EditorPanel editorPanel, Dialog parent) {
        super(parent, VersionInfo.getProduct() + " Symbol Palette");
        this.editorPanel = editorPanel;
        initUI();
    }

    /**
     * Initialize the UI
     */
    private void initUI() {
        palettePanel = new JPanel();
        // With zero rows, GridLayout adds rows as needed. The 28 buttons below fill 4 rows of 7.
        palettePanel.setLayout(new GridLayout(0, 7));

        // Buttons fill the grid left to right in this order. "MI" marks identifier entities.
        addButton("alpha", "MI");
        addButton("beta", "MI");
        addButton("gamma", "MI");
        addButton("delta", "MI");
        addButton("epsi", "MI");
        addButton("eta", "MI");
        addButton("lambda", "MI");
        addButton("rho", "MI");
        addButton("theta", "MI");
        addButton("phi", "MI");
        addButton("psi", "MI");
        addButton("omega", "MI");
        addButton("Omega", "MI");
        addButton("pi", "MI");
        addButton("empty", "MI");
        addButton("infin", "MI");
        // The "MO" entries are operator entities.
        addButton("plus", "MO");
        addButton("minus", "MO");
        addButton("times", "MO");
        addButton("divide", "MO");
        addButton("lt", "MO");
        addButton("gt", "MO");
        addButton("le", "MO");
        addButton("ge", "MO");
        addButton("cup", "MO");
        addButton("cap", "MO");
        addButton("sub", "MO");
        addButton("sube", "MO");

        getContentPane().add(palettePanel, BorderLayout.CENTER);
        // A fixed size keeps the grid at its packed layout.
        setResizable(false);
    }

    /**
     * Create a FrameButton to add to the Symbol Palette Dialog
     *
     * @param   entityname  entity name of the button
     * @param   entitytype  entity type of the button
     */
    private void addButton(String entityname, String entitytype) {
        // Each button receives the editor panel, so a click can act on it.
        FrameButton button = new FrameButton(editorPanel, entityname, entitytype);

        palettePanel.add(button);
    }
}

package welmefen.editor;

/**
 * The menu bar of an editor window, as the editor panel enables and disables it.
 */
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
    void update(String currentParent, String previousParent);
    void updateProperties(SelectionAttributes attributes);
}

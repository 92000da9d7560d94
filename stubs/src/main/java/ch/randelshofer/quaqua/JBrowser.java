/*
 * Stand-in for the Quaqua look-and-feel's column browser (not served by a registry): shows the
 * tree model as an expanding tree, with the same selection and model calls.
 */
package ch.randelshofer.quaqua;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class JBrowser extends JTree {

    private int fixedCellWidth = -1;

    public JBrowser() {
        super(new DefaultMutableTreeNode());
        setRootVisible(true);
        setShowsRootHandles(true);
    }

    public void setModel(TreeModel model) {
        super.setModel(model);
        if (model != null && model.getRoot() != null) {
            expandRow(0);
        }
    }

    /**
     * As in a column browser, the selected node shows its children, read from the model after the
     * selection listeners (which may fill them in) have run.
     */
    protected void fireValueChanged(TreeSelectionEvent e) {
        super.fireValueChanged(e);
        TreePath path = getSelectionPath();
        if (path != null && getModel() instanceof DefaultTreeModel) {
            ((DefaultTreeModel) getModel()).nodeStructureChanged((TreeNode) path.getLastPathComponent());
            expandPath(path);
        }
    }

    /** Opening a node below the root selects it, as in a column browser. */
    public void fireTreeExpanded(TreePath path) {
        super.fireTreeExpanded(path);
        if (path.getPathCount() > 1 && !path.equals(getSelectionPath())) {
            setSelectionPath(path);
        }
    }

    /** The width of a column of the browser; the tree uses it as the width of a row. */
    public void setFixedCellWidth(int width) {
        fixedCellWidth = width;
        revalidate();
    }

    public java.awt.Dimension getPreferredScrollableViewportSize() {
        java.awt.Dimension size = super.getPreferredScrollableViewportSize();
        if (fixedCellWidth > 0) {
            size.width = Math.max(size.width, 2 * fixedCellWidth);
        }
        return size;
    }
}

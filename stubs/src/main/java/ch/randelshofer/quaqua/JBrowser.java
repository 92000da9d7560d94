/*
 * Stand-in for the Quaqua look-and-feel's column browser (not served by a registry): shows the
 * tree model as an expanding tree, with the same selection and model calls.
 */
package ch.randelshofer.quaqua;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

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

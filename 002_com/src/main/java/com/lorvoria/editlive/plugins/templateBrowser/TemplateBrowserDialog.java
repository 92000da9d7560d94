/*
 * Shows an always-on-top dialog holding a tree of templates built from a configuration item, and
 * inserts the chosen template's HTML at the editor cursor. A tree selection change enables Insert
 * only when the selected node maps to template HTML. Either the Insert button or a double-click on
 * the node then inserts it. The Close button, ESC and the window's close box all run closeAction,
 * which calls the browser's showOrHideDialog. updateBounds positions and sizes the dialog against
 * the editor's scroll pane.
 */
package com.lorvoria.editlive.plugins.templateBrowser;

import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.geom.IntSize;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.layout.ConstraintsWrapper;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This is the layout for the tree of templates in the template browser
 * It also renders the buttons.
 */
public class TemplateBrowserDialog extends JDialog implements TreeSelectionListener {

    private final Translator translator;

    /**
     * Still 0 when the constructor reads it for the scroll pane's preferred height. updateBounds
     * later sets it to at least 200.
     */
    private int height;

    private JButton insertButton;
    private JButton closeButton;

    /**
     * Besides backing the tree, the model is what selectedHtml asks to map a tree node to its
     * template HTML.
     */
    private TemplateModel treeModel;

    JTree tree;

    TemplateBrowser browser;

    private ActionListener insertAction;

    ActionListener closeAction;

    private final ELJBean bean;

    public TemplateBrowserDialog(Frame frame, final TemplateBrowser browser, ConfigItem item, ELJBean bean, PlatformInfo platformInfo) {
        super(frame);
        translator = new Translator(TemplateBrowser.class);
        this.browser = browser;
        treeModel = new TemplateModel(item);
        this.bean = bean;

        final TemplateBrowserDialog dialog = this;

        dialog.getRootPane().putClientProperty("Window.style", "small");
        dialog.getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.FALSE);
        dialog.getRootPane().putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);

        setAlwaysOnTop(true);

        setTitle(translator.getString(3));

        tree = new JTree(treeModel);
        tree.setEditable(false);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Single selection means selectedHtml only has to read one path.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);
        // Row height is the font size plus 10. For example, a 12-point tree font gives 22-pixel
        // rows.
        tree.setRowHeight(tree.getFont().getSize() + 10);
        tree.setCellRenderer(new TemplateTreeCellRenderer(dialog.bean.getVersionManager()));
        tree.addMouseListener(dialog.new TreeMouseListener());
        ComponentFactory.styleTree(tree);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        ConstraintsWrapper constraintsWrapper = new ConstraintsWrapper(constraints);

        JScrollPane jsp = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The width matches the 250-pixel dialog width used in updateBounds. The height here is 0
        // until updateBounds has run.
        jsp.setPreferredSize(new Dimension(250, height));
        constraintsWrapper.setAll(-1, -1, 1, 21, 0, 1, 1.0, 1.0, new Insets(5, 5, 5, 5));
        getContentPane().add(jsp, constraints);

        closeAction = new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                dialog.browser.showOrHideDialog();
            }
        };

        // When selectedHtml returns null (no selection, or a node with no template from the
        // model), this does nothing.
        insertAction = new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                String tmp = selectedHtml();
                if (tmp != null) {
                    insertTemplate(tmp);
                }
            }
        };

        // ESC to close
        ComponentFactory.bindEscapeKey(dialog, closeAction);
        // closing the window runs the close action
        addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent e) {
                // Closing the window takes the same path as the Close button and ESC, so all three
                // end in showOrHideDialog, which hides the shown dialog.
                closeAction.actionPerformed(null);
            }
        });

        insertButton = ComponentFactory.createButton("insert", dialog.translator.getString(4), insertAction);
        // Stays disabled until valueChanged sees a selection that has template HTML.
        insertButton.setEnabled(false);

        closeButton = ComponentFactory.createButton("close", dialog.translator.getString(5), closeAction);

        JPanel buttonPanel = new JPanel();
        ComponentFactory.applyPlatformStyle(buttonPanel);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        // Both buttons get a 69-pixel width, with the height taken from the insert button's
        // current size.
        ComponentFactory.sizeButtons(insertButton, closeButton, IntSize.of(69, insertButton.getSize().height));
        ComponentFactory.layoutButtons(insertButton, closeButton, buttonPanel, platformInfo);
        constraintsWrapper.setAll(-1, -1, 2, 26, 0, 1, 1.0, 0, null);
        getContentPane().add(buttonPanel, constraints);
        // pack sizes the dialog from its preferred sizes. updateBounds later replaces that size
        // with setSize.
        pack();

    }

    /**
     * Uses the bean's scroll pane when it is visible. Otherwise it casts the text pane's
     * grandparent to JScrollPane, and the cast throws if that component is anything else. The
     * dialog sits 10 px below the pane's top and 35 px in from its right edge. For a pane at x=100
     * that is 800 wide, x is 100+800-250-10-25 = 615. Height is the visible height minus 20: a
     * visible height of 600 gives 580, while 150 gives 130, which is raised to 200.
     */
    final void updateBounds() {
        JScrollPane scrollPane;
        Point loc;
        if (bean.getScrollPane().isVisible()) {
            scrollPane = bean.getScrollPane();
            // getLocationOnScreen throws if the component is not showing, so the scroll pane must
            // be on screen when this runs.
            loc = scrollPane.getLocationOnScreen();
        } else {
            scrollPane = (JScrollPane) bean.getTextPane().getParent().getParent();
            loc = scrollPane.getLocationOnScreen();
        }
        final int dialogSize = 250;
        final int widthDifference = 25;
        setLocation(loc.x + scrollPane.getSize().width - dialogSize - 10 - widthDifference, loc.y + 10);
        final int heightDifference = 20;
        height = scrollPane.getVisibleRect().height - heightDifference;
        if (height < 200) {
            height = 200;
        }
        setSize(new Dimension(dialogSize, height));
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Runs on every tree selection change, including clearing the selection, which disables
        // Insert again.
        String selectedHtml = selectedHtml();
        insertButton.setEnabled(selectedHtml != null);
    }

    /**
     * Returns null when nothing is selected or when the model gives no template for the last node
     * of the selected path.
     */
    final String selectedHtml() {
        TreePath tp = tree.getSelectionPath();
        String selectedHtml = null;
        if (tp != null) {
            Object tmpObject = tp.getLastPathComponent();
            selectedHtml = treeModel.getTemplateFor(tmpObject);
        }
        return selectedHtml;
    }

    static {
        LogFactory.getLog(TemplateBrowserDialog.class);
    }

    /**
     * Acts only on double-clicks while a node is selected. The event is consumed only when a
     * template was actually inserted.
     */
    final class TreeMouseListener extends MouseAdapter {
        private TemplateBrowserDialog dialog = TemplateBrowserDialog.this;

        @Override
        public final void mouseClicked(MouseEvent e) {
            if (e.getClickCount() != 2 || dialog.tree.getSelectionCount() == 0) {
                return;
            }
            String tmp = dialog.selectedHtml();
            if (tmp == null) {
                return;
            }
            dialog.insertTemplate(tmp);
            e.consume();
        }
    }

    /**
     * Inserts through the browser's bean, not through this dialog's bean field.
     */
    final void insertTemplate(String template) {
        browser.getBean().insertHTMLAtCursor(template);
    }

}

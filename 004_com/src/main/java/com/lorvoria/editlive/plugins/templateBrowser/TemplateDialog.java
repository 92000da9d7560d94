/*
 * Floating window that lists the configured templates as a folder tree, with Insert and Close
 * buttons. Selecting a template leaf enables Insert. Insert, or a double-click, hands the decoded
 * template HTML to the bean for insertion at the cursor. Close, Escape and the window's close box
 * all route back through the browser's toggle, so hiding the dialog also updates the browser's
 * action. The browser calls setDialogLocationAndHeight before each showing, which pins the window
 * near the editor's top right.
 */
package com.lorvoria.editlive.plugins.templateBrowser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.uitoolkit.GridbagHelper;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TemplateDialog extends JDialog implements TreeSelectionListener {

    static final int DIALOG_WIDTH = 250;
    private static final int MINIMUM_DIALOG_HEIGHT = 200;
    private static final int HTMLPANE_INSET = 10;
    /**
     * Set only by setDialogLocationAndHeight; it is still 0 while the constructor builds the
     * components.
     */
    int dialogHeight;
    JButton insertButton;
    JButton closeButton;
    TemplateModel templatesModel;
    JTree folderTree;
    TemplateBrowser browser;
    ActionListener insertListener;
    ActionListener closeListener;
    private final ELJBean bean;
    private static final Log log = LogFactory.getLog(TemplateDialog.class);

    private final Translator translator = new Translator(TemplateBrowser.class);

    public TemplateDialog(Frame parent, TemplateBrowser browser, ConfigItem templates, ELJBean bean) {
        super(parent);
        this.browser = browser;
        this.templatesModel = new TemplateModel(templates);
        this.bean = bean;
        prettifyTitleBarOnOSX();
        setAlwaysOnTopInJava5OrGreater();
        setTitle(translator.getString(3));
        initialiseComponents();
    }

    void setDialogLocationAndHeight() {
        JScrollPane scrollPane;
        Point locationOnScreen;
        // In a standard Swing scroll pane the text pane's parent is the viewport and its
        // grandparent is the scroll pane; the cast relies on that nesting.
        if (bean.getScrollPane().isVisible()) {
            scrollPane = bean.getScrollPane();
            locationOnScreen = scrollPane.getLocationOnScreen();
        } else {
            scrollPane = (JScrollPane)bean.getTextPane().getParent().getParent();
            locationOnScreen = scrollPane.getLocationOnScreen();
        }

        // Account only for space between dialog and outer edge of html pane, doesn't allow for scrollpane which may be hidden behind window border
        final int scrollerWidth = 25;
        // Example: a scroll pane at screen x 100 that is 800 wide gives x = 100 + 800 - 250 - 10 -
        // 25 = 615, so the dialog's right edge sits 35 pixels inside the pane's right edge.
        int x = locationOnScreen.x + scrollPane.getSize().width - DIALOG_WIDTH - HTMLPANE_INSET - scrollerWidth;
        int y = locationOnScreen.y + HTMLPANE_INSET;
        setLocation(x, y);

        // A visible height of 600 gives 580. Anything under 220 drops below the 200 minimum and is
        // raised to it; for example 150 gives 130, which becomes 200.
        dialogHeight = scrollPane.getVisibleRect().height - 2 * HTMLPANE_INSET;
        if (dialogHeight < MINIMUM_DIALOG_HEIGHT) {
            dialogHeight = MINIMUM_DIALOG_HEIGHT;
        }
        setSize(new Dimension(DIALOG_WIDTH, dialogHeight));
    }

    /**
     * Only sets root-pane client properties, which change nothing unless the platform's
     * look-and-feel reads them.
     */
    void prettifyTitleBarOnOSX() {
        getRootPane().putClientProperty("Window.style", "small");
        getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.FALSE);
        getRootPane().putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
    }

    void initialiseComponents() {
        initialiseFolderTree();

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        GridbagHelper helper = new GridbagHelper(gbc);

        // The preferred height uses dialogHeight, which is still 0 on this first build, so the
        // later setSize in setDialogLocationAndHeight decides the real height.
        JScrollPane scroll = new JScrollPane(folderTree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.setPreferredSize(new Dimension(DIALOG_WIDTH, dialogHeight));
        helper.setGridBagConstraints(-1, -1, GridBagConstraints.BOTH, GridBagConstraints.LINE_START, 0, 1, 1.0, 1.0, new Insets(5, 5, 5, 5));
        getContentPane().add(scroll, gbc);

        // Must run before the buttons are created, because createButton receives the two listener
        // fields and they are null until here.
        initialiseListeners();

        insertButton = JComponentFactory.createButton("insert", translator.getString(4), insertListener);
        insertButton.setEnabled(false);
        closeButton = JComponentFactory.createButton("close", translator.getString(5), closeListener);

        JPanel buttonPanel = new JPanel();
        JComponentFactory.setComponentOrientation(buttonPanel);
        buttonPanel.setLayout(new FlowLayout( FlowLayout.TRAILING, 0, 0));
        final Dimension sizeOfButtons = new Dimension(69, insertButton.getSize().height);
        JComponentFactory.setPrefSize(insertButton, closeButton, sizeOfButtons);
        JComponentFactory.addOkCancelButtonsInCorrectOrderForPlatform(insertButton, closeButton, buttonPanel);
        helper.setGridBagConstraints(-1, -1, GridBagConstraints.HORIZONTAL, GridBagConstraints.LAST_LINE_END, 0, 1, 1.0, 0.0, null);
        getContentPane().add(buttonPanel, gbc);

        pack();
    }

    private void initialiseFolderTree() {
        folderTree = new JTree(templatesModel);

        folderTree.setEditable(false);
        folderTree.setRootVisible(false);
        folderTree.setShowsRootHandles(true);
        folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        folderTree.addTreeSelectionListener(this);

        // The row height is the font size plus 10, so a 12-point font gives 22-pixel rows.
        folderTree.setRowHeight(folderTree.getFont().getSize() + 10);
        folderTree.setCellRenderer(new TemplateTreeCellRenderer(bean.getVersionManager()));
        folderTree.addMouseListener(new TemplateMouseAdapter());
        JComponentFactory.setComponentOrientation(folderTree);
    }

    private void initialiseListeners() {
        // Closing goes through the browser's toggle rather than setVisible(false), so the
        // browser's action is also deselected and renamed.
        closeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browser.showOrHideDialog();
            }
        };

        // Insert does nothing for a folder or for a template without a value, because
        // getSelectedTemplate returns null for both.
        insertListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String template = getSelectedTemplate();
                if (template != null) {
                    insertHTML(template);
                }
            }
        };

        JComponentFactory.registerEscape(this, closeListener);

        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                closeListener.actionPerformed(null);
            }
        });
    }

    void setAlwaysOnTopInJava5OrGreater() {
        if (bean.getVersionManager().isJava5OrAbove()) {
            try {
                invokeSetAlwaysOnTop();
            } catch (Exception e) {
                log.debug("Could not set dialog to be always on top because Java 1.4 is being used.");
            }
        }
    }

    void invokeSetAlwaysOnTop() throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Looks up Window.setAlwaysOnTop(boolean) at run time, so this class never refers to it
        // directly. Any exception is caught by the caller and only logged, which leaves the dialog
        // in normal stacking.
        Method setAlwaysOnTop = Window.class.getMethod("setAlwaysOnTop", new Class[] {boolean.class});
        setAlwaysOnTop.invoke(this, new Object[] {Boolean.TRUE});
    }

    public void valueChanged(TreeSelectionEvent e) {
        // Selecting a folder, or clearing the selection, disables Insert; selecting a leaf that
        // has a "value" setting enables it.
        insertButton.setEnabled(getSelectedTemplate() != null);
    }

    /**
     * Returns null when nothing is selected, when the selection is a folder, or when a template
     * leaf has no "value"; otherwise it returns the decoded HTML.
     */
    String getSelectedTemplate() {
        TreePath selectionPath = folderTree.getSelectionPath();
        String template = null;
        if (selectionPath != null) {
            template = templatesModel.getTemplateFor(selectionPath.getLastPathComponent());
        }
        return template;
    }

    class TemplateMouseAdapter extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {
            // Only double-clicks made while something is selected count. The event is consumed
            // only after an actual insert, so double-clicks on folders are left untouched.
            if (e.getClickCount() == 2 && folderTree.getSelectionCount() != 0) {
                String template = getSelectedTemplate();
                if (template != null) {
                    insertHTML(template);
                    e.consume();
                }
            }
        }
    }

    void insertHTML(String template) {
        // Goes through the browser's bean rather than the dialog's own bean field; TemplateBrowser
        // passes getBean() for both.
        browser.getBean().insertHTMLAtCursor(template);
    }
}

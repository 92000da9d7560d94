package com.lorvoria.editlive.java2.editor.thesaurus;

import ch.randelshofer.quaqua.JBrowser;
import ch.randelshofer.quaqua.JBrowserViewport;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Dialog for displaying thesaurus words.  Uses a JBrowser component to display
 * the words hierarchically.
 */
public class ThesaurusDialog extends JDialog
{
    private JBrowser _wordTree;
    private final JLabel _searchLabel = new JLabel();
    private final JButton _okButton = new JButton();
    private final JButton _cancelButton = new JButton();
    private final JButton _searchButton = new JButton();
    private final JPanel _centrePanel = new JPanel();
    private final JPanel _northPanel = new JPanel();
    private final JScrollPane _browserScrollPane = new JScrollPane();
    private final JTextField _searchTextField = new JTextField();

    ThesaurusDialogModel _dModel;

    /**
     * Creates a new dialog for displaying words from a thesaurus.  The
     * dialog is initially invisible, the visibility must be explicitly set.
     * @param parent The parent frame for this dialog.
     * @param parentModel The parent model that provides the thesaurus
     * functionality for this dialog.
     */
    public ThesaurusDialog(Frame parent, ThesaurusDialogModel parentModel)
    {
        super(parent);
        _dModel = parentModel;
        initComponents();
        layoutComponents();
        UIUtils.setModal(this);
        setTitle(Languages.getString(1440));
    }

    /**
     * Initialise the components, assigning the relevant models, listeners and
     * other values.
     */
    private void initComponents()
    {
        // The browser, its tree model and the button models all belong to the dialog model, and
        // this dialog only displays them. The model receives both mouse clicks and selection
        // changes.
        _wordTree = _dModel.getBrowser();
        // need a mouse listener on the tree
        _wordTree.addMouseListener(_dModel);
        _wordTree.addTreeSelectionListener(_dModel);
        _browserScrollPane.setViewport(new JBrowserViewport());
        _browserScrollPane.setViewportView(_wordTree);
        _browserScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        _okButton.setName("okButton");
        _okButton.setText(Languages.getString(309));
        _okButton.setModel(_dModel.getOKButtonModel());

        _cancelButton.setText(Languages.getString(29));
        _cancelButton.setModel(_dModel.getCancelButtonModel());

        _searchLabel.setText(Languages.getString(1447));

        _searchButton.setText(Languages.getString(1446));
        _searchButton.setModel(_dModel.getLookupButtonModel());

        _searchTextField.setDocument(_dModel.getSearchTextDocument());
        // Pressing Enter in the search field sends SEARCH_COMMAND to the model, which runs a
        // lookup.
        _searchTextField.setActionCommand(ThesaurusDialogModel.SEARCH_COMMAND);
        _searchTextField.addActionListener(_dModel);
        _searchTextField.setName("searchTextField");

        // Enter triggers OK. Focus cycles from the search field to the lookup button, the browser,
        // OK, Cancel, and back to the search field.
        getRootPane().setDefaultButton(_okButton);
        _searchTextField.setNextFocusableComponent(_searchButton);
        _searchButton.setNextFocusableComponent(_wordTree);
        _wordTree.setNextFocusableComponent(_okButton);
        _okButton.setNextFocusableComponent(_cancelButton);
        _cancelButton.setNextFocusableComponent(_searchTextField);
    }

    /**
     * Layout the laid out components in the appropriate containers and
     * set the size of the dialog.
     */
    private void layoutComponents()
    {
        _northPanel.setBorder(new EmptyBorder(new Insets(10, 15, 1, 15)));
        _northPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        _searchTextField.setPreferredSize(new Dimension(90, 20));
        _northPanel.add(_searchLabel);
        _northPanel.add(_searchTextField);
        _northPanel.add(_searchButton);
        getContentPane().add(_northPanel, BorderLayout.NORTH);

        _centrePanel.setBorder(new EmptyBorder(new Insets(1, 20, 1, 20)));
        _centrePanel.setLayout(new BorderLayout());
        _centrePanel.add(_browserScrollPane, BorderLayout.CENTER);

        getContentPane().add(_centrePanel, BorderLayout.CENTER);

        final JPanel _okCancelPanel = JComponentFactory.createButtonPanel(_okButton, _cancelButton);
        _okCancelPanel.setBorder(new EmptyBorder(new Insets(0, 15, 5, 15)));
        getContentPane().add(_okCancelPanel, BorderLayout.SOUTH);

        // Packing comes first. The fixed cell width and the fixed 521 by 300 size then override
        // the packed size.
        pack();

        _wordTree.setFixedCellWidth(140);

        setSize(521, 300);
    }

    /**
     * Set the visibility of this dialog window.  When visible=true, the
     * dialog will be made visible on the screen to the user and will cause
     * the search textfield to request keyboard focus.
     * @param b If true, the dialog is made visible to the user, if false the
     * dialog is hidden.
     */
    public void setVisible(boolean b)
    {
        super.setVisible(b);
        // Focus is requested whether the dialog is being shown or hidden.
        _searchTextField.requestFocus();
    }

    /**
     * Dispose of this dialog, releasing the reference to its model.
     */
    public void dispose()
    {
        // The model reference is dropped, so the dialog cannot be used again after disposal.
        _dModel = null;
        super.dispose();
    }
}

/*
 * Shows one LinkTableModel in a table, with a status label, a pending icon, an "ignore selected"
 * button and OK/Cancel buttons made by OkCancelDialogHelper. A LinkTableModelListener built with
 * this dialog listens to the model. setStatusMessage derives the label text, icon and button state
 * from the model's row count and unchecked count. When neither rows nor unchecked links remain, it
 * swaps the table for a message label. Save and close listeners are passed to the helper, and the
 * "ignore selected" button also tells LinkChecker which links to skip from now on.
 */
package com.lorvoria.editlive.plugins.linkchecker;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.uitoolkit.GridbagHelper;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

public class LinkCheckerDialog extends JDialog
{
    private static final Log log = LogFactory.getLog(LinkCheckerDialog.class);

    /**
     * Loaded once, from a resource beside this class.
     */
    public static final ImageIcon DOWNLOADING_ICON = new ImageIcon(
            LinkCheckerDialog.class.getResource("downloading.gif"));

    /**
     * The same two sizes are given to the scroller and the empty-state label, so swapping one for
     * the other keeps the dialog's size.
     */
    private static final int MAX_TABLE_HEIGHT = 263;
    private static final int FIXED_DIALOG_WIDTH = 500;

    LinkChecker _linkChecker;
    List _links;
    JLinkTable _linksTable;
    Container _mainPanel;
    JLabel _statusMessage;
    JButton _ignoreSelectedButton;
    JPanel _okCancelPanel;
    JComponent _pendingIcon;
    JLabel _noValidLinksLabel;
    private final LinkTableModel _model;
    JScrollPane _scroller;
    LinkButtonListener _buttonListener;
    LinkTableModelListener _modelListener;
    private final Translator translator;
    private final OkCancelDialogHelper helper;

    public LinkCheckerDialog(Frame parent, LinkChecker linkChecker, LinkTableModel model)
    {
        super(parent);
        translator = new Translator(LinkCheckerDialog.class);
        helper = new OkCancelDialogHelper(this);
        log.debug("Initializing LinkChecker Dialog");
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(translator.getString(12));

        _linkChecker = linkChecker;
        // A copy of the checker's links taken at construction; later checks do not update it.
        _links = _linkChecker.getLinks();
        _mainPanel = getContentPane();
        _model = model;
        _linksTable = new JLinkTable(model);
        _buttonListener = new LinkButtonListener();
        _modelListener = new LinkTableModelListener(this);

        // Needs _linksTable, _model and _modelListener to be set first.
        initializeComponents();

        // Centre the dialog ontop of the parent UI.
        JComponentFactory.positionDialog(this);

        helper.addDialogSaveListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Ends any edit still open in a cell, so a typed URL reaches the model and is not
                // left in the editor. It is registered before any listener added through
                // addDialogSaveListener.
                TableCellEditor cellEditor = _linksTable.getCellEditor();
                if (null != cellEditor)
                    cellEditor.stopCellEditing();
            }
        });
    }

    /**
     * Row 0 holds the table, which the empty-state label shares; row 1 holds the status label and
     * pending icon; row 3 holds the ignore button and OK/Cancel panel.
     */
    protected void initializeComponents()
    {
        _mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        GridbagHelper gridbag = new GridbagHelper(gbc);
        initializeTablePanel();

        gridbag.setGridBagConstraints(0, 0, GridBagConstraints.BOTH, GridBagConstraints.PAGE_START, 3, 1, 1.0, 0.9, null);
        _mainPanel.add(_scroller, gbc);

        _noValidLinksLabel = new JLabel(translator.getString(1), SwingConstants.CENTER);
        _noValidLinksLabel.setPreferredSize(new Dimension(FIXED_DIALOG_WIDTH, MAX_TABLE_HEIGHT));
        _noValidLinksLabel.setBorder(BorderFactory.createEtchedBorder());
        // gbc still holds the row 0 constraints, so the label takes the scroller's cell and stays
        // hidden until needed.
        _mainPanel.add(_noValidLinksLabel, gbc);
        _noValidLinksLabel.setVisible(false);

        // begin setting up status message label
        _statusMessage = new JLabel();
        _statusMessage.setName("statusMessage");
        _statusMessage.setSize(getWidth(), 20);
        gridbag.setGridBagConstraints(0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.LAST_LINE_START, 3, 1, 0.9, 0.1, new Insets(10, 7, 5, 10));
        gbc.ipadx = 10;
        _mainPanel.add(_statusMessage, gbc);

        // begin setting up pending icon
        _pendingIcon = new JLabel(DOWNLOADING_ICON);//todo break out into separate method
        _pendingIcon.setName("pendingIcon");
        // Hidden when nothing is pending at build time; setStatusMessage shows it again when
        // checks are still outstanding.
        if (getModel().getUncheckedLinks() <= 0)
        {// no unchecked links, no need to show 'pending' icon to user
            _pendingIcon.setVisible(false);
        }
        gridbag.setGridBagConstraints(2, 1, GridBagConstraints.NONE, GridBagConstraints.LAST_LINE_END, 1, 1, 0.1, 0.1, new Insets(10, 0, 10, 0));
        _mainPanel.add(_pendingIcon, gbc);

        // begin setting up OK/cancel button panel
        _okCancelPanel = helper.createButtonPanel();
        gridbag.setGridBagConstraints(1, 3, GridBagConstraints.NONE, GridBagConstraints.LAST_LINE_END, 2, -1, 0.4, 0.1, new Insets(0, 0, 0, 0));
        _mainPanel.add(_okCancelPanel, gbc);

        // begin setting up "ignore selected" button
        _ignoreSelectedButton = new JButton(translator.getString(7));
        _ignoreSelectedButton.setName("ignoreSelectedButton");
        _ignoreSelectedButton.addActionListener(_buttonListener);
        JComponentFactory.setButtonPrefSize(_ignoreSelectedButton);
        gridbag.setGridBagConstraints(0, 3, GridBagConstraints.NONE, GridBagConstraints.LAST_LINE_START, 1, 1, 0.8, 0.1, new Insets(5, 5, 5, 10));
        _mainPanel.add(_ignoreSelectedButton, gbc);
        // Starts disabled when no rows are listed; setStatusMessage and the button listener change
        // it later.
        if (getModel().getRowCount() <= 0)
        {
            _ignoreSelectedButton.setEnabled(false);
        }

        // setStatusMessage must be called AFTER "ignore selected" button exists
        setStatusMessage();
        pack();
    }

    protected void initializeTablePanel()
    {
        _linksTable.setShowHorizontalLines(false);
        _linksTable.setShowVerticalLines(false);
        _linksTable.setRowHeight(35);
        _linksTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getModel().addTableModelListener(_modelListener);
        _scroller = new JScrollPane(_linksTable);
        _scroller.setPreferredSize(new Dimension(FIXED_DIALOG_WIDTH, MAX_TABLE_HEIGHT));
        _linksTable.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    }

    /**
     * There are three cases. With no rows and 3 unchecked, message 3 shows "0" and "3". With no
     * rows and none unchecked, the table is replaced by the label. Otherwise the invalid count is
     * shown, with message 4 once all are checked, or message 3 plus the unchecked count while
     * checks continue.
     */
    void setStatusMessage()
    {
        final Class brokenHyperlinkReportClass = LinkCheckerDialog.class;
        // the status label may not exist yet while the dialog is being built
        if (_statusMessage != null)
        {
            int unchecked = getModel().getUncheckedLinks();
            String args[] = new String[2];
            // no invalid links listed yet, but some links are still being checked
            if (getModel().getRowCount() == 0 && unchecked > 0)
            {
                args[0] = "0";
                args[1] = String.valueOf(unchecked);
                _statusMessage.setText(translator.getString(3, args));
                _pendingIcon.setVisible(true);
            }
            else if (getModel().getRowCount() == 0 && unchecked == 0)
            {
                _statusMessage.setText(" ");//always present, despite user 'ignoring' all links at some point
                // Nothing shown here adds the scroller back, so the empty-state view stays for the
                // rest of this dialog.
                _mainPanel.remove(_scroller);
                // The extra 20 pixels plus the status height make the label fill the space of the
                // removed table and the hidden status line.
                _noValidLinksLabel.setPreferredSize(new Dimension(FIXED_DIALOG_WIDTH, MAX_TABLE_HEIGHT + 20 + _statusMessage.getHeight()));
                _noValidLinksLabel.setVisible(true);
                _statusMessage.setVisible(false);
                _pendingIcon.setVisible(false);
                _ignoreSelectedButton.setVisible(true);
                _ignoreSelectedButton.setEnabled(false);
                // Links that exist but were all valid or ignored get message 1; a document with no
                // links at present gets message 10.
                if (getLinkChecker().getLinks().size() > 0)
                {// links were found & silently ignored
                    log.debug("No invalid links found");
                    _noValidLinksLabel.setText(translator.getString(1));
                }
                else
                {//no links were found or the document contains no links *right now*
                    _noValidLinksLabel.setText(translator.getString(10));
                }
            }
            else
            {/*list is NOT empty so show link count*/
                args[0] = String.valueOf(getModel().getInvalidLinksCount());
                // In this case args[1] stays null and only the count is passed.
                if (unchecked == 0)
                {
                    _statusMessage.setText(translator.getString(4, args));
                }
                else//some links are still unchecked
                {
                    args[1] = String.valueOf(unchecked);
                    _statusMessage.setText(translator.getString(3, args));
                }
                _ignoreSelectedButton.setVisible(true);
                _ignoreSelectedButton.setEnabled(true);
            }
        }
    }



    LinkChecker getLinkChecker()
    {
        return _linkChecker;
    }

    JComponent getPendingIcon()
    {
        return _pendingIcon;
    }

    LinkTableModel getModel()
    {
        return _model;
    }

    public void setCloseListener(ActionListener listener)
    {
        helper.setCloseListener(listener);
    }

    public void addDialogSaveListener(ActionListener listener)
    {
        helper.addDialogSaveListener(listener);
    }

    /**
     * Goes through the helper's cancel button, the same path a user click takes.
     */
    void clickCancelButton()
    {
        helper.getCancelButton().doClick();
    }

    class LinkButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {// -- triggered when "ignore selected" button pushed at bottom of dialog
            // Reacts only to the component named "ignoreSelectedButton", but the status message is
            // recomputed for any source.
            String name = ((Component) e.getSource()).getName();
            if (name.equals("ignoreSelectedButton"))
            {
                // The model is refreshed first, so the empty check and the stored ignore list both
                // see its updated state. The checker records the ignored links last so the next
                // extraction skips them.
                getModel().refreshTable();
                if (getModel().getRowCount() <= 0)
                {
                    ((Component) e.getSource()).setEnabled(false);
                }
                validate();
                _linkChecker.storeIgnoredLinks();//update linkChecker so future plugin usage knows which links have been ignored
            }
            setStatusMessage();
        }
    }

}

/*
 * Builds and shows an application-modal synonym dialog around one search document shared by the
 * search field, the find action and the synonym browser's text source. show fills that document
 * with the selected text, starts the first search, wires the browser's selection back to the
 * dialog, lays out the components and makes the dialog visible. Choosing a result hands it to the
 * result handler and closes the dialog, and closing always disposes it and returns focus to the
 * owner component.
 */
package com.lorvoria.editlive.java2.editor.thesaurus.ui.dialog;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.thesaurus.ThesaurusResultHandler;
import com.lorvoria.editlive.java2.editor.thesaurus.ui.dialog.impl.DefaultSynonymBrowser;
import com.lorvoria.editlive.java2.editor.thesaurus.ui.search.FindAction;
import com.lorvoria.editlive.java2.editor.thesaurus.ui.search.SearchTerm;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Callback;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Thesaurus Dialog.
 */
public final class ThesaurusDialog extends JDialog {

    private final static Log LOG = LogFactory.getLog(ThesaurusDialog.class);

    private final SynonymBrowser source;
    private final Component owner;
    private final ThesaurusResultHandler results;

    private final FindAction findAction;

    /**
     * The same document backs searchField and is given to findAction and the text source, so
     * typing in the field edits the text they were built with.
     */
    private final Document searchDocument;

    private final JLabel searchLabel = ComponentFactory.createLabel();

    private final JButton findButton = ComponentFactory.createButton();
    private final JButton actionButton = ComponentFactory.createButton();
    private final JButton closeButton = ComponentFactory.createButton();

    private final JScrollPane resultsScroll = new JScrollPane();

    private JTextField searchField = ComponentFactory.createTextField();

    /**
     * Given both to the close button and to ComponentFactory.initDialog, so either path ends in
     * close.
     */
    private final ActionListener closeListener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            close();
        }
    };

    public final void selectResult(SearchTerm selected) {
        // The handler receives the term before the dialog is disposed.
        results.accept(selected);
        close();
    }

    private void close() {
        dispose();
        // Focus returns to the owner component the dialog was opened for, not to the parent frame.
        owner.requestFocus();
    }

    private ThesaurusDialog(Frame parent, Document searchDocument, SynonymBrowser source, FindAction findAction, Component owner, ThesaurusResultHandler results) {
        super(parent);
        this.searchDocument = searchDocument;
        this.findAction = findAction;
        this.source = source;
        this.owner = owner;
        this.results = results;
    }

    public static ThesaurusDialog show(Component parent, String selectedText, ThesaurusResultHandler results, Component owner) {
        Document doc = new PlainDocument();
        try {
            // If the insert fails, the error is logged and the dialog still opens with whatever
            // the document holds.
            doc.insertString(0, selectedText, new AttributeSetImpl());
        } catch (BadLocationException ble) {
            LOG.error("Failed to insert search text.", ble);
        }

        SearchTextSource source = new SearchTextSource(doc);
        SearchTerm query = new SearchTerm(selectedText, false);

        final SynonymBrowser browser = new DefaultSynonymBrowser(source);
        SearchCallback callback = new SearchCallback(query);

        // The first search starts before the dialog exists; selections are only routed to the
        // dialog once onSelect is attached below.
        browser.search(query, callback);

        FindAction findAction = new FindAction(browser, doc);

        // The dialog's parent is the frame containing parent, while owner is used only to take
        // back focus on close.
        final ThesaurusDialog thesaurusDialog = new ThesaurusDialog(JOptionPane.getFrameForComponent(parent), doc, browser, findAction, owner, results);

        browser.onSelect(new Callback<SearchTerm>() {
            public final void perform(SearchTerm selected) {
                thesaurusDialog.selectResult(selected);
            }
        });

        ComponentFactory.initDialog(thesaurusDialog, thesaurusDialog.closeListener);

        JComponent searchComponent = thesaurusDialog.source.getResultsComponent();
        thesaurusDialog.resultsScroll.setViewportView(searchComponent);
        thesaurusDialog.resultsScroll.getVerticalScrollBar().setUnitIncrement(16);
        // With the vertical bar always shown, the results area keeps the same width however many
        // results there are.
        thesaurusDialog.resultsScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        thesaurusDialog.searchLabel.setText(Languages.getString(1447));

        thesaurusDialog.findButton.setText(Languages.getString(1446));
        thesaurusDialog.findButton.addActionListener(thesaurusDialog.findAction);

        thesaurusDialog.searchField.setName("searchTextField");
        thesaurusDialog.searchField.setDocument(thesaurusDialog.searchDocument);
        // Both the find button and Enter in the search field fire the same FindAction.
        thesaurusDialog.searchField.addActionListener(thesaurusDialog.findAction);

        thesaurusDialog.closeButton.setText(Languages.getString(29));
        thesaurusDialog.closeButton.addActionListener(thesaurusDialog.closeListener);

        // Top row, left to right: the browser's header, a 25-pixel gap, the search label, the
        // field and the find button.
        JPanel tmp = new JPanel();
        tmp.setBorder(new EmptyBorder(new Insets(10, 15, 1, 15)));
        tmp.setLayout(new BoxLayout(tmp, BoxLayout.LINE_AXIS));
        thesaurusDialog.searchField.setPreferredSize(new Dimension(110, 20));
        tmp.add(thesaurusDialog.source.getHeaderComponent());
        tmp.add(Box.createHorizontalStrut(25));
        tmp.add(thesaurusDialog.searchLabel);
        tmp.add(thesaurusDialog.searchField);
        tmp.add(thesaurusDialog.findButton);
        thesaurusDialog.getContentPane().add(tmp, BorderLayout.NORTH);

        JPanel tmp2 = new JPanel();
        tmp2.setBorder(new EmptyBorder(new Insets(1, 20, 1, 20)));
        tmp2.setLayout(new BorderLayout());
        tmp2.add(thesaurusDialog.resultsScroll, BorderLayout.CENTER);
        thesaurusDialog.getContentPane().add(tmp2, BorderLayout.CENTER);

        FlowLayout zeroHGapFlowLayout = new FlowLayout(FlowLayout.TRAILING);
        // Bottom row is right-aligned and holds the close button followed by the browser's footer.
        tmp2 = new JPanel(zeroHGapFlowLayout);
        tmp2.setBorder(new EmptyBorder(new Insets(0, 15, 5, 5)));
        tmp2.add(thesaurusDialog.closeButton);
        tmp2.add(thesaurusDialog.source.getFooterComponent());
        thesaurusDialog.getContentPane().add(tmp2, BorderLayout.SOUTH);

        thesaurusDialog.pack();
        thesaurusDialog.setResizable(false);
        // pack lays out the components first; the fixed 521 by 500 size then replaces the packed
        // size, and resizing is switched off.
        thesaurusDialog.setSize(521, 500);
        SwingUtil.setApplicationModal(thesaurusDialog);
        thesaurusDialog.setTitle(Languages.getString(1440));
        thesaurusDialog.setVisible(true);
        return thesaurusDialog;
    }

    public final void setVisible(boolean visible) {
        // Every call recentres the dialog, but only showing it brings it to the front; the search
        // field asks for focus after the base setVisible returns.
        ComponentFactory.centreDialog(this);
        if (visible) {
            SwingUtil.bringToFront(this);
        }
        actionButton.setEnabled(false);
        super.setVisible(visible);
        searchField.requestFocus();
    }
}

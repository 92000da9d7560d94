/*
 * A find-and-replace dialog for a text component whose document must be a SourceStyledDocument.
 * The dialog is its own ActionListener: each press first copies both text fields into findWord and
 * replaceWord, then acts on the action command to search, replace one match, replace all, or
 * change direction. Searching ignores case and uses the editor's Highlighter both to mark the
 * current match and to decide where the next search starts. Replace acts on the offset saved in
 * index by the last Find Next, so a find must run first. A listener on the replace field turns the
 * two replace buttons on and off.
 */
package welmefen.sourceeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class SourceFindDialog extends JDialog implements ActionListener {
    private String findWord;
    private String replaceWord;
    private JTextField findText;
    private JTextField replaceText;
    JButton replace;
    JButton replaceAll;
    /**
     * Holds "Up" or "Down", the label of the last radio button pressed; any value other than "Up"
     * searches forward.
     */
    private String searchDir;
    Highlighter hiLite;
    private JTextComponent textPane;
    private SourceStyledDocument doc;
    /**
     * Start offset of the match found by the last Find Next, or -1 when there is none.
     */
    int index;

    public SourceFindDialog(Dialog dialog, JTextComponent textPane) throws HeadlessException {
        super(dialog);
        setTitle("Find");
        this.textPane = textPane;
        init();
    }

    public SourceFindDialog(Frame frame, JTextComponent textPane) throws HeadlessException {
        super(frame);
        setTitle("Find");
        this.textPane = textPane;
        init();
    }

    private void init() {
        this.searchDir = "Down";
        this.findWord = "";
        this.replaceWord = "";
        this.hiLite = this.textPane.getHighlighter();
        // The cast throws ClassCastException if the component holds any other document type.
        this.doc = (SourceStyledDocument) this.textPane.getDocument();
        this.index = -1;
        JLabel findLabel = new JLabel("Find: ");
        Component widthReplacement = Box.createRigidArea(new Dimension(36, 15));
        this.findText = new JTextField(20);
        JLabel replaceLabel = new JLabel("Replace with: ");
        this.replaceText = new JTextField(20);
        this.replaceText.setActionCommand("Replace");
        this.replaceText.getDocument().addDocumentListener(new MyDocumentListener());
        JPanel findPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel rplPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        findPanel.add(findLabel);
        findPanel.add(widthReplacement);
        findPanel.add(this.findText);
        rplPanel.add(replaceLabel);
        rplPanel.add(this.replaceText);
        JPanel fieldPanel = new JPanel();
        fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.Y_AXIS));
        fieldPanel.add(findPanel);
        fieldPanel.add(rplPanel);
        JRadioButton up = new JRadioButton("Up");
        JRadioButton down = new JRadioButton("Down");
        down.setSelected(true);
        ButtonGroup group = new ButtonGroup();
        group.add(up);
        group.add(down);
        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
        radioPanel.add(up);
        radioPanel.add(down);
        JButton findNext = new JButton("Find Next");
        this.replace = new JButton("Replace");
        // Both start disabled. Replace is enabled by a successful find, or by typing while a
        // highlight exists. Replace All is enabled by typing in the replace field.
        this.replace.setEnabled(false);
        this.replaceAll = new JButton("Replace All");
        this.replaceAll.setEnabled(false);
        JButton cancel = new JButton("Cancel");
        findNext.addActionListener(this);
        this.replace.addActionListener(this);
        this.replaceAll.addActionListener(this);
        cancel.addActionListener(this);
        up.addActionListener(this);
        down.addActionListener(this);
        JPanel btnPanel = new JPanel(new FlowLayout());
        btnPanel.add(findNext);
        btnPanel.add(this.replace);
        btnPanel.add(this.replaceAll);
        btnPanel.add(cancel);
        // These strings are BorderLayout constraints for the dialog's content pane.
        getContentPane().add(fieldPanel, "North");
        getContentPane().add(radioPanel, "Center");
        getContentPane().add(btnPanel, "South");
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Both fields are read again on every event, so edits count from the next press on.
        this.findWord = this.findText.getText();
        this.replaceWord = this.replaceText.getText();
        if ("Cancel".equals(event.getActionCommand())) {
            dispose();
        } else if ("Find Next".equals(event.getActionCommand())) {
            highlightWord();
        } else if ("Replace".equals(event.getActionCommand())) {
            replaceWord();
        } else if ("Replace All".equals(event.getActionCommand())) {
            replaceAll();
        } else {
            // Only the Up and Down radio buttons reach here, and their command is their label, so
            // searchDir becomes exactly "Up" or "Down".
            this.searchDir = event.getActionCommand();
        }
    }

    private void highlightWord() {
        // If reading fails, the search runs over an empty string from offset 0 and reports not
        // found.
        String content = "";
        int offset = 0;
        this.index = -1;
        try {
            content = this.doc.getText(0, this.doc.getLength());
            offset = this.textPane.getCaretPosition();
        } catch (BadLocationException e) {
        }
        Highlighter.Highlight[] highlights = this.hiLite.getHighlights();
        if (highlights.length == 0) {
            this.index = searchFromIndex(offset, content);
        } else {
            // Continue from the current match, if one is highlighted
            Highlighter.Highlight nowHiLite = null;
            String nowWord = "";
            int nowIndex = 0;
            int n = 0;
            // Finds the first highlight whose text equals findWord, ignoring case. Up resumes at
            // its start so lastIndexOf skips it; Down resumes at its end. For example, a match
            // spanning 10 to 14 resumes at 14 going Down and at 10 going Up.
            while (true) {
                if (n >= highlights.length) {
                    break;
                }
                nowHiLite = highlights[n];
                nowWord = content.substring(nowHiLite.getStartOffset(), nowHiLite.getEndOffset());
                if (nowWord.equalsIgnoreCase(this.findWord)) {
                    if (this.searchDir.equals("Up")) {
                        nowIndex = nowHiLite.getStartOffset();
                    } else {
                        nowIndex = nowHiLite.getEndOffset();
                    }
                    // Setting n to the length, then the increment below, ends the loop at the
                    // first matching highlight.
                    n = highlights.length;
                }
                n++;
            }
            // A zero here means no highlight matched, or an Up match began at 0; either way the
            // search starts from the caret instead.
            if (nowIndex != 0) {
                this.index = searchFromIndex(nowIndex, content);
            } else {
                this.index = searchFromIndex(offset, content);
            }
        }
        if (this.index == -1) {
            JOptionPane.showMessageDialog(this, new StringBuffer().append("Cannot find \"").append(this.findWord).append("\"").toString(), "Not Found", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // This clears every highlight in the component, not just the ones this dialog added,
        // before marking the new match.
        this.hiLite.removeAllHighlights();
        try {
            this.hiLite.addHighlight(this.index, this.index + this.findWord.length(), new DefaultHighlighter.DefaultHighlightPainter(Color.GRAY));
            // The caret is placed after the match, so a later search that finds no matching
            // highlight still moves past it.
            this.textPane.setCaretPosition(this.index + this.findWord.length());
            this.replace.setEnabled(true);
        } catch (BadLocationException e2) {
        }
    }

    /**
     * Up searches only the text before offset, so a match must end at or before it. Down searches
     * from offset onward. Both compare lowercase text. For "abcabc" and "bc" from offset 3, Down
     * returns 4 and Up returns 1. An empty findWord returns offset itself.
     */
    private int searchFromIndex(int offset, String content) {
        int i = 0;
        if (this.searchDir.equals("Up")) {
            String subcontent = content.substring(0, offset);
            i = subcontent.toLowerCase().lastIndexOf(this.findWord.toLowerCase());
        } else {
            i = content.toLowerCase().indexOf(this.findWord.toLowerCase(), offset);
        }
        return i;
    }

    private void replaceWord() {
        try {
            // The text at index must still be the found word, ignoring case; if the document
            // changed since the find, nothing is replaced.
            if (!this.doc.getText(this.index, this.findWord.length()).equalsIgnoreCase(this.findWord)) {
                return;
            }
            this.doc.replace(this.index, this.findWord.length(), this.replaceWord, null);
            // The highlight over the replacement usually no longer equals findWord, so the next
            // Find Next falls back to the caret, which sits just after the inserted text.
            this.hiLite.addHighlight(this.index, this.index + this.replaceWord.length(), new DefaultHighlighter.DefaultHighlightPainter(Color.GRAY));
            this.textPane.setCaretPosition(this.index + this.replaceWord.length());
            // The next Replace cannot reuse this position without another Find Next.
            this.index = -1;
        } catch (BadLocationException e) {
        }
    }

    private void replaceAll() {
        try {
            String content = this.doc.getText(0, this.doc.getLength());
            // A case-insensitive pre-check, so the user gets a message instead of a rewrite that
            // changes nothing.
            if (content.toLowerCase().indexOf(this.findWord.toLowerCase()) == -1) {
                JOptionPane.showMessageDialog(this, new StringBuffer().append("Cannot find \"").append(this.findWord).append("\"").toString(), "Not Found", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Pattern.quote makes findWord literal, (?i) ignores case, and quoteReplacement keeps
            // $ and backslash in the replacement literal.
            String str = content.replaceAll("(?i)" + Pattern.quote(this.findWord), Matcher.quoteReplacement(this.replaceWord));
            // The whole document text is swapped in a single replace call.
            this.doc.replace(0, this.doc.getLength(), str, null);
        } catch (BadLocationException e) {
        }
    }

    /**
     * Returns the find text as it stood at the last action event.
     */
    public String getFindWord() {
        return this.findWord;
    }

    private class MyDocumentListener implements DocumentListener {
        private MyDocumentListener() {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            // Replace needs an existing highlight to act on; Replace All only needs replacement
            // text.
            if (SourceFindDialog.this.hiLite.getHighlights().length != 0) {
                SourceFindDialog.this.replace.setEnabled(true);
            }
            SourceFindDialog.this.replaceAll.setEnabled(true);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            Document doc = e.getDocument();
            // Only emptying the replace field disables the buttons; partial deletions leave them
            // as they were.
            if (doc.getLength() == 0) {
                SourceFindDialog.this.replace.setEnabled(false);
                SourceFindDialog.this.replaceAll.setEnabled(false);
            }
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            // Handled like an insert: Replace is enabled only when a highlight exists, and Replace
            // All is always enabled.
            if (SourceFindDialog.this.hiLite.getHighlights().length != 0) {
                SourceFindDialog.this.replace.setEnabled(true);
            }
            SourceFindDialog.this.replaceAll.setEnabled(true);
        }
    }
}

package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.ui.TextFocusListener;
import com.lorvoria.uitoolkit.GridbagHelper;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.text.Caret;

/**
 * The panel used to display the actual comments
 */
public class CommentingPanel extends JPanel {
    private static final int PANEL_WIDTH = 400;
    private static final int TABLE_HEIGHT = 100;
    private static final int DEFAULT_INSET_SIZE = 5;

    static final Icon CLOSE_ICON = new ImageIcon(CommentingPanel.class.getResource("delete.png"));
    static final Icon CLOSE_PRESSED_ICON = new ImageIcon(CommentingPanel.class.getResource("deletePressed.png"));
    static final Icon SILHOUETTE_ICON = new ImageIcon(CommentingPanel.class.getResource("avatar_32.png"));

    CommentingStore commentingStore;
    List<CommentData> comments;
    String username;
    JLabel noCommentsLabel;
    JPanel listPanel;
    JScrollPane listPanelScroller;
    JTextArea addCommentTextArea;
    private CommentingAddButtonListener addCommentListener;
    JButton addCommentButton;
    DockingManager dockingManager;
    JPanel titleBar;
    private boolean licensed;
    private final Translator translator = new Translator(CommentingPlugin.class);

    public CommentingPanel() {
        commentingStore = null;
        comments = new ArrayList<CommentData>();
        username = "";
        titleBar = new JPanel();
        listPanel = new JPanel();
        addCommentTextArea = new JTextArea();
        addCommentButton = new JButton();
    }

    /**
     * Creates a new CommentingPanel, using a custom list of comments
     * @param username the username to attach to all new comments
     */
    public CommentingPanel(final CommentingStore commentingStore,
                           final List<CommentData> comments,
                           final String username,
                           final DockingManager dockingManager,
                           final boolean licensed) {
        this.commentingStore = commentingStore;
        this.comments = comments;
        this.username = username;
        this.dockingManager = dockingManager;
        this.licensed = licensed;
        // commentingStore and dockingManager must be non-null here. Initialisation reads both,
        // through createUserIcon and the listener setup. The no-argument constructor skips
        // initialisation entirely.
        initialiseComponents();
    }

    /**
     * Creates all the various components of this panel
     */
    void initialiseComponents() {
        setLayout(new GridBagLayout());
        setBackground(UIManager.getColor("ToolTip.background"));
        setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        setCursor(Cursor.getDefaultCursor());
        JComponentFactory.setComponentOrientation(this);

        initialiseTitleBar();
        initialiseListPanel();
        initialiseAddCommentComponents();
        // This must run after the three initialise steps, because they replace titleBar,
        // listPanel, addCommentTextArea and addCommentButton. Otherwise the listeners would go on
        // the placeholder components from the no-argument constructor.
        dockingManager.addFocusListenerToComponents(getFocusableComponents());
        // Clicks on the panel's own background are consumed here rather than passed on.
        addMouseListener(new ClickSwallower());
    }

    private void initialiseTitleBar() {
        titleBar = new JPanel();
        titleBar.setLayout(new GridBagLayout());
        JComponentFactory.setComponentOrientation(titleBar);

        // Now set the background and border colours
        Color background = getBackground();
        // Each channel of the panel background must be at least 25, or the Color constructor
        // throws. For a background of (255, 255, 225) this gives (250, 250, 220) and (230, 230,
        // 200).
        Color slightlyDarker = new Color(background.getRed() - 5, background.getGreen() - 5, background.getBlue() - 5);
        Color muchDarker = new Color(background.getRed() - 25, background.getGreen() - 25, background.getBlue() - 25);
        titleBar.setBackground(slightlyDarker);
        titleBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, slightlyDarker, muchDarker));

        GridBagConstraints gbc = new GridBagConstraints();

        GridbagHelper helper = new GridbagHelper(gbc);
        Insets insets = new Insets(2, DEFAULT_INSET_SIZE, 2, DEFAULT_INSET_SIZE);

        // String 1: panel title
        JLabel title = new JLabel("<html><b>" + translator.getString(1) + "</b></html>");
        title.setForeground(Color.DARK_GRAY);
        gbc.insets = insets;
        titleBar.add(title, gbc);

        JLabel closeIconLabel = new JLabel(CLOSE_ICON);
        closeIconLabel.addMouseListener(dockingManager.getCloseListener());
        helper.setGridBagConstraints(-1, -1, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, 1, 1.0, 1.0, insets);
        titleBar.add(closeIconLabel, gbc);

        helper.setGridBagConstraints(-1, -1, 1, GridBagConstraints.LINE_START, GridBagConstraints.NONE, 1, 1.0, 1.0, new Insets(0, 0, 0, 0));
        add(titleBar, gbc);
    }

    /**
     * Initialises components related to adding a new comment
     */
    private void initialiseAddCommentComponents() {
        GridBagConstraints gbc = new GridBagConstraints();
        GridbagHelper helper = new GridbagHelper(gbc);

        JPanel userIcon = createUserIcon(username);
        helper.setGridBagConstraints(-1, -1, 0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, 1, 1.0, 0, new Insets(0, DEFAULT_INSET_SIZE, 5, 0));
        add(userIcon, gbc);

        addCommentTextArea = new ETextArea();
        JComponentFactory.setComponentOrientation(addCommentTextArea);
        addCommentTextArea.setLineWrap(true);
        addCommentTextArea.setWrapStyleWord(true);
        addCommentTextArea.setFont(getFont());
        // String 4: default text of the add comment area
        addCommentTextArea.addFocusListener(new TextFocusListener(translator.getString(4)));
        addCommentTextArea.addMouseListener(dockingManager.getTextAreaClickListener());
        addCommentTextArea.addKeyListener(new CommentingTextAreaKeyListener());
        addCommentTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        JScrollPane addCommentScrollPane = new JScrollPane(addCommentTextArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        JComponentFactory.setComponentOrientation(addCommentScrollPane);
        addCommentListener = new CommentingAddButtonListener();
        // String 2: add comment button text
        addCommentButton = JComponentFactory.createButton("comment", translator.getString(2), addCommentListener);
        handleLicensingRelatedAssignmentsOnAddComponents();

        JComponentFactory.setComponentOrientation(addCommentButton);

        // The width is what is left of PANEL_WIDTH after the insets, the button and the user icon.
        // With a 90-pixel button and a 32-pixel icon that is 400 − 10 − 90 − 32 = 268. The height
        // is three times the font size, e.g. 36 pixels for a 12-point font.
        addCommentScrollPane.setPreferredSize(new Dimension(PANEL_WIDTH - DEFAULT_INSET_SIZE * 2 - addCommentButton.getPreferredSize().width - userIcon.getPreferredSize().width,
                                              addCommentTextArea.getFont().getSize() * 3));
        helper.setGridBagConstraints(-1, -1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, 1, 1.0, 0, new Insets(0, DEFAULT_INSET_SIZE, 5, DEFAULT_INSET_SIZE - 1));

        add(addCommentScrollPane, gbc);
        helper.setGridBagConstraints(-1, -1, 1, GridBagConstraints.LINE_END, GridBagConstraints.NONE, 1, 1.0, 0, new Insets(0, 0, 5, DEFAULT_INSET_SIZE));

        add(addCommentButton, gbc);
    }

    private void handleLicensingRelatedAssignmentsOnAddComponents() {
        // licence-related additions
        int stringId;
        Color borderColor;

        // Licensed users start with the placeholder text (string 4). Otherwise the area and button
        // are disabled and show string 8 in muted colours.
        if (licensed) {
            stringId = 4;
            borderColor = Color.WHITE;
        } else {
            addCommentTextArea.setEnabled(false);
            addCommentButton.setEnabled(false);
            // String 8: text shown when unlicensed
            stringId = 8;
            borderColor = new Color(255, 255, 244);
            addCommentTextArea.setBackground(borderColor);
            addCommentTextArea.setForeground(new Color(139, 139, 131));//dark yellow
        }

        addCommentTextArea.setBorder(BorderFactory.createMatteBorder(2, 4, 0, 0, borderColor));
        addCommentTextArea.setText(translator.getString(stringId));


    }

    /**
     * Initializes the layout of the comments panel
     */
    void initialiseListPanel() {
        // This replaces listPanel, so it must run before the scroller wraps listPanel below.
        addAllPanelsToListPanel();

        // Create a default no-comments-yet label
        noCommentsLabel = new JLabel("<html><b><br>&nbsp;&nbsp;"
                + translator.getString(3) + "<br><br></b></html>");
        JComponentFactory.setComponentOrientation(noCommentsLabel);

        listPanelScroller = new JScrollPane(listPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        listPanelScroller.setPreferredSize(new Dimension(PANEL_WIDTH, TABLE_HEIGHT));

        GridBagConstraints gbc = new GridBagConstraints();
        GridbagHelper helper = new GridbagHelper(gbc);
        helper.setGridBagConstraints(-1, -1, 1, GridBagConstraints.PAGE_START, GridBagConstraints.NONE, 1, 1.0, 1.0, new Insets(DEFAULT_INSET_SIZE, DEFAULT_INSET_SIZE, DEFAULT_INSET_SIZE - 1, DEFAULT_INSET_SIZE));


        if (comments.isEmpty()) {
            listPanel.add(noCommentsLabel, gbc);
        }

        add(listPanelScroller, gbc);
    }

    /**
     * Load and add all panels once so that they're ready to be made visible at will
     */
    void addAllPanelsToListPanel() {
        // Make the list panel that contains all the saved comments
        listPanel = new JPanel();
        listPanel.setBackground(Color.WHITE);
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.PAGE_AXIS));
        listPanel.addMouseListener(new CommentingListPanelMouseListener());
        JComponentFactory.setComponentOrientation(listPanel);

        for (int i = 0; i < comments.size(); i++) {
            CommentData commentData = comments.get(i);
            createCommentPanel(commentData, i);
        }
    }

    /**
     * Create a panel with all the necessary data within it and add it to the list panel. This
     * comment will not display useless spaces between it and its neighbouring comment panels
     *
     * @param commentData the comment to display
     * @param index       which particular item number in the list is this
     */
    void createCommentPanel(final CommentData commentData, final int index) {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        GridbagHelper helper = new GridbagHelper(gbc);

        JComponentFactory.setComponentOrientation(panel);

        JPanel iconPanel = createUserIcon(commentData.getAuthor());
        helper.setGridBagConstraints(-1, -1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, 0, 0, 1.0, new Insets(5, 3, 0, 0));
        panel.add(iconPanel, gbc);

        JLabel name = new JLabel("<html><b>" + commentData.getReadableAuthor() + "</b></html>");
        Font defaultLabelFont = name.getFont();
        helper.setGridBagConstraints(-1, -1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, 1, 0, 1.0, new Insets(5, 8, 0, 0));
        panel.add(name, gbc);

        String atLabel = "";
        // Quick hack to make English versions show date strings correctly
        String localeLang = ELJBean.getGlobalLocale().getLanguage();

        // The "at " prefix is added only for English locales. Every other language shows the date
        // on its own.
        if (localeLang.equals(Locale.ENGLISH.getLanguage())) {
            atLabel = "at ";
        }
        // End quick hack

        JLabel date = new JLabel(atLabel + commentData.getReadableDate());
        date.setForeground(Color.GRAY);
        Font dateFont = date.getFont();
        // The date is drawn at 90% of the label font size, e.g. 12 becomes 10.8.
        date.setFont(dateFont.deriveFont(dateFont.getSize() * 0.9f));
        helper.setGridBagConstraints(-1, GridBagConstraints.REMAINDER, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, 1, 0, 1.0, new Insets(5, 3, 0, 0));
        panel.add(date, gbc);

        // String 7: remove button text
        JLabel removeButton = new JLabel(translator.getString(7));
        removeButton.setForeground(Color.GRAY);
        // The minimum size is fixed at the preferred size so GridBagLayout never squeezes the
        // remove label away when space is short.
        removeButton.setMinimumSize(removeButton.getPreferredSize());
        removeButton.addMouseListener(new CommentingRemoveButtonMouseListener());
        helper.setGridBagConstraints(-1, GridBagConstraints.REMAINDER, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, 1, 1.0, 1.0, new Insets(5, 0, 0, 5));
        panel.add(removeButton, gbc);

        JTextArea comment = new JTextArea();
        JComponentFactory.setComponentOrientation(comment);
        comment.setText(commentData.getComment());
        comment.setFont(defaultLabelFont);
        comment.setLineWrap(true);
        comment.setWrapStyleWord(true);
        comment.setEditable(false);
        Caret caret = comment.getCaret();
        // With the caret removed, clicks in the read-only comment text place no caret and select
        // nothing.
        caret.deinstall(comment);

        // Now lets see if we have to shorten the comment any
        int commentWidth = 300;
        int charWidth = comment.getFontMetrics(comment.getFont()).charWidth('e');

        // Giving the wrapped area a fixed width of 300 before it is measured lets wrapping decide
        // the preferred height used below. The height is 300 / charWidth, e.g. 42 for a 7-pixel
        // 'e'.
        comment.setSize(new Dimension(commentWidth, commentWidth / charWidth));
        helper.setGridBagConstraints(-1, -1, 1, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, 1, 1.0, 1.0, new Insets(0, 8, 5, 0));
        panel.add(comment, gbc);

        // Pinning the preferred and maximum height stops BoxLayout stretching each comment panel
        // to fill spare vertical space.
        int preferredHeight = panel.getPreferredSize().height;
        panel.setPreferredSize(new Dimension(panel.getPreferredSize().width, preferredHeight));
        panel.setMaximumSize(new Dimension(panel.getMaximumSize().width, preferredHeight));

        // Even rows, starting with the first, are shaded (250, 250, 250) and odd rows are white.
        // Only shaded rows need the text area background changed to match.
        if (index % 2 == 0) {
            panel.setBackground(new Color(250, 250, 250));
            comment.setBackground(new Color(250, 250, 250));
            panel.setBorder(BorderFactory.createLineBorder(new Color(240, 240, 240)));
        } else {
            panel.setBorder(BorderFactory.createLineBorder(new Color(250, 250, 250)));
            panel.setBackground(Color.WHITE);
        }

        listPanel.add(panel);
    }

    private JPanel createUserIcon(final String author) {
        JPanel iconPanel = new JPanel();
        iconPanel.setLayout(new BorderLayout());
        iconPanel.setBackground(commentingStore.getCommentingColor(author));
        JLabel icon = new JLabel(SILHOUETTE_ICON);
        iconPanel.add(icon, BorderLayout.CENTER);
        iconPanel.setPreferredSize(icon.getPreferredSize());
        return iconPanel;
    }

    void removePanel(final JPanel clickedPanel, final int listIndex) {
        // listIndex is used for both the comments list and the list panel's children. This relies
        // on child i of listPanel always showing comments.get(i), with the no-comments label
        // present only while comments is empty.
        comments.remove(listIndex);
        listPanel.remove(clickedPanel);
        listPanelScroller.revalidate();
        listPanelScroller.repaint();
    }

    public void requestFocus() {
        super.requestFocus();
        addCommentTextArea.requestFocus();
    }

    /**
     * Only identity with these five components counts. Descendants such as comment panels or
     * scroll panes are not contained.
     */
    public boolean contains(final Component component) {
        boolean contained = false;

        if (this.equals(component)
                || titleBar.equals(component)
                || listPanel.equals(component)
                || addCommentTextArea.equals(component)
                || addCommentButton.equals(component)) {
            contained = true;
        }

        return contained;
    }

    /**
     * @return the components that will focused by the docking manager
     */
    protected Component[] getFocusableComponents() {
        return new Component[] {this, titleBar, listPanel, addCommentTextArea, addCommentButton};
    }

    /**
     * Used to alter the appearance of the 'remove' buttons as they're moused over and pressed
     */
    class CommentingRemoveButtonMouseListener extends MouseAdapter {
        public void mouseEntered(final MouseEvent e) {
            JLabel removeButton = (JLabel) e.getSource();
            removeButton.setForeground(Color.DARK_GRAY);
        }

        public void mouseExited(final MouseEvent e) {
            JLabel removeButton = (JLabel) e.getSource();
            removeButton.setForeground(Color.GRAY);
        }

        public void mousePressed(final MouseEvent e) {
            // Now find which comment panel the remove button belongs to (where this click originated)
            JPanel clickedPanel = (JPanel) ((Component) e.getSource()).getParent();

            // Now find and remove the clicked panel from the list panel
            for (int i = 0; i < listPanel.getComponentCount(); i++) {
                // The loop index is the comment's position, because listPanel holds only comment
                // panels while any comment exists.
                if (clickedPanel.equals(listPanel.getComponent(i))) {
                    removePanel(clickedPanel, i);

                    // if there's no more comments, add the no-comments-yet label
                    if (listPanel.getComponentCount() == 0) {
                        // Re-adding the label when the last panel goes keeps listPanel non-empty,
                        // which the add listener depends on.
                        listPanel.add(noCommentsLabel);
                    }

                    // Persist our comments every time one is removed
                    commentingStore.storeComments(comments);
                    break;
                }
            }
        }
    }

    /**
     * The listener used to handle click events in the body of the list panel
     */
    class CommentingListPanelMouseListener extends MouseAdapter {
        public void mousePressed(final MouseEvent e) {
            // Set the focus into the list panel, removing it from the addComment text area
            JPanel panel = (JPanel) e.getSource();
            panel.requestFocus();
        }
    }

    /**
     * The listener used to handle click events on the 'add comment' button
     */
    class CommentingAddButtonListener implements ActionListener {
        public void actionPerformed(final ActionEvent e) {
            String text = addCommentTextArea.getText().trim();

            // If empty text was submitted, restore the default info in the text area
            if (isEmptyText(text)) {
                addCommentTextArea.setText(translator.getString(4));
                addCommentButton.requestFocus();
            } else {
                // If the list is still empty, remove the no comments yet label
                if (listPanel.getComponent(0).equals(noCommentsLabel)) {
                    listPanel.remove(noCommentsLabel);
                }

                // The check above used the trimmed text, but the stored comment keeps any
                // surrounding whitespace.
                CommentData commentData = new CommentData(username,
                                                          new Date(),
                                                          addCommentTextArea.getText());
                // Create the comment panel
                createCommentPanel(commentData, listPanel.getComponentCount());
                listPanelScroller.revalidate();
                setScrollbarPosition(listPanel.getHeight());

                // Make sure the focus is in the add comment field again (so we can
                // begin typing immediately without having to manually set focus again)
                addCommentTextArea.requestFocus();
                addCommentTextArea.setText("");

                // Save our modified comment set
                comments.add(commentData);
                commentingStore.storeComments(comments);

                // Undock the panel so we can see the new comment added to the list
                dockingManager.setDocked(false);
            }
        }

        /**
         * Scroll the scrollbar to display the new added content
         *
         * @param position the pixel position in the viewport which needs to be scrolled
         */
        private void setScrollbarPosition(final int position) {
            // setValue is called later on the event dispatch thread
            SwingUtilities.invokeLater(new Runnable() {
                // Deferring to the event dispatch thread lets the pending revalidation enlarge the
                // scroll range first. The scroll bar clamps the value to its range.
                public void run() {
                    listPanelScroller.getVerticalScrollBar().setValue(position);
                }
            });
        }

        /**
         * Returns true if no text has been entered in the Add Comment text area
         *
         * @param text the current text in the Add Comment text area
         * @return true if no text has been entered
         */
        private boolean isEmptyText(final String text) {
            // Text equal to the placeholder (string 4) counts as empty, so a comment reading
            // exactly the placeholder can never be submitted.
            return (text.length() == 0) || text.equals(translator.getString(4));
        }
    }

    /**
     * The listener used to listen for special key-combinations when pressing in the Add Comment textarea
     */
    class CommentingTextAreaKeyListener extends KeyAdapter {
        // Needed so that multiline comments can be added correctly
        public void keyPressed(final KeyEvent e) {
            // keyPressed fires before the typed character is inserted, so this docks on the first
            // keystroke into an empty area.
            if (addCommentTextArea.getText().length() == 0) {
                dockingManager.setDocked(true);
            }

            // The modifier test is an exact match. Shift+Enter inserts a newline at the caret.
            // Enter with any other modifier combination, including Ctrl+Shift, submits.
            if (e.getModifiers() == KeyEvent.SHIFT_MASK && e.getKeyCode() == KeyEvent.VK_ENTER) {
                addCommentTextArea.replaceSelection("\n");
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                // actionPerformed never reads its event, so null is passed.
                addCommentListener.actionPerformed(null);
                e.consume();
            }
        }
    }

    /**
     * Used to intercept and consume clicks
     */
    class ClickSwallower extends MouseAdapter {
        public void mouseClicked(final MouseEvent e) {
            e.consume();
        }
    }
}

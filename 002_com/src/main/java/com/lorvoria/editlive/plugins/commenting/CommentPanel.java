/*
 * Swing panel that shows a scrollable list of comments under a header and lets the user post or
 * delete comments. The full constructor builds each part through static factory methods and lays
 * them out in three grid rows: header, comment list, and then avatar, input and post button.
 * Posting appends a CommentData both to the shown rows and to the caller's comments list and then
 * saves the whole list through commentStore. Removing does the reverse. Rows and list entries are
 * kept in the same order, so an index found among the rows is used on the list. Enter posts,
 * Shift+Enter inserts a newline, and Escape closes the window.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.focus.PlaceholderFocusListener;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.core.Task;
import com.lorvoria.either.Triple;
import com.lorvoria.gui.ComponentSupport;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.layout.GridBagBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

public class CommentPanel extends JPanel {
    private final Translator translator = new Translator(CommentingPlugin.class);

    /**
     * Null only for panels made through create(). The full constructor calls colorFor on it, so
     * there it must be non-null.
     */
    final CommentManager commentStore;

    /**
     * The caller's list, changed in place by postComment and removeComment; entry i matches the
     * i-th row in commentsPanel.
     */
    private List<CommentData> comments;

    /**
     * Built with a reference to this panel before the constructor body runs. It reads commentStore
     * only when apply is called, so by then the field is set.
     */
    private final Function<String, Color> authorColors = new AuthorColorLookup(this);

    private String author;

    //empty state label
    private JLabel emptyLabel;

    //containers and panels
    private JPanel headerPanel;
    /**
     * Holds one row panel per comment, or only emptyLabel when there are none.
     */
    JPanel commentsPanel;

    JScrollPane scrollPane;

    private JTextArea inputArea;

    private JButton postButton;

    private CommentWindow window;

    /**
     * Fixed at construction; when false, the input area and post button are created disabled.
     */
    private boolean canComment;

    static final Icon deleteIcon;
    static final Icon deletePressedIcon;

    private static Icon avatarIcon;

    static {
        // Resources resolve relative to this class's package and are loaded once for all panels.
        deleteIcon = new ImageIcon(CommentPanel.class.getResource("delete.png"));
        deletePressedIcon = new ImageIcon(CommentPanel.class.getResource("deletePressed.png"));
        avatarIcon = new ImageIcon(CommentPanel.class.getResource("avatar_32.png"));
    }

    /**
     * Bare panel with no store, window, scroll pane or empty label and no layout or listeners.
     * Only create() uses it.
     */
    private CommentPanel() {
        commentStore = null;
        comments = new ArrayList<CommentData>();
        author = "";
        headerPanel = new JPanel();
        commentsPanel = new JPanel();
        inputArea = ComponentFactory.createTextArea();
        postButton = ComponentFactory.createEmptyButton();
    }

    public static CommentPanel create() {
        return new CommentPanel();
    }

    /**
     * window must be non-null, because its inner listener classes are instantiated from it below.
     */
    public CommentPanel(final CommentManager commentStore, final List<CommentData> comments, final String author, final CommentWindow window, final boolean canComment) {
        this.commentStore = commentStore;
        this.comments = comments;
        this.author = author;
        this.window = window;
        this.canComment = canComment;

        final CommentPanel commentPanel = this;

        commentPanel.setLayout(new GridBagLayout());
        commentPanel.setBackground(UIManager.getColor("ToolTip.background"));
        commentPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        commentPanel.setCursor(Cursor.getDefaultCursor());

        ComponentFactory.styleComponent(commentPanel);

        // Built after the background is set, because createHeader derives its darker shade from
        // getBackground().
        commentPanel.headerPanel = createHeader(this.translator, commentPanel.getBackground(), window.new DeleteMouseListener());

        // The factory returns the list panel, the empty-state label and the scroll pane together
        // so all three can be kept as fields.
        final Triple<JPanel, JLabel, JScrollPane> commentsParts = createCommentsPanel(this.translator, this.authorColors, this.comments, new CommentLabelListener());
        commentPanel.commentsPanel = commentsParts.first;
        commentPanel.emptyLabel = commentsParts.second;
        commentPanel.scrollPane = commentsParts.third;

        // The avatar next to the input shows the current author's colour from the store.
        JPanel avatarPanel = createAvatarPanel(commentPanel.commentStore.colorFor(commentPanel.author));

        commentPanel.inputArea = createInput(this.translator, this.canComment, window.new InputMouseListener(), new KeyHandler());

        // No horizontal scrollbar, so the wrapped input grows only vertically.
        final JScrollPane inputPane = new JScrollPane(commentPanel.inputArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentFactory.styleJComponent(inputPane);

        commentPanel.postButton = createPostButton(this.translator, this.canComment, new PostActionListener());

        final GridBagBuilder builder = GridBagBuilder.start()
            .withAnchor(GridBagConstraints.LINE_START);

        // Row 0 is the header across all columns. Row 1 is the comment list, which takes full
        // weight so it absorbs extra space. Row 2 holds the avatar, the stretching input and the
        // post button.
        builder
            .withGridPosition(0, 0)
            .withFill(GridBagConstraints.BOTH)
            .withGridWidth(GridBagConstraints.REMAINDER)
            .withWeightX(1)
            .add(commentPanel, commentPanel.headerPanel);

        builder
            .withGridPosition(0, 1)
            .withAnchor(GridBagConstraints.PAGE_START)
            .withFill(GridBagConstraints.BOTH)
            .withGridWidth(GridBagConstraints.REMAINDER)
            .withFullWeight()
            .withInsets(2, 2, 1, 2)
            .add(commentPanel, commentPanel.scrollPane);

        builder
            .withGridPosition(0, 2)
            .withInsets(0, 2, 2, 0)
            .add(commentPanel, avatarPanel);
        builder
            .withGridPosition(1, 2)
            .withWeightX(1)
            .withFill(GridBagConstraints.BOTH)
            .withInsets(0, 2, 2, 1)
            .add(commentPanel, inputPane);
        builder
            .withGridPosition(2, 2)
            .withAnchor(GridBagConstraints.LINE_END)
            .withInsets(10, 0, 10, 0)
            .add(commentPanel, commentPanel.postButton);

        // Clicks on the panel itself are marked consumed, so listeners further along that check
        // isConsumed ignore them.
        commentPanel.addMouseListener(new ClickConsumer());
    }

    private static JPanel createAvatarPanel(Color authorColor) {
        JPanel avatarPanel = new JPanel();
        avatarPanel.setLayout(new BorderLayout());
        avatarPanel.setBackground(authorColor);
        final JLabel avatarLabel = ComponentFactory.createIconLabel(avatarIcon);
        avatarPanel.add(avatarLabel, BorderLayout.CENTER);
        // Preferred size equals the icon label's, so the author colour only shows in the icon's
        // own area.
        avatarPanel.setPreferredSize(avatarLabel.getPreferredSize());
        return avatarPanel;
    }

    private static JPanel createHeader(final Translator translator, final Color headerPanelColor, final MouseListener deleteListener) {
        //header panel
        final JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new GridBagLayout());

        ComponentFactory.styleComponent(headerPanel);

        // Each RGB channel is lowered by 5, for example (250, 250, 230) becomes (245, 245, 225),
        // which gives the header a slightly darker band.
        headerPanel.setBackground(new Color(headerPanelColor.getRed() - 5, headerPanelColor.getGreen() - 5, headerPanelColor.getBlue() - 5));

        final JLabel headerLabel = ComponentFactory.createLabel(translator.getString(1));
        ComponentSupport.track(headerLabel);
        headerLabel.setForeground(Color.DARK_GRAY);
        headerLabel.setFont(headerLabel.getFont().deriveFont(12f));

        final JLabel deleteLabel = ComponentFactory.createIconLabel(deleteIcon);
        // Pressing the header's delete icon is handled by the window's listener, not by this
        // panel.
        deleteLabel.addMouseListener(deleteListener);

        final GridBagBuilder builder = GridBagBuilder
            .start()
            .withFullWeightY()
            .withInsets(1, 2, 1, 2);
        builder
            .withAnchor(GridBagConstraints.LINE_START)
            .withGridPosition(0, 0)
            .withWeightX(1)
            .add(headerPanel, headerLabel);
        builder
            .withAnchor(GridBagConstraints.LINE_END)
            .withGridPosition(1, 0)
            .add(headerPanel, deleteLabel);

        return headerPanel;
    }

    /**
     * The empty label is always created, even when comments exist, so removeComment can add it
     * back after the last row goes.
     */
    private static Triple<JPanel, JLabel, JScrollPane> createCommentsPanel(final Translator translator,
                                                                          final Function<String, Color> authorColors,
                                                                          final List<CommentData> comments,
                                                                          final MouseListener commentLabelListener) {
        //container/panel for all comments
        final JPanel commentsPanel = createCommentList(translator, authorColors, comments, commentLabelListener);

        //empty state label
        final JLabel emptyLabel = ComponentFactory.createLabel("<html><br>&nbsp;&nbsp;"
            + translator.getString(3)
            + "<br><br></html>");
        ComponentSupport.track(emptyLabel);
        ComponentFactory.styleComponent(emptyLabel);

        //set as empty panel content if no comments present
        if (comments.isEmpty()) {
            GridBagBuilder.start()
                .withFill(GridBagConstraints.BOTH)
                .withAnchor(GridBagConstraints.PAGE_START)
                .withGridWidth(GridBagConstraints.REMAINDER)
                .withFullWeight()
                .withInsets(2, 2, 1, 2)
                .add(commentsPanel, emptyLabel);
        }

        //put commentsPanel inside scrollPane with horizontal scrollbar shown as needed, vertically always shown
        final JScrollPane scrollPane = new JScrollPane(commentsPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        //fixed size of comments area
        scrollPane.setPreferredSize(new Dimension(450, 120));

        return Triple.of(commentsPanel, emptyLabel, scrollPane);
    }

    private static JTextArea createInput(
        final Translator translator,
        final boolean canComment,
        final MouseListener focusResponder,
        final KeyListener keyHandler) {
        //input section
        final JTextArea inputArea = new CommentTextArea();
        inputArea.setRows(1);

        ComponentFactory.styleJComponent(inputArea);

        inputArea.setLineWrap(true);
        inputArea.setWrapStyleWord(true);
        // The same string used as the placeholder is treated as empty input by postComment.
        inputArea.addFocusListener(new PlaceholderFocusListener(translator.getString(4)));
        inputArea.addMouseListener(focusResponder);
        inputArea.addKeyListener(keyHandler);
        inputArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        final Color matteBackground = new Color(255, 255, 244);
        // When commenting is off, the border colour equals the disabled background set below, so
        // the left strip blends in.
        inputArea.setBorder(BorderFactory.createMatteBorder(1, 3, 0, 0, canComment ? Color.WHITE : matteBackground));

        //set the text
        inputArea.setText(translator.getString(canComment ? 4 : 8));

        if (!canComment) {
            inputArea.setEnabled(false);
            inputArea.setBackground(matteBackground);
            inputArea.setForeground(new Color(139, 139, 131));
        }

        return inputArea;
    }

    private static JButton createPostButton(final Translator translator, final boolean canComment, final ActionListener postListener) {
        //post button
        final JButton postButton = ComponentFactory.createButton("comment", translator.getString(2), postListener);
        ComponentFactory.styleComponent(postButton);
        // The button mirrors canComment, so a read-only panel cannot post even by mouse.
        postButton.setEnabled(canComment);

        return postButton;
    }


    /**
     * Builds the vertical list of rows in list order; row i is created with even set for i = 0, 2,
     * 4 and so on.
     */
    private static JPanel createCommentList(
        final Translator translator,
        final Function<String, Color> authorColors,
        final List<CommentData> comments,
        final MouseListener commentLabelListener) {
        final JPanel commentsPanel = new JPanel();
        commentsPanel.setBackground(Color.WHITE);
        commentsPanel.setBorder(BorderFactory.createEmptyBorder());
        commentsPanel.setLayout(new BoxLayout(commentsPanel, BoxLayout.PAGE_AXIS));
        //listener to steal focus from comment input area:
        commentsPanel.addMouseListener(new FocusOnPressListener());

        ComponentFactory.styleComponent(commentsPanel);

        boolean even = true;

        for (CommentData comment : comments) {
            commentsPanel.add(createCommentPanel(translator, authorColors, even, comment, commentLabelListener));
            // For comments A, B and C the even flag runs true, false, true, giving alternating row
            // shading.
            even = !even;
        }

        return commentsPanel;
    }

    static final class FocusOnPressListener extends MouseAdapter {
        @Override
        public final void mousePressed(MouseEvent event) {
            ((JPanel) event.getSource()).requestFocus();
        }
    }

    /**
     * Builds one row. The top line holds the avatar, author, time and delete label, and the
     * comment text sits below them across columns 1 and 2. even picks the lighter grey shading and
     * border; otherwise the row is white.
     */
    private static JPanel createCommentPanel(final Translator translator,
                                             final Function<String, Color> authorColors,
                                             final boolean even,
                                             final CommentData comment,
                                             final MouseListener commentLabelListener) {
        final Color background = even ? new Color(250, 250, 250) : Color.WHITE;
        final Color border = even ? new Color(240, 240, 240) : new Color(250, 250, 250);

        // The colour comes through authorColors, so rows show gray when the panel has no store.
        JPanel avatarPanel = createAvatarPanel(authorColors.apply(comment.getAuthor()));

        final JLabel authorLabel = ComponentFactory.createLabel(comment.getAuthor());
        ComponentSupport.track(authorLabel);

        final Font defaultFont = authorLabel.getFont();

        //'at' is only put before the date for English
        String atPrefix = (ELJBean.getGlobalLocale().getLanguage().equals(Locale.ENGLISH.getLanguage())) ? "at " : "";
        final JLabel createdLabel = ComponentFactory.createLabel(atPrefix + comment.getDisplayTime());
        createdLabel.setForeground(Color.GRAY);
        final Font createLabelFont = createdLabel.getFont();
        // Time text is 90% of the label font, for example 12pt becomes 10.8pt.
        createdLabel.setFont(createLabelFont.deriveFont(createLabelFont.getSize() * 0.9f));

        final JLabel deleteLabel = ComponentFactory.createLabel(translator.getString(7));
        deleteLabel.setForeground(Color.GRAY);
        Dimension labelSize = deleteLabel.getPreferredSize();
        // The minimum size is pinned to the preferred size so the delete text is not squeezed by
        // the grid.
        deleteLabel.setMinimumSize(labelSize);
        // This label is a direct child of the row panel returned below, which is what
        // CommentLabelListener hands to removeComment.
        deleteLabel.addMouseListener(commentLabelListener);

        JTextArea contentTextLabel = ComponentFactory.createTextArea();
        ComponentFactory.styleJComponent(contentTextLabel);
        contentTextLabel.setText(comment.getComment());
        contentTextLabel.setFont(defaultFont);
        contentTextLabel.setLineWrap(true);
        contentTextLabel.setWrapStyleWord(true);
        // Not editable but still enabled, so the text can be selected while it cannot be changed.
        contentTextLabel.setEditable(false);
        contentTextLabel.setEnabled(true);
        contentTextLabel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        contentTextLabel.setBackground(background);
        //keep the text area the fixed width of its parent scroll pane:
        int charWidth = contentTextLabel.getFontMetrics(contentTextLabel.getFont()).charWidth('m');
        // Giving the wrapped area an initial width of 337 lets it compute line breaks and height
        // against that width. The height value is 337 divided by the width of 'm', for example 37
        // when 'm' is 9 pixels wide.
        Dimension textSize = new Dimension(337, (337 / charWidth));
        contentTextLabel.setSize(textSize);

        final JPanel leftOfTextPanel = new JPanel();
        leftOfTextPanel.setLayout(new GridBagLayout());

        ComponentFactory.styleComponent(leftOfTextPanel);

        leftOfTextPanel.setBackground(background);
        leftOfTextPanel.setBorder(BorderFactory.createLineBorder(border));

        final GridBagBuilder leftOfTextLayout = GridBagBuilder
            .start();
        leftOfTextLayout
            .withGridPosition(0, 0)
            .withAnchor(GridBagConstraints.FIRST_LINE_START)
            .withFullWeightX()
            .withFullWeightY()
            .withInsets(5, 3, 0, 0)
            .add(leftOfTextPanel, avatarPanel);
        leftOfTextLayout
            .withGridPosition(1, 0)
            .withAnchor(GridBagConstraints.FIRST_LINE_START)
            .withInsets(5, 8, 0, 0)
            .add(leftOfTextPanel, authorLabel);
        leftOfTextLayout
            .withGridPosition(2, 0)
            .withAnchor(GridBagConstraints.FIRST_LINE_START)
            .withInsets(5, 3, 0, 0)
            .add(leftOfTextPanel, createdLabel);
        leftOfTextLayout
            .withGridPosition(3, 0)
            .withAnchor(GridBagConstraints.LINE_END)
            .withInsets(2, 0, 0, 2)
            .add(leftOfTextPanel, deleteLabel);
        // The text spans columns 1 and 2 and takes full weight, so it fills the space under the
        // author and time.
        leftOfTextLayout
            .withGridPosition(1, 1)
            .withAnchor(GridBagConstraints.LINE_START)
            .withInsets(0, 8, 2, 0)
            .withGridWidth(2)
            .withFill(GridBagConstraints.BOTH)
            .withFullWeight()
            .add(leftOfTextPanel, contentTextLabel);

        return leftOfTextPanel;
    }

    /**
     * Inner class because pressing must call this panel's removeComment. Hovering darkens the
     * label and leaving restores gray.
     */
    final class CommentLabelListener extends MouseAdapter {
        @Override
        public final void mouseExited(MouseEvent event) {
            ((JLabel) event.getSource()).setForeground(Color.GRAY);
        }

        @Override
        public final void mouseEntered(MouseEvent event) {
            ((JLabel) event.getSource()).setForeground(Color.DARK_GRAY);
        }

        @Override
        public final void mousePressed(MouseEvent event) {
            // The label's parent is the row panel built by createCommentPanel.
            removeComment((JPanel) ((Component) event.getSource()).getParent());
        }
    }

    final class PostActionListener implements ActionListener {
        @Override
        public final void actionPerformed(final ActionEvent e) {
            postComment();
        }
    }

    final class KeyHandler extends KeyAdapter {
        @Override
        public final void keyPressed(KeyEvent keyEvent) {
            handleKeyPress(keyEvent);
        }
    }

    static final class ClickConsumer extends MouseAdapter {
        @Override
        public final void mouseClicked(MouseEvent event) {
            event.consume();
        }
    }

    /**
     * Text that is blank after trimming, or still equal to the placeholder, is not posted; the
     * placeholder is restored and focus moves to the post button. Otherwise the untrimmed text is
     * saved, so "  hi " keeps its spaces.
     */
    final void postComment() {
        final String trimmedText = inputArea.getText().trim();
        //only do the following if the text area has text in it
        if (trimmedText.isEmpty() || trimmedText.equals(translator.getString(4))) {
            inputArea.setText(translator.getString(4));
            postButton.requestFocus();

        } else {

            //if the empty state label is present, remove it:
            if (commentsPanel.getComponent(0).equals(emptyLabel)) {
                commentsPanel.remove(emptyLabel);
            }

            final CommentData comment = new CommentData(author, new Date(), inputArea.getText());
            // Counted after the empty label is gone. With 2 existing rows the count is 2, so the
            // new row is shaded like index 2 in createCommentList.
            boolean secondComment = commentsPanel.getComponentCount() % 2 == 0;

            //create panel for comment, add mouse listener to the delete label
            commentsPanel.add(createCommentPanel(translator, authorColors, secondComment, comment, new CommentLabelListener()));

            //redraw container panels
            scrollPane.revalidate();

            // Deferred through EditorDispatch instead of run now, so the height read at run time
            // can reflect the revalidated layout. Setting the value to the full height moves the
            // bar to the bottom, because the scrollbar model clamps it.
            final Task task = new Task() {
                @Override
                public final void perform() {
                    scrollPane.getVerticalScrollBar().setValue(commentsPanel.getHeight());
                }
            };
            EditorDispatch.postTask(task);

            inputArea.requestFocus();

            inputArea.setText("");

            // The list is appended after the row so both keep the same order. The whole list is
            // then saved and the window collapsed.
            comments.add(comment);
            commentStore.saveComments(comments);
            window.setExpanded(false);
        }

    }

    /**
     * Finds the row's index among commentsPanel children and removes the list entry at that same
     * index. When the last row goes, the empty label is restored. Saving is skipped when there is
     * no store.
     */
    final void removeComment(JPanel comment) {

        for (int i = 0; i < commentsPanel.getComponentCount(); i++) {
            if (comment.equals(commentsPanel.getComponent(i))) {
                comments.remove(i);
                commentsPanel.remove(comment);
                if (commentsPanel.getComponentCount() == 0) commentsPanel.add(emptyLabel);
                scrollPane.revalidate();
                scrollPane.repaint();
                if (commentStore != null) {
                    commentStore.saveComments(comments);
                }
                return;
            }

        }
    }

    /**
     * The window expands on a key press while the input is still empty, that is, on the first
     * keystroke. Each handled key is consumed so the text area does not also apply its own Enter
     * or Escape handling.
     */
    final void handleKeyPress(KeyEvent keyEvent) {
        //expand the window
        if (inputArea.getText().isEmpty()) {
            window.setExpanded(true);
        }
        //key code 10 is Enter, 27 is Escape
        if (keyEvent.getModifiers() == Event.SHIFT_MASK && keyEvent.getKeyCode() == 10) {
            // Replaces any selected text with the newline, just as typing would.
            inputArea.replaceSelection("\n");
            keyEvent.consume();
        } else if (keyEvent.getKeyCode() == 10) {
            postComment();
            keyEvent.consume();
        } else if (keyEvent.getKeyCode() == 27) {
            window.close();
            keyEvent.consume();
        }
    }

    /**
     * Focus goes to the panel and then straight to the input, so typing after opening lands in the
     * input area.
     */
    @Override
    public void requestFocus() {
        super.requestFocus();
        inputArea.requestFocus();
    }

}

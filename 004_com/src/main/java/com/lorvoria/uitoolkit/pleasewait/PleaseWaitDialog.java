/*
 * Shows a borderless, modal please-wait box holding a spinner and a message, placed by
 * JComponentFactory.positionDialog, and starts a background task once the box has appeared.
 */
package com.lorvoria.uitoolkit.pleasewait;

import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.funky.ProgressSpinner;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

class PleaseWaitDialog extends JDialog {

    /**
     * Raised bevel with white highlights and two grey shadow tones; createPanel adds 20 pixels of
     * padding inside it.
     */
    private static final Border BORDER = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(103, 101, 98), new Color(148, 145, 140));

    private final JLabel _jLabel = new JLabel();
    private JPanel _contentPane;

    public PleaseWaitDialog(final Component parent,
                            final String message) {
        // The dialog is owned by the frame containing parent, found through JOptionPane.
        super(JOptionPane.getFrameForComponent(parent));
        jbInit(message);
    }

    private void jbInit(final String message) {
        _jLabel.setText(message);
        final JPanel contentPane = createPanel();
        getContentPane().add(contentPane);
        // setUndecorated must come before pack, because pack makes the dialog displayable and
        // Swing rejects that change afterwards.
        setUndecorated(true);
        setModal(true);
        packAndPosition();
    }

    private JPanel createPanel() {
        _contentPane = new JPanel();
        _contentPane.setBorder(new CompoundBorder(BORDER,new EmptyBorder(20,20,20,20)));
        _contentPane.setLayout(new BoxLayout(_contentPane, BoxLayout.LINE_AXIS));
        _contentPane.add(new ProgressSpinner());
        _contentPane.add(Box.createHorizontalStrut(15));
        _contentPane.add(_jLabel);
        _contentPane.add(Box.createHorizontalStrut(50));
        return _contentPane;
    }

    public void packAndPosition() {
        pack();
        // Width follows the content's preferred width, that is border insets, 40 pixels of
        // padding, the spinner, a 15 pixel gap, the label and a 50 pixel gap; height is fixed at
        // 100 pixels whatever the message.
        setSize(_contentPane.getPreferredSize().width,100);
        JComponentFactory.positionDialog(this);
    }

    public void setPleaseWaitText(final String message) {
        _jLabel.setText(message);
    }

    /**
     * The task is started once the dialog is shown, because a modal setVisible(true) blocks until
     * the dialog is disposed, and a task that disposed it before it showed would leave it open. The
     * task starts only on a hidden-to-visible change, so it never runs twice.
     */
    public void setVisible(final boolean visible, final Runnable runner) {
        // When the dialog is already visible, or is being hidden, the runner is ignored and only
        // visibility is set.
        if ((visible) && !isVisible()) {
            addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent e) {
                    // The listener removes itself before starting the task, so it reacts to this
                    // one show only.
                    removeComponentListener(this);
                    TaskRunner.runAsync(runner);
                }
            });
        }
        // For this modal dialog, true blocks here until the dialog is hidden or disposed.
        setVisible(visible);
    }
}

package com.lorvoria.dialog.progress;

import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.tasks.SwingTasks;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.fn.func.Action;
import com.lorvoria.widgets.Spinner;

import java.awt.Color;
import java.awt.Component;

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

/**
 * Simple modal progress dialog. It is shown by execute(), and hides itself
 * and disposes rendering resources once the given action has completed.
 */
final class ProgressDialog
        extends JDialog {
    private final JLabel messageLabel = ComponentFactory.createLabel();
    private JPanel contentPanel;

    /**
     * Construct a progress dialog relative to an initiating component.
     * @param parentComponent The component whose frame owns the dialog.
     * @param message               The message to show in the dialog.
     */
    public ProgressDialog(Component parentComponent, String message) {
        // the superclass constructor creates the dialog non-visible.
        super(JOptionPane.getFrameForComponent(parentComponent));

        // set data Members.
        messageLabel.setText(message);

        // set up content.
        {
            contentPanel = new JPanel();
            // bevelBorder is static, so it is set when the class loads, before this constructor
            // runs, even though it is declared further down.
            contentPanel.setBorder(new CompoundBorder(bevelBorder, new EmptyBorder(20, 20, 20, 20)));
            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.LINE_AXIS));
            // put the spinny into it.
            contentPanel.add(Spinner.create());
            // add some filler.
            contentPanel.add(Box.createHorizontalStrut(15));
            // Put the message label into it.
            contentPanel.add(messageLabel);
            // add some more filler.
            contentPanel.add(Box.createHorizontalStrut(50));
        }
        getContentPane().add(contentPanel);
        // Must come before pack, which makes the dialog displayable. Swing rejects setUndecorated
        // on a displayable dialog.
        setUndecorated(true);
        SwingUtil.setApplicationModal(this);

        {
            pack();
            // make the dialog 100 pixels high.
            setSize(contentPanel.getPreferredSize().width, 100);
        }
        // centre the dialog.
        ComponentFactory.centreDialog(this);
    }

    /**
     * Always throws; use execute() to show the dialog.
     * @param isVisible Visibility.
     */
    @Override
    public final void setVisible(boolean isVisible) {
        // Showing goes only through execute, which calls the superclass method directly, so the
        // dialog is never shown without an action that later hides it.
        throw new UnsupportedOperationException("Do not call this directly, use execute() instead");
    }

    /**
     * Shows the dialog modally while the action is performed, then hides and
     * disposes it.
     * @param action The action.
     */
    public final void execute(final Action action) {
        SwingUtil.bringToFront(this);

        // The task is handed off before the show below. If the dialog is modal, that show blocks
        // until the dialog is hidden.
        TaskRunner.runAsync(SwingTasks.wrap(new Action() {
            public final void perform() {
                // brief pause before the action is performed
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag. The action still runs afterwards.
                    Thread.currentThread().interrupt();
                }

                try {
                    action.perform();
                }
                finally {
                    // Calls the superclass because this class's setVisible always throws. Being in
                    // finally, it hides the dialog even if the action throws, so the blocking show
                    // still returns.
                    ProgressDialog.super.setVisible(false);
                    dispose();
                }
            }
        }));

        // When modal, this returns only after the task has hidden the dialog.
        super.setVisible(true);
    }

    /**
     * Sets the message.
     * @param message The message.
     */
    public final void setMessage(final String message) {
        messageLabel.setText(message);
    }

    private static final Border bevelBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(103, 101, 98), new Color(148, 145, 140));
}

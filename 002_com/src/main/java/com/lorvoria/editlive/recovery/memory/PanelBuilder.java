/*
 * Returns a task that rebuilds a PanelView's container in place. It calls prepare, clears the
 * container, and then sets up a BorderLayout. A heading of two labels goes on top, and the
 * FormBuilder form for the view's items goes below it in a scroll pane with a top rule. refresh is
 * called last. Nothing is built until the task is performed, so each run reads the view's current
 * container and items.
 */
package com.lorvoria.editlive.recovery.memory;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.recovery.form.ActionItem;
import com.lorvoria.editlive.recovery.form.FormBuilder;
import com.lorvoria.editlive.recovery.form.LayoutEntry;
import com.lorvoria.editlive.recovery.form.LayoutHelper;
import com.lorvoria.editlive.recovery.form.PanelFactory;
import com.lorvoria.gui.ComponentSupport;
import com.lorvoria.components.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Builds a panel listing action items under a heading
 */
public final class PanelBuilder {

    public static com.lorvoria.functional.core.Task buildPanel(final PanelView view) {
        return new com.lorvoria.functional.core.Task() {
            @Override
            public void perform() {
                // The container is read before prepare and used throughout, so prepare cannot swap
                // in a different container for this run.
                final Container container = view.getContainer();
                view.prepare();
                // clear all
                container.removeAll();
                container.setLayout(new BorderLayout());

                final Collection<ActionItem> actionItems = view.getItems();

                final JPanel panel = PanelFactory.createPanelWithLayout(
                        new BorderLayout());

                // head - a title over a label
                boolean custom = !(actionItems.isEmpty());

                JPanel topPanel = PanelFactory.createPanel();
                final LayoutHelper topHelper = new LayoutHelper(topPanel);

                JLabel topLabel = ComponentFactory.createLabel(
                            Languages.getString(1615));
                // Fixes the heading label at 16 pixels high.
                ComponentSupport.setFixedHeight(topLabel, 16);
                JLabel bottomLabel =
                        ComponentFactory.createLabel(custom ?
                                        Languages.getString(1616) :
                                        "");

                // REMAINDER with horizontal fill puts each label on its own full-width line. The
                // top insets leave 20 pixels above the heading and 10 below it.
                GridBagConstraints topConstraint = new GridBagConstraints();
                topConstraint.anchor = GridBagConstraints.LINE_START;
                topConstraint.gridwidth = GridBagConstraints.REMAINDER;
                topConstraint.weightx = 1;
                topConstraint.fill = GridBagConstraints.HORIZONTAL;
                topConstraint.insets.left = 10;
                topConstraint.insets.top = 20;
                topConstraint.insets.bottom = 10;

                GridBagConstraints bottomConstraint = new GridBagConstraints();
                bottomConstraint.anchor = GridBagConstraints.LINE_START;
                bottomConstraint.fill = GridBagConstraints.HORIZONTAL;
                bottomConstraint.gridwidth = GridBagConstraints.REMAINDER;
                bottomConstraint.weightx = 1;
                bottomConstraint.insets.bottom = 10;
                bottomConstraint.insets.left = 10;

                topHelper.addAll(Arrays.asList(
                        new LayoutEntry(topLabel, topConstraint),
                        new LayoutEntry(bottomLabel, bottomConstraint)
                ));
                panel.add(topPanel, BorderLayout.NORTH);

                // An empty item list still yields a form holding only its vertical spacer.
                JPanel form = FormBuilder.buildForm(actionItems);
                // scroller on form
                JScrollPane formScroller = new JScrollPane();
                // The form becomes the viewport's view, so the form scrolls when its rows exceed
                // the visible height.
                formScroller.getViewport().add(form);
                // A matte border 1 pixel high on the top edge only, coloured from the
                // look-and-feel's separator colour, divides the heading from the scrolling form.
                formScroller.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
                        UIManager.getColor("Separator.foreground")));
                panel.add(formScroller, BorderLayout.CENTER);

                container.add(panel, BorderLayout.CENTER);
                // Called after all children are added, so the view sees the finished panel.
                view.refresh();
            }
        };
    }
}

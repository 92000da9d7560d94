/*
 * Turns a collection of ActionItem into a white GridBagLayout panel. Each item becomes its own row
 * panel through buildRow. Separators from ComponentFactory are interspersed among the rows. Every
 * row and separator gets the shared full-width constraints. A vertical spacer ends the form.
 * LayoutEntry carries each component with its constraints, and LayoutHelper adds them to the panel
 * in list order, which is also the order down the page.
 */
package com.lorvoria.editlive.recovery.form;

import com.lorvoria.h.combinators.Lists;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.Joiner;
import com.lorvoria.swing.layout.ButtonActions;
import com.lorvoria.components.ComponentFactory;

import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Builds a form from a collection of action items
 */
public final class FormBuilder {

    /**
     * Builds a fresh GridBagConstraints for each component, so no constraints object is shared
     * between entries.
     */
    private static final Function<JComponent, LayoutEntry> componentLayout =
            new Function<JComponent, LayoutEntry>() {
                @Override
                public LayoutEntry apply(final JComponent input) {
                    final GridBagConstraints gridBagConstraints1 =
                            new GridBagConstraints();
                    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
                    // REMAINDER ends the grid row after this component, so each row panel or
                    // separator sits alone on its own line and stretches across the full width.
                    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
                    gridBagConstraints1.anchor = GridBagConstraints.FIRST_LINE_START;
                    gridBagConstraints1.weightx = 1;
                    // Each entry takes weight 1 of any extra height. The final spacer takes weight
                    // 100. With three items and two separators, that is five entries of weight 1,
                    // so the spacer takes 100/105 of the slack and the rows stay near the top.
                    gridBagConstraints1.weighty = 1;
                    gridBagConstraints1.insets.top = 5;
                    gridBagConstraints1.insets.left = 10;
                    gridBagConstraints1.insets.right = 2;
                    gridBagConstraints1.insets.bottom = 5;
                    // Separators drop all insets so they run edge to edge with no gap above or
                    // below.
                    if (input instanceof JSeparator) {
                        // no insets
                        gridBagConstraints1.insets.left = 0;
                        gridBagConstraints1.insets.right = 0;
                        gridBagConstraints1.insets.bottom = 0;
                        gridBagConstraints1.insets.top = 0;
                    }
                    return new LayoutEntry(input, gridBagConstraints1);
                }
            };

    /**
     * An empty collection yields a panel holding only the bottom spacer.
     */
    public static JPanel buildForm(final Collection<ActionItem> actionItems) {
        JPanel form = PanelFactory.createPanel();
        final LayoutHelper helper = new LayoutHelper(form);

        List<JComponent> formRows = Lists.mapCollection(itemToComponent, actionItems);
        // The raw Function cast lets the separator supplier be used where a Function over
        // components is expected.
        List<JComponent> components = Joiner.
                intersperse((Function) ComponentFactory.separatorSupplier, formRows);
        final List<LayoutEntry> entries = Lists.mapCollection(componentLayout, components);
        helper.addAll(entries);
        // Added last so it takes the leftover vertical space below every row.
        helper.add(spacer(false));
        return form;
    }

    /**
     * Static and initialised when the class loads, so it is ready before any call to buildForm.
     */
    private static Function<ActionItem, JComponent> itemToComponent = new Function<ActionItem, JComponent>() {
        @Override
        public JComponent apply(final ActionItem input) {
            return buildRow(input);
        }
    };

    /**
     * Lays out one row left to right: icon, button, then a horizontal spacer. The spacer has
     * weightx 100 and the other two have 0, so it absorbs all extra width. The button therefore
     * keeps its preferred width, and the row stays left-aligned.
     */
    public static JPanel buildRow(final ActionItem item) {
        JPanel buttonPanel = PanelFactory.createPanel();
        final LayoutHelper bpHelper = new LayoutHelper(buttonPanel);
        JLabel iconLabel = ComponentFactory.createLabel(item.getIcon());
        GridBagConstraints iconConstraint = new GridBagConstraints();
        iconConstraint.anchor = GridBagConstraints.LINE_START;
        JButton button = ComponentFactory.createButton(item.getLabel());
        ButtonActions.bindAction(button, item.getAction());
        GridBagConstraints buttonConstraint = new GridBagConstraints();
        buttonConstraint.anchor = GridBagConstraints.LINE_START;
        buttonConstraint.fill = GridBagConstraints.HORIZONTAL;
        bpHelper.addAll(Arrays.asList(
                new LayoutEntry(iconLabel, iconConstraint),
                new LayoutEntry(button, buttonConstraint),
                spacer(true)
        ));
        return buttonPanel;
    }

    /**
     * true gives a horizontal spacer with weightx 100; false gives a vertical one with weighty
     * 100. Both span the remaining grid height.
     */
    private static LayoutEntry spacer(boolean x) {
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        if (x) {
            gridBagConstraints.weightx = 100;
        }
        else {
            gridBagConstraints.weighty = 100;
        }
        gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        return new LayoutEntry(ComponentFactory.createSpacer(),
                gridBagConstraints);
    }
}

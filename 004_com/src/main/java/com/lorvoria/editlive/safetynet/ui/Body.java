package com.lorvoria.editlive.safetynet.ui;

import com.lorvoria.editlive.java2.images.ImageMarker;
import com.lorvoria.editlive.safetynet.Baggie;
import com.lorvoria.editlive.safetynet.GbcAdder;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.composition.Fmap;
import com.lorvoria.functional.data.Unit;
import com.lorvoria.functional.operations.Delimit;
import com.lorvoria.uitoolkit.AbstractButtons;
import com.lorvoria.uitoolkit.icon.IconFactory;

import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/** Creates the body section of a BSOD panel. */
public final class Body {

    /**
     * Each row or separator gets its own grid line because of REMAINDER, stretches across the full
     * width, and takes a weight of 1.0 in both directions. Margins come from Constants.
     */
    private static final F<JComponent, Baggie> baggieF = new F<JComponent, Baggie>() {
        public Baggie apply(final JComponent c) {
            final GridBagConstraints gbc = new GridBagConstraints();

                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.anchor = GridBagConstraints.FIRST_LINE_START;
                gbc.weightx = 1.0D;
                gbc.weighty = 1.0D;
                gbc.insets.top = Constants.TOP_MARGIN;
                gbc.insets.left = Constants.LEFT_MARGIN;
                gbc.insets.right = Constants.RIGHT_MARGIN;
                gbc.insets.bottom= Constants.BOTTOM_MARGIN;
                if (c instanceof JSeparator) {
                    // we need to reset the insets as the separator should extend the whole width of the dialog
                    gbc.insets.left = 0;
                    gbc.insets.right = 0;
                    gbc.insets.bottom = 0;
                    gbc.insets.top = 0;
                }
            return new Baggie(c,gbc);
        }
    };

    private Body() {
    }

    /**
     * This is the main interface that the APIs uses to create a complete body.  Each row in the
     * body is constructed from a series of {@link com.lorvoria.editlive.safetynet.ui.DialogOption}
     * objects.
     * <p>
     * Each of the rows is separated by a separator line.
     *
     * @param options The options with which this body will be constructed.
     */
    public static JPanel body(final Collection<DialogOption> options) {
        final JPanel body = Base.initPanel();
        final GbcAdder adder = new GbcAdder(body);

        // The order matters. Rows are built first, Delimit then puts one separator between each
        // pair, and only then is every component wrapped in constraints, so separators get the
        // zero insets too.
        final Collection<JComponent> components = Fmap.fmap(rowF, options);
        final Collection<JComponent> withSeparators = Delimit.delimit(separatorF, components);
        final Collection<Baggie> baggies = Fmap.fmap(baggieF, withSeparators);
        adder.addAll(baggies);
        // This filler is added after all rows so it takes the leftover height and keeps the rows
        // packed at the top.
        adder.add(endOfPage());

        return body;
    }

    /**
     * Makes a fresh separator line each time Delimit asks for one between two rows.
     */
    private static final F<Unit, JComponent> separatorF = new F<Unit, JComponent>() {
        public JComponent apply(final Unit unit) {
            return new JSeparator();
        }
    };

    /**
     * This adapter lets row() be mapped over the options with Fmap.
     */
    public static F<DialogOption, JComponent> rowF = new F<DialogOption, JComponent>() {
        public JComponent apply(final DialogOption dialogOption) {
            return row(dialogOption);
        }
    };

    /**
     * Creates a single row in the body.
     * Each row consists of the option's icon followed by a button for its action.
     */
    public static JPanel row(final DialogOption dialogOption) {
        final JPanel row = Base.initPanel();
        final GbcAdder adder = new GbcAdder(row);
        // Cells are placed left to right: icon, button, then a filler that absorbs the spare
        // width.
        adder.addAll(Arrays.asList(icon(dialogOption.getIconName()), option(dialogOption.getActionText(), dialogOption.getAction()), endOfLine()));

        return row;
    }

    static Class imageMarkerClass;

    /**
     * Creates a label showing the named icon from the "bsod" resources.
     * @param iconName The name of the icon resource.
     */
    public static Baggie icon(final String iconName) {
        // The ImageMarker Class is looked up once and cached here. Icons are loaded as resources
        // relative to that class, under the "bsod/" folder.
        final Class c = imageMarkerClass != null ? imageMarkerClass : (imageMarkerClass = new ImageMarker[0].getClass().getComponentType());
        final Icon icon = IconFactory.getIconFromResource(c, "bsod/" + iconName);
        final JLabel  iconHolder = new JLabel(icon);

        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        return new Baggie(iconHolder, gbc);
    }

    /**
     * Creates a single "action" for an "option".
     */
    public static Baggie option(final String actionText, final Effect action) {
        final JButton c = new JButton(actionText);
        AbstractButtons.addActionListener(c, action);
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        return new Baggie(c, gbc);
    }

    /**
     * Creates a label to indicate the end of a line.
     * <br>Postcondition: the label will extend to the right to end of its container.
     */
    private static Baggie endOfLine() {
        return ender(true);
    }

    private static Baggie endOfPage() {
        return ender(false);
    }

    /**
     * Creates an invisible component which extends to the right (or bottom) of the window. Used to
     * constrain all of the above components to the top left corner of their container.
     * @param horizontal if true, the component will extend to the right edge of the container
     */
    public static Baggie ender(boolean horizontal) {
        final GridBagConstraints gbc = new GridBagConstraints();

        if (horizontal) {
            // A weight of 100 dwarfs the 1.0 weights given by baggieF. For example, 3 rows and 2
            // separators add up to 5, so this filler takes 100/105, about 95%, of the spare space.
            gbc.weightx = 100.0D;
        } else {
            gbc.weighty = 100.0D;
        }

        // REMAINDER makes this filler the last cell in its column.
        gbc.gridheight = GridBagConstraints.REMAINDER;

        return new Baggie(new JLabel(), gbc);
    }

}

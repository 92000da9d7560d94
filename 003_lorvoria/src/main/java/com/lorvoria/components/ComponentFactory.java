/*
 * Builds the Swing widgets, panels and dialogs used across the editor through static methods. Each
 * created component gets the project's widget subclass plus shared setup such as clipboard
 * shortcuts, context menus, component names, label links and locale orientation. Creation methods
 * funnel into a few core builders; for example, every text field variant ends in the four-argument
 * createTextField, and named variants wrap a builder with withName. Sizing helpers set preferred,
 * minimum and maximum sizes together, and dialog helpers centre a dialog, set its icons and bind
 * Escape. Orientation is read from the global locale on each call, and a block of aliases near the
 * end forwards to the same helpers.
 */
package com.lorvoria.components;

import com.lorvoria.version.platform.PlatformInfo;
import com.lorvoria.version.platform.OperatingSystem;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.widgets.Button;
import com.lorvoria.components.widgets.CheckBox;
import com.lorvoria.components.widgets.CheckBoxMenuItem;
import com.lorvoria.ui.combo.ChoiceModel;
import com.lorvoria.components.widgets.DimensionHolder;
import com.lorvoria.components.widgets.Label;
import com.lorvoria.components.widgets.ListView;
import com.lorvoria.components.widgets.MenuItem;
import com.lorvoria.components.widgets.PasswordField;
import com.lorvoria.components.widgets.RadioButton;
import com.lorvoria.components.widgets.TabbedPane;
import com.lorvoria.components.widgets.Table;
import com.lorvoria.components.widgets.TextArea;
import com.lorvoria.components.widgets.TextField;
import com.lorvoria.components.widgets.TextPane;
import com.lorvoria.components.widgets.ToggleButton;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.ActionBuilder;
import com.lorvoria.editlive.java2.editor.view.toolbar.EditorToolBar;
import com.lorvoria.editlive.java2.editor.view.toolbar.combo.ComboBoxStyle;
import com.lorvoria.editlive.java2.editor.view.toolbar.combo.ComboBoxUIFactory;
import com.lorvoria.editlive.javainternals.SwingInternals;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.view.ComponentUtil;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.geom.IntSize;
import com.lorvoria.version.info.VersionInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicToggleButtonUI;
import javax.swing.table.TableModel;
import javax.swing.text.Document;

/**
 * Use this factory to create components.
 */
public final class ComponentFactory {
    private static final Log log = LogFactory.getLog(ComponentFactory.class);

    /**
     * A single shared supplier, but each get() call returns a new separator, so one separator is
     * never placed in two containers.
     */
    public static final Supplier<JComponent> separatorSupplier = new Supplier<JComponent>() {
        @Override
        public JComponent get() {
            return new JSeparator();
        }
    };

    /**
     * Starting size for equaliseButtonSizes. A button is sized to at least 69 wide and 26 high,
     * and grows only when its own preferred size is larger.
     */
    public static final IntSize buttonSize = IntSize.of(69, 26);

    /**
     * Shared colour constants exposed for other view code. Nothing in this class reads them.
     */
    public static final Color darkBlue = new Color(10, 36, 106);
    public static final Color lightBlue = new Color(182, 189, 210);
    public static final Color beige = new Color(219, 216, 209);
    public static final Color lightGray = new Color(212, 213, 216);
    public static final Color whiteColor = Color.white;
    public static final Color midGray = new Color(128, 128, 128);

    // Use static methods only
    private ComponentFactory() {

    }

    /**
     * Creates a JTextArea, with clipboard and context menu treatment.
     * @param document The document to use, or null if default document
     * @param columns The column count for the text area
     * @param rows The row count for the text area
     * @return a new JTextArea configured with the given parameters
     */
    private static JTextArea createTextArea(Document document, int columns, int rows) {
        // TextArea takes the document first. A null document leaves the component to create its
        // own, as the Javadoc above describes.
        JTextArea area = new TextArea(document, columns, rows);
        // Both decorations are added after construction, so they apply to whichever document the
        // area ended up with.
        SwingUtil.addClipboardShortcuts(area);
        SwingUtil.addContextMenu(area);
        return area;
    }

    /**
     * Creates a JTextField, with clipboard and context menu treatment and an associated label.
     * @param label A label for the text component.
     * @return a new JTextField configured with the given parameters.
     */
    public static JTextField createTextField(final JLabel label) {
        // An empty name is given rather than null, so the field always has a name set by withName.
        return createTextField("", label);
    }

    public static JTextField createTextField(final String name, final JLabel label) {
        // Default text is null and columns 0 here. A zero column count leaves the width to the
        // layout and the text.
        return withName(createTextField(null, null, 0, label), name);
    }

    public static JTextField createTextField(final String name, final String defaultText) {
        return withName(createTextField(null, defaultText, 0, null), name);
    }

    public static JTextField createTextField(final String name, final String defaultText, final JLabel label) {
        return withName(createTextField(null, defaultText, 0, label), name);
    }

    /**
     * Creates an unspecified JTextField, with clipboard and context menu treatment.
     * @return a new JTextField configured with the given parameters.
     */
    public static JTextField createTextField() {
        return createTextField(null, null, 0, null);
    }

    /**
     * Creates an unspecified JTextField, with choosable length, clipboard and context menu treatment.
     * @return a new JTextField configured with the given parameters.
     */
    public static JTextField createTextField(final int columns) {
        return createTextField(null, null, columns, null);
    }

    /**
     * Creates an unspecified JTextField, with default length, clipboard and context menu treatment.
     * @return a new JTextField configured with the given parameters.
     */
    public static JTextField createTextField(final Document document, final String text) {
        return createTextField(document, text, 0, null);
    }

    /**
     * Creates an unspecified JTextArea, with clipboard and context menu treatment.
     * @return a new JTextArea configured with the given parameters.
     */
    public static JTextArea createTextArea() {
        return createTextArea(null, 0, 0);
    }

    /**
     * Creates an unspecified JTextArea with the specified name.
     * @return a new JTextArea configured with the given parameters.
     */
    public static JTextArea createTextArea(String name) {
        return withName(createTextArea(null, 0, 0), name);
    }

    /**
     * Creates an unspecified JTextArea, with clipboard and context menu treatment.
     * @param document The document associated with this text area.
     * @return a new JTextArea configured with the given parameters.
     */
    public static JTextArea createTextArea(final Document document) {
        return createTextArea(document, 0, 0);
    }

    public static JTextArea createTextArea(int columns, int rows) {
        return createTextArea(null, columns, rows);
    }

    public static JTextField createTextField(final DocumentListener documentListener, final FocusListener focusListener) {
        // The document listener is attached to the field's current document. If a caller later
        // swaps the document with setDocument, this listener stays on the old one.
        final JTextField textField = createTextField();
        textField.getDocument().addDocumentListener(documentListener);
        textField.addFocusListener(focusListener);
        return textField;
    }

    /**
     * Creates a JTextField, with clipboard and context menu treatment and an optional associated label.
     * @param document The document to use instead of the default document.
     * @param defaultText Text that will be displayed when the text field is first shown.
     * @param columns The number of characters wide to make the text component.
     * @param label A label for the text component.
     * @return a new JTextField configured with the given parameters.
     */
    public static JTextField createTextField(final Document document, final String defaultText, final int columns, final JLabel label) {
        final JTextField textField = new TextField(document, defaultText, columns);
        // Linking the label is skipped when none is given. Clipboard and menu setup still happen
        // for every field.
        if (label != null)
            ComponentUtil.associateLabel(textField, label);
        SwingUtil.addClipboardShortcuts(textField);
        SwingUtil.addContextMenu(textField);
        return textField;
    }

    public static JPanel createButtonPanel(final JButton button1, final JButton button2, final VersionInfo versionInfo) {
        // Pixel gap placed between the two buttons by layoutButtonPair.
        final int gap = 12;
        final JPanel buttonPanel = new JPanel();
        // The panel's orientation decides which edge TRAILING means. In a right-to-left locale the
        // pair therefore sits at the left edge instead of the right.
        buttonPanel.applyComponentOrientation(ComponentOrientation.getOrientation(ELJBean.getGlobalLocale()));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        // Sizes are equalised before the buttons are added, so the FlowLayout lays out the final
        // shared size.
        equaliseButtonSizes(button1, button2);
        layoutButtonPair(button1, button2, buttonPanel, gap, versionInfo);
        applyEmptyBorder(buttonPanel);
        return buttonPanel;
    }

    public static void layoutButtonPair(final JButton button1, final JButton button2, final JPanel buttonPanel, final VersionInfo versionInfo) {
        layoutButtonPair(button1, button2, buttonPanel, 12, versionInfo);
    }

    public static void layoutButtonPair(
        final JButton button1, final JButton button2, final JComponent buttonPanel, final int spacing, final VersionInfo versionInfo
    ) {
        // A fixed-width strut keeps the gap at exactly spacing pixels, because the FlowLayout
        // above uses no gaps of its own.
        final Component gap = Box.createHorizontalStrut(spacing);
        // On a Mac the order is reversed, so button2 comes first and button1 lands on the trailing
        // side. Elsewhere button1 comes first.
        if (VersionUtils.isMac(versionInfo))
            SwingUtil.addComponents(buttonPanel, button2, gap, button1);
        else
            SwingUtil.addComponents(buttonPanel, button1, gap, button2);
    }

    public static void applyEmptyBorder(final JPanel buttonPanel) {
        // Gives a 5-pixel margin on all four sides of the panel.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    /**
     * Returns the same component typed as C, so calls can be chained, as in
     * withName(createTable(model), name).
     */
    public static <C extends JComponent> C withName(final C component, final String name) {
        component.setName(name);
        return component;
    }

    public static JTextField createTextFieldWithColumns(final String name) {
        // Five columns is the default width for this named variant, and no label is linked.
        return createTextFieldWithColumns(5, name, null);
    }

    public static JTextField createTextFieldWithColumns(final int columns, final String name, final JLabel label) {
        return withName(createTextField(null, null, columns, label), name);
    }

    public static DimensionHolder createNamedComponent(final String name, final String text) {
        // The same text is given to the holder's constructor and to associateLabelText, and the
        // name is set last.
        final DimensionHolder holder = new DimensionHolder(text);
        ComponentUtil.associateLabelText(holder, text);
        return withName(holder, name);
    }

    public static JComboBox createNamedComboBox(final String name, final JLabel label) {
        final JComboBox comboBox = withName(createComboBox(), name);
        // The label is passed on unchecked, unlike createTextField, which skips associateLabel
        // when the label is null.
        ComponentUtil.associateLabel(comboBox, label);
        return comboBox;
    }

    public static JComboBox createNamedComboBox(final String name) {
        final JComboBox comboBox = createComboBox();
        comboBox.setName(name);
        return comboBox;
    }

    public static JComboBox createComboBox(final ComboBoxModel comboBoxModel) {
        final JComboBox comboBox = createComboBox();
        // The model replaces the one the combo box was created with, so items added before this
        // call are not kept.
        comboBox.setModel(comboBoxModel);
        return comboBox;
    }

    private static JComboBox createComboBox(final boolean isEditable) {
        // ChoiceModel is the JComboBox subclass every combo box in this class is built from.
        final JComboBox comboBox = new ChoiceModel();
        comboBox.setEditable(isEditable);
        // Applied to whichever renderer the new box holds at creation. A renderer set later does
        // not get this treatment.
        SwingInternals.ComboBoxRenderers.hideCheckedItems(comboBox.getRenderer());
        return comboBox;
    }

    public static JComboBox createComboBox() {
        return createComboBox(false);
    }

    public static JComboBox createDefaultComboBox() {
        // The version comes from the static holder rather than a parameter, so it must already be
        // set before this is called.
        final VersionInfo versionInfo = VersionInfoHolder.versionInfo;
        final JComboBox comboBox = createComboBox(true);
        // Only Mac versions get the Boxed combo UI. Other platforms keep the look-and-feel
        // default.
        if (VersionUtils.isMac(versionInfo))
            comboBox.setUI(ComboBoxUIFactory.create(ComboBoxStyle.Boxed));
        return comboBox;
    }

    public static JRadioButton createRadioButton(final String label) {
        final JRadioButton radioButton = new RadioButton();
        radioButton.setText(label);
        return radioButton;
    }

    public static JRadioButton createRadioButton() {
        return new RadioButton();
    }

    public static JSeparator createNamedSeparator(final String name) {
        return withName(new JSeparator(), name);
    }

    public static JButton createButton() {
        return new Button();
    }

    public static JButton createButton(final Icon icon) {
        final JButton button = new Button();
        button.setIcon(icon);
        return button;
    }

    public static JButton createButton(final String text) {
        final JButton button = new Button();
        button.setText(text);
        return button;
    }

    public static JButton createButton(final Action action) {
        final JButton button = new Button();
        button.setAction(action);
        return button;
    }

    public static JButton createNamedButton(final String name) {
        return withName(new Button(), name);
    }

    /**
     * Name and text are set unconditionally, while a null listener is allowed and simply not
     * added.
     */
    public static JButton createButton(final String name, final String text, final ActionListener actionListener) {
        final JButton button = new Button();
        button.setName(name);
        button.setText(text);
        if (actionListener != null)
            button.addActionListener(actionListener);
        return button;
    }

    public static JScrollPane createNamedScrollPane(final String name) {
        return withName(new JScrollPane(), name);
    }

    public static JLabel createLabel(final String text) {
        final JLabel label = new Label();
        label.setText(text);
        return label;
    }

    public static JLabel createLabel() {
        return new Label();
    }

    public static JLabel createLabel(final Icon defaultIcon) {
        final JLabel label = new Label();
        label.setIcon(defaultIcon);
        return label;
    }

    public static JLabel createLabel(final String defaultText, final int horizontalAlignment) {
        final JLabel label = createLabel(defaultText);
        label.setHorizontalAlignment(horizontalAlignment);
        return label;
    }

    public static JLabel createLabel(final String text, final Icon icon, final int horizontalAlignment) {
        // Builds on the text-and-alignment variant, then adds the icon. Passing a null icon leaves
        // the label text-only.
        final JLabel label = createLabel(text, horizontalAlignment);
        label.setIcon(icon);
        return label;
    }

    public static JTable createTable() {
        return new Table();
    }

    public static JTable createTable(final TableModel tableModel) {
        final JTable table = createTable();
        // Replaces the table's initial model, so columns come from tableModel.
        table.setModel(tableModel);
        return table;
    }

    public static JTable createNamedTable(final String name, final TableModel tableModel) {
        return withName(createTable(tableModel), name);
    }

    public static JPanel createNamedPanel(final String name, final LayoutManager layoutManager) {
        return withName(new JPanel(layoutManager), name);
    }

    public static void applyOrientation(final Component component) {
        // applyComponentOrientation also walks the component's existing children. Children added
        // after this call keep their own orientation.
        component.applyComponentOrientation(ComponentOrientation.getOrientation(ELJBean.getGlobalLocale()));
    }

    public static ComponentOrientation getOrientation() {
        return ComponentOrientation.getOrientation(ELJBean.getGlobalLocale());
    }

    public static void centreDialog(final JDialog dialog) {
        final Window window = dialog;
        // A dialog without a parent is centred on its screen by hand. A dialog with a parent is
        // placed relative to that parent.
        if (dialog.getParent() == null) {
            final Rectangle desktopBounds;
            final Dimension screenSize;
            final GraphicsConfiguration gc = window.getGraphicsConfiguration();

            // If the window has no graphics configuration, the default screen size is used with
            // its origin at 0,0. Otherwise the configuration's bounds are used, which carry that
            // screen's offset on a multi-screen desktop.
            if (gc == null) {
                screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                desktopBounds = new Rectangle(0, 0, screenSize.width, screenSize.height);
            } else {
                desktopBounds = gc.getBounds();
                screenSize = new Dimension(desktopBounds.width, desktopBounds.height);
            }
            final Dimension windowSize = window.getSize();
            // The size is clamped so the offset never goes negative. Only the position uses this
            // value, since no setSize is called here. For example, a 1000x1200 window on a
            // 1920x1080 screen is placed at x 460 and y 0.
            if (windowSize.height > screenSize.height)
                windowSize.height = screenSize.height;

            if (windowSize.width > screenSize.width)
                windowSize.width = screenSize.width;
            // For example, an 800x600 window on a 1920x1080 screen at origin 0,0 lands at (560,
            // 240).
            window.setLocation(
                desktopBounds.x + ((screenSize.width - windowSize.width) / 2),
                desktopBounds.y + ((screenSize.height - windowSize.height) / 2)
            );
        } else
            window.setLocationRelativeTo(window.getParent());
        // Orientation is applied on both paths, after the dialog's contents exist, so the whole
        // tree follows the locale.
        applyOrientation(dialog);
    }

    /**
     * Fits a JComboBox to its longest item, counting at most 25 characters.
     */
    public static void fitComboBox(final JComboBox comboBox, final VersionInfo versionInfo) {
        fitComboBoxToWidth(comboBox, 25, versionInfo);
    }

    public static void fitComboBoxWide(final JComboBox comboBox, final VersionInfo versionInfo) {
        // Same as fitComboBox, but counts up to 48 characters.
        fitComboBoxToWidth(comboBox, 48, versionInfo);
    }

    private static void fitComboBoxToWidth(final JComboBox comboBox, final int characterWidth, final VersionInfo versionInfo) {
        // Extra pixels added to the text width, leaving room for the arrow button and the insets.
        final int comboBoxMargin = 30;
        int currentItemLength = 0;
        String sizeString = "";
        // Strict greater-than keeps the first of several equally long items. Each item's toString
        // is called, so items must be non-null.
        for (int index = 0; index < comboBox.getItemCount(); index++)
            if (comboBox.getItemAt(index).toString().length() > currentItemLength) {
                sizeString = comboBox.getItemAt(index).toString();
                currentItemLength = sizeString.length();
            }

        // For example, with a limit of 25, a 30-character item is cut to its first 25 characters
        // before it is measured.
        if (currentItemLength > characterWidth)
            sizeString = sizeString.substring(0, characterWidth);
        final Font f = comboBox.getFont();
        // The width is measured in the box's own font. For example, text 120 pixels wide gives
        // 150, and 165 on a Mac.
        final int w = SwingUtilities.computeStringWidth(comboBox.getToolkit().getFontMetrics(f), sizeString) + comboBoxMargin;
        final Dimension d = new Dimension(VersionUtils.isMac(versionInfo) ? w + 15 : w, (int) comboBox.getPreferredSize().getHeight());
        // Setting preferred, maximum and minimum to the same size fixes the width. The height is
        // the box's current preferred height.
        comboBox.setPreferredSize(d);
        comboBox.setMaximumSize(d);
        comboBox.setMinimumSize(d);
    }

    /**
     * Gives every component the same size, grown from the spec's dimension to the largest
     * preferred width and height among them. With shareHeight false only the width is shared
     * and each component keeps its own preferred height. For example, a 69x26 start and preferred
     * sizes 80x22 and 60x30 give 80x30 for both, or 80x22 and 80x30 when it is false. Components
     * must be non-null.
     */
    public static void equaliseSizes(final JComponent[] components, final IntSize alignmentSpec, final boolean shareHeight) {
        // The spec is the starting size, so every component ends at least this large.
        Dimension dim = alignmentSpec.toDimension();

        for (final JComponent component : components)
            dim = maxDimension(dim, component.getPreferredSize());

        for (final JComponent component : components) {
            // Holds the shared size, because the height-only override below replaces dim for one
            // component and must not carry over to the next.
            final Dimension d = dim;
            if (!shareHeight)
                dim = new Dimension((int) dim.getWidth(), (int) component.getPreferredSize().getHeight());
            // Setting all three sizes stops layout managers from stretching or shrinking the
            // component away from the shared size.
            component.setMinimumSize(dim);
            component.setMaximumSize(dim);
            component.setPreferredSize(dim);
            // Restores the shared size before the next component is handled.
            dim = d;
        }
    }

    public static void equaliseSizes(final JComponent[] components, final IntSize alignmentSpec) {
        equaliseSizes(components, alignmentSpec, true);
    }

    public static void equaliseSizes(final JComponent field, final JComponent button, final IntSize alignmentSpec, final boolean shouldReflection) {
        JComponent[] components = new JComponent[] {field, button};
        // A null button drops to a one-element array, so field must be non-null and is sized alone
        // against the spec.
        if (button == null)
            components = new JComponent[] {field};
        equaliseSizes(components, alignmentSpec, shouldReflection);
    }

    public static void equaliseSizes(final JComponent field, final JComponent button, final IntSize alignmentSpec) {
        equaliseSizes(field, button, alignmentSpec, true);
    }

    public static Dimension maxDimension(final Dimension d1, final Dimension d2) {
        // Takes the larger of each dimension separately; for example, 80x22 and 60x30 give 80x30.
        return new Dimension((int) Math.max(d1.getWidth(), d2.getWidth()), (int) Math.max(d1.getHeight(), d2.getHeight()));
    }

    public static void equaliseButtonSizes(final AbstractButton b1, final AbstractButton b2) {
        equaliseSizes(b1, b2, buttonSize, true);
    }

    public static void equaliseButtonSize(final AbstractButton b) {
        // With no partner, the button is sized to at least buttonSize, for example 69x26 grows to
        // 75x26 for a button preferring 75x20.
        equaliseButtonSizes(b, null);
    }

    public static void initDialog(final JDialog dialog, final ActionListener closeAction) {
        final Image image = Icons.dialogIcon().getImage();
        // Icons are set first, then the root pane gets a marker client property and the Escape
        // binding.
        setDialogIcons(dialog, image);
        final JRootPane root = dialog.getRootPane();
        root.putClientProperty("Lorvoria dialog marker", "Lorvoria dialog value");
        // WHEN_IN_FOCUSED_WINDOW fires the close action on Escape wherever focus sits inside the
        // dialog.
        root.registerKeyboardAction(closeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public static void setDialogIcons(final Window window, final Image image) {
        try {
            if (log.isDebugEnabled()) {
                // Logs only the simple class name; for example javax.swing.JDialog is logged as
                // JDialog.
                final String name = window.getClass().getName();
                log.debug("Java 1.6 Detected, loading higher resolution dialog icon for " + name.substring(name.lastIndexOf('.') + 1));
            }
            // setIconImages is looked up and invoked by reflection. If the runtime lacks it or the
            // call fails, the exception is caught and logged and the window keeps its previous
            // icons.
            final Method method = Window.class.getMethod("setIconImages", List.class);
            final List<Image> images = new ArrayList<Image>();
            // The given image comes first and the high-resolution dialog icon second, letting the
            // platform pick the size that fits.
            images.add(image);
            images.add(Icons.highResolutionDialogIcon().getImage());
            method.invoke(window, images);
            log.debug("Done.");
        } catch (final Exception ex) {
            log.error("Error Loading EditLive! Icon", ex);
        }
    }

    public static JPanel createGridBagPanel() {
        return new JPanel(new GridBagLayout());
    }

    public static JDialog createDialog(final Component component) {
        // The owner is the frame found from component through JOptionPane's lookup, so the dialog
        // stays tied to that frame.
        return new JDialog(JOptionPane.getFrameForComponent(component));
    }

    public static JComponent createHorizontalSpacer(final int width) {
        final Dimension size = new Dimension(width, 0);
        // Minimum, preferred and maximum are all width by 0, so the filler never grows or shrinks
        // in either direction.
        return new Box.Filler(size, size, size);
    }

    public static Supplier<JComponent> createComponentSupplier() {
        // Returns a new supplier object on each call, which, like separatorSupplier, yields a
        // fresh separator on every get().
        return new Supplier<JComponent>() {
            @Override
            public JComponent get() {
                return new JSeparator();
            }
        };
    }

    public static JToggleButton createToggleButton() {
        return new ToggleButton();
    }

    public static JToggleButton createToggleButton(final ActionBuilder actionBuilder, final BasicToggleButtonUI toggleButtonUI) {
        final JToggleButton button = new ToggleButton();
        // The action is built and set before the UI is installed, so the button's text and icon
        // come from the built action.
        button.setAction(actionBuilder.build());
        button.setUI(toggleButtonUI);
        return button;
    }

    public static JCheckBox createCheckBox(final boolean checked) {
        final JCheckBox checkbox = new CheckBox();
        checkbox.setSelected(checked);
        return checkbox;
    }

    public static JCheckBox createCheckBox(final String text) {
        final JCheckBox checkbox = new CheckBox();
        checkbox.setText(text);
        return checkbox;
    }

    public static JCheckBox createCheckBox(final String name, final boolean checked) {
        // The name serves as the box's text, its component name and its label text all at once.
        final JCheckBox box = withName(createCheckBox(name), name);
        ComponentUtil.associateLabelText(box, name);
        box.setSelected(checked);
        return box;
    }

    public static JCheckBox createCheckBox() {
        return new CheckBox();
    }

    /**
     * Creates a text field with a {@link NumericDocument} 
     */
    public static JTextField createTextFieldWithText(String text) {
        JTextField field = createTextField();
        // Setting the document replaces the field's default one, and setText runs afterwards so
        // the text goes through NumericDocument. Setting the text first would lose it with the old
        // document.
        field.setDocument(new NumericDocument());
        field.setText(text);
        return field;
    }

    public static JLabel createRequiredLabel(String text) {
        // Wraps the text in HTML so the label shows it followed by a red asterisk.
        return createLabel("<html> " + text + " <span style=\"color: red\">*</span></html>");
    }

    public static JList createList() {
        return new ListView();
    }

    public static JList createList(ListModel model) {
        return new ListView(model);
    }

    public static JList createList(Object[] values) {
        return new ListView(values);
    }

    public static <T> JList createList(Collection<T> model) {
        // The collection is copied into a Vector for the list, so later changes to the collection
        // are not shown.
        return new ListView(new Vector<T>(model));
    }

    public static JMenuItem createMenuItem(String text) {
        JMenuItem item = new MenuItem();
        item.setText(text);
        return item;
    }

    public static JMenuItem createMenuItem(Action action) {
        JMenuItem item = new MenuItem();
        item.setAction(action);
        return item;
    }

    public static JCheckBoxMenuItem createCheckBoxMenuItem(String text) {
        JCheckBoxMenuItem item = new CheckBoxMenuItem();
        item.setText(text);
        return item;
    }

    public static JCheckBoxMenuItem createCheckBoxMenuItem(String text, Icon icon) {
        JCheckBoxMenuItem item = createCheckBoxMenuItem(text);
        item.setIcon(icon);
        return item;
    }

    public static JLabel createLabel(ComponentOrientation orientation, String text) {
        JLabel label = createLabel(text);
        label.setComponentOrientation(orientation);
        return label;
    }

    public static JTabbedPane createTabbedPane() {
        return new TabbedPane();
    }

    public static JComponent createToolBar(boolean optimiseResize) {
        EditorToolBar toolbar = new EditorToolBar(optimiseResize);
        // A non-floatable toolbar cannot be dragged out of its container.
        toolbar.setFloatable(false);
        return toolbar;
    }

    public static JTextPane createTextPane() {
        return new TextPane();
    }

    public static void showReadOnlyText(String text) {
        JTextPane textPane = new TextPane();
        textPane.setText(text);
        textPane.setEditable(false);
        // A null background makes the pane take its parent's background, so the read-only text
        // blends into the message dialog.
        textPane.setBackground(null);
        SwingUtil.showMessage(null, textPane);
    }

    public static JPasswordField createPasswordField() {
        return new PasswordField();
    }

    public static JPasswordField createPasswordField2() {
        return new PasswordField((byte) 0);
    }

    
    public static <A, B> TableModel createTableModel(
        final List<Pair<A, B>> rows, final Class<A> leftClass, final Class<B> rightClass,
        final String leftColumnName, final String rightColumnName
    ) {
        // Gives a read-only two-column view of rows, with column 0 showing each pair's a and every
        // other column index showing b.
        return new TableModel() {
            @Override
            public int getRowCount() {
                // Reads the list's size on every call, so the view follows the current list. No
                // change events are sent, though, so a table must be refreshed by other means.
                return rows.size();
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public String getColumnName(int columnIndex) {
                if (columnIndex == 0) {
                    return leftColumnName;
                }
                return rightColumnName;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                if (columnIndex == 0) {
                    return leftClass;
                }
                return rightClass;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Every cell is reported non-editable, which agrees with setValueAt below always
                // throwing.
                return false;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // The row is read from the list on each call. An index outside the list throws
                // from List.get.
                final Pair<A, B> pair = rows.get(rowIndex);
                if (columnIndex == 0) {
                    return pair.a;
                }
                return pair.b;
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void addTableModelListener(TableModelListener l) {
            }

            @Override
            public void removeTableModelListener(TableModelListener l) {
            }
        };
    }


    // The names below are those that the 002 callers give these helpers (written by H002).

    public static void styleComponent(final Component component) {
        // This and the following style, decorate, configure, install, prepare and apply methods
        // each only apply the locale orientation.
        applyOrientation(component);
    }

    public static void styleJComponent(final Component component) {
        applyOrientation(component);
    }

    public static void stylePanel(final Component panel) {
        applyOrientation(panel);
    }

    public static void styleTree(final Component tree) {
        applyOrientation(tree);
    }

    public static void styleScrollPane(final Component scrollPane) {
        applyOrientation(scrollPane);
    }

    public static void styleDialog(final Component dialog) {
        applyOrientation(dialog);
    }

    public static void decorate(final Component component) {
        applyOrientation(component);
    }

    public static void decorateWithText(final Component component, final PlatformInfo platform) {
        // The platform argument is not read; only the orientation is applied.
        applyOrientation(component);
    }

    public static void configure(final Component component) {
        applyOrientation(component);
    }

    public static void configurePopup(final Component popup) {
        applyOrientation(popup);
    }

    public static void install(final Component component) {
        applyOrientation(component);
    }

    public static void prepare(final Component panel) {
        applyOrientation(panel);
    }

    public static void applyDefaults(final Component component) {
        applyOrientation(component);
    }

    public static void applyPlatformStyle(final Component component) {
        applyOrientation(component);
    }

    public static void prepareDialog(final JDialog dialog) {
        // Packing comes first because centreDialog reads the current size. An unpacked dialog
        // could measure 0x0 and be placed with its corner at the screen centre.
        dialog.pack();
        centreDialog(dialog);
    }

    public static void centre(final JDialog dialog) {
        centreDialog(dialog);
    }

    public static JDialog dialogOf(final Component parent) {
        return createDialog(parent);
    }

    /**
     * Escape anywhere in the dialog runs the listener.
     */
    public static void registerCancelAction(final JDialog dialog, final ActionListener listener) {
        // Binds Escape like initDialog does, but without setting icons or the root pane marker.
        dialog.getRootPane().registerKeyboardAction(listener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public static void bindEscapeKey(final JDialog dialog, final ActionListener listener) {
        registerCancelAction(dialog, listener);
    }

    public static void addEscapeListener(final JDialog dialog, final ActionListener listener) {
        registerCancelAction(dialog, listener);
    }

    public static void addEscapeAction(final JDialog dialog, final ActionListener listener) {
        registerCancelAction(dialog, listener);
    }

    public static void showError(final String message) {
        // No parent is given, so the error box is positioned without an owner frame, and the title
        // is null.
        JOptionPane.showMessageDialog(null, message, null, JOptionPane.ERROR_MESSAGE);
    }

    public static JLabel label(final String text) {
        return createLabel(text);
    }

    public static JLabel createEmptyLabel() {
        return createLabel();
    }

    public static JComponent createPlaceholder() {
        return createLabel();
    }

    public static JLabel createIconLabel(final Icon icon) {
        return createLabel(icon);
    }

    public static JLabel createAlignedLabel(final String text, final int horizontalAlignment) {
        return createLabel(text, horizontalAlignment);
    }

    public static JLabel createMessageLabel(final String text) {
        return createLabel(text, JLabel.CENTER);
    }

    public static JLabel createCaptionLabel(final String text) {
        final JLabel label = createLabel(text);
        // Derives a bold version of the label's current font, keeping its family and size.
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }

    public static JComponent createFiller() {
        // A zero-width filler takes no space but can hold a place in a layout.
        return createHorizontalSpacer(0);
    }

    public static JComponent createSpacer() {
        return createHorizontalSpacer(0);
    }

    public static JComponent createSpacer(final int width) {
        return createHorizontalSpacer(width);
    }

    public static JComponent createGlue() {
        // Box.createHorizontalGlue is declared to return Component, so the cast narrows it to
        // JComponent.
        return (JComponent)Box.createHorizontalGlue();
    }

    public static JTextField createField() {
        return createTextField();
    }

    public static JTextField createDefaultTextField() {
        return createTextField();
    }

    public static JButton createEmptyButton() {
        return createButton();
    }

    public static JButton createIconButton() {
        return createButton();
    }

    public static JButton button(final String name, final String text, final ActionListener listener) {
        return createButton(name, text, listener);
    }

    public static JCheckBoxMenuItem createCheckBoxItem(final String text, final Icon icon) {
        return createCheckBoxMenuItem(text, icon);
    }

    public static JCheckBoxMenuItem createTextCheckBoxItem(final String text) {
        return createCheckBoxMenuItem(text);
    }

    public static void sameSize(final AbstractButton b1, final AbstractButton b2) {
        // Both buttons grow to the larger preferred size, and to at least buttonSize.
        equaliseButtonSizes(b1, b2);
    }

    public static void matchSizes(final AbstractButton b1, final AbstractButton b2) {
        equaliseButtonSizes(b1, b2);
    }

    public static void sizeButtons(final JComponent b1, final JComponent b2, final IntSize size) {
        equaliseSizes(b1, b2, size);
    }

    /**
     * Puts the pair in the panel in the platform's order: on a Mac the default button comes last.
     */
    public static void layoutButtons(final JButton defaultButton, final JButton other, final JPanel panel, final PlatformInfo platform) {
        // Unlike layoutButtonPair, this checks the platform's operating system instead of a
        // version and adds no strut, so spacing comes only from the panel's layout.
        if (platform.os == OperatingSystem.MAC) {
            panel.add(other);
            panel.add(defaultButton);
        } else {
            panel.add(defaultButton);
            panel.add(other);
        }
    }

    public static void layoutButtonRow(final JButton defaultButton, final JButton other, final JPanel panel, final PlatformInfo platform) {
        layoutButtons(defaultButton, other, panel, platform);
    }

    public static JPanel buttonPanel(final JButton defaultButton, final JButton other, final PlatformInfo platform) {
        // A FlowLayout built with only an alignment uses its default 5-pixel gaps, and no
        // orientation or border is applied to the panel.
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        layoutButtons(defaultButton, other, panel, platform);
        return panel;
    }

}

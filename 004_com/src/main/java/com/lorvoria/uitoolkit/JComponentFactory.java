package com.lorvoria.uitoolkit;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.AccessibilityUtils;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.Document;

/**
 * Factory class for Swing component creation
 *
 */
public class JComponentFactory
{
    private static final Log log = LogFactory.getLog(JComponentFactory.class);

    private JComponentFactory() {
        // no creation of factory
    }

    /**
     * Create a new JTextArea with the given Document model and text.
     *
     * @param model the model to be used
     * @param text the text to be displayed, null if none
     * @param rows the number of rows to use to determine the preferredSize 0 if
     *             none
     * @param columns the number of columns to use to determine the
     *                preferredSize, 0 if none
     * @return new text area
     * @throws IllegalArgumentException if the number of rows or columns is
     *                                  negative
     */
    public static JTextArea createTextArea(Document model, String text, int rows, int columns)
    {
        // JTextArea throws IllegalArgumentException for negative rows or columns. A null model
        // makes Swing create its default document.
        JTextArea result = new JTextArea(model, text, rows, columns);

        // Every text area built through this overload gets the shortcuts and right-click menu. The
        // createTextArea(String) overload does not.
        UIUtils.addKeyboardShortcuts(result);
        UIUtils.addRightClickMenu(result);

        return result;
    }

    /**
     * Creates a textfield without a name, and with no label (poor accessibility!)
     *
     * @return the textfield
     */
    public static JTextField createTextField() {
        return createTextField(null, null, 0, null);
    }

    /**
     * Create a new empty TextField.
     *
     * @return new text field
     */
    public static JTextField createTextField(JLabel targetLabel) {
        return createTextField("", targetLabel);
    }

    /**
     * Creates a textfield with a name setup with an associated label
     *
     * @param name the name
     * @param targetLabel associated label
     * @return the text field
     */
    public static JTextField createTextField(String name, JLabel targetLabel) {
        // The label only supplies the accessible name. The component name is applied afterwards to
        // the returned field.
        return (JTextField) setName(createTextField(null, null, 0, targetLabel), name);
    }

    /**
     * Creates a textfield with a name and the given text (short cuts, rightclick)
     *
     * @param name the name
     * @param text the text
     * @return the text field
     */
    public static JTextField createTextField(String name, String text) {
        // The first argument is the Document model, not the name. The name is set separately by
        // setName.
        return (JTextField) setName(createTextField(null, text, 0, null), name);
    }


     /**
     * Creates a textfield with a name, the given text and an associated label (short cuts, rightclick)
     *
     * @param name the name
     * @param text the text
     * @param targetLabel the label
     * @return the text field
     */
    public static JTextField createTextField(String name, String text, JLabel targetLabel) {
        return (JTextField) setName(createTextField(null, text, 0, targetLabel), name);
    }

    /**
     * Creates a textfield without Name, but sizes to number of columns
     *
     * @param columns the columns
     * @return the text field
     */
    public static JTextField createTextField(int columns) {
        return createTextField(null, null, columns, null); // we don't need to setName
    }

    /**
     * Create a new empty TextArea.
     *
     * @return new text area
     */
    public static JTextArea createTextArea() {
        return createTextArea(null, null, 0, 0);
    }

    /**
     * Create a new TextArea with the given Document model.
     *
     * @param model the model to be used
     * @return new text area
     */
    public static JTextArea createTextArea(Document model) {
        return createTextArea(model, null, 0, 0);
    }

    /**
     * Create a new empty TextArea with the number of rows and columns to use to
     * determine the preferred size.
     *
     * @param rows the desired number of rows or 0 if none
     * @param columns the desired number of columns 0 if none
     * @return new text area
     */
    public static JTextArea createTextArea(int rows, int columns) {
        return createTextArea(null, null, rows, columns);
    }

    /** Create a new TextField with the given Document model and text.
     * <p>For accessibility we set the name on the UI object from the associated label.
     *
     * @param model the model to be used
     * @param text the text to be displayed, null if none
     * @param columns the number of columns to use to determine the
     *                preferredSize, 0 if none
     * @param targetLabel the label for this component
     * @return the text field
     * @throws IllegalArgumentException if the number of columns is negative
     */
    public static JTextField createTextField(Document model, String text, int columns, JLabel targetLabel)
    {
        // With 0 columns the preferred width follows the text. A negative value throws
        // IllegalArgumentException.
        JTextField result = new JTextField(model, text, columns);

        // The accessible name is set only when a label is given. Otherwise it stays at the Swing
        // default.
        if (null != targetLabel) {
            AccessibilityUtils.setAccessibleNameFromLabel(result, targetLabel);
        }
        UIUtils.addKeyboardShortcuts(result);
        UIUtils.addRightClickMenu(result);

        return result;
    }

    /**
     * Creates a JPanel for button placement,
     * I.e. Cancel/Ok or Ok/Cancel depending on platform.
     * Adds Ok & Cancel buttons in correct order for platform.
     *
     * @param ok the ok button instance
     * @param cancel the cancel button instance
     *
     * @return the panel
     */
    public static JPanel createButtonPanel(JButton ok, JButton cancel) {

        JPanel buttons = new JPanel();
        // Orientation is applied while the panel is still empty, so only the panel takes the
        // locale orientation. With TRAILING alignment a right-to-left locale puts the buttons at
        // the left edge.
        setComponentOrientation(buttons);
        buttons.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        // Both buttons get one common size before they are added, so the pair lines up whichever
        // order is used.
        setButtonPrefSize(ok, cancel);

        addOkCancelButtonsInCorrectOrderForPlatform(ok, cancel, buttons);
        createEmptyBorder(buttons);
        return buttons;
    }

    /**
     * Adds the OK and Cancel buttons in the correct order for the platform.
     *
     * @param ok     The OK button.
     * @param cancel The Cancel button.
     * @param panel  The panel to add the buttons to.
     */
    public static void addOkCancelButtonsInCorrectOrderForPlatform(JButton ok, JButton cancel,
                                                                   JPanel panel)
    {
        // On Mac, Cancel comes before OK; elsewhere OK comes first. Both orders keep a 12-pixel
        // gap between them.
        if(VersionUtils.IS_MAC)
        {
            panel.add(cancel);
            panel.add(Box.createHorizontalStrut(12));
            panel.add(ok);
        }
        else
        {
            panel.add(ok);
            panel.add(Box.createHorizontalStrut(12));
            panel.add(cancel);
        }
    }

    /**
     * Creates an empty border for the panel.
     *
     * @param panel
     */
    public static void createEmptyBorder(JPanel panel) {
        // 5 pixels on each side.
        panel.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5) );
    }

    /** Sets the name attribute of the supplied JComponent & returns a ref to this object
     *
     * @param comp the component
     * @param name the name
     * @return comp
     */
    public static JComponent setName(JComponent comp, String name) {
        // Returns the same instance, so callers can cast back to the concrete type they passed in.
        comp.setName(name);
        return comp;
    }

    /**
     * Creates a textfield, & sets the name attribute
     *
     * @param name the name
     * @param columns the columns
     * @return the text field
     */
    public static JTextField createTextField(String name, int columns) {
        // The argument order differs from createTextField(int, String, JLabel): name comes first
        // here.
        return createTextField(columns, name, null);
    }

    /**
     *
     * @param columns
     * @param name
     * @param targetLabel
     * @return the textfield
     */
    public static JTextField createTextField(int columns, String name, JLabel targetLabel) {
        return (JTextField)setName(createTextField(null, null, columns, targetLabel), name);
    }

    /**
     * Creates a Tristate CheckBox with the supplied Name
     *
     * @param name The name of the checkbox
     * @param label The checkbox label.
     * @return The tristate checkbox
     */
    public static TristateCheckbox createTristateCheckBox(String name, String label) {

        TristateCheckbox checkBox = new TristateCheckbox(label);
        // The visible label text also becomes the accessible name.
        AccessibilityUtils.setAccessibleName(checkBox, label);
        return (TristateCheckbox)setName(checkBox, name);
    }

    public static TristateCheckbox createTristateCheckBox(String name, TristateModel model) {

        // This overload sets no accessible name.
        return (TristateCheckbox)setName(new TristateCheckbox(model), name);
    }

    /**
     * Creates a combo-box with the supplied name
     * <br>For accessibility we set the name on the UI object from the associated label.
     *
     * @param name the name
     * @param targetLabel the label associated with this combo
     * @return the combo box
     */
    public static JComboBox createComboBox(String name, JLabel targetLabel) {
        JComboBox combo = (JComboBox) setName(new JComboBox(), name);
        // The label is passed without a null check, unlike createTextField, which skips this step
        // for a null label.
        AccessibilityUtils.setAccessibleNameFromLabel(combo, targetLabel);
        return combo;
    }

    /**
     * Creates a combo-box with the supplied name
     *
     * @param name the name
     * @return the combo box
     */
    public static JComboBox createComboBox(String name) {
        return (JComboBox) setName(new JComboBox(), name);
    }

    /**
     * Creates a checkbox with the supplied Name
     *
     * @param name the name
     * @return the checkbox
     */
    public static JCheckBox createCheckBox(String name, boolean checked) {
        // The name is used as the visible text, the component name and the accessible name.
        JCheckBox checkBox = (JCheckBox)setName(new JCheckBox(name, checked), name);
        AccessibilityUtils.setAccessibleName(checkBox, name);
        return checkBox;
    }

    /**
     * Creates a RadioButton with the supplied name
     *
     * @param name the name
     * @return the radio button
     */
    public static JRadioButton createRadioButton(String name) {
        return (JRadioButton) setName(new JRadioButton(), name);
    }

    /**
     * Create a separator with the suppied name
     *
     * @param name the name for the separator
     * @return return the separator
     */
    public static JSeparator createSeparator(String name) {
        return (JSeparator) setName(new JSeparator(), name);
    }

    /**
     * Create a button with the suppied name
     *
     * @param name the name for the button
     * @return return the button
     */
    public static JButton createButton(String name) {
        return (JButton) setName(new JButton(), name);
    }

    /**
     * Create a button with the suppied name, label and actionlistener
     *
     * @param name the name for the button
     * @param label the label for the button
     * @param l     the action listener
     * @return returns the button
     */
    public static JButton createButton(String name, String label, ActionListener l) {
        JButton button = new JButton();
        button.setName(name);
        button.setText(label);

        // A null listener is allowed and simply not registered.
        if (l != null) {
            button.addActionListener(l);
        }
        return button;
    }

    /**
     * Create a scrollpane with a supplied name.
     *
     * @param name the name
     * @return return the scrollPane
     */
    public static JScrollPane createScrollPane(String name) {
        return (JScrollPane) setName(new JScrollPane(), name);
    }

    /**
     * Create a textArea with a supplied name
     *
     * @param name the name
     * @return return the text area
     */
    public static JTextArea createTextArea(String name) {
        // No keyboard shortcuts or right-click menu are added here, unlike the other
        // createTextArea overloads.
        return (JTextArea) setName(new JTextArea(), name);
    }

    /**
     * Create a label with a supplied name
     *
     * @param name the name
     * @return the label
     */
    private static JLabel createLabel(String name) {
        return (JLabel) setName(new JLabel(), name);
    }

    /**
     * Create a label with a supplied name with a supplied text
     *
     * @param name the name
     * @param text the text
     * @return the label
     */
    public static JLabel createLabel(String name, String text) {
        JLabel label = createLabel(name);
        label.setText(text);
        return label;
    }

    /**
     * Create a table with a supplied name with a supplied table model..
     *
     * @param name the name
     * @param tableModel the model
     * @return the jtable instance
     */
    public static JTable createTable(String name, TableModel tableModel) {
        return (JTable) setName(new JTable(tableModel), name);
    }

    /**
     * Create a panel with a supplied name.
     *
     * @param name the name
     * @return return the panel
     */
    public static JPanel createPanel(String name) {
        return (JPanel) setName(new JPanel(), name);
    }

    /**
     * Creates a panel with a supplied name and a supplied layout.
     *
     * @param name   The name
     * @param layout The layout.
     * @return The new panel instance
     */
    public static JPanel createPanel(String name, LayoutManager layout)
    {
        return (JPanel) setName(new JPanel(layout), name);
    }

    /**
     * Sets the default component orientation of the component.
     *
     * @param component
     */
    public static void setComponentOrientation(Component component) {
        // Orientation follows the global locale, so a right-to-left locale flips the component and
        // its children.
        component.applyComponentOrientation( ComponentOrientation.getOrientation(ELJBean.getGlobalLocale()) );
    }

    /**
     * Ensures the dialog is properly placed on the right screen. Accepts null graphics Configuration.
     * @param dialog a non null JDialog.
     */
    public static void positionWindow(Window dialog) {
        // Centers the window on the screen its graphics configuration belongs to. Without a
        // configuration it falls back to the default screen at origin (0, 0).
        GraphicsConfiguration gc = dialog.getGraphicsConfiguration();
        Rectangle gcBounds;
        Dimension screenSize;
        if (gc != null) {
            gcBounds = gc.getBounds();
            screenSize = new Dimension(gcBounds.width, gcBounds.height);
        } else {
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            gcBounds = new Rectangle(0, 0, screenSize.width, screenSize.height);
        }
        Dimension dialogSize = dialog.getSize();
        // The size is clamped only for this calculation, so a window larger than the screen is
        // placed at the screen corner instead of a negative offset. The window itself is not
        // resized.
        if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height;
        if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
        // For example, a second screen at x=1920 sized 1920x1080 with an 800x600 dialog gives the
        // location (2480, 240).
        dialog.setLocation(gcBounds.x + (screenSize.width - dialogSize.width) / 2,
		       	gcBounds.y + (screenSize.height - dialogSize.height) / 2);
    }

    /**
     *
     * @param dialog the dialog to be centred and ORed
     */
    public static void positionDialog(JDialog dialog) {

        // The dialog is positioned first, then its orientation is applied.
        positionWindow(dialog);

        setComponentOrientation(dialog);
    }

    /**
     * Set a preferred width on the specified combo box
     *
     * @param cmb the combo box to be sized
     */
    public static void setComboPrefSize(JComboBox cmb)
    {
        setComboPrefSize(cmb, 25);
    }

    /**
     * Set a preferred width on the specified combo box for font colour and font styles
     *
     * @param cmb the combo box to be sized
     */
    public static void setCustomComboPrefSize(JComboBox cmb)
    {
        setComboPrefSize(cmb, 48);
    }

    /**
     * Set a preferred width on the specified parameter JComboBox
     *
     * @param cmb the combo to be sized
     * @param maxCharWidth the maximum character width to be used to calculate the size. Sometimes combos can be very long and will affect the whole layout.
     */
    public static void setComboPrefSize(JComboBox cmb, int maxCharWidth) {

        // figure out the longest string in the combo and set the size
        String item = "";
        int longest = 0;
        int strlen;

        // Measures each item's toString length in characters, so a null item throws. Ties keep the
        // first item found. With no items only the padding counts.
        for (int i = 0; i < cmb.getItemCount(); i++) {
            strlen = cmb.getItemAt(i).toString().length();
            if (strlen > longest) {
                longest = strlen;
                item = cmb.getItemAt(i).toString();
            }
        }

        if (longest > maxCharWidth) {
            // The text is cut by character count, not by pixels. For example, maxCharWidth 25
            // keeps the first 25 characters of the longest item.
            item = item.substring(0, maxCharWidth);
        }

        Font font = cmb.getFont();
        Toolkit toolkit = cmb.getToolkit();
        FontMetrics metrics = toolkit.getFontMetrics(font);

        // need something a little larger than just the width of the string
        int width = SwingUtilities.computeStringWidth(metrics, item)+30;

        // set width larger for mac
        if (VersionUtils.IS_MAC) {
            // For example, a 100-pixel string gives 130 wide, or 145 on Mac.
            width += 15;
        }
        // The height stays the combo's current preferred height. Minimum, maximum and preferred
        // sizes are set equal so layouts neither stretch nor shrink it.
        Dimension size = new Dimension(width, cmb.getPreferredSize().height);
        cmb.setPreferredSize(size);
        cmb.setMaximumSize(size);
        cmb.setMinimumSize(size);
    }

    /**
     * Given an array of JComponents, sets the width / height of each component
     * to be equal to the largest of the component's width / height.
     *
     * @param components the components to adjust
     * @param defaultSize the best available size
     * @param keepWidth if true the width is set to the max width, else each component keeps its preferred width
     * @param keepHeight if true the height is set to the max height, else each component keeps its preferred height
     */
    public static void setPrefSize(JComponent[] components, Dimension defaultSize, boolean keepWidth, boolean keepHeight){

        // defaultSize is a floor: the result is never smaller than it in either direction.
        Dimension maxDimension = defaultSize;
        // find max dimensions
        for(int i = 0; i < components.length; i += 1){
            maxDimension = getMaxDimension(maxDimension, components[i].getPreferredSize());
        }

        // set components to max dimensions
        for(int i = 0; i < components.length; i += 1){

            Dimension actualDimension = maxDimension;

            // When a keep flag is false, that axis uses the component's own preferred size instead
            // of the common maximum.
            if(!keepWidth){
                int actualWidth = (int)components[i].getPreferredSize().getWidth();
                actualDimension = new Dimension(actualWidth, (int)maxDimension.getHeight());
            }

            if(!keepHeight){
                actualDimension = new Dimension((int)actualDimension.getWidth(), (int)components[i].getPreferredSize().getHeight());
            }

            // Setting minimum, maximum and preferred sizes to the same value fixes the size under
            // layout managers that honour them.
            components[i].setMinimumSize(actualDimension);
            components[i].setMaximumSize(actualDimension);
            components[i].setPreferredSize(actualDimension);
        }
    }
    /**
     * Given an array of JComponents, sets the width / height of each component
     * to be equal to the largest of the component's width / height.
     *
     * @param components the components to adjust
     * @param defaultSize the best available size
     */
    public static void setPrefSize(JComponent[] components, Dimension defaultSize) {
        setPrefSize(components, defaultSize, true, true);
    }

    /**
     * @see #setPrefSize(JComponent[], Dimension, boolean, boolean)
     */
    public static void setPrefSize(JComponent component_1, JComponent component_2, Dimension defaultSize, boolean keepWidth, boolean keepHeight) {

        JComponent components[] = {component_1, component_2};
        // A null second component is dropped so the sizing loops never touch it.
        if(component_2 == null){
            components = new JComponent[1];
            components[0] = component_1;
        }
        setPrefSize(components, defaultSize, keepWidth, keepHeight);
    }
    /**
     * @see #setPrefSize(JComponent[], Dimension, boolean, boolean)
     */
    public static void setPrefSize(JComponent component_1, JComponent component_2, Dimension defaultSize)
    {
        setPrefSize(component_1, component_2, defaultSize, true, true);
    }

    /**
     * @param defaultSize
     * @param preferredSize
     * @return max width and max height of the two dimensions
     */
    public static Dimension getMaxDimension(Dimension defaultSize, Dimension preferredSize) {

        // For example, (75, 23) and (90, 20) give (90, 23). Values are truncated to int.
        return new Dimension(
                                (int)Math.max(defaultSize.getWidth(),  preferredSize.getWidth()),
                                (int)Math.max(defaultSize.getHeight(), preferredSize.getHeight())
                            );
    }

    /**
     * Sets the prefsize of a horizontal list of buttons to a fixed width.
     *
     * @param button_1 one of the buttons at left horizontal aligned
     * @param button_2 one of the buttons at right horizontal aligned
     */
    public static void setButtonPrefSize(AbstractButton button_1, AbstractButton button_2) {
		// Both buttons get the larger of their preferred sizes, and at least UIUtils.BUTTON_SIZE.
		setPrefSize(button_1, button_2, UIUtils.BUTTON_SIZE);
	}

    /**
     * Sets the prefsize of a horizontal button to a fixed width.
     * See UIUtils.setButtonPrefSize(b1, b2)
     *
     * @see #setButtonPrefSize(javax.swing.AbstractButton, javax.swing.AbstractButton)
     */
    public static void setButtonPrefSize(AbstractButton button_1) {
        // Passing null sizes the single button alone, because setPrefSize drops the null
        // component.
        setButtonPrefSize(button_1, null);
    }

    /**
     * registerEscape
     *
     * @param dialog - the dialog to register
     * @param al - the escape action listener
     */
    public static void registerEscape(JDialog dialog, ActionListener al)
    {
        //--- this line only has an effect on java6 or above
        JComponentFactory.setJava6WindowIcons(dialog);

        JComponent rootPane = dialog.getRootPane();

        registerEscape(rootPane, al);
    }

    /**
     * registerEscape for a dialog and its root pane
     *
     * @param rootPane the root pane of the dialog for the escape
     * @param al the escape action listener
     */
    public static void registerEscape(JComponent rootPane, ActionListener al) {

        // WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever child of the window has focus.
        rootPane.registerKeyboardAction(al, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    //--- methods for setting the two custom window icon images on java6 or above ----
    static Class windowClass, listClass, uiUtilsClass;

    public static void setJava6WindowIcons(Window dialog) {

        setJava6WindowIcons(dialog, getImage("Small_Logo.png"));
    }

    public static void setJava6WindowIcons(Window window, Image smallImage) {

        // Below Java 6 this method does nothing and the window keeps its default icon.
        if (VersionUtils.isJava6OrAbove()) {
            try {
                if (log.isDebugEnabled()) {
                    String cls = window.getClass().getName();
                    String clsNoPkg = cls.substring(cls.lastIndexOf('.') + 1);
                    log.debug("Java 1.6 Detected, loading higher resolution dialog icon for " + clsNoPkg);
                }

                if (windowClass == null) {
                    // Resolves Window.class through an array type and caches it in a static field
                    // for later calls.
                    windowClass = new Window[0].getClass().getComponentType();
                }

                if (listClass == null) {
                    listClass = new List[0].getClass().getComponentType();
                }

                // Looks up the method through reflection, so a missing method ends in the catch
                // block rather than failing to link.
                Class[] args = new Class[] { listClass };

                // Window.setIconImages(List) is looked up reflectively
                Method setIconImages = windowClass.getMethod("setIconImages", args);

                List listOfIcons = new ArrayList();
                listOfIcons.add(smallImage);
                listOfIcons.add(getImage("Large_Logo.png"));
                // The small image goes first, then the large one. The platform picks the size it
                // needs from the list.
                setIconImages.invoke(window, new Object[] { listOfIcons });

                log.debug("Done.");
            } catch (Exception e) {
                // Any failure, including a missing method or reflective errors, is logged and the
                // window keeps its current icons.
                log.error("Error Loading EditLive! Icon", e);
            }
        }
    }

    public static Image getImage(String name) {

        if (uiUtilsClass == null) {
            uiUtilsClass = new UIUtils[0].getClass().getComponentType();
        }

        // The path is absolute from the classpath root, so it does not depend on the UIUtils
        // package.
        URL imgURL = uiUtilsClass.getResource("/com/lorvoria/editlive/java2/images/" + name);
	    Toolkit tk = Toolkit.getDefaultToolkit();
	    return tk.createImage(imgURL);
    }
}

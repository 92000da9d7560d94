/*
 * Shows a non-modal report of accessibility errors in a filterable, sortable table, with a detail
 * panel for the selected row. Filter checkboxes take their state first from a per-user registry
 * bitmask and then from the "accessibilityChecks" config section, which can force a value or hide
 * a box. Only enabled boxes are laid out. Every filter change runs updateFilters, which rebuilds
 * the mask, writes it back to the registry and pushes the matching errors into the table model.
 * Selecting a row fills the detail labels and broadcasts an event carrying the error's element or
 * position, and setErrors lets a caller swap in a fresh list that goes through the same filtering.
 */
package com.lorvoria.editlive.plugins.accessibility.dialog;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;
import com.lorvoria.editlive.plugins.accessibility.checks.AccessibilityError;
import com.lorvoria.registry.Registry;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Element;
import javax.swing.text.Position;

public class AccessibilityReportDialog extends JDialog {

    // The translator
    private final Translator translator = new Translator(AccessStrings.class);
    private static final String CHECKBOX_STATE_HIDDEN = "hidden";
    private static final String CHECKBOX_STATE_FALSE = "false";
    private static final String CHECKBOX_STATE_TRUE = "true";
    
    /**
     * The array's component type resolves back to this class, so the log is named after
     * AccessibilityReportDialog.
     */
    private static final Log log = LogFactory.getLog(AccessibilityReportDialog[].class.getComponentType());
    /**
     * Appended to the system "user.name" to form the registry key, so each OS user has their own
     * saved filter mask.
     */
    private static final String REPORT_DIALOG_OPTIONS_KEY = "reportDialogOptions";
    
    /**
     * Receives the events raised by row selection and link clicks; the dialog does not act on them
     * itself.
     */
    private final EventBroadcaster broadcaster;

    private JTable _resultsTable;
    private AccessibilityErrorTableModel _model;
    /**
     * Full unfiltered list; the model only ever receives the subset that passes updateFilters.
     */
    private List<AccessibilityError> errors;

    private final ConfigItem config;
    /**
     * These default selections stand only when neither the registry nor the config sets a box. The
     * translator field is declared above these lines, so it is already initialised when these
     * initialisers run in textual order.
     */
    private final JCheckBox _showErrors = JComponentFactory.createCheckBox(translator.getString(1318), true);
    private final JCheckBox _showWarnings = JComponentFactory.createCheckBox(translator.getString(1319), true);
    private final JCheckBox _showManual = JComponentFactory.createCheckBox(translator.getString(1320), false);
    private final JCheckBox _showWCAG1 = JComponentFactory.createCheckBox(translator.getString(1307), true);
    private final JCheckBox _showWCAG2 = JComponentFactory.createCheckBox(translator.getString(1308), true);
    private final JCheckBox _showWCAG3 = JComponentFactory.createCheckBox(translator.getString(1437), true); 
    private final JCheckBox _showSection508 = JComponentFactory.createCheckBox(translator.getString(1309), true);
    private final JCheckBox _showBITV1 = JComponentFactory.createCheckBox(translator.getString(1438), true); 
    private final JCheckBox _showBITV2 = JComponentFactory.createCheckBox(translator.getString(1439), true); 
    private JLabel _typeLabel;
    private JLabel _errorLevelLabel;
    private JLabel _guidelinesLabel;
    private JLabel _standard;
    private JLabel _checkName;
    private JLabel _priority;
    private JLabel _link;
    private JTextPane _description;

    /**
     * Maps a key from checks to its raw, untrimmed config value, holding only keys whose value is
     * non-blank.
     */
    private HashMap<String, String> _enabledSettings;

    private static final String CHECK_ERRORS = "errors";
    private static final String CHECK_WARNINGS = "warnings";
    private static final String CHECK_MANUAL = "manual";
    private static final String CHECK_WCAG1 = "WCAG1";
    private static final String CHECK_WCAG2 = "WCAG2";
    private static final String CHECK_WCAG3 = "WCAG3";
    private static final String CHECK_508 = "section508";
    private static final String CHECK_BITV1 = "BITV1";
    private static final String CHECK_BITV2 = "BITV2";
    
    /**
     * Setting names looked up in the accessibilityChecks config section.
     */
    private static final String[] checks = {
    CHECK_ERRORS, CHECK_WARNINGS, CHECK_MANUAL, CHECK_WCAG1,
    CHECK_WCAG2, CHECK_WCAG3, CHECK_508, CHECK_BITV1, CHECK_BITV2 };
    /**
     * Editor pane that regains focus when the dialog closes.
     */
    private final JTextPane htmlPane;
    
    private final Registry registry;

    public AccessibilityReportDialog(EventBroadcaster broadcaster, JTextPane htmlPane, Frame parent, 
                final List<AccessibilityError> errors, ConfigItem config, Registry registry) {
        super(parent);
        this.broadcaster = broadcaster;
        this.htmlPane = htmlPane;
        this.errors = errors;
        this.config = config;
        this.registry = registry;

        setTitle(translator.getString(1306));
        // With DISPOSE_ON_CLOSE, closing the dialog fires windowClosed, which refocuses htmlPane.
        setModal(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Must run before initGUI, because setCheckboxStates reads _enabledSettings.
        initAccessibilityOptions();
        initGUI();
    }

    /**
     * Checks for configuration values and populates { _enabledSettings }
     * with valid values, ignoring invalid values.
     */
    private void initAccessibilityOptions() {
        _enabledSettings = new HashMap<>();

        // get accessibilityChecks section
        ConfigItem accessibility = config.getFirstChildItem("accessibilityChecks");
        // Without the section, no settings are stored and every box keeps its registry or default
        // state.
        if (accessibility != null) {
            // check for settings
            for (int i = 0; i < checks.length; i++) {
                String checkDetails = accessibility.getSetting(checks[i]);
                // Blank or whitespace-only values are skipped. A kept value is stored as read, so
                // " true" later fails the exact match in setCheckboxState and is logged as
                // invalid.
                if (checkDetails != null && checkDetails.trim().length() != 0) {
                    _enabledSettings.put(checks[i], checkDetails);
                }
            }
        }
    }

    private void initGUI() {
        final ActionListener filterChangeListener = new FilterChangeListener();

        _errorLevelLabel = new JLabel(translator.getString(1396));
        _guidelinesLabel = new JLabel(translator.getString(1397));

        // Restore checkbox states from registry.
        retrieveSettingsFromRegistry();
        // Registry values are applied first and config values second, so a config "true", "false"
        // or "hidden" overrides the saved mask. This also disables hidden boxes before the layout
        // methods test isEnabled.
        setCheckboxStates();

        // Listen for filter state changes.
        _showErrors.addActionListener(filterChangeListener);
        _showWarnings.addActionListener(filterChangeListener);
        _showManual.addActionListener(filterChangeListener);
        _showWCAG1.addActionListener(filterChangeListener);
        _showWCAG2.addActionListener(filterChangeListener);
        _showWCAG3.addActionListener(filterChangeListener);
        _showSection508.addActionListener(filterChangeListener);
        _showBITV1.addActionListener(filterChangeListener);
        _showBITV2.addActionListener(filterChangeListener);

        // Set up table.
        JPanel detailPanel = createDetailPanel();

        // The model must exist before updateFilters runs, because updateFilters ends by calling
        // _model.setData. Until that call the model holds the unfiltered list.
        _model = new AccessibilityErrorTableModel(errors);

        _resultsTable = new AlternatingRowJTable(_model);
        _resultsTable.setName("resultsTable");
        _resultsTable.setColumnSelectionAllowed(false);
        _resultsTable.setCellSelectionEnabled(false);
        _resultsTable.setRowSelectionAllowed(true);
        _resultsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _resultsTable.setShowHorizontalLines(false);
        _resultsTable.setShowVerticalLines(true);
        _resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Selection changes drive the detail panel; single selection means at most one row is
        // described at a time.
        _resultsTable.getSelectionModel().addListSelectionListener(new DetailUpdater());

        TableColumnModel colModel = _resultsTable.getColumnModel();

        TableColumn column = colModel.getColumn(0);
        column.setMaxWidth(21);
        column.setMinWidth(21);
        column.setPreferredWidth(21);

        // Every column except the last is locked to its preferred width, so with
        // AUTO_RESIZE_LAST_COLUMN only the last column grows or shrinks. Column 0 stays at 21
        // pixels because its preferred width was just set to that.
        for (int i = 0; i < colModel.getColumnCount() - 1; i++) {
            column = colModel.getColumn(i);
            column.setMinWidth(column.getPreferredWidth());
            column.setMaxWidth(column.getPreferredWidth());
        }

        // Reordering is off, so the view column index found by SortListener matches the model
        // column index it passes to sort.
        _resultsTable.getTableHeader().setReorderingAllowed(false);
        _resultsTable.getTableHeader().setResizingAllowed(false);
        _resultsTable.getTableHeader().addMouseListener(new SortListener());
        // The initial viewport is ten rows tall, for example 160 pixels with a 16-pixel row
        // height.
        _resultsTable.setPreferredScrollableViewportSize(
                new Dimension(_resultsTable.getPreferredScrollableViewportSize().width,
                _resultsTable.getRowHeight() * 10));

        final JScrollPane resultsScroll = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Stretches the table to the full viewport height so AlternatingRowJTable can draw column
        // lines below the last row.
        resultsScroll.setViewport(new ExpandingViewport());
        resultsScroll.setViewportView(_resultsTable);

        // Layout.
        getContentPane().setLayout(new GridBagLayout());
        // One constraints object is shared by both add methods and the code below, so each step
        // inherits the previous step's settings. After addGuidelines, gridwidth is REMAINDER, so
        // the scroll pane takes a full row.
        final GridBagConstraints gbc = new GridBagConstraints();
        addErrorLevels(gbc);
        addGuidelines(gbc);

        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.left = 20;
        gbc.insets.bottom = 0; // Table is flush against bottom
        getContentPane().add(resultsScroll, gbc);

        // REMAINDER height makes the detail panel the last row, and weighty 0 leaves all extra
        // height to the table.
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.weighty = 0;
        gbc.insets.top = 8;
        gbc.insets.bottom = 20; // Space below the last entry of the detail panel
        getContentPane().add(detailPanel, gbc);

        // Fills the table from the restored filter state; this call also writes the mask back to
        // the registry.
        updateFilters();
        pack();

        // Escape disposes the dialog, which fires windowClosed just as the close button does.
        JComponentFactory.registerEscape(this, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // Return focus to the editor when the dialog closes.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                htmlPane.requestFocus();
            }
        });
    }
    
    /**
     * Adds the label plus three cells for the error-level boxes. Enabled boxes are packed left in
     * fixed order and empty labels fill any unused cells, so the grid always gets three cells;
     * with warnings hidden, for example, the row is errors, manual, blank.
     */
    private void addErrorLevels(GridBagConstraints gbc){
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.top = 6;
        gbc.insets.left = 20;
        gbc.insets.bottom = 6;
        gbc.insets.right = 4;
        getContentPane().add(_errorLevelLabel, gbc);

        JComponent[] row = new JComponent[] { new JLabel(), new JLabel(), new JLabel() };
        int i = 0;
        if (_showErrors.isEnabled()) row[i++] = _showErrors;
        if (_showWarnings.isEnabled()) row[i++] = _showWarnings;
        if (_showManual.isEnabled()) row[i++] = _showManual;
        
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        getContentPane().add(row[0], gbc);
        getContentPane().add(row[1], gbc);
        // The last cell ends the row, so addGuidelines starts a new one.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.right = 20;
        getContentPane().add(row[2], gbc);
    }
    
    /**
     * Packs the enabled guideline boxes into six slots and pads the rest with empty labels. The
     * first three slots share the row with the guidelines label, and i counts how many slots hold
     * real boxes.
     */
    private void addGuidelines(GridBagConstraints gbc){
        JComponent[] boxes = new JComponent[] { new JLabel(), new JLabel(), new JLabel(), new JLabel(), new JLabel(), new JLabel() };
        int i = 0;
        if (_showWCAG1.isEnabled()) boxes[i++] = _showWCAG1;
        if (_showWCAG2.isEnabled()) boxes[i++] = _showWCAG2;
        if (_showWCAG3.isEnabled()) boxes[i++] = _showWCAG3;
        if (_showSection508.isEnabled()) boxes[i++] = _showSection508;
        if (_showBITV1.isEnabled()) boxes[i++] = _showBITV1;
        if (_showBITV2.isEnabled()) boxes[i++] = _showBITV2;
        
        // These settings are reset here because addErrorLevels left gridwidth at REMAINDER and
        // fill at HORIZONTAL.
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.left = 20;
        gbc.insets.bottom = 12;
        gbc.insets.right = 4;
        getContentPane().add(_guidelinesLabel, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        getContentPane().add(boxes[0], gbc);
        getContentPane().add(boxes[1], gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.right = 20;
        getContentPane().add(boxes[2], gbc);
        // The second row is added only when more than three guideline boxes are enabled.
        if (i <= 3) return;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START; // for the label
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.left = 20;
        gbc.insets.bottom = 12;
        gbc.insets.right = 4;
        // A blank label sits under the guidelines label so the extra boxes line up with the
        // columns above.
        getContentPane().add(new JLabel(), gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        getContentPane().add(boxes[3], gbc);
        getContentPane().add(boxes[4], gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.right = 20;
        getContentPane().add(boxes[5], gbc);
    }

    /**
     * WCAG3, BITV1 and BITV2 are always unselected and disabled here, whatever the registry or
     * config says. As a result, addGuidelines leaves them out and updateFilters sets no bit for
     * them.
     */
    private void setCheckboxStates() {
        setCheckboxState(_showErrors, CHECK_ERRORS);
        setCheckboxState(_showWarnings, CHECK_WARNINGS);
        setCheckboxState(_showManual, CHECK_MANUAL);
        setCheckboxState(_showWCAG1, CHECK_WCAG1);
        setCheckboxState(_showWCAG2, CHECK_WCAG2);
        _showWCAG3.setSelected(false);
        _showWCAG3.setEnabled(false);
        setCheckboxState(_showSection508, CHECK_508);
        _showBITV1.setSelected(false);
        _showBITV1.setEnabled(false);
        _showBITV2.setSelected(false);
        _showBITV2.setEnabled(false);
    }

    /**
     * Sets the initial visibility and selected states of the checkboxes.
     */
    private void setCheckboxState(JCheckBox box, String configValue) {
        // A missing key leaves the box as the registry or its initialiser left it. "hidden" also
        // disables the box, which the layout methods use to leave it out. Any other value only
        // produces a debug message and changes nothing.
        if (_enabledSettings.containsKey(configValue)) {
            Object value = _enabledSettings.get(configValue);

            if (CHECKBOX_STATE_TRUE.equals(value)) {
                box.setSelected(true);
            } else if (CHECKBOX_STATE_FALSE.equals(value)) {
                box.setSelected(false);
            } else if (CHECKBOX_STATE_HIDDEN.equals(value)) {
                box.setSelected(false);
                box.setEnabled(false);
            } else {
                log.debug("warning: invalid option '" + value
                      + "' specified for Accessibility Check " + configValue);
            }
        }
    }

    private JPanel createDetailPanel() {
        JPanel detailPanel = new JPanel();

        _typeLabel = new JLabel(" "); // Blank beginning text to avoid text jumping

        _standard = new JLabel(" ");
        _checkName = new JLabel(" ");
        _priority = new JLabel(" ");
        _link = new JLabel(" ");
        // Reserves a fixed height for the link even while it shows only the placeholder.
        doubleHeight(_link);
        _link.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a link set by DetailUpdater starts with "<html>"; the blank " " placeholder
                // is ignored.
                if (_link.getText().startsWith("<html>")) {
                    String url = _link.getText();
                    // The link text is the HTML prefix followed by the URL, and the prefix ends
                    // with the anchor tag's '>', so the text after the last '>' is read as the
                    // URL.
                    url = url.substring(url.lastIndexOf('>') + 1);
                    broadcaster.broadcastEvent(new TextEvent(this, 234, url, -1));
                }
            }
        });

        _description = new JTextPane();
        _description.setEditable(false);

        final JLabel referenceLabel = new JLabel(translator.getString(1398));
        doubleHeight(referenceLabel);
        final JScrollPane descriptionScroll = new JScrollPane(_description, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // A width of 1 lets the grid's fill decide the real width, while the height of 100 pixels
        // sets the visible description area as both preferred and minimum size.
        Dimension size = new Dimension(1, 100);
        descriptionScroll.setPreferredSize(size);
        descriptionScroll.setMinimumSize(size);

        detailPanel.setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.right = 4;
        // The first row holds type, standard, check name and priority; the reference label then
        // starts the next row, and the link fills the rest of it.
        detailPanel.add(_typeLabel, gbc);
        detailPanel.add(_standard, gbc);
        detailPanel.add(_checkName, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        detailPanel.add(_priority, gbc);
        gbc.gridwidth = 1;
        detailPanel.add(referenceLabel, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 6;
        gbc.insets.bottom = 6;
        gbc.insets.right = 0;
        detailPanel.add(_link, gbc);

        // RELATIVE height makes this the next-to-last row of the panel, and it takes all spare
        // panel space.
        gbc.gridheight = GridBagConstraints.RELATIVE;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets.top = 0;
        gbc.insets.bottom = 0;
        detailPanel.add(descriptionScroll, gbc);

        return detailPanel;
    }

    /**
     * Sets the preferred and minimum height to three times the label's current preferred height
     * (16 becomes 48) and top-aligns the text. The size is fixed from whatever text the label
     * holds at call time, here the single-space placeholder.
     */
    private void doubleHeight(JLabel label) {
        label.setVerticalAlignment(SwingConstants.TOP);
        final Dimension labelSize = label.getPreferredSize();
        labelSize.setSize(labelSize.width, labelSize.height * 3);
        label.setMinimumSize(labelSize);
        label.setPreferredSize(labelSize);
    }

    /**
     * Replaces the unfiltered list and reapplies the current filters; DocumentRechecker calls this
     * after each document change while the dialog is visible.
     */
    public void setErrors(List<AccessibilityError> errors) {
        this.errors = errors;
        updateFilters();
    }

    /**
     * Both catch blocks log and continue, so a registry or parse failure leaves the checkboxes at
     * their initial values.
     */
    private void retrieveSettingsFromRegistry() {
        try {
            // load dialog state, if we have one.
            String value = registry.getProperty(
                    System.getProperty("user.name") + REPORT_DIALOG_OPTIONS_KEY);
            // Decoding example: "19" is 1 + 2 + 0x10, which selects errors, warnings and WCAG2 and
            // clears the other three.
            if (value != null && value.length() != 0) {
                try {
                    // bits 1, 2, 4 select error levels; bits 8, 0x10, 0x20 select guidelines
                    int iValue = Integer.parseInt(value);
                    _showErrors.setSelected((iValue & 1) != 0);
                    _showWarnings.setSelected((iValue & 2) != 0);
                    _showManual.setSelected((iValue & 4) != 0);
                    _showWCAG1.setSelected((iValue & 8) != 0);
                    _showWCAG2.setSelected((iValue & 0x10) != 0);
                    _showSection508.setSelected((iValue & 0x20) != 0);
                } catch (NumberFormatException e) {
                    log.error("Invalid registry settings for accessibility report toggles.", e);
                }
            }
        } catch (Exception e) {
            log.error("Failed to restore dialog state.", e);
        }
    }

    /**
     * Rebuilds the same bitmask that retrieveSettingsFromRegistry decodes and saves it. It then
     * keeps each error whose type and whose standard both share at least one bit with the mask.
     */
    protected void updateFilters() {
        List<AccessibilityError> filteredData = new ArrayList<AccessibilityError>();
        int enabled = 0;

        if (_showErrors.isSelected()) enabled |= 1;
        if (_showWarnings.isSelected()) enabled |= 2;
        if (_showManual.isSelected()) enabled |= 4;
        if (_showWCAG1.isSelected()) enabled |= 8;
        if (_showWCAG2.isSelected()) enabled |= 0x10;
        if (_showSection508.isSelected()) enabled |= 0x20;

        // store current state of the filter toggles in the regkey
        try {
            registry.addProperty(System.getProperty("user.name") + REPORT_DIALOG_OPTIONS_KEY, 
                    String.valueOf(enabled));
        } catch (Exception e) {
            log.error("Failed to write dialog state to registry.", e);
        }

        // Worked example: with errors and WCAG2 selected the mask is 0x11. An error with type 1
        // and standard 0x10 passes; one with standard 8 does not, because both tests must be
        // non-zero.
        for (AccessibilityError error : errors) {
            if ((error.getErrorType() & enabled) > 0 && ((error.getStandard() & enabled) > 0)) {
                filteredData.add(error);
            }
        }

        // Only the filtered copy goes to the model; errors itself is left unchanged.
        _model.setData(filteredData);
    }

    /**
     * Shows the selected error's details, or blanks them when no valid row is selected.
     */
    private class DetailUpdater implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            int row = _resultsTable.getSelectedRow();
            AccessibilityError error = null;

            // Any row index outside the model's current rows, including -1 for no selection, is
            // treated as no error.
            if (row >= 0 && row < _model.getRowCount()) {
                error = _model.getErrorForRow(row);
            }

            if (error != null) {
                _typeLabel.setIcon(error.getErrorTypeIcon());
                _typeLabel.setText(error.getErrorTypeText());

                if (error.getLinkURL() != null) {
                    // Uses the same format the link click handler parses, so the URL is recovered
                    // as the text after the last '>'.
                    _link.setText("<html><body><a href=\"\">" + error.getLinkURL());
                    _link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    _link.setText(" ");
                    _link.setCursor(Cursor.getDefaultCursor());
                }

                _standard.setText(error.getStandardName());
                _priority.setText(error.getPriorityText());
                _description.setText(error.getDescription());
                _checkName.setText(error.getCheckName());

                Position pos = error.getPosition();
                Element errorTriggeringElement = error.getElement();
                // The element is preferred; the position is broadcast only when there is no
                // element, and nothing is broadcast when both are null.
                if (errorTriggeringElement != null) {
                    broadcaster.broadcastEvent(
                            new TextEvent(this, 208, errorTriggeringElement, -1));
                } else if (pos != null) {
                    broadcaster.broadcastEvent(
                            new TextEvent(this, 284, pos, -1));
                }
            } else {
                // Single spaces rather than empty strings keep each label's height, matching the
                // initial placeholder text.
                _typeLabel.setIcon(null);
                _typeLabel.setText(" ");
                _link.setText(" ");
                _link.setCursor(Cursor.getDefaultCursor());
                _standard.setText(" ");
                _priority.setText(" ");
                _description.setText(" ");
                _checkName.setText(" ");
            }
        }
    }

    private class FilterChangeListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            updateFilters();
        }
    }

    private class SortListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            // Converts the click's x coordinate to a column index, using the whole header width,
            // not just column boundaries.
            int colIndex = _resultsTable.getColumnModel().getColumnIndexAtX(e.getX());
            ((AccessibilityErrorTableModel)_resultsTable.getModel()).sort(colIndex);
        }
    }

    private static class AlternatingRowJTable extends JTable {
        public AlternatingRowJTable(TableModel model) {
            super(model);

            // Clicking below the last row clears the selection, which makes DetailUpdater blank
            // the detail panel.
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    int row = rowAtPoint(e.getPoint());
                    if (row == -1) {
                        clearSelection();
                    }
                }
            });
        }

        /**
         * After normal painting, if the rows end above the bottom edge, draws each column's
         * right-hand grid line from the end of the rows down to the bottom. For example, five
         * 16-pixel rows give th = 80, so on a 200-pixel-high table the lines run from y 80 to 200,
         * each at the running column width minus one.
         */
        public void paintComponent(Graphics g) {
        	super.paintComponent(g);
        	
            Dimension s = getSize();
            int rh = getRowHeight();
            int n = getRowCount();
            int th = n*rh;
            if ( th < s.height ) {
                g.setColor(getGridColor());
                TableColumnModel cm = getColumnModel();
                n = cm.getColumnCount();
                int x = 0;
                for (int i=0; i<n; i++) {
                	TableColumn col = cm.getColumn(i);
                    x += col.getWidth();
                    g.drawLine(x-1, th, x-1, s.height);
                }
            }
        }
    }

    /**
     * Never lets the view be shorter than the viewport: a table needing 80 pixels in a 160-pixel
     * viewport is given 160, so the extra grid lines reach the bottom of the visible area.
     */
    private static class ExpandingViewport extends JViewport {
        public void setViewSize(Dimension newSize) {
            Dimension s = getSize();
            if (newSize.height < s.height) newSize = new Dimension(newSize.width, s.height);
            super.setViewSize(newSize);
        }
    }
}

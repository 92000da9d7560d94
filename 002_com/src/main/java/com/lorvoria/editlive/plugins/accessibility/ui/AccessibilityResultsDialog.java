/*
 * Shows accessibility check results in a table that can be filtered and sorted, with a detail
 * panel beneath it. Six check boxes, three for issue severity and three for standards, filter the
 * full result list. Their starting state merges the plugin configuration with filter choices
 * stored in the registry, and every refresh writes the current choices back. Selecting a row fills
 * the detail labels and broadcasts an event so the editor highlights the matching element or
 * position; clicking a shown hint broadcasts the hint text. setResults swaps in a new result list
 * and refilters it, and closing the dialog returns focus to the editor pane.
 */
package com.lorvoria.editlive.plugins.accessibility.ui;

import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessibilityTranslatorFactory;
import com.lorvoria.editlive.plugins.accessibility.config.ConfigSettings;
import com.lorvoria.editlive.plugins.accessibility.config.SettingsLoader;
import com.lorvoria.editlive.plugins.accessibility.config.TriState;
import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.types.Standard;
import com.lorvoria.editlive.plugins.accessibility.filters.FilterSet;
import com.lorvoria.editlive.plugins.accessibility.filters.FilterSetStore;
import com.lorvoria.editlive.plugins.accessibility.rules.CheckResult;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.BiMap;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.Lists;
import com.lorvoria.fn.Maps;
import com.lorvoria.registry.Registry;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.tooltip.TooltipTable;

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
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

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

/** Handles the UI component rendered by the accessibility checker. */
public final class AccessibilityResultsDialog extends JDialog {

  private final Translator translator = AccessibilityTranslatorFactory.create();

  // labels
  private JLabel ruleLabel;

  private final EventBroadcaster broadcaster;

  /**
   * Full unfiltered list, only ever replaced by setResults; refresh derives the table's rows from
   * it on each call.
   */
  private List<CheckResult> results;

  private final JCheckBox errorCheckBox = ComponentFactory
      .createCheckBox(translator.getString(1318),
          true);

  private final JCheckBox warningCheckBox = ComponentFactory
      .createCheckBox(translator.getString(1319),
          true);

  private final JCheckBox manualCheckBox = ComponentFactory
      .createCheckBox(translator.getString(1320),
          false);
  private final JCheckBox wcagACheckBox = ComponentFactory
      .createCheckBox(translator.getString(1307),
          true);
  private final JCheckBox wcagAACheckBox = ComponentFactory
      .createCheckBox(translator.getString(1308),
          true);
  private final JCheckBox section508CheckBox = ComponentFactory
      .createCheckBox(translator.getString(1309),
          true);

  private JLabel titleLabel;
  private JTextPane descriptionPane;
  private JLabel statusLabel;
  public JTable resultsTable;

  private IssueTableModel tableModel;
  private JLabel severityLabel;

  private JLabel wcagLabel;

  /**
   * Receives focus back when the dialog closes.
   */
  private final JTextPane focusTarget;

  /**
   * Pairs each severity box with its kind; selectedValues and selectionPairs walk this list, so
   * its order is the order in which selections are read and saved.
   */
  private final List<Pair<JCheckBox, IssueKind>> severityChecks;

  private final List<Pair<JCheckBox, Standard>> wcagChecks;

  private JLabel linkLabel;

  private JLabel titleDetailLabel;


  /**
   * Lookup from an issue kind back to its boxes, used by applyCheckState when the merged state is
   * loaded.
   */
  private final BiMap<JCheckBox, IssueKind> severityGroup;

  private final BiMap<JCheckBox, Standard> wcagGroup;

  private final ConfigItem config;

  private final Registry registry;

  /** Renders accessibility results in a table. */
  public AccessibilityResultsDialog(EventBroadcaster broadcaster, JTextPane focusTarget,
      Frame owner, List<CheckResult> results, ConfigItem config, Registry registry) {
    super(owner);
    this.broadcaster = broadcaster;
    this.focusTarget = focusTarget;
    this.results = results;
    this.config = config;
    this.registry = registry;

    // Both pair lists and both groups must exist before buildLayout runs, since applyCheckState
    // and refresh read them.
    this.severityChecks = Arrays.asList(Pair.of(errorCheckBox, IssueKind.ERROR), Pair.of(warningCheckBox,
        IssueKind.WARNING), Pair.of(manualCheckBox, IssueKind.MANUAL));

    this.wcagChecks = Arrays.asList(Pair.of(wcagACheckBox, Standard.WCAG_2_A), Pair.of(wcagAACheckBox,
        Standard.WCAG_2_AA), Pair.of(section508CheckBox, Standard.SECTION_508));

    this.severityGroup = BiMap.of(severityChecks);
    this.wcagGroup = BiMap.of(wcagChecks);

    setTitle(translator.getString(1306));

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    buildLayout();
  }

  private void buildLayout() {

    // One listener is shared by all six boxes, so any toggle refilters the table and saves the
    // choices.
    RefreshListener refreshListener = new RefreshListener();

    severityLabel =
        ComponentFactory.createLabel(translator.getString(1396));

    wcagLabel =
        ComponentFactory.createLabel(translator.getString(1397));

    // Stored user choices (value to Boolean) and configured TriStates are merged key by key in
    // intersectPairs.
    FilterSet stateSettings = FilterSetStore.loadFilterSet(registry);
    ConfigSettings configSettings = SettingsLoader.load(config);

    ConfigSettings state = ConfigSettings.create(
        intersectPairs(configSettings.getErrorTypes(), stateSettings.getErrorRules()),
        intersectPairs(configSettings.getStandardTypes(), stateSettings.getStandardRules())
    );

    // Must run before the boxes are placed below, because placement skips any box this step
    // disabled.
    applyCheckState(state.getStandardTypes(), wcagGroup);
    applyCheckState(state.getErrorTypes(), severityGroup);

    // This is the only user editable state that we need to persist. So listen
    // to the changes and store immediately.
    errorCheckBox.addActionListener(refreshListener);
    warningCheckBox.addActionListener(refreshListener);
    manualCheckBox.addActionListener(refreshListener);
    wcagACheckBox.addActionListener(refreshListener);
    wcagAACheckBox.addActionListener(refreshListener);
    section508CheckBox.addActionListener(refreshListener);

    JPanel labels = new JPanel();

    titleLabel = ComponentFactory.createLabel(" ");
    ruleLabel = ComponentFactory.createLabel(" ");
    statusLabel = ComponentFactory.createLabel(" ");
    titleDetailLabel = ComponentFactory.createLabel(" ");
    linkLabel = ComponentFactory.createLabel(" ");

    sizeLabel(linkLabel);

    // Clicks only act once a hint has been shown, since only then does the label text start with
    // the html prefix.
    linkLabel.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        if (linkLabel.getText().startsWith("<html>")) {
          String theText = linkLabel.getText();
          // Keeps the text after the last '>': for a hint of 'Add alt text' the label ends in
          // '">Add alt text', so this yields 'Add alt text'.
          theText = theText.substring(theText.lastIndexOf('>') + 1);
          // The extracted hint is broadcast under event code 234.
          broadcaster.broadcastEvent(TextEventFactory.newEventWithObject(234, theText));
        }
      }
    });

    descriptionPane = ComponentFactory.createTextPane();
    descriptionPane.setEditable(false);

    JLabel descriptionLabel =
        ComponentFactory.createLabel(translator.getString(1398));

    sizeLabel(descriptionLabel);

    JScrollPane descriptionScrollPane =
        new JScrollPane(descriptionPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    // Width 1 leaves the width to the GridBag fill, while the 100 pixel height is also set as
    // minimum so the pane keeps its height when space is short.
    Dimension idealDescriptionSize = new Dimension(1, 100);
    descriptionScrollPane.setPreferredSize(idealDescriptionSize);
    descriptionScrollPane.setMinimumSize(idealDescriptionSize);

    labels.setLayout(new GridBagLayout());

    // The first row holds the description label followed by the link label, which ends the row;
    // the scroll pane then spans the next full row and takes all extra space in the panel.
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.LINE_START;
    c.insets.right = 4;
    labels.add(descriptionLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.BOTH;
    c.insets.top = 6;
    c.insets.bottom = 6;
    c.insets.right = 0;
    labels.add(linkLabel, c);
    c.gridheight = GridBagConstraints.RELATIVE;
    c.weightx = 1d;
    c.weighty = 1d;
    c.insets.top = 0;
    c.insets.bottom = 0;
    labels.add(descriptionScrollPane, c);

    // Problem table

    tableModel = new IssueTableModel(results);

    resultsTable = new ResultsTable(tableModel);
    resultsTable.setName("resultsTable");
    resultsTable.setColumnSelectionAllowed(false);
    resultsTable.setCellSelectionEnabled(false);
    resultsTable.setRowSelectionAllowed(true);
    resultsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    resultsTable.setShowHorizontalLines(false);
    resultsTable.setShowVerticalLines(true);
    resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

    // Selection changes drive the detail panel and the editor highlighting.
    resultsTable.getSelectionModel().addListSelectionListener(new ResultSelectionListener());

    // Give the first column a fixed narrow width. All columns but the last
    // are fixed size.
    TableColumnModel colModel = resultsTable.getColumnModel();

    TableColumn col = colModel.getColumn(0);
    col.setMaxWidth(21);
    col.setMinWidth(21);
    col.setPreferredWidth(21);

    // Every column but the last is pinned to its preferred width (column 0 to 21 pixels), so with
    // AUTO_RESIZE_LAST_COLUMN only the last column absorbs width changes.
    for (int i = 0; i < colModel.getColumnCount() - 1; i++) {
      col = colModel.getColumn(i);
      col.setMinWidth(col.getPreferredWidth());
      col.setMaxWidth(col.getPreferredWidth());
    }

    // Turn off column rearranging and resizing
    resultsTable.getTableHeader().setReorderingAllowed(false);
    // With reordering off, the header's column index always matches the model column that
    // toggleSort receives.
    resultsTable.getTableHeader().setResizingAllowed(false);
    resultsTable.getTableHeader().addMouseListener(new ColumnHeaderListener());

    // Makes the viewport ten rows high at the table's own preferred width.
    resultsTable.setPreferredScrollableViewportSize(new Dimension(resultsTable
        .getPreferredScrollableViewportSize().width, resultsTable.getRowHeight() * 10));

    JScrollPane resultsScrollPane =
        new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // The FixedViewport is installed before the table becomes its view, so an empty or short table
    // is still stretched to fill it.
    resultsScrollPane.setViewport(new FixedViewport());
    resultsScrollPane.setViewportView(resultsTable);

    getContentPane().setLayout(new GridBagLayout());

    // Content pane rows: severity label plus three slots, standards label plus three slots, then
    // the table and the detail panel, each spanning the full width.
    GridBagConstraints d = new GridBagConstraints();
    d.anchor = GridBagConstraints.LINE_END;
    d.insets.top = 6;
    d.insets.left = 20;
    d.insets.bottom = 6;
    d.insets.right = 4;
    getContentPane().add(severityLabel, d);

    JComponent placeholder1 = ComponentFactory.createPlaceholder();
    JComponent placeholder2 = ComponentFactory.createPlaceholder();
    JComponent placeholder3 = ComponentFactory.createPlaceholder();
    // Placeholders pad the row so it always has three cells, with enabled boxes packed to the
    // left. Example: with the error box disabled, warning goes to slot 0 and manual to slot 1,
    // leaving slot 2 a placeholder.
    JComponent[] severityComps = {placeholder1, placeholder2, placeholder3};

    int severityCompCount = 0;

    if (errorCheckBox.isEnabled()) {
      severityComps[0] = errorCheckBox;
      severityCompCount++;
    }

    if (warningCheckBox.isEnabled()) {
      severityComps[severityCompCount++] = warningCheckBox;
    }

    if (manualCheckBox.isEnabled()) {
      // No increment is needed because this is the last box for the row.
      severityComps[severityCompCount] = manualCheckBox;
    }

    d.anchor = GridBagConstraints.CENTER;
    d.fill = GridBagConstraints.HORIZONTAL;
    d.insets.left = 0;

    getContentPane().add(severityComps[0], d);
    getContentPane().add(severityComps[1], d);

    // REMAINDER makes the third cell end the row.
    d.gridwidth = GridBagConstraints.REMAINDER;
    d.insets.right = 20;
    getContentPane().add(severityComps[2], d);

    JComponent placeholder4 = ComponentFactory.createPlaceholder();
    JComponent placeholder5 = ComponentFactory.createPlaceholder();
    JComponent placeholder6 = ComponentFactory.createPlaceholder();
    JComponent placeholder7 = ComponentFactory.createPlaceholder();
    JComponent placeholder8 = ComponentFactory.createPlaceholder();
    JComponent placeholder9 = ComponentFactory.createPlaceholder();
    JComponent[] wcagComps =
        {placeholder4, placeholder5, placeholder6, placeholder7, placeholder8, placeholder9};
    int wcagCompsCount = 0;

    if (wcagACheckBox.isEnabled()) {
      wcagComps[0] = wcagACheckBox;
      wcagCompsCount++;
    }

    if (wcagAACheckBox.isEnabled()) {
      wcagComps[wcagCompsCount++] = wcagAACheckBox;
    }

    if (section508CheckBox.isEnabled()) {
      wcagComps[wcagCompsCount++] = section508CheckBox;
    }

    // Resets the constraints left over from the first row before the standards row starts.
    d.gridwidth = 1;
    d.anchor = GridBagConstraints.LINE_END;
    d.fill = GridBagConstraints.NONE;
    d.insets.top = 0;
    d.insets.left = 20;
    d.insets.bottom = 12;
    d.insets.right = 4;
    getContentPane().add(wcagLabel, d);
    d.anchor = GridBagConstraints.CENTER;
    d.fill = GridBagConstraints.HORIZONTAL;
    d.insets.left = 0;
    getContentPane().add(wcagComps[0], d);
    getContentPane().add(wcagComps[1], d);
    d.gridwidth = GridBagConstraints.REMAINDER;
    d.insets.right = 20;
    getContentPane().add(wcagComps[2], d);

    // With all three standard boxes enabled, a further row is added: a spacer under the label,
    // then slots 3 to 5, which stay placeholders because only three boxes fill the array.
    if (wcagCompsCount > 2) {
      d.gridwidth = 1;
      d.anchor = GridBagConstraints.LINE_START;
      d.fill = GridBagConstraints.NONE;
      d.insets.top = 0;
      d.insets.left = 20;
      d.insets.bottom = 12;
      d.insets.right = 4;
      getContentPane().add(ComponentFactory.createPlaceholder(), d);
      d.anchor = GridBagConstraints.CENTER;
      d.fill = GridBagConstraints.HORIZONTAL;
      d.insets.left = 0;
      getContentPane().add(wcagComps[3], d);
      getContentPane().add(wcagComps[4], d);
      d.gridwidth = GridBagConstraints.REMAINDER;
      d.insets.right = 20;
      getContentPane().add(wcagComps[5], d);
    }

    // gridwidth is still REMAINDER from the previous row, so the table spans the full width and
    // takes all extra space.
    d.weightx = 1d;
    d.weighty = 1d;
    d.fill = GridBagConstraints.BOTH;
    d.insets.left = 20;
    d.insets.bottom = 0;
    getContentPane().add(resultsScrollPane, d);

    // weighty 0 keeps the detail panel at its preferred height while the table grows.
    d.gridheight = GridBagConstraints.REMAINDER;
    d.weighty = 0d;
    d.insets.top = 8;
    d.insets.bottom = 20;
    getContentPane().add(labels, d);

    // The first refresh fills the table and saves the merged filter state to the registry; it runs
    // before pack so the packed size reflects the filled table.
    refresh();

    pack();

    // Setup escape to dispose the dialog
    ComponentFactory.addEscapeAction(this, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    // DISPOSE_ON_CLOSE makes windowClosed fire for both Escape and the close button, so focus
    // returns to the editor either way.
    addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosed(WindowEvent e) {
        focusTarget.requestFocus();
      }
    });
  }

  /**
   * Applies each key's TriState to the boxes mapped to that key. select picks one of its three
   * arguments by state: the state picking the first argument gives a ticked, enabled box, the
   * second an unticked, enabled box, and the third an unticked, disabled box.
   */
  private static <T> void applyCheckState(List<Pair<T, TriState>> newChecks,
      BiMap<JCheckBox, T> group) {
    for (Pair<T, TriState> pair : newChecks) {
      for (JCheckBox checkBox : group.backward(pair.first)) {
        TriState state = pair.second;
        checkBox.setSelected(state.select(true, false, false));
        checkBox.setEnabled(state.select(true, true, false));
      }
    }
  }

  /**
   * Merges over the union of keys from both lists, not only shared ones. When b has a stored
   * Boolean, a Hidden state in a is kept and any other state becomes TriState.of the stored value;
   * when b lacks the key, a's state is used. Example: configured True with stored false gives
   * TriState.of(false), and configured Hidden with stored true stays Hidden. The result follows
   * HashSet order, which applyCheckState does not depend on.
   */
  private static <T> List<Pair<T, TriState>> intersectPairs(List<Pair<T, TriState>> a, List<Pair<T, Boolean>> b) {
    List<T> keys = Concatenation.concat(CollectionUtil.map(Pair.<T, TriState>firstFunction(), a),
        CollectionUtil.map(Pair.<T, Boolean>firstFunction(), b));
    Collection<T> uniqueKeys = new HashSet<T>(keys);
    final Map<T, TriState> aMap = Maps.fromPairs(a);
    final Map<T, Boolean> bMap = Maps.fromPairs(b);
    return CollectionUtil.map(new Function<T, Pair<T, TriState>>() {
      @Override
      public Pair<T, TriState> apply(T key) {
        final Option2<TriState> aFlag = Maps.lookup(aMap, key);
        Option2<Boolean> bFlag = Maps.lookup(bMap, key);
        return Pair.of(key, bFlag.fold(new HiddenFlagMapper(aFlag), new TrueFlagMapper(aFlag)));
      }
    }, new ArrayList<T>(uniqueKeys));
  }

  /**
   * Top-aligns the label and triples its preferred height, so a 16 pixel label becomes 48 and
   * reserves room for three lines of its text height.
   */
  private static void sizeLabel(JLabel label) {
    label.setVerticalAlignment(SwingConstants.TOP);
    Dimension lidd = label.getPreferredSize();
    lidd.setSize(lidd.width, lidd.height * 3);
    label.setMinimumSize(lidd);
    label.setPreferredSize(lidd);
  }

  /**
   * Replaces the unfiltered list; refresh reapplies the current box selection and saves it again.
   */
  public void setResults(List<CheckResult> results) {
    this.results = results;
    refresh();

  }

  /**
   * Returns, in list order, the values whose box is ticked; if no box is ticked the result is
   * empty.
   */
  private static <T> List<T> selectedValues(List<Pair<JCheckBox, T>> checks) {
    return CollectionUtil.map(Pair.<JCheckBox, T>secondFunction(),
        Lists.filter(new Function<Pair<JCheckBox, T>, Boolean>() {
          @Override
          public Boolean apply(Pair<JCheckBox, T> x) {
            return x.first.isSelected();
          }
        }, checks));
  }

  @SuppressWarnings("unchecked") 
  protected final void refresh() {
    // Both filters are read once, so the predicate does not query the boxes for each result.
    final List<IssueKind> selectedSeverities = selectedValues(severityChecks);
    final List<Standard> selectedStandards = selectedValues(wcagChecks);

    List<CheckResult> filteredResults =
        Lists.filter(new Function<CheckResult, Boolean>() {
          @Override
          public Boolean apply(CheckResult x) {
            return matches(x, selectedSeverities, selectedStandards);
          }
        }, results);

    tableModel.setIssues(filteredResults);
    // Saves every box's state, ticked or not, after each refresh.
    FilterSet store = FilterSet.of(
        selectionPairs(severityChecks),
        selectionPairs(wcagChecks));

    FilterSetStore.saveFilterSet(registry, store);
  }

  /**
   * Pairs each value with whether its box is ticked, keeping list order.
   */
  private static <A> List<Pair<A, Boolean>> selectionPairs(List<Pair<JCheckBox, A>> list) {
    return CollectionUtil.map(new Function<Pair<JCheckBox, A>, Pair<A, Boolean>>() {
          @Override
          public Pair<A, Boolean> apply(Pair<JCheckBox, A> x) {
            return Pair.of(x.second, x.first.isSelected());
          }
        }, list);
  }

  /**
   * A result is shown only when both its severity and its category are selected, so an empty list
   * on either side hides every result.
   */
  static boolean matches(CheckResult x, List<IssueKind> selectedSeverities,
      List<Standard> selectedStandards) {
    if (selectedSeverities.contains(x.getSeverity())) {
      if (selectedStandards.contains(x.getCategory())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Fixed viewports ensure we show a full rect all the time so the blank table
   * is still useful.
   */
  static final class FixedViewport extends JViewport {
    /**
     * Stretches the view to at least the viewport's height: a 48 pixel table in a 200 pixel
     * viewport is sized 200 high, so clicks and painting cover the whole area.
     */
    @Override
    public void setViewSize(Dimension newSize) {
      Dimension vs = getSize();
      if (newSize.height < vs.height) {
        newSize = new Dimension(newSize.width, vs.height);
      }
      super.setViewSize(newSize);
    }
  }

  /** Handle selection changes to update the UI. */
  final class ResultSelectionListener implements ListSelectionListener {
    @Override
    public void valueChanged(ListSelectionEvent event) {
      // A row of -1 (no selection) or any row past the model's end clears the panel.
      final int row = resultsTable.getSelectedRow();
      final CheckResult result;
      if (row >= 0 && row < tableModel.getRowCount()) {
        result = tableModel.getIssue(row);
      } else {
        result = null;
      }

      if (result == null) {
        titleLabel.setIcon(null);
        // A single space rather than empty text is used, matching the labels' initial text.
        titleLabel.setText(" ");
        linkLabel.setText(" ");
        linkLabel.setCursor(Cursor.getDefaultCursor());
        ruleLabel.setText(" ");
        titleDetailLabel.setText(" ");
        descriptionPane.setText(" ");
        statusLabel.setText(" ");
      } else {
        titleLabel.setIcon(result.getIcon());
        titleLabel.setText(result.getLabel());
        if(result.getHint() == null) {
          linkLabel.setText(" ");
          linkLabel.setCursor(Cursor.getDefaultCursor());
        }
        else {
          // The anchor markup makes the hint look like a link; the click handler strips it off
          // again.
          linkLabel.setText("<html><body><a href=\"\">"+result.getHint());
          linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        ruleLabel.setText(result.getTarget());
        titleDetailLabel.setText(result.getContext());
        descriptionPane.setText(result.getMessage());
        statusLabel.setText(result.describe());
        Position pos = result.getPosition();

        // An element takes precedence over a text position: event code 208 carries the element and
        // 284 the position, and nothing is sent when both are null.
        Element elementToHighlight = result.getElement();
        if (elementToHighlight != null) {
          broadcaster.broadcastEvent(TextEventFactory.newEventWithObject(208, elementToHighlight));
        } else if (pos != null) {
          broadcaster.broadcastEvent(TextEventFactory.newEventWithObject(284, pos));
        }
      }
    }
  }

  /** When a box changes, the table contents have to be refreshed. */
  final class RefreshListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent event) {
      refresh();
    }
  }

  /** When a column header is clicked, the table order needs to be updated. */
  final class ColumnHeaderListener extends MouseAdapter {
    public void mouseClicked(MouseEvent evt) {
      TableColumnModel colModel = resultsTable.getColumnModel();
      // getColumnIndexAtX gives the column under the click, or -1 outside all columns; the index
      // is passed on unchanged.
      int columnModelIndex = colModel.getColumnIndexAtX(evt.getX());
      IssueTableModel tm = (IssueTableModel)resultsTable.getModel();
      tm.toggleSort(columnModelIndex);
    }
  }

  /**
   * Table which supports de-selecting by clicking outside the scrolled area and
   * which paints beyond the table bounds.
   */
  static final class ResultsTable extends TooltipTable {
    /**
     * Clicks below the last row hit no row, so rowAtPoint returns -1 and the selection is cleared,
     * which empties the detail panel.
     */
    public ResultsTable(TableModel tm) {
      super();
      setModel(tm);
      addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          if (rowAtPoint(e.getPoint()) == -1) {
            clearSelection();
          }
        }
      });
    }

    /** Permit painting outside the bounds of the table. */
    public void paintComponent(Graphics g) {
      super.paintComponent(g);

      Dimension size = getSize();
      int rowHeight = getRowHeight();
      // Calculate bottom of the table
      int bottom;
      // When the rows end above the component's bottom, grid lines are extended downward. For
      // example, 3 rows of 16 pixels give a bottom of 48 in a 200 pixel high table, so lines run
      // from 48 to 200 at each column's right edge.
      if ((bottom = getRowCount() * rowHeight) < size.height) {
        g.setColor(getGridColor());

        TableColumnModel colModel = getColumnModel();
        int cc = colModel.getColumnCount();

        int xpos = 0;
        for (int cn = 0; cn < cc; cn++) {
          xpos += colModel.getColumn(cn).getWidth();
          g.drawLine(xpos - 1, bottom, xpos - 1, size.height);
        }
      }
    }
  }
}

/*
 * A modal Swing dialog that edits the attributes of an embedded media object: its type, data URL,
 * size, border, alignment, alt text, further object attributes and a table of name/value
 * parameters. A caller fills it with setAttributes, shows it, checks isConfirmed, then reads
 * getAttributes, a map keyed by HTML.Attribute constants plus HTML.Tag.PARAM for the parameter
 * map. Media types are read from the XMLConfig list "mediaSettings.multimedia.types". Choosing a
 * type copies its classid and codebase into their fields, limits the parameter-name editor, and
 * keeps that type's URL parameter row in step with the data field. Typing a data URL whose suffix
 * matches a type's extension selects that type automatically.
 */
package com.lorvoria.editlive.java2.editor.ac;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.ComboBoxes;
import com.lorvoria.editlive.util.view.DialogLayout;
import com.lorvoria.editlive.util.view.IconSwitcher;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.OptionalPercentPanel;
import com.lorvoria.editlive.util.view.SwingUtil;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.html.HTML;

/**
 * Every component field is created inside buildComponents, so none of the public methods may be
 * called before a constructor has finished.
 */
public class MediaDialog extends JDialog {

  private static final Log log = LogFactory.getLog(MediaDialog.class);

  /**
   * Holds MediaType entries loaded from config. If it holds anything else, that value is sent back
   * as the raw type string.
   */
  private JComboBox typeBox;
  private JTextField dataField;
  private CardLayout cardLayout;
  private JPanel cardPanel;
  private OptionalPercentPanel widthField;
  private OptionalPercentPanel heightField;
  private JTextField borderField;
  private JComboBox alignBox;
  private JTextField altField;
  private JTable paramTable;
  private DefaultTableModel paramModel;
  private JComboBox paramNameBox;
  /**
   * The one model behind the parameter-name cell editor. applyType refills it in place, so the
   * editor shows only the names allowed for the current type.
   */
  private final DefaultComboBoxModel paramNameModel = new DefaultComboBoxModel();
  private JTextField nameField;
  private JTextField classIdField;
  private JTextField codeTypeField;
  private JTextField codeBaseField;
  private JTextField archiveField;
  private JTextField standbyField;

  /**
   * Stays false until the confirm button is pressed, and is set false again by cancel. Read
   * through isConfirmed after the modal dialog returns.
   */
  private boolean confirmed;
  /**
   * The type applied most recently. applyType reads it as the previous type, to find and remove
   * that type's URL parameter row. It is null while the combo holds something other than a
   * MediaType.
   */
  private MediaType selectedType;

  /**
   * The two constructors differ only in the owner window. Both make the dialog modal, so
   * setVisible(true) blocks until confirm or cancel disposes it.
   */
  public MediaDialog(Dialog dialog, boolean showGeneralTab, XMLConfig config) {
    super(dialog, Languages.getString(1139), /* modal: */true);
    buildComponents(showGeneralTab, config);
  }

  public MediaDialog(Frame frame, boolean showGeneralTab, XMLConfig config) {
    super(frame, Languages.getString(1139), /* modal: */true);
    buildComponents(showGeneralTab, config);
  }

  public final boolean isConfirmed() {
    return confirmed;
  }

  /**
   * Builds a fresh map on each call. TYPE, ALIGN, HEIGHT and WIDTH are always put, even when their
   * value is null or empty. Every other text attribute is put only when its field is non-empty.
   */
  public final Map<Object, Object> getAttributes() {
    final Map<Object, Object> results = new HashMap<Object, Object>();

    Object item;
    // A configured MediaType gives its type string. Any other selection, such as free text in an
    // editable combo or null, is stored as it is.
    if ((item = typeBox.getSelectedItem()) instanceof MediaType) {
      results.put(HTML.Attribute.TYPE, ((MediaType)item).type);
    } else {
      results.put(HTML.Attribute.TYPE, item);
    }
    results.put(HTML.Attribute.ALIGN, alignBox.getSelectedItem());
    if (!altField.getText().isEmpty()) {
      results.put(HTML.Attribute.ALT, altField.getText());
    }
    if (!archiveField.getText().isEmpty()) {
      results.put(HTML.Attribute.ARCHIVE, archiveField.getText());
    }
    if (!borderField.getText().isEmpty()) {
      results.put(HTML.Attribute.BORDER, borderField.getText());
    }
    if (!classIdField.getText().isEmpty()) {
      results.put(HTML.Attribute.CLASSID, classIdField.getText());
    }
    if (!codeBaseField.getText().isEmpty()) {
      results.put(HTML.Attribute.CODEBASE, codeBaseField.getText());
    }
    if (!codeTypeField.getText().isEmpty()) {
      results.put(HTML.Attribute.CODETYPE, codeTypeField.getText());
    }
    results.put(HTML.Attribute.HEIGHT, heightField.getValue());
    if (!nameField.getText().isEmpty()) {
      results.put(HTML.Attribute.NAME, nameField.getText());
    }
    if (!standbyField.getText().isEmpty()) {
      results.put(HTML.Attribute.STANDBY, standbyField.getText());
    }
    if (!dataField.getText().isEmpty()) {
      results.put(HTML.Attribute.DATA, dataField.getText());
    }
    results.put(HTML.Attribute.WIDTH, widthField.getValue());
    // Commits a parameter cell that is still being edited, so the value typed last is in the model
    // before the rows are read.
    if (paramTable.getCellEditor() != null) {
      paramTable.getCellEditor().stopCellEditing();
    }
    // The parameter rows become a HashMap, so row order is lost. When two rows share a name, the
    // later row wins: rows ("a","1") and ("a","2") give {a=2}.
    Map<Object, Object> params = new HashMap<Object, Object>();
    for (int i = 0; i < paramModel.getRowCount(); i++) {
      params.put(paramModel.getValueAt(i, 0), paramModel.getValueAt(i, 1));
    }
    results.put(HTML.Tag.PARAM, params);
    return results;
  }

  /**
   * The map must hold a Map under HTML.Tag.PARAM; a missing entry makes the entrySet call throw
   * NullPointerException. Rows are appended to the parameter table and never cleared first, so
   * this is meant for a freshly built dialog.
   */
  public final void setAttributes(Map<Object, Object> atts) {
    final String type = stringValue(atts.get(HTML.Attribute.TYPE));
    // Selects the raw type string first, so an unknown type can stay selected where the combo
    // accepts free values. A case-insensitive match against the configured types then replaces it
    // with the MediaType; for example, "VIDEO/X" matches a type whose string is "video/x".
    typeBox.setSelectedItem(type);
    for (int i = 0; i < typeBox.getItemCount(); i++) {
      final Object item = typeBox.getItemAt(i);
      if (item instanceof MediaType) {
        final MediaType mediaType = (MediaType)item;
        if (mediaType.type != null && mediaType.type.equalsIgnoreCase(type)) {
          typeBox.setSelectedItem(mediaType);
          break;
        }
      }
    }

    // Setting the text fires the data field's document listeners. These may auto-select a type by
    // extension and write the URL parameter row.
    dataField.setText(stringValue(atts.get(HTML.Attribute.DATA)));
    alignBox.setSelectedItem(stringValue(atts.get(HTML.Attribute.ALIGN)));

    altField.setText(stringValue(atts.get(HTML.Attribute.ALT)));
    archiveField.setText(stringValue(atts.get(HTML.Attribute.ARCHIVE)));
    borderField.setText(stringValue(atts.get(HTML.Attribute.BORDER)));
    // The classid and codebase fields are filled after the type is selected. Selecting a type
    // copies that type's defaults into them, and these lines then overwrite the defaults with the
    // stored values.
    classIdField.setText(stringValue(atts.get(HTML.Attribute.CLASSID)));
    codeBaseField.setText(stringValue(atts.get(HTML.Attribute.CODEBASE)));
    codeTypeField.setText(stringValue(atts.get(HTML.Attribute.CODETYPE)));

    heightField.setValue(stringValue(atts.get(HTML.Attribute.HEIGHT)));
    nameField.setText(stringValue(atts.get(HTML.Attribute.NAME)));
    standbyField.setText(stringValue(atts.get(HTML.Attribute.STANDBY)));
    widthField.setValue(stringValue(atts.get(HTML.Attribute.WIDTH)));

    // Unchecked cast: the caller must supply Object keys and values under HTML.Tag.PARAM.
    @SuppressWarnings("unchecked")
    final Set<Map.Entry<Object, Object>> params = ((Map<Object, Object>)atts.get(HTML.Tag.PARAM)).entrySet();
    for (Map.Entry<Object, Object> param : params) {
      paramModel.addRow(new Object[]{param.getKey(), param.getValue()});
    }

    // Runs the type handling again after the stored parameters are loaded. This drops the previous
    // type's URL row, rebuilds the allowed names and rewrites the URL row from the data field.
    if (typeBox.getSelectedItem() instanceof MediaType) {
      applyType((MediaType)typeBox.getSelectedItem());
    }
  }

  /**
   * Null-safe toString, so that missing attributes pass null on to the fields instead of throwing.
   */
  private static String stringValue(Object o) {
    if (o == null) {
      return null;
    }
    return o.toString();
  }

  /**
   * Builds the four tabs, loads the media types, wires the listeners and lays out the dialog, in
   * that order. The data field's listeners call into typeBox, which is created later in this
   * method. This works only because no text is set on dataField before typeBox exists.
   */
  private void buildComponents(boolean showGeneralTab, XMLConfig config) {
    JPanel buttonPanel;

    final JTabbedPane tabs = ComponentFactory.createTabbedPane();

    // *** File ***
    tabs.addTab(Languages.getString(1137), new JPanel() {
      {
        dataField = ComponentFactory.createTextField();
        // Keeps the selected type's URL parameter row equal to the data field on every insert,
        // removal or attribute change.
        dataField.getDocument().addDocumentListener(new DocumentListener() {
          public void changedUpdate(DocumentEvent e) {
            updateUrlParam();
          }

          public void insertUpdate(DocumentEvent e) {
            updateUrlParam();
          }

          public void removeUpdate(DocumentEvent e) {
            updateUrlParam();
          }
        });

        final IconSwitcher switcher = new IconSwitcher();
        final MediaDialog owner = MediaDialog.this;
        // The switcher's action command names the card to show. Every option added to it needs a
        // card registered under the same name in cardPanel, such as "localFile" here.
        switcher.addSwitchListener(new ActionListener() {

          public final void actionPerformed(ActionEvent e) {
            cardLayout.show(cardPanel, e.getActionCommand());
          }

        });

        switcher.addOption("localFile", Languages.getString(1140),
                   new ImageIcon(owner.getClass().getResource(
                           "/com/lorvoria/editlive/java2/editor/images/my_computer_32.png")));

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        Box localFilePanel = Box.createVerticalBox();
        final String htmlKey = Languages.getString(1142);
        JLabel localFileLabel = ComponentFactory.createLabel("<html><body>"+ htmlKey);
        localFilePanel.add(localFileLabel);

        JButton localFileButton = ComponentFactory.createButton(Languages
        .getString(28));
        localFileButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {

            // A native AWT file chooser, owned by the frame that contains this dialog. getFile
            // returns null when the user cancels, and the field is then left as it was.
            FileDialog fileDialog = new FileDialog(JOptionPane.getFrameForComponent(owner), "", FileDialog.LOAD);
            fileDialog.setVisible(true);
            final String fileName = fileDialog.getFile();
            if (fileName != null) {
              File file = new File(fileDialog.getDirectory(), fileName);
              try {
                // Turns the chosen path into a URL string through File.toURI, so the data field
                // holds a URL and not a platform path. Setting it fires the same listeners as
                // typing.
                dataField.setText(file.toURI().toURL().toString());
              } catch (MalformedURLException e1) {
                log.error("Failed to create an URL for: " + file, e1);
              }
            }
          }
        });

        localFilePanel.add(localFileButton);

        cardPanel.add(localFilePanel, "localFile");

        // Stops the layout from shrinking the switcher below its preferred size when the dialog is
        // small.
        switcher.setMinimumSize(switcher.getPreferredSize());

        // One constraints object is reused and changed between adds. GridBagLayout keeps its own
        // copy of the constraints on each add, so the later changes do not affect components
        // already added.
        setLayout(new GridBagLayout());
        final GridBagConstraints dataConstraints = new GridBagConstraints();
        // The switcher takes the left column over every row. The card panel then fills the rest of
        // the first row, and the data field sits below it, anchored to the bottom.
        dataConstraints.gridheight = GridBagConstraints.REMAINDER;
        dataConstraints.weighty = 1.0;
        dataConstraints.anchor = GridBagConstraints.LINE_START;
        dataConstraints.fill = GridBagConstraints.VERTICAL;
        dataConstraints.insets.top = 10;
        dataConstraints.insets.left = 10;
        dataConstraints.insets.bottom = 10;
        dataConstraints.insets.right = 10;
        add(switcher, dataConstraints);
        dataConstraints.gridwidth = GridBagConstraints.REMAINDER;
        dataConstraints.gridheight = GridBagConstraints.RELATIVE;
        dataConstraints.weightx = 1.0;
        dataConstraints.anchor = GridBagConstraints.CENTER;
        dataConstraints.fill = GridBagConstraints.BOTH;
        dataConstraints.insets.left = 0;
        dataConstraints.insets.bottom = 0;
        add(cardPanel, dataConstraints);

        dataConstraints.weightx = 0.0;
        dataConstraints.weighty = 0.0;
        dataConstraints.anchor = GridBagConstraints.SOUTH;
        dataConstraints.fill = GridBagConstraints.HORIZONTAL;
        dataConstraints.insets.top = 6;
        dataConstraints.insets.bottom = 10;
        add(dataField, dataConstraints);
      }
    });

    // *** Settings ***
    tabs.addTab(Languages.getString(1147), new JPanel() {
      {
        // Width and height go back through getValue and setValue as strings, instead of through
        // text fields read directly.
        widthField = new OptionalPercentPanel(Languages.getString(230));
        heightField = new OptionalPercentPanel(Languages.getString(228));
        final Box group = Box.createHorizontalBox();
        group.add(widthField);
        group.add(Box.createHorizontalGlue());
        group.add(heightField);
        JLabel borderLabel = ComponentFactory.createLabel(Languages.getString(24));
        JLabel alignLabel = ComponentFactory.createLabel(Languages.getString(15));
        JLabel altLabel = ComponentFactory.createLabel(Languages.getString(1157));
        borderField = ComponentFactory.createTextField(5);
        borderField.setDocument(new NumericDocument());
        altField = ComponentFactory.createTextField();
        alignBox = ComboBoxes.createAlignComboBox();

        setLayout(new GridBagLayout());
        final GridBagConstraints settingsConstraints = new GridBagConstraints();
        // Width and height share the first full-width row. Each later row holds a label with a
        // right inset of 4, then a field that ends the row with REMAINDER.
        settingsConstraints.gridwidth = GridBagConstraints.REMAINDER;
        settingsConstraints.fill = GridBagConstraints.HORIZONTAL;
        settingsConstraints.insets.top = 16;
        settingsConstraints.insets.left = 10;
        settingsConstraints.insets.right = 10;
        settingsConstraints.weightx = 1.0;
        add(group, settingsConstraints);
        settingsConstraints.weightx = 0.0;
        settingsConstraints.gridwidth = 1;
        settingsConstraints.anchor = GridBagConstraints.LINE_START;
        settingsConstraints.fill = GridBagConstraints.NONE;
        settingsConstraints.insets.right = 4;
        add(borderLabel, settingsConstraints);
        settingsConstraints.gridwidth = GridBagConstraints.REMAINDER;
        settingsConstraints.weightx = 0.0;
        settingsConstraints.fill = GridBagConstraints.HORIZONTAL;
        settingsConstraints.insets.left = 0;
        settingsConstraints.insets.right = 10;
        add(borderField, settingsConstraints);
        settingsConstraints.gridwidth = 1;
        settingsConstraints.weightx = 0.0;
        settingsConstraints.fill = GridBagConstraints.NONE;
        settingsConstraints.insets.left = 10;
        settingsConstraints.insets.right = 4;
        add(alignLabel, settingsConstraints);
        settingsConstraints.gridwidth = GridBagConstraints.REMAINDER;
        settingsConstraints.fill = GridBagConstraints.HORIZONTAL;
        settingsConstraints.insets.left = 0;
        settingsConstraints.insets.right = 10;
        add(alignBox, settingsConstraints);
        settingsConstraints.gridwidth = 1;
        // weighty on the last row takes the spare height, so the rows above stay packed at the
        // top.
        settingsConstraints.weighty = 1.0;
        settingsConstraints.anchor = GridBagConstraints.NORTHWEST;
        settingsConstraints.fill = GridBagConstraints.NONE;
        settingsConstraints.insets.left = 10;
        settingsConstraints.insets.bottom = 10;
        settingsConstraints.insets.right = 4;
        add(altLabel, settingsConstraints);
        settingsConstraints.gridwidth = GridBagConstraints.REMAINDER;
        settingsConstraints.fill = GridBagConstraints.HORIZONTAL;
        settingsConstraints.insets.left = 0;
        settingsConstraints.insets.right = 10;
        add(altField, settingsConstraints);
      }
    });

    // *** Parameters ***
    tabs.addTab(Languages.getString(1148), new JPanel() {
      {
        final JButton addButton = ComponentFactory.createButton(Languages.getString(1052));
        final JButton removeButton = ComponentFactory.createButton(Languages
        .getString(844));

        // Two columns: parameter name (column 0) and value (column 1). The table starts with zero
        // rows.
        paramModel = new DefaultTableModel(new String[]{Languages.getString(114), Languages.getString(300)}, 0);
        paramTable = ComponentFactory.createTable(paramModel);
        paramTable.setRowSelectionAllowed(true);
        paramTable.setColumnSelectionAllowed(false);
        paramTable.setCellSelectionEnabled(false);
        paramTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        paramNameBox = ComponentFactory.createDefaultComboBox();
        paramNameBox.setModel(paramNameModel);
        // The name column is edited through paramNameBox, so its choices and whether free text is
        // allowed follow the current type through applyType.
        paramTable.getColumn(paramModel.getColumnName(0)).setCellEditor(new DefaultCellEditor(paramNameBox));
        addButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Adds an empty row; getAttributes returns it as an entry with an empty key and value
            // unless it is filled in.
            paramModel.addRow(new String[]{"", ""});
          }
        });
        removeButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Does nothing when no row is selected. Editing on both cells is cancelled first, so
            // an open editor cannot write its value into a row after this one has been removed.
            if (paramTable.getSelectedRow() >= 0) {
              paramTable.getCellEditor(paramTable.getSelectedRow(), 0).cancelCellEditing();
              paramTable.getCellEditor(paramTable.getSelectedRow(), 1).cancelCellEditing();
              paramModel.removeRow(paramTable.getSelectedRow());
            }
          }
        });

        JScrollPane paramScrollPane = new JScrollPane(paramTable,
                                                      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // A zero preferred size stops the table's own size from widening the tab; the grid weights
        // give the scroll pane its room instead.
        paramScrollPane.setPreferredSize(new java.awt.Dimension(0, 0));
        setLayout(new GridBagLayout());
        final GridBagConstraints paramConstraints = new GridBagConstraints();
        // The table fills the left column over every row. The add button sits top right, and the
        // remove button below it takes the spare height, anchored to the north.
        paramConstraints.gridheight = GridBagConstraints.REMAINDER;
        paramConstraints.weightx = 1.0;
        paramConstraints.weighty = 0.0;
        paramConstraints.fill = GridBagConstraints.BOTH;
        paramConstraints.insets.top = 10;
        paramConstraints.insets.left = 10;
        paramConstraints.insets.bottom = 10;
        paramConstraints.insets.right = 6;
        add(paramScrollPane, paramConstraints);
        paramConstraints.gridwidth = GridBagConstraints.REMAINDER;
        paramConstraints.gridheight = 1;
        paramConstraints.weightx = 0.0;
        paramConstraints.fill = GridBagConstraints.HORIZONTAL;
        paramConstraints.insets.left = 0;
        paramConstraints.insets.bottom = 6;
        paramConstraints.insets.right = 10;
        add(addButton, paramConstraints);
        paramConstraints.gridwidth = 1;
        paramConstraints.weighty = 1.0;
        paramConstraints.anchor = GridBagConstraints.NORTH;
        paramConstraints.insets.top = 0;
        paramConstraints.insets.bottom = 0;
        add(removeButton, paramConstraints);
      }
    });

    // *** More Attributes ***
    tabs.addTab(Languages.getString(1155), new JPanel() {
      {
        JLabel nameLabel = ComponentFactory.createLabel(Languages.getString(1149));
        JLabel classIdLabel = ComponentFactory.createLabel(Languages.getString(1150));
        JLabel codeTypeLabel = ComponentFactory.createLabel(Languages.getString(1151));
        JLabel codeBaseLabel = ComponentFactory.createLabel(Languages.getString(1152));
        JLabel archiveLabel = ComponentFactory.createLabel(Languages.getString(1153));
        JLabel standbyLabel = ComponentFactory.createLabel(Languages.getString(1154));
        nameField = ComponentFactory.createTextField();
        classIdField = ComponentFactory.createTextField();
        codeTypeField = ComponentFactory.createTextField();
        codeBaseField = ComponentFactory.createTextField();
        archiveField = ComponentFactory.createTextField();
        standbyField = ComponentFactory.createTextField();

        // Rows are built in label/field pairs through addLabel and addField, which rewrite the
        // shared constraints. Only the top inset is set here: 10 for the first row and 6 for the
        // rows after it.
        setLayout(new GridBagLayout());
        GridBagConstraints constraints;
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets.top = 10;
        constraints.insets.left = 10;
        constraints.insets.right = 4;
        add(nameLabel, constraints);
        addField(this, constraints, nameField);
        constraints.insets.top = 6;
        addLabel(this, constraints, classIdLabel);
        addField(this, constraints, classIdField);
        addLabel(this, constraints, codeTypeLabel);
        addField(this, constraints, codeTypeField);
        addLabel(this, constraints, codeBaseLabel);
        addField(this, constraints, codeBaseField);

        addLabel(this, constraints, archiveLabel);
        addField(this, constraints, archiveField);

        // The standby row is laid out by hand so it can take weighty and a bottom inset that the
        // helpers do not set.
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.left = 10;
        constraints.insets.bottom = 10;
        constraints.insets.right = 4;
        add(standbyLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 0;
        constraints.insets.right = 10;
        add(standbyField, constraints);
      }
    });


    // Index 1 is the settings tab, so hiding the general view means opening on the second tab. The
    // file tab itself is still added.
    if (!showGeneralTab) {
      tabs.setSelectedIndex(1);
    }

    // Control part
    dataField.getDocument().addDocumentListener(new DocumentListener() {

      // selects the first media type whose extension matches the entered data
      private void selectTypeForExtension() {
        // Walks the combo in order and selects the first type whose extension ends the data text,
        // compared with case. For example, "clip.mov" matches the extension "mov" through the test
        // ".mov". It stops at the first match even when that type is already selected. Reselecting
        // only on a change avoids firing the type listener, and so applyType, on every keystroke.
        final String fileName = dataField.getText();
        for (int i = 0; i < typeBox.getItemCount(); i++) {
          final Object item = typeBox.getItemAt(i);
          if (item instanceof MediaType) {
            final MediaType mediaType = (MediaType)item;
            if (fileName.endsWith("." + mediaType.extension)) {
              if (typeBox.getSelectedItem() != item) {
                typeBox.setSelectedItem(item);
              }
              return;
            }
          }
        }
      }

      // All three document events start the same extension check, so typing, deleting and pasting
      // are handled alike.
      public void changedUpdate(DocumentEvent e) {
        selectTypeForExtension();
      }

      public void insertUpdate(DocumentEvent e) {
        selectTypeForExtension();
      }

      public void removeUpdate(DocumentEvent e) {
        selectTypeForExtension();
      }
    });
    JLabel typeLabel = ComponentFactory.createLabel(Languages.getString(1138));
    typeBox = ComponentFactory.createDefaultComboBox();
    // Each list entry is a map of strings: name, type, extension, classid, codebase,
    // allowCustomParams and urlParam. A missing key gives null for that field.
    final List<? extends Map> types = config.getList("mediaSettings.multimedia.types");
    for (Map<?, ?> type : types) {
      // The combo's model selects the first item added when nothing is selected yet, so the first
      // configured type becomes the initial selection.
      final MediaType mediaType = new MediaType((String) type.get("name"), (String) type.get("type"),
                                                (String) type.get("extension"), (String) type.get("classid"),
                                                (String) type.get("codebase"));
      typeBox.addItem(mediaType);
      // Allowed parameter names are looked up by the type's name. Entries without a name key are
      // skipped, and the type is then left with an empty list.
      if (type.get("name") != null) {
        for (Object param : config.getListWithName("mediaSettings.multimedia.types.type", (String) type.get("name"))) {
          final String paramName = (String) ((Map<?, ?>) param).get("name");
          if (paramName != null) {
            mediaType.allowedParamNames.add(paramName);
          }
        }
      }
      // Only the exact string "false" turns custom parameter names off. A missing value or any
      // other value keeps the default of true.
      if ("false".equals(type.get("allowCustomParams"))) {
        mediaType.allowCustomParams = false;
      }

      mediaType.urlParam = (String) type.get("urlParam");
    }
    // Copying classid and codebase overwrites anything typed into those fields whenever the
    // selection changes. applyType runs before selectedType is updated, because it needs the
    // previous type to remove that type's URL row.
    typeBox.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        final Object selectedItem = typeBox.getSelectedItem();
        if (selectedItem instanceof MediaType) {
          final MediaType mediaType = (MediaType) selectedItem;
          classIdField.setText(mediaType.classId);
          codeBaseField.setText(mediaType.codeBase);
          applyType(mediaType);
          selectedType = mediaType;
        } else {
          selectedType = null;
        }
      }
    });

    JButton confirm = ComponentFactory.createButton(Languages.getString(200));
    JButton cancel = ComponentFactory.createButton(Languages.getString(29));
    buttonPanel = ComponentFactory.createButtonPanel(confirm, cancel, VersionInfoHolder.versionInfo);
    // Disposing the modal dialog ends the blocking setVisible call. The caller then reads the
    // result through isConfirmed.
    confirm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        confirmed = true;
        dispose();
      }
    });

    final ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        confirmed = false;
        dispose();
      }
    };

    cancel.addActionListener(cancelListener);
    ComponentFactory.initDialog(this, cancelListener);

    // The combo listener was added after the items, so the initial selection never fired it. This
    // block applies the first type by hand. The cast holds because only MediaType items have been
    // added so far. The combo is empty, and the block is skipped, when the config lists no types.
    MediaType mediaType = (MediaType) typeBox.getSelectedItem();
    if (mediaType != null) {
      classIdField.setText(mediaType.classId);
      codeBaseField.setText(mediaType.codeBase);
      applyType(mediaType);
      selectedType = mediaType;
    }

    // Layout: the type label and combo on the first row, the tabs below them taking all spare
    // space, and the button panel on the last row, aligned to the end.
    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    GridBagConstraints constraints;
    constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.insets.top = 20;
    constraints.insets.left = 20;
    constraints.insets.right = 4;
    contentPane.add(typeLabel, constraints);
    DialogLayout.addLastInRow(constraints, contentPane, typeBox);
    constraints.gridheight = GridBagConstraints.RELATIVE;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets.top = 10;
    constraints.insets.left = 20;
    constraints.insets.bottom = 12;
    contentPane.add(tabs, constraints);
    constraints.gridheight = GridBagConstraints.REMAINDER;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.LINE_END;
    constraints.fill = GridBagConstraints.NONE;
    constraints.insets.top = 0;
    constraints.insets.bottom = 20;
    DialogLayout.addButtonPanel(contentPane, buttonPanel, constraints);

    // The minimum size is set before pack, so the packed size is never below 600 by 400. The
    // dialog is also not resizable.
    setMinimumSize(new Dimension(600, 400));
    setResizable(false);
    confirm.setDefaultCapable(true);
    getRootPane().setDefaultButton(confirm);
    pack();
    ComponentFactory.centreDialog(this);
  }

  /**
   * Switches the parameter table from the previous type to this one. It commits any open cell
   * edit, removes the first row named with the previous type's URL parameter, rebuilds the name
   * choices, and adds or updates this type's URL row. For example, going from urlParam "src" to
   * "movie" removes ("src", url) and adds ("movie", url).
   */
  protected final void applyType(MediaType mediaType) {
    if (paramTable.getCellEditor() != null) {
      paramTable.getCellEditor().stopCellEditing();
    }
    if (selectedType != null && selectedType.urlParam != null) {
      for (int i = 0; i < paramModel.getRowCount(); i++) {
        if (selectedType.urlParam.equals(paramModel.getValueAt(i, 0))) {
          paramModel.removeRow(i);
          break;
        }
      }
    }
    paramNameBox.setEditable(mediaType.allowCustomParams);
    // The shared model is cleared, not replaced, so the cell editor keeps using it. With an empty
    // allowed list and custom names allowed, the user can only type names.
    paramNameModel.removeAllElements();
    for (String allowedParamName : mediaType.allowedParamNames) {
      paramNameModel.addElement(allowedParamName);
    }
    updateUrlParam();
  }

  /**
   * Sets the shared constraints for a left-column label: one cell wide, no horizontal weight,
   * insets of 10 on the left and 4 on the right. The top and bottom insets stay as the caller left
   * them.
   */
  private static void addLabel(JPanel panel,
                               GridBagConstraints dataConstraints,
                               Component labelField) {
    dataConstraints.gridwidth = 1;
    dataConstraints.weightx = 0.0;
    dataConstraints.anchor = GridBagConstraints.LINE_START;
    dataConstraints.fill = GridBagConstraints.NONE;
    dataConstraints.insets.left = 10;
    dataConstraints.insets.right = 4;
    panel.add(labelField, dataConstraints);
  }

  /**
   * Sets the shared constraints for a field that ends the row: it takes all horizontal weight and
   * fill, with no left inset and 10 on the right. The changes stay in the constraints, so the next
   * addLabel must reset them, as it does.
   */
  private static void addField(JPanel panel,
                               GridBagConstraints dataConstraints,
                               Component dataField) {
    dataConstraints.gridwidth = GridBagConstraints.REMAINDER;
    dataConstraints.weightx = 1.0;
    dataConstraints.anchor = GridBagConstraints.CENTER;
    dataConstraints.fill = GridBagConstraints.HORIZONTAL;
    dataConstraints.insets.left = 0;
    dataConstraints.insets.right = 10;
    panel.add(dataField, dataConstraints);
  }

  /**
   * Runs on each data field edit and from applyType. When the selected type names a URL parameter,
   * it writes the data text into the first row with that name, or appends that row if none exists.
   * Types without urlParam, and selections that are not a MediaType, leave the table as it is.
   */
  protected final void updateUrlParam() {
    Object selectedItem = typeBox.getSelectedItem();
    if (selectedItem instanceof MediaType) {
      MediaType mediaType = (MediaType) selectedItem;
      if (mediaType.urlParam != null) {
        boolean found = false;
        for (int i = 0; i < paramModel.getRowCount(); i++) {
          if (mediaType.urlParam.equals(paramModel.getValueAt(i, 0))) {
            found = true;
            paramModel.setValueAt(dataField.getText(), i, 1);
            break;
          }
        }
        if (!found) {
          paramModel.addRow(new Object[]{mediaType.urlParam, dataField.getText()});
        }

      }
    }
  }

  /**
   * bringToFront runs before super.setVisible, because for a modal dialog the super call blocks
   * until the dialog is disposed.
   */
  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      SwingUtil.bringToFront(this);
    }
    super.setVisible(visible);
  }

  /**
   * One configured media type. The final fields come from the constructor, while
   * allowCustomParams, allowedParamNames and urlParam are filled in by buildComponents after
   * construction.
   */
  public static final class MediaType {
    private String typeName;
    public final String type;
    public final String extension;
    public final String classId;
    public final String codeBase;
    public boolean allowCustomParams = true;
    public final List<String> allowedParamNames = new ArrayList<String>();
    public String urlParam;

    public MediaType(String typeName, String type, String extension, String classId, String codeBase) {
      this.typeName = typeName;
      this.type = type;
      this.extension = extension;
      this.classId = classId;
      this.codeBase = codeBase;
    }

    /**
     * The combo shows this text for each entry, so the display name is the configured "name" and
     * may be null.
     */
    @Override
    public final String toString() {
      return typeName;
    }
  }

}

/*
 * Shows a modal dialog for editing the attributes and parameters of an HTML object element, and
 * converts between its fields and a map keyed by HTML.Attribute constants plus HTML.Tag.PARAM.
 * Callers build it, may fill it with setProperties, show it, then check okay() and read
 * getProperties(). Listeners tie the type combo box, the URL field and the parameter table
 * together. Typing a URL whose extension matches a configured type selects that type, and
 * selecting a predefined type copies its class ID and codebase and resets the parameter name
 * suggestions. Each URL change rewrites the parameter row that the type names as its urlParam, and
 * _lastType holds the type whose URL row is in the table so that a type switch can remove it.
 */
package com.lorvoria.editlive.java2.editor.object;

import org.apache.commons.httpclient.Header;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.webdav.WebdavResource;
import com.lorvoria.apache.webdav.lib.WebdavSession;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.webdav.WebDAVBrowser;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.AlignmentComboBox;
import com.lorvoria.editlive.util.gui.ButtonPanel;
import com.lorvoria.editlive.util.gui.DialogLayoutUtils;
import com.lorvoria.editlive.util.gui.SpecSizePanel;
import com.lorvoria.uitoolkit.JComponentFactory;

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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.html.HTML;

/** Allows the user to edit the properties of an object element. */
public class ObjectProperties extends JDialog {

	private static final Log log = LogFactory.getLog(ObjectProperties.class);

	/**
	 * Each ID is both a card name in _switchPanel and the action command of the matching location
	 * button, so the button listener can show the card directly.
	 */
	private static final String LOCAL_FILE_ID = "localFile";
	private static final String WEBDAV_ID = "webdav";

	private EditorCommandHandler _edCommand;

	private JComboBox _type;
	private JTextField _url;
	private CardLayout _switchLayout;
	private JPanel _switchPanel;
	private SpecSizePanel _widthPanel;
	private SpecSizePanel _heightPanel;
	private JTextField _border;
	private JComboBox _alignment;
	private JTextField _alt;
	private JTable _params;
	private DefaultTableModel _paramsModel;
	private JComboBox _paramNameEditor;
	/**
	 * Holds the parameter name suggestions for the current predefined type; updateParams empties
	 * and refills it, and the name column's combo editor reads from it.
	 */
	private final DefaultComboBoxModel _paramNameEditorModel = new DefaultComboBoxModel();

	private JTextField _name;
	private JTextField _classID;
	private JTextField _codetype;
	private JTextField _codebase;
	private JTextField _archive;
	private JTextField _standby;
	/**
	 * Set true only by the OK button; Cancel and Escape set it false, and it stays false if the
	 * dialog is closed any other way.
	 */
	private boolean _okay;
	/**
	 * The predefined type whose URL parameter row was last added; null once a typed,
	 * non-predefined entry is selected, in which case the next switch removes no row.
	 */
	private PredefinedType _lastType;

	/**
	 * Both constructors create a modal dialog and differ only in the owner type.
	 */
	public ObjectProperties(Dialog parent, EditorCommandHandler edCommand, boolean insertMode) {
		super(parent, Languages.getString(1139), true);
		init(edCommand, insertMode);
	}

	public ObjectProperties(Frame parent, EditorCommandHandler edCommand, boolean insertMode) {
		super(parent, Languages.getString(1139), true);
		init(edCommand, insertMode);
	}

	/**
	 * Reports whether the dialog was closed with OK; read it after the modal show returns.
	 */
	public boolean okay() {
		return _okay;
	}

	/**
	 * Type, alignment, width and height are always put, even when null; the other text fields are
	 * put only when non-empty, so a blank field leaves its attribute out. A PredefinedType
	 * contributes its type string, while a typed entry is stored as entered.
	 */
	public Map getProperties() {
		Map props = new HashMap();

		Object typeObj = _type.getSelectedItem();

		if (typeObj instanceof PredefinedType) {
			props.put(HTML.Attribute.TYPE, ((PredefinedType)typeObj).type);
		} else {
			props.put(HTML.Attribute.TYPE, typeObj);
		}
		props.put(HTML.Attribute.ALIGN, _alignment.getSelectedItem());

		if (_alt.getText().length() != 0)
			props.put(HTML.Attribute.ALT, _alt.getText());
		if (_archive.getText().length() != 0)
			props.put(HTML.Attribute.ARCHIVE, _archive.getText());
		if (_border.getText().length() != 0)
			props.put(HTML.Attribute.BORDER, _border.getText());
		if (_classID.getText().length() != 0)
			props.put(HTML.Attribute.CLASSID, _classID.getText());
		if (_codebase.getText().length() != 0)
			props.put(HTML.Attribute.CODEBASE, _codebase.getText());
		if (_codetype.getText().length() != 0)
			props.put(HTML.Attribute.CODETYPE, _codetype.getText());

		props.put(HTML.Attribute.HEIGHT, _heightPanel.getSizeValue());

		if (_name.getText().length() != 0)
			props.put(HTML.Attribute.NAME, _name.getText());
		if (_standby.getText().length() != 0)
			props.put(HTML.Attribute.STANDBY, _standby.getText());
		if (_url.getText().length() != 0)
			props.put(HTML.Attribute.DATA, _url.getText());

		props.put(HTML.Attribute.WIDTH, _widthPanel.getSizeValue());

		// Ending any active cell edit first commits the text still in the editor into the model;
		// without it the value being typed would be lost.
		if (_params.getCellEditor() != null) {
			_params.getCellEditor().stopCellEditing();
		}
		// Names become map keys, so two rows with the same name keep only the later row's value,
		// and an added but unedited row yields an empty-string key.
		Map params = new HashMap();
		for (int i = 0; i < _paramsModel.getRowCount(); i++) {
			params.put(_paramsModel.getValueAt(i, 0), _paramsModel.getValueAt(i, 1));
		}
		props.put(HTML.Tag.PARAM, params);

		return props;
	}

	/**
	 * Expects the map to hold a Map under HTML.Tag.PARAM, since its entries are read without a
	 * null check. Rows from the map are appended to whatever rows the table already holds.
	 */
	public void setProperties(Map map) {
		String type = getAsString(map.get(HTML.Attribute.TYPE));
		// The combo box is editable, so an unlisted type string is kept as typed. It is replaced
		// below only by a predefined type whose type matches case-insensitively. Each selection
		// fires the action listener, which overwrites the class ID and codebase; the stored values
		// are set afterwards, so they win. The URL param row of the type selected so far is
		// removed first, because selecting the raw string clears the last type.
		if (_lastType != null && _lastType.urlParam != null) {
			for (int i = 0; i < _paramsModel.getRowCount(); i++) {
				if (_lastType.urlParam.equals(_paramsModel.getValueAt(i, 0))) {
					_paramsModel.removeRow(i);
					break;
				}
			}
		}
		_type.setSelectedItem(type);
		// get the "predefined" type, if applicable.
		for (int i = 0; i < _type.getItemCount(); i++) {
			Object item = _type.getItemAt(i);
			if (item instanceof PredefinedType) {
				PredefinedType predef = (PredefinedType)item;
				// A predefined type with a null type string is skipped; matching ignores case, so
				// a stored "VIDEO/MP4" selects a predefined "video/mp4".
				if (predef.type != null && predef.type.equalsIgnoreCase(type)) {
					_type.setSelectedItem(predef);
					break;
				}
			}
		}
		// Setting the URL fires the listeners on _url, which may select a predefined type by
		// extension and overwrite the class ID and codebase; those two fields are set after the
		// URL so the stored values are kept.
		_url.setText(getAsString(map.get(HTML.Attribute.DATA)));
		_alignment.setSelectedItem(getAsString(map.get(HTML.Attribute.ALIGN)));
		_alt.setText(getAsString(map.get(HTML.Attribute.ALT)));
		_archive.setText(getAsString(map.get(HTML.Attribute.ARCHIVE)));
		_border.setText(getAsString(map.get(HTML.Attribute.BORDER)));
		_classID.setText(getAsString(map.get(HTML.Attribute.CLASSID)));
		_codebase.setText(getAsString(map.get(HTML.Attribute.CODEBASE)));
		_codetype.setText(getAsString(map.get(HTML.Attribute.CODETYPE)));
		_heightPanel.setSizeValue(getAsString(map.get(HTML.Attribute.HEIGHT)));
		_name.setText(getAsString(map.get(HTML.Attribute.NAME)));
		_standby.setText(getAsString(map.get(HTML.Attribute.STANDBY)));
		_widthPanel.setSizeValue(getAsString(map.get(HTML.Attribute.WIDTH)));

		Map params = (Map)map.get(HTML.Tag.PARAM);
		for (Object e : params.entrySet()) {
			Object value = ((Map.Entry)e).getValue();
			_paramsModel.addRow(new Object[] {((Map.Entry)e).getKey(), value});
		}

		// This final updateParams removes the first row named by the selected type's urlParam,
		// then updates the next such row from the URL text or appends one, and loads that type's
		// name suggestions.
		if (_type.getSelectedItem() instanceof PredefinedType) {
			updateParams((PredefinedType)_type.getSelectedItem());
		}
	}

	/**
	 * Null stays null, so the text setters receive null rather than the string "null".
	 */
	private String getAsString(Object obj) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * The four panels are built before any listener is attached, because the listeners and the
	 * type setup below use _url, _params, _classID and _codebase, which those builders create.
	 */
	private void init(EditorCommandHandler edCommand, boolean insertMode) {

		_edCommand = edCommand;
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(Languages.getString(1137), createLocationPanel());
		tabs.addTab(Languages.getString(1147), createPropertiesPanel());
		tabs.addTab(Languages.getString(1148), createParamsPanel());
		tabs.addTab(Languages.getString(1155), createAdvancedPanel());

		// If it's not insert mode goto the "properties" tab.
		if (!insertMode) {
			// Index 1 is the properties tab, the second one added above.
			tabs.setSelectedIndex(1);
		}


		// Selects the first predefined type, in list order, whose extension the URL ends with
		// after a dot; for example a URL ending in "clip.swf" picks a type with extension "swf".
		// The match is case-sensitive, and no match leaves the selection unchanged.
		_url.getDocument().addDocumentListener(new DocumentListener() {
			private void changeMade() {
				String url = _url.getText();
				for (int i = 0; i < _type.getItemCount(); i++) {
					Object item = _type.getItemAt(i);
					if (item instanceof PredefinedType) {
						PredefinedType type = (PredefinedType)item;
						if (url.endsWith('.' + type.extension)) {
							_type.setSelectedItem(item);
							return;
						}
					}
				}
			}
			public void changedUpdate(DocumentEvent e) {
				changeMade();
			}

			public void insertUpdate(DocumentEvent e) {
				changeMade();
			}

			public void removeUpdate(DocumentEvent e) {
				changeMade();
			}
		});

		JLabel typeLabel = new JLabel(Languages.getString(1138));

		_type = new JComboBox();
		// Each configured type map supplies name, type, extension, classid and codebase; its
		// parameter names are looked up by the type's name, so a type without a name gets no
		// suggestions.
		Collection types = _edCommand.getConfig().getList("mediaSettings.multimedia.types");
		for (Object typeDefObj : types) {
			Map typeDef = (Map)typeDefObj;
			PredefinedType type = new PredefinedType(
				(String)typeDef.get("name"),
				(String)typeDef.get("type"),
				(String)typeDef.get("extension"),
				(String)typeDef.get("classid"),
				(String)typeDef.get("codebase")
			);

			_type.addItem(type);

			// Get the params.
			if (typeDef.get("name") != null) {
				Collection params = _edCommand.getConfig().getListWithName("mediaSettings.multimedia.types.type", (String)typeDef.get("name"));
				for (Object paramObj : params) {
					Map param = (Map)paramObj;
					String paramName = (String)param.get("name");
					if (paramName != null)
						type.params.add(paramName);
				}
			}

			// Only allow custom params if not explicitly set otherwise.
			if ("false".equals(typeDef.get("allowCustomParams"))) {
				type.allowOtherParams = false;
			}

			// Get the param that will be automatically updated as the URL is modified.
			type.urlParam = (String)typeDef.get("urlParam");
		}
		// Making the combo editable lets the user type a type that is not in the list, which
		// getProperties then stores as typed.
		_type.setEditable(true);

		// updateParams runs before _lastType is replaced so it can still find and remove the
		// previous type's URL row. Selecting a predefined type overwrites any class ID and
		// codebase the user typed.
		_type.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object obj = _type.getSelectedItem();
				if (obj instanceof PredefinedType) {
					PredefinedType type = (PredefinedType)obj;
					_classID.setText(type.classid);
					_codebase.setText(type.codebase);
					updateParams(type);
					_lastType = type;
				} else {
					_lastType = null;
				}
			}
		});
		JButton ok = new JButton(Languages.getString(200));
		JButton cancel = new JButton(Languages.getString(29));
		JPanel buttonPanel = JComponentFactory.createButtonPanel(ok, cancel);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_okay = true;
				dispose();
			}
		});

		ActionListener cancelListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_okay = false;
				dispose();
			}
		};

		cancel.addActionListener(cancelListener);
		// Escape runs the same listener as Cancel.
		JComponentFactory.registerEscape(this, cancelListener);

		// The combo box selects its first added item, so this is the first configured type, or
		// null when none are configured; the cast holds because only PredefinedType items were
		// added. It sets the initial fields the same way the action listener does.
		PredefinedType type = (PredefinedType)_type.getSelectedItem();
		if (type != null) {
			_classID.setText(type.classid);
			_codebase.setText(type.codebase);
			updateParams(type);
			_lastType = type;
		}

		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets.top = 20;
		gbc.insets.left = 20;
		gbc.insets.right = 4;
		contentPane.add(typeLabel, gbc);

		DialogLayoutUtils.layoutX1WidthRemainderAnchorCenterFillHorizontalLeft0Right20(gbc, contentPane, _type);

		// The tabs take all extra vertical space, leaving the type row and the button row at their
		// natural height.
		gbc.gridheight = GridBagConstraints.RELATIVE;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;

		gbc.insets.top = 10;
		gbc.insets.left = 20;
		gbc.insets.bottom = 12;

		contentPane.add(tabs, gbc);

		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.top = 0;
		gbc.insets.bottom = 20;

		DialogLayoutUtils.layoutButtonPanel(contentPane, buttonPanel, gbc);

		setResizable(false);

		ok.setDefaultCapable(true);
		// Enter activates OK through the default button.
		getRootPane().setDefaultButton(ok);

		pack();

		JComponentFactory.positionDialog(this);
	}

	/**
	 * Called on each switch to a predefined type. Any active cell edit is committed first so an
	 * open editor does not write its value into a row that has shifted or been removed.
	 */
	protected void updateParams(PredefinedType type) {
		if (_params.getCellEditor()  != null) {
			_params.getCellEditor().stopCellEditing();
		}
		if (_lastType != null && _lastType.urlParam != null) {
			for (int i = 0; i < _paramsModel.getRowCount(); i++) {
				if (_lastType.urlParam.equals(_paramsModel.getValueAt(i, 0))) {
					_paramsModel.removeRow(i);
					break;
				}
			}
		}
		// The name editor accepts free text only if the type allows other parameters; otherwise
		// names are limited to the suggestions.
		_paramNameEditor.setEditable(type.allowOtherParams);
		_paramNameEditorModel.removeAllElements();

		for (Object param : type.params) {
			_paramNameEditorModel.addElement(param);
		}
		// updateURLParam works from the combo's current selection, not from the argument, and adds
		// the URL row for that type.
		updateURLParam();
	}

	/**
	 * Lays out one label and field pair per row; the standby row gets all vertical weight and a
	 * north-west anchor so the rows stay packed at the top.
	 */
	protected JComponent createAdvancedPanel() {
		JPanel panel = new JPanel();

		JLabel nameLabel = new JLabel(Languages.getString(1149));
		JLabel classIDLabel = new JLabel(Languages.getString(1150));
		JLabel codetypeLabel = new JLabel(Languages.getString(1151));
		JLabel codebaseLabel = new JLabel(Languages.getString(1152));
		JLabel archiveLabel = new JLabel(Languages.getString(1153));
		JLabel standbyLabel = new JLabel(Languages.getString(1154));

		_name = JComponentFactory.createTextField();
		_classID = JComponentFactory.createTextField();
		_codetype = JComponentFactory.createTextField();
		_codebase = JComponentFactory.createTextField();
		_archive = JComponentFactory.createTextField();
		_standby = JComponentFactory.createTextField();

		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets.top = 10;
		gbc.insets.left = 10;
		gbc.insets.right = 4;
		panel.add(nameLabel, gbc);

		centerComponentLayoutWithRemainder(panel, gbc, _name);

		// The rows after the first use a smaller top gap; the helpers below leave insets.top
		// alone, so this value carries through to them.
		gbc.insets.top = 6;

		westComponentLayout(panel, gbc, classIDLabel);

		centerComponentLayoutWithRemainder(panel, gbc, _classID);

		westComponentLayout(panel, gbc, codetypeLabel);

		centerComponentLayoutWithRemainder(panel, gbc, _codetype);

		westComponentLayout(panel, gbc, codebaseLabel);

		centerComponentLayoutWithRemainder(panel, gbc, _codebase);

		westComponentLayout(panel, gbc, archiveLabel);

		centerComponentLayoutWithRemainder(panel, gbc, _archive);

		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.left = 10;
		gbc.insets.bottom = 10;
		gbc.insets.right = 4;
		panel.add(standbyLabel, gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.left = 0;
		gbc.insets.right = 10;
		panel.add(_standby, gbc);

		return panel;
	}

	/**
	 * Both helpers change the shared constraints in place, so every later add in the caller
	 * inherits whatever they set.
	 */
	private void westComponentLayout(JPanel panel, GridBagConstraints gbc, Component component) {
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.left = 10;
		gbc.insets.right = 4;
		panel.add(component, gbc);
	}

	private void centerComponentLayoutWithRemainder(JPanel panel, GridBagConstraints gbc, Component component) {
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.left = 0;
		gbc.insets.right = 10;
		panel.add(component, gbc);
	}

	protected JComponent createParamsPanel() {
		JPanel panel = new JPanel();
		JButton add = new JButton(Languages.getString(1052));
		JButton remove = new JButton(Languages.getString(844));
		_paramsModel = new DefaultTableModel(new String[] {Languages.getString(114), Languages.getString(300)}, 0);
		_params = new JTable(_paramsModel);
		_params.setRowSelectionAllowed(true);
		_params.setColumnSelectionAllowed(false);
		_params.setCellSelectionEnabled(false);
		_params.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_paramNameEditor = new JComboBox(_paramNameEditorModel);
		_paramNameEditor.setEditable(true);
		// Only the name column gets the combo editor; the value column keeps the table's default
		// text editor.
		_params.getColumn(_paramsModel.getColumnName(0)).setCellEditor(new DefaultCellEditor(_paramNameEditor));
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// New rows start with an empty name and value; getProperties still writes them
				// out.
				_paramsModel.addRow(new String[] {"", ""});
			}
		});
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both editors are cancelled before removal so an open editor cannot write its
				// value into the row that moves into the removed row's place. Nothing happens when
				// no row is selected.
				if (_params.getSelectedRow() >= 0) {
					_params.getCellEditor(_params.getSelectedRow(), 0).cancelCellEditing();
					_params.getCellEditor(_params.getSelectedRow(), 1).cancelCellEditing();

					_paramsModel.removeRow(_params.getSelectedRow());
				}
			}
		});

		JScrollPane paramScroll = new JScrollPane(_params,
												  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
												  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// A zero preferred size keeps the table's row count from setting the dialog size; the
		// scroll pane fills the space the layout gives it.
		paramScroll.setPreferredSize(new Dimension(0, 0));

		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 10;
		gbc.insets.left = 10;
		gbc.insets.bottom = 10;
		gbc.insets.right = 6;
		// The table spans every row on the left; the buttons stack in the right column, and the
		// remove button takes the spare height with a north anchor so both buttons stay at the
		// top.
		panel.add(paramScroll, gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.left = 0;
		gbc.insets.bottom = 6;
		gbc.insets.right = 10;
		panel.add(add, gbc);

		gbc.gridwidth = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.insets.top = 0;
		gbc.insets.bottom = 0;
		panel.add(remove, gbc);

		return panel;
	}

	/**
	 * Width and height sit on one line pushed apart by glue; border, alignment and alt text
	 * follow, with the alt row taking the spare height.
	 */
	protected JComponent createPropertiesPanel() {
		JPanel panel = new JPanel();
		_widthPanel = new SpecSizePanel(Languages.getString(230));
		_heightPanel = new SpecSizePanel(Languages.getString(228));
		Box sizePanel = Box.createHorizontalBox();
		sizePanel.add(_widthPanel);
		sizePanel.add(Box.createHorizontalGlue());
		sizePanel.add(_heightPanel);


		JLabel borderLabel = new JLabel(Languages.getString(24));
		JLabel alignmentLabel = new JLabel(Languages.getString(15));
		JLabel altLabel = new JLabel(Languages.getString(1157));
		_border = JComponentFactory.createTextField(5);
		_border.setDocument(new WholeNumberDocument());
		_alt = JComponentFactory.createTextField();
		_alignment = new AlignmentComboBox(true);

		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 16;
		gbc.insets.left = 10;
		gbc.insets.right = 10;
		panel.add(sizePanel, gbc);

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.right = 4;
		panel.add(borderLabel, gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.left = 0;
		gbc.insets.right = 10;
		panel.add(_border, gbc);

		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.left = 10;
		gbc.insets.right = 4;
		panel.add(alignmentLabel, gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.left = 0;
		gbc.insets.right = 10;
		panel.add(_alignment, gbc);

		gbc.gridwidth = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.left = 10;
		gbc.insets.bottom = 10;
		gbc.insets.right = 4;
		panel.add(altLabel, gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.left = 0;
		gbc.insets.right = 10;
		panel.add(_alt, gbc);

		return panel;
	}

	/**
	 * Keeps one parameter row equal to the URL when the selected item is a predefined type with a
	 * urlParam; for example urlParam "movie" and URL "a.swf" give the row ("movie", "a.swf"). Only
	 * the first row with that name is updated, and a row is appended if none exists. A typed,
	 * non-predefined type leaves the table alone.
	 */
	protected void updateURLParam() {
		Object obj = _type.getSelectedItem();
		if (obj instanceof PredefinedType) {
			PredefinedType type = (PredefinedType)obj;
			if (type.urlParam != null) {
				boolean found = false;
				for (int i = 0; i < _paramsModel.getRowCount(); i++) {
					if (type.urlParam.equals(_paramsModel.getValueAt(i, 0))) {
						found = true;
						_paramsModel.setValueAt(_url.getText(), i, 1);
						break;
					}
				}
				if (!found) {
					_paramsModel.addRow(new Object[] {type.urlParam, _url.getText()});
				}
			}
		}
	}

	/**
	 * The left column holds the source buttons, the centre shows the chosen source card, and the
	 * URL field sits under the card.
	 */
	private JComponent createLocationPanel() {
		JPanel panel = new JPanel();
		_url = JComponentFactory.createTextField();
		// Every change to the URL, whether typed, picked from a file or chosen in the WebDAV
		// listing, rewrites the URL parameter row.
		_url.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				updateURLParam();
			}

			public void insertUpdate(DocumentEvent e) {
				updateURLParam();
			}

			public void removeUpdate(DocumentEvent e) {
				updateURLParam();
			}
		});

		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The action command is the ID passed to addButton, which equals the card name, so
				// the matching card is shown.
				_switchLayout.show(_switchPanel, e.getActionCommand());
			}
		});

		buttonPanel.addButton(LOCAL_FILE_ID, Languages.getString(1140), new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/my_computer_32.png")));
		_switchLayout = new CardLayout();
		_switchPanel = new JPanel(_switchLayout);
		_switchPanel.add(createLocalFilePanel(), LOCAL_FILE_ID);

		// if repositories have been provided, display them.
		WebDavRepositoryLoader repositoryLoader = new WebDavRepositoryLoader(_edCommand.getConfig(), "mediaSettings.multimedia.webdav", _edCommand.getPageURL());
		// The WebDAV card is added before its button, so if building it throws, neither is added
		// and only the local file source remains.
		if (repositoryLoader.hasRepositories()) {
			try {
				_switchPanel.add(createWebdavPanel(repositoryLoader), WEBDAV_ID);
				buttonPanel.addButton(WEBDAV_ID, Languages.getString(1141), new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/web_dav_32.png")));
			} catch (Exception e) {
				log.error("Failed to create webdav panel.  Ensure webdav was enabled in the javascript.", e);
			}
		}

		// Keeps the button column from shrinking below its preferred size when space is tight.
		buttonPanel.setMinimumSize(buttonPanel.getPreferredSize());
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets.top = 10;
		gbc.insets.left = 10;
		gbc.insets.bottom = 10;
		gbc.insets.right = 10;
		panel.add(buttonPanel, gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.RELATIVE;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.left = 0;
		gbc.insets.bottom = 0;
		panel.add(_switchPanel, gbc);

		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 6;
		gbc.insets.bottom = 10;
		panel.add(_url, gbc);

		return panel;
	}

	/**
	 * Shows a blocking file chooser; getFile is null when the user cancels, and the URL is then
	 * left as it was. A chosen file becomes a file URL in the URL field, which in turn drives the
	 * type detection and URL row listeners.
	 */
	protected Component createLocalFilePanel() {
		Box localPanel = Box.createVerticalBox();
		localPanel.add(new JLabel("<html><body>" + Languages.getString(1142)));
		JButton browse = new JButton(Languages.getString(28));
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FileDialog dialog = new FileDialog(JOptionPane.getFrameForComponent(ObjectProperties.this),
												   "",
												   FileDialog.LOAD);
				dialog.show();
				if (dialog.getFile() != null) {
					File file = new File(dialog.getDirectory(), dialog.getFile());
					try {
						_url.setText(file.toURL().toString());
					} catch (MalformedURLException ex) {
						log.error("Failed to create an URL for: " + file, ex);
					}
				}
			}
		});
		localPanel.add(browse);
		return localPanel;
	}

	/**
	 * Sets the static HTTP client and extra request header of the WebDAV classes, so these
	 * settings are shared beyond this dialog. Picking an entry copies its URL into the URL field,
	 * and the connection is made only when the browser is shown, so nothing is fetched unless the
	 * WebDAV card is opened.
	 */
	protected JComponent createWebdavPanel(WebDavRepositoryLoader repositoryLoader) {
		WebdavSession.client = EditorCommandHandler.getHttpClient();
		WebdavResource._extraHeader = new Header("Lorvoria-Dialog", "object");
		final WebDAVBrowser browser = new WebDAVBrowser("", null, null, null, null);
		browser.setName("WebDAVBrowser");
		browser.setListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				_url.setText(browser.getSelectedURL());
			}
		});

		repositoryLoader.load(browser);

		browser.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				browser.connect();
			}
		});

		return browser;
	}

	/**
	 * One configured media type; toString returns the display name so the combo box shows it.
	 * params holds the suggested parameter names, allowOtherParams controls whether the name
	 * editor accepts other names, and urlParam names the parameter kept equal to the URL.
	 */
	protected static class PredefinedType {
		public final String displayName;
		public final String type;
		public final String extension;
		public final String classid;
		public final String codebase;

		public boolean allowOtherParams = true;
		public final List params = new ArrayList();
		public String urlParam;

		public PredefinedType(String displayName, String type, String extension, String classid, String codebase) {
			this.displayName = displayName;
			this.type = type;
			this.extension = extension;
			this.classid = classid;
			this.codebase = codebase;
		}

		public String toString() {
			return displayName;
		}

	}
}

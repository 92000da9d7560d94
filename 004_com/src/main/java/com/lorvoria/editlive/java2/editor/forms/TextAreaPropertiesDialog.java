/*
 * Shows a dialog for editing a form text area's name, rows, columns, tab index and initial value.
 * The constructor lays the controls out in a GridBagLayout, packs and positions the dialog, and
 * only then copies entries from the caller's settings map into the fields. After the dialog
 * closes, callers check isOk and call getSettings. That method writes the field values back into
 * the same map and rewrites the PlainDocument stored under StyleConstants.ModelAttribute. An empty
 * numeric field is stored as a key mapped to null rather than removed.
 */
package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.DialogLayoutUtils;
import com.lorvoria.editlive.util.gui.DialogSettingsUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class TextAreaPropertiesDialog extends JDialog {

	private final JLabel lblName = new JLabel(Languages.getString(1267));
	private final JTextField jtextName = JComponentFactory.createTextField();
	private final JLabel lblValue = new JLabel(Languages.getString(1275));
	private final JTextArea jtextValue = JComponentFactory.createTextArea(4, 25);
	private final JScrollPane jscrollValue = new JScrollPane(jtextValue, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	private final JLabel lblTabIndex = new JLabel(Languages.getString(1277));
	private final JTextField jtextTabIndex = JComponentFactory.createTextField();
    private final JLabel lblRows = new JLabel(Languages.getString(119));
	private final JTextField jtextRows = JComponentFactory.createTextField();
	private final JLabel lblCols = new JLabel(Languages.getString(118));
	private final JTextField jtextCols = JComponentFactory.createTextField();
 	/**
 	 * One WholeNumberDocument per numeric field (tab index, rows, columns), because a Swing text
 	 * Document holds the text of a single component and cannot be shared between fields.
 	 */
 	private final WholeNumberDocument wholeNumberDocument1 = new WholeNumberDocument();
	private final WholeNumberDocument wholeNumberDocument2 = new WholeNumberDocument();
	private final WholeNumberDocument wholeNumberDocument3 = new WholeNumberDocument();

	/**
	 * The caller's map itself, kept so that getSettings updates and returns the same instance the
	 * dialog was built from.
	 */
	private Map _settings;
	
    private static final Log log = LogFactory.getLog(TextAreaPropertiesDialog.class);
    
    private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);
	
	public TextAreaPropertiesDialog(Frame owner, Map settings)  {
		super(owner, Languages.getString(1286));
		init(settings);
	}

	private void init(Map settings) {
		setResizable(false);
		
		_settings = settings;
		
		// With line wrapping on, long values break at the area's width, so the horizontal
		// scrollbar policy seldom comes into play.
		jtextValue.setLineWrap(true);
		
		jtextTabIndex.setDocument(wholeNumberDocument1);
		jtextRows.setDocument(wholeNumberDocument2);
		jtextCols.setDocument(wholeNumberDocument3);

		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		// layout first row
		gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
		contentPane.add(lblName, gbc);
        DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(gbc, contentPane, jtextName);
		
		// layout simple dialog rows
		gbc.insets.top = 8;
		DialogLayoutUtils.layoutSimpleDialogRow(gbc, contentPane, lblRows, jtextRows);
		DialogLayoutUtils.layoutSimpleDialogRow(gbc, contentPane, lblCols, jtextCols);		
		DialogLayoutUtils.layoutSimpleDialogRow(gbc, contentPane, lblTabIndex, jtextTabIndex);
		
		// NORTHWEST keeps the label level with the top of the multi-line value area instead of
		// centring it against the area's height. A gridwidth of 1 leaves the rest of the row for
		// the scroll pane.
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.left = 20;
		gbc.insets.right = 0;
		contentPane.add(lblValue, gbc);
	
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.left = 8;
		gbc.insets.right = 20;
		contentPane.add(jscrollValue, gbc);
		
        DialogLayoutUtils.layoutOkCancelPanel(gbc, contentPane, helper.createButtonPanel());
		
        UIUtils.setModalPackAndPosition(this);
        
		// The fields are filled only after the layout is built and packed.
		applySettings(settings);
	}
	
	/**
	 * Only keys present in the map are copied, each shown through toString, so an absent attribute
	 * leaves its field empty.
	 */
	private void applySettings(Map settings) {
		if (settings.containsKey(HTML.Attribute.NAME)) {
			jtextName.setText(settings.get(HTML.Attribute.NAME).toString());
		}
		
		if (settings.containsKey(HTML.Attribute.ROWS)) {
			jtextRows.setText(settings.get(HTML.Attribute.ROWS).toString());
		}
		
		if (settings.containsKey(HTML.Attribute.COLS)) {
			jtextCols.setText(settings.get(HTML.Attribute.COLS).toString());
		}
		
		if (settings.containsKey("tabindex")) {
			jtextTabIndex.setText(settings.get("tabindex").toString());
		}
		
		if (settings.containsKey(StyleConstants.ModelAttribute)) {
			// The initial value is stored as a PlainDocument rather than a string, and its whole
			// text is copied into the area. A read failure is logged and leaves the area empty.
			PlainDocument doc = (PlainDocument)settings.get(StyleConstants.ModelAttribute);
			try {
				jtextValue.setText(doc.getText(0, doc.getLength()));
			} catch (Exception e) {
				log.error("Unable to set initial value.", e);
			}
		}
		
	}
	
	/**
	 * The name is handled by DialogSettingsUtils; the other fields are written here. An empty
	 * rows, cols or tabindex field is stored as a null value, so clearing Rows yields ROWS -> null
	 * while the key stays in the map.
	 */
	public Map getSettings() {
		DialogSettingsUtils.getNameFromField(jtextName, _settings);
		
		if (jtextRows.getText().length() == 0) {
			_settings.put(HTML.Attribute.ROWS, null);
		} else {
			_settings.put(HTML.Attribute.ROWS, jtextRows.getText());
		}
		
		if (jtextCols.getText().length() == 0) {
			_settings.put(HTML.Attribute.COLS, null);
		} else {
			_settings.put(HTML.Attribute.COLS, jtextCols.getText());
		}
		
		if (jtextTabIndex.getText().length() == 0) {
			_settings.put("tabindex", null);
		} else {
			_settings.put("tabindex", jtextTabIndex.getText());
		}

		// The model document's whole content is removed and replaced, so the caller's document
		// changes, not a copy.
		PlainDocument doc = (PlainDocument)_settings.get(StyleConstants.ModelAttribute);
		try {
			// Removing everything and then inserting at offset 0 replaces the whole content. For
			// example, a document holding "abc" with "xy" in the area ends up holding exactly
			// "xy".
			doc.remove(0, doc.getLength());
			doc.insertString(0, jtextValue.getText(), null);
		} catch (Exception e) {
			log.error("Unable to get initial value.", e);
		}
		
		return _settings;
	}
	
	/**
	 * Callers check this before calling getSettings, which changes the caller's map and model
	 * document in place.
	 */
	public boolean isOk() {
		return helper.isOk();
	}	
	
}

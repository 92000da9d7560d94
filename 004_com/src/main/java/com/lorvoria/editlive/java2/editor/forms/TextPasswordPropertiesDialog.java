/*
 * Shows a dialog for text or password form fields, built on
 * FileAndTextPasswordPropertiesDialogBase, which supplies the name, size and tab index fields and
 * the shared _gbc and _settings. init adds a value row between the base's rows and commonLayout.
 * applySettings copies name, size, value and tabindex from _settings into the fields. getSettings
 * writes them back, using null for empty fields.
 */
package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public class TextPasswordPropertiesDialog extends FileAndTextPasswordPropertiesDialogBase  {

	private final JLabel lblValue = new JLabel(Languages.getString(1275));
	final JTextField jtextValue = JComponentFactory.createTextField();

	public TextPasswordPropertiesDialog(Frame owner, Map settings, final String title) {
		super(owner, title);
		init(settings);
	}

	/**
	 * Order matters here: the value row is added after initBase and before commonLayout, so it
	 * sits between whatever each of them places in the grid.
	 */
	private void init(Map settings) {
		initBase(settings);
				
		_gbc.gridwidth = 1;
		_gbc.fill = GridBagConstraints.NONE;
		_gbc.insets.top = 8;
		_gbc.insets.left = 20;
		_gbc.insets.right = 0;
		getContentPane().add(lblValue, _gbc);
		
		_gbc.gridwidth = GridBagConstraints.REMAINDER;
		_gbc.fill = GridBagConstraints.HORIZONTAL;
		_gbc.insets.left = 8;
		_gbc.insets.right = 20;
		getContentPane().add(jtextValue, _gbc);

		commonLayout(settings, _gbc);
	}
	
	/**
	 * The settings parameter is not read; values come from the _settings field, and only keys
	 * present in it change a field.
	 */
	protected void applySettings(Map settings) {
		getFieldValueFromAttribute(_settings, HTML.Attribute.NAME, jtextName);
		getFieldValueFromAttribute(_settings, HTML.Attribute.SIZE, jtextSize);
		getFieldValueFromAttribute(_settings, HTML.Attribute.VALUE, jtextValue);
		getFieldValueFromAttribute(_settings, "tabindex", jtextTabIndex);
	}
	
	private void getFieldValueFromAttribute(final Map map, Object attribute, final JTextField field) {
		if (map.containsKey(attribute)) {
			field.setText(map.get(attribute).toString());
		}
	}
	
	public Map getSettings() {
		setAttributeFromFieldValue(_settings, HTML.Attribute.NAME, jtextName);
		setAttributeFromFieldValue(_settings, HTML.Attribute.SIZE, jtextSize);
		setAttributeFromFieldValue(_settings, HTML.Attribute.VALUE, jtextValue);
		setAttributeFromFieldValue(_settings, "tabindex", jtextTabIndex);
		return _settings;
	}
	
	/**
	 * Empty text becomes a null value under the key, and any other text is stored as typed. For
	 * example, clearing Size puts SIZE -> null.
	 */
	private void setAttributeFromFieldValue(final Map map, final Object attribute, final JTextField field) {
		final String text = field.getText();
		if (text.length() == 0) {
			map.put(attribute, null);
		} else {
			map.put(attribute, text);
		}		
	}
	

}

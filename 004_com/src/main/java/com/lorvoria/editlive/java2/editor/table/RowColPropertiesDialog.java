/*
 * Edits the alignment, size and background of a table row or column, with _isRow choosing which.
 * The constructor builds the controls and sizes the dialog, then selects values from the incoming
 * settings map. getChangedSettings later reads the controls back into a new map keyed by
 * CSS.Attribute. Size input goes through a SizeFieldsController that initGUI creates, so initGUI
 * must run before applySettings. Marker strings, placed in combos and fields when a selection
 * holds differing values, are filtered out or mapped to null on the way back.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.gui.AccessibilityUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.TristateCheckbox;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.html.CSS;

public class RowColPropertiesDialog extends TablePropertiesDialogBase {
    
	/**
	 * True edits a row, so size goes to HEIGHT and the vertical alignment combo is neither laid
	 * out nor read. False edits a column, which uses WIDTH.
	 */
	private final boolean _isRow;

	private final JLabel lblHAlign = new JLabel(Languages.getString(1495));
	private final JComboBox _hAlign = JComponentFactory.createComboBox("_hAlign", lblHAlign);

	private final JLabel lblVAlign = new JLabel(Languages.getString(322));
	private final JComboBox _vAlign = JComponentFactory.createComboBox("_vAlign", lblVAlign);
	
	TristateCheckbox _specSize;
	JTextField _size;
	JComboBox _unit;
	
	/**
	 * Incoming settings, kept so that initGUI can read the background colour keys before
	 * applySettings is called with the same map.
	 */
	private final Map _settings;
	SizeFieldsController sizeFieldsController;

	public RowColPropertiesDialog(Component owner, Map settings, boolean isRow, EditorCommandHandler edComm, LorvoriaHTMLDocument htmlDoc) {
		super(JOptionPane.getFrameForComponent(owner), edComm);
		_htmlDoc = htmlDoc;
		
		_isRow = isRow;

		// Must be assigned before initGUI, which reads it.
		_settings = settings;
		
		initGUI();
		
		pack();
		
		// Runs after initGUI because it selects items that the combos only hold once populated,
		// and it reads through sizeFieldsController, which initGUI creates.
		applySettings(settings);
		JComponentFactory.positionDialog(this);
	}
    
	public Map getChangedSettings() {
		// Builds a fresh map keyed by CSS.Attribute, unlike the incoming map, which uses plain
		// keys such as "align" and "valign".
		Map settings = new HashMap();
        // Rows have no vertical alignment control on screen, so VERTICAL_ALIGN is left out for
        // them.
        if (!_isRow) {
            getVerticalAlignmentChanged(settings);
        }
        getHorizontalAlignmentChanged(settings);
		getSizeChanged(settings);
		getBackgroundColorChanged(settings);
		getBackgroundChanged(settings);		
		return settings;
	}
	
	void getBackgroundChanged(Map settings) {
        // Only state 2 adds an image; the middle state 1, set by applySettings for differing
        // backgrounds, adds nothing. A path a.png becomes url(a.png), the form that removeCSSURL
        // strips on input.
        if (useImage.getState() == 2)
            settings.put(CSS.Attribute.BACKGROUND_IMAGE, "url(" + imageAddress.getText() + ')'); 
    }

	void getBackgroundColorChanged(Map settings) {
		Object selectedColor = getSelectedColor();

		// The selection is stored unless it equals string 51 or 873. These are the same strings
		// used in this dialog as the first combo entry and as the differing-values marker.
		if (!Languages.getString(51).equals(selectedColor) && !Languages.getString(873).equals(selectedColor)) {
			settings.put(CSS.Attribute.BACKGROUND_COLOR, selectedColor);
		}
	}
	
	private void getHorizontalAlignmentChanged(Map settings) {
        String val = null;
        String spec = (String) _hAlign.getSelectedItem();
        // Any other selection, such as the first entry or the marker from applySettings, leaves
        // val null, and that null is still stored under TEXT_ALIGN.
        if (spec.equals(Languages.getString(97)))  // Left
            val = "left";
        else if (spec.equals(Languages.getString(214))) // Right
            val = "right";
        else if (spec.equals(Languages.getString(34)))  // Center
            val = "center";
        settings.put(CSS.Attribute.TEXT_ALIGN, val);
	}

	private void getVerticalAlignmentChanged(Map settings) {
        String val = null;
        String spec = (String) _vAlign.getSelectedItem();
        // As with horizontal alignment, an unmatched selection stores null under VERTICAL_ALIGN.
        if (spec.equals(Languages.getString(249)))
            val = "top";
        else if (spec.equals(Languages.getString(27)))
            val = "bottom";
        else if (spec.equals(Languages.getString(111)))
            val = "middle";
        else if (spec.equals(Languages.getString(321)))
            val = "baseline";
        settings.put(CSS.Attribute.VERTICAL_ALIGN, val);
	}

    void getSizeChanged(Map settings) {
        if (_specSize.isSelected()) {
            // Null when the size text is empty; otherwise the value plus the unit, so 40 and px
            // give 40px.
            String value = sizeFieldsController.getSizeAttribute(); 
            if (_isRow) {
                settings.put(CSS.Attribute.HEIGHT, value);
            } else {
                settings.put(CSS.Attribute.WIDTH, value);
            }
        }
    }

	private void applySettings(Map settings) {
	    // A differing-backgrounds flag puts the image checkbox in its middle state 1 and shows
	    // marker string 873 instead of a path.
	    if (settings.get("differentBackground") != null) {
	        useImage.setState(1);
	        imageAddress.setText(Languages.getString(873));
	    } else if (settings.get("background") != null) {
	        useImage.setSelected(true);
	        imageAddress.setEnabled(true);
	        imageAddress.setEditable(true);
	        imageAddress.setText(StringUtils.removeCSSURL(settings.get("background").toString()));
	    }
	    
        // Marker 873 is added to the combo only here, so it appears only when this flag is
        // present; getHorizontalAlignmentChanged maps it to null.
        if (settings.get("differentAligns") != null) {
			_hAlign.addItem(Languages.getString(873));
			_hAlign.setSelectedItem(Languages.getString(873));
		} else if (settings.get("align") != null) {
			String ha = (String) settings.get("align");
			// Matching ignores case, so CENTER selects the same item as center. An unknown value
			// keeps the first item, which the combo selected when it was filled.
			if (ha.equalsIgnoreCase("left"))
				_hAlign.setSelectedItem(Languages.getString(97));
			else if (ha.equalsIgnoreCase("right"))
				_hAlign.setSelectedItem(Languages.getString(214));
			else if (ha.equalsIgnoreCase("center"))
				_hAlign.setSelectedItem(Languages.getString(34));
		}

		if (settings.get("differentVAligns") != null) {
			_vAlign.addItem(Languages.getString(873));
			_vAlign.setSelectedItem(Languages.getString(873));
		} else if (settings.get("valign") != null) {
		    String va = (String) settings.get("valign");
			if (va.equalsIgnoreCase("top"))
				_vAlign.setSelectedItem(Languages.getString(249));
			else if (va.equalsIgnoreCase("bottom"))
				_vAlign.setSelectedItem(Languages.getString(27));
			else if (va.equalsIgnoreCase("middle"))
				_vAlign.setSelectedItem(Languages.getString(111));
			else if (va.equalsIgnoreCase("baseline"))
				_vAlign.setSelectedItem(Languages.getString(321));
		}
		
		// The controller looks up the height or width key chosen in initGUI, using differentSizes
		// as the flag key.
		sizeFieldsController.readSettings(settings, "differentSizes");
		
		if (_isRow) {
			this.setTitle(Languages.getString(871));
		} else {
            this.setTitle(Languages.getString(872));
		}
	}

	private void initGUI() {
		// The colour picker is the only part of the settings set up in initGUI; everything else
		// waits for applySettings.
		if (_settings.get("differentBGColors") != null) {
			_colorPicker.showNoChangeItem();
		} else {
			String bgColor = (String) _settings.get("bgcolor");
			if (bgColor != null) {
                setSelectedColor(bgColor);
			}
		}
		
		JLabel lblLayout = new JLabel(Languages.getString(96));
        JSeparator divLayout = new JSeparator(JSeparator.HORIZONTAL);
		
        JLabel lblBackground = new JLabel(Languages.getString(296));
        JSeparator divBackground = new JSeparator(JSeparator.HORIZONTAL);
		
		_hAlign.addItem(Languages.getString(51)); // don't change
		_hAlign.addItem(Languages.getString(97)); // Left combo option
		_hAlign.addItem(Languages.getString(214)); // Right
		_hAlign.addItem(Languages.getString(34)); // Centre
		_hAlign.setMinimumSize(_hAlign.getPreferredSize());

		_vAlign.addItem(Languages.getString(51)); // don't change
		_vAlign.addItem(Languages.getString(27)); // Bottom
		_vAlign.addItem(Languages.getString(111)); // Middle
		_vAlign.addItem(Languages.getString(249)); // Top
		_vAlign.addItem(Languages.getString(321)); // Baseline
		_vAlign.setMinimumSize(_vAlign.getPreferredSize());

		// The same label text names the checkbox and is the accessible name of the size field,
		// which has no visible label of its own.
		int labelId = _isRow ? 228 : 230; 
		String label = Languages.getString(labelId);
		_size = JComponentFactory.createTextField(new WholeNumberDocument(), "", 4, null);
		_size.setName("_size");
		AccessibilityUtils.setAccessibleName(_size, label);
		_specSize = JComponentFactory.createTristateCheckBox("_specSize", label);

		_unit = JComponentFactory.createComboBox("_unit");
		
		JSeparator divButtons = new JSeparator(JSeparator.HORIZONTAL);
        
		String dimension = _isRow ? "height" : "width"; 
		// Besides linking the three size controls, the controller sets the tab order: _hAlign,
		// checkbox, size field, unit combo, imagePanel.
		sizeFieldsController = new SizeFieldsControllerFactory().
        create(_specSize, _size, _unit, dimension, _hAlign, imagePanel);
		
		Container contentPane = getContentPane();
		
		PropertiesDialogLayoutManager layout = new PropertiesDialogLayoutManager(contentPane);
		layout.addLabelSeparator(lblLayout, divLayout);
		  
		// row 1
		layout.addToLeftColumn(lblHAlign, _hAlign);
		layout.addToRightColumn(_specSize);
		
		// row 2
		if (_isRow) {
		    // Keeps row 2 aligned for rows, whose vertical alignment combo is never added.
		    layout.addEmptyLeftColumn();
		} else {
    		layout.addToLeftColumn(lblVAlign, _vAlign);
		}
		layout.addToRightColumn(_size, _unit);
		
		layout.addLabelSeparator(lblBackground, divBackground);
		
        layoutColorPicker(contentPane);
        layout.addMergedPanel(imagePanel);	

        layout.addLineSeparator(divButtons);
		
		JPanel buttons = createButtonPanel();
		layout.addDialogButtons(buttons);
		
		// Runs last, after imagePanel and its controls are in the layout.
		TableDialogUtils.setupBackgroundImage(_edCommand.getConfig(), imagePanel, useImage, imageAddress, selectImage);
	}
}

/*
 * Shows a properties dialog for one or more table cells, fills its controls from a settings map
 * and turns the edited controls back into a map of attribute changes. The constructor fills the
 * combos and colour first, lays out the controls in jbInit, then reads the remaining values. Keys
 * named like "differentX" holding "true" mark values that differ across the selection; these put
 * tristate checkboxes into state 1, add a no-change combo item or disable a field. getSettings
 * builds a fresh map where an absent key leaves an attribute alone, a null value removes it and a
 * string sets it, often setting a CSS attribute while clearing its HTML counterpart.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.color.ColorPopupDialogAction;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.AccessibilityUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.TristateCheckbox;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class CellPropertiesDialog extends TablePropertiesDialogBase
{
    /**
     * Keys passed to Languages.getString for the combo item texts; the combos and the maps in
     * getTextAlign and getVerticalAlign both work on the resulting text, not on these numbers.
     */
    static final int VALIGN_BASELINE = 321;
    static final int VALIGN_TOP = 249;
    static final int VALIGN_MIDDLE = 111;
    static final int VALIGN_BOTTOM = 27;
    static final int ALIGN_RIGHT = 214;
    static final int ALIGN_JUSTIFY = 95;
    static final int ALIGN_CENTER = 34;
    static final int ALIGN_LEFT = 97;

    /**
     * Language key for the no-change entry; a combo showing that text is skipped by getSettings,
     * and the image address field shows it when backgrounds differ.
     */
    static final int NO_CHANGE = 873;
    static final int DEFAULT = 51;
    final JLabel lblLayout = new JLabel();
    final JLabel lblRowSpan = new JLabel(Languages.getString(216));
    final JLabel lblColSpan = new JLabel(Languages.getString(43));
    final JLabel lblAlignment = new JLabel(Languages.getString(1495));
    final JLabel lblVAlignment = new JLabel(Languages.getString(322));
    final JLabel lblBackground = new JLabel();
    final JLabel lblID = new JLabel(Languages.getString(1547));
    final JLabel lblScope = new JLabel(Languages.getString(1241));
    final JLabel lblAxis = new JLabel(Languages.getString(1242));
    final TristateCheckbox jchkWrapText = JComponentFactory.createTristateCheckBox("jchkNoWrap", Languages.getString(262));
    final JTextField jtxtHeight = JComponentFactory.createTextField("jtxtHeight", 5);
    final JTextField jtxtWidth = JComponentFactory.createTextField("jtxtWidth", 5);
    final JTextField jtxtID = JComponentFactory.createTextField(5, "jtxtID", lblID);
    final JTextField jtxtAxis = JComponentFactory.createTextField(5, "jtxtAxis", lblAxis);
    final JTextField jtxtRowSpan = JComponentFactory.createTextField(3, "jtxtRowSpan", lblRowSpan);
    final JTextField jtxtColSpan = JComponentFactory.createTextField(3, "jtxtColSpan", lblColSpan);
    final JLabel headersLabel = new JLabel(Languages.getString(1530));
    final JTextField headersField = JComponentFactory.createTextField(headersLabel);
    final JLabel lblAbbr = new JLabel(Languages.getString(1461));
    final JTextField abbrField = JComponentFactory.createTextField(lblAbbr);
    final JSeparator divBackground = JComponentFactory.createSeparator("divBackground");
    final JComboBox jcomboWidth = JComponentFactory.createComboBox("jcomboWidth");
    final JComboBox jcomboHeight = JComponentFactory.createComboBox("jcomboHeight");
    final TristateCheckbox jchkSpecifyHeight = JComponentFactory.createTristateCheckBox("jchkSpecifyHeight", Languages.getString(228));
    final TristateCheckbox jchkSpecifyWidth = JComponentFactory.createTristateCheckBox("jchkSpecifyWidth", Languages.getString(230));
    final TristateCheckbox jchkHeader = JComponentFactory.createTristateCheckBox("jchkHeader", Languages.getString(71));
    final JComboBox jcomboAlign = JComponentFactory.createComboBox("jcomboAlign", lblAlignment);
    final JComboBox jcomboVAlign = JComponentFactory.createComboBox("jcomboVAlign", lblVAlignment);
    final JComboBox jcomboScope = JComponentFactory.createComboBox("jcomboScope", lblScope);
    final JLabel jLabel3 = new JLabel();
    /**
     * Incoming cell settings, kept after construction because differentSettingsFlagged reads its
     * flags again while getSettings runs.
     */
    private final Map _settings;
    final JSeparator divLayout = new JSeparator();
    final JLabel jLabel8 = new JLabel();
    final JSeparator divLine = new JSeparator();
    /**
     * Built in jbInit; the constructor calls readSettings on both after jbInit, so that order must
     * hold.
     */
    SizeFieldsController widthFieldsController;
    SizeFieldsController heightFieldsController;
    private final SizeFieldsControllerFactory uiFactory = new SizeFieldsControllerFactory();

    public CellPropertiesDialog(Frame owner, Map cellProp, EditorCommandHandler edComm, LorvoriaHTMLDocument htmlDoc)
    {
        super(owner, edComm);
        _htmlDoc = htmlDoc;
        _settings = cellProp;
        // Combos are filled and the colour is set before jbInit lays out and packs the dialog, so
        // the packed sizes include every combo item, the no-change item among them.
        setupPreInitFields();
        jbInit();

        // A mixed background puts the checkbox in state 1 and shows the no-change text in the
        // address field; getBackgroundImage leaves the image untouched in state 1.
        if (cellProp.containsKey("background"))
        {
            if (differentSettingsFlagged("differentBackground"))
            {
                useImage.setState(1);
                imageAddress.setText(Languages.getString(NO_CHANGE));
            }
            else
            {
                useImage.setSelected(true);
                imageAddress.setEnabled(true);
                imageAddress.setEditable(true);
                imageAddress.setText(StringUtils.removeCSSURL(cellProp.get("background").toString()));
            }
        }
        
        // The values are cast to String, so rowspan and colspan must be stored as strings; with
        // differing spans the field stays empty, which getRowSpan and getColSpan then read as no
        // change.
        if (_settings.containsKey("rowspan") && !differentSettingsFlagged("differentRowspan"))
        {
            String rowSpanFieldText = (String)_settings.get("rowspan");
            jtxtRowSpan.setText(rowSpanFieldText);
        }
        if (_settings.get("colspan") != null && !differentSettingsFlagged("differentColspan"))
        {
            String colSpanFieldText = (String)_settings.get("colspan");
            jtxtColSpan.setText(colSpanFieldText);
        }

        // With no white-space entry the box starts checked, meaning text wraps; only the exact
        // lower-case value "nowrap" unchecks it.
        if (_settings.containsKey("white-space"))
        {
            if (differentSettingsFlagged("differentWhite-space"))
            {
                jchkWrapText.setState(1);
            }
            else
            {
                boolean nowrap = _settings.get("white-space").equals("nowrap");
                jchkWrapText.setSelected(!nowrap);
            }
        }
        else
        {
            jchkWrapText.setSelected(true);
        }

        // When ids differ the field is disabled and getHeaderRelatedAttributes skips the id
        // entirely, so each cell keeps its own id.
        if (differentSettingsFlagged("differentIds"))
        {
            jtxtID.setEditable(false);
            jtxtID.setEnabled(false);
        }
        else
        {
            if (_settings.containsKey("id"))
            {
                jtxtID.setText(_settings.get("id").toString());
            }
        }

        // Mixed tag names give state 1 with the axis field off; a TH name attribute, compared by
        // identity against the shared HTML.Tag.TH constant, checks the box and enables the axis
        // field; anything else, including no name attribute, clears the box.
        if (differentSettingsFlagged("differentNameAttribute"))
        {
            jchkHeader.setState(1);
            disableAxisField();
        }
        else if (_settings.get(AttributeSet.NameAttribute) == HTML.Tag.TH)
        {
            jchkHeader.setSelected(true);
            jtxtAxis.setEnabled(true);
            jtxtAxis.setEditable(true);
            if (_settings.containsKey("axis") && !differentSettingsFlagged("differentAxes"))
            {
                jtxtAxis.setText(_settings.get("axis").toString());
            }
        }
        else
        {
            jchkHeader.setSelected(false);
            disableAxisField();
        }

        // Each controller reads its own size and its own difference flag from the same map.
        widthFieldsController.readSettings(_settings, "differentWidths");
        heightFieldsController.readSettings(_settings, "differentHeights");

        // The abbr field stays empty when abbrs differ; on output an empty field then preserves
        // them through "differentAbbrs".
        if (_settings.containsKey("abbr") && !differentSettingsFlagged("differentAbbrs"))
        {
            abbrField.setText((String) _settings.get("abbr"));
        }
        // Differing headers disable the field and leave it empty; getHeaders then sends nothing
        // for headers because the flag is set.
        if (_settings.containsKey("headers"))
        {
            if (differentSettingsFlagged("differentHeaders"))
            {
                headersField.setEnabled(false);
                headersField.setEditable(false);
            }
            else
            {
                headersField.setText((String) _settings.get("headers"));
            }
        }

    }

    /**
     * Disables the axis field and also makes it read-only, except on Mac, where it stays editable
     * while disabled.
     */
    private void disableAxisField()
    {
        jtxtAxis.setEnabled(false);
        if (!VersionUtils.IS_MAC)
        {
            jtxtAxis.setEditable(false);
        }
    }
    
    /**
     * Only the String "true" counts: a missing flag, null or a Boolean.TRUE value all read as not
     * different.
     */
    private boolean differentSettingsFlagged(String flagName)
    {
        return "true".equals(_settings.get(flagName));

    }

    private void setupPreInitFields()
    {
        if (differentSettingsFlagged("differentBGColors"))
        {
            _colorPicker.showNoChangeItem();
        }
        else
        {
            if (_settings.containsKey("bgcolor"))
            {
                setSelectedColor(_settings.get("bgcolor").toString());
            }
        }

        jcomboAlign.addItem(Languages.getString(DEFAULT));
        jcomboAlign.addItem(Languages.getString(ALIGN_LEFT));
        jcomboAlign.addItem(Languages.getString(ALIGN_RIGHT));
        jcomboAlign.addItem(Languages.getString(ALIGN_CENTER));
        jcomboAlign.addItem(Languages.getString(ALIGN_JUSTIFY));
        if (_settings.containsKey("align"))
        {
            Object oVal = _settings.get("align");

            if (differentSettingsFlagged("differentAligns"))
            {
                addAndSelectNoChangeElement(jcomboAlign);
            }
            else
            {
                String val = oVal.toString();
                // Matching ignores case, so "CENTER" selects the centre item; an unrecognised
                // value such as "char" falls back to the default item, which getTextAlign maps to
                // null, so saving removes the alignment.
                if (val.equalsIgnoreCase("left"))
                {
                    jcomboAlign.setSelectedItem(Languages.getString(ALIGN_LEFT));
                }
                else if (val.equalsIgnoreCase("right"))
                {
                    jcomboAlign.setSelectedItem(Languages.getString(ALIGN_RIGHT));
                }
                else if (val.equalsIgnoreCase("center"))
                {
                    jcomboAlign.setSelectedItem(Languages.getString(ALIGN_CENTER));
                }
                else if (val.equalsIgnoreCase("justify"))
                {
                    jcomboAlign.setSelectedItem(Languages.getString(ALIGN_JUSTIFY));
                }
                else
                {
                    jcomboAlign.setSelectedItem(Languages.getString(DEFAULT));
                }

            }
        }

        jcomboVAlign.addItem(Languages.getString(DEFAULT));
        jcomboVAlign.addItem(Languages.getString(VALIGN_BOTTOM));
        jcomboVAlign.addItem(Languages.getString(VALIGN_MIDDLE));
        jcomboVAlign.addItem(Languages.getString(VALIGN_TOP));
        jcomboVAlign.addItem(Languages.getString(VALIGN_BASELINE));
        if (_settings.containsKey("valign"))
        {
            Object oVal = _settings.get("valign");
            if (differentSettingsFlagged("differentVAligns"))
            {
                addAndSelectNoChangeElement(jcomboVAlign);
            }
            else
            {
                String val = oVal.toString();
                if (val.equalsIgnoreCase("bottom"))
                {
                    jcomboVAlign.setSelectedItem(Languages.getString(VALIGN_BOTTOM));
                }
                else if (val.equalsIgnoreCase("middle"))
                {
                    jcomboVAlign.setSelectedItem(Languages.getString(VALIGN_MIDDLE));
                }
                else if (val.equalsIgnoreCase("top"))
                {
                    jcomboVAlign.setSelectedItem(Languages.getString(VALIGN_TOP));
                }
                else if (val.equalsIgnoreCase("baseline"))
                {
                    jcomboVAlign.setSelectedItem(Languages.getString(VALIGN_BASELINE));
                }
                else
                {
                    jcomboVAlign.setSelectedItem(Languages.getString(DEFAULT));
                }
            }
        } else
        {
            jcomboVAlign.setSelectedItem(Languages.getString(DEFAULT));
        }

        // Scope items other than the default are literal attribute values rather than localized
        // text, so getScope's map can use them directly.
        jcomboScope.addItem(Languages.getString(DEFAULT));
        jcomboScope.addItem("row");
        jcomboScope.addItem("col");
        jcomboScope.addItem("rowgroup");
        jcomboScope.addItem("colgroup");
        if (_settings.containsKey("scope"))
        {
            String val = (String) _settings.get("scope");
            if (differentSettingsFlagged("differentScopes"))
            {
                addAndSelectNoChangeElement(jcomboScope);
            }
            else
            {
                if (val.equalsIgnoreCase("row"))
                {
                    jcomboScope.setSelectedItem("row");
                }
                else if (val.equalsIgnoreCase("col"))
                {
                    jcomboScope.setSelectedItem("col");
                }
                else if (val.equalsIgnoreCase("rowgroup"))
                {
                    jcomboScope.setSelectedItem("rowgroup");
                }
                else if (val.equalsIgnoreCase("colgroup"))
                {
                    jcomboScope.setSelectedItem("colgroup");
                }
                else
                {
                    jcomboScope.setSelectedItem(Languages.getString(DEFAULT));
                }
            }
        } else
        {
            jcomboScope.setSelectedItem(Languages.getString(DEFAULT));
        }
    }

    /**
     * The no-change item is added only when values differ, so it appears at the end of the list
     * and only in that case.
     */
    private void addAndSelectNoChangeElement(JComboBox comboBox)
    {
        comboBox.addItem(Languages.getString(NO_CHANGE));
        comboBox.setSelectedItem(Languages.getString(NO_CHANGE));
    }

    /**
     * Lays out the dialog on a null layout through PropertiesDialogLayoutManager, wires the focus
     * order and the header listener, then packs and positions the dialog.
     */
    private void jbInit()
    {
        this.setTitle(Languages.getString(32));
        getContentPane().setLayout(null);
        lblGeneral.setText(Languages.getString(1458));
        lblLayout.setText(Languages.getString(96));
        // The setNextFocusableComponent calls below chain keyboard focus from the alignment combos
        // through the spans and size fields, and from the wrap and header boxes through scope, id
        // and headers to the axis field.
        jcomboAlign.setNextFocusableComponent(jcomboVAlign);
        jcomboVAlign.setNextFocusableComponent(jtxtRowSpan);

        widthFieldsController = uiFactory.create(jchkSpecifyWidth, jtxtWidth, jcomboWidth, "width", lblColSpan, jchkSpecifyHeight);
        heightFieldsController = uiFactory.create(jchkSpecifyHeight, jtxtHeight, jcomboHeight, "height", jcomboWidth, jchkWrapText);
        jLabel8.setText(Languages.getString(260));
        jLabel3.setText(Languages.getString(72));
        jchkWrapText.setNextFocusableComponent(jchkHeader);
        jchkHeader.setNextFocusableComponent(jcomboScope);
        jcomboScope.setNextFocusableComponent(jtxtID);
        jtxtID.setNextFocusableComponent(headersField);
        headersField.setNextFocusableComponent(jtxtAxis);
        jtxtRowSpan.setNextFocusableComponent(jtxtColSpan);

        // The span and size fields get WholeNumberDocument documents; the getters pass their text
        // on unchanged.
        jtxtRowSpan.setDocument(new WholeNumberDocument());
        jtxtRowSpan.setHorizontalAlignment(SwingConstants.LEADING);
        jtxtColSpan.setNextFocusableComponent(jchkSpecifyWidth);
        jtxtColSpan.setDocument(new WholeNumberDocument());
        jtxtColSpan.setHorizontalAlignment(SwingConstants.LEADING);
        jtxtHeight.setDocument(new WholeNumberDocument());
        jtxtHeight.setHorizontalAlignment(SwingConstants.LEADING);
        // Height and width fields are created without a label component, so their accessible names
        // come from the same texts used on jLabel3 and jLabel8.
        AccessibilityUtils.setAccessibleName(jtxtHeight, Languages.getString(72));

        jtxtWidth.setNextFocusableComponent(jcomboWidth);
        jtxtWidth.setDocument(new WholeNumberDocument());
        jtxtWidth.setHorizontalAlignment(SwingConstants.LEADING);
        AccessibilityUtils.setAccessibleName(jtxtWidth, Languages.getString(260));

        lblBackground.setText(Languages.getString(296));
        selectImage.setNextFocusableComponent(abbrField);

        // Toggling the header box decides again whether the axis field can be used.
        jchkHeader.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                CellPropertiesDialog.this.header_actionPerformed();
            }
        });

        Container contentPane = getContentPane();
        final PropertiesDialogLayoutManager layout = new PropertiesDialogLayoutManager(contentPane);
        
        
        // The order of these calls sets placement: left and right column entries alternate, and a
        // label separator starts each section.
        layout.addLabelSeparator(lblLayout, divLayout);
        layout.addToLeftColumn(lblAlignment, jcomboAlign);
        layout.addToRightColumn(jchkSpecifyWidth);
        layout.addToLeftColumn(lblVAlignment, jcomboVAlign);
        layout.addToRightColumn(jtxtWidth, jcomboWidth);
        layout.addToLeftColumn(lblRowSpan, jtxtRowSpan);
        layout.addToRightColumn(jchkSpecifyHeight);
        layout.addToLeftColumn(lblColSpan, jtxtColSpan);
        layout.addToRightColumn(jtxtHeight, jcomboHeight);
        layout.addToLeftColumn(jchkWrapText, jchkHeader, true);
        layout.addToLeftColumn(lblScope, jcomboScope);
        layout.addToRightColumn(lblID, jtxtID);
        layout.addToLeftColumn(headersLabel, headersField);
        layout.addToRightColumn(lblAxis, jtxtAxis);
        layout.addLabelSeparator(lblBackground, divBackground);
        layoutColorPicker(contentPane);
        layout.addMergedPanel(imagePanel);
        layout.addLabelSeparator(lblGeneral, divGeneral);
        layout.addMergedColumnLabelWithField(lblAbbr, abbrField);
        layout.addLineSeparator(divLine);
        
        JPanel buttons = createButtonPanel();
        layout.addDialogButtons(buttons);
        
        TableDialogUtils.setupBackgroundImage(_edCommand.getConfig(),imagePanel,useImage,imageAddress,selectImage);
        
        // Packing happens only after every control has been added, so the dialog size fits the
        // full content.
        this.pack();
        JComponentFactory.positionDialog(this);
    }

    /**
     * Returns only changes: each getter adds entries for the controls it owns, and the original
     * settings are consulted only through the difference flags.
     */
    public Map getSettings()
    {
        Map settings = new HashMap();
        getAbbr(settings);
        getHeaders(settings);
        getRowSpan(settings);
        getColSpan(settings);
        getTextAlign(settings);
        getVerticalAlign(settings);
        getWidth(settings);
        getHeight(settings);
        getWhitespace(settings);
        getScope(settings);
        getHeaderRelatedAttributes(settings);
        getBackgroundColor(settings);
        getBackgroundImage(settings);


        return settings;

    }

    /**
     * Only the exact empty string is replaced: "" with null gives null, while " " and null come
     * back unchanged.
     */
    public String replaceIfEmptyString(String value, String valueIfEmptyString)
    {
        if ("".equals(value))
        {
            return valueIfEmptyString;
        }

        return value;
    }
    
    /**
     * The id is written even when empty, as null, which removes it; the header box then decides
     * the tag.
     */
    private void getHeaderRelatedAttributes(Map settings)
    {
        if (!differentSettingsFlagged("differentIds"))
        {
            String value = replaceIfEmptyString(jtxtID.getText(), null);
            settings.put(HTML.Attribute.ID, value);
        }

        int headerState = jchkHeader.getState();
        
        // State 2 makes the cell a TH; state 1 (mixed) falls through both branches, so tag and
        // axis stay as they were.
        if (headerState == 2)
        {
            settings.put(AttributeSet.NameAttribute, HTML.Tag.TH);
            String axis = jtxtAxis.getText();
            if (axis.length() != 0)
            {
                settings.put("axis", axis);
            }
            // an empty axis field removes the axis unless the selected cells had differing axes
            else if (!differentSettingsFlagged("differentAxes"))
            {
                settings.put("axis", null);
            }

        }
        else if (headerState == 0)
        {
            // Turning cells into TD also removes any axis, whatever the axis field holds.
            settings.put(AttributeSet.NameAttribute, HTML.Tag.TD);
            settings.put("axis", null);
        }
        
    }

    private void getAbbr(Map settings)
    {
        getHTMLAttributePreservingOriginalIfDifferenceFlagged(settings, abbrField, "abbr", "differentAbbrs");
    }

    private void getBackgroundImage(Map settings)
    {

        // State 2 sets a CSS background image built from the field text, so "img/bg.png" becomes
        // "url(img/bg.png)", and clears the HTML background attribute; state 0 clears both; state
        // 1 leaves both alone.
        int state = useImage.getState();
        if (state == 2)
        {
            applyTwoAttributes(settings,
                CSS.Attribute.BACKGROUND_IMAGE,
                new StringBuffer().append("url(").append(imageAddress.getText()).append(')').toString(),
                HTML.Attribute.BACKGROUND,
                null);
        } else if (state == 0)
        {
                applyTwoAttributes(settings,
                    CSS.Attribute.BACKGROUND_IMAGE,
                    null,
                    HTML.Attribute.BACKGROUND,
                    null);
        }
    }
    
    private void getBackgroundColor(Map settings)
    {
        // A hex colour such as "#ffcc00" goes into CSS background-color while bgcolor is cleared;
        // any other selection except the no-change marker, null included, clears both.
        String selectedColor = getSelectedColor();
        if ((selectedColor != null) && selectedColor.startsWith("#"))
        {
            applyTwoAttributes(settings, CSS.Attribute.BACKGROUND_COLOR, selectedColor, HTML.Attribute.BGCOLOR, null);
        }
        else if (!ColorPopupDialogAction.NO_CHANGE.equals(selectedColor))
        {
            applyTwoAttributes(settings, CSS.Attribute.BACKGROUND_COLOR, null, HTML.Attribute.BGCOLOR, null);
        }
    }

    private void getHeaders(Map settings)
    {
        getHTMLAttributePreservingOriginalIfDifferenceFlagged(settings, headersField, "headers", "differentHeaders");
    }

    private void getWhitespace(Map settings)
    {
        // The box means wrap, so unchecked (0) writes white-space: nowrap and clears the HTML
        // nowrap attribute; checked (2) clears both; mixed (1) changes nothing.
        int state = jchkWrapText.getState();

        if (state == 0)
        {
            applyTwoAttributes(settings,
                CSS.Attribute.WHITE_SPACE,
                "nowrap",
                HTML.Attribute.NOWRAP,
                null);
        }
        else if (state == 2)
        {
            applyTwoAttributes(settings,
                CSS.Attribute.WHITE_SPACE,
                null,
                HTML.Attribute.NOWRAP,
                null);
        }
    }
    
    private void getRowSpan(Map settings)
    {
        getHTMLAttributePreservingOriginalIfDifferenceFlagged(settings, jtxtRowSpan, HTML.Attribute.ROWSPAN, "differentRowspan");
    }

    private void getColSpan(Map settings)
    {
        getHTMLAttributePreservingOriginalIfDifferenceFlagged(settings, jtxtColSpan, HTML.Attribute.COLSPAN, "differentColspan");
    }

    /**
     * A non-empty field is stored as typed, without trimming, so a lone space still sets the
     * attribute.
     */
    private void getHTMLAttributePreservingOriginalIfDifferenceFlagged(Map settings, JTextField textfield, Object htmlAttribute, String differentValueflag)
    {
        if (textfield.getText().length() != 0)
        {
            settings.put(htmlAttribute, textfield.getText());
        }
            // an empty field removes the attribute unless the selected cells had differing values
        else if (!differentSettingsFlagged(differentValueflag))
        {
            settings.put(htmlAttribute, null);
        }
    }    

    private void getHeight(Map settings)
    {
        applySizeAttributes(settings, heightFieldsController, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT);
    }

    private void getWidth(Map settings)
    {
        applySizeAttributes(settings, widthFieldsController, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH);
    }

    /**
     * Writes nothing unless the controller reports a change; otherwise the controller's value goes
     * to the CSS attribute and the HTML size attribute is removed.
     */
    private void applySizeAttributes(Map settings,
        SizeFieldsController fieldsController,
        CSS.Attribute attr1,
        HTML.Attribute attr2)
    {
        if (fieldsController.isChangingSizeAttribute())
        {
            String sizeAttribute = fieldsController.getSizeAttribute();
            applyTwoAttributes(settings, attr1, sizeAttribute, attr2, null);
        }
    }        

    /**
     * The map is keyed by the same localized texts the combo was filled with, so both lists must
     * stay in step; the default text maps to null and thus removes the vertical alignment.
     */
    private void getVerticalAlign(Map settings)
    {
        Map map = new HashMap();
        map.put(Languages.getString(DEFAULT), null);
        map.put(Languages.getString(VALIGN_BOTTOM), "bottom");
        map.put(Languages.getString(VALIGN_MIDDLE), "middle");
        map.put(Languages.getString(VALIGN_TOP), "top");
        map.put(Languages.getString(VALIGN_BASELINE), "baseline");
        applyAlignmentSettingFromComboBoxAndSettingsMap(settings, map, jcomboVAlign, CSS.Attribute.VERTICAL_ALIGN, HTML.Attribute.VALIGN);
    }

    private void getTextAlign(Map settings)
    {
        Map map = new HashMap();
        map.put(Languages.getString(DEFAULT), null);
        map.put(Languages.getString(ALIGN_LEFT), "left");
        map.put(Languages.getString(ALIGN_RIGHT), "right");
        map.put(Languages.getString(ALIGN_CENTER), "center");
        map.put(Languages.getString(ALIGN_JUSTIFY), "justify");

        applyAlignmentSettingFromComboBoxAndSettingsMap(settings, map, jcomboAlign, CSS.Attribute.TEXT_ALIGN, HTML.Attribute.ALIGN);
    }

    private void applyAlignmentSettingFromComboBoxAndSettingsMap(Map settings,
        Map map,
        JComboBox combo,
        Object setThisAttribute,
        Object removeThisAttribute)
    {
        // The selected item is cast to String and must not be null; the no-change text skips the
        // attribute entirely, and a text missing from the map yields null, which removes it.
        String item = (String)combo.getSelectedItem();
        if (!item.equals(Languages.getString(NO_CHANGE)))
        {
            String value = (String)map.get(item);
            applyTwoAttributes(settings, setThisAttribute, value, removeThisAttribute, null);
        }
    }

    /**
     * Null attribute keys are skipped; every caller in this class passes null as value2, so
     * attribute2 is always cleared when given.
     */
    void applyTwoAttributes(Map settings,
        Object attribute1,
        String value1,
        Object attribute2,
        String value2)
    {
        if (attribute1 != null)
        {
            settings.put(attribute1, value1);
        }
        if (attribute2 != null)
        {
            settings.put(attribute2, value2);
        }
    }

    private void getScope(Map settings)
    {
        Map map = new HashMap();
        map.put(Languages.getString(DEFAULT), null);
        map.put("row", "row");
        map.put("col", "col");
        map.put("colgroup", "colgroup");
        map.put("rowgroup", "rowgroup");
        // Scope has no second attribute to clear, so null is passed and only the "scope" key is
        // written.
        applyAlignmentSettingFromComboBoxAndSettingsMap(settings, map, jcomboScope, "scope", null);
    }

    /**
     * The axis field opens only for a fully checked box (state 2); unchecking it or the mixed
     * state disables it.
     */
    void header_actionPerformed()
    {
        if (jchkHeader.isSelected() && jchkHeader.getState() == 2)
        {
            jtxtAxis.setEnabled(true);
            jtxtAxis.setEditable(true);

        } else
        {
            disableAxisField();
        }

    }
}

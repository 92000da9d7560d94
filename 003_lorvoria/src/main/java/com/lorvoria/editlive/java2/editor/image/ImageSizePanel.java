/*
 * Builds the custom-size section of an image dialog: a checkbox that unlocks width and height
 * fields, plus a keep-aspect-ratio checkbox. The static create methods lay out the components and
 * fill the fields from an optional original size. They then store that size and attach one
 * document listener to both fields and an action listener to the custom-size checkbox. While the
 * ratio box is ticked, typing in one field rewrites the other from the stored size's proportions.
 * Callers read results through getWidth, getHeight and the checkbox queries, and the same widgets
 * are also handed to an ImageSizeController.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.layout.spec.AlignmentSpec;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.style.length.LengthParser;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.h.c.a.Maybe;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public final class ImageSizePanel {

    private static final Log LOG = LogFactory.getLog(ImageSizePanel.class);

    /**
     * Original dimensions used as the ratio source; while this holds nothing, the listener's loop
     * body does not run and edits leave the other field alone.
     */
    private Maybe<AlignmentSpec> sizes = Maybe.nothing();
    private final JCheckBox aspectRatioBox;
    private final JTextField widthField;
    private final JTextField heightField;
    private final JCheckBox customSizeBox;
	/**
	 * Built from the same widgets this panel holds, so both act on one set of components.
	 */
	public final ImageSizeController controller;


    private ImageSizePanel(JCheckBox customSize, JLabel widthLabel, JTextField widthField, JLabel heightLabel, JTextField heightField,
			   JCheckBox keepAspectRatio, JPanel container) {
        this.widthField = widthField;
        this.heightField = heightField;
        this.customSizeBox = customSize;
        this.aspectRatioBox = keepAspectRatio;
        this.controller = new ImageSizeController(customSize, widthLabel, widthField,
				heightLabel, heightField, keepAspectRatio, container);
    }

	public final boolean isSizeEnabled() {
        return customSizeBox.isSelected();
    }

    public final boolean isAspectRatioSelected() {
        return aspectRatioBox.isSelected();
    }

    /**
     * The aspect ratio box starts ticked with this overload.
     */
    public static ImageSizePanel create(final Maybe<AlignmentSpec> sizesArg,
					final boolean customSizeSelected) {
        return create(sizesArg, customSizeSelected, true);
    }

    public static ImageSizePanel create(final Maybe<AlignmentSpec> sizesArg,
					final boolean customSizeSelected,
					final boolean keepAspectRatioSelected) {
        final JPanel container = new JPanel();
	// Three columns: a fixed label column, a fixed column for the 240-pixel fields, then a growing
	// cell that holds the aspect ratio box on the width row.
	container.setLayout(new MigLayout("insets 0", "[pref!][pref!][fill,grow]", ""));
        container.add(ComponentFactory.createLabel(Languages.getString(227)));
        container.add(new JSeparator(), "span, growx, wrap");
        final JCheckBox customSize = ComponentFactory.createCheckBox(Languages.getString(229));
        customSize.setSelected(customSizeSelected);
        container.add(customSize, "span, wrap");
        final JLabel widthLabel = ComponentFactory.createLabel(Languages.getString(260));
        container.add(widthLabel);
        final JTextField widthField = createSizeField();
        container.add(widthField, "w 240!");
        final JCheckBox keepAspectRatio = ComponentFactory.createCheckBox(Languages.getString(870));
        keepAspectRatio.setSelected(keepAspectRatioSelected);
        container.add(keepAspectRatio, "wrap");
        final JLabel heightLabel = ComponentFactory.createLabel(Languages.getString(72));
        container.add(heightLabel);
        final JTextField heightField = createSizeField();
        container.add(heightField, "w 240!, wrap");

        // The fields are filled before any listener is attached, so this text does not trigger a
        // ratio recalculation; with no size the fields stay empty.
        for (AlignmentSpec size : sizesArg) {
            heightField.setText(String.valueOf(size.getHeight()));
            widthField.setText(String.valueOf(size.getWidth()));
        }

	final ImageSizePanel panelResult = new ImageSizePanel(customSize, widthLabel,
							   widthField, heightLabel,
							   heightField,
							   keepAspectRatio,
							   container);
	// This calls the instance create, not the static one: it stores the size the listener reads
	// and applies the initial enabled state, so the fields start disabled unless the custom-size
	// box was passed in ticked.
	panelResult.create(sizesArg);


        final DocumentListener aspectRatioListener = new DocumentListener() {
                /**
                 * Recalculates the field that was not edited so that the ratio of the
                 * original sizes is kept.
                 * @param e DocumentEvent
                 */
                private void update(DocumentEvent e) {
                    for (AlignmentSpec size: panelResult.sizes) {
                        if (keepAspectRatio.isSelected()) {
                            final JTextComponent componentToSet;
                            final JTextComponent componentToCheck;
                            final double ratio;
                            // The field whose document fired is the source, and the ratio is
                            // target over source of the original size. Example: original 200 wide
                            // by 100 high; typing 50 into height gives ratio 2.0 and width 100,
                            // while typing 30 into width gives ratio 0.5 and height 15, with any
                            // fraction cut off by the int cast.
                            if (e.getDocument() == heightField.getDocument()) {
                                componentToSet = widthField;
                                componentToCheck = heightField;
                                ratio = (double) size.getWidth() / size.getHeight();
                            } else {
                                //e.getDocument == widthField.getDocument()
                                componentToSet = heightField;
                                componentToCheck = widthField;
                                ratio = (double) size.getHeight() / size.getWidth();
                            }

                            try {
                                int newValue = (int) (LengthParser.parse(componentToCheck.getText(), 0) * ratio);
                                // The listener is detached from the target's document while its
                                // text is replaced. setText fires remove and insert events there,
                                // which would otherwise run update again and rewrite the field the
                                // user is typing in.
                                componentToSet.getDocument().removeDocumentListener(this);
                                componentToSet.setText(String.valueOf(newValue));
                                componentToSet.getDocument().addDocumentListener(this);
                            } catch (Exception e1) {
                                // Any failure while parsing or setting is only logged at debug
                                // level, and the other field keeps its text.
                                LOG.debug("Failed to keep aspect ratio.", e1);
                            }
                        }
                    }
                }

                // All three document event kinds run the same recalculation.
                public final void insertUpdate(final DocumentEvent e) {
                    update(e);
                }

                public final void removeUpdate(final DocumentEvent e) {
                    update(e);
                }

                public final void changedUpdate(final DocumentEvent e) {
                    update(e);
                }
            };

        heightField.getDocument().addDocumentListener(aspectRatioListener);
        widthField.getDocument().addDocumentListener(aspectRatioListener);

	// The enabled state is re-evaluated on each click of the custom-size box.
	panelResult.customSizeBox.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    ImageSizePanel.updateEnabledState(widthField, heightField, panelResult.customSizeBox, keepAspectRatio);
                }
            });

        return panelResult;
    }



    /**
     * Fields start disabled and take their text through a NumericDocument; updateEnabledState is
     * what enables them.
     */
    private static JTextField createSizeField() {
        final JTextField field = ComponentFactory.createTextField();
        field.setEnabled(false);
        field.setDocument(new NumericDocument());
        return field;
    }

	public final void create(final Maybe<AlignmentSpec> sizesArg) {
        this.sizes = sizesArg;
		ImageSizePanel.updateEnabledState(widthField, heightField, customSizeBox, aspectRatioBox);
	}


    /**
     * Controls whether the fields for defining a custom size are enabled
     * according to whether the "custom size" checkbox is checked. The aspect
     * ratio checkbox will be enabled whenever the custom size is enabled and
     * disabled when the custom size fields are disabled.
     */
    private static void updateEnabledState(final JTextField widthField, final JTextField heightField,
                                           final JCheckBox custom, final JCheckBox keepAspectRatio)
    {
        final boolean newState = custom.isSelected();
        if (newState) {
            widthField.setEnabled(true);
            heightField.setEnabled(true);
			widthField.setEditable(true);
			heightField.setEditable(true);
			// When the fields become usable again, their background is reset to the look and
			// feel's text field colour.
			final Color fieldBackground = UIManager.getColor("TextField.background");
			widthField.setBackground(fieldBackground);
			heightField.setBackground(fieldBackground);
            keepAspectRatio.setEnabled(true);
        } else {
            widthField.setEnabled(false);
            heightField.setEnabled(false);
			// Where the version keeps disabled fields editable, editability is left alone;
			// otherwise the fields also become read-only, and the enabling branch restores it.
			if (!VersionUtils.keepsDisabledFieldsEditable(VersionInfoHolder.versionInfo)) {
				widthField.setEditable(false);
				heightField.setEditable(false);
			}
            keepAspectRatio.setEnabled(false);
        }


    }

	public final void setWidthText(String text) {
		widthField.setText(text);
	}

	public final void setHeightText(String text) {
		heightField.setText(text);
	}

	/**
	 * Same check as isSizeEnabled.
	 */
	public final boolean isSizeSelected() {
		return customSizeBox.isSelected();
	}


	public final int getWidth() {
		return parseSize(widthField);
	}

	public final int getHeight() {
		return parseSize(heightField);
	}

	/**
	 * An empty field reads as 0. Any other text goes to Integer.parseInt, which throws
	 * NumberFormatException for text that is not a plain int in range, such as a value past
	 * 2147483647.
	 */
	private static int parseSize(JTextField field) {
        final String text = field.getText();
        if (text.isEmpty())
            return 0;

        return Integer.parseInt(text);
    }
}

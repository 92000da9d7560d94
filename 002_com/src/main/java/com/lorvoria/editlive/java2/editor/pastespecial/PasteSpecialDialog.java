/*
 * Shows a non-resizable dialog that lists paste options by their localized labels, with a bordered
 * label below that holds the description of the selected entry. The constructor stores the options
 * and builds the whole layout at once. Selection changes update the description through
 * valueChanged. A double click or the DialogButtons OK button accepts, and callers then read
 * wasConfirmed and getSelectedOption. Options are known here only by their label strings, so
 * buildUi, the descriptions map and getSelectedOption must all use the same Languages keys.
 */
package com.lorvoria.editlive.java2.editor.pastespecial;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.DialogButtons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class PasteSpecialDialog extends JDialog implements ListSelectionListener {

	private final JLabel promptLabel;
	/**
	 * Maps each option label to its description text; valueChanged looks up the selected label
	 * here.
	 */
	private final Map<String, String> descriptions;
	private JList optionList;
  private final DialogButtons buttonBar;
	private final PasteSpecialOption[] options;
  private final JLabel descriptionLabel;

	public PasteSpecialDialog(Frame owner, PasteSpecialOption[] options) {
		super(owner);
		this.promptLabel = ComponentFactory.createLabel(Languages.getString(1160));
		this.descriptions = new HashMap<String, String>();
    this.descriptionLabel = ComponentFactory.createLabel("");
    this.options = options;
    this.buttonBar = new DialogButtons(this);
    buildUi();
	}

  private void buildUi() {
		setTitle(Languages.getString(1159));
		
		descriptions.put(Languages.getString(1164), Languages.getString(1165));
		descriptions.put(Languages.getString(1166), Languages.getString(1167));
		descriptions.put(Languages.getString(1169), Languages.getString(1170));
		descriptions.put(Languages.getString(1162), Languages.getString(1163));
		
		String[] msgs = null;
		
		List l = new ArrayList();
		// An empty options array shows all four labelled choices instead. Options with no label
		// case, such as NONE or USER_PROMPT, are skipped, so the list can be shorter than the
		// array.
		if (this.options.length > 0) {
			for (final PasteSpecialOption option : this.options) {
				switch (option) {
				case PLAIN_TEXT: {
					l.add(Languages.getString(1162));
					break;
				}
				case HTML_STYLED_INLINE: {
					l.add(Languages.getString(1164));
					break;
				}
				case HTML_STYLED_EMBEDDED: {
					l.add(Languages.getString(1166));
					break;
				}
				case HTML_CLEAN: {
					l.add(Languages.getString(1169));
					break;
				}
				default:
					break;
				}
			}
			msgs = (String[]) l.toArray(new String[l.size()]);
		} else {
			msgs = new String[] { Languages.getString(1162),
					Languages.getString(1169), Languages.getString(1164),
					Languages.getString(1166) };
		}
		
		optionList = ComponentFactory.createList(msgs);
		optionList.setName("pasteAsList"); // NON-NLS
		// One visible row per label, so at preferred size every entry shows without scrolling.
		optionList.setVisibleRowCount(msgs.length);

		final JPanel buttonPanel = buttonBar.buildDefaultPanel();
		getContentPane().setLayout(new java.awt.GridBagLayout());

		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.LINE_START;

		// Layout prompt label
		constraints.insets.top = 20;
		constraints.insets.left = 12;
		constraints.insets.right = 12;
		getContentPane().add(promptLabel, constraints);

		// Layout option list panel
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets.top = 8;
		constraints.insets.left = 20;
		constraints.insets.right = 20;
		getContentPane().add(new JScrollPane(optionList), constraints);

		// Layout description panel
		constraints.gridy = 3;
		// Row 2 is left empty, and GridBagLayout gives an empty row no height. This row keeps the
		// top 8 and side 20 insets that were set for the list.
		constraints.fill = GridBagConstraints.NONE;
		getContentPane().add(descriptionLabel, constraints);

		// Layout button panel
		constraints.gridy = 4;
		constraints.anchor = GridBagConstraints.LINE_END;
		constraints.insets.top = 12;
		constraints.insets.left = 0;
		constraints.insets.bottom = 20;
		constraints.insets.right = 12;
		getContentPane().add(buttonPanel, constraints);

		// Set up description area
		descriptionLabel.setBorder(BorderFactory.createTitledBorder(new LineBorder(
				Color.LIGHT_GRAY), Languages.getString(1161), TitledBorder.LEADING,
				TitledBorder.DEFAULT_POSITION, descriptionLabel.getFont()));
		descriptionLabel.setVerticalAlignment(SwingConstants.TOP);

		final FontMetrics fontMetrics = descriptionLabel.getFontMetrics(descriptionLabel.getFont());

		// Here we determine the actual usage of the description label and then resize
		// accordingly.
		String s = "";
		// The label is sized once for the widest description, so the dialog does not need to
		// change size when the selection changes. The text set here is only for measuring.
		int w = 0;
		for (final String value : descriptions.values()) {
			final int width = SwingUtilities.computeStringWidth(fontMetrics, value);
			if (w < width) {
				s = value;
				w = width;
			}
		}
		descriptionLabel.setText(s);

		// Label width is the list's preferred width plus 20, but never less than 300.
		int prefWidth = Math.max((int) optionList.getPreferredSize().getWidth() + 20, 300);

		// The measuring area is prefWidth wide and twice the list's preferred width tall.
		final Rectangle viewRect = new Rectangle(prefWidth, (int)optionList.getPreferredSize().getWidth() << 1);

		final Rectangle rect = new Rectangle();
		final Rectangle iconRect = new Rectangle();

		// Lays out the widest description inside viewRect and writes its text bounds into rect.
		// rect.y + rect.height then becomes the label's preferred height.
		SwingUtilities.layoutCompoundLabel(descriptionLabel, fontMetrics, s, null,
				SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.TOP, SwingConstants.LEFT, viewRect, iconRect, rect, 0);

		descriptionLabel.setPreferredSize(new Dimension(prefWidth, rect.y + rect.height));

		setResizable(false);

		optionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The listener is added before the default selection below, so selecting the last entry
		// fires valueChanged and replaces the measuring text with that entry's description. With
		// the default list of four, the last entry is the key 1166 label, which maps to
		// HTML_STYLED_EMBEDDED.
		optionList.addListSelectionListener(this);

		// Select default paste as option
		optionList.setSelectedIndex(optionList.getModel().getSize() - 1);
		optionList.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// Accepts only when an entry is selected; single selection mode allows at most
					// one.
					if (optionList.getSelectedIndex() != -1) {
						accept();
					}
				}
			}
		});

		pack();
		ComponentFactory.centre(this);
	}

	public void accept() {
    // Goes through the button bar, so a double click ends the dialog the same way OK does and
    // wasConfirmed reports it.
    buttonBar.clickOk();
	}

	public final void valueChanged(ListSelectionEvent e) {
		descriptionLabel.setText(descriptions.get(optionList.getSelectedValue()));
	}

	/**
	 * Maps the selected label back to its option by comparing strings with the same Languages
	 * keys. With no selection or an unmatched label, it falls back to HTML_STYLED_EMBEDDED.
	 */
	public final PasteSpecialOption getSelectedOption() {
		final Object s = optionList.getSelectedValue();
		if (Languages.getString(1162).equals(s)) {
			return PasteSpecialOption.PLAIN_TEXT;
		} else if (Languages.getString(1164).equals(s)) {
			return PasteSpecialOption.HTML_STYLED_INLINE;
		} else if (Languages.getString(1166).equals(s)) {
			return PasteSpecialOption.HTML_STYLED_EMBEDDED;
		} else if (Languages.getString(1169).equals(s)) {
			return PasteSpecialOption.HTML_CLEAN;
		} else {
			return PasteSpecialOption.HTML_STYLED_EMBEDDED;
		}
	}

	public boolean wasConfirmed() {
    return buttonBar.isAccepted();
	}

}

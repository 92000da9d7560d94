/*
 * Dialog for choosing how pasted content is imported. It lists localized names for the offered
 * ImportMode values, shows a description of the selected entry in a bordered preview label, and
 * reports the choice through getSelectedFormat. OK and Cancel come from an OkCancelDialog
 * controller, which also answers isConfirmed, and a double-click on an entry acts as OK. The whole
 * layout is built once in the constructor. This includes a fixed preview size large enough for the
 * widest description, so the dialog's size does not depend on the current selection.
 */
package com.lorvoria.editlive.java2.editor.pasteas;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.SwingUtil;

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
import java.util.Iterator;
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

@SuppressWarnings("serial")
public final class PasteAsDialog
        extends JDialog
        implements ListSelectionListener {

    private final JLabel messageLabel =
            ComponentFactory.createLabel(Languages.getString(1160));

    private JList formatList;

    /**
     * Keyed by the displayed list text, so valueChanged looks up a description straight from the
     * selected value; getSelectedFormat also compares against those same strings.
     */
    private final Map<String, String> descriptions = new HashMap<String, String>();

    private final JLabel previewLabel =
            ComponentFactory.createLabel("");

    /**
     * An empty array means that all four modes are offered.
     */
    private final ImportMode[] formats;

    private final OkCancelDialog panelController;

    public PasteAsDialog(Frame owner, ImportMode[] formats) {
        super(owner);
        this.panelController = new OkCancelDialog(this);
        this.formats = formats;
        buildLayout();
    }

    private void buildLayout() {

        setTitle(Languages.getString(1159));

        descriptions.put(Languages.getString(1164), Languages.getString(1165));
        descriptions.put(Languages.getString(1166), Languages.getString(1167));
        descriptions.put(Languages.getString(1169), Languages.getString(1170));
        descriptions.put(Languages.getString(1162), Languages.getString(1163));

        String[] ff;

        // Entries keep the order of the formats array; a mode that matches no case adds nothing,
        // and a mode given twice appears twice.
        if (formats.length > 0) {
            List l = new ArrayList();
            for (ImportMode i : formats) {
                switch (i) {
                    case PLAIN_TEXT:
                        l.add(Languages.getString(1162));
                        break;
                    case HTML_CLEAN:
                        l.add(Languages.getString(1169));
                        break;
                    case HTML_STYLED_EMBEDDED:
                        l.add(Languages.getString(1166));
                        break;
                    case HTML_STYLED_INLINE:
                        l.add(Languages.getString(1164));
                        break;
                }

            }
            ff = (String[]) l.toArray(new String[l.size()]);
        } else {
            // This fallback order puts the styled embedded entry last, so it becomes the default
            // selection below.
            ff = new String[]{Languages.getString(1162),
                    Languages.getString(1169),
                    Languages.getString(1164),
                    Languages.getString(1166)
            };
        }

        formatList = ComponentFactory.createList(ff);
        formatList.setName("pasteAsList");

        // Makes every entry visible without scrolling.
        formatList.setVisibleRowCount(ff.length);

        JPanel buttonPanel = panelController.createPanel();

        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 20;
        gbc.insets.left = 12;
        gbc.insets.right = 12;
        getContentPane().add(messageLabel, gbc);

        // Rows 0, 1, 3 and 4 are used; row 2 holds nothing and takes no space.
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 8;
        gbc.insets.left = 20;
        gbc.insets.right = 20;
        getContentPane().add(new JScrollPane(formatList), gbc);

        // With fill NONE the preview keeps the preferred size computed below, and it inherits the
        // 20 pixel side insets from the list's constraints.
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.NONE;
        getContentPane().add(previewLabel, gbc);

        gbc.gridy = 4;
        // A LINE_END anchor with a 12 pixel right inset keeps the buttons at the right edge.
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.top = 12;
        gbc.insets.left = 0;
        gbc.insets.bottom = 20;
        gbc.insets.right = 12;
        getContentPane().add(buttonPanel, gbc);

        previewLabel.setBorder(BorderFactory.createTitledBorder(new LineBorder(
                Color.LIGHT_GRAY), Languages
                .getString(1161), TitledBorder.LEADING,
                TitledBorder.DEFAULT_POSITION, previewLabel.getFont()));
        previewLabel.setVerticalAlignment(SwingConstants.TOP);

        // Compute the largest description string we have:
        FontMetrics metrics = previewLabel.getFontMetrics(previewLabel.getFont());
        // The descriptions of all four modes are measured even when fewer are listed, so the
        // preview size does not depend on the formats passed in.
        String maxDesc = "";
        int maxWidth = 0;
        for (Iterator<String> iter = descriptions.values().iterator();
             iter.hasNext(); ) {
            String desc = iter.next();
            int width = SwingUtilities.computeStringWidth(metrics, desc);
            if (width > maxWidth) {
                maxDesc = desc;
                maxWidth = width;
            }
        }

        previewLabel.setText(maxDesc);
        // A list 150 pixels wide gives max(170, 300) = 300; a list 320 pixels wide gives 340.
        int labelWidth = Math.max((int) formatList.getPreferredSize().getWidth() + 20, 300);

        // The height is twice the list's preferred width, not its height; with a 150 pixel wide
        // list the available area is 300 by 300.
        int labelHeight = (int) formatList.getPreferredSize().getWidth() << 1;

        // Fool the previewLabel into believing the maximum space it has:
        Rectangle paintIconR = new Rectangle();
        Rectangle paintTextR = new Rectangle();
        Rectangle paintViewR = new Rectangle(labelWidth, labelHeight);

        // Ask the previewLabel for the needed space:
        SwingUtilities.layoutCompoundLabel(previewLabel, metrics, maxDesc,
                null, SwingConstants.CENTER, SwingConstants.CENTER,
                SwingConstants.TOP, SwingConstants.LEFT, paintViewR,
                paintIconR, paintTextR, 0);

        // Adjust the label's preferredSize to that number:
        previewLabel
                .setPreferredSize(new Dimension(labelWidth, (int) paintTextR
                        .getY()
                        + (int) paintTextR.getHeight()));

        // The preview size is fixed above, so resizing the dialog would only add empty space.
        setResizable(false);

        formatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener is added before the default selection is made, so valueChanged fires and
        // replaces the widest description with the default entry's description.
        formatList.addListSelectionListener(this);
        formatList.setSelectedIndex(formatList.getModel().getSize() - 1); // Default selection is last one

        formatList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Double-clicking while an entry is selected behaves like pressing OK.
                if (e.getClickCount() == 2)
                    if (formatList.getSelectedIndex() != -1)
                        confirm();
            }
        });

        pack();

        ComponentFactory.centreDialog(this);
    }

    public void confirm() {
        panelController.clickOk();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // When the selection is cleared the key is null, which the map does not hold, so the
        // preview text becomes null.
        previewLabel.setText(descriptions.get(formatList.getSelectedValue()));
    }

    /**
     * @return the import mode of the selected entry, HTML_STYLED_EMBEDDED when no
     *         other entry matches.
     */
    public ImportMode getSelectedFormat() {
        Object value = formatList.getSelectedValue();
        // An absent selection is null and matches none of these strings, so it falls through to
        // the default below.
        if (Languages.getString(1162).equals(value)) {
            return ImportMode.PLAIN_TEXT;
        } else if (Languages.getString(1164).equals(value)) {
            return ImportMode.HTML_STYLED_INLINE;
        } else if (Languages.getString(1166).equals(value)) {
            return ImportMode.HTML_STYLED_EMBEDDED;
        } else if (Languages.getString(1169).equals(value)) {
            return ImportMode.HTML_CLEAN;
        }
        return ImportMode.HTML_STYLED_EMBEDDED;
    }

    public boolean isConfirmed() {
        return panelController.isConfirmed();
    }

    @Override
    public void setVisible(boolean enabled) {
        if (enabled) {
            SwingUtil.bringToFront(this);
        }
        super.setVisible(enabled);
    }

}

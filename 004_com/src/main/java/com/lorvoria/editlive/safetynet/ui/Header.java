/*
 * Builds the dialog's header panel: a 16-point heading from BsodMessages above a second line that
 * asks for a choice only when there are options. Each label is paired with its GridBagConstraints
 * in a Baggie, and header hands both to a GbcAdder in order.
 */
package com.lorvoria.editlive.safetynet.ui;

import com.lorvoria.editlive.safetynet.Baggie;
import com.lorvoria.editlive.safetynet.BsodMessages;
import com.lorvoria.editlive.safetynet.GbcAdder;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class Header {

    private Header() {
    }

    public static JPanel header(final boolean hasOptions) {
        final JPanel header = Base.initPanel();
        final GbcAdder adder = new GbcAdder(header);

        // Each constraint takes the REMAINDER of its row, so label1 sits above label2 in list
        // order.
        adder.addAll(Arrays.asList(label1(), label2(hasOptions)));

        return header;
    }

    public static Baggie label1() {
        final JLabel label = new JLabel(BsodMessages.ohNoes());
        label.setFont(new Font("SansSerif",Font.PLAIN,16));
        final GridBagConstraints gbc  = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0D;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.insets.left = Constants.LEFT_MARGIN;
        // The heading gets the large top gap, and label2 has no top inset, so the heading's bottom
        // inset alone separates the two lines.
        gbc.insets.top = Constants.ABOVE_HEADER_MARGIN;
        gbc.insets.bottom = Constants.BELOW_HEADER_MARGIN;

        return new Baggie (label, gbc);
    }

    public static Baggie label2(final boolean hasOptions) {
        // With no options the label is still added, only empty, so its bottom and left insets
        // still take space in the layout.
        final String text = hasOptions ? BsodMessages.pleaseSelectAnOption() : "";
        final JLabel label2 = new JLabel(text);
        final GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth =  GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0D;

        gbc.insets.bottom = Constants.BELOW_HEADER_MARGIN;
        gbc.insets.left = Constants.LEFT_MARGIN;

        return new Baggie (label2, gbc);
    }
}

/*
 * Builds a JColorChooser whose first chooser panel is re-laid out vertically, with a centred hex
 * text field added beneath its existing contents. The field's text lives in a HexDocument, and a
 * ColorTextSync listener links that text to the chooser.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.java2.editor.color.ColorTextSync;
import com.lorvoria.editlive.java2.editor.color.HexDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.functional.function.Supplier;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JTextField;
import javax.swing.colorchooser.AbstractColorChooserPanel;

final class ColorChooserSupplier extends Supplier<JColorChooser> {
    public final JColorChooser get() {
        final JColorChooser chooser = new JColorChooser();
        final JTextField txtHex = ComponentFactory.createTextField(6);

        // Only the first chooser panel gets the field. Its contents are stacked on the Y axis,
        // with glue above and below, so the hex row sits centred.
        final AbstractColorChooserPanel panel = chooser.getChooserPanels()[0];
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(Box.createGlue());
        final Box boxHexField = Box.createHorizontalBox();
        boxHexField.add(Box.createGlue());
        boxHexField.add(ComponentFactory.createLabel(Languages.getString(300) + ':'));
        txtHex.setMaximumSize(txtHex.getPreferredSize());
        boxHexField.add(txtHex);

        final HexDocument doc = new HexDocument();
        doc.addDocumentListener(new ColorTextSync(chooser, txtHex));
        txtHex.setDocument(doc);
        boxHexField.add(Box.createGlue());
        panel.add(boxHexField);
        panel.add(Box.createGlue());

        // Set only after the HexDocument and its listener are installed, so this text goes into
        // that document.
        txtHex.setText("ffffff");
        txtHex.setName("hexValue");
        return chooser;
    }
}

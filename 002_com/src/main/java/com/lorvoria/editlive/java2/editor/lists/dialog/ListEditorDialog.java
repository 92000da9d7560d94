/*
 * Builds and shows the list dialog. A grid of list-type toggle buttons sits in the centre, with
 * optional numbering fields, the style combo and the dialog buttons below it. createShowAction
 * puts off all construction until a listener subscribes, then calls buildDialog, which wires the
 * controls so that toggling a list type updates the numbering row and the style combo. When the OK
 * listener fires, SelectionResultSupplier reads every control and the resulting ListResult goes to
 * the subscriber's listener.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.o.deferred.Deferred;
import com.lorvoria.editlive.java2.editor.direction.TextDirection;
import com.lorvoria.editlive.java2.editor.lists.ListContext;
import com.lorvoria.editlive.java2.editor.lists.ListResult;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.DialogButtons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public final class ListEditorDialog {
  public static final class DialogMarker {

  }
  public static Deferred<ListResult> createShowAction(final Component parent, final ListContext context) {
    return new Deferred<ListResult>() {
      @Override
      public void subscribe(Function<ListResult, Unit> listener) {
        // Every subscribe builds a fresh dialog, so subscribing twice shows two independent
        // dialogs.
        final ListEditorDialog dialog = buildDialog(parent, listener, context);
        final JDialog jDialog = dialog.dialog;
        // Packing before showing sizes the dialog to its laid-out contents, and turning resizing
        // off then keeps that size.
        jDialog.pack();
        ComponentFactory.configure(jDialog);
        jDialog.setResizable(false);
        jDialog.setVisible(true);
      }     
    }; 
  }

  public static ListEditorDialog buildDialog(final Component parent, final Function<ListResult, Unit> listener, final ListContext context) {
    final JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(parent));
    ComponentFactory.configure(dialog);
    dialog.setTitle(Languages.getString(338));
    //The panel used for our dialog.
    final JPanel dialogPanel = new JPanel(new BorderLayout());
    dialogPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    final ListStyleCombo listStyleCombo = ListStyleCombo.create(context);
    // Numbering fields exist only when the context has a selection. Without one, no row is built
    // and the result carries empty numbering values.
    final Option2<ListTypeRow> rows = context.hasNoSelection ? Option2.<ListTypeRow>none() : Option2.some(ListTypeRow.create(context));
    final ListTypeSelector listTypeSelector = ListTypeSelector.create(context, rows, listStyleCombo);
    final DialogButtons dialogButtons = new DialogButtons(dialog);
    // The four columns hold label, field, label, field for the numbering row. "wrap" ends that
    // row, and the style combo then spans the three columns after its label.
    final JPanel ordinalsPanel = new JPanel(new net.miginfocom.swing.MigLayout("", "[][][][]", ""));
    // Option2 iterates zero or one time, so this adds the row only when it was created.
    for (ListTypeRow row : rows) {
      ordinalsPanel.add(row.label);
      ordinalsPanel.add(row.selection);
      ordinalsPanel.add(row.otherLabel);
      ordinalsPanel.add(row.otherSelection, "wrap");
    }

    //Assemble the style Combo panel
    ordinalsPanel.add(listStyleCombo.label);
    ordinalsPanel.add(listStyleCombo.styleCombo, "span 3");
    final JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new net.miginfocom.swing.MigLayout("fillx", "[grow 0][fill, grow 1]", ""));
    labelPanel.add(ComponentFactory.createLabel(Languages.getString(1650)));
    labelPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
    dialogPanel.add(labelPanel, "North");

    JComponent listTypeSelectorPanel = listTypeSelector.panel;
    // Aligns the selector panel to the right for right-to-left dialogs and to the left otherwise.
    listTypeSelectorPanel.setAlignmentX(TextDirection.isRightToLeft(dialog) ? 1.0f : 0.0f);
    dialogPanel.add(listTypeSelectorPanel,"Center");

    final JPanel southpanel = new JPanel(new BorderLayout());
    southpanel.add(ordinalsPanel,"Center");
    southpanel.add(dialogButtons.buildDefaultPanel(), "South");
    dialogPanel.add(southpanel,"South");
    dialog.add(dialogPanel);
    // The supplier reads the controls when OK fires, not now, so the result reflects the user's
    // last choices.
    final Supplier<ListResult> supp = new SelectionResultSupplier(rows, listTypeSelector, listStyleCombo);
    dialogButtons.addOkListener(new ActionListener() {
      public void actionPerformed(final ActionEvent actionEvent) {
        final ListResult result = supp.get();
        listener.apply(result);
      }
    });
    new DialogMarker();
    return new ListEditorDialog(dialog);
  }
  public final JDialog dialog;

  private ListEditorDialog(final JDialog dialog) {
    this.dialog = dialog;
  }
}

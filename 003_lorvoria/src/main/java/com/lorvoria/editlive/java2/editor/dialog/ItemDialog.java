package com.lorvoria.editlive.java2.editor.dialog;

import com.lorvoria.control.callback.Callback;
import com.lorvoria.editlive.java2.editor.toolbar.entry.EditorEntry;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.Assertions;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.h.c.a.ActionResult;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Function;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.uitoolkit.dialog.DialogValidator;
import com.lorvoria.dialog.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A container class for a static factory that constructs a callback
 * for the dialog.
 */
public final class ItemDialog {

  private final ItemPanel panel;

  private ItemDialog(ItemPanel panel) {
    this.panel = panel;
  }

  /**
   * Constructs a dialog containing the list of dialog items, with a
   * title and message.
   *
   * @param owner            The owner of this dialog. Must not be null.
   * @param title            The dialog's title.
   * @param entries          The list of components to display
   * @param message          The message to display with the dialog.
   * @param validator        The validator for valid combinations of components.
   * @param showFailMessages Whether to display an error message whenever
   *                         user presses Ok but the values aren't acceptable.
   */
  public static <T> Callback<T> create(final Component owner,
                                       final String title,
                                       final List<DialogItem<T>> entries,
                                       final String message,
                                       final Function<T, Boolean> validator,
                                       final boolean showFailMessages) {

    // The owner is checked when the callback is created, not each time it is called.
    Assertions.notNull(owner);

    return new Callback<T>() {
      @Override public void call(final Function<T, ActionResult> action) {

        // Each call builds a new dialog and panel, but the components come from the same entries
        // every time.
        final JDialog dialog = ComponentFactory.createDialog(owner);
        dialog.setTitle(title);

        final ItemDialog itemDialog = new ItemDialog(new ItemPanel());
        for (DialogItem<T> e : entries)
          itemDialog.panel.addItem(e.icon, e.label, e.tooltip, e.entry.getComponent());
        itemDialog.panel.setMessage(message);
        dialog.add(itemDialog.panel, BorderLayout.CENTER);

        final OkCancelDialog okCancel = new OkCancelDialog(dialog);
        dialog.add(okCancel.createPanel(), BorderLayout.SOUTH);
        SwingUtil.setApplicationModal(dialog);
        // The minimum size is taken from the layout before packing, and the fixed 710 by 600 size
        // set after pack replaces the packed size.
        dialog.setMinimumSize(dialog.getLayout().minimumLayoutSize(dialog));
        dialog.pack();
        dialog.setSize(710, 600);
        ComponentFactory.centreDialog(dialog);
        // the editor entry behind each dialog item
        final List itemEntries = CollectionUtil.map(new Function() {
          @Override public Object apply(Object item) {
            return ((DialogItem) item).entry;
          }
        }, entries);
        okCancel.addValidator(new DialogValidator() {
          @Override public boolean validate(final JDialog invokingDialog) {
            // Only the first visible entry is validated; hidden entries are skipped, and with none
            // visible the Maybe is empty.
            final Maybe values = firstVisibleValue(itemEntries);
            boolean isValid = values.validateWith(validator, true);
            if (!isValid && showFailMessages)
              SwingUtil.showMessageDialog(invokingDialog,
                              Languages.getString(1691),
                              Languages.getString(68),
                              JOptionPane.ERROR_MESSAGE);
            return isValid;
          }
        });
        okCancel.addOkListener(new ActionListener() {
          @Override public void actionPerformed(ActionEvent e) {
            // The action receives only the value of the first visible entry, and is not run when
            // no entry is visible.
            for (Object value : firstVisibleValue(itemEntries))
              action.apply((T) value);
          }
        });
        dialog.setVisible(true);
      }
    };
  }

  /**
   * Looks at entries in list order and returns the value of the first whose component is visible;
   * an empty list gives None.
   */
  private static Maybe firstVisibleValue(List entries) {
    for (Object entry : entries) {
      EditorEntry e = (EditorEntry) entry;
      if (e.getComponent().isVisible())
        return Maybe.Some(e.getValue());
    }
    return Maybe.None();
  }
}

/*
 * A JComboBox that keeps ComponentSupport informed of its model. Whenever a model is installed, a
 * ComboBoxRelay is attached to it and later model edits are forwarded with the index range they
 * touched. The items constructor reports the initial model right after registering, and setModel
 * reports each replacement. Tooltips are CustomToolTip instances.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JToolTip;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class TooltipComboBox extends JComboBox {
  /**
   * One relay per combo box, moved from model to model by setModel so that only the current model
   * reports to it.
   */
  private final ComboBoxRelay modelListener;

  public TooltipComboBox() {
    com.lorvoria.gui.ComponentSupport.register(this);
    modelListener = new ComboBoxRelay(this);
    getModel().addListDataListener(modelListener);
  }

  public TooltipComboBox(Object[] items) {
    super(items);
    com.lorvoria.gui.ComponentSupport.modelChanged(com.lorvoria.gui.ComponentSupport.register(this), getModel());
    modelListener = new ComboBoxRelay(this);
    getModel().addListDataListener(modelListener);
  }

  public void setModel(ComboBoxModel combobox) {
    ComboBoxModel combobox2;
    // The relay is detached from the outgoing model, so edits to a model no longer shown are not
    // forwarded.
    if((combobox2 = getModel()) != null)
      combobox2.removeListDataListener(modelListener);
    combobox.addListDataListener(modelListener);
    super.setModel(combobox);
    // This is reported only after super.setModel, so getModel() already returns the new model.
    com.lorvoria.gui.ComponentSupport.modelChanged(this, combobox);
  }

  public JToolTip createToolTip() {
    return new CustomToolTip();
  }

  /**
   * Forwards additions and content changes to ComponentSupport with the event's inclusive index
   * range; intervalRemoved forwards nothing. For example, adding two items to a three-item model
   * gives indices 3 and 4.
   */
  static final class ComboBoxRelay implements ListDataListener {
    private final JComboBox combo;

    private void refresh(ListDataEvent event) {
      com.lorvoria.gui.ComponentSupport.modelContentsChanged(combo, combo.getModel(), event.getIndex0(), event.getIndex1());
    }

    public final void intervalAdded(ListDataEvent event) {
      refresh(event);
    }

    public final void intervalRemoved(ListDataEvent event) {
    }

    public final void contentsChanged(ListDataEvent event) {
      refresh(event);
    }

    public ComboBoxRelay(JComboBox jcombobox) {
      combo = jcombobox;
    }
  }
}

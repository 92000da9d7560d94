/*
 * A JList that keeps ComponentSupport informed of its model and of later model edits. Registration
 * and the first model report happen in a field initializer, so every constructor goes through
 * them. setModel moves the single ListRelay to the new model and reports the change. Tooltips are
 * CustomToolTip instances.
 */
package com.lorvoria.swing.tooltip;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.JToolTip;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public final class TooltipList extends JList {
  /**
   * Field initializers run after the JList super constructor returns, so the model is already set
   * when installListener reads it. This holds for all four constructors, none of which repeats the
   * setup.
   */
  private final ListRelay modelListener = installListener(this);
  public TooltipList() {
  }
  public TooltipList(ListModel listmodel) {
    super(listmodel);
  }
  public TooltipList(Object[] items) {
    super(items);
  }

  public TooltipList(Vector<?> items) {
    super(items);
  }

  private static ListRelay installListener(TooltipList jlist) {
    // The value returned by register is passed straight into modelChanged together with the
    // current model.
    com.lorvoria.gui.ComponentSupport.modelChanged(com.lorvoria.gui.ComponentSupport.register(jlist), jlist.getModel());
    ListRelay listRelay = new ListRelay(jlist);
    jlist.getModel().addListDataListener(listRelay);
    return listRelay;
  }

  /**
   * The relay is moved from the old model to the new one before super.setModel. ComponentSupport
   * hears about the new model only after it is installed.
   */
  public final void setModel(ListModel listmodel) {
    ListModel listmodel2;
    if((listmodel2 = getModel()) != null)
      listmodel2.removeListDataListener(modelListener);
    listmodel.addListDataListener(modelListener);
    super.setModel(listmodel);
    com.lorvoria.gui.ComponentSupport.modelChanged(this, listmodel);
  }

  public final JToolTip createToolTip() {
    return new CustomToolTip();
  }

  /**
   * Only additions and content changes are relayed, each with the event's inclusive index range.
   * For example, an add at index 0 of one element gives 0 and 0.
   */
  static final class ListRelay implements ListDataListener {
    private final JList list;

    private void refresh(ListDataEvent event) {
      com.lorvoria.gui.ComponentSupport.modelContentsChanged(list, list.getModel(), event.getIndex0(), event.getIndex1());
    }

    public final void intervalAdded(ListDataEvent event) {
      refresh(event);
    }

    public final void intervalRemoved(ListDataEvent event) {
    }

    public final void contentsChanged(ListDataEvent event) {
      refresh(event);
    }

    public ListRelay(JList jlist) {
      list = jlist;
    }
  }
}

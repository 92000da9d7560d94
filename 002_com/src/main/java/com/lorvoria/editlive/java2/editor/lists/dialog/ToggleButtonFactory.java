/*
 * Turns each ListStyleChoice into a toggle button carrying the choice's label and icon, drawn with
 * the list icon UI. Each button joins the shared ValueButtonGroup under the choice's preset and
 * reports state changes to the shared listener. The button whose preset is the context's preset
 * starts selected.
 */
package com.lorvoria.editlive.java2.editor.lists.dialog;

import com.lorvoria.editlive.java2.editor.actionhandler.items.ActionBuilder;
import com.lorvoria.editlive.java2.editor.lists.ListContext;
import com.lorvoria.editlive.java2.editor.lists.ListIconUi;
import com.lorvoria.editlive.java2.editor.lists.ListPreset;
import com.lorvoria.editlive.java2.editor.lists.ListStyleChoice;
import com.lorvoria.editlive.java2.editor.toolbar.ValueButtonGroup;
import com.lorvoria.functional.function.Function;
import com.lorvoria.components.ComponentFactory;

import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.JToggleButton;

final class ToggleButtonFactory implements Function<ListStyleChoice, JToggleButton> {

    private ValueButtonGroup group;
    private ListContext context;
    private ItemListener listener;

    ToggleButtonFactory(final ValueButtonGroup group, final ListContext context, final ItemListener listener) {
      this.group = group;
      this.context = context;
      this.listener = listener;
    }

    public JToggleButton apply(final ListStyleChoice listStyleChoice) {
      final ValueButtonGroup aGroup = group;
      final ListContext aContext = context;
      final ItemListener aListener = listener;
      ListStyleChoice lsc = listStyleChoice;
      final ActionBuilder builder = ActionBuilder.create(lsc.label, lsc.icon);
      // The command names the lower-cased tag and the style; the style is an Option2 joined by
      // string concatenation, so its text follows Option2's toString.
      final Action action = builder.withActionCommand("tag: " + lsc.preset.kind.tag.toString().toLowerCase() + " list style type: " + lsc.preset.style.map(new StyleTypeNameFunction()));
      final JToggleButton ret = ComponentFactory.createToggleButton(action, ListIconUi.createToggleButtonUi(ListStyleChoice.previewSize));
      ret.setOpaque(false);
      ret.setBorderPainted(false);
      ret.setPreferredSize(ListStyleChoice.selectionSize.getSize());
      // The listener is added and the button grouped before it may be selected below, so the
      // initial selection fires an ItemEvent that updates the dependent controls.
      ret.addItemListener(aListener);
      aGroup.add(ret, lsc.preset);
      for (ListPreset preset : aContext.presets) {
        // Compares by reference, so only the same preset instance preselects the button.
        if (listStyleChoice.preset == preset) {
          ret.setSelected(true);
        }
      }
      return ret;
    }

  }

/*
 * Builds StyledComboBox instances for toolbar combos in three ways: fixed-width boxes sized to a
 * sample string, icon-decorated boxes and text-decorated boxes. The public Function4 constants
 * adapt these builders to a four-argument call, reading the action from the first argument, the
 * config from the third and the platform from the fourth.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.settings.EditorConfig;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.either.Option2;
import com.lorvoria.fn.function.Function4;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.ListCellRenderer;

public final class ComboItemFactory {

  /**
   * The casts throw ClassCastException if the arguments are not of the expected types.
   */
  public static final Function4 defaultFactory = new Function4() {
    public Object apply(Object arg1, Object arg2, Object arg3, Object arg4) {
      return createDefaultItem((LorvoriaAction) arg1, (EditorConfig) arg3, (PlatformInfo) arg4);
    }
  };

  public static final Function4 timesNewRomanFactory = new Function4() {
    public Object apply(Object arg1, Object arg2, Object arg3, Object arg4) {
      return createTimesItem((LorvoriaAction) arg1, (EditorConfig) arg3, (PlatformInfo) arg4);
    }
  };

  public static final Function4 sizedFactory = new Function4() {
    public Object apply(Object arg1, Object arg2, Object arg3, Object arg4) {
      return createSizedItem((LorvoriaAction) arg1, (EditorConfig) arg3, (PlatformInfo) arg4);
    }
  };

  public static final Function4 iconFactory = new Function4() {
    public Object apply(Object arg1, Object arg2, Object arg3, Object arg4) {
      return createIconItem((LorvoriaAction) arg1, (EditorConfig) arg3);
    }
  };

  public static final Function4 textFactory = new Function4() {
    public Object apply(Object arg1, Object arg2, Object arg3, Object arg4) {
      return createTextItem((LorvoriaAction) arg1, (EditorConfig) arg3);
    }
  };

  public static StyledComboBox createDefaultItem(LorvoriaAction action, EditorConfig buttonStyle, PlatformInfo systemType) {
    // Only this builder uses ActionCellRenderer, with no delegate and label opacity following the
    // capsule setting; the sample string is a localized text looked up by id.
    return createItem(action, buttonStyle, new ActionCellRenderer(Option2.none(), buttonStyle.capsuleStyle), Languages.getString(1503), systemType);
  }

  public static StyledComboBox createTimesItem(LorvoriaAction action, EditorConfig buttonStyle, PlatformInfo systemType) {
    return createItem(action, buttonStyle, ComboItemRenderer.createEmpty(), "Times New Roman", systemType);
  }

  public static StyledComboBox createSizedItem(LorvoriaAction action, EditorConfig buttonStyle, PlatformInfo systemType) {
    return createItem(action, buttonStyle, ComboItemRenderer.createEmpty(), "2.5em", systemType);
  }

  /**
   * Width comes from the sample string in the combo's font plus a fixed allowance: 19 pixels with
   * capsule style or off Mac, and 40 on Mac otherwise. A 100-pixel sample therefore gives 119 or
   * 140, while the height stays the combo's preferred height.
   */
  private static StyledComboBox createItem(LorvoriaAction action, EditorConfig buttonStyle, ListCellRenderer cellRenderer, String width, PlatformInfo systemType) {
    StyledComboBox ret = new StyledComboBox(action, buttonStyle, cellRenderer);
    // Setting the prototype first means the preferred height read below is based on this sample.
    ret.setPrototypeDisplayValue(width);
    FontMetrics fm = ret.getFontMetrics(ret.getFont());

    int w = fm.stringWidth(width) + (buttonStyle.capsuleStyle || !PlatformVersions.isMac(systemType) ?
                                     19 : 40);
    int h = ret.getPreferredSize().height;
    DialogUtils.setFixedSize(ret, new Dimension(w, h));
    return ret;
  }

  public static StyledComboBox createIconItem(LorvoriaAction action, EditorConfig buttonStyle) {
    StyledComboBox ret = new StyledComboBox(action, buttonStyle, ComboItemRenderer.createEmpty());
    ComponentFactory.decorate(ret, EditorConstants.COMBO_STYLE);
    return ret;
  }

  public static StyledComboBox createTextItem(LorvoriaAction action, EditorConfig buttonStyle) {
    // The label comes from the action's "text" value; a non-String there fails the cast.
    String name = (String) action.getValue("text");
    StyledComboBox ret = new StyledComboBox(action, buttonStyle, ComboItemRenderer.create(name));
    ComponentFactory.decorateWithText(ret, EditorConstants.COMBO_STYLE);
    return ret;
  }
}

package com.lorvoria.editlive.java2.editor.ui.toolbar;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.PopupButton;
import com.lorvoria.editlive.java2.editor.ui.toolbar.combobox.PopulatingComboBox;
import com.lorvoria.editlive.java2.editor.ui.toolbar.modernbuttonui.ModernButtonUI;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.ButtonUI;

/**
 * The base class for any toolbar that needs to know about the UI style used by the the EditorFrame
 */
public abstract class AbstractToolbar extends JPanel {

  /**
   * Width in pixels of the strut used as a group gap where no separator line is drawn.
   */
  protected static final int SEPARATOR_WIDTH = 4;

  protected boolean useCapsuleStyle;

  protected final boolean useLorvoriaLookAndFeel;

  public AbstractToolbar(ConfigItem config) {
    JComponentFactory.setComponentOrientation(this);
    useCapsuleStyle = determineUseCapsuleStyle(config);
    // Needs both Windows and capsule style, so on Mac OS X capsule style can be on while this
    // stays false.
    useLorvoriaLookAndFeel = VersionUtils.IS_WINDOWS && useCapsuleStyle;
  }

  protected static boolean determineUseCapsuleStyle(ConfigItem config) {
    boolean configUseLorvoriaLookAndFeel = getConfigUseLorvoriaLookAndFeel(config);
    // && binds tighter than ||: capsule style is on for Mac OS X 10.5+ with Java 5+ whatever the
    // config says, or on Windows unless the config turns it off.
    return VersionUtils.isMacOsX5OrAbove() && VersionUtils.isJava5OrAbove() || VersionUtils.IS_WINDOWS && configUseLorvoriaLookAndFeel;
  }

  public static boolean getConfigUseLorvoriaLookAndFeel(ConfigItem config) {
    // Defaults to true. A null config, a missing wysiwygEditor item or an absent setting all keep
    // it on; only "false", in any case, turns it off.
    boolean configUseLorvoriaLookAndFeel = true;
    if (config != null) {
      ConfigItem wysiwygEditor = config.getFirstChildItem("wysiwygEditor");
      if (wysiwygEditor != null) {
        configUseLorvoriaLookAndFeel = !"false".equalsIgnoreCase(wysiwygEditor.getSetting("useLorvoriaLookAndFeel"));
      }
    }
    return configUseLorvoriaLookAndFeel;
  }

  /**
   * If we are using the capsule style, round off the end of the group, marking the group as only() if it is the only
   * one in the parent component.
   *
   * @param parentComponent The component to round off the end of.
   */
  protected void roundEndsOfGroups(JComponent parentComponent) {
    int componentCount = parentComponent.getComponentCount();
    // An empty parent has no group to close.
    if (useCapsuleStyle && componentCount > 0) {
      JComponent button = (JComponent) parentComponent.getComponent(componentCount - 1);
      String position = (String) button.getClientProperty("JButton.segmentPosition");
      // A last button still marked as the group start is alone in its group, so it becomes "only";
      // anything else closes the group. Left-to-right: "first" becomes "only", "middle" becomes
      // "last".
      position = getStartOfGroupString(parentComponent).equals(position) ? "only" : getEndOfGroupString(parentComponent);
      button.putClientProperty("JButton.segmentPosition", position);
    }
  }

  /**
   * Get the correct start of group term for the component orientation.
   *
   * @param component The component in question, whose orientation is being checked.
   * @return The term to use to represent the start of a group of buttons.
   */
  private String getStartOfGroupString(Component component) {
    // In right-to-left layouts the visual start of a group is the "last" segment, so the terms
    // swap.
    return component.getComponentOrientation().isLeftToRight() ? "first" : "last";
  }

  /**
   * Get the correct end of group term for the component orientation.
   *
   * @param component The component in question, whose orientation is being checked.
   * @return The term to use to represent the end of a group of buttons.
   */
  private String getEndOfGroupString(Component component) {
    return component.getComponentOrientation().isLeftToRight() ? "last" : "first";
  }

  /**
   * Adds a button to the given toolbar, which is setup according to the given action. If this button is the first
   * button after a separator, it will be marked as being the start of the group and will be rounder than the other
   * buttons. If it is not the start of a group, it will be in the middle of it, and will appear more rectangular.
   *
   * @param bar The toolbar to add the button to.
   * @param action The action which describes the button to create.
   * @param lastWasSeparator True if the button is the first button after a separator.
   * @param segmentType The type of button plaf to be used.
   * @param allowBorderPainting True if the button should have the border paiting enabled.
   * @return The created button.
   */
  protected JComponent addButtonToToolbar(final JComponent bar, final LorvoriaAction action, final boolean lastWasSeparator, String segmentType, boolean allowBorderPainting) {
    // work out the position of the button in the capsule
    String buttonPosition = lastWasSeparator ? getStartOfGroupString(bar) : "middle";
    final JComponent component;
    // Popup actions are checked first, so a popup action with sub-items still gets a PopupButton.
    if (isPopupAction(action)) {
      AbstractButton popupButton = new PopupButton(action, useCapsuleStyle);
      setButtonUI(popupButton);
      component = popupButton;
    } else if (action.getSubItems() == null) {
      AbstractButton button = new ToolbarButton(action, allowBorderPainting, useCapsuleStyle);
      setButtonUI(button);
      component = button;
    } else {
      // A combo box breaks the capsule: close the group before it and leave a 1 pixel gap.
      roundEndsOfGroups(bar);
      bar.add(Box.createHorizontalStrut(1));
      component = new PopulatingComboBox(action, useCapsuleStyle);
    }

    // Under the Windows look and feel the component is made non-opaque so the toolbar background
    // shows through.
    if (UIManager.getLookAndFeel().getName().equals("Windows")) {
      component.setOpaque(false);
    }

    if (useCapsuleStyle) {
      // If the previous child is not a button (a strut, separator or combo box), this button
      // starts a new group even when lastWasSeparator was false.
      if (bar.getComponentCount() > 0) {
        final JComponent comp = (JComponent) bar.getComponent(bar.getComponentCount() - 1);
        if (!(comp instanceof AbstractButton)) {
          buttonPosition = getStartOfGroupString(bar);
        }
      }
      // These client properties are read by the button UI, so they are set before the component is
      // added.
      component.putClientProperty("JButton.buttonType", segmentType);
      component.putClientProperty("JButton.segmentPosition", buttonPosition);
    }
    bar.add(component);
    return component;
  }

  /**
   * Set the UI of the button if it is required.
   *
   * @param button The button to setup the UI for.
   */
  private void setButtonUI(AbstractButton button) {
    // ModernButtonUI is only used for capsule style on Windows; elsewhere the look and feel's own
    // UI stays.
    if (VersionUtils.IS_WINDOWS && useCapsuleStyle) {
      button.setUI((ButtonUI) ModernButtonUI.createUI());
    }
  }

  /**
   * Whether the action has an associated popup widget.
   *
   * @param action The action to look at for popup widgets.
   */
  private boolean isPopupAction(LorvoriaAction action) {
    // Only Boolean.TRUE counts; a missing or other value means an ordinary button.
    return Boolean.TRUE.equals(action.getValue("color")) || Boolean.TRUE.equals(action.getValue("tablewizard"));
  }

}

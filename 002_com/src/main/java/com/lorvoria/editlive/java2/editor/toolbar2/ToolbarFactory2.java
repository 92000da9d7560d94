/*
 * Builds the editor's toolbar area from rows of capsule items. The toolbar position chooses
 * between a floating panel with a line border and a capsule panel whose rows fill its width. Each
 * row is turned into components by ToolBarLayout, placed in its own wrapping toolbar and added to
 * the panel. A property listener swaps the first and last positions of segmented buttons when the
 * panel's orientation flips direction.
 */
package com.lorvoria.editlive.java2.editor.toolbar2;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.api.toolbar.ToolbarDefaults;
import com.lorvoria.editlive.java2.config.ToolbarPosition;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.java2.editor.menu.CapsuleScheme;
import com.lorvoria.editlive.java2.editor.menu.ToolBarLayout;
import com.lorvoria.editlive.settings.EditorConfig;
import com.lorvoria.editlive.java2.editor.ui.toolbar2.config.ToolbarStyleFactory;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.editlive.util.display.DisplaySettings;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.geom.IntRect;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.layout.FillWidthLayout;
import com.lorvoria.layout.LayoutPanel;
import com.lorvoria.layout.PaddedLayout;
import com.lorvoria.layout.StrategyLayoutManager;
import com.lorvoria.layout.WrapLayout;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Provides methods to create toolbars based upon capsule items - i.e. nested lists of items to be created.
 */
public final class ToolbarFactory2 {
  /** Background colour of the capsule toolbar panel. */
  public static final Color toolbarBackground = new Color(0xE2E2E2);

  public static JPanel createToolbarPanel(final List<List<List<CapsuleItem>>> rows, final XMLConfig cfg,
                                          final PlatformInfo platformInfo, final Consumer<IntRect> kViewportInfoConsumer,
                                          final boolean altLayout) {
    final ToolbarPosition tbarPos = cfg.toolbarPosition();
    final EditorConfig editorConfig = ToolbarStyleFactory.parse(cfg.getRootConfigItem(), platformInfo);

    // Only the floating panel reports its bounds to kViewportInfoConsumer, and altLayout affects
    // only the capsule panel.
    final JPanel panel = tbarPos == ToolbarPosition.floating ? createFloatingToolbarPanel(kViewportInfoConsumer) : createCapsuleToolbarPanel(editorConfig, platformInfo, altLayout);

    panel.setCursor(Cursor.getDefaultCursor());
    panel.addPropertyChangeListener(new OrientationChangeFlipsButtonSegmentPositionListener(panel));

    // Population reads the panel's background, so it has to follow the panel setup.
    populatePanel(panel, rows, editorConfig, platformInfo);

    return panel;
  }

  private static JPanel createCapsuleToolbarPanel(EditorConfig editorConfig, PlatformInfo platformInfo, boolean altLayout) {
    final JPanel panel = new JPanel();
    ComponentFactory.prepare(panel);

    // Zero insets here; the spacing comes from the empty border below.
    panel.setLayout(StrategyLayoutManager.of(FillWidthLayout.of(ImmutableInsets.intern(0, 0, 0, 0))));

    panel.setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));
    // Right-to-left editors get an opaque grey background on Windows, or on any platform when
    // altLayout is off; otherwise the panel keeps its default look.
    if (editorConfig.rightToLeft && (PlatformVersions.isWindows(platformInfo) || !altLayout)) {
       panel.setBackground(toolbarBackground);
       panel.setOpaque(true);
    }
    return panel;
  }

  private static JPanel createFloatingToolbarPanel(Consumer<IntRect> kViewportInfoConsumer) {
    final LayoutPanel panel = LayoutPanel.of(PaddedLayout.of(ImmutableInsets.intern(3, 5, 1, 5)));
    ComponentFactory.prepare(panel);
    panel.setBorder(BorderFactory.createLineBorder(ToolbarDefaults.borderColor));
    panel.setBackground(ToolbarDefaults.background);
    // The consumer is told the panel's bounds as they change.
    panel.addBoundsListener(kViewportInfoConsumer);
    return panel;
  }


  public static JComponent createToolbar(final boolean isRightToLeft) {
    final StrategyLayoutManager toolbarLayout = StrategyLayoutManager.of(WrapLayout.create());
    // setLayout is overridden to always install the wrap layout, so a call with any other manager
    // still leaves the wrap layout in place.
    final ToolBarWithLayout toolbar = new ToolBarWithLayout(isRightToLeft) {
      public void setLayout(final LayoutManager mgr) {
        super.setLayout(toolbarLayout);
      }
    };
    toolbar.setFloatable(false);
    toolbar.setLayout(toolbarLayout);
    ComponentFactory.prepare(toolbar);
    toolbar.setName("toolbar");
    toolbar.setBorder(BorderFactory.createEmptyBorder());
    toolbar.setOpaque(false);
    return toolbar;
  }

  /**
   * Each outer list entry becomes one toolbar row, and ToolBarLayout turns its inner lists into
   * segmented-capsule components. Revalidate and repaint run once, after all rows are added.
   */
  private static void populatePanel(final JPanel panel, final List<List<List<CapsuleItem>>> rows, final EditorConfig editorConfig, final PlatformInfo platformInfo) {
    final Color panelBkG = panel.getBackground();
    final CapsuleScheme scheme = CapsuleScheme.forLocale();
    final boolean useContrast = DisplaySettings.useContrast();
    for (List<List<CapsuleItem>> row : rows) {
      List<? extends Component> row2 = ToolBarLayout.buildLayout(row, true, editorConfig, scheme, ToolbarStyle.SEGMENTED_CAPSULE, useContrast, platformInfo);
      final JComponent toolbar = createToolbar(editorConfig.rightToLeft);
      for (Component component : row2) {
        // Buttons are recoloured to the panel background before being added, so on right-to-left
        // capsule panels they pick up the grey.
        applyBackground(panelBkG, component);
        toolbar.add(component);
      }
      panel.add(toolbar);
    }
    panel.revalidate();
    panel.repaint();
  }

  /**
   * Recurses through containers but recolours only ActionButton instances; containers keep their
   * own background, and an ActionButton's children are not visited.
   */
  private static void applyBackground(final Color bkG, final Component component) {
    if (!(component instanceof ActionButton)) {
      if (component instanceof Container) {
        for (Component kid : ((Container) component).getComponents()) {
          applyBackground(bkG, kid);
        }
      }
    } else {
      component.setBackground(bkG);
    }
  }

  /**
   * Swaps the "first" and "last" segment positions of the buttons in each row when the orientation flips.
   */
  private static final class OrientationChangeFlipsButtonSegmentPositionListener implements PropertyChangeListener {
    private final JPanel panel;

    OrientationChangeFlipsButtonSegmentPositionListener(final JPanel panel) {
      this.panel = panel;
    }

    public void propertyChange(final PropertyChangeEvent evt) {
      if ("componentOrientation".equalsIgnoreCase(evt.getPropertyName())) {
        final ComponentOrientation oldValue = (ComponentOrientation) evt.getOldValue();
        final ComponentOrientation newValue = (ComponentOrientation) evt.getNewValue();
        // Acts only when the left-to-right flag really changes; a change between two orientations
        // of the same direction leaves the buttons alone.
        if (oldValue.isLeftToRight() != newValue.isLeftToRight()) {
          // Only direct children of JPanel rows are checked, and buttons whose position is neither
          // first nor last keep it.
          for (Component row : panel.getComponents()) {
            if (row instanceof JPanel) {
              for (Component child : ((Container) row).getComponents()) {
                if (child instanceof JComponent) {
                  final JComponent button = (JComponent) child;
                  final Object position = button.getClientProperty("JButton.segmentPosition");
                  if ("first".equals(position)) {
                    button.putClientProperty("JButton.segmentPosition", "last");
                  } else if ("last".equals(position)) {
                    button.putClientProperty("JButton.segmentPosition", "first");
                  }
                }
              }
            }
          }
        }
      }
    }
  }

}

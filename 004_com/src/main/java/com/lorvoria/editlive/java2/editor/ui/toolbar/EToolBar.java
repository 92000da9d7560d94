/*
 * Builds the editor's stack of toolbar rows from an array of top-level actions, whose sub-items
 * become buttons, or separators where an entry is null. Each top-level action gets its own
 * JToolBar row, laid out one per grid row and filled either on the calling thread or on a
 * TaskRunner. Every change to the Swing tree goes through SwingRunner.runOrInvokeLater, and the
 * optional loaded callback is submitted only after every row's tasks have been submitted. In
 * capsule style, buttons carry "first", "middle", "last" or "only" segment positions, which a
 * listener swaps between first and last when the layout direction flips. The mouse and focus
 * methods show or hide the border of the button that fired the event.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.runner.SwingRunner;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.plaf.PanelUI;

public class EToolBar extends AbstractToolbar implements MouseListener, FocusListener {

  private static final Log log = LogFactory.getLog(EToolBar.class);

  /**
   * whether or not the last button was a separator
   */
  private boolean lastWasSeparator;

  /**
   * Submitted once, after all rows and their items have been queued; may be null, in which case
   * nothing is run.
   */
  private final Runnable _loadedRunnable;

  /**
   * Shared by every row and row separator, and changed in place: its top inset is briefly set
   * while a row separator is added.
   */
  GridBagConstraints _constraints;

  public static final Color GRADIENT_START_COLOR = new Color(14342617);

  public static final Color GRADIENT_END_COLOR = new Color(11447982);

  /**
   * Create a new EToolBar for the given toolbar actions.
   *
   * @param toolbars Tool bar actions to load.
   * @param async Whether to load the toolbar asynchronously
   * @param loadedRunnable The Runnable to run once load is complete, may be null.
   */
  public EToolBar(final LorvoriaAction toolbars[], final boolean async, final Runnable loadedRunnable, ConfigItem config) {
    super(config);
    _loadedRunnable = loadedRunnable;

    setLayout(new GridBagLayout());

    // Plain constraints with no insets, used only for the leading separator that is added on
    // Windows before Vista.
    _constraints = calculateConstraints(false);
    setBorder(BorderFactory.createEmptyBorder());

    if (VersionUtils.IS_WINDOWS && !VersionUtils.IS_VISTA_OR_HIGHER) {
      add(new JSeparator(JSeparator.HORIZONTAL), _constraints);
    }

    // From here on, rows get 3-pixel top, bottom and left insets when the Lorvoria look and feel
    // is on, and no insets otherwise.
    _constraints = calculateConstraints(useLorvoriaLookAndFeel);

    final Insets inset = getInsets();
    inset.top = 0;
    inset.bottom = 0;
    inset.left = 0;
    inset.right = 0;

    // populate toolbar differently if we're asked to be async
    if (async) {
      // When async, the constructor returns before any row exists, and the rows appear as the
      // queued Swing tasks run.
      log.debug("async poplutation of toolbar");
      TaskRunner.runAsync(new PopulateToolbarRunner(toolbars));
    } else {
      log.debug("sync poputation of toolbar");
      new PopulateToolbarRunner(toolbars).run();
    }

    if (useLorvoriaLookAndFeel) {
      // The current UI is wrapped, so only painting changes; the panel is made non-opaque so Swing
      // does not fill its background.
      PanelUI panelUI = getUI();
      setUI(new GradientPanelUI(panelUI, GRADIENT_START_COLOR, GRADIENT_END_COLOR));
      setOpaque(false);
    }

    addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if ("componentOrientation".equalsIgnoreCase(evt.getPropertyName())) {
          ComponentOrientation oldValue = (ComponentOrientation) evt.getOldValue();
          ComponentOrientation newValue = (ComponentOrientation) evt.getNewValue();

          // only swap segment positions when the direction actually changed
          if (oldValue.isLeftToRight() != newValue.isLeftToRight()) {
            // Only JToolBar children, which are the rows, are scanned; "middle" and "only"
            // positions are left as they are because they read the same in both directions.
            for (int i = 0; i < getComponentCount(); i++) {
              if (EToolBar.this.getComponent(i) instanceof JToolBar) {
                JToolBar toolbar = (JToolBar) EToolBar.this.getComponent(i);
                for (int j = 0; j < toolbar.getComponentCount(); j++) {
                  JComponent comp = (JComponent) toolbar.getComponent(j);
                  Object position = comp.getClientProperty("JButton.segmentPosition");
                  if ("first".equals(position)) {
                    comp.putClientProperty("JButton.segmentPosition", "last");
                  } else if ("last".equals(position)) {
                    comp.putClientProperty("JButton.segmentPosition", "first");
                  }
                }
              }
            }
          }
        }
      }
    });
  }

  /**
   * REMAINDER places each added component on a row of its own, and BOTH fill with weightx 1
   * stretches it to the full width; no right inset is ever set.
   */
  GridBagConstraints calculateConstraints(boolean useInsets) {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1;

    if (useInsets) {
      constraints.insets.bottom = 3;
      constraints.insets.top = 3;
      constraints.insets.left = 3;
    }
    return constraints;
  }

  /**
   * Adds one item to the row and returns whether anything was added; a null action is a separator.
   * Consecutive separators collapse, and a leading one is dropped because handleToolbar sets
   * lastWasSeparator first. Example: [null, A, null, null, B] drops the first null, adds A as the
   * start of a group, adds one separator for the pair of nulls, then adds B as the start of a new
   * group.
   */
  protected boolean addItem(final LorvoriaAction action, final JToolBar bar) {
    if (action == null) {
      // stop adding separators unless there's a button
      if (lastWasSeparator) {
        return false;
      }
      lastWasSeparator = true;

      // The group is rounded off before the separator goes in, so its last button is marked as the
      // group's end, or "only" if it is the group's sole button.
      SwingRunner.runOrInvokeLater(new Runnable() {
        public void run() {
          roundEndsOfGroups(bar);
          addHorizontalSeparator(bar);
        }
      });
      return true;
    }

    // Copied into a final local because the runnable may run after lastWasSeparator has already
    // been set to false below.
    final boolean lastSeparator = lastWasSeparator;

    SwingRunner.runOrInvokeLater(new Runnable() {
      public void run() {
        addButtonToToolbar(bar, action, lastSeparator, "segmentedCapsule", true);
      }
    });
    lastWasSeparator = false;
    return true;
  }

  public void focusGained(FocusEvent focusEvent) {
    // Assumes the focus event comes from an AbstractButton; its border stays painted while it has
    // focus.
    AbstractButton comp = (AbstractButton) focusEvent.getSource();
    comp.setBorderPainted(true);
  }

  public void focusLost(FocusEvent focusEvent) {
    AbstractButton comp = (AbstractButton) focusEvent.getSource();
    // A selected button keeps its border after losing focus.
    if (!comp.isSelected()) comp.setBorderPainted(false);
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
    // Hovering shows the border only on enabled buttons; selected toggle buttons are left as they
    // are.
    if (e.getComponent() instanceof JButton) {
      JButton jBtn = (JButton) e.getComponent();

      if (jBtn.isEnabled()) {
        jBtn.setBorderPainted(true);
      }
    } else if (e.getComponent() instanceof JToggleButton) {
      JToggleButton jTogBtn = (JToggleButton) e.getComponent();
      if (!jTogBtn.isSelected() && jTogBtn.isEnabled()) {
        jTogBtn.setBorderPainted(true);
      }
    }
  }

  /**
   * Plain buttons always lose their border on exit; toggle buttons lose it only if they are
   * unselected and enabled.
   */
  public void mouseExited(MouseEvent e) {
    if (e.getComponent() instanceof JButton) {
      JButton jBtn = (JButton) e.getComponent();
      jBtn.setBorderPainted(false);
    } else if (e.getComponent() instanceof JToggleButton) {
      JToggleButton jTogBtn = (JToggleButton) e.getComponent();
      if (!jTogBtn.isSelected() && jTogBtn.isEnabled() && !jTogBtn.isSelected()) {
        jTogBtn.setBorderPainted(false);
      }
    }
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  JToolBar createToolbar(LorvoriaAction toolbar) {
    // The row's title comes from the action's "Name" value. The row is fixed in place and
    // transparent, so the EToolBar background shows through.
    JToolBar bar = new DisablePaintComponentToolbar((String) toolbar.getValue("Name"));
    JComponentFactory.setComponentOrientation(bar);
    bar.setLayout(new WrappingLayout(useLorvoriaLookAndFeel));
    bar.setFloatable(false);
    bar.setOpaque(false);
    return bar;
  }

  class DisablePaintComponentToolbar extends JToolBar {
    public DisablePaintComponentToolbar(String actionName) {
      super(actionName);
    }

    protected void paintComponent(Graphics g) {
      // Only capsule style on Windows skips painting the row's background.
      if (!useCapsuleStyle || !VersionUtils.IS_WINDOWS) {
        superPaintComponent(g);
      }
      //capsule style on windows skips painting the toolbar background
    }

    void superPaintComponent(Graphics g) {
      super.paintComponent(g);
    }
  }

  /**
   * Without capsule style, Mac gets a fixed-width gap and other platforms get a JToolBar
   * separator. With capsule style, Windows gets a gap and other platforms add nothing, so there
   * the groups are set apart only by their segment positions.
   */
  void addHorizontalSeparator(JToolBar bar) {
    if (!useCapsuleStyle) {
      if (VersionUtils.IS_MAC) {
        bar.add(Box.createHorizontalStrut(AbstractToolbar.SEPARATOR_WIDTH));
      } else {
        bar.addSeparator();
      }
    } else {
      //windows only
      if (VersionUtils.IS_WINDOWS) {
        bar.add(Box.createHorizontalStrut(AbstractToolbar.SEPARATOR_WIDTH));
      }
    }
  }

  class PopulateToolbarRunner implements Runnable {

    private final LorvoriaAction[] _toolbars;

    public PopulateToolbarRunner(LorvoriaAction[] toolbars) {
      _toolbars = toolbars;
    }

    public void run() {
      // Each row is created on the populating thread, while its addition to the panel is passed to
      // the Swing runner before its items are handled.
      for (final LorvoriaAction toolbar : _toolbars) {
        final JToolBar bar = createToolbar(toolbar);
        Runnable run = new Runnable() {
          public void run() {
            add(bar, _constraints);
            if (!useCapsuleStyle) {
              // Outside capsule style, a thin separator follows each row with a top inset of 1,
              // and the shared top inset is set to 0 afterwards.
              _constraints.insets.top = 1;
              add(new JSeparator(JSeparator.HORIZONTAL), _constraints);
              _constraints.insets.top = 0;
            }
          }
        };
        performRunnable(run);

        handleToolbar(toolbar, bar);
      }

      //fire event here when everything is done and laid out
      if (_loadedRunnable != null) {
        performRunnable(_loadedRunnable);
      }
    }

    private void performRunnable(Runnable run) {
      SwingRunner.runOrInvokeLater(run);
    }

    private void handleToolbar(final LorvoriaAction toolbar, final JToolBar bar) {
      List contents = toolbar.getSubItems();

      // Reset for each row, so the first button starts a group and a leading separator is dropped.
      lastWasSeparator = true;

      boolean notEmpty = false;
      for (Object content : contents) {
        LorvoriaAction action = (LorvoriaAction) content;
        // addItem is called on the left of || so that every item is still added after notEmpty
        // becomes true.
        notEmpty = addItem(action, bar) || notEmpty;
      }
      // A row with at least one item gets its final group rounded off; a row with none is taken
      // out of the panel.
      if (notEmpty) {
        performRunnable(new Runnable(){
          public void run() {
            roundEndsOfGroups(bar);
          }
        });
      } else {
        //remove the empty toolbar from the layout
        Runnable run = new Runnable() {
          public void run() {
            EToolBar.this.remove(bar);
          }
        };
        performRunnable(run);
      }

      SwingRunner.runOrInvokeLater(new Runnable() {
        public void run() {
          revalidate();
          repaint();
        }
      });
    }
  }
}

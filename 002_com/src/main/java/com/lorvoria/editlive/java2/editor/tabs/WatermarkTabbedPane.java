/*
 * Provides a tabbed pane whose tabs all display one shared component. Selecting a tab empties its
 * container, shows a wait cursor and posts a TabSelectTask, which later moves the component in and
 * restores the cursor. Every selection goes through selectTab, including the one JTabbedPane makes
 * when the first tab is added. When the license reports a trial status, the text is rendered once
 * into an image that TabWatermarkPainter draws over the tab strip after normal painting. A
 * broadcast listener lets other code select a tab by its object, and the optional background fill
 * depends on tab placement.
 */
package com.lorvoria.editlive.java2.editor.tabs;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.applets.config.AppletConfig;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.events2.EventListeners;
import com.lorvoria.editlive.graphics.GraphicsUtil;
import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.java2.editor.image.ImageTextRenderer;
import com.lorvoria.editlive.java2.editor.toolbar.style.factory.ToolbarStyleFactory;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.either.Option2;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.tooltip.TooltipTabbedPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

public final class WatermarkTabbedPane extends TooltipTabbedPane {
    private static final Color transparent = new Color(0, 0, 0, 0);
    private static Color defaultBackground = new Color(14737379);
    private static Color topBackground = new Color(11447982);

    final EditorCommandHandler handler;
    /**
     * The one component moved between tab containers as tabs are selected.
     */
    final Component component;

    private final String watermarkText;
    /**
     * Stays null when there is no watermark text.
     */
    BufferedImage watermarkImage;
    /**
     * Set while addTab runs, and kept set when adding the first tab posts a selection task.
     * TabSelectTask skips its broadcast if it sees this set, and clears it.
     */
    boolean adding;
    private final boolean fillBackground;

    /**
     * Reused by TabWatermarkPainter, which fills it through computeVisibleRect on each paint.
     */
    final Rectangle visibleRect;

    public WatermarkTabbedPane(final EditorCommandHandler handler, final Component component, final String name) {
        // Whether to fill the background comes from the toolbar style built from the root config
        // and platform.
        this(handler, component, ToolbarStyleFactory.create(handler.getConfig().getRootConfigItem(), EditorConstants.PLATFORM).fillBackground, name);
    }

    private WatermarkTabbedPane(final EditorCommandHandler handler, final Component component, final boolean fillBackground, final String name) {
        super();

        visibleRect = new Rectangle();
        this.handler = handler;
        this.component = component;
        this.fillBackground = fillBackground;

        ComponentFactory.configure(this);

        this.handler.broadcaster.addListener(EventListeners.actionCommandListener(96, new TabSelectListener(this)));

        // A null result means no watermark; paint checks the text, not the image.
        watermarkText = License.describeTrialStatus(this.handler.getLicense(), this.handler.getPageURL().getHost(), null);
        if (watermarkText != null) {
            watermarkImage = ImageTextRenderer.renderText(watermarkText, Color.black, transparent, ComponentFactory.createLabel().getFont(), ImmutableInsets.ZERO, Option2.none());
        }

        setName(name);
    }

    public final void paint(final Graphics g) {
        super.paint(g);
        if (watermarkText != null) {
            final Graphics2D g2D = (Graphics2D) g;
            // With no tabs the option is empty and nothing is painted; otherwise the painter gets
            // the last index.
            final Option2<Integer> tabIndex = getTabCount() <= 0 ? Option2.<Integer>none() : Option2.some(getTabCount() - 1);
            tabIndex.runSome(new TabWatermarkPainter(this, this, g2D));
        }
    }

    @Override
    protected final void paintComponent(final Graphics g) {
        // Filling before the super call lets the tabs paint over the fill; top placement uses its
        // own color.
        if (fillBackground) {
            GraphicsUtil.fillColoredRect(g, 0, 0, getWidth(), getHeight(), getTabPlacement() == SwingConstants.TOP ? topBackground : defaultBackground);
        }
        super.paintComponent(g);
    }

    public final void addPanelTab(final String title) {
        final WatermarkTabbedPane tabs = this;
        tabs.adding = true;
        // JTabbedPane selects the first tab added, which reaches selectTab through the override
        // below and posts a task while the flag is set; afterwards the flag stays set only for
        // that first tab, leaving the task to clear it.
        tabs.addTab(title, null, new PlaceholderPanel(new GridLayout(1, 1)));
        // The first tab is auto-selected and its posted task clears the flag.
        tabs.adding = tabs.getTabCount() == 1;
    }
    
    public final void setSelectedIndex(final int i) {
        // Routing through selectTab makes every selection, including ones JTabbedPane makes
        // itself, post a task and count as a user click.
        selectTab(i, true);
    }

    public final void selectTab(final int index, final boolean userClick) {
        // empty the selected tab's container; the posted task puts the component back
        super.setSelectedIndex(index);
        final int selected = getSelectedIndex();
        if (selected >= 0 && getTabCount() > 0) {
            final JComponent tabContainer = (JComponent)getComponentAt(selected);
            tabContainer.removeAll();
            tabContainer.revalidate();
            tabContainer.repaint();
        }
        // The wait cursor stays until TabSelectTask resets it.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        EditorDispatch.postTask(new TabSelectTask(this, userClick, index));
    }

    public final void applyConfig(final AppletConfig config) {
        setTabPlacement(config.tabPlacement);
    }

    /**
     * A placeholder panel shown while a tab has no content.
     */
    static final class PlaceholderPanel extends JPanel {
		private final JTextPane placeholderPane;
    	public PlaceholderPanel(final LayoutManager l) {
            super(l);
            placeholderPane = ComponentFactory.createTextPane();
            placeholderPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            add(placeholderPane);
        }

        public final void paint(final Graphics g) {
            super.paint(g);
            // Once the container's children are removed, the placeholder is no longer a child, so
            // it is sized to the panel and painted by hand to fill the empty tab.
            if (getComponentCount() == 0) {
                placeholderPane.setLocation(getLocation());
                placeholderPane.setSize(getSize());
                placeholderPane.paint(g);
            }
        }
    }
}

/*
 * Extends the shared tabbed pane with three behaviours: an optional background fill chosen by tab
 * placement, a watermark image drawn to the right of the last tab, and deferred tab switching. The
 * watermark text is resolved once in the constructor and rendered to an image, and paint draws
 * that image over the normal tab painting. Selecting a tab empties the newly selected tab's
 * component, shows a wait cursor and queues the rest of the switch on the event queue.
 */
package com.lorvoria.editlive.java2.editor.tabs;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.components.tabs.BaseTabbedPane;
import com.lorvoria.editlive.applets.config.TabsConfig;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.events.EventHandlers;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.editor.appearance.skin.settings.SkinSettings;
import com.lorvoria.editlive.java2.editor.image.TextImageRenderer;
import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.java2.license.LicenseWatermark;
import com.lorvoria.editlive.paint.PaintUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.threading.swing.EventQueue;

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

/**
 * A tabbed pane with a aesthetical watermark
 */
public final class WatermarkTabbedPane extends BaseTabbedPane {
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    final EditorCommandHandler commandHandler;
    final Component host;
    private static Color otherBackground = new Color(0xe0dfe3);
    private static Color topBackground = new Color(0xaeaeae);

    /**
     * Reused on every watermark paint; computeVisibleRect overwrites it each time.
     */
    final Rectangle visibleRect = new Rectangle();
    private final boolean paintBackground;

    /**
     * Built only when watermarkText is non-null, and paint checks the text before it reads the
     * image's size.
     */
    BufferedImage watermarkImage;
    private String watermarkText;

    /**
     * True only while addPlaceholderTab's addTab call runs; it is package-visible, so code in this
     * package can read it during that call.
     */
    boolean addingTab;

    public WatermarkTabbedPane(EditorCommandHandler commandHandler, Component host, final String namePrefix) {
        // The background flag is read once from the skin settings of the root config item and
        // stays fixed for this pane.
        this(commandHandler, host, SkinSettings.forConfig(commandHandler.getConfig().getRootConfigItem(), VersionInfoHolder.versionInfo).paintTabBackground, namePrefix);
    }

    private WatermarkTabbedPane(EditorCommandHandler commandHandler, Component host, boolean paintBackground, final String namePrefix) {
        this.commandHandler = commandHandler;
        this.host = host;
        this.paintBackground = paintBackground;
        ComponentFactory.applyOrientation(this);
        commandHandler.broadcaster.register(EventHandlers.forEvent(96, new WatermarkTabbedPane$1(this)));
        // Set the watermark
        watermarkText = LicenseWatermark.textFor(commandHandler.getLicense(),
                commandHandler.getPageURL().getHost(),
                null);

        // A null text means no watermark: no image is built and paint skips the overlay.
        if (watermarkText != null) {
            //Create the image
            this.watermarkImage = TextImageRenderer.createTextImage(watermarkText, Color.black, TRANSPARENT, ComponentFactory.createLabel().getFont(), ImmutableInsets.EMPTY, Maybe.nothing());
        }
        setName(namePrefix);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        //paint the watermark text
        if (watermarkText != null) {
            final Graphics2D g2d = (Graphics2D) g;

            // Holds the last tab's index, or nothing when there are no tabs, in which case the
            // callback never runs.
            final Maybe<Integer> m = (getTabCount() <= 0) ? Maybe.nothing() : Maybe.just(getTabCount() - 1);

            m.forEach(new Callback() {
                public final void perform(Object _i) {
                    // Draw the image
                    Integer i = (Integer) _i;
                    computeVisibleRect(visibleRect);
                    // Right-aligns the image one pixel in from the visible edge; a visible width
                    // of 600 and a 120-pixel image give x = 479.
                    int x = visibleRect.width - watermarkImage.getWidth() - 1;
                    int y;
                    final Rectangle tabBounds = getUI().getTabBounds(WatermarkTabbedPane.this, i);
                    // Draws only when the image starts past the last tab's right edge; with x =
                    // 479, a last tab ending at 400 is drawn over, one ending at 500 is not.
                    if (x > tabBounds.x + tabBounds.width) {
                        if (VersionUtils.isModernLook(VersionInfoHolder.versionInfo)) {
                            if (getTabPlacement() == SwingConstants.BOTTOM) {
                                y = visibleRect.y + visibleRect.height - watermarkImage.getHeight() - 1;
                            } else {
                                y = visibleRect.y + 1;
                            }
                        } else {
                            Rectangle r = getUI().getTabBounds(WatermarkTabbedPane.this, getSelectedIndex());
                            // Centres the image vertically on the selected tab: bounds y = 2,
                            // height 24 and a 14-pixel image give y = 2 + 5 = 7, or 9 with bottom
                            // placement.
                            y = r.y + (r.height - watermarkImage.getHeight()) / 2;
                            if (getTabPlacement() == SwingConstants.BOTTOM) {
                                y += 2;
                            }
                        }
                        g2d.drawImage(watermarkImage, null, x, y);
                    }
                }
            });
        }
    }

    protected final void paintComponent(Graphics g) {
        // The fill comes before super.paintComponent so the look-and-feel paints over it; only top
        // placement uses topBackground.
        if (paintBackground) {
            Color c = (getTabPlacement() == SwingConstants.TOP) ? topBackground : otherBackground;
            PaintUtils.fillRect(g, 0, 0, getWidth(), getHeight(), c);
        }
        super.paintComponent(g);
    }

    /**
     * Adds a place holder tab.
     *
     * @param title  the title of the tab
     */
    public final void addPlaceholderTab(String title) {
        addingTab = true;
        addTab(title, null, new PlaceholderPanel(new GridLayout(1, 1)));
        addingTab = false;
    }

    /**
     * Switch to a particular index, see {@link  WatermarkTabbedPane#selectTab(int, boolean)}.
     */
    public final void setSelectedIndex(int i) {
        selectTab(i, true);
    }

    public final void selectTab(int i, boolean notify) {
        // The cast requires every tab component to be a JComponent; the checks skip the emptying
        // when nothing is selected.
        super.setSelectedIndex(i);
        if (getSelectedIndex() >= 0 && getTabCount() > 0) {
            JComponent selectedTab = (JComponent) getComponentAt(getSelectedIndex());
            selectedTab.removeAll();
            selectedTab.revalidate();
            selectedTab.repaint();
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The remaining work gets notify and the requested index i, and runs on a later turn of
        // the event queue.
        EventQueue.invokeLater((Effect) new WatermarkTabbedPane$3(this, notify, i));
    }

    /**
     * Applies a new tab placement.
     * @param configTabs a config item specifying the tab placement
     */
    public final void applyPlacement(TabsConfig configTabs) {
        setTabPlacement(configTabs.placement);
    }

    static final class PlaceholderPanel extends JPanel {
        private final JTextPane textPane;

        public PlaceholderPanel(LayoutManager layoutManager) {
            super(layoutManager);
            textPane = ComponentFactory.createTextPane();
            textPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            add(textPane);
        }

        public final void paint(Graphics g) {
            super.paint(g);
            // selectTab's removeAll detaches the text pane, so an empty panel sizes it to itself
            // and paints it directly instead of showing a bare panel.
            if (getComponentCount() == 0) {
                textPane.setLocation(getLocation());
                textPane.setSize(getSize());
                textPane.paint(g);
            }
        }
    }
}

/*
 * Draws the pane's watermark image in the tab strip, right-aligned one pixel inside the visible
 * area, only when that spot lies clear of the last tab. It receives the last tab index as its
 * value. It fills the pane's shared visibleRect before reading it.
 */
package com.lorvoria.editlive.java2.editor.tabs;

import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.functional.function.Consumer;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

final class TabWatermarkPainter extends Consumer {
    private WatermarkTabbedPane owner;
    private Graphics2D graphics;
	private WatermarkTabbedPane pane;

    TabWatermarkPainter(final WatermarkTabbedPane pane, final WatermarkTabbedPane owner, final Graphics2D graphics) {
        super();
		
		this.pane = pane;
		this.owner = owner;
		this.graphics = graphics;
    }

    public final void perform(final Object value) {
        final Integer lastTab = (Integer)value;
        final WatermarkTabbedPane tabs = pane;
        tabs.computeVisibleRect(tabs.visibleRect);
        final int watermarkLeftX = tabs.visibleRect.width - tabs.watermarkImage.getWidth() - 1;
        final Rectangle tabBounds = tabs.getUI().getTabBounds(owner, lastTab);
        // For example, a 600-pixel visible width and a 150-pixel image give x = 449; a last tab
        // ending at 400 lets it draw, one ending at 460 does not.
        if (watermarkLeftX > tabBounds.x + tabBounds.width) {
            int watermarkTopY;
            if (PlatformVersions.isMac(EditorConstants.PLATFORM)) {
                watermarkTopY = tabs.getTabPlacement() == SwingConstants.BOTTOM
                        ? (tabs.visibleRect.y + tabs.visibleRect.height - tabs.watermarkImage.getHeight() - 1)
                        : (tabs.visibleRect.y + 1);
            } else {
                final Rectangle selectedTabPlacement = tabs.getUI().getTabBounds(owner, tabs.getSelectedIndex());
                // Elsewhere the image is centered vertically on the selected tab, and moved down
                // two pixels when tabs sit at the bottom.
                watermarkTopY = selectedTabPlacement.y + ((selectedTabPlacement.height - tabs.watermarkImage.getHeight()) / 2);
                if (tabs.getTabPlacement() == SwingConstants.BOTTOM) {
                    watermarkTopY += 2;
                }
            }
            graphics.drawImage(tabs.watermarkImage, null, watermarkLeftX, watermarkTopY);
        }
    }
}

/*
 * Wraps an editor in a fixed-width, vertically scrolling column centred on a light grey
 * background. The outer panel and the scroll pane are sized from the given width, and the panel is
 * re-sized whenever the editor changes size. An external scroll bar drives the pane's vertical
 * position, and mouse wheel handling comes only from the supplied listeners. Resizing the outer
 * panel relays the editor's content view.
 */
package com.lorvoria.editlive.java2.editor.imagesize;

import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.either.Option2;
import com.lorvoria.components.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public final class ScrollPaneFactory {

    public static JComponent createScrollablePanel(final EditorPane editor, final Integer width, Option2<MouseWheelListener> tableMouseWheelListeners, final JScrollBar scrollBar) {
        final JComponent panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // width is unboxed here, so a null width throws before the scroll pane is built.
        syncSizes(width, editor, panel, scrollBar);

        final JComponent wrapper = new JPanel(new GridBagLayout());
        wrapper.setBackground(Color.lightGray);

        // For width 768 the pane is 770 pixels wide inside an 868-pixel panel.
        JScrollPane scrollPane = createScrollPane(editor, width, tableMouseWheelListeners, scrollBar, wrapper);
        editor.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    syncSizes(width, editor, panel, scrollBar);
                }
            });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        // weighty 1 with vertical fill stretches the pane to the wrapper's full height despite its
        // zero preferred height, and CENTER keeps it horizontally centred at its preferred width.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        wrapper.add(scrollPane, gridBagConstraints);

        panel.add(BorderLayout.CENTER, wrapper);

        // Refresh the editor's layout whenever the panel is resized.
        panel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent componentEvent) {
                editor.getContentView().relayout();
            }
        });

        return panel;
    }

    private static void syncSizes(int width, JComponent editor, JComponent panel, JScrollBar scrollBar) {
        // panel is kept 100 pixels wider than the given width
        Dimension size = new Dimension(width + 100, editor.getHeight());
        panel.setMinimumSize(size);
        panel.setPreferredSize(size);
        // revalidate queues a new layout pass for the scroll bar so it picks up the new sizes.
        scrollBar.revalidate();
    }

    private static JScrollPane createScrollPane(final JComponent editor, int width, Option2<MouseWheelListener> tableMouseWheelListeners, final JScrollBar scrollBar, final JComponent wrapper) {
        int scrollPanelWidth = width + 2;

        JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        ComponentFactory.styleScrollPane(scrollPane);
        // The custom viewport is set before setViewportView, so the editor is placed in this
        // viewport rather than the pane's default one.
        scrollPane.setViewport(new JViewport() {
            // also scrolls the wrapper panel to the same rectangle
            @Override
            public void scrollRectToVisible(Rectangle rect) {
                super.scrollRectToVisible(rect);
                wrapper.scrollRectToVisible(rect);
            }
        });
        scrollPane.setViewportView(editor);
        scrollPane.setMinimumSize(new Dimension(scrollPanelWidth, 0));
        scrollPane.setPreferredSize(new Dimension(scrollPanelWidth, 0));
        // Set before the bar is fetched below, so the adjustment listener updates this replacement
        // bar.
        scrollPane.setVerticalScrollBar(new CustomScrollBar());

        // replace the scroll pane's own mouse wheel listeners with the supplied ones
        for (MouseWheelListener so : scrollPane.getMouseWheelListeners()) {
            scrollPane.removeMouseWheelListener(so);
        }
        for (MouseWheelListener tableMouseWheelListener : tableMouseWheelListeners) {
            scrollPane.addMouseWheelListener(tableMouseWheelListener);
        }

        // keep the pane's vertical scroll bar in sync with the given scroll bar
        final JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        scrollBar.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
                // The sync runs one way: the given bar's value, extent and range are copied onto
                // the pane's bar, never the reverse.
                verticalScrollBar.setValues(
                        adjustmentEvent.getValue(),
                        scrollBar.getVisibleAmount(),
                        scrollBar.getMinimum(),
                        scrollBar.getMaximum());
            }
        });

        return scrollPane;
    }
}

package com.lorvoria.editlive.java2.editor.tabs;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.ui.toolbar.AbstractToolbar;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.core.registry.RegistryUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabRow extends JTabbedPane implements ChangeListener, EventListener {

    ///////////////////////////////////////
    // CONSTRUCTORS
    ///////////////////////////////////////

    public TabRow(EditorCommandHandler edCommand, Component component) {
        // The new UI background is used only when the configuration asks for the Lorvoria look and
        // feel and the platform is Windows.
        this(edCommand,
                component,
                AbstractToolbar.getConfigUseLorvoriaLookAndFeel(edCommand.getConfig().getRootConfigItem()) && VersionUtils.IS_WINDOWS);
    }

    TabRow(EditorCommandHandler edCommand, Component component, boolean newUIEnabled) {
        super();
        _edCommand = edCommand;
        _component = component;
        _newUIEnabled = newUIEnabled;
        initialize();
    }

    void initialize() {
        //set the needed component orientation
        JComponentFactory.setComponentOrientation(this);

        //set this up to receive broadcast events
        _edCommand.registerEditorListener(this);

        //get information about the license
        License license = _edCommand.getLicense();
        // With no license, the trial days are read from the registry for the page host. Any
        // failure is only logged, the message stays null, and nothing is painted.
        if (license == null) {
            try {
                int days = RegistryUtils.getEditorTrialDaysRemaining(_edCommand.getPageURL().getHost());
                _daysRemainingMessage = Languages.getString(1542, Integer.toString(days));
            } catch (Exception e) {
                log.warn("Unable to show trial days remaining on status bar", e);
            }
        } else if (license.isTimedLicense() && license.showTimedExpiryWarning()) {
            int days = license.getTimedLicenseDaysRemaining();
            _daysRemainingMessage = Languages.getString(1543, Integer.toString(days));
        }
    }

    ///////////////////////////////////////
    // OVERRIDDEN METHODS AND HELPERS
    ///////////////////////////////////////

    public void paint(Graphics g) {
        super.paint(g);
        // The expiry message is drawn after super.paint, so it appears over the tabs and child
        // components.
        if (_daysRemainingMessage != null) {
            renderTimedImage(g);
        }
    }

    /**
     * Paints the new UI background, if enabled, before the normal tab row painting
     * done through {@link #superPaintComponent}.
     */
    protected void paintComponent(Graphics g) {
        if (_newUIEnabled) {
            // The background is filled before the normal painting, so the tabs are drawn on top of
            // it.
            paintBackgroundForNewUI(g);
        }
        superPaintComponent(g);
    }

    void superPaintComponent(Graphics g) {
        super.paintComponent(g);
    }

    /**
     * Fills the whole tab row with the background color for the new UI.
     * 
     * @param g the graphics context
     */
    void paintBackgroundForNewUI(Graphics g) {
        Color color = getColorForTabPlacement(getTabPlacement());
        g.setColor(color);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * @param tabPlacement from this objects {@link #getTabPlacement()}
     * @return the {@link Color} based on the given {@code tabPlacement}.
     */
    Color getColorForTabPlacement(int tabPlacement) {
        return (tabPlacement == JTabbedPane.TOP) ? LORVORIA_BACKGROUND_TOP_COLOR : LORVORIA_BACKGROUND_BOTTOM_COLOR;
    }

    private final Rectangle _visibleRect = new Rectangle();

    private void renderTimedImage(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        cacheTimedImage(g2);

        computeVisibleRect(_visibleRect);

        // Right-aligns the image in the visible area with a 1-pixel margin. For example, a width
        // of 500 and an image 120 pixels wide give x = 379.
        int imgX = _visibleRect.width - _timedImage.getWidth() - 1;

        Rectangle lastTabBounds = getUI().getTabBounds(this, getTabCount() - 1);
        //just in case we have so many tabs we render over the top, don't render anything
        if (imgX > lastTabBounds.x + lastTabBounds.width) {
            int imgY;
            if (VersionUtils.IS_MAC) {
                if (getTabPlacement() == BOTTOM) {
                    imgY = _visibleRect.y + _visibleRect.height
                            - _timedImage.getHeight() - 1;
                } else {
                    //probably a top placed tab
                    imgY = _visibleRect.y + 1;
                }
            } else {
                Rectangle _tabBarRenderLocation = getUI().getTabBounds(this,
                        getSelectedIndex());
                int tabTop = _tabBarRenderLocation.y;
                int heightDifference = _tabBarRenderLocation.height - _timedImage.getHeight();
                // Centres the image vertically on the selected tab's bounds. For example, a tab 20
                // pixels high and an image 14 pixels high give tabTop + 3.
                imgY = tabTop + heightDifference / 2;
                if (getTabPlacement() == BOTTOM) {
                    imgY += 2;
                }

            }

            g2.drawImage(_timedImage, null, imgX, imgY);
        }
    }

    private void cacheTimedImage(Graphics2D g2) {
        // Built once. The message is set only in initialize, so the cached image never goes out of
        // date.
        if (_timedImage == null) {
            TextLayout tl = new TextLayout(_daysRemainingMessage, UIManager.
                    getFont("Label.font"), g2.getFontRenderContext());

            Rectangle2D bounds = tl.getBounds();
            int textWidth = (int) bounds.getWidth();
            int textHeight = (int) bounds.getHeight();

            // The text bounds can start left of and above the drawing origin. Translating by their
            // absolute offsets keeps the glyphs inside the image.
            double xPos = Math.abs(bounds.getX());
            double yPos = Math.abs(bounds.getY());

            // On Java 1.4 the text is moved down by 1 pixel and the height is reduced by 1.
            if (VersionUtils.isJava4()) {
                yPos += 1;
                textHeight -= 1;
            }

            _timedImage = getGraphicsConfiguration().createCompatibleImage(textWidth, textHeight + 3, BufferedImage.TYPE_INT_ARGB_PRE);
            Graphics2D buffg2 = _timedImage.createGraphics();
            buffg2.translate(xPos, yPos);
            buffg2.setColor(TRANSPARENT);
            buffg2.fillRect(0, 0, textWidth, textHeight);

            buffg2.setColor(Color.black);
            tl.draw(buffg2, 0, 0);
        }
    }

    public void addTab(String title) {
        addTab(title, (Icon) null);
    }

    public void addTab(String title, Icon icon) {
        // _addingTab marks the duration of the inner addTab call. setSelectedIndex captures it
        // for the deferred selection task, which also clears it.
        _addingTab = true;
        Component comp = createPlaceHolder();
        addTab(title, icon, comp);
        _addingTab = false;
    }

    /**
     * Each tab holds only a placeholder. The single shared editor component is moved into
     * whichever tab is selected.
     */
    protected Container createPlaceHolder() {
        return new PleaseWaitPanel(new GridLayout(1, 1));
    }

    public void setSelectedIndex(int index) {
        setSelectedIndex(index, true);
    }

    public void setSelectedIndex(final int index, final boolean sendAction) {
        super.setSelectedIndex(index);
        final boolean addingTab = _addingTab;
        final int prevIndex = getSelectedIndex();
        //clear the selected tab's placeholder until the component is added back later
        if (prevIndex >= 0 && getTabCount() > 0) {
            JComponent c = (JComponent) getComponentAt(prevIndex);
            c.removeAll();
            c.revalidate();
            c.repaint();
        }

        // The wait cursor stays until the deferred task below has put the component into the
        // selected tab.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (!addingTab && sendAction) {
                    //broadcast the newly selected tab index
                    _edCommand.broadcastEvent(new TextEvent(this, 95, String.valueOf(index), index));
                }

                _addingTab = false;

                //ensure that the selected index is now the one that is displayed
                if (index >= 0 && getTabCount() > 0) {
                    Container c = (Container) getComponentAt(index);
                    c.removeAll();
                    // A component can have only one parent, so adding it here removes it from the
                    // previously selected tab's placeholder.
                    c.add(_component);
                    c.validate();
                    c.repaint();
                }

                setCursor(Cursor.getDefaultCursor());
                _component.requestFocus();
            }
        });

    }

    ///////////////////////////////////////
    // CHANGELISTENER METHODS
    ///////////////////////////////////////

    public ChangeListener createChangeListener() {
        return this;
    }

    public void stateChanged(ChangeEvent e) {
        fireStateChanged();
    }

    ///////////////////////////////////////
    // EDITORLISTENER METHODS
    ///////////////////////////////////////

    public void raiseEvent(TextEvent e) {
        switch (e.getActionCommand()) {
            case 96:
                //work out the index of the tab which was switched to
                int index = 0;
                // Walks the tabs until getTab returns null, comparing by identity. The first match
                // is selected without broadcasting again, so an incoming switch event is not
                // echoed back out.
                while (true) {
                    Object t = _edCommand.getTab(index);
                    if (t == null) {
                        break;
                    } else {
                        if (t == e.getExtraObject()) {
                            setSelectedIndex(index, false);
                            return;
                        }
                    }
                    index++;
                }
                break;

            default:
                break;
        }
    }

    ///////////////////////////////////////
    // PRIVATE INNER CLASS
    ///////////////////////////////////////

    private static final class PleaseWaitPanel extends JPanel {

        private final JTextPane _component = new JTextPane();

        public PleaseWaitPanel(LayoutManager mgr) {
            super(mgr);
            _component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            add(_component);
        }

        public void paint(Graphics g) {
            super.paint(g);
            // After removeAll has emptied the panel, the wait-cursor text pane is painted by hand
            // over the panel's bounds.
            if (getComponentCount() == 0) {
                //move the placeholder text pane to this panels bounds
                _component.setLocation(getLocation());
                _component.setSize(getSize());
                _component.paint(g);
            }
        }

    }

    ///////////////////////////////////////
    // CONSTANTS
    ///////////////////////////////////////

    private static final Log log = LogFactory.getLog(TabRow.class);

    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    /**
     * The background color used when the tabs are not placed at the top (#E0DFE3).
     */
    static final Color LORVORIA_BACKGROUND_BOTTOM_COLOR = new Color(14737379);

    /**
     * The background color used when the tabs are placed at the top (#AEAEAE).
     */
    static final Color LORVORIA_BACKGROUND_TOP_COLOR = new Color(11447982);

    ///////////////////////////////////////
    // FIELD VARIABLES
    ///////////////////////////////////////

    private final EditorCommandHandler _edCommand;
    private final Component _component;

    boolean _addingTab;
    String _daysRemainingMessage;
    private BufferedImage _timedImage;
    private final boolean _newUIEnabled;

}

/*
 * Shows the product about box on top of JAboutBox. It picks a platform look and feel once per
 * class load, centers itself on its owner or on the screen, and paints the version and the license
 * report over the logo. A click on the host-ID area can copy that ID to the system clipboard.
 * windowShow remembers the host editor's active window unless the owner is MathFlowJDialog, and
 * windowHide hides the box and brings that window forward again, so the two work as a pair.
 */
package welmefen.epic;

import com.arbortext.epic.Application;
import com.arbortext.epic.ui.Window;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import welmefen.util.JAboutBox;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

@SuppressWarnings("serial")
public class MathFlowJAboutBox extends JAboutBox {

    /**
     * Fetched lazily on the first confirmed copy and then reused; if the toolkit refuses access it
     * stays null, so each later copy tries again.
     */
    Clipboard systemClipboard = null;
    /**
     * Host window to restore on hide; set by windowShow and cleared by windowHide.
     */
    private Window epicwindow;

    static {
        try {
            // Runs once when the class loads; other OS names keep the default look and feel, and a
            // failure is only printed, never thrown.
            if (SystemInfo.OS_NAME.startsWith("windows"))
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            else if (SystemInfo.OS_NAME.startsWith("solaris"))
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
        }
        catch (Exception e) {
            System.out.println("Could not set System L&F: " + e);
        }
    }

    public MathFlowJAboutBox(JDialog parent) {
        super(parent);
        initUI();

        Rectangle ourBox = getBounds();
        Rectangle parentBox = parent.getBounds();
        // Centers on the owner: an owner at x=100 with width 600 and a 400-wide box gives newX =
        // 100 + 100 = 200.
        int newX = parentBox.x + ((parentBox.width  - ourBox.width)  / 2);
        int newY = parentBox.y + ((parentBox.height - ourBox.height) / 2);
        setLocation(newX, newY);
    }

    public MathFlowJAboutBox() {
        super(new JFrame());
        initUI();

        // Without an owner dialog the box centers on the whole screen instead.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize  = getSize();
        int newX = (screenSize.width  - frameSize.width)  / 2;
        int newY = (screenSize.height - frameSize.height) / 2;
        setLocation(newX, newY);
    }

    private void initUI() {
        // bring to front on every platform except Sun
        if (!SystemInfo.OS_NAME.startsWith("sun"))
            toFront();
        try {
            // Any failure here, such as a missing resource or an owner that is not a JFrame, is
            // swallowed and the default icon stays.
            ImageIcon icon = new ImageIcon(this.getClass().getResource("MF-icon.gif"));
            ((JFrame)getParent()).setIconImage(icon.getImage());
        } catch (Exception e) {
            // silently
        }

        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    windowHide();
                }
                public void windowActivated(WindowEvent e) {
                    ((Component)e.getSource()).repaint();
                }
            });
        // Closing goes only through windowClosing, so every close passes through windowHide and
        // restores the host window.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    double x = e.getPoint().getX();
                    double y = e.getPoint().getY();
                    // x,y rough bounds for the area covered by Host ID number
                    if (y > 125 && y < 155 && x > 85 && x < 200)
                        if (JOptionPane.showConfirmDialog(MathFlowJAboutBox.this,
                                                          "Copy HOSTID for pasting?",
                                                          "Copy and Paste",
                                                          JOptionPane.YES_NO_OPTION) ==
                            JOptionPane.YES_OPTION) {
                            // Reached only after the user confirms the copy.
                            if (systemClipboard == null) {
                                try {
                                    systemClipboard = getToolkit().getSystemClipboard();
                                } catch (SecurityException se) {
                                    // it is OK to not have a systemClipboard
                                }
                            }
                            if (systemClipboard != null) {
                                StringSelection content = 
                                    new StringSelection(MathFlowLicense.getHostID());
                                systemClipboard.setContents(content, null);
                            }
                        }
                }
            });
        setResizable(false);
    }

    protected void paintCustomText(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        String licenseInfo = MathFlowLicense.reportStatus();

        // MathFlow version
        g2d.setColor(Color.black);
        g2d.setFont(new Font("Helvetica", Font.BOLD, 12));
        // display product and version
        g2d.drawString("version " +
                       VersionInfo.getVersion() + VersionInfo.getRelease(),
                       55, 80);

        g2d.setColor(new Color(77, 77, 77));
        g2d.setFont(new Font("Helvetica", Font.BOLD, 11));
        FontMetrics fm = g2d.getFontMetrics();
        // Report lines are laid out below the version line, starting at y = 120.
        int y = 50 + 70;
        int rowHeight = 0;
        int rowHeight2 = fm.getHeight();
        int x;
        StringTokenizer st1;
        StringTokenizer st2;
        String s1;
        String s2;

        // License information
        st1 = new StringTokenizer(licenseInfo, "\n");
        // Each report line is wrapped by wrapto into further lines, and each of those is split on
        // tabs into columns drawn 180 px apart. The first wrapped line starts at x = 40 and
        // continuation lines at x = 50; y advances by one font height per wrapped line. For
        // example, "A\tB" draws A at 40 and B at 220.
        while (st1.hasMoreTokens()) {
            s1 = wrapto(st1.nextToken());

            st2 = new StringTokenizer(s1, "\n");
            x = 50 - 10;
            while (st2.hasMoreTokens()) {
                s2 = st2.nextToken();
                StringTokenizer st3 = new StringTokenizer(s2, "\t");

                while (st3.hasMoreTokens()) {
                    s2 = st3.nextToken() + " ";
                    g2d.drawString(s2, x, y);
                    x += 180;
                }
                y += rowHeight2 + rowHeight;
                x = 50;
            }
        }
        
    }

    protected void loadImage() {
        logoImage =
            new ImageIcon(this.getClass().getResource("MF-aboutbox.png")).getImage();
    }

    void windowHide() {
        hide();
        if (epicwindow != null) {
            epicwindow.bringToFront();
            epicwindow = null;
        }
    }
    
    void windowShow() {
        // Only a box not owned by MathFlowJDialog records the host editor's active window for
        // windowHide to restore.
        if (!(getParent() instanceof MathFlowJDialog)) {
            epicwindow = Application.getActiveWindow();
        }
        show();
    }

    public static void main(String args[]) {
        // Standalone preview that exits the JVM as soon as show returns.
        new MathFlowJAboutBox().show();
        System.exit(0);
    }

}

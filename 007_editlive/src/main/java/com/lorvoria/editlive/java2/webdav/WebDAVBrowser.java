/*
 * Builds a panel for browsing WebDAV repositories, with a message line, a combo box listing
 * repositories and the current path under the active one, a parent button and a single-selection
 * file table. Repositories are registered with addRepository2, and connect2 then opens the first
 * one. After that, combo selections, double clicks, Enter or Space and the parent button replace
 * currentDir and call listFiles, which fills the table and rebuilds the combo. Every resource is
 * fetched through getResource2, which retries and asks for server or proxy credentials. The host
 * reads the choice through getSelectedURL2 and the listeners given to setSelectionListener and
 * setActionListener.
 */
package com.lorvoria.editlive.java2.webdav;

import com.lorvoria.editlive.java2.http.AuthDialog;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.table.TableColumnModel;

import org.apache.a.i;
import org.apache.b.a.a_2;
import org.apache.commons.a.ak;
import org.apache.commons.a.o;
import org.apache.commons.a.s;
import org.apache.commons.a.v;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class WebDAVBrowser extends JPanel implements ActionListener, ListSelectionListener
{
    private static Log log = LogFactory.getLog("com.lorvoria.editlive.java2.webdav.WebDAVBrowser");

    /**
     * The directory the table shows. listFiles and updateDirChooser2 read it, and the navigation
     * methods replace it.
     */
    private a_2 currentDir;
    private a_2 rootDir; // root directory of the current repository, needed in updateDirChooser
    /**
     * Repositories in the order they were added. connect2 opens the first one, and the combo lists
     * them in this order.
     */
    private List repositories =	new LinkedList();
    private Repository currentRepository;
    private JLabel messageLabel;

    private JComboBox dirChooser;
    private JButton parentButton;
    /**
     * Holds DirectoryItem objects: level 0 marks a repository, and levels 1 and up mark the
     * folders below the current repository's root.
     */
    private DefaultComboBoxModel dirChooserModel =	new DefaultComboBoxModel();

    private JTable fileTable;
    private FileTableModel tableModel;
    private ListSelectionListener selectionListener;
    /**
     * Notified when a row that is not entered is opened by double click, Enter or Space. When this
     * is null, nothing is fired.
     */
    private ActionListener actionListener =	null;

    /**
     * The filters and the custom display and attribute strings go unchanged to the FileTableModel.
     * Nothing is loaded until connect2 is called.
     */
    public WebDAVBrowser(String message, String[] mimeFilters, String[] nameFilters, String customDisplay, String customAttr)
    {
        super();
        log.trace("enter WebDAVBrowser(String message, String[] mimeFilters, String[] nameFilters, String customDisplay, String customAttr)");
        initGUI2(message, mimeFilters, nameFilters, customDisplay, customAttr);
    }

    private void initGUI2(String message, String[] mimeFilters, String[] nameFilters, String customDisplay, String customAttr)
    {
        log.trace("enter initGUI(String message, String[] mimeFilters, String[] nameFilters, String customDisplay, String customAttr)");
        // Row 0 holds the message across the full width. Row 1 holds a label, the stretching combo
        // box and the fixed-size parent button in columns 1 to 3. Row 2 holds the table, spanning
        // those three columns and taking all extra height.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc =	new GridBagConstraints();
        gbc.fill =	GridBagConstraints.BOTH;

        gbc.gridwidth =	GridBagConstraints.REMAINDER;
        gbc.weightx =	1;
        gbc.weighty =	0;

        messageLabel =	new JLabel(message, SwingConstants.LEFT);
        add(messageLabel,	gbc);

        gbc.weightx =	0;
        gbc.gridwidth =	1;
        gbc.gridx =	1;
        gbc.gridy =	1;
        JLabel label =	new JLabel(Languages.getString(109), SwingConstants.RIGHT);
        add(label,	gbc);

        gbc.weightx =	1;
        gbc.gridx =	2;
        dirChooser =	new JComboBox(dirChooserModel);
        dirChooser.addActionListener(this);
        // Icon mode makes the renderer show repository and folder icons and indent each item by
        // its level.
        dirChooser.setRenderer(new FileCellRenderer(true));
        makeComboPopupExpand2(dirChooser);
        add(dirChooser,	gbc);

        gbc.gridwidth =	1;
        gbc.gridx =	3;
        gbc.weightx =	0;

        try
        {
            // The icon is looked up relative to this class's package, and a failure here is only
            // logged.
            URL url =	this.getClass().getResource("images/parent.gif");
            parentButton =	new JButton(new ImageIcon(url));
        }
        catch (Exception ex)
        {
            log.error("Error Loading Parent Icon");
            ex.printStackTrace();
        }

        parentButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                parentDirectory2();
            }
        });

        // When os.name starts with sunos, the button margin is removed and a raised bevel border
        // (type 0) is used.
        if (System.getProperty("os.name").toLowerCase().startsWith("sunos"))
        {
            parentButton.setMargin(new Insets(0,0,0,0));
            parentButton.setBorder(BorderFactory.createBevelBorder(0));
        }

        parentButton.setPreferredSize(new Dimension(22,22));
        parentButton.setMaximumSize(parentButton.getPreferredSize());
        parentButton.setMinimumSize(parentButton.getPreferredSize());
        add(parentButton,	gbc);
        tableModel =	new FileTableModel(mimeFilters, nameFilters, true, customDisplay, customAttr);
        fileTable =	new	JTable(tableModel);
        fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() ==	2)
                {
                    handleDoubleClick2();
                }
            }
        });
        fileTable.addKeyListener(new KeyAdapter()
        {
            // keyTyped events carry no key code, so the code from the preceding keyPressed is kept
            // and checked when the character arrives. Enter or Space then opens the selected row
            // as a double click does.
            int lastKeyCode =	0;
            public void keyPressed(KeyEvent e)
            {
                lastKeyCode =	e.getKeyCode();
            }
            public void keyTyped(KeyEvent e)
            {
                if (lastKeyCode ==	KeyEvent.VK_ENTER || lastKeyCode ==	KeyEvent.VK_SPACE)
                {
                    handleDoubleClick2();
                }
            }
        });
        // Table selection changes go to valueChanged, which passes them on to selectionListener.
        fileTable.getSelectionModel().addListSelectionListener(this);
        TableColumnModel tcm =	fileTable.getColumnModel();
        tcm.getColumn(0).setCellRenderer(new FileCellRenderer(false));
        // String-valued columns without their own renderer also use the non-icon renderer, which
        // strips trailing slashes and picks file or directory icons.
        fileTable.setDefaultRenderer(new String().getClass(), new FileCellRenderer(false));
        // Columns 1 and 2 get 10 and 50, and column 0 gets the table's preferred width minus 60
        // with a floor of 150. For example, 450 gives 390 and 180 gives 150.
        int width =	(int)	fileTable.getPreferredSize().getWidth();
        tcm.getColumn(1).setPreferredWidth(10);
        tcm.getColumn(2).setPreferredWidth(50);
        tcm.getColumn(0).setPreferredWidth(Math.max(width-60,150));
        fileTable.setCellSelectionEnabled(false);
        fileTable.setColumnSelectionAllowed(false);
        fileTable.setRowSelectionAllowed(true);
        fileTable.getTableHeader().setReorderingAllowed(false);
        fileTable.setOpaque(true);
        fileTable.setBackground(Color.white);
        fileTable.setShowGrid(false);

        gbc.weighty =	1;
        gbc.weightx =	1;
        gbc.gridwidth =	3;
        gbc.gridheight =	1;
        gbc.gridx =	1;
        gbc.gridy =	2;

        JScrollPane scrollPane =	new JScrollPane(fileTable);
        // The scroll pane starts at the table's preferred size, and its viewport is painted white
        // to match the table below the last row.
        scrollPane.setPreferredSize(fileTable.getPreferredSize());
        scrollPane.getViewport().setBackground(Color.white);
        add(scrollPane,	gbc);
    }

    /**
     * Only appends; the combo shows the new repository the next time updateDirChooser2 runs.
     */
    public void addRepository2(Repository rep)
    {
        log.trace("enter addRepository(Repository rep)");
        repositories.add(rep);
    }

    public void connect2()
    {
        log.trace("enter connect()");
        // Runs only while no directory is open and at least one repository exists, so later calls
        // do nothing. The first repository becomes current, and its start URL, not its root, is
        // the first directory shown.
        if (currentDir ==	null && repositories.size() > 0)
        {
            Repository currRepository =	(Repository)repositories.get(0);
            currentRepository =	currRepository;

            try
            {
                currentDir =	getResource2(currRepository.getStartURL().toString());
            }
            catch (MalformedURLException mue)
            {
                log.debug("Error when connecting to WebDAV server.", mue);
                showError(Languages.getString(268, currentRepository.getName()));
            }

            // rootDir is loaded only when the start directory loaded, so a failed connect leaves
            // both null.
            if (currentDir !=	null)
            {
                rootDir =	getResource2(currRepository.getRootURL().toString());
            }

            // listFiles already rebuilds the combo when it succeeds. This extra call makes the
            // repository list appear even when listing fails.
            listFiles();
            updateDirChooser2();
        }
    }

    /**
     * Closes the old directory first, ignoring IOException, then opens the new currentRepository
     * at its root, so a switch always lands at the root rather than at the start URL. Any failure
     * shows an error naming the repository.
     */
    private void switchRepositories2()
    {
        log.trace("enter switchRepositories()");
        /* Terminate current http connection */
        try
        {
            if (currentDir !=	null)
            {
                currentDir.else__2();
            }
        }
        catch(IOException ex)
        {
            /* Ignore */
        }

        try
        {
            rootDir =	getResource2(currentRepository.getRootURL().toString());
            currentDir =	rootDir;
            listFiles();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            showError(Languages.getString(268, currentRepository.getName()));
        }
    }

    /**
     * Applies the repository's column mode, puts a new non-icon renderer on column 0, hands
     * currentDir to the table model, then rebuilds the combo. If loading throws v or IOException,
     * the combo is not rebuilt and one error is shown.
     */
    private void listFiles()
    {
        log.trace("enter listFiles");

        try
        {
            tableModel.setColumnMode(currentRepository.getColumnMode());
            fileTable.getColumnModel().getColumn(0).setCellRenderer(new FileCellRenderer(false));
            tableModel.setDirectory(currentDir);
            updateDirChooser2();
        }
        catch (v ex)
        {
            showError(Languages.getString(269));
        }
        catch (IOException ex)
        {
            showError(Languages.getString(269));
        }
    }

    private void updateDirChooser2()
    {
        log.trace("enter updateDirChooser()");

        try
        {
            // Remove ActionListener, so we dont get messages while
            // we play around with the combo box!
            dirChooser.removeActionListener(this);
            // Clear current elements
            dirChooserModel.removeAllElements();

            List extraDirs =	new LinkedList();

            if (currentDir !=	null)
            {
                // Walks from currentDir's URL up to rootDir's URL, putting each url.else__2() at
                // the front, so extraDirs ends in top-down order. The walk stops only when url
                // equals rootDir.char_(), so currentDir must lie at or below rootDir.
                org.apache.a.a url = currentDir.char_();
                while(!url.equals(rootDir.char_()))
                {
                    extraDirs.add(0, url.else__2());
                    // Each step builds a new URL from if_(), int__2(), for_() and long_(), and the
                    // loop relies on this reaching rootDir's URL.
                    url =	 new org.apache.a.a(url.if_()+"://"+url.int__2()+":"+url.for_()+url.long_());
                }

            }

            // For example, repositories A and B with A current and the path docs/img below A's
            // root give A (0), docs (1), img (2), B (0), and img becomes selected.
            Iterator i =	repositories.iterator();
            while(i.hasNext())
            {

                Repository rep =	(Repository)i.next();
                dirChooserModel.addElement(new DirectoryItem(rep.getName(),0));

                if (rep ==	currentRepository)
                {
                    // We are at currentRepository.. put in the additional directories..
                    Iterator i2 =	extraDirs.iterator();
                    int level =	1;
                    while(i2.hasNext())
                    {
                        dirChooserModel.addElement(new DirectoryItem(i2.next().toString(),level));
                        level++;
                    }
                    // The selection moves while this object is not listening, so no
                    // actionPerformed runs and the rebuild does not trigger another reload.
                    dirChooser.setSelectedIndex(dirChooser.getItemCount()-1);
                }
            }
            // The display mode is applied again on every rebuild, so the table follows the current
            // repository.
            tableModel.setDisplayMode(currentRepository.getDisplayMode());
            dirChooser.addActionListener(this);
        }
        catch (MalformedURLException ex)
        {
            showError(Languages.getString(269));
            ex.printStackTrace();
        }
    }

    /**
     * showMessageDialog is modal, so the caller waits until the user closes the message.
     */
    private void showError(String message)
    {
        log.trace("enter error(String message)");
        JOptionPane.showMessageDialog(this, message, Languages.getString(68), JOptionPane.ERROR_MESSAGE);
    }

    final void handleDoubleClick2()
    {
        log.trace("enter handleDoubleClick()");

        // First, check to see if a directory was double clicked; in this case, get new dir contents
        if (fileTable.getSelectedRow() >=	0)
        {
            // Column 0 holds the name, and its trailing slash is removed before it is matched
            // against the children of currentDir.
            String resourceName =	fileTable.getValueAt(fileTable.getSelectedRow(), 0).toString();
            if (resourceName.charAt(resourceName.length()-1) ==	'/') // Remove trailing slash
            {
                resourceName =	resourceName.substring(0,resourceName.length() -	1);
            }
            // The old directory is kept so currentDir can be put back when the row is not entered
            // or no child matches.
            a_2 oldDir =	currentDir;
            currentDir =	findChildResource2(resourceName);
            log.debug("currDir: " + currentDir);
            if (currentDir !=	null) // If the file they double-click is invalid, dont update currentDir
            {
                // When currentDir.b().char_() is true, the row is entered: the parent button is
                // enabled and the table reloads. Otherwise actionListener gets an event with id 0
                // and an empty command, and the browser stays where it was.
                if (currentDir.b().char_())
                {
                    log.debug("True");
                    parentButton.setEnabled(true);
                    listFiles();
                }
                else
                {
                    log.debug("False");
                    // Fire on doubleClick
                    if (actionListener !=	null)
                    {
                        actionListener.actionPerformed(new ActionEvent(this, 0, ""));
                    }
                    currentDir =	oldDir;
                }
            }
            else
                currentDir =	oldDir;
        }
        log.trace("exit handleDoubleClick");
    }

    /**
     * Scans currentDir.c().if_() and returns the first child whose null_() equals name exactly. It
     * returns null when nothing matches, or when the scan throws, in which case an error is shown.
     */
    private a_2 findChildResource2(String name)
    {
        log.trace("enter findChildResource(String name)");
        try
        {
            Enumeration e =	currentDir.c().if_();
            a_2 child;
            while(e.hasMoreElements())
            {
                child =	(a_2)e.nextElement();
                if (child.null_().equals(name))
                    return child;
            }
        }
        catch (Exception e2)
        {
            showError(Languages.getString(269));
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Selecting the previous combo entry fires actionPerformed, which loads that folder, or the
     * repository root when the entry is a level 0 item. At index 0 the selection becomes -1, and
     * actionPerformed returns on the null item.
     */
    protected void parentDirectory2()
    {
        log.trace("enter parentDirectory()");
        dirChooser.setSelectedIndex(dirChooser.getSelectedIndex()-1);
    }

    public void actionPerformed(ActionEvent e)
    {
        log.trace("enter actionPerformed(ActionEvent e)");
        try
        {
            // Every combo change, from the user or from parentDirectory2, arrives here.
            // Exceptions, including a failed cast to DirectoryItem, are printed and otherwise
            // ignored.
            DirectoryItem selected =	(DirectoryItem)dirChooser.getSelectedItem();
            if (selected ==	null)
            {
                return;
            }
            // A level 0 repository is found by name. If it is already current, the view returns to
            // its root; otherwise switchRepositories2 opens it. The parent button is disabled
            // because nothing sits above a repository in the combo.
            if (selected.getLevel() ==	0)
            {
                parentButton.setEnabled(false);
                // We are dealing with a repository
                Iterator i =	repositories.iterator();

                while(i.hasNext())
                {
                    Repository rep =	(Repository)i.next();
                    if (rep.getName().equals(selected.getName()))
                    {
                        if (rep ==	currentRepository)
                        {
                            // nothing to switch to.. we're already in this repository,
                            // so we change back to the root of the repository
                            currentDir =	getResource2(rep.getRootURL().toString());
                            rootDir =	currentDir;
                            listFiles();
                            return;
                        }
                        currentRepository =	rep;
                        switchRepositories2();
                        return;
                    }
                }
            }
            else
            {
                parentButton.setEnabled(true);
                // A directory below the repository root was selected
                String dir =	currentRepository.getRootURL().toString();

                if (dir.charAt(dir.length()-1) != '/')
                {
                    dir +=	"/";
                }

                // Skip the leading repository entries
                int i =	0;
                // Extra folders follow directly after the current repository, so every item before
                // the first level above 0 is a repository. With A (0), docs (1), img (2), B (0),
                // this stops at index 1.
                while (((DirectoryItem)dirChooserModel.getElementAt(i)).getLevel() ==	0)
                {
                    i++;
                }

                int max =	dirChooser.getSelectedIndex();

                // Appends each folder name from that index up to the selected item. Selecting docs
                // in the example above gives the root URL plus docs/.
                for(int z =	i;z<=max;z++)
                {
                    dir +=	((DirectoryItem)dirChooser.getItemAt(z)).getName()+"/";
                }

                currentDir =	getResource2(dir);
                listFiles();

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the resource on a 2xx status, or null after an error, a cancelled dialog or three
     * failed attempts. Errors have already reached the user through showError or the console, so
     * callers only need to check for null.
     */
    private a_2 getResource2(String url)
    {
        log.trace("enter getResource(String url)");
        try
        {
            // Attempt to encode the URL ...
            URL u =	new URL(url);
            // Rebuilds the URL from protocol, host, the port (only when it is not -1) and the path
            // (with a leading slash added if missing), passing path and query through helper
            // calls. If anything here throws, the original string is kept and only a warning is
            // logged.
            url =	u.getProtocol() +	"://" +	u.getHost() +
                (u.getPort() != -1 ? ":" + u.getPort() : "") +
                (u.getPath().startsWith("/") ? "" : "/") +
                org.apache.commons.a.a.b.if_(u.getPath());
            if (u.getQuery() !=	null)
            {
                url =	url +	"?" +	org.apache.commons.a.a.b.do_(u.getQuery());
            }
        }
        catch (Exception e)
        {
            log.warn("Failed to encode URL: " + url, e);
        }

        if (log.isDebugEnabled())
        {
            log.debug("Retrieving webdav resource: " + url);
        }

        a_2 resource =	null;
        org.apache.a.a resourceURL =	new org.apache.a.a(url);
        // resourceURL never becomes null in this loop, so it ends only through a return. A break
        // after new credentials starts three fresh attempts.
        while (resourceURL !=	null)
        {
            // Up to three attempts; after new credentials are set the attempts start over
            for(int i =	0; i < 3; ++i)
            {
                try
                {
                    log.debug("Attempting to create WebDAV Resource.");
                    // o, IOException and other exceptions are retried on the first two attempts
                    // and reported on the third, while v is reported at once with no retry.
                    resource =	new a_2(resourceURL);
                }
                catch(o ie)
                {
                    if (i < 2)
                    {
                        log.debug("Caught recoverable exception while loading webdav " + "resource, retrying.", ie);
                        continue;
                    }
                    else
                    {
                        log.error("Caught exception while loading webdav resource.", ie);
                        ie.printStackTrace();
                        showError(Languages.getString(269, currentRepository.getName()));
                        return null;
                    }
                }
                catch (v ke)
                {
                    log.error("Caught exception while loading webdav resource.", ke);
                    ke.printStackTrace();
                    showError(Languages.getString(269, currentRepository.getName()));
                    return null;
                }
                catch(IOException s)
                {
                    if (i < 2)
                    {
                        log.debug("Caught IOException exception while loading webdav " + "resource, retrying.", s);
                        continue;
                    }
                    else
                    {
                        log.error("Caught exception while loading webdav resource.", s);
                        s.printStackTrace();
                        showError(Languages.getString(269, currentRepository.getName()));
                        return null;
                    }
                }
                catch(Exception ie)
                {
                    if (i < 2)
                    {
                        log.debug("Caught unexpected exception while loading webdav " + "resource, retrying.", ie);
                        continue;
                    }
                    else
                    {
                        log.error("Caught exception while loading webdav resource.", ie);
                        ie.printStackTrace();
                        showError(Languages.getString(269, currentRepository.getName()));
                        return null;
                    }
                }

                // The status from do__2() decides the next step: 401 asks for server credentials,
                // 407 asks for proxy credentials, 2xx returns the resource, and anything else is
                // reported.
                int status =	resource.do__2();
                if (status ==	401)
                {
                    boolean ntlmChallenge =	false;
                    String realm =	null;

                    // If the challenge from byte__2() contains ntlm in any letter case, the dialog
                    // switches to NTLM mode with the realm from d(). Otherwise the realm is parsed
                    // from the challenge and is null if parsing fails.
                    if (resource.byte__2() !=	null
                            && resource.byte__2().toLowerCase().indexOf("ntlm") >= 0)
                    {
                        ntlmChallenge =	true;
                        try
                        {
                            realm =	resource.d();
                        }
                        catch(MalformedURLException e)
                        {
                            System.err.println("Non fatal error while setting NTLM credentials.");
                            e.printStackTrace();
                            realm =	null;
                        }
                    }
                    else
                    {
                        ntlmChallenge =	false;
                        realm =	parseRealmFromChallenge2(resource.byte__2());
                    }

                    AuthDialog dlg =	new AuthDialog(null, "", realm);
                    dlg.setMessage(Languages.getString(207, currentRepository.getName()));

                    // Load up current auth if there is some
                    ak current =	(ak)resource.if_().do_()
                            .if__5(realm);
                    // Credentials already stored for this realm prefill the dialog, and the domain
                    // is filled only when they are of type s.
                    if (current !=	null)
                    {
                        String u =	current.a();
                        String p =	current.if_();
                        String d =	"";
                        if (current instanceof s)
                            d =	((s)current).do_();

                        dlg.setContents(u,p,d);
                    }

                    dlg.showDialog(ntlmChallenge);
                    if (dlg.okay())
                    {
                        // Set the new temporary credentials for this repository...
                        s cred =
                            new s(
                                dlg.getUsername(),
                                dlg.getPassword(),
                                currentRepository.getRootURL().getHost(),
                                dlg.getDomain());
                        // The credentials are stored for the realm and also under null, then the
                        // attempts restart with them. A rejected login brings the dialog back
                        // until the user cancels.
                        resource.if_().do_().if__2(realm, cred);
                        resource.if_().do_().if__2(null, cred);
                        break;
                    }
                    else
                    {
                        return null;
                    }
                }
                else if (status ==	407)
                {
                    /*-- proxy authentication --*/
                    boolean ntlmChallenge =
                        resource.byte__2() !=	null
                            && resource.byte__2().toLowerCase().indexOf("ntlm") >= 0;
                    String realm =	null;

                    // Works like the 401 branch, but takes the NTLM realm from void_(), prefills
                    // nothing and stores the credentials through a(...).
                    if (ntlmChallenge)
                    {
                        realm =	resource.void_();
                    }
                    else
                    {
                        realm =	parseRealmFromChallenge2(resource.byte__2());
                    }

                    AuthDialog dlg =	new AuthDialog(null,"",realm);
                    dlg.setMessage(Languages.getString(304, resource.void_()));
                    dlg.showDialog(ntlmChallenge);

                    if (dlg.okay())
                    {
                        // Set the new temporary credentials for this repository...
                        s cred =
                            new s(
                                dlg.getUsername(),
                                dlg.getPassword(),
                                currentRepository.getRootURL().getHost(),
                                dlg.getDomain());
                        resource.if_().do_().a(realm, cred);
                        resource.if_().do_().a(null, cred);
                        break;
                    }
                    else
                    {
                        System.err.println(
                            "Authentication failed when attempting to connect " + "to webdav server.");
                        return null;
                    }
                }
                else if (status >=	200 && status <	300)
                {
                    return resource;
                }
                else
                {
                    // Any other status is printed with case__2() and shown as a load error.
                    System.err.println(
                        "Received error from server: "
                            + status
                            + " "
                            + resource.case__2());

                    showError(Languages.getString(269, currentRepository.getName()));
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when no row is selected, no child matches, or a MalformedURLException occurs;
     * that last case shows no message.
     */
    public String getSelectedURL2()
    {
        log.trace("enter getSelectedURL()");

        if (fileTable.getSelectedRow() <	0)
            return null;

        String resourceName =	String.valueOf(fileTable.getValueAt(fileTable.getSelectedRow(), 0));

        if (resourceName.charAt(resourceName.length()-1) ==	'/') // Remove trailing slash
        {
            resourceName =	resourceName.substring(0,resourceName.length() -	1);
        }

        a_2 child =	findChildResource2(resourceName);

        if (child !=	null)
        {
            try
            {
                // Without a public URL, the child's own char__2() string is returned unchanged.
                if (currentRepository.getPublicURL() ==	null)
                {
                    String childUrl =	child.char_().char__2();
                    return childUrl;
                }
                else
                {
                    // The relative part is everything after the first n characters, where n is the
                    // length of the root URL's char__2() string. This requires the child URL to
                    // begin with that string.
                    String childUrl =	child.char_().char__2();
                    // Change host
                    String childRelativeUrl =
                        childUrl.substring(
                            new org.apache.a.a(currentRepository.getRootURL().toString())
                                .char__2().length(),
                            childUrl.length());

                    String url =	currentRepository.getPublicURL();
                    // A slash is inserted only when neither side has one, so the public URL and
                    // the relative part join with a single slash.
                    if (!url.endsWith("/") && !childRelativeUrl.startsWith("/"))
                    {
                        url +=	"/";
                    }
                    url +=	childRelativeUrl;
                    // finally perform the escaping ...
                    BitSet bitset =	new BitSet();
                    bitset.set(46); // Period (.)
                    bitset.set(47); // Slash (/)
                    bitset.set(58); // Colon (:)
                    return i.a(url, bitset);
                }
            }
            catch (MalformedURLException ex)
            {
            }
        }
        return null;

    }

    /**
     * The combo UI is replaced only when os.name contains windows or solaris, so the popup can be
     * wider than the closed box. Elsewhere the default UI stays.
     */
    private void makeComboPopupExpand2(final JComboBox combo)
    {
        log.trace("makeComboPopupExpand(final JComboBox combo)");
        if (	(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0)
                ||	(System.getProperty("os.name").toLowerCase().indexOf("solaris") >= 0)	)
        {
            combo.setUI(
                new javax.swing.plaf.basic.BasicComboBoxUI()
                {
                    protected ComboPopup createPopup()
                    {
                        BasicComboPopup popup =
                            new BasicComboPopup(combo)
                            {
                                public void show()
                                {
                                    // Width is the larger of the combo width and the list's
                                    // preferred width plus 28, so a 200-pixel combo with a
                                    // 250-pixel list gives 278. Preferred, minimum and maximum
                                    // sizes are all pinned to this size.
                                    int w =
                                        (int)Math.max(
                                            combo.getSize().getWidth(),
                                            list.getPreferredSize().getWidth() + 28); // extra padding beyond the list's preferred width
                                    Dimension n =	new Dimension(w, (int)getPreferredSize().getHeight());
                                    setPreferredSize(n);
                                    setMaximumSize(n);
                                    setMinimumSize(n);
                                    super.show();
                                }
                            };
                        // With a single-cell GridLayout, the popup's scroller fills the whole
                        // widened popup.
                        popup.setLayout(new GridLayout());
                        return popup;
                    }
                });
        }
    }

    /**
     * Only one listener is kept: a new call replaces the old one, and null stops forwarding.
     */
    public void setSelectionListener(ListSelectionListener listener)
    {
        log.trace("enter setListSelectionListener(ListSelectionListener listener)");
        selectionListener =	listener;
    }

    public void setActionListener(ActionListener listener)
    {
        actionListener =	listener;
    }

    /**
     * Table events are sent on with this browser as their source, keeping the indices and the
     * adjusting flag.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        log.trace("enter valueChanged(ListSelectionEvent e)");
        if (selectionListener !=	null)
        {
            selectionListener.valueChanged(
                new ListSelectionEvent(
                    this,
                    e.getFirstIndex(),
                    e.getLastIndex(),
                    e.getValueIsAdjusting()));
        }
    }

    public static String parseRealmFromChallenge2(String challenge)
    {
        log.trace("enter parseRealmFromChallenge(String challenge)");
        try
        {
            // Only the token after the first = is used, and the text between its first and last
            // quotes becomes the realm. For Digest realm="x", nonce="y", the token is "x", nonce
            // and the realm is x. Without quotes the token is returned trimmed. A null challenge
            // or one without = throws, which is caught and gives null.
            StringTokenizer tokenizer =
                new StringTokenizer(challenge, "=");
            tokenizer.nextToken().trim();
            String realm =	tokenizer.nextToken().trim();
            int start =	realm.indexOf('"');
            int end =	realm.lastIndexOf('"');
            if (start + 1 <	end)
            {
                realm =	realm.substring(start + 1, end);
            }
            return realm;
        }
        catch(Exception e)
        {
            System.err.println("Failed to parse realm: " +	challenge + " - " + e.getMessage());
        }
        return null;
    }
}

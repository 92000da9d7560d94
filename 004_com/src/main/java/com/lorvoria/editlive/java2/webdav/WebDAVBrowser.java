/*
 * Provides a Swing panel for browsing WebDAV repositories: a combo box lists the repositories and
 * the path of the current directory, a sortable table lists the current collection, and a progress
 * strip with a Cancel button shows while a fetch runs. Repositories are added first, then connect
 * picks a repository and starting URL. Every navigation (combo choice, double click, Enter or
 * Space, parent button) goes through getResource, which answers from a URL cache or fetches
 * through TaskRunner.runAsync with retries and an authentication prompt. Its callback runs on the
 * event thread, updates currRep, currDir and baseDir, and calls listFiles, which refills the table
 * and rebuilds the combo. getSelectedURL and getCurrentDirectory turn resources back into URLs,
 * rewritten through the repository's base mapping when one is set.
 */
package com.lorvoria.editlive.java2.webdav;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.util.URIUtil;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.util.HttpURL;
import org.apache.webdav.lib.properties.ResourceTypeProperty;
import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.editlive.java2.editor.ui.TableSorter;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.java2.http.auth.AuthDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.URLUtils;

import java.awt.CardLayout;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.table.TableColumnModel;

/**
 * Serves as its own listener for the directory combo (actionPerformed) and for the table's
 * selection model (valueChanged), and passes selection changes on to one outside listener.
 */
public class WebDAVBrowser extends JPanel implements
        ActionListener,
        ListSelectionListener,
        RepositoryConsumer {

    /**
     * Keyed by the URL string exactly as passed to getResource and filled only with non-null
     * resources. Nothing here removes entries, so a URL that was fetched once is answered from
     * this map on every later visit without a new fetch.
     */
    private final Map _cache = new Hashtable();
    /**
     * Collection whose children the table shows. It stays null until a fetch started by connect
     * succeeds, and handleDoubleClick points it at a chosen file for a moment.
     */
    WebdavResource currDir;
    /**
     * Resource at the current repository's base URL; updateDirChooser walks up from currDir until
     * it reaches this URL.
     */
    WebdavResource baseDir;
    private final List repositories = new LinkedList();
    /**
     * Repository in use; connect sets it, and it changes again only in switchRepositories'
     * callback.
     */
    Repository currRep;
    /**
     * Callback of the fetch now showing the progress strip; setLoading(true) sets it,
     * setLoading(false) clears it, and Cancel uses it.
     */
    private ArgumentRunnable _currentRunnable;
    private JComboBox dirChooser;
    private JButton parentDir;
    /**
     * Flat list of ComboItems: indent 0 marks a repository, and indents 1, 2, ... are the path
     * segments of currDir under the current repository, in order.
     */
    private final DefaultComboBoxModel dirModel = new DefaultComboBoxModel();
    private JTable fileList;
    private DAVTableModel fileModel;
    /**
     * Outside listener that receives the selection events re-sent by valueChanged.
     */
    private ListSelectionListener listener;
    /**
     * Notified by handleDoubleClick when a resource that is not a collection is opened.
     */
    private ActionListener actionListener;
    private JPanel _progressPanel;
    private CardLayout _progressLayout;
    private JButton _cancel;
    /**
     * True when collections themselves may be chosen as results; also passed to DAVTableModel.
     */
    private final boolean _dirMode;

    private static final Log log =
            LogFactory.getLog(WebDAVBrowser.class);

    /**
     * Creates a new WebDAVBrowser.
     */
    public WebDAVBrowser(
            final String message,
            final String[] mimeFilters,
            final String[] nameFilters,
            final String customDisplay,
            final String customAttr) {

        // Uses file mode, where collections are opened and only other resources are returned as a
        // choice.
        this(message, mimeFilters, nameFilters, customDisplay, customAttr, false);
    }

    /**
     * Creates a new WebDAVBrowser.
     */
    public WebDAVBrowser(
            final String message,
            final String[] mimeFilters,
            final String[] nameFilters,
            final String customDisplay,
            final String customAttr,
            final boolean dirMode) {

        super();
        // Must be set before initGUI, because initGUI passes _dirMode into DAVTableModel.
        _dirMode = dirMode;
        initGUI(message, mimeFilters, nameFilters, customDisplay, customAttr);
    }

    public WebDAVBrowser() {
        // Empty message, no filters, no custom attribute, file mode.
        this("", null, null, null, null);
    }

    private void initGUI(
            final String message,
            final String[] mimeFilters,
            final String[] nameFilters,
            final String customDisplay,
            final String customAttr) {
        log.trace("enter initGUI(String message, String[] mimeFilters, String[] nameFilters, String customDisplay, String customAttr)");

        //Set our layout manager
        setLayout(new GridBagLayout());
        // One constraints object is reused for every add; GridBagLayout copies the constraints on
        // add, so later changes do not affect components already added.
        final GridBagConstraints con = new GridBagConstraints();

        con.fill = GridBagConstraints.BOTH;
        // The message label takes the whole first row.
        con.gridwidth = GridBagConstraints.REMAINDER;

        con.weightx = 1;
        con.weighty = 0;
        final JLabel lblMessage = new JLabel(message, SwingConstants.LEFT);
        add(lblMessage, con);

        //Location
        //Label
        con.weightx = 0;
        // Row 1 holds the location label at column 1, the combo at column 2 (weightx 1, so it
        // takes the spare width) and the parent button at column 3.
        con.gridwidth = 1;
        con.gridx = 1;
        con.gridy = 1;

        // Localized text, looked up by number.
        add(new JLabel(Languages.getString(109), SwingConstants.RIGHT), con);

        //Attributes next to a chooser box
        con.weightx = 1;
        con.gridx = 2;
        dirChooser = new JComboBox(dirModel);
        dirChooser.addActionListener(this);
        dirChooser.setRenderer(new CellIconRenderer(true));
        // Called before the combo is added, so on the systems it covers the popup UI is replaced
        // at the start.
        makeComboPopupExpand(dirChooser);

        add(dirChooser, con);

        con.gridwidth = 1;
        con.gridx = 3;
        con.weightx = 0;

        try {
            // The icon is loaded relative to this class's package.
            final URL url = getClass().getResource("images/parent.gif");
            parentDir = new JButton(new ImageIcon(url));
        } catch (Exception e) {
            log.error("Error Loading Parent Icon");
            e.printStackTrace();
        }

        // The parent button only moves the combo selection up one entry; that selection change
        // then does the navigation in actionPerformed.
        parentDir.addActionListener(
            new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    parentDirectory();
                }
            });

        // On SunOS the button gets zero margins and a raised bevel border instead of the
        // look-and-feel's.
        if (System.getProperty("os.name").toLowerCase().startsWith("sunos")) {
            parentDir.setMargin(new Insets(0, 0, 0, 0));
            parentDir.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        }

        // Pinning preferred, minimum and maximum size keeps the button at 22 by 22 whatever the
        // layout offers.
        parentDir.setPreferredSize(new Dimension(22, 22));
        parentDir.setMaximumSize(parentDir.getPreferredSize());
        parentDir.setMinimumSize(parentDir.getPreferredSize());
        add(parentDir, con);

        //Now the actual file table
        fileModel =
            new DAVTableModel(
                mimeFilters,
                nameFilters,
                true,
                customDisplay,
                customAttr,
                _dirMode);
        // The table views the model through the sorter, so fileList.getValueAt reads rows in the
        // displayed, sorted order, which is what handleDoubleClick and getSelectedURL rely on.
        final TableSorter sorter = new TableSorter(fileModel);
        fileList = new JTable(sorter);
        sorter.setTableHeader(fileList.getTableHeader());

        // handleDoubleClick and getSelectedURL read only getSelectedRow, which is why one row at a
        // time is enough.
        fileList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        fileList.addMouseListener(
            new MouseAdapter() {
                public void mouseClicked(final MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        handleDoubleClick();
                    }
                }
            });
        // keyTyped events carry no key code, so the code from the preceding keyPressed is
        // remembered to recognise Space. Enter is handled on keyPressed, before the table's own
        // Enter binding moves the selection.
        fileList.addKeyListener(new KeyAdapter() {
                        int lastKeyCode;
                        public void keyPressed(final KeyEvent e) {
                            lastKeyCode = e.getKeyCode();
                            if (lastKeyCode == KeyEvent.VK_ENTER) { e.consume(); handleDoubleClick(); }
                        }
                        public void keyTyped(final KeyEvent e) {
                            if (lastKeyCode == KeyEvent.VK_SPACE) { handleDoubleClick(); }
                        }
                    });
        // Selection changes reach valueChanged, which re-sends them to the outside listener.
        fileList.getSelectionModel().addListSelectionListener(this);

        fileList.setDefaultRenderer(String.class, new CellIconRenderer(false));

        final TableColumnModel columnModel = fileList.getColumnModel();
        columnModel.getColumn(0).setCellRenderer(new CellIconRenderer(false));

        // Column 0 gets the table's preferred width less 60, but at least 150: a preferred width
        // of 450 gives 390, and 180 gives 150. Columns 1 and 2 are kept narrow.
        final int width = (int) fileList.getPreferredSize().getWidth();
        columnModel.getColumn(1).setPreferredWidth(10);
        columnModel.getColumn(2).setPreferredWidth(50);
        columnModel.getColumn(0).setPreferredWidth(Math.max(width - 60, 150));

        // Only whole rows are selected, never single cells or columns.
        fileList.setCellSelectionEnabled(false);
        fileList.setColumnSelectionAllowed(false);
        fileList.setRowSelectionAllowed(true);

        fileList.getTableHeader().setReorderingAllowed(false);
        fileList.setOpaque(true);
        fileList.setBackground(Color.white);
        fileList.setShowGrid(false);

        //Add to the layout manager
        con.weighty = 1;
        con.weightx = 1;
        // The table sits at row 2, spanning columns 1 to 3; weighty 1 gives it all the spare
        // height.
        con.gridwidth = 3;
        con.gridheight = 1;
        con.gridx = 1;
        con.gridy = 2;
        final JScrollPane scroll = new JScrollPane(fileList);

        // The scroll pane starts at the table's own preferred size.
        scroll.setPreferredSize(fileList.getPreferredSize());

        scroll.getViewport().setBackground(Color.white);
        add(scroll, con);

        con.weighty = 0;
        con.weightx = 0;
        con.gridy = 3;
        // Row 3 holds two cards: "progress" (an endless bar plus Cancel) and "finished" (an empty
        // panel). setLoading switches between them.
        _progressLayout = new CardLayout();
        _progressPanel = new JPanel(_progressLayout);
        final JProgressBar _progress = new JProgressBar();
        _progress.setIndeterminate(true);
        final JPanel panel = new JPanel();
        panel.add(_progress);
        _cancel = new JButton(Languages.getString(29));
        _cancel.addActionListener(
            new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // Cancel marks the callback so conditionalRun will skip it, ends the loading
                    // state and lists currDir again, which the cancelled fetch never changed. The
                    // fetch itself keeps running, and a resource it returns still goes into
                    // _cache.
                    if (_currentRunnable != null) {
                        _currentRunnable.cancel();
                        setLoading(false, _currentRunnable);
                        listFiles();
                    }
                }
            });
        panel.add(_cancel);
        _progressPanel.add(panel, "progress");
        _progressPanel.add(new JPanel(), "finished");
        add(_progressPanel, con);
    }

    /**
     * Order matters: connect falls back to the first repository added.
     */
    public void addRepository(Repository rep) {
        log.trace("enter addRepository(Repository rep)");
        repositories.add(rep);
    }

    public void connect() {
        connect(null);
    }

    public void connect(String u) {
        String url = u;

        // getResource returns once the fetch has been handed off, so Cancel is enabled again at
        // the end while a fetch may still be running.
        _cancel.setEnabled(false);

        //Initialize out repository

        if (currDir == null && !repositories.isEmpty()) {
            try {
                currRep = null;

                if (url != null) {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        for (final Iterator i = repositories.iterator();
                            i.hasNext(); ) {
                            final Repository rep = (Repository) i.next();
                            if (url.startsWith(rep.getBaseURL().toString())) {
                                currRep = rep;
                                break;
                            }
                        }
                    } else {
                        // new URL(base, spec) follows normal relative resolution, so a spec
                        // starting with "/" replaces the base's whole path.
                        currRep = (Repository) repositories.get(0);
                        url =
                            new URL(currRep.getBaseURL(), url).toString();
                    }
                }
                if (currRep == null) {
                    currRep = (Repository) repositories.get(0);
                    url = currRep.getDefaultURL().toString();
                }
                if (url == null) {
                    url = currRep.getDefaultURL().toString();
                }

                // Two chained fetches: first the start URL, which becomes currDir, then the
                // repository's base URL, which becomes baseDir, and only then the listing. Both
                // callbacks run on the event thread, or at once on the calling thread when the URL
                // is already cached.
                getResource(url, new ArgumentRunnable() {
                    public void run(final WebdavResource resource) {
                        currDir = resource;
                        if (currDir != null) {
                            getResource(
                                currRep.getBaseURL().toString(),
                                new ArgumentRunnable() {
                                    public void run(final WebdavResource resource) {
                                        baseDir = resource;
                                        listFiles();
                                    }
                                });
                        } else {
                            listFiles();
                        }
                    }
                });

            } catch (MalformedURLException e) {
                log.debug(
                    "Error when connecting to WebDAV server.",
                    e);
                error(
                    Languages.getString(
                        268,
                        currRep.getName()));
            }
        }
        _cancel.setEnabled(true);
    }

    /**
     * currRep, baseDir and currDir change together, and only when the base URL fetch succeeds; the
     * old repository's directory is closed first either way.
     */
    private void switchRepositories(Repository r) {
        log.trace("enter switchRepositories()");

        if (currDir != null) {
            try {
                currDir.close();
            } catch (IOException e) {
                log.warn("Failed to close the current WebDAV directory.", e);
            }
        }

        try {
            getResource(r.getBaseURL().toString(), new ArgumentRunnable() {
                public void run(final WebdavResource resource) {
                    currRep = r;
                    baseDir = resource;
                    currDir = baseDir;
                    listFiles();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            error(Languages.getString(268, currRep.getName()));
        }
    }

    /**
     * Applies the repository's custom attribute, gives column 0 a new renderer, hands currDir to
     * the model (which can throw HttpException or IOException), then rebuilds the combo to match.
     */
    protected void listFiles() {
        log.trace("enter listFiles");
        try {
            fileModel.setCustomAttribute(currRep.getCustomAttribute());

            TableColumnModel columnModel = fileList.getColumnModel();
            columnModel.getColumn(0).setCellRenderer(new CellIconRenderer(false));

            fileModel.setResource(currDir);
            updateDirChooser();
        } catch (HttpException e) {
            error(Languages.getString(269, currRep.getName()));
        } catch (IOException e) {
            error(Languages.getString(269, currRep.getName()));
        }
    }

    /**
     * Constructs the directory path, and adds it to the combo box
     */
    protected void updateDirChooser() {
        log.trace("enter updateDirChooser()");

        try {
            // The combo's listener is removed during the rebuild, so clearing, filling and
            // selecting items do not fire actionPerformed and start a new navigation; it is added
            // back at the end.
            dirChooser.removeActionListener(this);
            dirModel.removeAllElements();

            List dirList = new LinkedList();
            if (currDir != null) {
                HttpURL url = currDir.getHttpURL();
                while (true) {
                    //stop when the current directories url equals the base url, or
                    //when we have hit the webdav root
                    if (url.equals(baseDir.getHttpURL())) break;
                    if (url.getParent().equals("/")) break;

                    dirList.add(0, url.getName());
                    // The parent URL is rebuilt from scheme, host, port and the encoded parent
                    // path only, so no user info or query is carried along.
                    url = new HttpURL(url.getEscapedScheme() + "://" + url.getEscapedHost() + ':' + url.getPort() + URLUtils.encode(url.getParent()));
                }
            }
            //add combo items
            for (final Object o : repositories) {
                Repository rep = (Repository) o;
                dirModel.addElement(new ComboItem(rep.getName(), 0));

                if (rep == currRep) {
                    Iterator i = dirList.iterator();
                    int indent = 1;
                    while (i.hasNext()) {
                        dirModel.addElement(
                            new ComboItem(i.next().toString(), indent));
                        indent++;
                    }

                    dirChooser.setSelectedIndex(dirChooser.getItemCount() - 1);
                }
            }
            // Whether the table uses MIME types is a per-repository setting.
            fileModel.setUseMime(currRep.getUseMime());
            dirChooser.addActionListener(this);
        } catch (IOException e) {
            // A URL part that does not parse (URIException) stops the rebuild.
            error(Languages.getString(269, currRep.getName()));
            e.printStackTrace();
        }
    }

    private void error(final String message) {
        log.trace("enter error(String message)");
        // Can be called from any thread: off the event thread it posts itself again with
        // invokeLater and returns, so the dialog is only shown on the event thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    error(message);
                }
            });
            return;
        }
        JOptionPane.showMessageDialog(
            this,
            message,
            Languages.getString(68),
            JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Handles double click, Enter and Space the same way; without a selected row it does nothing.
     */
    private void handleDoubleClick() {
        if (fileList.getSelectedRow() >= 0) {
            String selVal =
                fileList
                    .getValueAt(fileList.getSelectedRow(), 0)
                    .toString();
            // Names in column 0 may end in "/", which is stripped before the lookup, for example
            // "docs/" becomes "docs".
            if (selVal.charAt(selVal.length() - 1) == '/') {
                selVal = selVal.substring(0, selVal.length() - 1);
            }

            WebdavResource prevDir = currDir;
            // currDir is set to the chosen child at once, and prevDir keeps the old value so every
            // path that is not a collection can put it back.
            currDir = findChildResource(selVal);
            if (currDir != null) {
                // A collection is opened straight from the child already loaded, without
                // getResource or the cache; the combo follows through listFiles.
                if (currDir.getResourceType().isCollection()) {
                    parentDir.setEnabled(true);
                    listFiles();
                } else if (actionListener != null) {
                    // While the listener runs, currDir still holds the chosen file, so
                    // getCurrentDirectory then reports that file's URL.
                    actionListener.actionPerformed(new ActionEvent(this, 0, ""));
                    currDir = prevDir;
                } else {
                    currDir = prevDir;
                }
            } else {
                currDir = prevDir;
            }
        }
    }

    public WebdavResource findChildResource(String name) {
        log.trace("enter findChildResource(String name)");
        try {
            // Scans the children of currDir in order and returns the first one whose display name
            // matches exactly; no match gives null, and any exception shows an error and gives
            // null.
            Enumeration e = currDir.getChildResources().getResources();
            while (e.hasMoreElements()) {
                WebdavResource next = (WebdavResource) e.nextElement();
                if (next.getDisplayName().equals(name)) {
                    return next;
                }
            }
            return null;
        } catch (Exception e) {
            error(Languages.getString(269, currRep.getName()));
            e.printStackTrace();
            return null;
        }
    }

    protected void parentDirectory() {
        log.trace("enter parentDirectory()");

        // Moving the selection up one entry fires actionPerformed through the combo's listener.
        // From the first path segment the entry above is the repository itself, so the move goes
        // back to its base: R1, a, b with b selected moves to a, then to R1.
        dirChooser.setSelectedIndex(dirChooser.getSelectedIndex() - 1);
    }

    /**
     * User Selected a FileSystem or Dir
     */
    public void actionPerformed(final ActionEvent e) {
        log.trace("enter actionPerformed(ActionEvent e)");
        try {
            // Runs when the combo selection changes, by the user or by parentDirectory; exceptions
            // are only printed.
            ComboItem selectedItem = (ComboItem) dirChooser.getSelectedItem();

            if (selectedItem == null) {
                return;
            } else if (selectedItem.getIndent() == 0) {
                // A repository entry is the top level, so there is no parent to go to.
                parentDir.setEnabled(false);
                for (final Iterator i = repositories.iterator(); i.hasNext();) {
                    final Repository r = (Repository) i.next();
                    if (r.getName().equals(selectedItem.getName())) {
                        if (r == currRep) {
                            // Choosing the current repository goes back to its base URL, which is
                            // usually cached, and resets both currDir and baseDir to it.
                            getResource(
                                r.getBaseURL().toString(),
                                new ArgumentRunnable() {
                                    public void run(final WebdavResource resource) {
                                        currDir = resource;
                                        baseDir = currDir;
                                        listFiles();
                                    }
                                });
                            break;
                        } else {
                            switchRepositories(r);
                            break;
                        }
                    }
                }
            } else {
                // A path entry: the URL is the repository's base URL plus every segment from the
                // first indented entry up to the chosen one, each followed by "/".
                parentDir.setEnabled(true);

                StringBuffer strURL = new StringBuffer(currRep.getBaseURL().toString());
                if (strURL.charAt(strURL.length() - 1) != '/') {
                    strURL.append('/'); // add starting '/' if needed
                }

                int pos;
                for (pos = 0; ((ComboItem) dirModel.getElementAt(pos)).getIndent() == 0; pos++) ;

                for (int i = pos; i <= dirChooser.getSelectedIndex(); i++) {
                    strURL.append(((ComboItem) dirChooser.getItemAt(i)).getName()).append('/');
                }

                getResource(strURL.toString(), new ArgumentRunnable() {
                    public void run(final WebdavResource resource) {
                        currDir = resource;
                        listFiles();
                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loading shows the bar, disables the table and combo, and keeps the callback for Cancel;
     * finishing reverses this. The parent button is enabled only when not loading and a path
     * segment (indent above 0) is selected.
     */
    protected void setLoading(final boolean loading, final ArgumentRunnable finished) {
        final String label = (loading) ? "progress" : "finished";
        _progressLayout.show(_progressPanel, label);
        fileList.setEnabled(!loading);
        dirChooser.setEnabled(!loading);
        final ComboItem selected = (ComboItem) dirChooser.getSelectedItem();
        parentDir.setEnabled(!loading && selected != null && selected.getIndent() > 0);
        _currentRunnable = (loading) ? finished : null;
    }

    /**
     * Calls finished with the resource at resourceUrl, and never with null.
     */
    protected void getResource(
            final String resourceUrl,
            final ArgumentRunnable finished) {

        // On a cache hit the callback runs at once on the caller's thread, with no loading state
        // and no fetch.
        if (_cache.get(resourceUrl) != null) {
            finished.conditionalRun((WebdavResource) _cache.get(resourceUrl));
            return;
        }

        // On a miss the progress strip shows, and the fetch is handed to TaskRunner.runAsync.
        setLoading(true, finished);
        final Runnable runner = new Runnable() {
            public void run() {
                try {
                    final WebdavResource resource = execute(resourceUrl);
                    if (resource != null) {
                        // Only successful results are cached; a null result means the callback
                        // never runs.
                        _cache.put(resourceUrl, resource);

                        // Both posts go to the event queue in this order, so the callback runs
                        // before the loading state is cleared. The finally block posts the reset
                        // even when execute returns null or throws.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                finished.conditionalRun(resource);
                            }
                        });
                    }
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            setLoading(false, finished);
                        }
                    });
                }
            }

            public WebdavResource execute(final String url) {
                String u = url;
                try {
                    URL parsedUrl = new URL(url);

                    String urlPort = "";
                    if (parsedUrl.getPort() > -1) {
                        urlPort = ":" + parsedUrl.getPort() + "";
                    }
                    u =
                        parsedUrl.getProtocol()
                            + "://"
                            + parsedUrl.getHost()
                            + urlPort + "";

                    if (!u.endsWith("/")) {
                        if (!parsedUrl.getPath().startsWith("/")) {
                            u = u + "/";
                        }
                    }

                    u = u + URIUtil.encodePath(parsedUrl.getPath());

                    if (parsedUrl.getQuery() != null) {
                        u = u + '?' + URIUtil.encodeQuery(parsedUrl.getQuery());
                    }
                } catch (Exception e) {
                    log.warn("Failed to encode URL: " + u, e);
                }

                if (log.isDebugEnabled()) {
                    log.debug("Retrieving webdav resource: " + u);
                }

                final HttpURL httpURL;
                try {
                    // A string HttpURL cannot parse ends the fetch with null, after a warning and
                    // with no dialog.
                    httpURL = new HttpURL(u);
                } catch (URIException e) {
                    log.warn("Not a usable WebDAV URL: " + u, e);
                    return null;
                }
                // Stays true until the first prompt, so stored credentials are tried once without
                // a dialog (unless the auth info demands one), and every later 401 or 407 shows
                // the dialog.
                boolean firstAttempt = true;
                WebdavResource res = null;
                // The outer loop repeats after each accepted credential prompt, until a 2xx
                // status, a cancelled dialog, another error status or repeated construction
                // failures end it.
                while (true) {
                    // Creating the resource is tried up to three times: the first two failures are
                    // logged at debug level and retried, and the third shows an error and returns
                    // null. Leaving the loop by break means res is set.
                    for (int i = 0; i < 3; i++) {
                        try {
                            log.debug("Attempting to create WebDAV Resource.");
                            res = new WebdavResource(httpURL, 1);
                            break;
                        } catch (Exception e) {
                            if (i < 2) {
                                log.debug("Caught exception while loading webdav resource, retrying.", e);
                            } else {
                                log.error("Caught exception while loading webdav resource.", e);
                                e.printStackTrace();
                                error(Languages.getString(269, currRep.getName()));
                                return null;
                            }
                        }
                    }

                    final int status = res.getStatusCode();
                    // 401 is a server authentication challenge, 407 a proxy one; both go to the
                    // credentials prompt and then a new attempt.
                    if (status == 401 || status == 407) {
                        if (showAuthenticationDialog(status, res, firstAttempt)) {
                            firstAttempt = false;
                        } else {
                            return null;      // user requested to cancel authentication dialog
                        }
                    } else if (status >= 200 && status < 300) {
                        // Any 2xx status counts as success; every other status is logged with its
                        // message and shown as an error.
                        return res;         // successfully created resource
                    } else {         // if other than SUCC errors, notify the user
                        log.error("Received error from server: "
                            + status
                            + " "
                            + res.getStatusMessage());
                        error(Languages.getString(269, currRep.getName()));
                        return null;
                    }
                }
            }

            // The third argument is firstAttempt. Returns false only when a dialog was shown and
            // the user did not confirm; otherwise it stores credentials and returns true so the
            // caller retries.
            private boolean showAuthenticationDialog(
                    final int status,
                    final WebdavResource res,
                    final boolean suppressDialogEnforced) {

                // Auth details (realm, message, stored credentials, host, NTLM flag and the
                // resource whose client is used) come from HttpUtils for this status, resource and
                // repository.
                final WebdavAuthInformation authInfo =
                        HttpUtils.getWebdavAuthInfo(status, res, currRep);

                final AuthDialog auth =
                        new AuthDialog(null, "", authInfo.getRealm());
                auth.setMessage(authInfo.getAuthenticationMessage());

                // In HttpClient, NTCredentials extends UsernamePasswordCredentials, so this cast
                // covers NT logins too, and their domain is pre-filled as well.
                final UsernamePasswordCredentials userCred =
                        (UsernamePasswordCredentials) authInfo.getCredentials();
                if (userCred != null) {
                    final String username = userCred.getUserName();
                    final String password = userCred.getPassword();
                    String domain = "";
                    if (userCred instanceof NTCredentials) {
                        domain = ((NTCredentials) userCred).getDomain();
                    }
                    auth.setContents(username, password, domain);
                }

                // only display the dialog if authentication is required, or
                // we have tried to authenticate once before but failed.
                if (authInfo.requireDialog() || !suppressDialogEnforced) {
                    // Try to authenticate
                    // If user is NT authenticating, get the domain
                    auth.showDialog(authInfo.isNTLM());
                    // If user did not press OK
                    if (!auth.okay()) {
                        // A dialog that is not confirmed ends the whole fetch with null.
                        return false;
                    }
                }

                // Credentials are always built as NTCredentials from the dialog's fields
                // (pre-filled or typed) and the repository host, then stored for the challenge
                // realm and, with a null realm, as the client state's default for any realm.
                final Credentials cred =
                        new NTCredentials(
                                auth.getUsername(),
                                auth.getPassword(),
                                authInfo.getRepositoryHost(),
                                auth.getDomain());

                ((WebdavResource) authInfo.getResource()).getClient().getState().setCredentials(authInfo.getRealm(), cred);
                ((WebdavResource) authInfo.getResource()).getClient().getState().setCredentials(null, cred);
                return true;
            }
        };

        TaskRunner.runAsync(runner);
    }

    /**
     * With no selected row, file mode gives null and directory mode gives the current directory.
     * Otherwise the selected name, with any trailing "/" stripped, is looked up among currDir's
     * children, and an unknown name gives null.
     */
    public String getSelectedURL() {
        log.trace("enter getSelectedURL()");
        WebdavResource res = null;
        if (fileList.getSelectedRow() < 0) {
            if (!_dirMode) {
                return null;
            } else {
                res = currDir;
            }
        }
        if (res == null) {
            String selName =
                "" + fileList.getValueAt(fileList.getSelectedRow(), 0);
            if (selName.charAt(selName.length() - 1) == '/') {
                selName = selName.substring(0, selName.length() - 1);
            }
            res = findChildResource(selName);
            if (res == null) {
                return null;
            }
        }
        // In file mode a selected collection gives null; in directory mode a collection gives its
        // URL with a trailing slash.
        return isResourceACollection(res, res.getResourceType());
    }

    public String isResourceACollection(WebdavResource res, ResourceTypeProperty resType) {
        // In file mode collections yield null, and any other resource yields its URL.
        return (resType.isCollection() && !_dirMode) ? null : getURLForResource(res);
    }

    /**
     * Null before a directory has been loaded.
     */
    public String getCurrentDirectory() {
        return getURLForResource(currDir);
    }

    String getURLForResource(WebdavResource res) {
        if (res != null) {
            try {
                String retURL =
                        res
                                .getHttpURL()
                                .getUnescapedHttpURLExceptForUserInfo();

                if (res.isCollection()) //collections get a trailing forward slash
                {
                    HttpURL tmpUrl = res.getHttpURL();
                    if (!tmpUrl.getPath().endsWith("/")) {
                        tmpUrl.setPath(tmpUrl.getPath() + '/');
                    }
                    retURL =
                        tmpUrl.getUnescapedHttpURLExceptForUserInfo();
                }

                // An empty mapping (the repository has no webDAVBaseURL) is no mapping.
                if (currRep.getBaseMapping() == null || currRep.getBaseMapping().length() == 0) {
                    return retURL;
                } else {
                    String turl = currRep.getBaseURL().toString();
                    HttpURL hurl = new HttpURL(turl);

                    // The base is cut off by length only, so the resource's URL must start with
                    // the base URL in the same unescaped form.
                    int baseLength = hurl
                                    .getUnescapedHttpURLExceptForUserInfo()
                                    .length();

                    retURL = retURL.substring(baseLength, retURL.length());

                    String urlStart = currRep.getBaseMapping();

                    // A "/" is added only when neither side has one at the join, so "site" +
                    // "a.html" gives "site/a.html" and "site/" + "/a.html" keeps both.
                    if (!urlStart.endsWith("/")) {
                        if (!retURL.startsWith("/")) {
                            urlStart = urlStart + "/";
                        }
                    }

                    urlStart = urlStart + retURL;

                    retURL = URLUtils.encode(urlStart);

                    return retURL;
                }
            } catch (IOException mue) {
                // A URL part that does not parse (URIException) gives no URL.
                return null;
            }
        }
        return null;
    }

    /**
     * Null until connect has picked a repository.
     */
    public Repository getCurrentRepository() {
        return currRep;
    }

    /**
     * Lets the combo popup grow wider than the combo box to fit its items.
     */
    private void makeComboPopupExpand(final JComboBox combo) {
        log.trace(
            "makeComboPopupExpand(final JComboBox combo)");
        // Only on Windows and Solaris, by os.name, is the combo's UI replaced with a
        // BasicComboBoxUI that has this wider popup.
        if (System.getProperty("os.name").toLowerCase().contains("windows")
                || System.getProperty("os.name").toLowerCase().contains("solaris")) {

            combo.setUI(
                new BasicComboBoxUI() {
                    protected ComboPopup createPopup() {
                        BasicComboPopup popup =
                            new BasicComboPopup(combo) {
                                public void show() {
                                    Dimension origPrefSize = combo.getSize();
                                    // The popup is as wide as the wider of the combo and the item
                                    // list plus 28 pixels: a 200 pixel combo with a 250 pixel list
                                    // gives 278. Its height stays at its own preferred value.
                                    int width =
                                        (int) Math.max(
                                            origPrefSize.getWidth(),
                                            list.getPreferredSize().getWidth()
                                                + 28);
                                    Dimension preferredSize =
                                        new Dimension(
                                            width,
                                            (int) getPreferredSize()
                                                .getHeight());
                                    // Preferred, minimum and maximum sizes are all pinned before
                                    // showing, so the popup is placed at exactly this size.
                                    setPreferredSize(preferredSize);
                                    setMaximumSize(preferredSize);
                                    setMinimumSize(preferredSize);
                                    super.show();
                                }
                            };
                        // GridLayout makes the popup's single scroller fill the whole popup.
                        popup.setLayout(new GridLayout());
                        return popup;
                    }
                });
        }
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public void setListSelectionListener(ListSelectionListener listener) {
        log.trace("enter setListSelectionListener(ListSelectionListener listener)");
        this.listener = listener;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Listens for ListSelection changes
     */
    public void valueChanged(ListSelectionEvent e) {
        log.trace("enter valueChanged(ListSelectionEvent e)");
        // The event is re-sent with this panel as its source, keeping the table's row indices and
        // the adjusting flag.
        if (listener != null) {
            listener.valueChanged(new ListSelectionEvent(this,
                                                        e.getFirstIndex(),
                                                        e.getLastIndex(),
                                                        e
                                                                .getValueIsAdjusting()));
        }
    }

    /**
     * Callback for getResource; cancel stops any later conditionalRun from calling run, and
     * nothing here undoes a cancel.
     */
    private abstract static class ArgumentRunnable {
        private boolean _cancelled;

        public abstract void run(WebdavResource resource);

        /**
         * Runs on the event thread after a fetch, or on the caller's thread for a cache hit.
         */
        public void conditionalRun(final WebdavResource resource) {
            if (!_cancelled) {
                run(resource);
            }
        }

        public void cancel() {
            _cancelled = true;
        }
    }
}

/*
 * Edits one configuration file through a set of model objects that this frame shares with a single
 * XMLReadWrite. open has the reader fill the models, then copies their single values into the text
 * fields, check boxes and combo boxes. Dialogs and list commands change the models directly, and
 * after each command refresh rebuilds every table and list from them. save copies the single-value
 * controls back into the models before the writer runs. setDTD rewrites a file's DOCTYPE line,
 * pointing it at the bundled DTD or giving back a saved declaration.
 */
package com.lorvoria.configtool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Main window of the configuration tool. It holds the model objects that XMLReadWrite fills from
 * a configuration file and writes back, shows them in tabs and opens the dialogs that edit them.
 * Start it with the path of a configuration file as its only argument, or open one from the File
 * menu.
 */
public class MainFrame extends JFrame implements ActionListener
{
    /**
     * Set by XMLReadWrite when the loaded file has a tlbSize, tlbFace or tlbStyle combo box, which
     * the size, font and style dialogs need. Cleared before each load.
     */
    public static boolean sizeOK, faceOK, styleOK;

    /**
     * These models go to XMLReadWrite in the constructor, so the reader and writer work on these
     * same instances. A field given a new object would drop out of that sharing, which is why
     * clearModels empties the models instead of replacing them.
     */
    DocumentElem docElem = new DocumentElem();
    LicenseList licList = new LicenseList();
    SpellElem spellElem = new SpellElem();
    HTMLElem htmlElem = new HTMLElem();
    SourceEdElem sourceEdElem = new SourceEdElem();
    ImageList imageList = new ImageList();
    HyperLinkList hyperList = new HyperLinkList();
    /**
     * Mailto links use the same list type as hyperlinks but are kept apart: they are listed in
     * mailTable and edited through MailDialog.
     */
    HyperLinkList mailList = new HyperLinkList();
    MenuItemsList menuList = new MenuItemsList();
    MenuElem menuElem = new MenuElem();
    /**
     * The same list type serves two toolbars: the Command toolbar and the Format toolbar. The
     * face, size and style dialogs get both lists.
     */
    tbarBtnList commandList = new tbarBtnList();
    tbarBtnList formatList = new tbarBtnList();
    ShortCutMenuItem shrtCut = new ShortCutMenuItem();
    LinkDataList linkList = new LinkDataList();
    MetaDataList metaList = new MetaDataList();
    Repositories reps = new Repositories();
    /**
     * Holds Authorization objects. Row i of authTable is element i, because refresh adds rows in
     * list order, and actionPerformed edits and removes entries by that index.
     */
    List auth = new ArrayList();
    MiscElem misc = new MiscElem();
    /**
     * One reader and writer for the life of the frame, because a save needs the document of the
     * parse that came before it.
     */
    XMLReadWrite xml;
    /**
     * The file last opened or saved. It is null until then, which makes Save ask for a file as
     * Save As does. It is also passed to the file chooser as its starting point.
     */
    File current;
    UploadDataDialog uploadDlg;

    JTextField titleF = new JTextField(), hrefF = new JTextField();
    BodyTableModel bodyModel = new BodyTableModel();
    JTable bodyTable = new JTable(bodyModel), metaTable = new JTable(), linkTable = new JTable();
    LicTableModel licModel = new LicTableModel();
    JTable licTable = new JTable(licModel);
    JCheckBox splashChk = new JCheckBox("Show splash screen");
    HyperlinkTableModel hyperModel = new HyperlinkTableModel();
    MailTableModel mailModel = new MailTableModel();
    JTable hyperTable = new JTable(hyperModel), mailTable = new JTable(mailModel);
    ImTableModel imModel = new ImTableModel();
    JTable imTable = new JTable(imModel);
    JTextField uploadBaseF = new JTextField(), uploadHrefF = new JTextField();
    JCheckBox localChk = new JCheckBox("Allow local images"), urlChk = new JCheckBox("Allow user specified image URLs");
    JTable repTable = new JTable(), authTable = new JTable();
    JTextField jarF = new JTextField(), wrapF = new JTextField(), charsetF = new JTextField(), styleOptionF = new JTextField();
    JCheckBox notModChk = new JCheckBox("Use not-modified check"), showDldChk = new JCheckBox("Show on download");
    /**
     * The order of these boxes is part of the file format mapping: index i pairs with the i-th
     * flag read in open and the i-th setter called in save. Reordering one side only would swap
     * options.
     */
    JCheckBox[] htmlChk = {new JCheckBox("logicalEmphasis"), new JCheckBox("uppercaseTags"),
        new JCheckBox("uppercaseAttributes"), new JCheckBox("removeFontTags"), new JCheckBox("quoteMarks"),
        new JCheckBox("outputXML"), new JCheckBox("outputXHTML"), new JCheckBox("indentContent")};
    JCheckBox bodyOnlyChk = new JCheckBox("Source editor shows the body only");
    /**
     * open selects the value the model holds. Because this combo box is not editable, a value
     * outside these three leaves the current selection unchanged.
     */
    JComboBox tabCombo = new JComboBox(new String[] {"top", "bottom", "off"});
    JList cmdJList = new JList(), fmtJList = new JList();
    JTextField buttonF = new JTextField();
    /**
     * Taken from the combos panel in the constructor. They are enabled only when the loaded file
     * has the matching combo box; see sizeOK, faceOK and styleOK.
     */
    JButton faceBtn, sizeBtn, styleBtn;
    JCheckBox aboutChk = new JCheckBox("Show About menu");
    JComboBox menuCombo = new JComboBox();
    /**
     * Fixed choices: the labels a menu entry can be given, in the order of MenuItemsList.LABELS.
     */
    JList menuHasJList = new JList(), menuLabelsJList = new JList(MenuItemsList.LABELS);
    JList shrtHasJList = new JList(), shrtHasNotJList = new JList();

    public MainFrame()
    {
        super("Configuration Tool");
        // Built first, with this frame among its arguments, so the reader can call clearModels
        // once a file has parsed.
        xml = new XMLReadWrite(docElem, licList, spellElem, htmlElem, sourceEdElem, imageList, hyperList,
                               mailList, menuList, menuElem, commandList, formatList, shrtCut, linkList,
                               metaList, this, reps, auth, misc);
        // The dialogs keep their last instance in a static field that showDialog uses.
        new BodyDialog(this, "Body Attributes", "");
        new MetaTagDialog(this, "Meta Tag", "");
        new LinkDialog(this, "Stylesheet Link", "");
        new HyperLinkDialog(this, "Hyperlink", "");
        new MailDialog(this, "Mailto Link", "");
        new ImageDialog(this, "Image", "");
        new FaceDialog(this, "Font Faces", "");
        new SizeDialog(this, "Font Sizes", "");
        new StyleDialog(this, "Styles", "");
        // Made once with the shared image list and shown again on each Upload Data command.
        uploadDlg = new UploadDataDialog(this, imageList);
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(menuItem("Open...", "open"));
        file.add(menuItem("Save", "save"));
        file.add(menuItem("Save As...", "saveAs"));
        // The menu item and the Import button on the Licences tab share the importLic command, so
        // both run the same branch of actionPerformed.
        file.add(menuItem("Import Licence File...", "importLic"));
        file.addSeparator();
        file.add(menuItem("Exit", "exit"));
        JMenu help = new JMenu("Help");
        help.add(menuItem("About", "about"));
        bar.add(file);
        bar.add(help);
        setJMenuBar(bar);

        JTabbedPane tabs = new JTabbedPane();
        JPanel head = new JPanel(new GridLayout(2, 2));
        head.add(new JLabel("Title :"));
        head.add(titleF);
        head.add(new JLabel("Base href :"));
        head.add(hrefF);
        // Four sections of equal height, one per row.
        JPanel doc = new JPanel(new GridLayout(4, 1));
        doc.add(section("Head", head, null));
        doc.add(section("Meta tags", metaTable, buttons(new String[] {"Add...", "addMeta", "Edit...", "editMeta", "Remove", "removeMeta"})));
        doc.add(section("Stylesheet links", linkTable, buttons(new String[] {"Add...", "addLink", "Edit...", "editLink", "Remove", "removeLink"})));
        doc.add(section("Body attributes", bodyTable, buttons(new String[] {"Edit...", "editBody"})));
        tabs.add("Document", doc);

        // section uses only the CENTER, NORTH and EAST regions, so SOUTH is free for the splash
        // check box. The Images tab uses SOUTH in the same way.
        JPanel lic = section("Licences", licTable, buttons(new String[] {"Import...", "importLic", "Details...", "licDetails", "Remove", "removeLic"}));
        lic.add(splashChk, BorderLayout.SOUTH);
        tabs.add("Licences", lic);

        JPanel links = new JPanel(new GridLayout(2, 1));
        links.add(section("Hyperlinks", hyperTable, buttons(new String[] {"Add...", "addHyper", "Edit...", "editHyper", "Remove", "removeHyper"})));
        links.add(section("Mailto links", mailTable, buttons(new String[] {"Add...", "addMail", "Edit...", "editMail", "Remove", "removeMail"})));
        tabs.add("Hyperlinks", links);

        JPanel upload = new JPanel(new GridLayout(3, 2));
        upload.add(new JLabel("HTTP upload base :"));
        upload.add(uploadBaseF);
        upload.add(new JLabel("HTTP upload href :"));
        upload.add(uploadHrefF);
        upload.add(localChk);
        upload.add(urlChk);
        JPanel images = section("Image library", imTable, buttons(new String[] {"Add...", "addImage", "Edit...", "editImage", "Remove", "removeImage", "Upload Data...", "uploadData"}));
        images.add(upload, BorderLayout.SOUTH);
        tabs.add("Images", images);

        JPanel webdav = new JPanel(new GridLayout(2, 1));
        webdav.add(section("WebDAV repositories", repTable, buttons(new String[] {"Add...", "addRep", "Edit...", "editRep", "Remove", "removeRep"})));
        webdav.add(section("Authentication realms", authTable, buttons(new String[] {"Add...", "addAuth", "Edit...", "editAuth", "Remove", "removeAuth"})));
        tabs.add("WebDAV", webdav);

        // Two columns with as many rows as needed. The controls are added in label-then-field
        // pairs so each label lands in the left column.
        JPanel settings = new JPanel(new GridLayout(0, 2));
        settings.add(new JLabel("Spell checker jar :"));
        settings.add(jarF);
        settings.add(notModChk);
        settings.add(showDldChk);
        settings.add(new JLabel("HTML wrap length :"));
        settings.add(wrapF);
        // The eight HTML option boxes fill four rows, two to a row.
        for (int i = 0; i < htmlChk.length; i++)
            settings.add(htmlChk[i]);
        settings.add(new JLabel("Character encoding :"));
        settings.add(charsetF);
        settings.add(new JLabel("Word import style option :"));
        settings.add(styleOptionF);
        settings.add(bodyOnlyChk);
        // Padding for the right-hand cell, so the body-only box has a row to itself and the next
        // label starts in the left column again.
        settings.add(new JLabel(""));
        settings.add(new JLabel("Design/code view tabs :"));
        settings.add(tabCombo);
        // Placed NORTH so the grid keeps its preferred height instead of stretching over the whole
        // tab.
        JPanel settingsTab = new JPanel(new BorderLayout());
        settingsTab.add(settings, BorderLayout.NORTH);
        tabs.add("Settings", settingsTab);

        JPanel bars = new JPanel(new GridLayout(1, 2));
        bars.add(section("Command toolbar", cmdJList, buttons(new String[] {"Add Button", "addCmd", "Add Separator", "addCmdSep", "Remove", "removeCmd"})));
        bars.add(section("Format toolbar", fmtJList, buttons(new String[] {"Add Button", "addFmt", "Add Separator", "addFmtSep", "Remove", "removeFmt"})));
        JPanel combos = buttons(new String[] {"Font Faces...", "face", "Font Sizes...", "size", "Styles...", "style"});
        // buttons adds one button per pair in array order, so components 0, 1 and 2 are the face,
        // size and style buttons. Reordering the pairs would cast and store the wrong buttons
        // here.
        faceBtn = (JButton)combos.getComponent(0);
        sizeBtn = (JButton)combos.getComponent(1);
        styleBtn = (JButton)combos.getComponent(2);
        JPanel barTab = new JPanel(new BorderLayout());
        barTab.add(section("Button name to add", buttonF, combos), BorderLayout.NORTH);
        barTab.add(bars, BorderLayout.CENTER);
        tabs.add("Toolbars", barTab);

        // Selecting a menu only changes which entries are listed. The menuChosen branch of
        // actionPerformed therefore redraws that list and returns without calling refresh.
        menuCombo.addActionListener(this);
        menuCombo.setActionCommand("menuChosen");
        JPanel menus = new JPanel(new GridLayout(1, 2));
        menus.add(section("Entries of the menu", menuHasJList, buttons(new String[] {"Remove", "removeMenuEntry"})));
        menus.add(section("Entries to add", menuLabelsJList, buttons(new String[] {"Add", "addMenuEntry"})));
        JPanel menuTab = new JPanel(new BorderLayout());
        menuTab.add(section("Menu", menuCombo, aboutChk), BorderLayout.NORTH);
        menuTab.add(menus, BorderLayout.CENTER);
        tabs.add("Menus", menuTab);

        JPanel shrt = new JPanel(new GridLayout(1, 2));
        shrt.add(section("On the shortcut menu", shrtHasJList, buttons(new String[] {"Remove", "removeShrt"})));
        shrt.add(section("Not on the menu", shrtHasNotJList, buttons(new String[] {"Add", "addShrt"})));
        tabs.add("Shortcut Menu", shrt);

        getContentPane().add(tabs, BorderLayout.CENTER);
        setSize(760, 560);
        setLocationRelativeTo(null);
        // Fills the views from the still-empty models. Because the combo flags are still false,
        // the face, size and style buttons start disabled.
        refresh();
    }

    /**
     * Builds a menu item whose action command is dispatched by actionPerformed.
     */
    private JMenuItem menuItem(String text, String command)
    {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(command);
        item.addActionListener(this);
        return item;
    }

    /**
     * A row of buttons from pairs of text and action command.
     */
    private JPanel buttons(String[] pairs)
    {
        // One column with a row per button and 2 pixel gaps, so the buttons stack vertically.
        JPanel p = new JPanel(new GridLayout(0, 1, 2, 2));
        // pairs must have even length, and an odd one throws ArrayIndexOutOfBoundsException at
        // pairs[i + 1]. For example, {"Edit...", "editBody"} makes one button labelled Edit...
        // that sends editBody.
        for (int i = 0; i < pairs.length; i += 2)
        {
            JButton b = new JButton(pairs[i]);
            b.setActionCommand(pairs[i + 1]);
            b.addActionListener(this);
            p.add(b);
        }
        return p;
    }

    /**
     * Puts view under a titled border. Tables and lists are scrolled and fill the centre, and any
     * other view sits at the top. The optional east component goes at the top of an inner panel,
     * so its buttons keep their preferred height instead of stretching to the height of the table.
     */
    private JPanel section(String title, JComponent view, JComponent east)
    {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createTitledBorder(title));
        if (view instanceof JTable)
            ((JTable)view).setPreferredScrollableViewportSize(new Dimension(400, 80));
        if (view instanceof JTable || view instanceof JList)
            p.add(new JScrollPane(view), BorderLayout.CENTER);
        else
            p.add(view, BorderLayout.NORTH);
        if (east != null)
        {
            JPanel top = new JPanel(new BorderLayout());
            top.add(east, BorderLayout.NORTH);
            p.add(top, BorderLayout.EAST);
        }
        return p;
    }

    /**
     * Builds and shows the frame on the Swing event thread. Only args[0] is used, and only after
     * the frame is visible; any further arguments are ignored.
     */
    public static void main(final String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                MainFrame frame = new MainFrame();
                frame.setVisible(true);
                if (args.length > 0)
                    frame.open(new File(args[0]));
            }
        });
    }

    /**
     * Loads f into the models. A file that can't be read or parsed leaves the tool on the file and
     * models it had, so that Save does not write over the file that failed.
     */
    public void open(File f)
    {
        // Returning on failure keeps both current and the title unchanged.
        if (!xml.parseFile(f))
            return;
        current = f;
        setTitle("Configuration Tool - " + f.getPath());
        titleF.setText(docElem.getTitle());
        hrefF.setText(docElem.getHref());
        splashChk.setSelected(licList.getSplashShown());
        uploadBaseF.setText(imageList.getBase());
        uploadHrefF.setText(imageList.getHref());
        localChk.setSelected(imageList.getLocalAllowed());
        urlChk.setSelected(imageList.getURLAllowed());
        jarF.setText(spellElem.getJar());
        notModChk.setSelected(spellElem.getUseNotModified());
        showDldChk.setSelected(spellElem.getShowOnDownload());
        wrapF.setText(htmlElem.getWrap());
        // Same order as htmlChk, so flags[i] sets htmlChk[i].
        boolean[] flags = {htmlElem.getlogical(), htmlElem.getuppercaseTags(), htmlElem.getuppercaseAttributes(),
            htmlElem.getremoveFontTags(), htmlElem.getquoteMarks(), htmlElem.getoutXML(), htmlElem.getoutXHTML(),
            htmlElem.getident()};
        for (int i = 0; i < flags.length; i++)
            htmlChk[i].setSelected(flags[i]);
        charsetF.setText(htmlElem.getcharEncod());
        styleOptionF.setText(htmlElem.getStyleOption());
        bodyOnlyChk.setSelected(sourceEdElem.getBodyOnly());
        tabCombo.setSelectedItem(misc.getTabViewSetting());
        aboutChk.setSelected(menuElem.getAboutDialog());
        // Rebuilds the tables and lists. Their contents are not set by the lines above.
        refresh();
    }

    /**
     * Empties the models. XMLReadWrite only appends, and calls this once a file has parsed, so each
     * load starts from cleared models.
     */
    void clearModels()
    {
        docElem.clearAll();
        licList.clear();
        spellElem.clear();
        htmlElem.clear();
        imageList.clear();
        imageList.clearData();
        hyperList.clear();
        mailList.clear();
        menuList.clear();
        commandList.clear();
        commandList.clearCombo();
        formatList.clear();
        formatList.clearCombo();
        shrtCut.clear();
        linkList.clear();
        metaList.clear();
        reps.clearAll();
        auth.clear();
        // A file without these combo boxes leaves the flags false, and the next refresh disables
        // the matching buttons.
        sizeOK = faceOK = styleOK = false;
    }

    /**
     * Copies the fields that have no dialog into the models, then writes the file.
     */
    public void save(File f)
    {
        // The fields must be copied into the models before writeOutXML runs, or edits made in them
        // since the last command would not reach the file.
        docElem.setTitle(titleF.getText());
        docElem.setHref(hrefF.getText());
        licList.setSplashShown(splashChk.isSelected());
        imageList.setHTTPUpload(uploadBaseF.getText(), uploadHrefF.getText());
        imageList.setLocalAllowed(localChk.isSelected());
        imageList.setURLAllowed(urlChk.isSelected());
        spellElem.setJar(jarF.getText());
        spellElem.setUseNotModified(notModChk.isSelected());
        spellElem.setShowOnDownload(showDldChk.isSelected());
        htmlElem.setWrap(wrapF.getText());
        htmlElem.setlogical(htmlChk[0].isSelected());
        htmlElem.setuppercaseTags(htmlChk[1].isSelected());
        htmlElem.setuppercaseAttributes(htmlChk[2].isSelected());
        htmlElem.setremoveFontTags(htmlChk[3].isSelected());
        htmlElem.setquoteMarks(htmlChk[4].isSelected());
        htmlElem.setoutXML(htmlChk[5].isSelected());
        htmlElem.setoutXHTML(htmlChk[6].isSelected());
        htmlElem.setident(htmlChk[7].isSelected());
        htmlElem.setcharEncod(charsetF.getText());
        htmlElem.setStyleOption(styleOptionF.getText());
        sourceEdElem.setBodyOnly(bodyOnlyChk.isSelected());
        misc.setTabViewSetting((String)tabCombo.getSelectedItem());
        menuElem.setAboutDialog(aboutChk.isSelected());
        // The writer works from the document of the last parse together with the models.
        xml.writeOutXML(f.getPath());
        // From here Save writes to f, and the file chooser starts from it.
        current = f;
        setTitle("Configuration Tool - " + f.getPath());
    }

    /**
     * Rebuilds every table and list from the models.
     */
    void refresh()
    {
        // The tables edited by row index get their rows in model list order, so a selected row
        // index is also the list index that actionPerformed uses. The meta, link, repository and
        // authorization tables get a new model each time, which also clears their selection.
        bodyModel.clear();
        bodyModel.updateDoc(docElem);
        UneditableTableModel model = new UneditableTableModel(new Object[] {"Name", "HTTP-EQUIV", "Content"}, 0);
        Meta[] metas = metaList.getList();
        for (int i = 0; i < metas.length; i++)
            model.addRow(new Object[] {metas[i].getName(), metas[i].gethttp(), metas[i].getContent()});
        metaTable.setModel(model);
        model = new UneditableTableModel(new Object[] {"URL", "Rel", "Type"}, 0);
        Link[] lnk = linkList.getList();
        for (int i = 0; i < lnk.length; i++)
            model.addRow(new Object[] {lnk[i].getHref(), lnk[i].getRel(), lnk[i].getType()});
        linkTable.setModel(model);
        licModel.clear();
        License[] lic = licList.getLicenses();
        for (int i = 0; i < lic.length; i++)
            licModel.updateLic(lic[i]);
        hyperModel.clear();
        HyperLink[] h = hyperList.getList();
        for (int i = 0; i < h.length; i++)
            hyperModel.updateHyper(h[i]);
        mailModel.clear();
        h = mailList.getList();
        for (int i = 0; i < h.length; i++)
            mailModel.updateMail(h[i]);
        imModel.clear();
        Image[] im = imageList.getList();
        for (int i = 0; i < im.length; i++)
            imModel.updateIm(im[i]);
        model = new UneditableTableModel(new Object[] {"Name", "Base Dir", "Default Dir", "Base URL", "Hyperlinks", "Images"}, 0);
        for (int i = 0; i < reps.getAll().size(); i++)
            model.addRow(((Repository)reps.getAll().get(i)).getElements());
        repTable.setModel(model);
        model = new UneditableTableModel(new Object[] {"Realm", "Username", "Password", "Domain"}, 0);
        for (int i = 0; i < auth.size(); i++)
            model.addRow(((Authorization)auth.get(i)).getElements());
        authTable.setModel(model);
        cmdJList.setListData(commandList.getArray());
        fmtJList.setListData(formatList.getArray());
        faceBtn.setEnabled(faceOK);
        sizeBtn.setEnabled(sizeOK);
        styleBtn.setEnabled(styleOK);
        // Keeps the chosen menu across the rebuild. contains compares with equals, and MenuItem
        // does not override it, so only the same object is found again. A menu from before a
        // reload is not kept, and the combo is left on whatever the refill selected.
        Object chosen = menuCombo.getSelectedItem();
        menuCombo.removeAllItems();
        Object[] menus = menuList.getMenuItems();
        for (int i = 0; i < menus.length; i++)
            menuCombo.addItem(menus[i]);
        if (chosen != null && menuList.list.contains(chosen))
            menuCombo.setSelectedItem(chosen);
        showMenuEntries();
        shrtHasJList.setListData(shrtCut.getHasListDisplay());
        shrtHasNotJList.setListData(shrtCut.getHasNotListDisplay());
    }

    private void showMenuEntries()
    {
        Object chosen = menuCombo.getSelectedItem();
        // With no menus there is no selection, and the entry list is emptied instead of cast.
        menuHasJList.setListData(chosen == null ? new Object[0] : ((MenuItem)chosen).getHasList());
    }

    /**
     * Gives the DOCTYPE line of f. With a null declaration, f is the temporary copy about to be
     * validated, and its DOCTYPE is pointed at the DTD shipped with the tool. Otherwise f is a saved
     * file and gets back the declaration its source had; "" leaves it without one. The lines of f
     * keep their numbers, so parse errors give the lines of the user's file.
     */
    public void setDTD(File f, String declaration) throws IOException
    {
        // Each line is rejoined with the platform separator, so the number of lines stays the
        // same. Every line, the last included, ends with eol, which the replacement below relies
        // on.
        String eol = System.getProperty("line.separator");
        BufferedReader in = new BufferedReader(new FileReader(f));
        StringBuffer text = new StringBuffer();
        String line;
        while ((line = in.readLine()) != null)
            text.append(line).append(eol);
        in.close();
        if (declaration == null)
        {
            // The DOCTYPE names the file's own root element, the first tag that is not <? or <!.
            Matcher root = Pattern.compile("<([A-Za-z_][^\\s/>]*)").matcher(text);
            // If no such tag is found, the DOCTYPE falls back to this fixed root name.
            declaration = "<!DOCTYPE " + (root.find() ? root.group(1) : "editLiveForJava") + " SYSTEM \""
                + MainFrame.class.getResource("config.dtd") + "\">";
        }
        // A DOCTYPE line is replaced where it stands. Without one, the declaration goes on the
        // first line, after any XML declaration.
        int at = text.toString().startsWith("<!DOCTYPE") ? 0 : text.indexOf(eol + "<!DOCTYPE");
        if (at >= 0)
        {
            // Steps past that separator to the start of the DOCTYPE itself.
            at = text.indexOf("<!DOCTYPE", at);
            int end = text.indexOf(eol, at);
            // A non-empty declaration replaces the line and keeps its separator. An empty one
            // removes the separator too, so the line goes: "<?xml?>\n<!DOCTYPE a>\n<a/>\n" becomes
            // "<?xml?>\n<a/>\n". The DOCTYPE is taken to fit on one line.
            text.replace(at, declaration.trim().length() > 0 ? end : end + eol.length(), declaration.trim());
        }
        else
            text.insert(text.toString().startsWith("<?xml") ? text.indexOf("?>") + 2 : 0, declaration.trim());
        // FileWriter replaces the old contents of f with the rebuilt text.
        FileWriter out = new FileWriter(f);
        out.write(text.toString());
        out.close();
    }

    /**
     * Returns -1 when no row is selected, which the >= 0 guards in actionPerformed test before
     * indexing.
     */
    private int row(JTable t)
    {
        return t.getSelectedRow();
    }

    private File choose(boolean save)
    {
        JFileChooser chooser = new JFileChooser(current);
        int result = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        // Returns null when the user cancels, and every caller then skips its action.
        return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        File f;
        // One if-else chain on the action command. A command whose guard fails, such as Edit with
        // no row selected, matches nothing and only reaches the final refresh.
        if (cmd.equals("open") && (f = choose(false)) != null)
            open(f);
        else if (cmd.equals("save") && current != null)
            save(current);
        else if ((cmd.equals("saveAs") || cmd.equals("save")) && (f = choose(true)) != null)
            save(f);
        else if (cmd.equals("importLic") && (f = choose(false)) != null)
            xml.parseLICFile(f);
        else if (cmd.equals("exit"))
            System.exit(0);
        else if (cmd.equals("about"))
        {
            // The dialogs keep their last instance for showDialog, as the constructor notes, so an
            // About dialog is made before it is shown.
            new AbtDialog();
            AbtDialog.showDialog(this);
        }
        else if (cmd.equals("editBody"))
            BodyDialog.showDialog(this, docElem);
        else if (cmd.equals("addMeta"))
            MetaTagDialog.showDialog(this, new Meta("", "", ""), metaList, false, false);
        else if (cmd.equals("editMeta") && row(metaTable) >= 0)
        {
            Meta m = metaList.getList()[row(metaTable)];
            // The last argument is true when the tag has a non-empty name.
            MetaTagDialog.showDialog(this, m, metaList, true, !m.getName().equals(""));
        }
        else if (cmd.equals("removeMeta") && row(metaTable) >= 0)
            metaList.remove(metaList.getList()[row(metaTable)]);
        else if (cmd.equals("addLink"))
            LinkDialog.showDialog(this, new Link(), linkList, false);
        else if (cmd.equals("editLink") && row(linkTable) >= 0)
            LinkDialog.showDialog(this, linkList.getList()[row(linkTable)], linkList, true);
        else if (cmd.equals("removeLink") && row(linkTable) >= 0)
        {
            Link l = linkList.getList()[row(linkTable)];
            linkList.remove(l.getHref(), l.getRel(), l.getType());
        }
        else if (cmd.equals("licDetails") && row(licTable) >= 0)
            JOptionPane.showMessageDialog(this, ((License)licModel.data.elementAt(row(licTable))).getProps(), "Licence", JOptionPane.INFORMATION_MESSAGE);
        else if (cmd.equals("removeLic") && row(licTable) >= 0)
        {
            License l = (License)licModel.data.elementAt(row(licTable));
            licList.remove(l.getDomain(), l.getType(), l.getLicensee());
        }
        else if (cmd.equals("addHyper"))
            HyperLinkDialog.showDialog(this, new HyperLink(), hyperList, false);
        else if (cmd.equals("editHyper") && row(hyperTable) >= 0)
            HyperLinkDialog.showDialog(this, (HyperLink)hyperModel.data.elementAt(row(hyperTable)), hyperList, true);
        else if (cmd.equals("removeHyper") && row(hyperTable) >= 0)
            hyperList.remove((HyperLink)hyperModel.data.elementAt(row(hyperTable)));
        else if (cmd.equals("addMail"))
            MailDialog.showDialog(this, new HyperLink(), mailList, false);
        else if (cmd.equals("editMail") && row(mailTable) >= 0)
            MailDialog.showDialog(this, (HyperLink)mailModel.data.elementAt(row(mailTable)), mailList, true);
        else if (cmd.equals("removeMail") && row(mailTable) >= 0)
            mailList.remove((HyperLink)mailModel.data.elementAt(row(mailTable)));
        else if (cmd.equals("addImage"))
            ImageDialog.showDialog(this, new Image(), imageList, false);
        else if (cmd.equals("editImage") && row(imTable) >= 0)
            ImageDialog.showDialog(this, (Image)imModel.data.elementAt(row(imTable)), imageList, true);
        else if (cmd.equals("removeImage") && row(imTable) >= 0)
            imageList.remove((Image)imModel.data.elementAt(row(imTable)));
        else if (cmd.equals("uploadData"))
            uploadDlg.show();
        else if (cmd.equals("addRep") || (cmd.equals("editRep") && row(repTable) >= 0))
        {
            Repository old = cmd.equals("addRep") ? null : (Repository)reps.getAll().get(row(repTable));
            RepositoryDialog d = old == null ? new RepositoryDialog() : new RepositoryDialog(old);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            if (d.okay())
            {
                if (old != null)
                    reps.remove(old);
                reps.add(d.getRepository());
            }
        }
        else if (cmd.equals("removeRep") && row(repTable) >= 0)
            reps.remove((Repository)reps.getAll().get(row(repTable)));
        else if (cmd.equals("addAuth") || (cmd.equals("editAuth") && row(authTable) >= 0))
        {
            // r is -1 for Add. An Edit replaces the element at r in place with set, so its row
            // keeps its position.
            int r = cmd.equals("addAuth") ? -1 : row(authTable);
            AuthDialog d = r < 0 ? new AuthDialog() : new AuthDialog((Authorization)auth.get(r));
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            if (d.okay() && r < 0)
                auth.add(d.getAuthorization());
            else if (d.okay())
                auth.set(r, d.getAuthorization());
        }
        else if (cmd.equals("removeAuth") && row(authTable) >= 0)
            auth.remove(row(authTable));
        else if (cmd.equals("face"))
            FaceDialog.showDialog(this, commandList, formatList);
        else if (cmd.equals("size"))
        {
            SizeDialog.resetSize();
            SizeDialog.showDialog(this, commandList, formatList);
        }
        else if (cmd.equals("style"))
        {
            StyleDialog.resetStyle();
            StyleDialog.showDialog(this, commandList, formatList);
        }
        else if ((cmd.equals("addCmd") || cmd.equals("addFmt")) && buttonF.getText().length() > 0)
            (cmd.equals("addCmd") ? commandList : formatList).add(buttonF.getText());
        else if (cmd.equals("addCmdSep") || cmd.equals("addFmtSep"))
            (cmd.equals("addCmdSep") ? commandList : formatList).addSep(new JToolBar.Separator());
        else if (cmd.equals("removeCmd") && cmdJList.getSelectedIndex() >= 0)
            commandList.getList().remove(cmdJList.getSelectedIndex());
        else if (cmd.equals("removeFmt") && fmtJList.getSelectedIndex() >= 0)
            formatList.getList().remove(fmtJList.getSelectedIndex());
        else if (cmd.equals("addMenuEntry") && menuCombo.getSelectedItem() != null && menuLabelsJList.getSelectedValue() != null)
            menuList.add((MenuItem)menuCombo.getSelectedItem(), menuLabelsJList.getSelectedValue().toString());
        else if (cmd.equals("removeMenuEntry") && menuCombo.getSelectedItem() != null && menuHasJList.getSelectedValue() != null)
            ((MenuItem)menuCombo.getSelectedItem()).remove(menuHasJList.getSelectedValue().toString());
        else if (cmd.equals("addShrt") && shrtHasNotJList.getSelectedValue() != null)
            shrtCut.addDisplay(shrtHasNotJList.getSelectedValue().toString());
        else if (cmd.equals("removeShrt") && shrtHasJList.getSelectedValue() != null)
            shrtCut.removeDisplay(shrtHasJList.getSelectedValue().toString());
        else if (cmd.equals("menuChosen"))
        {
            showMenuEntries();
            // Returns before refresh, which would rebuild everything while only the entry list
            // needs redrawing.
            return;
        }
        // Every other command ends here, so the views always show the models as the command left
        // them.
        refresh();
    }
}

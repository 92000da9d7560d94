package com.lorvoria.configtool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The jobs of the configuration tool, run through MainFrame, its dialogs and XMLReadWrite. Files
 * named default.xml load without the success message box. Needs a display (xvfb-run).
 */
public class ConfigToolTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A dialog nobody answers blocks its test; the test then fails and the others go on. */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    interface Answer
    {
        void fill(Dialog d) throws Exception;
    }

    private File sample() throws Exception
    {
        return new File(getClass().getResource("default.xml").toURI());
    }

    private File write(String name, String xml) throws Exception
    {
        File f = new File(tmp.newFolder(), name);
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private String sampleText() throws Exception
    {
        return new String(Files.readAllBytes(sample().toPath()), StandardCharsets.UTF_8);
    }

    private static MainFrame open(File f)
    {
        MainFrame frame = new MainFrame();
        frame.open(f);
        return frame;
    }

    private File saved;

    /** Saves the frame's file as default.xml in a new folder and opens it in a new frame. */
    private MainFrame saveAndReopen(MainFrame frame) throws Exception
    {
        saved = new File(tmp.newFolder(), "default.xml");
        frame.save(saved);
        return open(saved);
    }

    /**
     * Runs trigger, which blocks in a modal dialog, answers that dialog on the event thread and
     * returns the texts it showed.
     */
    private static String act(Runnable trigger, final Answer answer) throws Exception
    {
        final StringBuffer text = new StringBuffer();
        final List<Window> before = new ArrayList<Window>();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                before.add(w);
        Thread closer = new Thread()
        {
            public void run()
            {
                try
                {
                    Dialog shown = null;
                    for (int i = 0; i < 900 && shown == null; i++)
                    {
                        Thread.sleep(50);
                        for (Window w : Window.getWindows())
                            if (w instanceof Dialog && w.isShowing() && !before.contains(w))
                                shown = (Dialog)w;
                    }
                    final Dialog d = shown;
                    texts(d, text);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                answer.fill(d);
                            }
                            catch (Exception e)
                            {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        closer.start();
        trigger.run();
        closer.join();
        return text.toString();
    }

    private static void texts(Component c, StringBuffer text)
    {
        if (c instanceof JLabel)
            text.append(((JLabel)c).getText()).append('\n');
        if (c instanceof JTextComponent)
            text.append(((JTextComponent)c).getText()).append('\n');
        if (c instanceof JOptionPane)
            text.append(((JOptionPane)c).getMessage()).append('\n');
        if (c instanceof Container)
            for (Component child : ((Container)c).getComponents())
                texts(child, text);
    }

    private static Runnable command(final MainFrame frame, final String command)
    {
        return new Runnable()
        {
            public void run()
            {
                frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, command));
            }
        };
    }

    private static Answer close = new Answer()
    {
        public void fill(Dialog d)
        {
            d.setVisible(false);
        }
    };

    private static List<String> strings(Object[] values)
    {
        List<String> list = new ArrayList<String>();
        for (Object value : values)
            list.add(value instanceof ComboItem ? ((ComboItem)value).getText() : value.toString());
        return list;
    }

    @Test
    public void openFillsEveryModelFromTheFile() throws Exception
    {
        MainFrame frame = open(sample());

        assertEquals("Sample page", frame.titleF.getText());
        assertEquals("http://example.com/", frame.hrefF.getText());
        assertEquals("author", frame.metaList.getList()[1].getName());
        assertEquals("site.css", frame.linkList.getList()[0].getHref());
        assertEquals("#800080", frame.docElem.getvlink());
        assertEquals("Example Ltd", frame.licList.getLicenses()[0].getLicensee());
        assertFalse(frame.splashChk.isSelected());
        assertEquals("dictionary.jar", frame.jarF.getText());
        assertEquals("80", frame.wrapF.getText());
        assertTrue(frame.bodyOnlyChk.isSelected());
        assertEquals("bottom", frame.tabCombo.getSelectedItem());
        assertEquals("upload.jsp", frame.uploadHrefF.getText());
        assertEquals("guest", frame.imageList.getDataList()[0].getData());
        assertEquals("logo.gif", frame.imageList.getList()[0].getSrc());
        assertEquals("files", ((Repository)frame.reps.getAll().get(0)).getName());
        assertEquals("_top", frame.hyperList.getList()[0].getTarget());
        assertEquals("support@example.com", frame.mailList.getList()[0].getHref());
        assertEquals("intranet", ((Authorization)frame.auth.get(0)).getRealm());
        assertTrue(frame.aboutChk.isSelected());
        assertEquals("[Cut, < Menu Separator >, Select All, Text Color]",
                     strings(((MenuItem)frame.menuList.getMenuItems()[0]).getHasList()).toString());
        assertEquals("[tlbCut, sep, tlbPaste]", frame.commandList.getList().toString());
        assertTrue(MainFrame.sizeOK && MainFrame.faceOK && MainFrame.styleOK);
        assertTrue(frame.sizeBtn.isEnabled());
        assertArrayEquals(new Object[] {"shrtCut", "< Menu Separator >", "shrtFind"}, frame.shrtCut.getHasList());
    }

    @Test
    public void saveKeepsTheSourceDoctypeAndReopensToTheSameModels() throws Exception
    {
        File out = new File(tmp.newFolder(), "default.xml");
        open(sample()).save(out);
        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals("<!DOCTYPE editLiveForJava SYSTEM \"config.dtd\">", lines.get(1));

        File plain = write("default.xml", sampleText().replace("<!DOCTYPE editLiveForJava SYSTEM \"config.dtd\">\n", ""));
        File out2 = new File(tmp.newFolder(), "default.xml");
        open(plain).save(out2);
        assertFalse(new String(Files.readAllBytes(out2.toPath()), StandardCharsets.UTF_8).contains("DOCTYPE"));

        final File named = new File(out.getParentFile(), "saved.xml");
        assertTrue(out.renameTo(named));
        final MainFrame again = new MainFrame();
        String shown = act(new Runnable()
        {
            public void run()
            {
                again.open(named);
            }
        }, close);
        assertTrue(shown, shown.contains("successfully completed"));
        assertEquals(1, again.hyperList.getList().length);
        assertEquals("Heading 1", ((ComboItem)again.formatList.getComboItem("tlbStyle").getItems()[1]).getText());
    }

    @Test
    public void documentDialogsEditTheHead() throws Exception
    {
        final MainFrame frame = open(sample());
        frame.titleF.setText("New title");
        act(command(frame, "addMeta"), new Answer()
        {
            public void fill(Dialog d)
            {
                MetaTagDialog.contentF.setText("index");
                MetaTagDialog.httpF.setText("robots");
                ((MetaTagDialog)d).okBtn.doClick();
            }
        });
        act(command(frame, "addLink"), new Answer()
        {
            public void fill(Dialog d)
            {
                LinkDialog.urlF.setText("print.css");
                ((LinkDialog)d).okBtn.doClick();
            }
        });
        act(command(frame, "editBody"), new Answer()
        {
            public void fill(Dialog d)
            {
                BodyDialog.bgColorF.setText("#eeeeee");
                ((BodyDialog)d).okBtn.doClick();
            }
        });

        MainFrame again = saveAndReopen(frame);
        assertEquals("New title", again.docElem.getTitle());
        assertEquals("robots", again.metaList.getList()[2].gethttp());
        assertEquals("print.css text/css stylesheet", again.linkList.getList()[1].getHref() + " "
                     + again.linkList.getList()[1].getType() + " " + again.linkList.getList()[1].getRel());
        assertEquals("#eeeeee", again.docElem.getbgColor());
        assertEquals(3, again.metaTable.getRowCount());
    }

    @Test
    public void licenceFileIsImportedAndALicenceRemoved() throws Exception
    {
        MainFrame frame = open(sample());
        frame.xml.parseLICFile(write("site.lic", "<lorvoriaLicenses><license domain=\"example.org\" type=\"server\" licensee=\"Org\"/></lorvoriaLicenses>"));
        frame.licTable.setRowSelectionInterval(0, 0);
        command(frame, "removeLic").run();

        MainFrame again = saveAndReopen(frame);
        assertEquals(1, again.licList.getLicenses().length);
        assertEquals("example.org", again.licList.getLicenses()[0].getDomain());
    }

    @Test
    public void hyperlinkAndMailDialogsEditTheLinkLists() throws Exception
    {
        final MainFrame frame = open(sample());
        act(command(frame, "addHyper"), new Answer()
        {
            public void fill(Dialog d)
            {
                HyperLinkDialog.descF.setText("Docs");
                HyperLinkDialog.urlF.setText("http://example.com/docs");
                HyperLinkDialog.targetF.setText("_blank");
                HyperLinkDialog.titleF.setText("Documentation");
                ((HyperLinkDialog)d).okBtn.doClick();
            }
        });
        frame.mailTable.setRowSelectionInterval(0, 0);
        act(command(frame, "editMail"), new Answer()
        {
            public void fill(Dialog d)
            {
                MailDialog.urlF.setText("help@example.com");
                ((MailDialog)d).okBtn.doClick();
            }
        });

        MainFrame again = saveAndReopen(frame);
        assertEquals("Documentation", again.hyperList.getList()[1].getTitle());
        assertEquals("help@example.com", again.mailList.getList()[0].getHref());
        assertEquals(1, again.mailList.getList().length);
    }

    @Test
    public void imageDialogsAndUploadSettingsEditTheImageList() throws Exception
    {
        final MainFrame frame = open(sample());
        act(command(frame, "addImage"), new Answer()
        {
            public void fill(Dialog d)
            {
                ImageDialog.imName.setText("banner");
                ImageDialog.imDesc.setText("Banner");
                ImageDialog.imURL.setText("banner.png");
                ((ImageDialog)d).okBtn.doClick();
            }
        });
        act(new Runnable()
        {
            public void run()
            {
                frame.uploadDlg.addBtn_actionPerformed(null);
            }
        }, new Answer()
        {
            public void fill(Dialog d)
            {
                DataDialog.nameF.setText("folder");
                DataDialog.dataF.setText("news");
                ((DataDialog)d).okBtn.doClick();
            }
        });
        frame.uploadBaseF.setText("http://example.com/up/");
        frame.urlChk.setSelected(false);

        MainFrame again = saveAndReopen(frame);
        assertEquals("banner.png", again.imageList.get("banner").getSrc());
        assertEquals("news", again.imageList.getData("folder").getData());
        assertEquals("http://example.com/up/", again.imageList.getBase());
        // allowLocalImages="false" in the file, allowUserSpecified unticked here: both read back.
        assertFalse(again.imageList.getLocalAllowed());
        assertFalse(again.imageList.getURLAllowed());
    }

    @Test
    public void imageViewShowsTheImagesNameAndDescriptionWithItsAddress() throws Exception
    {
        new ImDialog(null, "Image", "Image");
        String shown = act(new Runnable()
        {
            public void run()
            {
                ImDialog.showDialog(null, new Image("", "", "", "banner.png", "banner", "", "", "Banner", "", "", ""));
            }
        }, close);
        assertTrue(shown, shown.contains("banner\nName\nBanner\nDescription\nbanner.png\n"));
    }

    @Test
    public void repositoryAndRealmDialogsEditTheWebdavSettings() throws Exception
    {
        final MainFrame frame = open(sample());
        act(command(frame, "addRep"), new Answer()
        {
            public void fill(Dialog d)
            {
                RepositoryDialog r = (RepositoryDialog)d;
                r.txtName.setText("docs");
                r.txtBaseDir.setText("/docs/");
                r.txtDefaultDir.setText("/docs/new/");
                r.txtRelPath.setText("http://example.com/docs/");
                r.chkHyperlinks.setSelected(true);
                r.jbtnOK.doClick();
            }
        });
        frame.authTable.setRowSelectionInterval(0, 0);
        act(command(frame, "editAuth"), new Answer()
        {
            public void fill(Dialog d)
            {
                ((AuthDialog)d).txtUsername.setText("writer");
                ((AuthDialog)d).btnOK.doClick();
            }
        });

        MainFrame again = saveAndReopen(frame);
        Repository docs = (Repository)again.reps.getAll().get(1);
        assertEquals("docs", docs.getName());
        assertTrue(docs.getHyperlinks() && !docs.getImages());
        assertEquals("writer", ((Authorization)again.auth.get(0)).getUsername());
        assertEquals(1, again.auth.size());
    }

    @Test
    public void settingFieldsAreSaved() throws Exception
    {
        MainFrame frame = open(sample());
        frame.jarF.setText("words.jar");
        frame.htmlChk[1].setSelected(true);
        frame.charsetF.setText("ISO-8859-1");
        frame.bodyOnlyChk.setSelected(false);
        frame.tabCombo.setSelectedItem("top");
        frame.splashChk.setSelected(true);

        MainFrame again = saveAndReopen(frame);
        assertEquals("words.jar", again.spellElem.getJar());
        assertTrue(again.htmlElem.getuppercaseTags());
        assertEquals("ISO-8859-1", again.htmlElem.getcharEncod());
        assertFalse(again.sourceEdElem.getBodyOnly());
        assertEquals("top", again.misc.getTabViewSetting());
        assertTrue(again.licList.getSplashShown());
    }

    @Test
    public void comboDialogsRewriteTheirCombos() throws Exception
    {
        final MainFrame frame = open(sample());
        act(command(frame, "size"), new Answer()
        {
            public void fill(Dialog d)
            {
                SizeDialog.size7.setSelected(true);
                SizeDialog.size7F.setText("Huge");
                ((SizeDialog)d).okBtn.doClick();
            }
        });
        act(command(frame, "style"), new Answer()
        {
            public void fill(Dialog d)
            {
                StyleDialog.styleNameH2.setSelected(true);
                StyleDialog.styleNameH2F.setText("Heading 2");
                ((StyleDialog)d).okBtn.doClick();
            }
        });
        act(command(frame, "face"), new Answer()
        {
            public void fill(Dialog d)
            {
                FaceDialog.hasText.setSelectedIndex(0);
                ((FaceDialog)d).leftBtn.doClick();
                ((FaceDialog)d).okBtn.doClick();
            }
        });

        MainFrame again = saveAndReopen(frame);
        assertEquals("[Small, Large, Huge]", strings(again.formatList.getComboItem("tlbSize").getItems()).toString());
        assertEquals("[Normal, Heading 1, Heading 2]", strings(again.formatList.getComboItem("tlbStyle").getItems()).toString());
        assertEquals(0, again.formatList.getComboItem("tlbFace").getItems().length);
    }

    @Test
    public void toolbarMenuAndShortcutChoicesAreSaved() throws Exception
    {
        MainFrame frame = open(sample());
        frame.buttonF.setText("tlbUndo");
        command(frame, "addCmdSep").run();
        command(frame, "addCmd").run();
        frame.cmdJList.setSelectedIndex(0);
        command(frame, "removeCmd").run();
        frame.menuLabelsJList.setSelectedValue("Insert Table", false);
        command(frame, "addMenuEntry").run();
        frame.shrtHasNotJList.setSelectedValue("Copy", false);
        command(frame, "addShrt").run();
        frame.aboutChk.setSelected(false);

        MainFrame again = saveAndReopen(frame);
        assertEquals("[sep, tlbPaste, sep, tlbUndo]", again.commandList.getList().toString());
        assertEquals("[Cut, < Menu Separator >, Select All, Text Color, Insert Table]",
                     strings(((MenuItem)again.menuList.getMenuItems()[0]).getHasList()).toString());
        // submenus keep their element, and "Text Color" (mnuColor) its label
        assertEquals("[Style, Font Submenu, Align]", strings(((MenuItem)again.menuList.getMenuItems()[1]).getHasList()).toString());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("<submenu name=\"Font Submenu\"/>"));
        assertEquals("[Cut, < Menu Separator >, Find, Copy]", strings(again.shrtCut.getHasListDisplay()).toString());
        assertFalse(again.menuElem.getAboutDialog());
    }

    @Test
    public void shortNamesDoNotStopTheLoadOrTheShortcutMenu() throws Exception
    {
        MainFrame frame = open(write("default.xml", sampleText()
            .replace("mailto:support@example.com", "x")
            .replace("<menuItem name=\"mnuCut\"/>", "<menuItem name=\"ab\"/>")
            .replace("<shrtMenuItem name=\"shrtFind\"/>", "<shrtMenuItem name=\"cut\"/>")));

        assertEquals("x", frame.mailList.getList()[0].getHref());
        assertEquals("ab", ((MenuItem)frame.menuList.getMenuItems()[0]).getHasList()[0]);
        assertEquals(3, frame.commandList.getList().size());
        assertEquals(1, frame.auth.size());
        assertEquals("cut", frame.shrtHasJList.getModel().getElementAt(2));
        frame.shrtCut.removeDisplay("cut");
        assertEquals("[Cut, < Menu Separator >]", strings(frame.shrtCut.getHasListDisplay()).toString());
    }

    @Test
    public void failedOpenKeepsTheFileItHadSoSaveLeavesTheBrokenFileAlone() throws Exception
    {
        final File good = write("default.xml", sampleText());
        final MainFrame frame = open(good);
        frame.titleF.setText("Edited");
        final File broken = write("broken.xml", "<editLiveForJava><document><html></document></editLiveForJava>\n");
        String shown = act(new Runnable()
        {
            public void run()
            {
                frame.open(broken);
            }
        }, close);
        assertTrue(shown, shown.contains("Fatal Error"));
        shown = act(new Runnable()
        {
            public void run()
            {
                frame.open(new File(tmp.getRoot(), "missing.xml"));
            }
        }, close);
        assertTrue(shown, shown.contains("missing.xml"));
        assertEquals(1, frame.hyperList.getList().length);
        assertTrue(frame.getTitle().endsWith(good.getPath()));

        command(frame, "save").run();
        assertEquals("<editLiveForJava><document><html></document></editLiveForJava>\n",
                     new String(Files.readAllBytes(broken.toPath()), StandardCharsets.UTF_8));
        assertEquals("<!DOCTYPE editLiveForJava SYSTEM \"config.dtd\">", Files.readAllLines(good.toPath()).get(1));
        assertEquals("Edited", open(good).docElem.getTitle());
    }

    @Test
    public void parseErrorsNameTheUsersFile() throws Exception
    {
        final File broken = write("mistake.xml", sampleText().replace("</hyperlinkList>", "</hyperlinkLst>"));
        String shown = act(new Runnable()
        {
            public void run()
            {
                open(broken);
            }
        }, close);

        assertTrue(shown, shown.contains("parsing mistake.xml"));
        assertTrue(shown, shown.contains(broken.getPath()));
        assertFalse(shown, shown.contains("eljconfigtool"));
    }

    @Test
    public void freshModelsWithoutBaseOrUploadAreSavedWithoutThem() throws Exception
    {
        MainFrame frame = new MainFrame();
        DocumentElem doc = new DocumentElem();
        ImageList images = new ImageList();
        HTMLElem html = new HTMLElem();
        html.clear();
        XMLReadWrite xml = new XMLReadWrite(doc, new LicenseList(), new SpellElem(), html, new SourceEdElem(),
            images, new HyperLinkList(), new HyperLinkList(), new MenuItemsList(), new MenuElem(),
            new tbarBtnList(), new tbarBtnList(), new ShortCutMenuItem(), new LinkDataList(),
            new MetaDataList(), frame, new Repositories(), new ArrayList(), new MiscElem());
        xml.parseFile(write("default.xml", "<?xml version=\"1.0\"?>\n<editLiveForJava>"
            + "<document><html><head><title>t</title></head></html></document>"
            + "<spellCheck jar=\"\"/></editLiveForJava>\n"));
        File out = new File(tmp.newFolder(), "saved.xml");
        xml.writeOutXML(out.getPath());

        String saved = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<title>t</title>"));
        assertFalse(saved, saved.contains("<base"));
        assertFalse(saved, saved.contains("httpImageUpload"));
    }

    @Test
    public void comboFlagsAreClearedForAFileWithoutCombos() throws Exception
    {
        open(sample());
        MainFrame frame = open(write("default.xml", sampleText().replaceAll("(?s)<formatToolbar>.*</formatToolbar>", "")));

        assertFalse(MainFrame.sizeOK || MainFrame.faceOK || MainFrame.styleOK);
        assertFalse(frame.styleBtn.isEnabled());
    }
}

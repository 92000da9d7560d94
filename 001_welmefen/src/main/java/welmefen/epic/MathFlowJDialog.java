/*
 * Hosts the structure editor as a dialog inside the host editor. Loading the class sets the
 * version info and, on Windows, loads the native library and the look and feel; the constructor
 * checks the license and only then initializes and loads the MathML. doModal records the host's
 * active window, shows the dialog and maps the callback result to true or false, after which
 * GetFormattedMathML returns the edited equation with the caller's prefix. Closing saves layout
 * and options and brings the recorded host window back, while activation calls native code to
 * adjust window order. An edit counter and a version-check switch persist through the options
 * file.
 */
package welmefen.epic;

import com.arbortext.epic.ADocument;
import com.arbortext.epic.Application;
import com.arbortext.epic.ui.Window;
import com.telberen.mathflow.sdk.editor.StructureEditorDialog;
import com.telberen.mathflow.sdk.license.LicenseException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

import welmefen.util.ApplicationInfo;
import welmefen.util.CharFilter;
import welmefen.util.DSIProductInfo;
import welmefen.util.ErrorMessage;
import welmefen.util.GraphicsUtilities;
import welmefen.util.HelpInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

/**
 * Application's main dialog
 **/

@SuppressWarnings("serial")
public class MathFlowJDialog extends com.telberen.mathflow.sdk.editor.StructureEditorDialog {

    /**
     * Value written into the image-file attribute that GetFormattedMathML inserts into the math
     * start tag.
     */
    private static final String ATIEPIC = "x-ati:DesignScience";

    //cookie for OUT
    private static int OUT_COOKIE = 870249;
    /**
     * True only when the license reports an editor and the cookie equals OUT_COOKIE. When false,
     * init is skipped, doModal returns false and GetFormattedMathML returns an empty math element.
     */
    private boolean hasEditor = false;

    /**
     * Toolbar description used by updateEditorPanel only when no current preferences file was
     * loaded.
     */
    private final String old_toolbar_configfile =
        DSIProductInfo.getEpicCustomDir() + "/lib/mathflow/auxiliary/toolbar.xml";

    /**
     * Set in the static block when the OS name starts with windows.
     */
    static boolean isWindows = false;

    static {
        // Runs once at class load, before any instance exists, so the native methods below can
        // link.
        DSIProductInfo.setVersionInfo(3, 0);

        if (SystemInfo.OS_NAME.startsWith("windows")) {

            isWindows = true;

            // With Java rendering the native library is not needed and no load is attempted.
            if (!DSIProductInfo.isJavaRendering()) {
                try {
                    // the dll is in lib\dll under the custom dir
                    System.load(DSIProductInfo.getEpicCustomDir() + "\\lib\\dll\\" + "MathFlow" + ".dll");
                } catch (UnsatisfiedLinkError ulinke) {
                    try {
                        // fall back to the default install location
                        // for this Arbortext version
                        float v = DSIProductInfo.getEpicVersion();
                        // A missing host version reads as 0, which would build a path containing
                        // 0.0, so 5.2 is used instead.
                        if (v == 0.0f) {
                            // assume version 5.2 if no version property available
                            v = 5.2f;
                        }
                        System.load(
                                    "C:\\Program Files\\MathFlow " +
                                    VersionInfo.getVersion() + " for Arbortext\\Arbortext" +
                                    v + "\\custom\\lib\\dll\\" + "MathFlow" + ".dll"
                                    );
                    } catch (UnsatisfiedLinkError ule) {
                        // last ditch attempt
                        try {
                            // Final fallback searches the JVM library path; all three failures are
                            // printed only if this load fails too.
                            System.loadLibrary("MathFlow");
                        } catch (Exception e2) {
                            System.out.println("Error when loading the dll: " +
                                               ulinke);
                            System.out.println("Error when loading the dll: " +
                                               ule);
                            System.out.println("Exception when loading dll: " +
                                               e2);
                        } catch (Error e3) {
                            System.out.println("Error when loading the dll: " +
                                               ulinke);
                            System.out.println("Error when loading the dll: " +
                                               ule);
                            System.out.println("Error when loading dll: " +
                                               e3);
                        }
                    }
                } catch (Exception e4) {
                    // Catches non-link failures, such as a SecurityException from the first load.
                    System.out.println("Loading the library: \n" + e4);
                }
            }
            try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }
            catch (Exception e) {
                System.out.println("Could not set System L&F: " + e);
            }
        }
    }

    /**
     * Implemented in the native library; if it was never loaded, calls raise UnsatisfiedLinkError,
     * which fixZOrder swallows.
     */
    private native void FixZOrder(String windowClass, String windowTitle, String jawtPath);
    private native void FixZOrder2(String windowClass, String windowTitle, String jawtPath);

    private MathFlowJAboutBox aboutBox;
    /**
     * Host editor window that was active when doModal opened the dialog; closeEditorWindow brings
     * it back and clears it.
     */
    private Window epicwindow;

    public MathFlowJDialog(String mmlMath) throws LicenseException {
        super(new JFrame());

        // The owner frame serves only as parent and icon holder and stays hidden.
        getParent().setVisible(false);

        hasEditor = MathFlowLicense.hasEditor() &&
            MathFlowLicense.getCookie() == OUT_COOKIE;
        if (!hasEditor)
            showErrorMessage("The MathFlow Editor has no available licenses");
        else
            init(mmlMath);
    }

    private void init(String mmlMath) {
        try {
            ImageIcon icon = new ImageIcon(this.getClass().getResource("MF-icon.gif"));
            ((JFrame)getParent()).setIconImage(icon.getImage());
        } catch (NullPointerException e) {
        }

        // allow application to set location and name of prefs file
        if (ApplicationInfo.getPrefDir().length() > 0) {
            // Overridden only when the application supplied a non-empty directory; directory and
            // file name are joined with no separator added.
            optionsInfo.setFile(ApplicationInfo.getPrefDir() +
                                ApplicationInfo.getPrefFileName());
        }
        // setMathML runs only after the base initialization.
        init();
        setMathML(mmlMath);
    }

    protected void versionCheck() {
        // Leave if versioncheck is turned off
        if (vc_kill) {
            return;
        }

        // Fills the report fields before sending. The OS code is the first three letters of the
        // upper-cased OS name, so "windows 10" gives WIN. The current editorCount is reported
        // before any reset below.
        VersionCheck.setDS_Product("MFARB");
        VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
        VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0,3));
        VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
        VersionCheck.setDS_UserTime(userTime.toString());
        VersionCheck.setLastSend(lastSend);
        VersionCheck.setSendInterval(sendInterval);
        VersionCheck.setMF_HAppVers("" + DSIProductInfo.getEpicVersion());
        VersionCheck.setMF_JREVers(SystemInfo.JAVA_VERSION);
        VersionCheck.SetMFLicenseInfo();
        VersionCheck.setMF_EqCount("" + editorCount);

        // if lastsend + sendinterval => current date, reset editorCount.
        if (VersionCheck.shouldSend(lastSend, sendInterval))
            editorCount = 0;

        // Returns the new send time or null; lastSend is kept when null comes back.
        String new_lastSend = VersionCheck.versionCheck(lastSend, sendInterval);
        if (new_lastSend != null) {
            lastSend = new_lastSend;
        }
    }

    protected void updateEditorPanel() {
        if (!newPrefLoaded) {
            // load previous toolbar structure (demo installations and
            // pre-3.0 preferences file)
            addCustomToolbar(old_toolbar_configfile);
        }

        // Create an error handler that pops up a dialog whenever
        // an error is printed.
        setErrorHandler(new ErrorHandlerDialog(this));

        // called after the toolbar and error handler are set up
        super.updateEditorPanel();
    }

    protected void closeEditorWindow() {
        // Recorded before writeExportOptions runs, which also counts a changed equation in
        // editorCount.
        setInitialSize(getSize());
        setInitialPosition(getLocationOnScreen());
        writeExportOptions();
        disposeHiddenWindows();

        // Restores the host window captured in doModal, and does so only once.
        if (epicwindow != null) {
            epicwindow.bringToFront();
            epicwindow = null;
        }
    }

    // callback when this application's dialog activated.  Prevent
    // other EPIC windows from coming to the foreground.
    private void fixZOrder() {
        // Acts only on Windows with host version 5 or later.
        if (DSIProductInfo.getEpicVersion() >= 5 && SystemInfo.OS_NAME.startsWith("windows")) {
            String epicName = ((ADocument) Application.getActiveDocument()).getName();
            //windowClass=EpicFrameWnd windowTitle="Epic Editor - ascii3.xml"
            String epicTitle = "Epic Editor";
            String arbTitle = "Arbortext Editor";
            // From 5.2 on, the frame title is the fixed newer title. Before 5.2, the document name
            // is appended after " - ", so a document a.xml gives the older title followed by " -
            // a.xml". A null or blank name leaves the bare title.
            epicTitle = (DSIProductInfo.getEpicVersion() >= 5.2f) ? arbTitle : epicTitle;
            if (DSIProductInfo.getEpicVersion() < 5.2f && epicName != null && !epicName.trim().equals("")) {
                epicTitle += " - " + epicName;
            }
            // locate jawt.dll through java.home
            String java_home = System.getProperty("java.home");
            // The jawt.dll path handed to the native code is built from java.home.
            String jawtPath = java_home + "\\bin\\jawt.dll";
            try {
                // 5.2 and later use the second native variant; both receive the frame class, the
                // title and the jawt path.
                if (DSIProductInfo.getEpicVersion() >= 5.2f) {
                    FixZOrder2("EpicFrameWnd", epicTitle, jawtPath);
                }
                else {
                    FixZOrder("EpicFrameWnd", epicTitle, jawtPath);
                }
            } catch (Exception e3) {
                // Silent catch
            } catch (Error e3) {
                // Silent catch
            }
        }
    }

    // export's options from a file named by the product's name and
    // version.
    protected void readExportOptions() {
        // Base options are read first; the two keys below then override the static values when
        // present.
        super.readExportOptions();
        String tmp = optionsInfo.getOption("editorCount");
        if (tmp != null) {
            // Parsed as a plain decimal integer.
            editorCount = Integer.parseInt(tmp);
        }
        tmp = optionsInfo.getOption("vck");
        if (tmp != null) {
            // Any value other than true, in any letter case, turns version checking back on.
            vc_kill = "true".equalsIgnoreCase(tmp);
        }
        // The help executable is taken from the helpExe key of .mfeditorrc in the custom
        // directory, and only when none is set yet; a missing or unreadable file leaves it unset.
        if (HelpInfo.getHelpExecutable() == null) {
            java.util.Hashtable helpOptions =
                loadOptionsFromFile(DSIProductInfo.getEpicCustomDir() +
                                    "/lib/mathflow/" +
                                    ".mfeditorrc");
            if (helpOptions != null && !helpOptions.isEmpty()) {
                String mytmp = (String)helpOptions.get("helpExe");
                if (mytmp != null) {
                    HelpInfo.setHelpExecutable(mytmp);
                }
            }
        }
    }
    
    protected void writeExportOptions() {
        if (optionsInfo != null) {
            optionsInfo.setOption("product", VersionInfo.getProduct());
            optionsInfo.setOption("version", VersionInfo.getVersion());
            optionsInfo.setOption("release", VersionInfo.getRelease());

            // Each call with a changed equation adds one to the shared count.
            if (isEquationTainted())
                editorCount++;

            optionsInfo.setOption("editorCount", "" + editorCount);
            // vck is written back only when the options already carry it, so a fresh file never
            // gains the key.
            if (optionsInfo.getOption("vck") != null) {
                optionsInfo.setOption("vck", "" + vc_kill);
            }
            // The host ID is saved only when it is non-null and non-empty.
            if (MathFlowLicense.getHostID() != null &&
                MathFlowLicense.getHostID().length() > 0) {
                optionsInfo.setOption("lmhostid", MathFlowLicense.getHostID());
            }
        }

        // The base implementation runs after these options are set.
        super.writeExportOptions();
    }

    /**
     * Reads key=value lines, splitting at the first '=': "helpExe=a=b" gives key helpExe and value
     * a=b. A line without '=' or ending in '=' is skipped. Returns null if the file is missing or
     * any read fails, and an empty table for a file with no usable lines.
     */
    private java.util.Hashtable loadOptionsFromFile(String filename) {
        java.util.Hashtable options = new java.util.Hashtable();
        try {
            BufferedReader b = new BufferedReader(new FileReader(filename));
            try {
                String iline = null;
                int locEq = -1;
                do {
                    iline = b.readLine();
                    if (iline != null) {
                        if ( (locEq = iline.indexOf("=")) >= 0) {
                            if (locEq < iline.length() - 1)
                                options.put(iline.substring(0, locEq),
                                            iline.substring(locEq + 1));
                        }
                    }
                } while (iline != null);
            }
            finally {
                // Closes the reader even when reading throws.
                b.close();
            }
        } catch (FileNotFoundException fne) {
            // Silent catch
            options = null;
        } catch (Exception e) {
            // Silent catch
            options = null;
        }
        return options;
    }


    protected void showErrorMessage(String msg) {
        ErrorMessage.doErrMessage(msg);
    }

    protected void showAboutBox() {
        if (GraphicsUtilities.isHeadless())
            return;

        // Created once and reused by later calls; the image is loaded right after construction.
        if (aboutBox == null) {
            aboutBox = new MathFlowJAboutBox(this);
            aboutBox.loadImage();
        }
        // bring to front on every platform except Sun
        if (!SystemInfo.OS_NAME.startsWith("sun"))
            aboutBox.toFront();
        aboutBox.windowShow();
    }

    protected void processWindowActivatedEvent() {
        // Window order is adjusted before the base class handles activation.
        fixZOrder();
        super.processWindowActivatedEvent();
    }

    // overriding the StructureEditorDialog.doModal() method
    // allows testing for a valid web license cookie
    // context value
    public boolean doModal() {
        if (!hasEditor) {
            return false;
        } else {
            // Captured before show so that closeEditorWindow can restore it.
            epicwindow = Application.getActiveWindow();
            show();
            // Read after show returns; only 1 counts as accepted.
            int retval = getCallbackInfo();
            // if retval == 0 either the Cancel or X buttons/controls
            // were activated.
            if (retval == 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void setMathML(String sMathML) {
        // Incoming MathML passes through MathFlowUtil.removeATICT and then CharFilter.filterIn
        // before reaching the editor.
        super.setMathML(CharFilter.filterIn(MathFlowUtil.removeATICT(sMathML)));
    }

    // GetFormattedMathML includes the prefix and xmlns and
    // embellishments and does NOT autoformat
    public String GetFormattedMathML(String prefix) {
        //if prefix.equals("") we need to eliminate the ":"
        String el = "math";
        String ch = "mrow";
        String at = "xmlns";
        // A null prefix is treated as empty, giving unprefixed names and a plain xmlns attribute.
        if (prefix == null) {
            prefix = "";
        }
        // With prefix m, the element is m:math, the child m:mrow and the attribute xmlns:m.
        if (!prefix.equals("")) {
            el = prefix + ":" + el;
            ch = prefix + ":" + ch;
            at = at + ":" + prefix;
        }
        if (!hasEditor) {
            return "<" + el + " " + at +
                "=\"http://www.w3.org/1998/Math/MathML\"><" + ch +
                "></" + ch + "></" + el + ">";
        }

        // The empty-equation check below compares against the unprefixed form and replaces it with
        // the prefixed empty element.
        String mmlBody = getFormattedMathML(0, 1, 1, prefix, 1);
        // check for empty equation
        if (mmlBody.equals("<math><mrow></mrow></math>")) {
            mmlBody = "<" + el + " " + at +
                "=\"http://www.w3.org/1998/Math/MathML\"><" + ch +
                "></" + ch + "></" + el + ">";
        }

        int indx = mmlBody.indexOf(">");
        // Inserts before the first '>', so <m:math xmlns:m="..."> becomes <m:math xmlns:m="..."
        // A="value of ATIEPIC">, where A is DSIProductInfo.getImageFileAttr().
        if (indx != -1) {
            //attribute is appended to the end of math element
            mmlBody = mmlBody.substring(0, indx) + " " +
                DSIProductInfo.getImageFileAttr() + "=\"" + ATIEPIC + "\"" +
                mmlBody.substring(indx);
        }
        String pfx = prefix.equals("") ? "" : prefix + ":";
        String htmltemplate = "<" + pfx + "template></" + pfx + "template>";
        String xmltemplate = "<" + pfx + "template/>";
        String mi = "<" + pfx + "mi>&#x25A1;</" + pfx + "mi>";
        // Both template forms, paired and self-closing, become a placeholder mi holding a white
        // square; CharFilter.filterOut then runs on the trimmed text.
        return CharFilter.filterOut(mmlBody.replaceAll(htmltemplate, mi).replaceAll(xmltemplate, mi).trim());
    }

    // encoding is decimal, named or hex default
    public String GetFormattedMathML(String prefix, String encoding) {
        String mmlBody = GetFormattedMathML(prefix);
        // Only "decimal", in any letter case, converts; other encodings return the text as
        // GetFormattedMathML produced it.
        if (encoding.toLowerCase().equals("decimal")) {
            mmlBody = CharFilter.convertToDecimalReferences(mmlBody);
        }
        return mmlBody;
    }

    // for debugging only
    public static void main(String[] args) {
        // Debug run that edits a sample equation and, if it is accepted, prints it with prefix m.
        DSIProductInfo.setVersionInfo(3, 0);
        MathFlowJDialog mfw = null;
        try {
            mfw = new MathFlowJDialog("<math><mrow><mi\n>x</mi></mrow></math>");
        }
        catch (LicenseException le) {
            System.out.println("Internal SDK license invalid");
        }
        boolean out = mfw.doModal();
        System.out.println("Out: " + out);
        if (out)
            System.out.println(mfw.GetFormattedMathML("m"));
        System.exit(0);
    }


    // STATICS
    // number of equations edited during this session
    private static int editorCount = 0;
    // VC does not submit data
    private static boolean vc_kill = false;

}

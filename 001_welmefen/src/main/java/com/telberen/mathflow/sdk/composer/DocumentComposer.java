/*
 * Finds the math elements in a document parsed by CHTMLDocumentNode, renders each one to a GIF or
 * PNG file through ImageWriter, and writes a transformed copy. In that copy each element is either
 * replaced by an img element or kept with altimg and metric attributes. Options come from
 * command-line arguments and an optional XML options file. processCommandlineArgs applies them in
 * a fixed series of passes in which the command line wins, fills defaults derived from the input
 * file name, and can save the result back as XML. Setters check each value, store a fallback when
 * it is invalid, record a message in lastMessage and throw, and callers print that message with
 * ShowError and clear it. Verbosity and the log file redirect System.err and System.out, and the
 * license must be checked out before processing and checked in after.
 */
package com.telberen.mathflow.sdk.composer;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;

import welmefen.app.ImageWriter;
import welmefen.constants.ColorDictionary;
import welmefen.fonts.FontBroker;
import welmefen.parser.html.CHTMLDocumentNode;
import welmefen.parser.html.CHTMLElementNode;
import welmefen.parser.html.CHTMLNode;
import welmefen.parser.html.CHTMLTextNode;
import welmefen.parser.html.CVisitor;
import welmefen.parser.html.ParserConstants;
import welmefen.parser.html.RStatus;
import welmefen.util.DSIProductInfo;
import welmefen.util.GraphicsUtilities;

/**
 * Holds every option as an instance field; the inner DocumentProcessor and the visitor classes
 * read and set these fields directly, so one instance is configured and then processed.
 */
public class DocumentComposer
        implements LicenseConstants, ParserConstants
{

    /**
     * When true, createImage prints the stack trace of any exception it catches, in addition to
     * showing its message.
     */
    private static boolean DEBUG = true;
    /**
     * The last files passed to ReadOptions and SaveOptions.
     */
    private File readOptionsFile = null;
    private File saveOptionsFile = null;
    /**
     * The console streams are captured when the instance is constructed, so SetLogFile and
     * SetVerbosity can restore them after a redirect; an instance built after a redirect would
     * capture the redirected streams instead.
     */
    private PrintStream originalSystemErr = System.err;
    private PrintStream originalSystemOut = System.out;
    /**
     * The PrintStream on the current log file, kept so it can be closed when a newer log stream
     * replaces it; it stays null until a log file is opened.
     */
    private PrintStream logStream = null;
    /**
     * Newline-separated messages from setters and processing, gathered by AppendToLastMessage and
     * then printed and cleared by callers; nothing is added while verbosity is mute.
     */
    private String lastMessage = "";
    /**
     * True only between a checkOutLicense that got an accepted status and the next checkInLicense;
     * processCommandlineArgs requires it to be true before it allows processing.
     */
    private boolean licenseSrcFound = false;
    /**
     * Set only when the most recent SetInputDoc call named an existing file.
     */
    private boolean inputFileFound = false;
    /**
     * Keys of the options named on the command line, each mapped to "true"; the options-file
     * visitors skip any key found here, so the command line wins. The alias names size, imgtype,
     * background and foreground are not recorded.
     */
    private Hashtable existingOptionsHT;
    /**
     * Static, so it holds the last license error text across all instances.
     */
    private static String errorString = "";
    /**
     * Replaced by each checkOutLicense; checkInLicense returns the license through the latest one.
     */
    private LicenseSource licenseSource;
    /**
     * Created lazily by getImageWriter and reused for every equation, so createImage sets every
     * rendering setting on it again for each equation.
     */
    private ImageWriter myImageWriter;
    /**
     * The option fields start at the defaults that usage prints; writeXML saves most of them under
     * elements with the same names.
     */
    private String license = "";
    private String inputdoc = "";
    private String outputdoc = "";
    private String outputtype = "mathml";
    private String imagefolder = "";
    private String imagename = "";
    private String imagetype = "gif";
    /**
     * Point size of the equation font; createImage converts it to pixels using dpi/72.
     */
    private int pointsize = 12;
    private int dpi = 96;
    private String bg = "white";
    private String fg = "black";
    /**
     * Line-wrapping width passed to the image writer; 0 is the default and negative values are
     * refused.
     */
    private int breakwidth = 0;
    private int padding = 0;
    private boolean fontmetrics = true;
    private String fontmapping = "";
    private File logfile = null;
    private String verbosity = "normal";
    private String readoptions = "";
    private String saveoptions = "";

    /**
     * Runs the command-line tool. With no arguments it prints usage and exits with status 0.
     * Otherwise it configures the options, processes the document, prints the gathered messages
     * and closes any log file before exiting with 0. Fatal option errors exit with status 1 from
     * inside processCommandlineArgs.
     */
    public static void main(String args[])
    {
        if (args.length < 1)
        {
            usage();
            System.exit(0);
        }
        DocumentComposer dc = new DocumentComposer();
        dc.processCommandlineArgs(args);

        // DocumentProcessor is an inner class, so it is created through dc and reads dc's option
        // fields.
        DocumentComposer.DocumentProcessor dp = dc.new DocumentProcessor();
        try
        {
            // beginProcessing checks the license out again, because processCommandlineArgs checked
            // it back in as its last step.
            dp.beginProcessing();
        }
        catch (LicenseException e)
        {
            // beginProcessing has already appended license and index failures to lastMessage, so
            // printing lastMessage here reports them.
            dc.ShowError(dc.GetLastMessage());
            dc.ClearLastMessage();
        }
        catch (StringIndexOutOfBoundsException e)
        {
            dc.ShowError(dc.GetLastMessage());
            dc.ClearLastMessage();
        }
        // Prints whatever messages remain, such as the success summary appended after the math
        // elements were visited.
        dc.ShowError(dc.GetLastMessage());
        dc.ClearLastMessage();
        // When a log file was set, closing System.err flushes and closes the stream it was
        // redirected to; without a log file the console stream is left open.
        if(!dc.GetLogFile().equals(""))
        {
            dc.closeLogFile();
        }
        System.exit(0);
    }

    /**
     * Applies command-line options in a fixed series of passes, each scanning the arguments for
     * one group of names. The passes record which options are present, settle verbosity, peek at
     * the options file, open the log, check the license, set inputdoc, read the options file,
     * apply the other options and finally fontmetrics. The method then exits with status 1 if
     * there is no license or input document, fills defaults, saves options if asked and checks the
     * license in.
     */
    private void processCommandlineArgs(String args[])
    {
        // The arguments are copied into a list so an extra element can be appended; srcArgsSize
        // keeps the original count, so no loop ever treats that extra element as an option.
        LinkedList srcArgs = new LinkedList(Arrays.asList(args));
        int srcArgsSize = srcArgs.size();
        // An option given last, without its value, reads an empty value.
        srcArgs.add("");
        String temp = ""; //used to store the readoptions value
        existingOptionsHT = new Hashtable();

        //get command line args that we will be using
        for (int i = 0; i < srcArgsSize; i++)
        {
            //check for all args
            Object obj = srcArgs.get(i);
            String arg = String.valueOf(obj);

            // Empty arguments are skipped, because substring(1) would throw on them.
            if (!arg.equals(""))
            {
                String key = arg.substring(1).toLowerCase();

                // Only arguments with a '-' or '/' prefix whose lowercased name is one of these
                // are recorded; readoptions, saveoptions, antialiasingoff and the alias names are
                // not. For example, "-DPI 120" records the key "dpi".
                if ((IsCmdLinePrefix(arg) && key.equals("license")) || (IsCmdLinePrefix(arg) && key.equals("inputdoc")) || (IsCmdLinePrefix(arg) && key.equals("outputdoc")) || (IsCmdLinePrefix(arg) && key.equals("outputtype")) || (IsCmdLinePrefix(arg) && key.equals("imagefolder")) || (IsCmdLinePrefix(arg) && key.equals("imagename")) || (IsCmdLinePrefix(arg) && key.equals("imagetype")) || (IsCmdLinePrefix(arg) && key.equals("pointsize")) || (IsCmdLinePrefix(arg) && key.equals("dpi")) || (IsCmdLinePrefix(arg) && key.equals("bg")) || (IsCmdLinePrefix(arg) && key.equals("fg")) || (IsCmdLinePrefix(arg) && key.equals("breakwidth")) || (IsCmdLinePrefix(arg) && key.equals("padding")) || (IsCmdLinePrefix(arg) && key.equals("fontmetrics")) || (IsCmdLinePrefix(arg) && key.equals("fontmapping")) || (IsCmdLinePrefix(arg) && key.equals("logfile")) || (IsCmdLinePrefix(arg) && key.equals("verbosity")))
                {

                    existingOptionsHT.put(key, "true");
                }
            }
        }

        // Verbosity is settled first so that messages from the following passes are muted or
        // routed as requested.
        for (int i = 0; i < srcArgsSize; i++)
        {
            Object obj = srcArgs.get(i);
            String arg = String.valueOf(obj);

            if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("verbosity"))
            {
                try
                {
                    obj = srcArgs.get(i + 1);
                    SetVerbosity(String.valueOf(obj));
                }
                catch (IllegalArgumentException e)
                {
                    // The error is dropped here; the later option pass calls SetVerbosity again
                    // and reports the error at that point.
                    ClearLastMessage();
                }
            }
            else
            if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("readoptions"))
            {
                // If -readoptions is given several times, the last value is kept.
                obj = srcArgs.get(i + 1);
                temp = String.valueOf(obj);
            }
        }

        // The options file is peeked at only when the command line lacks verbosity or logfile, and
        // only those two values are taken from it now, before the log-file pass needs them.
        if (!temp.equals("") && (existingOptionsHT.get("verbosity") == null || existingOptionsHT.get("logfile") == null))
        {
            File tempOptions = new File(temp);

            if (tempOptions.exists())
            {
                determineMessageOptions(tempOptions);
            }
        }

        // This pass runs after verbosity is settled, because openLogFile leaves System.err and
        // System.out unchanged when verbosity is mute.
        for (int i = 0; i < srcArgsSize; i++)
        {
            Object obj = srcArgs.get(i);
            String arg = String.valueOf(obj);

            if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("logfile"))
            {
                try
                {
                    obj = srcArgs.get(i + 1);
                    SetLogFile(String.valueOf(obj));
                }
                catch (IllegalArgumentException e)
                {
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
            }
        }

        for (int i = 0; i < srcArgsSize; i++)
        {
            Object obj = srcArgs.get(i);
            String arg = String.valueOf(obj);

            // SetLicense checks the license out and back in, which leaves licenseSrcFound false,
            // so checkOutLicense is called again to set the flag for the required-license test
            // below.
            if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("license"))
            {
                obj = srcArgs.get(i + 1);
                String data = String.valueOf(obj);
                try
                {
                    SetLicense(data);
                    checkOutLicense();
                }
                catch (StringIndexOutOfBoundsException e)
                {
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
                catch (LicenseException e)
                {
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
            }
        }

        // inputdoc is set before the options file is read, so the file's inputdoc is skipped. It
        // also comes before the default outputdoc, imagefolder and imagename, which are derived
        // from it.
        for (int i = 0; i < srcArgsSize; i++)
        {
            Object obj = srcArgs.get(i);
            String arg = String.valueOf(obj);

            if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("inputdoc"))
            {
                obj = srcArgs.get(i + 1);
                String data = String.valueOf(obj);
                try
                {
                    SetInputDoc(data);
                }
                catch (IllegalArgumentException e)
                {
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
            }
        }


        //Values given on the command line take precedence over the
        //readoptions file values.

        for (int i = 0; i < srcArgsSize; i++)
        {
            Object obj = srcArgs.get(i);
            String arg = String.valueOf(obj);

            if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("readoptions"))
            {
                obj = srcArgs.get(i + 1);
                String data = String.valueOf(obj);
                try
                {
                    // ReadOptions applies only the file values whose keys are missing from
                    // existingOptionsHT; the next pass then applies the other command-line values,
                    // overriding anything the file set for those options.
                    ReadOptions(data);
                }
                catch (Exception e)
                {
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
            }
        }

        // Each option here reads the following argument as its value, and that value is itself
        // skipped because it has no option prefix. A setter that rejects a value has already
        // stored its fallback, so the error is printed and the loop moves on.
        for (int i = 0; i < srcArgsSize; i++)
        {
            Object obj = srcArgs.get(i);
            String arg = String.valueOf(obj);

            try
            {
                if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("verbosity"))
                {
                    obj = srcArgs.get(i + 1);
                    SetVerbosity(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("outputdoc"))
                {
                    obj = srcArgs.get(i + 1);
                    SetOutputDoc(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("outputtype"))
                {
                    obj = srcArgs.get(i + 1);
                    SetOutputType(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("imagefolder"))
                {
                    obj = srcArgs.get(i + 1);
                    SetImageFolder(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("imagename"))
                {
                    obj = srcArgs.get(i + 1);
                    SetImageName(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && (arg.substring(1).toLowerCase().equals("imagetype") || arg.substring(1).toLowerCase().equals("imgtype")))
                {
                    obj = srcArgs.get(i + 1);
                    SetImageType(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && (arg.substring(1).toLowerCase().equals("bg") || arg.substring(1).toLowerCase().equals("background")))
                {
                    obj = srcArgs.get(i + 1);
                    SetBackground(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && (arg.substring(1).toLowerCase().equals("fg") || arg.substring(1).toLowerCase().equals("foreground")))
                {
                    obj = srcArgs.get(i + 1);
                    SetForeground(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && (arg.substring(1).toLowerCase().equals("pointsize") || arg.substring(1).toLowerCase().equals("size")))
                {
                    obj = srcArgs.get(i + 1);
                    SetPointSizeAsString(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("dpi"))
                {
                    obj = srcArgs.get(i + 1);
                    SetDPIAsString(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("breakwidth"))
                {
                    obj = srcArgs.get(i + 1);
                    SetBreakWidthAsString(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("padding"))
                {
                    obj = srcArgs.get(i + 1);
                    SetPaddingAsString(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("fontmapping"))
                {
                    obj = srcArgs.get(i + 1);
                    SetFontMapping(String.valueOf(obj));
                }
                else
                if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("antialiasingoff"))
                {
                    // Takes no value; it turns anti-aliasing off in the shared FontBroker.
                    FontBroker.setAntialiasingEnabled(false);
                }
            }
            catch (NumberFormatException e)
            {
                ShowError(GetLastMessage());
                ClearLastMessage();
            }
            catch (IllegalArgumentException e)
            {
                ShowError(GetLastMessage());
                ClearLastMessage();
            }
        }

        // fontmetrics is applied last because its setters consult outputtype, which the previous
        // pass has just set.
        for (int i = 0; i < srcArgsSize; i++)
        {
            Object obj = srcArgs.get(i);
            String arg = String.valueOf(obj);

            if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("fontmetrics"))
            {
                obj = srcArgs.get(i + 1);
                String data = String.valueOf(obj);
                try
                {
                    SetFontMetricsAsString(data);
                }
                catch (IllegalArgumentException e)
                {
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
            }
        }


        //check to see if we have a license and inputdoc
        if (!licenseSrcFound || license.equals(""))
        {
            ShowError("error: A valid license is required");
            System.exit(1);
            return;
        }
        if (!inputFileFound)
        {
            ShowError("error: A valid inputdoc file is required");
            System.exit(1);
            return;
        }

        // inputFileFound guarantees that inputdoc is set, so GetInputDocAsFile does not throw
        // here.
        if (GetInputDocAsFile() != null)
        {
            if (GetOutputDocAsFile() == null)
            {
                // The default output is the input file name with "_out" before its extension and
                // without its directory. For example, "docs/paper.html" becomes "paper_out.html",
                // which FileWriter later resolves against the working directory.
                SetOutputDoc(AppendToFileName(GetInputDocAsFile(), "_out", true, false).getName());
            }
            if (GetImageFolderAsFile() == null)
            {
                // The default image folder also drops the directory and the extension:
                // "docs/paper.html" gives "paper_images".
                SetDefaultFolder(GetInputDocAsFile(), "_images", false, false);
            }

            if (GetImageName().equals(""))
            {
                // The default image base name is the input file name without its extension, and
                // setExtension with null strips one more dotted part. For example, "paper.v2.html"
                // becomes "paper.v2" and then "paper".
                String tempImageName = GetInputDocAsFile().getName();
                int extensionIndex = tempImageName.lastIndexOf('.');
                if (extensionIndex >= 0)
                {
                    tempImageName = tempImageName.substring(0, extensionIndex);
                }
                String defaultName = setExtension(tempImageName, null);
                try
                {
                    SetImageName(defaultName);
                }
                catch (IllegalArgumentException e)
                {
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
            }
        }

        //get options last to print to file
        for (int i = 0; i < srcArgsSize; i++)
        {
            Object obj = srcArgs.get(i);
            String arg = String.valueOf(obj);

            if (IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("saveoptions"))
            {
                obj = srcArgs.get(i + 1);
                String data = String.valueOf(obj);
                try
                {
                    saveoptions = data;
                }
                catch (Exception e)
                {
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
            }
        }
        if (!saveoptions.equals(""))
        {
            try
            {
                SaveOptions(saveoptions);
            }
            catch (Exception e)
            {
                ShowError(GetLastMessage());
                ClearLastMessage();
            }
        }
        // Returns the license checked out by the license pass or by the options file;
        // beginProcessing checks it out again.
        checkInLicense();
    }

    //Set the file to log calls to System.err and System.out
    private void openLogFile(File logfile) throws FileNotFoundException
    {
        // Opens logfile for writing, truncating any existing content; the PrintStream flushes on
        // each println. Unless verbosity is mute, both console streams are redirected to it. The
        // stream is kept in logStream, and a FileNotFoundException is passed on to SetLogFile.
        try
        {
            BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(logfile));
            PrintStream out = new PrintStream(buf, true);
            // When verbosity is mute, the streams stay on the discarding stream set by
            // SetVerbosity, but the log stream is still kept.
            if (!verbosity.equals("mute"))
            {
                System.setErr(out);
                System.setOut(out);
            }
            // Any previous log stream is closed once the new one has been created and installed.
            closeLogStream();
            logStream = out;
        }
        catch (FileNotFoundException e)
        {
            throw e;
        }
    }

    /**
     * Closes the current System.err, which after SetLogFile is the log stream, so buffered output
     * is flushed.
     */
    private void closeLogFile()
    {
        System.err.close();
    }

    /**
     * Does nothing when no log stream is stored.
     */
    private void closeLogStream()
    {
        if (logStream != null)
        {
            logStream.close();
            logStream = null;
        }
    }

    /**
     * Appends the exception's message and a newline. The setters call this before throwing, so
     * callers can print the text with ShowError.
     */
    private void AppendToLastMessage(Exception e)
    {
        if (!verbosity.equals("mute"))
        {
            lastMessage += e.getMessage() + "\n";
        }
    }

    private void AppendToLastMessage(String message)
    {
        if (!verbosity.equals("mute"))
        {
            lastMessage += message + "\n";
        }
    }

    public String GetLastMessage()
    {
        return lastMessage;
    }

    public void ClearLastMessage()
    {
        lastMessage = "";
    }

    /**
     * Writes to System.err, which by now may be the log file or, when muted, an in-memory stream;
     * the verbosity test also skips the write entirely when muted.
     */
    private void ShowError(String message)
    {
        if (!verbosity.equals("mute"))
        {
            System.err.println(message);
        }
    }

    /*
     * Obtain the values for verbosity and logfile
     * in advance for error messages.
     */
    private void determineMessageOptions(File options)
    {
        // Parses the file only to run VerbosityVisitor and LogFileVisitor; a parse failure is
        // ignored here, and readXML reports it when the same file is read later.
        if (options != null)
        {
            CHTMLDocumentNode optionsDoc = new CHTMLDocumentNode(0, options);
            if (options.exists())
            {
                if (optionsDoc.Read(0, options) == RStatus.Ok)
                {
                    // Keys recorded from the command line are skipped, so an explicit -verbosity
                    // or -logfile is never replaced by the file.
                    if (existingOptionsHT.get("verbosity") == null)
                    {
                        optionsDoc.DoForAll(new VerbosityVisitor(), null);
                    }
                    if (existingOptionsHT.get("logfile") == null)
                    {
                        optionsDoc.DoForAll(new LogFileVisitor(), null);
                    }
                }
            }
        }
    }

    /**
     * Parses an options file and applies its values through OptionsVisitor, then prints a
     * confirmation, or prints a parse or missing-file error.
     */
    private void readXML(File options)
    {
        if (options != null)
        {
            CHTMLDocumentNode optionsDoc = new CHTMLDocumentNode(0, options);
            if (options.exists())
            {
                if (optionsDoc.Read(0, options) == RStatus.Ok)
                {
                    // existingOptionsHT is null only when ReadOptions is used without
                    // processCommandlineArgs; in that case verbosity and the log file are applied
                    // first, so the messages that follow are routed by them.
                    if (existingOptionsHT == null)
                    {
                        optionsDoc.DoForAll(new VerbosityVisitor(), null);
                    }
                    if (existingOptionsHT == null)
                    {
                        optionsDoc.DoForAll(new LogFileVisitor(), null);
                    }
                    optionsDoc.DoForAll(new OptionsVisitor(), null);
                    ShowError("Imported the readoptions file.\n");
                }
                else
                {
                    ShowError("error: could not parse the options file\n");
                }
            }
            else
            {
                ShowError("error: could not find the options file\n");
            }
        }
    }

    /**
     * Writes the current options as an options element with one child per option, using the
     * element names that OptionsVisitor reads, so the file can be passed back with -readoptions.
     * inputdoc, outputdoc, imagefolder, imagename, fontmapping and logfile are written only when
     * set; the other options are always written.
     */
    private void writeXML(File optionsdoc)
    {

        if (optionsdoc != null)
        {
            BufferedWriter out = null;
            try
            {
                out = new BufferedWriter(new FileWriter(optionsdoc));
                try
                {
                    out.write("<options>");
                    out.newLine();
                    out.write("<license>" + license + "</license>");
                    out.newLine();
                    if (!GetInputDoc().equals(""))
                    {
                        out.write("<inputdoc>" + inputdoc + "</inputdoc>");
                        out.newLine();
                    }
                    if (!GetOutputDoc().equals(""))
                    {
                        out.write("<outputdoc>" + outputdoc + "</outputdoc>");
                        out.newLine();
                    }
                    out.write("<outputtype>" + outputtype + "</outputtype>");
                    out.newLine();
                    if (!GetImageFolder().equals(""))
                    {
                        out.write("<imagefolder>" + imagefolder + "</imagefolder>");
                        out.newLine();
                    }
                    if (!GetImageName().equals(""))
                    {
                        out.write("<imagename>" + imagename + "</imagename>");
                        out.newLine();
                    }
                    out.write("<imagetype>" + imagetype + "</imagetype>");
                    out.newLine();
                    out.write("<pointsize>" + pointsize + "</pointsize>");
                    out.newLine();
                    out.write("<dpi>" + dpi + "</dpi>");
                    out.newLine();
                    out.write("<bg>" + bg + "</bg>");
                    out.newLine();
                    out.write("<fg>" + fg + "</fg>");
                    out.newLine();
                    out.write("<breakwidth>" + breakwidth + "</breakwidth>");
                    out.newLine();
                    out.write("<padding>" + padding + "</padding>");
                    out.newLine();
                    out.write("<fontmetrics>" + fontmetrics + "</fontmetrics>");
                    out.newLine();
                    if (!GetFontMapping().equals(""))
                    {
                        out.write("<fontmapping>" + fontmapping + "</fontmapping>");
                        out.newLine();
                    }
                    if (!GetLogFile().equals(""))
                    {
                        // logfile is a File, so its path string is what gets written.
                        out.write("<logfile>" + logfile + "</logfile>");
                        out.newLine();
                    }
                    out.write("<verbosity>" + verbosity + "</verbosity>");
                    out.newLine();
                    out.write("</options>");
                    out.flush();
                }
                finally
                {
                    // Closing in finally releases the file even when a write fails; the
                    // IOException then reaches the catch below.
                    out.close();
                }

            }
            catch (IOException e)
            {
                ShowError("error: could not write the output options file");
                AppendToLastMessage(e);
            }
        }
    }

    /**
     * Treats an argument as an option when it starts with '-' or '/'. A value such as a path
     * beginning with '/' acts as an option only if the rest of it matches an option name, because
     * every pass compares the name.
     */
    protected boolean IsCmdLinePrefix(String str)
    {
        if (str.length() == 0)
        {
            return false;
        }

        if (str.charAt(0) == '-' || str.charAt(0) == '/')
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Prints the options in effect to System.err, leaving out empty string options;
     * beginProcessing calls this only when verbosity is debug.
     */
    private void displayOptions()
    {
        System.err.println("Options Used:");
        System.err.println("=============");
        System.err.print("license = ");
        System.err.println(this.GetLicense());
        if (!GetInputDoc().equals(""))
        {
            System.err.print("inputdoc = ");
            System.err.println(this.GetInputDoc());
        }
        if (!GetOutputDoc().equals(""))
        {
            System.err.print("outputdoc = ");
            System.err.println(this.GetOutputDoc());
        }
        if (!GetOutputType().equals(""))
        {
            System.err.print("outputtype = ");
            System.err.println(this.GetOutputType());
        }
        if (!GetImageFolder().equals(""))
        {
            System.err.print("imagefolder = ");
            System.err.println(this.GetImageFolder());
        }
        if (!GetImageName().equals(""))
        {
            System.err.print("imagename = ");
            System.err.println(this.GetImageName());
        }
        System.err.print("imagetype = ");
        System.err.println(this.GetImageType());
        System.err.print("pointsize = ");
        System.err.println(this.GetPointSize());
        System.err.print("dpi = ");
        System.err.println(this.GetDPI());
        System.err.print("bg = ");
        System.err.println(this.GetBackground());
        System.err.print("fg = ");
        System.err.println(this.GetForeground());
        System.err.print("breakwidth = ");
        System.err.println(this.GetBreakWidth());
        System.err.print("padding = ");
        System.err.println(this.GetPadding());
        System.err.print("fontmetrics = ");
        System.err.println(this.IsFontMetricsEnabled());
        if (!GetFontMapping().equals(""))
        {
            System.err.print("fontmapping = ");
            System.err.println(this.GetFontMapping());
        }
        if (!GetLogFile().equals(""))
        {
            System.err.print("logfile = ");
            System.err.println(this.GetLogFile());
        }
        System.err.print("verbosity = ");
        System.err.println(this.GetVerbosity());
        if (!readoptions.equals(""))
        {
            System.err.print("readoptions = ");
            System.err.println(this.readoptions);
        }
        if (!saveoptions.equals(""))
        {
            System.err.print("saveoptions = ");
            System.err.println(this.saveoptions);
        }
    }

    /**
     * Appends the suffix to the base name of the file. If
     * withExtension is false, the result has no extension. If
     * withExtension is true, the imagetype extension is used in
     * place of the existing extension if useImageType is true,
     * otherwise the old extension is kept.
     */
    protected File AppendToFileName(File filename, String suffix,
            boolean withExtension, boolean useImageType)
    {
        // Only the file name is used, so the returned File has no parent directory. For example,
        // ("docs/paper.html", "_out", true, false) gives "paper_out.html", and with useImageType
        // true and imagetype png it gives "paper_out.png".
        String name = filename.getName();
        String extension = "";
        int extensionIndex = name.lastIndexOf('.');
        if (extensionIndex >= 0)
        {
            extension = name.substring(extensionIndex + 1,
                    name.length());
            name = name.substring(0, extensionIndex);
        }
        name = name + suffix;
        String file;
        if (withExtension)
        {
            if (useImageType)
            {
                // Any image type other than png, compared without regard to case, gives a gif
                // extension.
                if ("png".equalsIgnoreCase(GetImageType()))
                {
                    file = setExtension(name, "png");
                }
                else
                {
                    file = setExtension(name, "gif");
                }
            }
            else
            {
                // An empty old extension is passed as null, so no trailing dot is added: "readme"
                // with "_out" stays "readme_out".
                file = setExtension(name, extension.equals("") ? null : extension);
            }
        }
        else
        {
            file = setExtension(name, null);
        }
        return new File(file);
    }

    /**
     * Sets imagefolder to the file name, without its directory or extension, followed by the
     * suffix; for example, "docs/paper.html" with "_images" gives "paper_images".
     */
    protected void SetDefaultFolder(File defaultFile, String suffix,
            boolean withStartingTime, boolean useStartingTimeOnly)
    {
        String name = defaultFile.getName();
        int extensionIndex = name.lastIndexOf('.');
        if (extensionIndex >= 0)
        {
            name = name.substring(0, extensionIndex);
        }
        name = name + suffix;
        imagefolder = name;
    }

    /**
     * Removes the text from the last dot onward, then appends a dot and the extension when one is
     * given. For example, ("eq.gif", "png") gives "eq.png" and ("eq", null) gives "eq".
     */
    private String setExtension(String name, String extension)
    {
        int extensionIndex = name.lastIndexOf('.');
        if (extension == null)
        {
            if (extensionIndex >= 0)
            {
                name = name.substring(0, extensionIndex);
            }
        }
        else
        {
            if (extensionIndex >= 0)
            {
                name = name.substring(0, extensionIndex);
            }
            name += ("." + extension);
        }
        return name;
    }

    /**
     * Entry point for callers that set options through the public setters. It runs a
     * DocumentProcessor and lets license and index failures propagate after they have been added
     * to lastMessage.
     */
    public void ProcessDocument()
    throws LicenseException, StringIndexOutOfBoundsException
    {
        DocumentProcessor dp = new DocumentProcessor();
        try
        {
            dp.beginProcessing();
        }
        catch (LicenseException e)
        {
            throw e;
        }
        catch (StringIndexOutOfBoundsException e)
        {
            throw e;
        }
    }

    /**
     * Runs one pass over the input document. Its counters live here, so each run starts from zero,
     * while the options are read straight from the enclosing DocumentComposer.
     */
    private class DocumentProcessor
    {

        /**
         * Set to this at the start of beginProcessing; MathVisitor calls createImage through it,
         * so it must be set before the document is visited.
         */
        DocumentComposer.DocumentProcessor self;
        /**
         * The number used in the next image file name; it is pre-incremented, so the first image
         * is numbered 1.
         */
        int mImageCounter;
        /**
         * Counts of math elements attempted and of those rendered successfully, both reported in
         * the summary message.
         */
        int totalEquationCount;
        int successfulCount;

        /**
         * Checks the license out, shows the options in debug mode and parses the input document.
         * It then visits every math element to make its image and rewrite it, writes the document
         * to outputdoc and checks the license in. Missing, unparsable or unwritable files are
         * reported with ShowError rather than thrown. Only license and index failures propagate,
         * and in that case the license is not checked in here.
         */
        public void beginProcessing()
        throws LicenseException, StringIndexOutOfBoundsException
        {
            self = this;
            try
            {
                checkOutLicense();
            }
            catch (StringIndexOutOfBoundsException e)
            {
                AppendToLastMessage(e);
                throw e;
            }
            catch (LicenseException e)
            {
                AppendToLastMessage(e);
                throw e;
            }
            if (verbosity.equals("debug"))
            {
                displayOptions();
            }
            mImageCounter = 0;
            totalEquationCount = 0;
            successfulCount = 0;

            // GetInputDocAsFile throws IllegalArgumentException when no inputdoc is set.
            File inputFile = GetInputDocAsFile();

            if (inputFile.exists())
            {
                CHTMLDocumentNode htmlDoc = new CHTMLDocumentNode();
                if (htmlDoc.Read(0, inputFile) == RStatus.Ok)
                {
                    htmlDoc.DoForAll(new MathVisitor(), null);
                    // For example, with four math elements of which three rendered, this appends
                    // "Successfully processed 3 equations out of 4 equations encountered."
                    AppendToLastMessage("\nSuccessfully processed " + successfulCount + " equations out of " + totalEquationCount + " equations encountered.\n");
                    //write out new doc
                    BufferedWriter out;
                    try
                    {
                        // FileWriter replaces any existing outputdoc file, and a relative name
                        // resolves against the working directory.
                        out = new BufferedWriter(new FileWriter(outputdoc));
                        try
                        {
                            htmlDoc.Write(out);
                            out.flush();
                        }
                        finally
                        {
                            out.close();
                        }
                    }
                    catch (IOException e)
                    {
                        ShowError("error: could not write the outputdoc file");
                    }
                }
                else
                {
                    ShowError("error: could not parse the inputdoc file");
                }
            }
            else
            {
                ShowError("error: could not find inputdoc file");
            }
            checkInLicense();
        }

        /**
         * Renders one MathML source string to an image file and updates its element. In images
         * mode the element is replaced by an img element after a successful render; otherwise it
         * gains altimg and, when fontmetrics is on, ascent and descent attributes. Every attempt
         * is counted and each success is counted. Any exception is reported and swallowed, so the
         * visit goes on to the next element.
         */
        private void createImage(String imgSrc, CHTMLElementNode mathMLElem)
        {
            try
            {
                boolean success = false;
                // The equation is counted before anything can fail, so the total in the summary
                // includes failed equations.
                totalEquationCount++;
                boolean folderExists = false;
                File imageFolderFile = GetImageFolderAsFile();
                if (imageFolderFile != null)
                {
                    folderExists = imageFolderFile.exists();
                    if (!folderExists)
                    {
                        // If the folder cannot be created, folderExists stays false and the image
                        // is written by bare name into the working directory.
                        folderExists = imageFolderFile.mkdirs();
                    }
                }

                String localImagename = imagename;

                int extensionIndex = localImagename.lastIndexOf('.');

                // A base name ending in exactly ".gif" or ".png" in lowercase loses that
                // extension. The field itself is updated, so "eq.png" becomes "eq" for this image
                // and every later one.
                if (extensionIndex >= 0 && (localImagename.lastIndexOf(".gif") == extensionIndex || localImagename.lastIndexOf(".png") == extensionIndex) && localImagename.substring(extensionIndex, localImagename.length()).length() == 4)
                {
                    imagename = localImagename.substring(0, extensionIndex);
                }

                // For imagename "paper", counter 0 and imagetype "gif", this yields "paper1.gif".
                String imagFile = imagename + ++mImageCounter + "." + imagetype;
                File f = null;
                if (folderExists)
                {
                    f = new File(imagefolder, imagFile);
                }
                else
                {
                    f = new File(imagFile);
                }

                // Converts points to pixels, rounding to the nearest whole number. For example, 12
                // pt at 96 dpi gives 12*96/72 = 16.0, so 16; 10 pt gives 13.33, plus 0.5,
                // truncated to 13.
                getImageWriter().setPointsize((int) (pointsize * dpi / 72.0 + .5));
                Color fgColor = ColorDictionary.resolveColor(fg);
                // A foreground that ColorDictionary cannot resolve falls back to black.
                if (fgColor == null)
                {
                    getImageWriter().setFGColor(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue());
                }
                else
                {
                    getImageWriter().setFGColor(fgColor.getRed(), fgColor.getGreen(), fgColor.getBlue());
                }
                // For a transparent background, the colour passed to setTransparentBGColor is
                // 245,245,245, or 244,244,244 when the foreground is exactly 245,245,245, so the
                // two never match.
                if (bg.equals("transparent"))
                {
                    if (fgColor.getRed() == 245 && fgColor.getGreen() == 245 && fgColor.getBlue() == 245)
                    {
                        getImageWriter().setTransparentBGColor(244, 244, 244);
                    }
                    else
                    {
                        getImageWriter().setTransparentBGColor(245, 245, 245);
                    }
                }
                else
                {
                    Color bgColor = ColorDictionary.resolveColor(bg);
                    if (bgColor == null)
                    {
                        getImageWriter().setBGColor(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue());
                    }
                    else
                    {
                        getImageWriter().setBGColor(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue());
                    }

                }
                getImageWriter().setPadding(padding);
                getImageWriter().setBreakWidth(breakwidth);
                // makeImage writes to the absolute path, and its boolean result decides both the
                // img replacement and the success count.
                success = getImageWriter().makeImage(imgSrc, f.getAbsolutePath(), imagetype);


                if (outputtype.equals("images"))
                {
                    // Only a successful render replaces the element, so in images mode a failed
                    // equation stays in the document as MathML.
                    if (success && mathMLElem != null && mathMLElem instanceof CHTMLElementNode)
                    {
                        CHTMLElementNode newImage = new CHTMLElementNode(5, "img", false);
                        // Attribute values are passed already wrapped in double quotes. The path
                        // joins imagefolder and the file name with the platform separator, for
                        // example "paper_images/paper1.gif" where the separator is '/'.
                        newImage.SetAttribute("src", "\"" + imagefolder + System.getProperty("file.separator") + imagFile + "\"");
                        mathMLElem.Replace(newImage);
                    }
                }
                else
                {
                    if (mathMLElem != null && mathMLElem instanceof CHTMLElementNode)
                    {
                        // The element is changed in place; newMathML is the same object as
                        // mathMLElem.
                        CHTMLElementNode newMathML = mathMLElem;
                        newMathML.SetAttribute("xmlns:dsi", "\"http://www.telberen.com/MathFlow/DocumentComposer\"");
                        newMathML.SetAttribute("altimg", "\"" + imagefolder + System.getProperty("file.separator") + imagFile + "\"");
                        if (fontmetrics)
                        {
                            // The metrics come from the equation the writer rendered last. Descent
                            // is height minus ascent: height 30 and ascent 22 give a descent of 8.
                            newMathML.SetAttribute("dsi:ascent", "\"" + getImageWriter().getEquationAscent() + "\"");
                            newMathML.SetAttribute("dsi:descent", "\"" + (getImageWriter().getEquationHeight() - getImageWriter().getEquationAscent()) + "\"");
                        }
                    }
                }

                if (success)
                {
                    successfulCount++;
                }
                else
                {
                    ShowError("error: Unable to create image for " +
                            "MathML: " + imgSrc);
                }
            }
            catch (OutOfMemoryError ome)
            {
                ShowError("The image is too large, please increase the Java" +
                        " heap size.");
            }
            catch (Exception e)
            {
                ShowError(e.getMessage());
                if (DocumentComposer.DEBUG)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Visits element nodes. For each one whose name without its namespace prefix is math, in
         * any case, it writes the element to a string and passes that string to createImage as the
         * MathML source; an empty result is skipped.
         */
        private class MathVisitor extends CVisitor
        {

            public boolean DoElementNode(CHTMLElementNode node, CHTMLNode parent)
            {
                String[] localRefs = {
                    ""
                };
                node.GetNameWithoutNamespace(localRefs);

                if (localRefs[0].equalsIgnoreCase("math"))
                {

                    StringWriter mathOut = new StringWriter();
                    node.Write(mathOut);
                    String imgSrc = mathOut.toString();
                    if (imgSrc.length() > 0)
                    {
                        self.createImage(imgSrc, node);
                    }
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Finds logfile elements in an options file and applies their text with SetLogFile unless
     * -logfile was recorded from the command line. determineMessageOptions uses it so the log is
     * open before other messages are produced.
     */
    private class LogFileVisitor extends CVisitor
    {

        int optionsTagCount;

        LogFileVisitor()
        {
            optionsTagCount = 0;
        }

        public boolean DoElementNode(CHTMLElementNode node, CHTMLNode parent)
        {
            String[] localRefs = {
                ""
            };
            node.GetNameWithoutNamespace(localRefs);
            // Once two elements named options have been seen, every later element is ignored.
            if (optionsTagCount < 2)
            {
                try
                {
                    if (localRefs[0].equalsIgnoreCase("options"))
                    {
                        optionsTagCount++;
                    }
                    else if (localRefs[0].equalsIgnoreCase("logfile"))
                    {
                        // A null table means there is no command-line record, so the file value is
                        // always applied.
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("logfile") == null)
                            {
                                SetLogFile(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetLogFile(getOptionContent(node));
                        }
                    }
                }
                catch (IllegalArgumentException e)
                {
                    // SetLogFile throws only for an empty value, after restoring the console
                    // streams, so the message is shown there.
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
            }
            return true;
        }

        /**
         * Returns the text of the element's first child when that child is a text node, otherwise
         * an empty string. The text is not trimmed, so surrounding spaces reach the setter.
         */
        private String getOptionContent(CHTMLElementNode node)
        {
            String option = "";
            CHTMLNode child = node.GetFirst();
            if (child != null && child instanceof CHTMLTextNode)
            {
                option = ((CHTMLTextNode) child).GetText();
            }
            return option;
        }
    }

    /**
     * Performs the same scan as LogFileVisitor but for verbosity. A rejected value is cleared
     * silently, because SetVerbosity has already fallen back to normal and the later option pass
     * sets verbosity again.
     */
    private class VerbosityVisitor extends CVisitor
    {

        int optionsTagCount;

        VerbosityVisitor()
        {
            optionsTagCount = 0;
        }

        public boolean DoElementNode(CHTMLElementNode node, CHTMLNode parent)
        {
            String[] localRefs = {
                ""
            };

            node.GetNameWithoutNamespace(localRefs);
            if (optionsTagCount < 2)
            {
                try
                {
                    if (localRefs[0].equalsIgnoreCase("options"))
                    {
                        optionsTagCount++;
                    }
                    else if (localRefs[0].equalsIgnoreCase("verbosity"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("verbosity") == null)
                            {
                                SetVerbosity(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetVerbosity(getOptionContent(node));
                        }
                    }
                }
                catch (IllegalArgumentException e)
                {
                    ClearLastMessage();
                }
            }
            return true;
        }

        /**
         * The same extraction as in LogFileVisitor: the first child's text, or an empty string.
         */
        private String getOptionContent(CHTMLElementNode node)
        {
            String option = "";
            CHTMLNode child = node.GetFirst();
            if (child != null && child instanceof CHTMLTextNode)
            {
                option = ((CHTMLTextNode) child).GetText();
            }
            return option;
        }
    }

    /**
     * Applies each recognised option element from an options file through the same setters the
     * command line uses, skipping any key recorded from the command line. Alias tags map onto the
     * main key: imgtype to imagetype, background to bg, foreground to fg and size to pointsize.
     * Errors are printed and cleared element by element, so one bad value does not stop the rest.
     */
    private class OptionsVisitor extends CVisitor
    {

        int optionsTagCount;

        OptionsVisitor()
        {
            optionsTagCount = 0;
        }

        public boolean DoElementNode(CHTMLElementNode node, CHTMLNode parent)
        {
            String[] localRefs = {
                ""
            };

            node.GetNameWithoutNamespace(localRefs);
            if (optionsTagCount < 2)
            {
                try
                {
                    if (localRefs[0].equalsIgnoreCase("options"))
                    {
                        optionsTagCount++;
                    }
                    else if (localRefs[0].equalsIgnoreCase("license"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("license") == null)
                            {
                                // The license is checked out again after SetLicense, which checks
                                // it back in, so licenseSrcFound is true for the required-license
                                // test.
                                SetLicense(getOptionContent(node));
                                checkOutLicense();
                            }
                        }
                        else
                        {
                            SetLicense(getOptionContent(node));
                            checkOutLicense();
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("inputdoc"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("inputdoc") == null)
                            {
                                SetInputDoc(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetInputDoc(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("verbosity"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("verbosity") == null)
                            {
                                SetVerbosity(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetVerbosity(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("outputdoc"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("outputdoc") == null)
                            {
                                SetOutputDoc(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetOutputDoc(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("outputtype"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("outputtype") == null)
                            {
                                SetOutputType(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetOutputType(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("imagefolder"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("imagefolder") == null)
                            {
                                SetImageFolder(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetImageFolder(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("imagename"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("imagename") == null)
                            {
                                SetImageName(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetImageName(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("imagetype"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("imagetype") == null)
                            {
                                SetImageType(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetImageType(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("imgtype"))
                    {
                        if (existingOptionsHT != null)
                        {
                            // imgtype is skipped when -imagetype was given; the command-line
                            // -imgtype alias is not recorded in the table, so it does not block
                            // the file.
                            if (existingOptionsHT.get("imagetype") == null)
                            {
                                SetImageType(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetImageType(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("background"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("bg") == null)
                            {
                                SetBackground(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetBackground(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("bg"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("bg") == null)
                            {
                                SetBackground(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetBackground(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("foreground"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("fg") == null)
                            {
                                SetForeground(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetForeground(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("fg"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("fg") == null)
                            {
                                SetForeground(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetForeground(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("pointsize"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("pointsize") == null)
                            {
                                // A padded value such as " 14 " fails Integer.parseInt and ends in
                                // a NumberFormatException, with pointsize left at the default 12.
                                SetPointSizeAsString(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetPointSizeAsString(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("size"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("pointsize") == null)
                            {
                                SetPointSizeAsString(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetPointSizeAsString(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("dpi"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("dpi") == null)
                            {
                                SetDPIAsString(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetDPIAsString(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("breakwidth"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("breakwidth") == null)
                            {
                                SetBreakWidthAsString(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetBreakWidthAsString(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("padding"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("padding") == null)
                            {
                                SetPaddingAsString(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetPaddingAsString(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("fontmapping"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("fontmapping") == null)
                            {
                                SetFontMapping(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetFontMapping(getOptionContent(node));
                        }
                    }
                    else if (localRefs[0].equalsIgnoreCase("fontmetrics"))
                    {
                        if (existingOptionsHT != null)
                        {
                            if (existingOptionsHT.get("fontmetrics") == null)
                            {
                                SetFontMetricsAsString(getOptionContent(node));
                            }
                        }
                        else
                        {
                            SetFontMetricsAsString(getOptionContent(node));
                        }
                    }
                }
                catch (NumberFormatException e)
                {
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
                catch (IllegalArgumentException e)
                {
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
                catch (LicenseException e)
                {
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
                catch (Exception e)
                {
                    ShowError(GetLastMessage());
                    ClearLastMessage();
                }
            }
            return true;
        }

        /**
         * Returns the first child's text, unchanged, or an empty string. An empty element such as
         * <dpi></dpi> gives "", and the setter then reports a missing value.
         */
        private String getOptionContent(CHTMLElementNode node)
        {
            String option = "";
            CHTMLNode child = node.GetFirst();
            if (child != null && child instanceof CHTMLTextNode)
            {
                option = ((CHTMLTextNode) child).GetText();
            }
            return option;
        }
    }

    /**
     * Prints the command-line help and the defaults to System.out. main calls it before any option
     * is read, so the text goes to the process's console stream.
     */
    private static void usage()
    {
        String indent = "   ";

        System.out.println("");
        System.out.println("Usage: DocumentComposer -license <filename | product_key> -inputdoc <filename>");
        System.out.println("[options]");
        System.out.println("");
        System.out.println(indent + "-license <filename | product_key>");
        System.out.println(indent + indent + "specifies the path and filename for the license file or a product key");
        System.out.println(indent + "-inputdoc <filename>");
        System.out.println(indent + indent + "specifies the path and file name for the document to be transformed");
        System.out.println("");
        System.out.println("options include:");
        System.out.println(indent + "-outputdoc <filename>");
        System.out.println(indent + indent + "specifies the path and file name for the transformed document");
        System.out.println(indent + "-outputtype <mathml | images>");
        System.out.println(indent + indent + "specifies whether to write out MathML or image tags");
        System.out.println(indent + "-imagefolder <dirpath>");
        System.out.println(indent + indent + "specifies the path to a directory that will contain the image files");
        System.out.println(indent + "-imagename <filename>");
        System.out.println(indent + indent + "specifies the base file name for the resulting images ");
        System.out.println(indent + indent + "(e.g. \"abc\" might result in \"abc1.gif\")");
        System.out.println(indent + "-imagetype <gif | png>");
        System.out.println(indent + indent + "specifies the format for the images");
        System.out.println(indent + "-antialiasingoff");
        System.out.println(indent + indent + "specifies whether we want to turn off the anti-aliasing for rendering");
        System.out.println(indent + "-pointsize <int>");
        System.out.println(indent + indent + "specifies the base font point size for the equations");
        System.out.println(indent + "-dpi <int>");
        System.out.println(indent + indent + "specifies the resolution of the resulting images in dots per inch");
        System.out.println(indent + "-bg <CSS color name | transparent | #rrggbb>");
        System.out.println(indent + indent + "specifies the background color for the equations");
        System.out.println(indent + "-fg <CSS color name | #rrggbb>");
        System.out.println(indent + indent + "specifies the foreground color for the equations");
        System.out.println(indent + "-breakwidth <int>");
        System.out.println(indent + indent + "specifies the width for line wrapping long equations");
        System.out.println(indent + "-padding <int>");
        System.out.println(indent + indent + "specifies the padding around the border of the equation images");
        System.out.println(indent + "-fontmetrics <true | false>");
        System.out.println(indent + indent + "specifies whether metrics data should be included in the transformed ");
        System.out.println(indent + indent + "document (it is false when outputtype is set to \"images\")");
        System.out.println(indent + "-fontmapping <filename>");
        System.out.println(indent + indent + "specifies the path and file name for the font mapping file");
        System.out.println(indent + "-logfile <filename>");
        System.out.println(indent + indent + "specifies the path and file name for a log file");
        System.out.println(indent + "-verbosity <mute | normal | debug>");
        System.out.println(indent + indent + "specifies what processing messages should be displayed");
        System.out.println(indent + "-readoptions <filename>");
        System.out.println(indent + indent + "specifies the path and file name of an XML file for reading in options ");
        System.out.println(indent + indent + "values");
        System.out.println(indent + "-saveoptions <filename>");
        System.out.println(indent + indent + "specifies the path and file name of an XML file for saving out options ");
        System.out.println(indent + indent + "values");
        System.out.println("");
        System.out.println(indent + "options default to:");
        System.out.println(indent + indent + "outputdoc = <inputdoc directory>/inputdoc filename + \"_out\" + ");
        System.out.println(indent + indent + indent + "inputdoc suffix");
        System.out.println(indent + indent + "outputtype = mathml");
        System.out.println(indent + indent + "imagefolder = <inputdoc directory>/inputdoc filename + \"_images\">");
        System.out.println(indent + indent + "imagename = inputdoc filename + sequence number + \".\" + imagetype");
        System.out.println(indent + indent + "imagetype = gif");
        System.out.println(indent + indent + "pointsize = 12");
        System.out.println(indent + indent + "dpi = 96");
        System.out.println(indent + indent + "bg = white");
        System.out.println(indent + indent + "fg = black");
        System.out.println(indent + indent + "breakwidth = 0");
        System.out.println(indent + indent + "padding = 0");
        System.out.println(indent + indent + "fontmetrics = true");
        System.out.println(indent + indent + "fontmapping = none");
        System.out.println(indent + indent + "logfile = none");
        System.out.println(indent + indent + "verbosity = normal");
        System.out.println(indent + indent + "readoptions = none");
        System.out.println(indent + indent + "saveoptions = none");
    }

    //Just a check out, it will not check it in.
    private void checkOutLicense()
    throws LicenseException, StringIndexOutOfBoundsException
    {
        // Decides whether license is a product key or a license file path, builds a LicenseSource
        // and asks for the status of the DocumentComposerForJava feature. On success the license
        // stays checked out, and checkInLicense must be called later to return it.
        if (!license.equals(null))
        {
            //0 = license file, 1 = product key
            int licenseSrc = 0;
            try
            {
                // A license longer than seven characters with '-' at indexes 7 and 14, such as
                // "ABCDEFG-HIJKLM-NOP", is read as a product key. A string of 8 to 14 characters
                // with '-' at index 7 makes charAt(14) throw StringIndexOutOfBoundsException,
                // which is rethrown to callers.
                if (license.length() > 7)
                {
                    if (license.charAt(7) == '-' && license.charAt(14) == '-')
                    {
                        licenseSrc = 1;
                    }
                    else
                    {
                        licenseSrc = 0;
                    }
                }
            }
            catch (StringIndexOutOfBoundsException e)
            {
                throw e;
            }
            // The product version information is set only when no product has been set yet.
            if (DSIProductInfo.getProduct() == -1)
            {
                DSIProductInfo.setVersionInfo(6, 0);
            }
            // A new LicenseSource replaces any earlier one, so checkInLicense returns the license
            // from the latest checkout.
            licenseSource = new LicenseSource(license, licenseSrc);
            int stat = licenseSource.getLicenseInstance().getLicenseStatus("DocumentComposerForJava");
            // Status 3 is the only result accepted. Status 2, status 0 and any other value clear
            // licenseSrcFound, store the message in errorString and throw LicenseException.
            switch (stat)
            {
                case 2:
                {
                    licenseSrcFound = false;
                    errorString = "The license for Document Composer for Java could not be checked out";
                    throw new LicenseException(errorString, 2);
                }
                case 3:
                {
                    licenseSrcFound = true;
                    return;
                }
                case 0:
                {
                    licenseSrcFound = false;
                    errorString = "The license for Document Composer for Java is invalid";
                    throw new LicenseException(errorString, 0);
                }
                default:
                {
                    licenseSrcFound = false;
                    errorString = "The license for Document Composer for Java has expired";
                    throw new LicenseException(errorString, 1);
                }
            }
        }
    }

    /**
     * Returns the license from the latest checkout and clears licenseSrcFound; it needs an earlier
     * checkOutLicense to have created licenseSource.
     */
    private void checkInLicense()
    {
        LicenseInterface lic = licenseSource.getLicenseInstance();
        if (lic != null)
        {
            lic.checkInLicense("DocumentComposerForJava");
        }
        licenseSrcFound = false;
    }

    public String GetBackground()
    {
        return bg;
    }

    /**
     * Accepts "transparent" or any value ColorDictionary resolves. A blank or unresolved value
     * stores white, records a message and throws IllegalArgumentException. Several setters below
     * follow this pattern of storing a fallback, recording a message and throwing, so after a
     * throw the field already holds the fallback.
     */
    public void SetBackground(String background)
    throws IllegalArgumentException
    {
        if (background.trim().equals(""))
        {
            bg = "white";
            IllegalArgumentException e = new IllegalArgumentException(
                    "No bg value provided. Will use white as the " +
                    "default background color.");
            AppendToLastMessage(e);
            throw e;
        }
        else
        {
            if (!background.equals("transparent") && ColorDictionary.resolveColor(background) == null)
            {
                bg = "white";
                IllegalArgumentException e = new IllegalArgumentException(
                        "\"" + background + "\" is not a valid bg argument. " +
                        "Will use white as the default background color.");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                bg = background;
            }
        }
    }

    public int GetBreakWidth()
    {
        return breakwidth;
    }

    /**
     * A negative width stores 0 and throws IllegalArgumentException; 0 and larger values are
     * stored as given.
     */
    public void SetBreakWidth(int breakWidth)
    throws IllegalArgumentException
    {
        if (breakWidth < 0)
        {
            breakwidth = 0;
            IllegalArgumentException e = new IllegalArgumentException(
                    "\"" + breakWidth + "\" is not a valid breakwidth argument. " +
                    "Will use default value of 0 instead.");
            AppendToLastMessage(e);
            throw e;
        }
        else
        {
            breakwidth = breakWidth;
        }
    }

    /**
     * Parses the text and passes it to SetBreakWidth. Blank text gives 0 and an
     * IllegalArgumentException. "abc" gives 0 and the parser's NumberFormatException after a
     * message is added. "-5" parses and reaches SetBreakWidth, whose exception already carries its
     * message and passes through unchanged.
     */
    private void SetBreakWidthAsString(String breakWidth)
    throws NumberFormatException, IllegalArgumentException
    {
        if (breakWidth.trim().equals(""))
        {
            breakwidth = 0;
            IllegalArgumentException e = new IllegalArgumentException(
                    "No breakwidth value provided. Will use default value of 0.");
            AppendToLastMessage(e);
            throw e;
        }
        try
        {
            SetBreakWidth(Integer.parseInt(breakWidth));
        }
        catch (NumberFormatException e)
        {
            breakwidth = 0;
            AppendToLastMessage("\"" + breakWidth + "\" is not a valid breakwidth argument. " +
                    "Will use default value of 0 instead.");
            throw e;
        }
        catch (IllegalArgumentException e)
        {
            throw e;
        }
    }

    public int GetDPI()
    {
        return dpi;
    }

    /**
     * Negative values fall back to 96. Zero is replaced by the screen resolution, or by 72 when
     * running headless, and still throws so the replacement is reported; for example, 0 on a 120
     * dpi screen stores 120.
     */
    public void SetDPI(int Dpi)
    throws IllegalArgumentException
    {
        if (Dpi < 0)
        {
            dpi = 96;
            IllegalArgumentException e = new IllegalArgumentException(
                    "\"" + Dpi + "\" is not a valid dpi argument. " +
                    "Will use default value of 96 instead.");
            AppendToLastMessage(e);
            throw e;
        }
        else if (Dpi == 0)
        {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            boolean headless = GraphicsUtilities.isHeadless();
              if (headless)
                dpi = 72;
              else
                dpi = toolkit.getScreenResolution();
            IllegalArgumentException e = new IllegalArgumentException(
                    "\"" + Dpi + "\" is not a valid dpi argument. " +
                    "Will use value of " + dpi + " instead.");
            AppendToLastMessage(e);
            throw e;
        }
        else
        {
            dpi = Dpi;
        }
    }

    /**
     * Uses the same parsing scheme as SetBreakWidthAsString, with 96 as the fallback for blank or
     * non-numeric text and SetDPI handling zero and negative numbers.
     */
    private void SetDPIAsString(String Dpi)
    throws NumberFormatException, IllegalArgumentException
    {
        if (Dpi.trim().equals(""))
        {
            dpi = 96;
            IllegalArgumentException e = new IllegalArgumentException(
                    "No dpi value provided. Will use default value of 96.");
            AppendToLastMessage(e);
            throw e;
        }
        try
        {
            SetDPI(Integer.parseInt(Dpi));
        }
        catch (NumberFormatException e)
        {
            dpi = 96;
            AppendToLastMessage("\"" + Dpi + "\" is not a valid dpi argument. " +
                    "Will use default value of 96 instead.");
            throw e;
        }
        catch (IllegalArgumentException e)
        {
            throw e;
        }
    }

    public String GetFontMapping()
    {
        return fontmapping;
    }

    /**
     * Returns null when no mapping is set; getImageWriter checks the path before calling this.
     */
    private File GetFontMappingAsFile()
    throws NullPointerException
    {
        if (!fontmapping.equals(""))
        {
            return new File(fontmapping);
        }
        return null;
    }

    /**
     * Accepts a path to an existing file. The name FontMapping.opt itself is accepted only if that
     * file exists. Any other missing path falls back to FontMapping.opt in the working directory
     * when that file exists, storing it and throwing to report the switch. A blank value clears
     * the mapping. In the other failure cases the previous value is kept, and every failure throws
     * IllegalArgumentException after adding its message.
     */
    public void SetFontMapping(String fontMapping)
    {
        if (fontMapping.trim().equals(""))
        {
            fontmapping = "";
            IllegalArgumentException e = new IllegalArgumentException(
                    "fontmapping value empty. Will not use a fontmapping " +
                    "file. Will use last valid font settings.");
            AppendToLastMessage(e);
            throw e;
        }
        else if (fontMapping.equals("FontMapping.opt"))
        {
            File fontMappingFile = new File(fontMapping);
            if (fontMappingFile.exists())
            {
                fontmapping = fontMapping;
            }
            else
            {
                IllegalArgumentException e = new IllegalArgumentException(
                        "\"FontMapping.opt\" does not exist. Will not use a fontmapping " +
                        "file. Will use last valid font settings.");
                AppendToLastMessage(e);
                throw e;
            }
        }
        else
        {
            //Get and check our fontMapping value.
            File fontMappingFile = new File(fontMapping);
            if (fontMappingFile.exists())
            {
                fontmapping = fontMapping;
            }
            else
            {
                File defaultFontMappingFile = new File("FontMapping.opt");
                if (defaultFontMappingFile.exists())
                {
                    fontmapping = "FontMapping.opt";
                    IllegalArgumentException e = new IllegalArgumentException(
                            "\"" + fontMappingFile + "\" is not an existing file. " +
                            "Will use \"" + defaultFontMappingFile + "\" as the fontmapping file.");
                    AppendToLastMessage(e);
                    throw e;
                }
                else
                {
                    IllegalArgumentException e = new IllegalArgumentException(
                            "\"" + fontMappingFile + "\" is not an existing file, and " +
                            "\"FontMapping.opt\" does not exist to use as a default. " +
                            "Will use last valid font settings.");
                    AppendToLastMessage(e);
                    throw e;
                }
            }
        }
    }

    public boolean IsFontMetricsEnabled()
    {
        return fontmetrics;
    }

    /**
     * Enabling is refused while outputtype is images in any case: the flag is forced to false and
     * IllegalArgumentException is thrown. Disabling is always accepted.
     */
    public void SetFontMetrics(boolean fontMetrics)
    throws IllegalArgumentException
    {
        if (fontMetrics)
        {
            if ("images".equalsIgnoreCase(outputtype))
            {
                fontmetrics = false;
                IllegalArgumentException e = new IllegalArgumentException(
                        "outputtype is set to \"images\". Will use false as the fontmetrics value.");
                AppendToLastMessage(e);
                throw e;
            }
            fontmetrics = true;
        }
        else if (!fontMetrics)
        {
            fontmetrics = false;
        }
    }

    /**
     * Only the exact lowercase strings "true" and "false" are taken as given. Any other text
     * stores a fallback and throws: false when outputtype is exactly "images", otherwise true. For
     * example, "yes" with mathml output stores true.
     */
    private void SetFontMetricsAsString(String fontMetrics)
    throws IllegalArgumentException
    {
        if (fontMetrics.equals("true"))
        {
            try
            {
                SetFontMetrics(true);
            }
            catch (IllegalArgumentException e)
            {
                throw e;
            }
        }
        else if (fontMetrics.equals("false"))
        {
            fontmetrics = false;
        }
        else
        {
            //Blank or invalid value: fall back to a default based on outputtype
            if (outputtype.equals("images"))
            {
                fontmetrics = false;
            }
            else
            {
                fontmetrics = true;
            }
            // A blank value overrides the outputtype-based fallback with false.
            if (fontMetrics.trim().equals(""))
            {
                fontmetrics = false;
                IllegalArgumentException e = new IllegalArgumentException(
                        "No fontmetrics value provided. Will use " + fontmetrics + " as the fontmetrics value.");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                IllegalArgumentException e = new IllegalArgumentException(
                        "\"" + fontMetrics + "\" is not a valid fontmetrics " +
                        "argument. Will use " + fontmetrics + " as the fontmetrics value.");
                AppendToLastMessage(e);
                throw e;
            }
        }
    }

    public String GetForeground()
    {
        return fg;
    }

    /**
     * Works like SetBackground but has no transparent option; a blank or unresolved value stores
     * black.
     */
    public void SetForeground(String foreground)
    throws IllegalArgumentException
    {
        if (foreground.trim().equals(""))
        {
            fg = "black";
            IllegalArgumentException e = new IllegalArgumentException(
                    "No fg value provided. Will use black as the " +
                    "default foreground color.");
            AppendToLastMessage(e);
            throw e;
        }
        else
        {
            if (ColorDictionary.resolveColor(foreground) == null)
            {
                fg = "black";
                IllegalArgumentException e = new IllegalArgumentException(
                        "\"" + foreground + "\" is not a valid fg argument. " +
                        "Will use black as the default foreground color.");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                fg = foreground;
            }
        }
    }

    public String GetImageFolder()
    {
        return imagefolder;
    }

    /**
     * Returns null when no folder is set; processCommandlineArgs uses that to decide whether to
     * apply the default folder, and createImage uses it to skip creating a folder.
     */
    private File GetImageFolderAsFile()
    {
        if (!imagefolder.equals(""))
        {
            return new File(imagefolder);
        }
        return null;
    }

    /**
     * A blank value stores the default folder derived from inputdoc and still throws to report it;
     * without an inputdoc nothing is stored. A value with a rejected character is handled the same
     * way: "out*" with inputdoc "paper.html" stores "paper_images".
     */
    public void SetImageFolder(String imageFolder)
    throws IllegalArgumentException
    {
        //Check to see if imageFolder is blank.
        if (imageFolder.trim().equals(""))
        {
            if (!inputdoc.equals(""))
            {
                SetDefaultFolder(GetInputDocAsFile(), "_images", false, false);
                IllegalArgumentException e = new IllegalArgumentException(
                        "No imagefolder value provided. Will use \"" + imagefolder + "\" " +
                        "as the name of the image folder.");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                IllegalArgumentException e = new IllegalArgumentException(
                        "No imagefolder value provided. Cannot set default " +
                        "without a valid inputdoc value.");
                AppendToLastMessage(e);
                throw e;
            }
        }
        //Only * ? " < > | are rejected; path and drive characters are left to the system.
        else if (imageFolder.indexOf("*") >= 0 || imageFolder.indexOf("?") >= 0 || imageFolder.indexOf("\"") >= 0 || imageFolder.indexOf("<") >= 0 || imageFolder.indexOf(">") >= 0 || imageFolder.indexOf("|") >= 0)
        {
            if (!inputdoc.equals(""))
            {
                SetDefaultFolder(GetInputDocAsFile(), "_images", false, false);
                IllegalArgumentException e = new IllegalArgumentException(
                        "A directory path cannot contain any of the following characters:\n" +
                        " \t * ? \" < > |\nWill use \"" + imagefolder + "\" as the name of the image folder.");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                IllegalArgumentException e = new IllegalArgumentException(
                        "A directory path cannot contain any of the following characters:\n" +
                        " \t * ? \" < > |\nCannot set default without a valid inputdoc value.");
                AppendToLastMessage(e);
                throw e;
            }
        }
        else
        {
            imagefolder = imageFolder;
        }
    }

    public String GetImageName()
    {
        return imagename;
    }

    /**
     * Blank values, or values containing path or wildcard characters, fall back to the inputdoc
     * base name. For example, "figs/eq" with inputdoc "paper.html" stores "paper" and throws.
     * Without an inputdoc the field keeps its previous value.
     */
    public void SetImageName(String imageName)
    throws IllegalArgumentException
    {
        if (imageName.trim().equals(""))
        {
            if (!inputdoc.equals(""))
            {
                String defaultName = GetInputDocAsFile().getName();
                int extensionIndex = defaultName.lastIndexOf('.');
                if (extensionIndex >= 0)
                {
                    defaultName = defaultName.substring(0, extensionIndex);
                }
                imagename = setExtension(defaultName, null);
                IllegalArgumentException e = new IllegalArgumentException(
                        "No imagename value provided. Will use \"" + imagename + "\" " +
                        "as the default image name.");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                IllegalArgumentException e = new IllegalArgumentException(
                        "No imagename value provided. Cannot set default " +
                        "without a valid inputdoc value.");
                AppendToLastMessage(e);
                throw e;
            }

        }
        else if (imageName.indexOf("?") >= 0 || imageName.indexOf("\\") >= 0 || imageName.indexOf("/") >= 0 || imageName.indexOf(":") >= 0 || imageName.indexOf("*") >= 0 || imageName.indexOf("?") >= 0 || imageName.indexOf("\"") >= 0 || imageName.indexOf("<") >= 0 || imageName.indexOf(">") >= 0 || imageName.indexOf("|") >= 0)
        {
            if (!inputdoc.equals(""))
            {
                String defaultName = GetInputDocAsFile().getName();
                int extensionIndex = defaultName.lastIndexOf('.');
                if (extensionIndex >= 0)
                {
                    defaultName = defaultName.substring(0, extensionIndex);
                }
                defaultName = setExtension(defaultName, null);
                imagename = defaultName;
                IllegalArgumentException e = new IllegalArgumentException(
                        "A file name cannot contain any of the following characters:\n" +
                        " \t \\ / : * ? \" < > |\nWill use \"" + imagename + "\" as the default image name." +
                        "");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                IllegalArgumentException e = new IllegalArgumentException(
                        "A file name cannot contain any of the following characters:\n" +
                        " \t \\ / : * ? \" < > |\nCannot set default without a valid inputdoc value.");
                AppendToLastMessage(e);
                throw e;
            }
        }
        else
        {
            imagename = imageName;
        }
    }

    public String GetImageType()
    {
        return imagetype;
    }

    /**
     * gif and png are accepted in any case and stored as given, so "PNG" produces files ending in
     * ".PNG"; anything else stores gif and throws.
     */
    public void SetImageType(String imageType)
    throws IllegalArgumentException
    {
        if ("gif".equalsIgnoreCase(imageType) || "png".equalsIgnoreCase(imageType))
        {
            imagetype = imageType;
        }
        else
        {
            if (imageType.trim().equals(""))
            {
                imagetype = "gif";
                IllegalArgumentException e = new IllegalArgumentException(
                        "No imagetype value provided. Will generate image as a gif file.");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                imagetype = "gif";
                IllegalArgumentException e = new IllegalArgumentException(
                        "\"" + imageType + "\" is not a valid imagetype argument. " +
                        "Will generate image as a gif file.");
                AppendToLastMessage(e);
                throw e;
            }
        }
    }

    public String GetInputDoc()
    {
        return inputdoc;
    }

    /**
     * Unlike the other AsFile getters, this throws instead of returning null when inputdoc is
     * empty.
     */
    private File GetInputDocAsFile()
    throws IllegalArgumentException
    {
        if (!inputdoc.equals(""))
        {
            return new File(inputdoc);
        }
        IllegalArgumentException e = new IllegalArgumentException("No inputdoc provided.");
        AppendToLastMessage(e);
        throw e;
    }

    /**
     * Clears inputFileFound first, so the flag reflects only this call. An empty string changes
     * nothing else and throws nothing; a missing file throws and keeps the previous inputdoc.
     */
    public void SetInputDoc(String inputDoc)
    throws IllegalArgumentException
    {
        inputFileFound = false;
        //Check to see if the file exists.
        if (!inputDoc.equals(""))
        {
            File inputDocFile = new File(inputDoc);
            if (!inputDocFile.exists())
            {
                IllegalArgumentException e = new IllegalArgumentException("\"" + inputDocFile + "\" is not an existing file.");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                inputdoc = inputDoc;
                inputFileFound = true;
            }
        }
    }

    public String GetLicense()
    {
        return license;
    }

    /**
     * Stores the value, then checks the license out and straight back in to validate it, so on
     * success licenseSrcFound ends up false. Failures are added to lastMessage and rethrown, and
     * the rejected value stays in license.
     */
    public void SetLicense(String lic)
    throws LicenseException, StringIndexOutOfBoundsException
    {
        license = lic;
        try
        {
            checkOutLicense();
            checkInLicense();
        }
        catch (StringIndexOutOfBoundsException e)
        {
            AppendToLastMessage(e);
            throw e;
        }
        catch (LicenseException e)
        {
            AppendToLastMessage(e);
            throw e;
        }
    }

    /**
     * Returns an empty string when no log file is set; main and writeXML test for that.
     */
    public String GetLogFile()
    {
        if (logfile != null)
        {
            return logfile.getPath();
        }
        else
        {
            return "";
        }
    }

    /**
     * A non-empty name opens the file, truncating it, and redirects both console streams to it
     * unless muted. If the file cannot be opened, the message is only recorded, not thrown, and
     * logfile still names the file. An empty name restores the console streams unless muted, and
     * throws.
     */
    public void SetLogFile(String logFile)
    throws IllegalArgumentException
    {
        //If no logfile entered, we will write to System.err
        if (!(logFile.equals("")))
        {
            try
            {
                logfile = new File(logFile);
                openLogFile(logfile);
            }
            catch (FileNotFoundException e)
            {
                AppendToLastMessage(e);
            }
        }
        else
        {
            logfile = null;
            //use this value to check what method of logging we will use.
            if (!verbosity.equals("mute"))
            {
                System.setErr(originalSystemErr);
                System.setOut(originalSystemOut);
            }
            IllegalArgumentException e = new IllegalArgumentException("logfile value empty. Will use StdErr.");
            AppendToLastMessage(e);
            throw e;
        }
    }

    public String GetOutputDoc()
    {
        return outputdoc;
    }

    /**
     * Returns null when outputdoc is empty, which makes processCommandlineArgs apply the default.
     */
    private File GetOutputDocAsFile()
    {
        if (!outputdoc.equals(""))
        {
            return new File(outputdoc);
        }
        return null;
    }

    /**
     * Blank or rejected values fall back to the input name with "_out" when inputdoc is set, for
     * example "paper_out.html", and throw; without an inputdoc nothing is stored.
     */
    public void SetOutputDoc(String outputDoc)
    throws IllegalArgumentException
    {
        //Make sure that something valid has been entered for outputdoc
        //Check to see if the string is all blanks.
        if (outputDoc.trim().equals(""))
        {
            if (!inputdoc.equals(""))
            {
                outputdoc = AppendToFileName(GetInputDocAsFile(), "_out", true, false).getName();
                IllegalArgumentException e = new IllegalArgumentException(
                        "No outputdoc value provided. Will use \"" + outputdoc + "\" " +
                        "as the outputdoc value.");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                IllegalArgumentException e = new IllegalArgumentException(
                        "No outputdoc value provided. Cannot set default without a valid inputdoc value.");
                AppendToLastMessage(e);
                throw e;
            }
        }
        //Only * ? " < > | are rejected; path and drive characters are left to the system.
        else if (outputDoc.indexOf("*") >= 0 || outputDoc.indexOf("?") >= 0 || outputDoc.indexOf("\"") >= 0 || outputDoc.indexOf("<") >= 0 || outputDoc.indexOf(">") >= 0 || outputDoc.indexOf("|") >= 0)
        {
            if (!inputdoc.equals(""))
            {
                outputdoc = AppendToFileName(GetInputDocAsFile(), "_out", true, false).getName();
                IllegalArgumentException e = new IllegalArgumentException(
                        "outputdoc cannot contain any of the following characters:\n" +
                        " \t * ? \" < > |\nWill use \"" + outputdoc + "\" as the outputdoc value.");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                IllegalArgumentException e = new IllegalArgumentException(
                        "outputdoc cannot contain any of the following characters:\n" +
                        " \t * ? \" < > |\nCannot set default without a valid inputdoc value.");
                AppendToLastMessage(e);
                throw e;
            }
        }
        else
        {
            outputdoc = outputDoc;
        }
    }

    public String GetOutputType()
    {
        return outputtype;
    }

    /**
     * mathml and images are accepted in any case and stored as given; images also turns
     * fontmetrics off without an error. An empty string or any other text stores mathml and
     * throws, and a string of spaces is reported as invalid rather than as missing.
     */
    public void SetOutputType(String outputType)
    throws IllegalArgumentException
    {
        if ("mathml".equalsIgnoreCase(outputType) || "images".equalsIgnoreCase(outputType))
        {
            outputtype = outputType;
            if ("images".equalsIgnoreCase(outputtype) && fontmetrics)
            {
                fontmetrics = false;
            }
        }
        else
        {
            if (outputType.equals(""))
            {
                outputtype = "mathml";
                IllegalArgumentException e = new IllegalArgumentException(
                        "No outputtype value provided. Will use default value of \"mathml\".");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                outputtype = "mathml";
                IllegalArgumentException e = new IllegalArgumentException(
                        "\"" + outputType + "\" is not a valid outputtype argument. " +
                        "Will use default value of \"mathml\" instead.");
                AppendToLastMessage(e);
                throw e;
            }
        }
    }

    public int GetPadding()
    {
        return padding;
    }

    /**
     * A negative padding stores 0 and throws; 0 and larger values are passed to createImage as
     * given.
     */
    public void SetPadding(int Padding)
    throws IllegalArgumentException
    {
        if (Padding < 0)
        {
            padding = 0;
            IllegalArgumentException e = new IllegalArgumentException(
                    "\"" + Padding + "\" is not a valid padding argument. " +
                    "Will use default value of 0 instead.");
            AppendToLastMessage(e);
            throw e;
        }
        else
        {
            padding = Padding;
        }
    }

    /**
     * Uses the same parsing scheme as SetBreakWidthAsString, with 0 as the fallback for blank or
     * non-numeric text.
     */
    private void SetPaddingAsString(String Padding)
    throws NumberFormatException, IllegalArgumentException
    {
        if (Padding.trim().equals(""))
        {
            padding = 0;
            IllegalArgumentException e = new IllegalArgumentException(
                    "No padding value provided. Will use default value of 0.");
            AppendToLastMessage(e);
            throw e;
        }
        try
        {
            SetPadding(Integer.parseInt(Padding));
        }
        catch (NumberFormatException e)
        {
            padding = 0;
            AppendToLastMessage("\"" + Padding + "\" is not a valid padding argument. " +
                    "Will use default value of 0 instead.");
            throw e;
        }
        catch (IllegalArgumentException e)
        {
            throw e;
        }
    }

    public int GetPointSize()
    {
        return pointsize;
    }

    /**
     * Zero and negative sizes store 12 and throw; a positive size is later scaled by dpi in
     * createImage.
     */
    public void SetPointSize(int pointsize)
    throws IllegalArgumentException
    {
        if (pointsize <= 0)
        {
            this.pointsize = 12;
            IllegalArgumentException e = new IllegalArgumentException(
                    "\"" + pointsize + "\" is not a valid pointsize argument. " +
                    "Will use default value of 12 instead.");
            AppendToLastMessage(e);
            throw e;
        }
        else
        {
            this.pointsize = pointsize;
        }
    }

    /**
     * Uses the same parsing scheme as SetBreakWidthAsString, with 12 as the fallback for blank or
     * non-numeric text.
     */
    private void SetPointSizeAsString(String pointsize)
    throws NumberFormatException, IllegalArgumentException
    {
        if (pointsize.trim().equals(""))
        {
            this.pointsize = 12;
            IllegalArgumentException e = new IllegalArgumentException(
                    "No pointsize value provided. Will use default value of 12.");
            AppendToLastMessage(e);
            throw e;
        }
        try
        {
            SetPointSize(Integer.parseInt(pointsize));
        }
        catch (NumberFormatException e)
        {
            this.pointsize = 12;
            AppendToLastMessage("\"" + pointsize + "\" is not a valid pointsize argument. " +
                    "Will use default value of 12 instead.");
            throw e;
        }
        catch (IllegalArgumentException e)
        {
            throw e;
        }
    }

    public String GetVerbosity()
    {
        return verbosity;
    }

    /**
     * Starts from normal, so any rejected value ends as normal. mute sends both console streams to
     * an in-memory buffer that nothing reads. normal, debug, blank and invalid values send the
     * streams back to the console, or reopen the log file in append mode so earlier log lines are
     * kept. Blank and invalid values then throw.
     */
    public void SetVerbosity(String Verbosity)
    throws IllegalArgumentException
    {
        verbosity = "normal";
        if (Verbosity.equals("mute"))
        {
            verbosity = Verbosity;
            ByteArrayOutputStream muteStream = new ByteArrayOutputStream();
            PrintStream out = new PrintStream(muteStream, true);
            System.setErr(out);
            System.setOut(out);
        }
        else if (Verbosity.equals("normal") || Verbosity.equals("debug"))
        {
            verbosity = Verbosity;
            if (logfile == null)
            {
                System.setErr(originalSystemErr);
                System.setOut(originalSystemOut);
            }
            else
            {
                try
                {
                    BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(logfile, true));
                    PrintStream out = new PrintStream(buf, true);
                    System.setErr(out);
                    System.setOut(out);
                    // The previous log stream is closed and replaced by the new append-mode stream
                    // on the same file.
                    closeLogStream();
                    logStream = out;
                }
                catch (FileNotFoundException e)
                {
                    AppendToLastMessage(e);
                }
            }
        }
        else
        {
            if (Verbosity.trim().equals(""))
            {
                if (logfile == null)
                {
                    System.setErr(originalSystemErr);
                    System.setOut(originalSystemOut);
                }
                else
                {
                    try
                    {
                        BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(logfile, true));
                        PrintStream out = new PrintStream(buf, true);
                        System.setErr(out);
                        System.setOut(out);
                        closeLogStream();
                        logStream = out;
                    }
                    catch (FileNotFoundException e)
                    {
                        AppendToLastMessage(e);
                    }
                }
                IllegalArgumentException e = new IllegalArgumentException(
                        "No verbosity value provided. Will use \"" + verbosity + "\" " +
                        "as the default verbosity value.");
                AppendToLastMessage(e);
                throw e;
            }
            else
            {
                if (logfile == null)
                {
                    System.setErr(originalSystemErr);
                    System.setOut(originalSystemOut);
                }
                else
                {
                    try
                    {
                        BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(logfile, true));
                        PrintStream out = new PrintStream(buf, true);
                        System.setErr(out);
                        System.setOut(out);
                        closeLogStream();
                        logStream = out;
                    }
                    catch (FileNotFoundException e)
                    {
                        AppendToLastMessage(e);
                    }
                }
                IllegalArgumentException e = new IllegalArgumentException(
                        "\"" + Verbosity + "\" is not a valid verbosity argument. " +
                        "Will use \"" + verbosity + "\" as the default verbosity value.");
                AppendToLastMessage(e);
                throw e;
            }
        }
    }

    /**
     * An empty name does nothing, and a missing file throws IllegalArgumentException. Otherwise
     * the name is recorded for displayOptions and the file is applied by readXML.
     */
    public void ReadOptions(String readOptions)
    throws Exception
    {
        if (!(readOptions.equals("")))
        {
            readOptionsFile = new File(readOptions);
            if (readOptionsFile.exists())
            {
                readoptions = readOptions;
                readXML(readOptionsFile);
            }
            else
            {
                IllegalArgumentException e = new IllegalArgumentException("\"" + readOptionsFile + "\"" + " is not an existing file.");
                AppendToLastMessage(e);
                throw e;
            }
        }
    }

    /**
     * An empty name does nothing. writeXML reports its own write errors, so any exception caught
     * here comes from elsewhere, and it is recorded and rethrown.
     */
    public void SaveOptions(String saveOptions)
    throws Exception
    {
        if (!(saveOptions.equals("")))
        {
            try
            {
                saveOptionsFile = new File(saveOptions);
                saveoptions = saveOptions;
                writeXML(saveOptionsFile);
            }
            catch (Exception e)
            {
                AppendToLastMessage(e);
                throw e;
            }
        }
    }

    /**
     * Returns the single ImageWriter, creating it on first use. Each call also sets FontBroker's
     * mapping file when a mapping path is set and that file exists, so the mapping is in place
     * before the next render.
     */
    private ImageWriter getImageWriter()
    {
        if (myImageWriter == null)
        {
            myImageWriter = new ImageWriter();
        }
        if ((fontmapping != "") && GetFontMappingAsFile().exists())
        {
          FontBroker.setFontMappingFile(fontmapping);
          FontBroker.setFontModel(2);
        }
        return myImageWriter;
    }
}

/*
 * Renders MathML to a GIF or PNG file, an in-memory AWT image or a caller's Graphics through an
 * ImageWriter, after checking out a named license that is checked back in once the work is done.
 * From the command line, main builds one instance, processCommandlineArgs applies the options in
 * passes of fixed order, and GenerateImageFile then writes the image; API callers use the public
 * setters and generate methods directly. Options live in instance fields that the setters validate
 * and getImageWriter copies into the writer on each use. Most setters that reject input restore a
 * default, add a line to lastMessage and throw, leaving the caller to print the message with
 * ShowError and clear it. An XML options file is read through three visitors and can be written
 * back with the final values, while existingOptionsHT keeps file values from replacing options
 * named on the command line.
 */
package com.telberen.mathflow.sdk.composer;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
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
import welmefen.parser.html.RStatus;
import welmefen.util.DSIProductInfo;
import welmefen.util.GraphicsUtilities;

/**
 * One instance holds one set of options, and the field defaults match those printed by usage.
 * Rendering, license and stream redirection state are all per instance, except errorString and the
 * FontBroker settings, which are static.
 */
public class EquationComposer implements LicenseConstants
{
	/**
	 * Set by ReadOptions and SaveOptions before the file is read or written.
	 */
	private File readOptionsFile = null;
	private File saveOptionsFile = null;
	/**
	 * Captured when the instance is created, before any redirection, so that SetLogFile and
	 * SetVerbosity can switch back to the console after output was sent to a log file or
	 * discarded.
	 */
	private PrintStream originalSystemErr = System.err;
	private PrintStream originalSystemOut = System.out;
	// the stream currently open on the log file, if any
	private PrintStream logStream = null;
	/**
	 * Newline-separated messages built up by the setters and generate methods; nothing is added
	 * while verbosity is "mute". Callers print it with ShowError and then reset it with
	 * ClearLastMessage.
	 */
	private String lastMessage = "";
	/**
	 * True only after checkOutLicense has seen the checked-out status; checkInLicense sets it back
	 * to false.
	 */
	private boolean licenseSrcFound = false;
	/**
	 * True once SetMathML or LoadMathML has stored non-empty MathML; the generate methods refuse
	 * to render without it.
	 */
	private boolean mathMLFound = false;
	/**
	 * Keys are the lower-cased names of options present on the command line, and only their
	 * presence is tested. The table stays null when the class is used through the API, and the
	 * visitors then apply every option found in a file.
	 */
	private Hashtable existingOptionsHT;
	/**
	 * Static, so the last license error text is shared by all instances.
	 */
	private static String errorString = "";
	private LicenseSource licenseSource;
	/**
	 * Created on first use by getImageWriter; until then the dimension getters return -1.
	 */
	private ImageWriter myImageWriter;

	private String license = "";
	private String mathml = "";
	private String mathmlfile = "";
	private String imagefolder = "";
	private String imagename = "img";
	private String imagetype = "gif";
	/**
	 * Point size and resolution are kept apart and turned into a pixel size only in
	 * getImageWriter.
	 */
	private int pointsize = 12;
	private int dpi = 96;
	private String bg = "white";
	private String fg = "black";
	private int breakwidth = 0;
	private int padding = 0;
	private String fontmapping = "";
	/**
	 * Null means no log file, and GetLogFile then returns an empty string.
	 */
	private File logfile = null;
	/**
	 * One of "mute", "normal" or "debug"; SetVerbosity stores "normal" for any other value.
	 */
	private String verbosity = "normal";
	private String readoptions = "";
	private String saveoptions = "";


	public static void main (String[] args)
	{
		// With no arguments only the usage text is printed and the process ends with status 0.
		if ( args.length < 1) {
			usage();
			System.exit(0);
		}

		// processCommandlineArgs itself exits with status 1 when no license or no MathML was
		// accepted, so rendering below is reached only when both are present.
		EquationComposer equationComposer = new EquationComposer();
		equationComposer.processCommandlineArgs(args);

		// Both catches print and clear the messages already recorded by GenerateImageFile; only
		// its message text reaches the user, not the exception.
		try {
			equationComposer.GenerateImageFile();
		} catch (LicenseException e) {
			equationComposer.ShowError(equationComposer.GetLastMessage());
			equationComposer.ClearLastMessage();
		} catch (Exception e) {
			// other exception
			equationComposer.ShowError(equationComposer.GetLastMessage());
			equationComposer.ClearLastMessage();
		}

		// Prints what is left after a run that did not throw, such as the success line added by
		// GenerateImageFile.
		equationComposer.ShowError(equationComposer.GetLastMessage());
		equationComposer.ClearLastMessage();

		// closeLogFile runs only when a log file was set, since it closes whatever System.err is
		// at that point.
		if ( !equationComposer.GetLogFile().equals("") ) {
			equationComposer.closeLogFile();
		}

		// The exit status is 0 here even when rendering failed above.
		System.exit(0);
	}

	/**
	 * Each option group gets its own pass over the arguments, so options take effect in a fixed
	 * order whatever their position: message options first so later messages reach the chosen
	 * stream, then the license, the MathML sources, the options file and finally the remaining
	 * options. The value of an option is always the argument that follows it, whatever that
	 * argument looks like.
	 */
	private void processCommandlineArgs(String[] args)
	{
		String readoptionsFileString = "";
		// argList_len is taken before the empty sentinel is added, so no loop ever treats the
		// sentinel as an option, while argList.get(i+1) stays in range for the last argument.
		LinkedList argList = new LinkedList(Arrays.asList(args));
		int argList_len = argList.size();
		// an option given last, without its value, reads an empty value
		argList.add("");
		String arg;

		// Create hash table of command-line arguments used (will be used later to determine if certain options we use below have been set)
		existingOptionsHT = new Hashtable();
		// Records which options appear, so the visitors skip those options in an options file.
		// Aliases such as -background, -size and -imgtype are not recorded; their values are
		// applied by the last pass, which runs after the file was read, so they still replace the
		// file's values.
		for (int i = 0; i < argList_len ; i++) {
			arg = String.valueOf(argList.get(i));
			// An empty argument is skipped because substring(1) on it would throw.
			if (!arg.equals("")) {
				// remove the option prefix character AND convert to lowercase
				String key = arg.substring(1).toLowerCase();

				// A prefix of '-' or '/' is accepted and names compare case-insensitively, so
				// "/DPI" gives the key "dpi".
				if (   ( IsCmdLinePrefix(arg) && key.equals("license") )
				    || ( IsCmdLinePrefix(arg) && key.equals("mathml") )
				    || ( IsCmdLinePrefix(arg) && key.equals("mathmlfile") )
				    || ( IsCmdLinePrefix(arg) && key.equals("imagefolder") )
				    || ( IsCmdLinePrefix(arg) && key.equals("imagename") )
				    || ( IsCmdLinePrefix(arg) && key.equals("imagetype") )
				    || ( IsCmdLinePrefix(arg) && key.equals("pointsize") )
				    || ( IsCmdLinePrefix(arg) && key.equals("dpi") )
				    || ( IsCmdLinePrefix(arg) && key.equals("bg") )
				    || ( IsCmdLinePrefix(arg) && key.equals("fg") )
				    || ( IsCmdLinePrefix(arg) && key.equals("breakwidth") )
				    || ( IsCmdLinePrefix(arg) && key.equals("padding") )
				    || ( IsCmdLinePrefix(arg) && key.equals("fontmapping") )
				    || ( IsCmdLinePrefix(arg) && key.equals("logfile") )
				    || ( IsCmdLinePrefix(arg) && key.equals("verbosity") )
				) {
					existingOptionsHT.put(key, "true");
				}
			}
		}// end of for loop

		// handle verbosity and find the readoptions file first
		for (int i = 0; i < argList_len ; i++) {
			arg = String.valueOf(argList.get(i));
			if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("verbosity") ) {
				// next arg should be the level of verbosity
				try {
					// The value is always read from the next argument; after the last argument
					// this is the empty sentinel.
					SetVerbosity( String.valueOf( argList.get(i+1) ) );
				} catch ( IllegalArgumentException e) {
					ClearLastMessage();
				}
			} else if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("readoptions") ) {
				// get readoptions and determine if we need to pull verbosity or logfile values
				readoptionsFileString = String.valueOf( argList.get(i+1) );
			}
		}
		// A verbosity or logfile given only in the options file must take effect before the
		// license and MathML messages appear, so those two values are read from the file ahead of
		// its other options.
		if ( !readoptionsFileString.equals("") ) {
			// look at the file to see if there's a verbosity or logfile value
			if ( (existingOptionsHT.get("verbosity") == null) || (existingOptionsHT.get("logfile") == null) ) {
				File readoptionsFile = new File( readoptionsFileString );
				if ( readoptionsFile.exists() ) {
					// get the verbosity and logfile values that were not given on the command line
					determineMessageOptions( readoptionsFile );
				}
			}
		}
		// next do logfile of all command-line arguments
		for (int i = 0; i < argList_len ; i++) {
			arg = String.valueOf(argList.get(i));
			if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("logfile") ) {
				// next arg should be the path for the logfile
				try {
					// SetLogFile throws only for an empty value; a file that cannot be opened is
					// recorded in lastMessage instead.
					SetLogFile( String.valueOf( argList.get(i+1) ) );
				} catch ( IllegalArgumentException e ) {
					ShowError(GetLastMessage());
					ClearLastMessage();
				}
			}
		}

		// handle license
		for (int i = 0; i < argList_len ; i++) {
			arg = String.valueOf(argList.get(i));
			if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("license") ) {
				// next arg should be the path for the license file
				try {
					SetLicense( String.valueOf( argList.get(i+1) ) );
					checkOutLicense();
				} catch (LicenseException le) {
					ShowError(GetLastMessage());
					ClearLastMessage();
				} catch ( StringIndexOutOfBoundsException sioobe) {
					ShowError(GetLastMessage());
					ClearLastMessage();
				}
			}
		}
		// next do mathmlfile of all command-line arguments
		for (int i = 0; i < argList_len ; i++) {
			arg = String.valueOf(argList.get(i));
			if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("mathmlfile") ) {
				// next arg should be the path for the mathml file
				try {
					LoadMathML( String.valueOf( argList.get(i+1) ) );
				} catch ( IOException ioe ) {
					ShowError(GetLastMessage());
					ClearLastMessage();
				} catch ( IllegalArgumentException iae ) {
					ShowError(GetLastMessage());
					ClearLastMessage();
				}
			}
		}
		// LoadMathML clears mathMLFound before loading, so a file that could not be loaded falls
		// back to -mathml here.
		if (!mathMLFound) {
			// handle mathml next of all command-line arguments (i.e., we didn't find a -mathmlfile argument)
			for (int i = 0; i < argList_len ; i++) {
				arg = String.valueOf(argList.get(i));
				if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("mathml") ) {
					// next arg should be the mathml
					try {
						SetMathML( String.valueOf( argList.get(i+1) ) );
					} catch ( IllegalArgumentException iae ) {
						ShowError(GetLastMessage());
						ClearLastMessage();
					}
				}
			}
		}
		// next do readoptions of all command-line arguments
		for (int i = 0; i < argList_len ; i++) {
			arg = String.valueOf(argList.get(i));
			if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("readoptions") ) {
				// next arg should be the path for the readoptions file
				try {
					ReadOptions( String.valueOf( argList.get(i+1) ) );
				} catch ( Exception e ) {
					ShowError(GetLastMessage());
					ClearLastMessage();
				}
			}
		}
		// next handle verbosity and the remaining options of all command-line arguments
		for (int i = 0; i < argList_len ; i++) {
			arg = String.valueOf(argList.get(i));
			try {
				if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("verbosity") ) {
					// next arg should be the level of verbosity
					SetVerbosity( String.valueOf( argList.get(i+1) ) );
				} else if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("imagefolder") ) {
					// next arg should be the path for the image
					SetImageFolder( String.valueOf( argList.get(i+1) ) );
				} else if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("imagename") ) {
					// next arg should be the name of the image
					SetImageName( String.valueOf( argList.get(i+1) ) );
				} else if ( IsCmdLinePrefix(arg) && (arg.substring(1).toLowerCase().equals("imagetype") || arg.substring(1).toLowerCase().equals("imgtype")) ) {
					// next arg should be the type of image
					SetImageType( String.valueOf( argList.get(i+1) ) );
				} else if ( IsCmdLinePrefix(arg) && (arg.substring(1).toLowerCase().equals("bg") || arg.substring(1).toLowerCase().equals("background")) ) {
					// next arg should be the background color
					SetBackground( String.valueOf( argList.get(i+1) ) );
				} else if ( IsCmdLinePrefix(arg) && (arg.substring(1).toLowerCase().equals("fg") || arg.substring(1).toLowerCase().equals("foreground")) ) {
					// next arg should be the foreground color
					SetForeground( String.valueOf( argList.get(i+1) ) );
				} else if ( IsCmdLinePrefix(arg) && (arg.substring(1).toLowerCase().equals("pointsize") || arg.substring(1).toLowerCase().equals("size")) ) {
					// next arg should be the point size
					SetPointSizeAsString( String.valueOf( argList.get(i+1) ) );
				} else if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("dpi") ) {
					// next arg should be the dpi
					SetDPIAsString( String.valueOf( argList.get(i+1) ) );
				} else if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("breakwidth") ) {
					// next arg should be the break width
					SetBreakWidthAsString( String.valueOf( argList.get(i+1) ) );
				} else if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("padding") ) {
					// next arg should be the padding width
					SetPaddingAsString( String.valueOf( argList.get(i+1) ) );
				} else if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("fontmapping") ) {
					// next arg should be the font mapping file
					SetFontMapping( String.valueOf( argList.get(i+1) ) );
				} else if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("antialiasingoff") ) {
					// turn off font antialiasing
					FontBroker.setAntialiasingEnabled(false);
				}
			} catch (NumberFormatException nfe) {
				// NumberFormatException is a subclass of IllegalArgumentException, so its catch
				// has to come first to be reached.
				ShowError(GetLastMessage());
				ClearLastMessage();
			} catch (IllegalArgumentException iae) {
				ShowError(GetLastMessage());
				ClearLastMessage();
			} catch (Exception e) {
				ShowError(GetLastMessage());
				ClearLastMessage();
			}
		}

		// A license that failed the check leaves licenseSrcFound false even when a string was
		// stored, so both conditions end the process with status 1.
		if (!licenseSrcFound || license.equals("")) {
			ShowError("error: A valid license is required");
			System.exit(1);
		} else {
			if (!mathMLFound) {
				ShowError("error: No MathML source file or MathML found...\nuse -mathmlfile to specify a MathML filename or -mathml to specify the MathML directly");
				System.exit(1);
			} else {
				// do saveoptions of all command-line arguments
				for (int i = 0; i < argList_len ; i++) {
					arg = String.valueOf(argList.get(i));
					if ( IsCmdLinePrefix(arg) && arg.substring(1).toLowerCase().equals("saveoptions") ) {
						// next arg should be the path for the saveoptions file
						String saveoptionsFileString = String.valueOf( argList.get(i+1) );
						try {
							saveoptions = saveoptionsFileString;
						} catch ( Exception e ) {
							ShowError(GetLastMessage());
							ClearLastMessage();
						}
					}
				}
				if ( !(saveoptions.equals("")) ) {
					// write out the options to this file
					try {
						SaveOptions(saveoptions);
					} catch ( Exception e) {
						ShowError(GetLastMessage());
						ClearLastMessage();
					}
				}
				// Releases the license held since the license pass; GenerateImageFile checks it
				// out again for the render.
				checkInLicense();
			}
		}
	}

	/**
	 * Truncates or creates the file, then closes the previous log stream before replacing it.
	 * Under "mute" the file is still created but its stream is closed at once, so output keeps
	 * going to the discarding buffer set by SetVerbosity.
	 */
	private void openLogFile(File f) throws FileNotFoundException
	{
		try {
			FileOutputStream lf = new FileOutputStream(f);
			BufferedOutputStream lft = new BufferedOutputStream(lf);
			PrintStream ps = new PrintStream(lft, true);
			if (logStream != null) {
				logStream.close();
			}
			logStream = null;
			if ( !(verbosity.equals("mute")) ) {
				System.setErr(ps);
				System.setOut(ps);
				logStream = ps;
			} else {
				ps.close();
			}
		} catch (FileNotFoundException fnfe) {
			throw fnfe;
		}
	}

	/**
	 * After openLogFile, System.err is the log stream that System.out shares, so closing it
	 * flushes and ends the log.
	 */
	private void closeLogFile()
	{
		System.err.close();
	}

	/**
	 * Adds the exception's message text; under "mute" nothing is kept and GetLastMessage stays
	 * empty.
	 */
	private void AppendToLastMessage(Exception e)
	{
		if ( !(verbosity.equals("mute")) ) {
			lastMessage = lastMessage + e.getMessage() + "\n";
		}
	}

	private void AppendToLastMessage(String str)
	{
		if ( !(verbosity.equals("mute")) ) {
			lastMessage = lastMessage + str + "\n";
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
	 * Prints to whatever System.err currently is, which is the log file after redirection.
	 */
	private void ShowError(String err) {
		if ( !(verbosity.equals("mute")) ) {
			System.err.println(err);
		}
	}

	/**
	 * Applies only the verbosity and logfile values that the command line did not give. Parse
	 * failures are silent here, because readXML reports them when the file is read in full.
	 */
	private void determineMessageOptions(File optionsFile)
	{
		if (optionsFile != null) {

			CHTMLDocumentNode iod = new CHTMLDocumentNode(0, optionsFile);
			if (optionsFile.exists()) {
				// Read fills the document tree, and DoForAll then walks it with each visitor.
				if (iod.Read(0, optionsFile) == RStatus.Ok) {
					if (existingOptionsHT.get("verbosity") == null) {
						iod.DoForAll(new VerbosityVisitor(), null);
					}
					if (existingOptionsHT.get("logfile") == null) {
						iod.DoForAll(new LogFileVisitor(), null);
					}
				}
			}
		}
	}

	/**
	 * Parses the file and applies its options through the visitors; problems are printed with
	 * ShowError instead of being thrown.
	 */
	private void readXML(File readoptionsFile)
	{

		if (readoptionsFile != null) {

			CHTMLDocumentNode iod = new CHTMLDocumentNode(0, readoptionsFile);
			if (readoptionsFile.exists()) {
				if (iod.Read(0, readoptionsFile) == RStatus.Ok) {

					// verbosity and logfile were already read from the file when running from the command line
					if (existingOptionsHT == null) iod.DoForAll(new VerbosityVisitor(), null);
					if (existingOptionsHT == null) iod.DoForAll(new LogFileVisitor(), null);
					iod.DoForAll(new OptionsVisitor(), null);

					// Printed on success as well, to the stream chosen by the options just read.
					ShowError("Imported the readoptions file.\n");
				} else {
					ShowError("error: could not parse the options file\n");
				}
			} else {
				ShowError("error: could not find the options file\n");
			}
		}
	}

	/**
	 * Writes one element per option in the layout OptionsVisitor reads, so the file can be fed
	 * back with -readoptions. MathML is not written, and imagefolder, imagename, fontmapping and
	 * logfile appear only when set. A write failure is printed and recorded but not thrown.
	 */
	private void writeXML(File writeoptionsFile)
	{

		if (writeoptionsFile != null) {
			try {
				// Create file
				BufferedWriter out = new BufferedWriter(new FileWriter(writeoptionsFile));
				try {
					out.write("<options>");
					out.newLine();
					out.write("<license>" + license + "</license>");
					out.newLine();
					if ( !(GetImageFolder().equals("")) ) {
						out.write("<imagefolder>" + imagefolder + "</imagefolder>");
						out.newLine();
					}
					if ( !(GetImageName().equals("")) ) {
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
					if ( !(GetFontMapping().equals("")) ) {
						out.write("<fontmapping>" + fontmapping + "</fontmapping>");
						out.newLine();
					}
					if ( !(GetLogFile().equals("")) ) {
						out.write("<logfile>" + logfile + "</logfile>");
						out.newLine();
					}
					out.write("<verbosity>" + verbosity + "</verbosity>");
					out.newLine();
					out.write("</options>");
					out.flush();
				} finally {
					// Closing in finally releases the file even when a write fails part-way.
					out.close();
				}
			} catch (IOException ioe) {
				ShowError("error: could not write the output options file");
				AppendToLastMessage(ioe);
			}
		}
	}

	/**
	 * The length check keeps charAt(0) from throwing on the empty sentinel argument.
	 */
	protected boolean IsCmdLinePrefix(String arg)
	{
		if (arg.length() == 0) {
			return false;
		}
		return (arg.charAt(0) == '-') || (arg.charAt(0) == '/');
	}

	/**
	 * Printed to System.err and only at "debug" verbosity. The MathML text is shown only when it
	 * did not come from a file.
	 */
	private void displayOptions()
	{
		System.err.println("Options Used:");
		System.err.println("=============");
		System.err.print("license = "); System.err.println(GetLicense());

		if ( !(mathmlfile.equals("")) ) {
			System.err.print("mathmlfile = "); System.err.println(mathmlfile);
		} else {
			System.err.print("mathml = "); System.err.println(mathml);
		}

		if ( !(GetImageFolder().equals("")) ) {
			System.err.print("imagefolder = "); System.err.println(GetImageFolder());
		}

		if ( !(GetImageName().equals("")) ) {
			System.err.print("imagename = "); System.err.println(GetImageName());
		}

		System.err.print("imagetype = "); System.err.println(GetImageType());
		System.err.print("pointsize = "); System.err.println(GetPointSize());
		System.err.print("dpi = "); System.err.println(GetDPI());
		System.err.print("bg = "); System.err.println(GetBackground());
		System.err.print("fg = "); System.err.println(GetForeground());
		System.err.print("breakwidth = "); System.err.println(GetBreakWidth());
		System.err.print("padding = "); System.err.println(GetPadding());

		if ( !(GetFontMapping().equals("")) ) {
			System.err.print("fontmapping = "); System.err.println(GetFontMapping());
		}

		if ( !(GetLogFile().equals("")) ) {
			System.err.print("logfile = "); System.err.println(GetLogFile());
		}

		System.err.print("verbosity = "); System.err.println(GetVerbosity());

		if ( !(readoptions.equals("")) ) {
			System.err.print("readoptions = "); System.err.println(readoptions);
		}
		if ( !(saveoptions.equals("")) ) {
			System.err.print("saveoptions = "); System.err.println(saveoptions);
		}
	}

	/**
	 * strTrailer is inserted before the extension. With bReplace_Ext false the extension is
	 * dropped; with it true the extension is either forced from the image type, png or else gif,
	 * or the original one is put back.
	 */
	protected File AppendToFileName(File outputFile, String strTrailer, boolean bReplace_Ext, boolean bForceExtensionBasedOnRenderer)
	{
		String absPathStr = outputFile.getAbsolutePath();
		String ext = "";
		String absPathStrMinusExt = absPathStr;

		// The extension is taken after the last dot of the file name. For example,
		// "/out/eq.gif" with trailer "_2" and a forced png type becomes "/out/eq_2.png".
		int i = absPathStr.lastIndexOf('.');
		// A dot before the last separator belongs to a directory name, so "/out.d/eq" has no
		// extension and keeps its full path as the base.
		if (i > absPathStr.lastIndexOf(File.separatorChar)) {
			ext = absPathStr.substring(i+1 , absPathStr.length());
			absPathStrMinusExt = absPathStr.substring(0, i);
		}

		String strConverted = absPathStrMinusExt + strTrailer;

		if (bReplace_Ext) {
			if (bForceExtensionBasedOnRenderer) {
				if ("png".equalsIgnoreCase(GetImageType())) {
					strConverted = setExtension(strConverted, "png");
				} else { // GIF is default
					strConverted = setExtension(strConverted, "gif");
				}
			} else {
				strConverted = setExtension(strConverted, ext);
			}
		} else {
			strConverted = setExtension(strConverted, null);
		}

		outputFile = new File(strConverted);
		return outputFile;
	}

	// replaces the extension, or removes it when ext is null
	private String setExtension(String strPath, String ext)
	{
		int i = strPath.lastIndexOf('.');
		// Same directory rule as in AppendToFileName: "/a.b/c" with ext "png" becomes
		// "/a.b/c.png", not "/a.png".
		if (i < strPath.lastIndexOf(File.separatorChar)) {
			i = -1;
		}
		if (ext == null) {
			if (i >= 0) {
				strPath = strPath.substring(0, i);
			}
		} else {
			if (i >= 0) {
				strPath = strPath.substring(0, i)+"."+ext;
			} else {
				strPath = strPath+"."+ext;
			}
		}
		return strPath;
	}

	/**
	 * Prints to System.out and is only called from main before any redirection, so it always
	 * reaches the console.
	 */
	private static void usage()
	{
		String indent = "   ";

		System.out.println("");
		System.out.println("Usage: EquationComposer -license <filename | product_key> -mathml <'MathML_string'> | -mathmlfile <filename> [options]");
		System.out.println("");
		System.out.println(indent+"-license <filename | product_key>");
		System.out.println(indent+indent+"specifies the path and filename for the license file or a product key");
		System.out.println(indent+"-mathml <'MathML_string'>");
		System.out.println(indent+indent+"specifies the MathML string");
		System.out.println(indent+"-mathmlfile <filename>");
		System.out.println(indent+indent+"specifies the path and filename for the MathML file (overrides -mathml)");
		System.out.println("");
		System.out.println("options include:");
		System.out.println(indent+"-imagefolder <dirpath>");
		System.out.println(indent+indent+"specifies the path to a directory that will contain the image files");
		System.out.println(indent+"-imagename <filename>");
		System.out.println(indent+indent+"specifies the file name for the resulting image");
		System.out.println(indent+"-imagetype <gif | png>");
		System.out.println(indent+indent+"specifies the format for the image");
		System.out.println(indent+"-antialiasingoff");
		System.out.println(indent+indent+"specifies whether we want to turn off the anti-aliasing for rendering");
		System.out.println(indent+"-pointsize <int>");
		System.out.println(indent+indent+"specifies the base font point size for the equation");
		System.out.println(indent+"-dpi <int>");
		System.out.println(indent+indent+"specifies the resolution of the resulting image in dots per inch");
		System.out.println(indent+"-bg <CSS color name | transparent | #rrggbb>");
		System.out.println(indent+indent+"specifies the background color for the equation");
		System.out.println(indent+"-fg <CSS color name | #rrggbb>");
		System.out.println(indent+indent+"specifies the foreground color for the equation");
		System.out.println(indent+"-breakwidth <int>");
		System.out.println(indent+indent+"specifies the width for line wrapping long equations");
		System.out.println(indent+"-padding <int>");
		System.out.println(indent+indent+"specifies the padding around the border of an equation image");
		System.out.println(indent+"-fontmapping <filename>");
		System.out.println(indent+indent+"specifies the path and file name for the font mapping file");
		System.out.println(indent+"-logfile <filename>");
		System.out.println(indent+indent+"specifies the path and file name for a log file");
		System.out.println(indent+"-verbosity <mute | normal | debug>");
		System.out.println(indent+indent+"specifies what processing messages should be displayed");
		System.out.println(indent+"-readoptions <filename>");
		System.out.println(indent+indent+"specifies the path and file name of an XML file for reading in options ");
		System.out.println(indent+indent+"values");
		System.out.println(indent+"-saveoptions <filename>");
		System.out.println(indent+indent+"specifies the path and file name of an XML file for saving out options ");
		System.out.println(indent+indent+"values");
		System.out.println("");
		System.out.println(indent+"options default to:");
		System.out.println(indent+indent+"imagefolder = none");
		System.out.println(indent+indent+"imagename = img");
		System.out.println(indent+indent+"imagetype = gif");
		System.out.println(indent+indent+"pointsize = 12");
		System.out.println(indent+indent+"dpi = 96");
		System.out.println(indent+indent+"bg = white");
		System.out.println(indent+indent+"fg = black");
		System.out.println(indent+indent+"breakwidth = 0");
		System.out.println(indent+indent+"padding = 0");
		System.out.println(indent+indent+"fontmapping = none");
		System.out.println(indent+indent+"logfile = none");
		System.out.println(indent+indent+"verbosity = normal");
		System.out.println(indent+indent+"readoptions = none");
		System.out.println(indent+indent+"saveoptions = none");
	}

	/**
	 * Builds a LicenseSource from the license string and asks it for the status of the
	 * "EquationComposerForJava" license. Success leaves licenseSrcFound true; every other status
	 * clears it, stores a message in errorString and throws LicenseException.
	 */
	private void checkOutLicense () throws LicenseException, StringIndexOutOfBoundsException
	{
		if ( license.equals(null) ) return;

		// determine the license type from the dash positions
		int nameIndexes = 0;
		try {
			// A license whose characters at index 7 and 14 are both dashes, such as a key made of
			// groups of seven, six and more characters split by dashes, is passed on with
			// nameIndexes 1; anything else, such as a file path, gets 0.
			if (license.length() > 7) {
				if ( (license.charAt(7) == '-') && (license.charAt(14) == '-') ) {
					nameIndexes = 1;
				} else {
					nameIndexes = 0;
				}
			}
		} catch (StringIndexOutOfBoundsException e)  {
			throw e;
		}

		// The version info is set only when no product has been set yet.
		if (DSIProductInfo.getProduct() == -1) {
			// set version info
			DSIProductInfo.setVersionInfo(6, 0);
		}
		licenseSource = new LicenseSource(license, nameIndexes);
		// Only status 3 counts as checked out; 0 and 2 give their own messages and every other
		// value is reported as expired.
		switch (licenseSource.getLicenseInstance().getLicenseStatus("EquationComposerForJava"))  {
			case 0:
				licenseSrcFound = false;
				errorString = "The license for Equation Composer for Java is invalid";
				throw new LicenseException(errorString, 0);
			case 2:
				licenseSrcFound = false;
				errorString = "The license for Equation Composer for Java could not be checked out";
				throw new LicenseException(errorString, 2);
			case 3:
				licenseSrcFound = true;
				break;
			default:
				licenseSrcFound = false;
				errorString = "The license for Equation Composer for Java has expired";
				throw new LicenseException(errorString, 1);
		}
	}

	/**
	 * Needs licenseSource from an earlier checkOutLicense call. It clears licenseSrcFound whether
	 * or not the instance returned a license to check in.
	 */
	private void checkInLicense ()
    {
		LicenseInterface licInt = licenseSource.getLicenseInstance();
		 if (licInt != null)
                    licInt.checkInLicense("EquationComposerForJava");
			licenseSrcFound = false;
	}

	/**
	 * Like GenerateImageFile but returns the rendered image instead of writing a file, and holds
	 * the license only for the render.
	 */
	public Image GenerateImageData() throws LicenseException
	{
		try {
			checkOutLicense();
		} catch (LicenseException le) {
			AppendToLastMessage(le);
			throw le;
		}catch ( StringIndexOutOfBoundsException sioobe) {
			AppendToLastMessage(sioobe);
			throw sioobe;
		}

		// The license is checked in before throwing so that a call without MathML does not keep
		// it.
		if ( !mathMLFound ) {
			checkInLicense();
			IllegalArgumentException iae = new IllegalArgumentException("MathML is required");
			AppendToLastMessage(iae);
			throw iae;
		}

		if (verbosity.equals("debug")) {
			// display options used
			displayOptions();
		}

		// image data is not produced with a transparent background; use white instead
		String requestedBg = bg;
		if ( bg.equals("transparent") ) {
			bg = "white";
		}

		Image img;
		try {
			// getImageWriter reads bg, so the white substitute must be in place before the call;
			// the finally block restores the requested value even when rendering throws, so later
			// calls and saved options still see "transparent".
			img = getImageWriter().getImage(mathml);
		} finally {
			bg = requestedBg;
		}

		checkInLicense();
		return img;
	}

	/**
	 * Checks out the license, makes sure the image folder exists, builds the output path from
	 * imagename and imagetype, renders through makeImage and checks the license back in on each
	 * path.
	 */
	public void GenerateImageFile() throws LicenseException, Exception
        {

		try {
			checkOutLicense();
		} catch (LicenseException le) {
			AppendToLastMessage(le);
			throw le;
		} catch ( StringIndexOutOfBoundsException sioobe) {
			AppendToLastMessage(sioobe);
			throw sioobe;
		}

		if (!mathMLFound ) {
			checkInLicense();
			IllegalArgumentException iae = new IllegalArgumentException("MathML is required");
			AppendToLastMessage(iae);
			throw iae;
		}

		if (verbosity.equals("debug")) {
			// display options used
			displayOptions();
		}

		// create -imagefolder directory if it doesn't exist
		boolean imageDirExists = false;
		// A missing folder is created with any parent directories; when that fails the image is
		// written to the working directory instead.
		File imgFolder = GetImageFolderAsFile();
		if ( imgFolder != null ) {
			imageDirExists = imgFolder.exists();
			if ( !imageDirExists ) {
				imageDirExists = imgFolder.mkdirs();
			}
		}


		// need to remove any existing file extension, we will add it based on the imagetype
		// making sure there can only be one extension as prescribed by -imagetype
		String baseName = this.imagename;
		int dotIndex = baseName.lastIndexOf('.');
		if ( dotIndex >= 0 ) {
		  //if a "." exists, only remove it if the assumed extension is really a file extension
		  if ( ((baseName.lastIndexOf(".gif") == dotIndex) ||(baseName.lastIndexOf(".png") == dotIndex)) &&  (baseName.substring(dotIndex, baseName.length()).length() == 4) ) {
				this.imagename = baseName.substring(0,dotIndex);
			}
		}

		// imagetype keeps the case it was set with, so "PNG" gives "eq.PNG".
		String img = this.imagename+"."+imagetype;
		File imageFile = null;
		if ( imageDirExists ) {
			imageFile = new File(imagefolder, img);
		} else {
			imageFile = new File(img);
		}

		int count = 0;
		try {

			// makeImage reports failure by returning false; the license is checked in right away
			// so that the success and failure paths both release it.
			boolean res = getImageWriter().makeImage(mathml, imageFile.getAbsolutePath(), imagetype);
			checkInLicense();

        		if (!res) {
				// makeImage failed, most likely because the MathML is invalid
				Exception e = new Exception("error generating image -- check MathML");
				AppendToLastMessage(e);
				throw e;
			}

			AppendToLastMessage("\nSuccessfully generated image \""+imagename+"."+imagetype+"\".\n");
		} catch (AWTException e1) {
			checkInLicense();
			AppendToLastMessage(e1);
			throw e1;
		} catch (OutOfMemoryError e2) {
			checkInLicense();
			Exception e = new Exception("The image is too large, please increase the Java heap size.");
			AppendToLastMessage(e);
			throw e;
		}
	}

	private String GenerateSpeechString() throws LicenseException
	{
		// speech output is not produced; only the license is checked
		String speechStr;

		try {
			checkOutLicense();
		} catch (LicenseException le) {
			AppendToLastMessage(le);
			throw le;
		} catch ( StringIndexOutOfBoundsException sioobe) {
			AppendToLastMessage(sioobe);
			throw sioobe;
		}

		checkInLicense();
		speechStr = "";
		return speechStr;
	}

	/**
	 * Size of the equation from the ImageWriter's last render, or -1 when nothing was rendered
	 * yet.
	 */
	public int GetHeight()
	{
		if (myImageWriter != null)
		return myImageWriter.getEquationHeight();
		else
		return -1;
	}

	public int GetWidth()
	{
		if (myImageWriter != null)
		return myImageWriter.getEquationWidth();
		else
		return -1;
	}

	public int GetAscent()
	{
		if (myImageWriter != null)
		return myImageWriter.getEquationAscent();
		else
		return -1;
	}

	/**
	 * Height minus ascent gives the depth below the baseline; a height of 30 and an ascent of 22
	 * give 8.
	 */
	public int GetBaseline()
	{
		if (myImageWriter != null)
		return myImageWriter.getEquationHeight() - myImageWriter.getEquationAscent();
		else
		return -1;
	}

	/**
	 * Draws the equation with the current options into the caller's Graphics at x, y, holding the
	 * license only while painting.
	 */
	public void PaintEquation(Graphics equationGraphics, int x, int y) throws LicenseException
	{
		try {
			checkOutLicense();
		} catch (LicenseException le) {
			AppendToLastMessage(le);
			throw le;
		} catch ( StringIndexOutOfBoundsException sioobe) {
			AppendToLastMessage(sioobe);
			throw sioobe;
		}

		getImageWriter().paintEquation(mathml, equationGraphics, x, y);

		checkInLicense();
	}

	/**
	 * Every option is copied into the shared writer on each call, so changes made through the
	 * setters between renders take effect on the next render.
	 */
	private ImageWriter getImageWriter()
	{
		if ( myImageWriter == null ) {
			myImageWriter = new ImageWriter();
		}
		// The mapping file is applied only when it exists, and FontBroker is static, so the
		// mapping and font model apply to every instance in the process.
		if ( (fontmapping != "") && ( GetFontMappingAsFile().exists() ) ) {
			FontBroker.setFontMappingFile(fontmapping);
			FontBroker.setFontModel ( 2 );
		}
		// Points are turned into pixels at the chosen dpi and rounded to the nearest whole value:
		// 12 pt at 96 dpi gives 1152 / 72 = 16.0, plus 0.5, so 16; 10 pt at 96 dpi gives 13.33
		// plus 0.5, so 13.
		myImageWriter.setPointsize( (int)(( (double) ( pointsize * dpi ) )/72.0 + 0.5) );
		// A name the dictionary cannot resolve falls back to black.
		Color fgColor = ColorDictionary.resolveColor(fg);
		if (fgColor == null) {
			// use default here
			myImageWriter.setFGColor( Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue());
		} else {
			myImageWriter.setFGColor( fgColor.getRed(), fgColor.getGreen(), fgColor.getBlue());
		}
		// "transparent" is passed on as a light grey given to setTransparentBGColor, and the grey
		// must differ from the foreground so that equation pixels are not taken for background.
		if ( bg.equals("transparent") ) {
			// check fg and use 245 except if fg uses 245 (use 244 in that case)
			if ( (fgColor.getRed()==245) && (fgColor.getGreen()==245) && (fgColor.getBlue()==245) ) {
				myImageWriter.setTransparentBGColor(244, 244, 244);
			} else {
				myImageWriter.setTransparentBGColor(245, 245, 245);
			}
		} else {
			Color bgColor = ColorDictionary.resolveColor(bg);
			if (bgColor == null) {
				// use default here
				myImageWriter.setBGColor( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue());
			} else {
				myImageWriter.setBGColor( bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue() );
			}
		}
		myImageWriter.setPadding(padding);
		myImageWriter.setBreakWidth(breakwidth);

		return myImageWriter;
	}

	// get and set methods for all attributes in the EquationComposer class
	public String  GetBackground() {
		return bg;
	}

	/**
	 * Empty or unresolvable values set white and throw; "transparent" is accepted without a
	 * dictionary lookup, since it is not a color name.
	 */
	public void SetBackground(String backgroundColor) throws IllegalArgumentException
	{
		if ( backgroundColor.trim().equals("") ) {
			bg = "white";
			IllegalArgumentException iae = new IllegalArgumentException("No bg value provided. Will use white as the default background color.");
			AppendToLastMessage(iae);
			throw iae;
		}
		if ( (!backgroundColor.equals("transparent")) && (ColorDictionary.resolveColor(backgroundColor) == null) ) {
			// not a color the dictionary can resolve
			bg = "white";
			IllegalArgumentException iae = new IllegalArgumentException("\"" + backgroundColor + "\" is not a valid bg argument. " + "Will use white as the default background color.");
			AppendToLastMessage(iae);
			throw iae;
		}

		bg = backgroundColor;
	}

	public int GetBreakWidth() {
		return breakwidth;
	}

	/**
	 * Negative widths are replaced by 0 and reported; 0 itself is accepted and is the default.
	 */
	public void SetBreakWidth(int breaking_width) throws IllegalArgumentException
	{
		if (breaking_width < 0 ) {
			breakwidth = 0;
			IllegalArgumentException iae = new IllegalArgumentException("\"" + breaking_width + "\" is not a valid breakwidth argument. " + "Will use default value of 0 instead.");
			AppendToLastMessage(iae);
			throw iae;
		}

		breakwidth = breaking_width;
	}

	/**
	 * Parses the text and hands the number to SetBreakWidth. "12px" fails to parse, sets 0 and
	 * rethrows NumberFormatException, while "-5" parses and is rejected by SetBreakWidth; the
	 * NumberFormatException catch has to come first because it is a subclass of
	 * IllegalArgumentException.
	 */
	private void SetBreakWidthAsString(String Str_breaking_width) throws NumberFormatException, IllegalArgumentException
	{
		if ( Str_breaking_width.trim().equals("") ) {
			breakwidth = 0;
			IllegalArgumentException iae = new IllegalArgumentException("No breakwidth value provided. Will use default value of 0.");
			AppendToLastMessage(iae);
			throw iae;
		}
		try {
			int int_breaking_width = Integer.parseInt(Str_breaking_width);
			SetBreakWidth(int_breaking_width);
		} catch (NumberFormatException nfe) {
			breakwidth = 0;
			AppendToLastMessage("\"" + Str_breaking_width + "\" is not a valid breakwidth argument. " +
										"Will use default value of 0 instead.");
			throw nfe;
		} catch (IllegalArgumentException iae) {
			throw iae;
		}
	}

	public int  GetDPI() {
		return dpi;
	}

	/**
	 * A negative value falls back to 96. Zero is replaced by 72 when headless or by the screen
	 * resolution otherwise, and still throws so that the caller reports which value was used.
	 */
	public void SetDPI(int resolution) throws IllegalArgumentException
	{
		if (resolution < 0) {
			dpi = 96;
			IllegalArgumentException iae = new IllegalArgumentException("\"" + resolution + "\" is not a valid dpi argument. " + "Will use default value of 96 instead.");
			AppendToLastMessage(iae);
			throw iae;
		} else if (resolution == 0) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			// fall back to 72 dpi when headless, otherwise to the screen resolution
				if(GraphicsUtilities.isHeadless())
					dpi = 72;
				else
					dpi = tk.getScreenResolution();
				IllegalArgumentException iae = new IllegalArgumentException("\"" + resolution + "\" is not a valid dpi argument. " + "Will use value of " + dpi + " instead.");
				AppendToLastMessage(iae);
				throw iae;
		}

		dpi = resolution;
	}

	/**
	 * Parses the text and hands the number to SetDPI; text that is not an integer sets 96 and
	 * rethrows the parse error.
	 */
	private void SetDPIAsString(String Str_resolution) throws NumberFormatException, IllegalArgumentException
	{
		if ( Str_resolution.trim().equals("") ) {
			dpi = 96;
			IllegalArgumentException iae = new IllegalArgumentException("No dpi value provided. Will use default value of 96.");
			AppendToLastMessage(iae);
			throw iae;
		}
		try {
			int int_resolution = Integer.parseInt(Str_resolution);
			SetDPI(int_resolution);
		} catch (NumberFormatException nfe) {
			dpi = 96;
			AppendToLastMessage("\"" + Str_resolution + "\" is not a valid dpi argument. " +
										"Will use default value of 96 instead.");
			throw nfe;
		} catch (IllegalArgumentException iae) {
			throw iae;
		}
	}

	public String GetFontMapping() {
		return fontmapping;
	}

	/**
	 * Returns null when no mapping is set, so callers must check for an empty path first.
	 */
	private File GetFontMappingAsFile() throws NullPointerException  {
		return ( !(fontmapping.equals("")) )  ? new File(fontmapping) : null;
	}

	/**
	 * Paths are resolved against the working directory. Empty clears the mapping; a missing file
	 * is replaced by "FontMapping.opt" from the working directory when that exists, and otherwise
	 * the previous mapping is kept. Each substitution still throws so that it gets reported.
	 */
	public void SetFontMapping(String mappingfile)
	{
		if ( mappingfile.trim().equals("") ) {
			fontmapping = "";
			IllegalArgumentException iae = new IllegalArgumentException("fontmapping value empty. " +
																												"Will not use a fontmapping file. " +
																												"Will use last valid font settings."
			);
			AppendToLastMessage(iae);
			throw iae;
		}

		// The default name itself is accepted only when it exists, with no further fallback.
		if ( mappingfile.equals("FontMapping.opt") ) {
			File defaultFile = new File(mappingfile);
			if ( !(defaultFile.exists()) ) {
				IllegalArgumentException iae = new IllegalArgumentException("\"" + defaultFile + "\" does not exist. " +
																													"Will not use a fontmapping file. " +
																													"Will use last valid font settings."
				);
				AppendToLastMessage(iae);
				throw iae;
			} else {
				fontmapping = mappingfile;
			}
		} else {
			File inputFile = new File(mappingfile);
			if ( !(inputFile.exists()) ) {
				File defaultFile = new File("FontMapping.opt");
				if ( defaultFile.exists() ) {
					fontmapping = "FontMapping.opt";
					IllegalArgumentException iae = new IllegalArgumentException("\"" + inputFile + "\" is not an existing file. " +
																														"Will use \"" + defaultFile + "\" as the fontmapping file."
					);
					AppendToLastMessage(iae);
					throw iae;
				} else {
					IllegalArgumentException iae = new IllegalArgumentException("\"" + inputFile + "\" is not an existing file, " +
																														"and \"FontMapping.opt\" does not exist to use as a default. " +
																														"Will use last valid font settings."
					);
					AppendToLastMessage(iae);
					throw iae;
				}
			} else {
				fontmapping = mappingfile;
			}
		}
	}

	public String GetForeground() {
		return fg;
	}

	/**
	 * Unlike the background, "transparent" is rejected here, because every foreground value must
	 * resolve to a color.
	 */
	public void SetForeground(String foregroundColor) throws IllegalArgumentException
	{
		if ( foregroundColor.trim().equals("") ) {
			fg = "black";
			IllegalArgumentException iae = new IllegalArgumentException("No fg value provided. Will use black as the default foreground color.");
			AppendToLastMessage(iae);
			throw iae;
		}

		if ( ColorDictionary.resolveColor(foregroundColor) == null ) {
			// not a color the dictionary can resolve
 			fg = "black";
			IllegalArgumentException iae = new IllegalArgumentException("\"" + foregroundColor + "\" is not a valid fg argument. " + "Will use black as the default foreground color.");
			AppendToLastMessage(iae);
			throw iae;
		}

		fg = foregroundColor;
	}

	public String GetImageFolder() {
		return imagefolder;
	}

	private File GetImageFolderAsFile() {
		return !(imagefolder.equals("")) ? new File(imagefolder) : null ;
	}

	/**
	 * An empty folder is accepted and means the working directory. Existence is not checked here;
	 * GenerateImageFile creates the folder when it is missing.
	 */
	public void SetImageFolder(String folder)
	{
		// reject characters that are not allowed in a directory path
		if (        (folder.indexOf("*")  <0)
				&&  (folder.indexOf("?")  <0)
				&&  (folder.indexOf("\"") <0)
				&&  (folder.indexOf("<")  <0)
				&&  (folder.indexOf(">")  <0)
				&&  (folder.indexOf("|")  <0)  ) {
			imagefolder = folder;
		} else {
			imagefolder = "";
			IllegalArgumentException iae = new IllegalArgumentException("A directory path cannot contain any of the following characters:\n" +
																										" \t * ? \" < > |\n" +
																										"Will use the current directory as the default image folder."
			);
			AppendToLastMessage(iae);
			throw iae;
		}
	}

	public String GetImageName() {
		return imagename;
	}

	/**
	 * Empty names fall back to "img". Dots are allowed, and GenerateImageFile strips a trailing
	 * ".gif" or ".png" before adding the type.
	 */
	public void SetImageName(String name) throws IllegalArgumentException
	{
		if ( name.trim().equals("") ) {
			imagename = "img";
			IllegalArgumentException iae = new IllegalArgumentException("No imagename value provided. " +
																										"Will use \"" + imagename + "\" as the default image name."
			);
			AppendToLastMessage(iae);
			throw iae;
		}
		if (        (name.indexOf("?")  <0)
				&&  (name.indexOf("\\") <0)
				&&  (name.indexOf("/")  <0)
				&&  (name.indexOf(":")  <0)
				&&  (name.indexOf("*")  <0)
				&&  (name.indexOf("?")  <0)
				&&  (name.indexOf("\"") <0)
				&&  (name.indexOf("<")  <0)
				&&  (name.indexOf(">")  <0)
				&&  (name.indexOf("|")  <0)  ) {
			// Windows doesn't allow use of /  \  :  *  ?  \"  <  >  and |
			// Unix and Linux don't allow use of / (and NUL (ASCII 0x00))
			// Mac doesn't allow use of :
			// we will fail if any of these are indicated in order to cover all platforms
			imagename = name;
		} else {
			imagename = "img";
			IllegalArgumentException iae = new IllegalArgumentException("A file name cannot contain any of the following characters:\n" +
																										" \t \\ / : * ? \" < > |\n" +
																										"Will use \"" + imagename + "\" as the default image name."
			);
			AppendToLastMessage(iae);
			throw iae;
		}
	}

	public String GetImageType() {
		return imagetype;
	}

	/**
	 * Accepts gif or png in any case and stores the text as given, so AppendToFileName compares it
	 * ignoring case. Any other value sets gif and throws.
	 */
	public void SetImageType(String type) throws IllegalArgumentException
	{
		if ( ("gif".equalsIgnoreCase(type)) || ("png".equalsIgnoreCase(type)) ) {
			imagetype = type;
		} else {
			if ( type.trim().equals("") ) {
				imagetype = "gif";
				IllegalArgumentException iae = new IllegalArgumentException("No imagetype value provided. " + "Will generate image as a gif file.");
				AppendToLastMessage(iae);
				throw iae;
			} else {
				imagetype = "gif";
				IllegalArgumentException iae = new IllegalArgumentException("\"" + type + "\" is not a valid " + "imagetype argument. Will generate image as a gif file.");
				AppendToLastMessage(iae);
				throw iae;
			}
		}
	}

	public String  GetLicense() {
		return license;
	}

	/**
	 * The string is stored before it is checked, so it stays set even when the check throws. The
	 * check ends with a check-in, leaving licenseSrcFound false; callers that need the license
	 * held call checkOutLicense afterwards.
	 */
	public void SetLicense(String licensefile) throws LicenseException, StringIndexOutOfBoundsException
	{
		license = licensefile;
		// first try to check it out, then check it back in
		try {
			checkOutLicense();
			checkInLicense();
		} catch ( StringIndexOutOfBoundsException sioobe ) {
			AppendToLastMessage(sioobe);
			throw sioobe;
		} catch (LicenseException le) {
			AppendToLastMessage(le);
			throw le;
		}
	}

	public String GetLogFile()
	{
		return (logfile != null) ?  logfile.getPath() : "";
	}

	/**
	 * A non-empty path truncates or creates the file and redirects output to it. When opening
	 * fails the error is only recorded and logfile keeps the new path, so a later SetVerbosity
	 * tries to open it again in append mode.
	 */
	public void SetLogFile(String output) throws IllegalArgumentException
	{
		if ( !(output.equals("")) ) {
			// modify the verbosity message redirection
			try {
				logfile = new File(output);
				openLogFile(logfile);
			} catch (FileNotFoundException e) {
				AppendToLastMessage(e);
				return;
			}
		} else {
			logfile = null;
			// Under "mute" the streams stay on the discarding buffer instead of going back to the
			// console.
			if ( !(verbosity.equals("mute")) ) {
				System.setErr(originalSystemErr);    // switch back to standard error
				System.setOut(originalSystemOut);    // switch back to standard output
			}

			IllegalArgumentException iae = new IllegalArgumentException("logfile value empty. Will use StdErr.");
			AppendToLastMessage(iae);
			throw iae;
		}
	}

	public String  GetMathML() {
		return mathml;
	}

	/**
	 * Empty text stores nothing usable and throws, leaving mathMLFound false.
	 */
	public void SetMathML(String equation) throws IllegalArgumentException
	{
		// note: mathmlfile option overrides this mathml option, therefore if both these are passed in
		//	by the caller, we need to clear mathmlfile value so that we use the mathml of the latest call
		mathMLFound = false;
		mathmlfile = "";
		mathml = equation;
		if ( mathml.trim().equals("") ) {
			IllegalArgumentException iae = new IllegalArgumentException("No mathml provided.");
			AppendToLastMessage(iae);
			throw iae;
		} else {
			mathMLFound = true;
		}
	}

	/**
	 * The whole file is read with a buffer sized by available() and decoded with the platform
	 * default charset. mathmlfile is set only after a successful read, and mathml is cleared
	 * first, so a failed load leaves no equation behind.
	 */
	public void LoadMathML(String filename) throws IllegalArgumentException, IOException
	{
		// this allows the command-line user to override any mathml value set using -mathml since it is the last one set
		mathMLFound = false;
		mathml = "";

		if ( !(filename.equals("")) ) {
			// test to see if filename exists
			File mathmlFile = new File(filename);
			if ( !(mathmlFile.exists()) ) {
				IllegalArgumentException iae = new IllegalArgumentException("\"" + mathmlFile + "\" is not an existing file.");
				AppendToLastMessage(iae);
				throw iae;
			}


			try {
				FileInputStream fs8 = new FileInputStream(filename);
				try {
					byte[] mInput = new byte[fs8.available()];
					fs8.read(mInput);
					mathmlfile = filename;
					mathml = new String(mInput);
					mathMLFound = true;
				} finally {
					fs8.close();
				}
			} catch (FileNotFoundException e) {
				AppendToLastMessage("mathml file not found");
				throw e;
			} catch (IOException e) {
				AppendToLastMessage("IO Exception");
				throw e;
			}
		} else {
			IllegalArgumentException iae = new IllegalArgumentException("No mathml file provided.");
			AppendToLastMessage(iae);
			throw iae;
		}
	}

	public int  GetPadding() {
		return padding;
	}

	/**
	 * Negative padding is replaced by 0 and reported; 0 is accepted.
	 */
	public void SetPadding(int padding_length) throws IllegalArgumentException
	{
		if (padding_length < 0 ) {
			padding = 0;
			IllegalArgumentException iae = new IllegalArgumentException("\"" + padding_length + "\" is not a valid padding argument. " + "Will use default value of 0 instead.");
			AppendToLastMessage(iae);
			throw iae;
		}

		padding = padding_length;
	}

	/**
	 * Parses the text and hands the number to SetPadding; text that is not an integer sets 0 and
	 * rethrows the parse error.
	 */
	private void SetPaddingAsString(String Str_padding_length) throws NumberFormatException, IllegalArgumentException
	{
		if ( Str_padding_length.trim().equals("") ) {
			padding = 0;
			IllegalArgumentException iae = new IllegalArgumentException("No padding value provided. Will use default value of 0.");
			AppendToLastMessage(iae);
			throw iae;
		}
		try {
			int int_padding_length = Integer.parseInt(Str_padding_length);
			SetPadding(int_padding_length);
		} catch (NumberFormatException nfe) {
			padding = 0;
			AppendToLastMessage("\"" + Str_padding_length + "\" is not a valid padding argument. " +
										"Will use default value of 0 instead.");
			throw nfe;
		} catch (IllegalArgumentException iae) {
			throw iae;
		}
	}

	public int  GetPointSize() {
		return pointsize;
	}

	/**
	 * Zero and negative sizes are replaced by 12 and reported.
	 */
	public void SetPointSize(int point_size) throws IllegalArgumentException
	{
		if (point_size <= 0) {
			pointsize = 12;
			IllegalArgumentException iae = new IllegalArgumentException("\"" + point_size + "\" is not a valid pointsize argument. " + "Will use default value of 12 instead.");
			AppendToLastMessage(iae);
			throw iae;
		}

		pointsize = point_size;
	}

	/**
	 * Parses the text and hands the number to SetPointSize; "big" fails to parse, sets 12 and
	 * rethrows.
	 */
	private void SetPointSizeAsString(String Str_point_size) throws NumberFormatException, IllegalArgumentException
	{
		if (Str_point_size.trim().equals("")) {
			pointsize = 12;
			IllegalArgumentException iae = new IllegalArgumentException("No pointsize value provided. Will use default value of 12.");
			AppendToLastMessage(iae);
			throw iae;
		}
		try {
			int int_point_size = Integer.parseInt(Str_point_size);
			SetPointSize(int_point_size);
		} catch (NumberFormatException nfe) {
			pointsize = 12;
			AppendToLastMessage("\"" + Str_point_size + "\" is not a valid pointsize argument. " + "Will use default value of 12 instead.");
			throw nfe;
		} catch (IllegalArgumentException iae) {
			throw iae;
		}
	}

	public String  GetVerbosity() {
		return verbosity;
	}

	/**
	 * Also moves System.out and System.err: "mute" sends them to an in-memory buffer that is never
	 * read, and the other values send them to the console or to the log file.
	 */
	public void SetVerbosity(String tracelevel) throws IllegalArgumentException
	{
		verbosity = "normal";  //start with "normal" and set back if arg passes
		if ( tracelevel.equals("mute") ) {
			verbosity = tracelevel;

			// discard all output
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos, true);
			System.setErr(ps);
			System.setOut(ps);

		} else if ( tracelevel.equals("normal") || tracelevel.equals("debug") ) {
			verbosity = tracelevel;

			// modify the verbosity message redirection
			if (logfile == null) {
				System.setErr(originalSystemErr);    // switch back to standard error
				System.setOut(originalSystemOut);    // switch back to standard output
			} else {
				// The log file is opened in append mode here, so text already written after
				// openLogFile truncated it is kept.
				FileOutputStream outputStream2;
				try {
					outputStream2 = new FileOutputStream(logfile, true);
					BufferedOutputStream fw = new BufferedOutputStream(outputStream2);
					PrintStream ps = new PrintStream(fw, true);
					System.setErr(ps);
					System.setOut(ps);
					if (logStream != null) {
						logStream.close();
					}
					logStream = ps;
				} catch (FileNotFoundException e) {
					AppendToLastMessage(e);
				}
			}
		} else {
			// modify the verbosity message redirection
			if (logfile == null) {
				System.setErr(originalSystemErr);    // switch back to standard error
				System.setOut(originalSystemOut);    // switch back to standard output
			} else {
				FileOutputStream outputStream2;
				try {
					outputStream2 = new FileOutputStream(logfile, true);
					BufferedOutputStream fw = new BufferedOutputStream(outputStream2);
					PrintStream ps = new PrintStream(fw, true);
					System.setErr(ps);
					System.setOut(ps);
					if (logStream != null) {
						logStream.close();
					}
					logStream = ps;
				} catch (FileNotFoundException e) {
					AppendToLastMessage(e);
				}
			}

			// default for SetVerbosity is normal
			if ( tracelevel.trim().equals("") ) {
				IllegalArgumentException iae = new IllegalArgumentException("No verbosity value provided. " + "Will use \"" + verbosity+ "\" as the default verbosity value.");
				AppendToLastMessage(iae);
				throw iae;
			}

			IllegalArgumentException iae = new IllegalArgumentException("\"" +tracelevel+ "\" is not a valid verbosity argument." + " Will use \"" + verbosity+ "\" as the default verbosity value.");
			AppendToLastMessage(iae);
			throw iae;
		}
	}

	/**
	 * An empty name is ignored without a message. readoptions is recorded only after the file is
	 * found, and parse errors are printed by readXML instead of being thrown.
	 */
	public void ReadOptions(String filename) throws Exception
	{
		if ( !(filename.equals("")) ) {
			readOptionsFile = new File(filename);

			if ( !(readOptionsFile.exists()) ) {
				IllegalArgumentException iae = new IllegalArgumentException("\"" + readOptionsFile + "\" is not an existing file.");
				AppendToLastMessage(iae);
				throw iae;
			}

			// now that we've passed through the above test, we can store the filename for readoptions
			readoptions = filename;

			// Import the file and override existing options.
			readXML(readOptionsFile);
		}
	}

	/**
	 * Any failure is recorded in lastMessage instead of being thrown; write errors are also
	 * printed by writeXML.
	 */
	public void SaveOptions(String filename) throws Exception
	{
		if ( !(filename.equals("")) ) {
			try {
				saveOptionsFile = new File(filename);
				saveoptions = filename;

				// Write the current options to the file.
				writeXML(saveOptionsFile);
			} catch (Exception e) {
					AppendToLastMessage(e);
			}
		}
	}

	/**
	 * Applies only the verbosity element, skipping it when the command line gave one. Errors are
	 * dropped silently because OptionsVisitor applies the same element later and reports them.
	 */
	private class VerbosityVisitor extends CVisitor
	{
		/**
		 * Counts the "options" elements seen; once it reaches 2 every later element is ignored.
		 */
		int optionsTagCount = 0;

		public VerbosityVisitor()
		{
		}

		public boolean DoElementNode(CHTMLElementNode node, CHTMLNode parentNode)
		{
			// Check the name of this node against list of stuff to deal with.
			String nodeName[] = new String[] { "" };
			node.GetNameWithoutNamespace(nodeName);

			// Returning true in every case keeps DoForAll walking the rest of the tree.
			if (optionsTagCount < 2) {
				// Deal with node.
				try {
					if (nodeName[0].equalsIgnoreCase("options")) {
						// count "options" nodes; stop handling options after the second one
						optionsTagCount++;
					} else if (nodeName[0].equalsIgnoreCase("verbosity")) {
						if (existingOptionsHT != null) {   // command-line options take precedence
							if (existingOptionsHT.get("verbosity") == null) {
								SetVerbosity(getOptionContent(node));
							}
						} else {
							SetVerbosity(getOptionContent(node));
						}
					}
				} catch (IllegalArgumentException iae) {
					ClearLastMessage();
				}
			}
			// Continue the visiting.
			return true;
		}

		/**
		 * Only a text node that is the first child counts; an empty element or one whose first
		 * child is another element yields "", which the setters reject as a missing value. The
		 * text is not trimmed, so " png " fails SetImageType.
		 */
		private String getOptionContent(CHTMLElementNode node)
		{
			String optionContent = "";
			CHTMLNode childNode = node.GetFirst();
			if ( (childNode!=null) && (childNode instanceof CHTMLTextNode) ) {
				optionContent = ((CHTMLTextNode)childNode).GetText();
			}
			return optionContent;
		}
	}

	/**
	 * Applies only the logfile element, skipping it when the command line gave one, and prints any
	 * error so that a bad log path in the file is reported.
	 */
	private class LogFileVisitor extends CVisitor
	{
		int optionsTagCount = 0;

		public LogFileVisitor()
		{
		}

		public boolean DoElementNode(CHTMLElementNode node, CHTMLNode parentNode)
		{
			// Check the name of this node against list of stuff to deal with.
			String nodeName[] = new String[] { "" };
			node.GetNameWithoutNamespace(nodeName);

			if (optionsTagCount < 2) {
				// Deal with node.
				try {
					if (nodeName[0].equalsIgnoreCase("options")) {
						// count "options" nodes; stop handling options after the second one
						optionsTagCount++;
					} else if (nodeName[0].equalsIgnoreCase("logfile")) {
						if (existingOptionsHT != null) {   // command-line options take precedence
							if (existingOptionsHT.get("logfile") == null) {
								SetLogFile(getOptionContent(node));
							}
						} else {
							SetLogFile(getOptionContent(node));
						}
					}
				} catch (NumberFormatException nfe) {
					ShowError(GetLastMessage());
					ClearLastMessage();
				} catch (IllegalArgumentException iae) {
					ShowError(GetLastMessage());
					ClearLastMessage();
				}
			}
			// Continue the visiting.
			return true;
		}

		private String getOptionContent(CHTMLElementNode node)
		{
			String optionContent = "";
			CHTMLNode childNode = node.GetFirst();
			if ( (childNode!=null) && (childNode instanceof CHTMLTextNode) ) {
				optionContent = ((CHTMLTextNode)childNode).GetText();
			}
			return optionContent;
		}
	}

	/**
	 * Applies the remaining options of the file, each skipped when its canonical name was given on
	 * the command line; the aliases imgtype, background, foreground and size are checked under
	 * imagetype, bg, fg and pointsize. MathML and the logfile are not read here.
	 */
	private class OptionsVisitor extends CVisitor
	{
		int optionsTagCount = 0;

		public OptionsVisitor()
		{
		}

		public boolean DoElementNode(CHTMLElementNode node, CHTMLNode parentNode)
		{
			// Check the name of this node against list of stuff to deal with.
			String nodeName[] = new String[] { "" };
			node.GetNameWithoutNamespace(nodeName);

			if (optionsTagCount < 2) {
				// Deal with node; options given on the command line take precedence
				try {
					if (nodeName[0].equalsIgnoreCase("options")) {
						// count "options" nodes; stop handling options after the second one
						optionsTagCount++;
					} else if (nodeName[0].equalsIgnoreCase("license")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("license") == null) {
								// Checked out again after SetLicense's check-in so that the
								// license is held, as it is after the command-line license pass.
								SetLicense(getOptionContent(node));
								checkOutLicense();
							}
						} else {
							SetLicense(getOptionContent(node));
							checkOutLicense();
						}
					} else if (nodeName[0].equalsIgnoreCase("verbosity")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("verbosity") == null) {
								SetVerbosity(getOptionContent(node));
							}
						} else {
							SetVerbosity(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("imagefolder")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("imagefolder") == null) {
								SetImageFolder(getOptionContent(node));
							}
						} else {
							SetImageFolder(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("imagename")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("imagename") == null) {
								SetImageName(getOptionContent(node));
							}
						} else {
							SetImageName(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("imagetype")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("imagetype") == null) {
								SetImageType(getOptionContent(node));
							}
						} else {
							SetImageType(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("imgtype")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("imagetype") == null) {
								SetImageType(getOptionContent(node));
							}
						} else {
							SetImageType(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("background")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("bg") == null) {
								SetBackground(getOptionContent(node));
							}
						} else {
							SetBackground(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("bg")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("bg") == null) {
								SetBackground(getOptionContent(node));
							}
						} else {
							SetBackground(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("foreground")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("fg") == null) {
								SetForeground(getOptionContent(node));
							}
						} else {
							SetForeground(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("fg")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("fg") == null) {
								SetForeground(getOptionContent(node));
							}
						} else {
							SetForeground(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("pointsize")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("pointsize") == null) {
								SetPointSizeAsString(getOptionContent(node));
							}
						} else {
							SetPointSizeAsString(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("size")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("pointsize") == null) {
								SetPointSizeAsString(getOptionContent(node));
							}
						} else {
							SetPointSizeAsString(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("dpi")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("dpi") == null) {
								SetDPIAsString(getOptionContent(node));
							}
						} else {
							SetDPIAsString(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("breakwidth")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("breakwidth") == null) {
								SetBreakWidthAsString(getOptionContent(node));
							}
						} else {
							SetBreakWidthAsString(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("padding")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("padding") == null) {
								SetPaddingAsString(getOptionContent(node));
							}
						} else {
							SetPaddingAsString(getOptionContent(node));
						}
					} else if (nodeName[0].equalsIgnoreCase("fontmapping")) {
						if (existingOptionsHT != null) {
							if (existingOptionsHT.get("fontmapping") == null) {
								SetFontMapping(getOptionContent(node));
							}
						} else {
							SetFontMapping(getOptionContent(node));
						}
					}
				} catch (NumberFormatException nfe) {
					ShowError(GetLastMessage());
					ClearLastMessage();
				} catch (IllegalArgumentException | LicenseException iae) {
					ShowError(GetLastMessage());
					ClearLastMessage();
				} catch (Exception e) {
					ShowError(GetLastMessage());
					ClearLastMessage();
				}
			}
			// Continue the visiting.
			return true;
		}

		/**
		 * Same rule as in the other visitors: only the text of the first child is used, returned
		 * untrimmed, or an empty string.
		 */
		private String getOptionContent(CHTMLElementNode node)
		{
			String optionContent = "";
			CHTMLNode childNode = node.GetFirst();
			if ( (childNode!=null) && (childNode instanceof CHTMLTextNode) ) {
				optionContent = ((CHTMLTextNode)childNode).GetText();
			}
			return optionContent;
		}
	}
}

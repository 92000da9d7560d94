/*
 * Loads an external equation editor dialog and an equation image composer by reflection, keeps
 * their constructors, methods and int constants in static fields, and wraps them in plain static
 * calls for editing MathML and rendering it to an image. mathMLAvailable has to succeed before the
 * other wrappers are used, because they invoke the cached handles directly. The classes come
 * either from a jar fetched through a plugin class loader relative to a download URL, or from this
 * class's own loader. resolveKey picks the license key passed to the editor and the composer from
 * the configuration or the license state.
 */
package com.lorvoria.editlive.java2.editor.mathml;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.plugins.classloader.ClassLoaderFactory;
import com.lorvoria.editlive.java2.editor.plugins.classloader.PluginClassLoader;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.ArrayUtils;

import java.awt.Image;
import java.awt.event.WindowListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;

public class MathMLUtils
{

	/**
	 * Only static members are used, so the private constructor stops instances being made.
	 */
	private MathMLUtils()
	{

	}

	// Default license key for MathFlow Equation Editor
	static final String EQUATION_EDITOR_DEFAULT_KEY = "MATHFLOW_EDITOR_LICENSE_KEY";

	// Default license key for MathFlow Equation Composer
	static final String EQUATION_COMPOSER_DEFAULT_KEY = "MATHFLOW_COMPOSER_LICENSE_KEY";

	private static final Log log = LogFactory.getLog(MathMLUtils.class);
	private static final String STYLE_EDITOR_CLASS_NAME = "com.telberen.mathflow.sdk.editor.StyleEditorDialog";
	private static final String EQUATION_COMPOSER_CLASS_NAME = "com.telberen.mathflow.sdk.composer.EquationComposer";
	private static final String STYLE_CONFIGURATION_INFO_CLASS = "welmefen.app.StyleConfigurationInfo";

	/**
	 * Shared by all calls; each download asks it for a fresh class loader.
	 */
	private static final ClassLoaderFactory _pluginClassLoaderFactory = new ClassLoaderFactory();
	/**
	 * These reflective handles stay null until the load methods fill them, and they are shared by
	 * every caller once loaded.
	 */
	private static Constructor _editorConstructor;
	private static Method _editorSetTitle;
	private static Method _editorSetMathML;
	private static Method _editorShow;
	private static Method _editorGetFormattedMathML;
	private static Method _editorAddWindowListener;
	private static Method _composerGetAscent;
	private static Method _composerGetHeight;
	private static Constructor _composerConstructor;
	private static Method _composerSetLicense;
	private static Method _composerSetDPI;
	private static Method _composerSetImageType;
	private static Method _composerSetPointSize;
	private static Method _composerSetMathML;
	private static Method _composerGenerateImageData;
	private static Method _editorGetCallbackInfo;
	private static Class _styleConfigurationInfoClass;
	private static Constructor _styleConfigurationConstructor;
	private static Method _configSetTreatWindowClosingAsOK;
	private static Method _configSetHelp;
	/**
	 * Int constants copied from static fields of the loaded classes, read once at load time.
	 */
	private static int _helpInfoDotHtmlHelp;
	private static int _telberenKeyType;

	private static int _editorResultCompleteInt;

	/**
	 * Volatile so the unsynchronized check in mathMLAvailable sees a value written inside the
	 * synchronized block by another thread.
	 */
	private static volatile boolean _classesLoaded;

	/**
	 * Returns true once the required handles are loaded, then answers from _classesLoaded without
	 * further work. Any exception is logged and yields false, leaving _classesLoaded false so a
	 * later call tries again.
	 */
	public static boolean mathMLAvailable(EditorCommandHandler edCommand)
	{
		if (_classesLoaded)
			return true;

		try
		{
			URL downloadURL = edCommand.getDownloadURL();
			final ClassLoader eqLoader;
			if (downloadURL != null)
			{
				// Download the jar from the server and load its contents
				// through a plugin class loader of its own.
				log.debug("Downloading MathML jar from server");
				// The jar name is resolved against the download URL, so a base without a trailing
				// slash has its last path segment replaced by the jar name.
				eqLoader = startDownloadingJar(downloadURL, "WebEQLorvoria.jar");

				// Ensure that the download has completed so that
				// the classes below can be loaded
				if(!((PluginClassLoader)eqLoader).ensureDownloadComplete())
					return false;
			}
			else
			{
				log.debug("Loading MathML classes from default classpath");
				eqLoader = MathMLUtils.class.getClassLoader();
			}

			// Only one thread fills the static handles; the recheck skips a reload if another
			// thread finished while this one was downloading.
			synchronized (MathMLUtils.class)
			{
				if (webEQClassesAvailable())
					return true;
				else
				{
					// Order matters: loadEditorMethods sets _styleConfigurationInfoClass, which
					// loadConfigMethods dereferences. An exception partway through leaves the
					// handles set so far in place.
					loadEditorMethods(eqLoader);
					loadRenderMethods(eqLoader);
					loadConfigMethods(eqLoader);
					_classesLoaded = webEQClassesAvailable();
				}
			}

			return webEQClassesAvailable();
		}
		catch (Exception e)
		{
			log.error("MathML not available.", e);
		}

		return false;
	}

	private static ClassLoader startDownloadingJar(URL downloadURL, String jarFileName) throws MalformedURLException
	{
		// Uses the two-argument URL constructor, which applies relative-reference resolution.
		final URL jarURL = new URL(downloadURL, jarFileName);
		return _pluginClassLoaderFactory.createClassLoader(jarURL);
	}

	/**
	 * The availability test covers exactly these sixteen handles; the callback, ascent and height
	 * handles are not in the list.
	 */
	private static boolean webEQClassesAvailable()
	{
		final Object[] requiredMethods = {
			_editorConstructor,
			_editorSetTitle,
			_editorSetMathML,
			_editorShow,
			_editorGetFormattedMathML,
			_editorAddWindowListener,
			_composerConstructor,
			_composerSetLicense,
			_composerSetDPI,
			_composerSetImageType,
			_composerSetPointSize,
			_composerSetMathML,
			_composerGenerateImageData,
			_styleConfigurationConstructor,
			_configSetTreatWindowClosingAsOK,
			_configSetHelp
		};
		return ArrayUtils.areAllElementsNonNull(requiredMethods);
	}

	private static void loadEditorMethods(ClassLoader eqLoader) throws Exception
	{
		// Loaded first because the dialog constructor takes this class as its fifth parameter
		// type.
		_styleConfigurationInfoClass = eqLoader.loadClass(STYLE_CONFIGURATION_INFO_CLASS);
		final Class styleEditorClass = eqLoader.loadClass(STYLE_EDITOR_CLASS_NAME);
		_editorConstructor = styleEditorClass.getConstructor(new Class[]
		{
			JFrame.class, Object.class, String.class, int.class, _styleConfigurationInfoClass
		});
		// getMethod also finds public methods inherited from superclasses, while getDeclaredMethod
		// finds only methods declared in the class itself, public or not.
		_editorSetTitle = styleEditorClass.getMethod("setTitle", new Class[] { String.class });
		_editorSetMathML = styleEditorClass.getDeclaredMethod("setMathML", new Class[] { String.class });
		_editorShow = styleEditorClass.getDeclaredMethod("show", new Class[] {});
		_editorGetFormattedMathML = styleEditorClass.getDeclaredMethod("getFormattedMathML", new Class[] { int.class, int.class, int.class, String.class, int.class });
		_editorAddWindowListener = styleEditorClass.getMethod("addWindowListener", new Class[] { WindowListener.class });
		_editorGetCallbackInfo = styleEditorClass.getMethod("getCallbackInfo", new Class[] {});
		// Static field read with a null target; showMathMLEditor compares getCallbackInfo against
		// this value.
		_editorResultCompleteInt = styleEditorClass.getDeclaredField("COMPLETED").getInt(null);
	}

	private static void loadRenderMethods(ClassLoader eqLoader) throws Exception
	{
		final Class composerClass = eqLoader.loadClass(EQUATION_COMPOSER_CLASS_NAME);

		_composerConstructor = composerClass.getConstructor(new Class[] {});
		_composerSetLicense = composerClass.getDeclaredMethod("SetLicense", new Class[] { String.class });
		_composerSetDPI = composerClass.getDeclaredMethod("SetDPI", new Class[] { int.class });
		_composerSetImageType = composerClass.getDeclaredMethod("SetImageType", new Class[] { String.class });
		_composerSetPointSize = composerClass.getDeclaredMethod("SetPointSize", new Class[] { int.class });
		_composerSetMathML = composerClass.getDeclaredMethod("SetMathML", new Class[] { String.class });
		_composerGenerateImageData = composerClass.getDeclaredMethod("GenerateImageData", new Class[] {});
		_composerGetAscent = composerClass.getDeclaredMethod("GetAscent", new Class[] {});
		_composerGetHeight = composerClass.getDeclaredMethod("GetHeight", new Class[] {});
		final Class licenseConstants = eqLoader.loadClass("com.telberen.mathflow.sdk.license.LicenseConstants");

		// Key type constant passed to the dialog constructor in showMathMLEditor.
		_telberenKeyType = licenseConstants.getField("TELBEREN_KEY").getInt(null);
	}

	private static void loadConfigMethods(ClassLoader eqLoader) throws Exception
	{
		// Depends on loadEditorMethods having already set _styleConfigurationInfoClass; otherwise
		// this throws NullPointerException.
		_styleConfigurationConstructor = _styleConfigurationInfoClass.getConstructor(new Class[] {});
		_configSetTreatWindowClosingAsOK = _styleConfigurationInfoClass.getDeclaredMethod("setTreatWindowClosingAsOK", new Class[] { boolean.class });
		_configSetHelp = _styleConfigurationInfoClass.getDeclaredMethod("setHelp", new Class[] { int.class, String.class });

		final Class helpInfo = eqLoader.loadClass("welmefen.util.HelpInfo");
		// Help type constant passed to setHelp together with the documentation URL.
		_helpInfoDotHtmlHelp = helpInfo.getField("HTML_HELP").getInt(null);
	}

	/**
	 * Builds a style configuration, constructs and shows the dialog, then reads getCallbackInfo.
	 * Only a result equal to the COMPLETED constant hands the dialog to editor.saveEquation. Every
	 * failure, including handles that were never loaded, is logged and swallowed.
	 */
	public static void showMathMLEditor(JFrame parent, String mathml, String mathFlowStyleEditorLicenseKey,
			MathMLEditor editor, String docUrl)
	{
		try
		{
			final Object info = _styleConfigurationConstructor.newInstance(new Object[] {});
			// Passes FALSE, so closing the window is not treated as confirming the dialog.
			_configSetTreatWindowClosingAsOK.invoke(info, new Object[] { Boolean.FALSE });
			// Help is attached only for a non-null, non-empty docUrl.
			if (docUrl != null && !"".equals(docUrl))
			{
				_configSetHelp.invoke(info, new Object[] { new Integer(_helpInfoDotHtmlHelp), docUrl });
			}

			final Object dialog = _editorConstructor.newInstance(new Object[]
				{
					parent, "EditLive", mathFlowStyleEditorLicenseKey, new Integer(_telberenKeyType), info
				});

			// The title text comes from the Languages string table.
			_editorSetTitle.invoke(dialog, new Object[] { Languages.getString(1528) });

			// With null mathml the dialog opens without preset content.
			if (mathml != null)
				_editorSetMathML.invoke(dialog, new Object[] { mathml });
			_editorShow.invoke(dialog, new Object[] {});

			// The reflective result is unboxed from Integer; any other return type throws
			// ClassCastException, which the catch below logs.
			final int callbackInfo = ((Integer) _editorGetCallbackInfo.invoke(dialog, new Object[] {})).intValue();
			if (callbackInfo == _editorResultCompleteInt)
				editor.saveEquation(dialog);
		}
		catch (Exception e)
		{
			log.error("Unable to show MathML Editor", e);
		}
	}

	/**
	 * Calls getFormattedMathML on the dialog with the fixed arguments 0, 0, 1, "", 1 and trims the
	 * result. On any failure, including a null result, it logs and returns an empty string.
	 */
	public static String getFormattedMathML(Object source)
	{
		try
		{
			final String mathml = (String) _editorGetFormattedMathML.invoke(source, new Object[] {
				new Integer(0), new Integer(0), new Integer(1), "", new Integer(1)
			});
			return mathml.trim();

		}
		catch (Exception e)
		{
			log.error("Unable to show MathML Editor", e);
		}

		return "";
	}

	public static int getResultCompleteEvent()
	{
		return _editorResultCompleteInt;
	}

	/**
	 * Creates a new composer per call and sets license, DPI, image type, point size and MathML on
	 * it in that order. Reflection exceptions propagate to the caller. The returned object is
	 * meant for getImageFromComposer and getBaselineFromComposer.
	 */
	public static Object setupEquationComposer(String mathml, String mathFlowComposerLicenseKey, int pointSize, int dpi, String format) throws Exception
	{
		final Object composer = _composerConstructor.newInstance(new Object[] {});

		_composerSetLicense.invoke(composer, new Object[] { mathFlowComposerLicenseKey });
		_composerSetDPI.invoke(composer, new Object[] { new Integer(dpi) });
		_composerSetImageType.invoke(composer, new Object[] { format });
		_composerSetPointSize.invoke(composer, new Object[] { new Integer(pointSize) });
		_composerSetMathML.invoke(composer, new Object[] { mathml });
		return composer;
	}

	public static Image getImageFromComposer(Object composer) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		return (Image) _composerGenerateImageData.invoke(composer, new Object[] {});
	}

	/**
	 * Returns height minus ascent, the part of the equation below its baseline. For example,
	 * height 30 and ascent 22 give 8.
	 */
	public static int getBaselineFromComposer(Object composer) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		final int ascent = ((Integer) _composerGetAscent.invoke(composer, new Object[] {})).intValue();
		final int equationHeight = ((Integer) _composerGetHeight.invoke(composer, new Object[] {})).intValue();
		return equationHeight - ascent;
	}

	/**
	 * A key set under this configuration item overrides the default editor key.
	 */
	public static String getMathFlowEditorLicenseKey(License license, XMLConfig xmlConfig)
	{
		final String keyFromConfig = xmlConfig.getItem("otherLicenses.webeqLicense.key");
		return resolveKey(license, EQUATION_EDITOR_DEFAULT_KEY, keyFromConfig);
	}

	/**
	 * Same as the editor lookup but reads the composer key item and uses the composer default.
	 */
	public static String getMathFlowComposerLicenseKey(License license, XMLConfig xmlConfig)
	{
		final String keyFromConfig = xmlConfig.getItem("otherLicenses.webeqLicense.equationcomposerkey");
		return resolveKey(license, EQUATION_COMPOSER_DEFAULT_KEY, keyFromConfig);
	}

	/**
	 * Precedence: a non-empty config key wins; otherwise a null license, a license allowing
	 * MathML, or an enterprise license each give the default key; otherwise null is returned. For
	 * example, an empty config key with a null license returns defaultEquationEditorKey.
	 */
	static String resolveKey(License license, String defaultEquationEditorKey, String keyFromConfig)
	{
		// Logs only whether a config key is present, never its value.
		log.debug("Key From Config: " + (keyFromConfig != null ? "<set>" : "null") + "   License: " + license);
		String keyToUse = null;
		if (keyFromConfig != null && keyFromConfig.length() != 0)
		{
			log.debug("Using equation editor key provided in configuration file");
			keyToUse = keyFromConfig;
		}
		else if (license == null)
		{
			log.debug("In trial period, allowing equation editor.");
			keyToUse = defaultEquationEditorKey;
		}
		else if (license.allowsMathML())
		{
			log.debug("License allows equation editor");
			keyToUse = defaultEquationEditorKey;
		}
		else if (license.includesEnterpriseEdition(true))
		{
			log.debug("Licensed for enterprise edition (or trial started), so equation editor is allowed.");
			keyToUse = defaultEquationEditorKey;
		}

		// Reached with a null key only when no branch matched, so callers must handle null.
		if (keyToUse == null && log.isDebugEnabled())
		{
			log.debug("Equation Editor Key was null, not loading");
		}

		return keyToUse;
	}
}

/*
 * Drives an optional MathML library wholly through reflection, so nothing here links to its
 * classes at compile time. load chooses a class loader, either this class's own or one for a jar
 * resolved against the handler's download URL, then under a shared lock looks up constructors,
 * methods and int constants into static fields; isLoaded reports success by checking those handles
 * are non-null. showEditor, getFormattedMathML, renderEquation, renderImage and getDescent then
 * invoke the cached handles and depend on load having succeeded first. The two key getters decide
 * which key string, if any, the library is given.
 */
package com.lorvoria.editlive.java2.editor.mathml;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.plugin.loader.ClassLoaderCache;
import com.lorvoria.editlive.java2.editor.plugin.loader.Loadable;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Image;
import java.awt.event.WindowListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.JFrame;

public final class MathMlSupport {
  private static final Log log = LogFactory.getLog(MathMlSupport.class);

  /**
   * Reflective handles stay null until load fills them; the methods below invoke them without
   * checking.
   */
  private static Constructor<?> editorConstructor;
  private static Method setTitleMethod;
  private static Method setMathMLMethod;
  private static Method showMethod;
  private static Method getFormattedMathMLMethod;
  private static Method addWindowListenerMethod;
  private static Method getAscentMethod;
  private static Method getHeightMethod;
  private static Constructor<?> composerConstructor;
  private static Method setLicenseMethod;
  private static Method setDpiMethod;
  private static Method setImageTypeMethod;
  private static Method setPointSizeMethod;
  private static Method setPaddingMethod;
  private static Method setComposerMathMLMethod;
  private static Method generateImageDataMethod;
  private static Method getCallbackInfoMethod;
  private static Class<?> styleConfigClass;
  private static Constructor<?> styleConfigConstructor;
  private static Method setTreatWindowClosingAsOKMethod;
  private static Method setHelpMethod;
  /**
   * Int constants copied from static fields of the library during load; 0 until then.
   */
  private static int helpHtmlType;
  private static int desciKey;
  private static int completedValue;
  /**
   * isLoaded takes this lock too, so its check cannot interleave with the lookups in load; the
   * lock is reentrant, which lets load call isLoaded while holding it.
   */
  private static final Object lock = new Object();

  private MathMlSupport() { }

  /**
   * Loads the MathML library, downloading it from the server if a download URL is set.
   *
   * @param ecHandler the editor's command handler
   * @param redownload passed on to the class loader cache when the "WebEQLorvoria.jar" file is downloaded.
   * @return true iff it finished successfully, false if it failed
   */
  public static boolean load(EditorCommandHandler ecHandler, boolean redownload) {
    if(isLoaded()) {
      return true;
    }

    try {
      URL url;
      ClassLoader loader;
      if ((url = ecHandler.getDownloadURL()) == null) { // no download url - load from default classpath
        log.debug("Loading MathML classes from default classpath");
        loader = MathMlSupport.class.getClassLoader();
      } else {
        log.debug("Downloading MathML jar from server");
        // The jar name is resolved against the download URL, so it replaces the last path segment.
        // For example, ".../lib/" becomes ".../lib/WebEQLorvoria.jar", and ".../lib/x" also becomes
        // ".../lib/WebEQLorvoria.jar".
        url = new URL(url, "WebEQLorvoria.jar");
        loader = new ClassLoaderCache().getOrCreateLoader(url, redownload);
        // A false result from ensureLoaded makes load fail; a loader that is not Loadable fails
        // the cast, which the catch below turns into false.
        if(!((Loadable) loader).ensureLoaded()) {
          return false;
        }
      }

      // we know the download has finished.
      synchronized(lock) {

        if(isLoaded()) {
          // someone else loaded it whilst we were waiting on the lock.
          return true;
        }

        Class<?> cls;

         // com.telberen.mathflow.sdk.editor.StyleEditorDialog

        styleConfigClass = loader.loadClass("welmefen.app.StyleConfigurationInfo");
        // The constructor is matched by exact parameter types, the last being the style
        // configuration class, so that class must be loaded first.
        editorConstructor = (cls = loader.loadClass("com.telberen.mathflow.sdk.editor.StyleEditorDialog"))
            .getConstructor(JFrame.class, Object.class, String.class, int.class, styleConfigClass);

        // getMethod also finds inherited public methods, as used for setTitle, addWindowListener
        // and getCallbackInfo; getDeclaredMethod finds only methods declared on the class itself.
        setTitleMethod = cls.getMethod("setTitle", String.class);
        setMathMLMethod = cls.getDeclaredMethod("setMathML", String.class);
        showMethod = cls.getDeclaredMethod("show");
        getFormattedMathMLMethod = cls.getDeclaredMethod("getFormattedMathML", int.class, int.class, int.class, String.class, int.class);
        addWindowListenerMethod = cls.getMethod("addWindowListener", WindowListener.class);
        getCallbackInfoMethod = cls.getMethod("getCallbackInfo");

        {
          Field f = cls.getDeclaredField("COMPLETED");
          // Static int field, read with a null instance; showEditor compares the dialog's callback
          // status with it.
          completedValue = f.getInt(null);
        }

        // com.telberen.mathflow.sdk.composer.EquationComposer

        composerConstructor = (cls = loader.loadClass("com.telberen.mathflow.sdk.composer.EquationComposer")).getConstructor();
        setLicenseMethod = cls.getDeclaredMethod("SetLicense", String.class);
        setDpiMethod = cls.getDeclaredMethod("SetDPI", int.class);
        setImageTypeMethod = cls.getDeclaredMethod("SetImageType", String.class);
        setPointSizeMethod = cls.getDeclaredMethod("SetPointSize", int.class);
        setPaddingMethod = cls.getDeclaredMethod("SetPadding", int.class);
        setComposerMathMLMethod = cls.getDeclaredMethod("SetMathML", String.class);
        generateImageDataMethod = cls.getDeclaredMethod("GenerateImageData");
        getAscentMethod = cls.getDeclaredMethod("GetAscent");
        getHeightMethod = cls.getDeclaredMethod("GetHeight");

        {
          Class<?> licConsts = loader.loadClass("com.telberen.mathflow.sdk.license.LicenseConstants");
          Field f = licConsts.getField("TELBEREN_KEY");
          // Int key constant later given as the fourth editor constructor argument.
          desciKey = f.getInt(null);
        }

        // welmefen.app.StyleConfigurationInfo

        styleConfigConstructor = styleConfigClass.getConstructor();
        setTreatWindowClosingAsOKMethod = styleConfigClass.getDeclaredMethod("setTreatWindowClosingAsOK", boolean.class);
        setHelpMethod = styleConfigClass.getDeclaredMethod("setHelp", int.class, String.class);

        {
          Class<?> heliInfo = loader.loadClass("welmefen.util.HelpInfo");
          Field f = heliInfo.getField("HTML_HELP");
          // Help type passed to setHelp when showEditor gets a help URL.
          helpHtmlType = f.getInt(null);
        }
      }

      // A lookup that throws partway leaves earlier handles set but isLoaded false, so a later
      // load repeats every lookup.
      return isLoaded();
    } catch(Exception ex) {
      // Only Exception is caught; an Error such as NoClassDefFoundError escapes load.
      log.error("MathML not available.", ex);
      return false;
    }
  }

  public static boolean isLoaded() {
    synchronized(lock) {
      // Sixteen handles are checked; those left out are assigned earlier in the block than
      // setHelpMethod, so a true result after a full load implies they are set too.
      Object[] refs = new Object[] {
          editorConstructor,
          setTitleMethod,
          setMathMLMethod,
          showMethod,
          getFormattedMathMLMethod,
          addWindowListenerMethod,
          composerConstructor,
          setLicenseMethod,
          setDpiMethod,
          setImageTypeMethod,
          setPointSizeMethod,
          setComposerMathMLMethod,
          generateImageDataMethod,
          styleConfigConstructor,
          setTreatWindowClosingAsOKMethod,
          setHelpMethod
      };

      for(Object ref: refs) {
        if(ref == null) {
          return false;
        }
      }
      return true;
    }
  }

  public static void showEditor(JFrame frame, String mathml, String key, MathMlEditor editor, String helpUrl) {
    try {
      // A fresh style configuration per call, with window closing not treated as OK.
      Object styleConfig = styleConfigConstructor.newInstance();
      setTreatWindowClosingAsOKMethod.invoke(styleConfig, false);
      if(helpUrl != null && !helpUrl.isEmpty()) {
        setHelpMethod.invoke(styleConfig, helpHtmlType, helpUrl);
      }

      // The key argument and the library's int key constant go third and fourth, the style
      // configuration last.
      Object dialog = editorConstructor.newInstance(frame, "EditLive", key, desciKey, styleConfig);
      setTitleMethod.invoke(dialog, Languages.getString(1528));
      if(mathml != null) {
        setMathMLMethod.invoke(dialog, mathml);
      }
      showMethod.invoke(dialog);
      // The status is read once show returns; only a status equal to COMPLETED hands the dialog to
      // editor.insert, so any other outcome inserts nothing.
      int status = (Integer)getCallbackInfoMethod.invoke(dialog);
      if(status == completedValue) {
        editor.insert(dialog);
      }
    } catch(Exception ex) {
      // Every failure, reflective or casting, is logged here and not rethrown, so callers cannot
      // tell whether the dialog showed.
      log.error("Unable to show MathML Editor", ex);
    }
  }

  public static String getFormattedMathML(Object dialog) {
    try {
      // Fixed arguments 0, 0, 1, an empty string and 1; the result is trimmed, and a null result
      // throws NullPointerException, caught below and turned into an empty string.
      return ((String)getFormattedMathMLMethod.invoke(dialog, 0, 0, 1, "", 1)).trim();
    } catch(Exception ex) {
      log.error("Unable to show MathML Editor", ex);
      return "";
    }
  }

  public static Object renderEquation(String mathml, String license, int pointSize, int dpi, String imageType) throws IllegalArgumentException, InvocationTargetException, InstantiationException, IllegalAccessException {
    // A new composer per call, configured in a fixed order with padding 1; reflective failures
    // propagate to the caller rather than being logged.
    Object composer = composerConstructor.newInstance();
    setLicenseMethod.invoke(composer, license);
    setDpiMethod.invoke(composer, dpi);
    setImageTypeMethod.invoke(composer, imageType);
    setPointSizeMethod.invoke(composer, pointSize);
    setComposerMathMLMethod.invoke(composer, mathml);
    setPaddingMethod.invoke(composer, 1);
    return composer;
  }

  public static Image renderImage(Object composer) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    // The composer must come from renderEquation; the result is cast to Image.
    return (Image) generateImageDataMethod.invoke(composer);
  }

  public static int getDescent(Object composer) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    int ascent = (Integer) getAscentMethod.invoke(composer);
    int height = (Integer) getHeightMethod.invoke(composer);
    // Descent is height minus ascent: height 20 with ascent 15 gives 5.
    return height - ascent;
  }

  public static String getWebEqKey(final License license, final XMLConfig configuration) {
    final String defaultKey = "YOUR_WEBEQ_EDITOR_KEY";
    // A configured editor key overrides the licence checks in resolveKey.
    final String configKey = configuration.getItem("otherLicenses.webeqLicense.key");
    return resolveKey(license, defaultKey, configKey);
  }

  public static String getEquationComposerKey(final License license, final XMLConfig configuration) {
    final String defaultKey = "YOUR_WEBEQ_COMPOSER_KEY";
    // Same resolution as the editor key above, using the composer key item and its own default.
    final String configKey = configuration.getItem("otherLicenses.webeqLicense.equationcomposerkey");
    return resolveKey(license, defaultKey, configKey);
  }

  private static String resolveKey(final License license, final String defaultKey, final String configKey) {
    // the key itself is a secret, so only whether one was configured is logged
    log.debug("Key From Config: '"+(configKey == null || configKey.isEmpty() ? "none" : "provided")+"'  License: "+license);

    String resolvedKey;
    // Order of checks: a non-empty config key wins even if the licence would not allow the
    // feature; then a null licence, a licence allowing MathML and one including the enterprise
    // edition each yield the default key; otherwise the result is null.
    if (configKey != null && !configKey.isEmpty()) {
      log.debug("Using equation editor key provided in configuration file");
      resolvedKey = configKey;
    } else if (license == null) {
      log.debug("In trial period, allowing equation editor.");
      resolvedKey = defaultKey;
    } else if (license.allowsMathML()) {
      log.debug("License allows equation editor");
      resolvedKey = defaultKey;
    } else if (license.includesEnterpriseEdition(true)) {
      log.debug("Licensed for enterprise edition (or trial started), so equation editor is allowed.");
      resolvedKey = defaultKey;
    } else {
      resolvedKey = null;
    }

    if (resolvedKey == null) {
      log.debug("Equation Editor Key was null, not loading");
    }
    return resolvedKey;
  }
}

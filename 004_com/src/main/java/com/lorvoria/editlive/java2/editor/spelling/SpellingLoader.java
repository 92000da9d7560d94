/*
 * Finds dictionary files and builds a spelling session from them. createSession turns a location
 * URL into a list of lexicons, reading .tlx entries as text and .clx entries as compressed. The
 * source can be a jar: URL (a folder inside the jar, or a jar nested in it), a plain .jar file, or
 * a folder. The auto-correct list is placed first when it is requested. Spelling.properties is
 * then loaded and the session created. The editor's custom words go into the session's first
 * in-memory lexicon. The result is null when no lexicon loads or setup fails. The two small static
 * helpers let SpellChecker pick a location and decide whether it must be downloaded.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.wintertree.ssce.CompressedLexicon;
import com.wintertree.ssce.Lexicon;
import com.wintertree.ssce.LicenseKey;
import com.wintertree.ssce.MemTextLexicon;
import com.wintertree.ssce.PropSpellingSession;
import com.wintertree.ssce.StreamTextLexicon;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SpellingLoader {

    private static final Log log = LogFactory.getLog(SpellingLoader.class);

    /**
     * Dictionary that contains auto corrections
     */
    private static final String AUTO_CORRECT_DICTIONARY = "correct.tlx";

    private SpellingLoader() {}

    /**
     * The location of the dictionary folder shipped with the editor (US English word list and
     * auto-correct list), used when the configuration names no dictionary jar and no download
     * location is known. A folder URL ending in "/", as file: or jar: URL; null if it is missing.
     */
    public static String bundledDictionaryLocation() {
        // The lookup only anchors the folder; for example "file:/a/dictionary/en_us.tlx" gives
        // "file:/a/dictionary/".
        URL u = SpellingLoader.class.getResource("dictionary/en_us.tlx");
        if (u == null) {
            return null;
        }
        String s = u.toExternalForm();
        return s.substring(0, s.lastIndexOf('/') + 1);
    }

    public static boolean isLocalResource(String sJarLoc) {
        // The match is case-sensitive, and every other scheme, http included, counts as remote.
        return sJarLoc.startsWith("file:") || sJarLoc.startsWith("jar:");
    }

    public static PropSpellingSession createSession(Class ref, URL url, EditorCommandHandler edCommand) {
        // Loads no auto-correct list.
        return createSession(ref, url, edCommand, false);
    }

    public static PropSpellingSession createSession(Class ref, URL url, EditorCommandHandler edCommand, boolean loadAutoCorrect) {
        LicenseKey.setKey(0); // spelling engine license key
        // Only loadFileEntries uses this loader, for folder locations.
        ClassLoader loader = new URLClassLoader(new URL[] { url });

        List resourceList = new ArrayList();
        try {
            // '+' is escaped first because URLDecoder turns '+' into a space; for example
            // "my+dict%20a.jar" decodes to "my+dict a.jar" instead of "my dict a.jar".
            String urlFilename = URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8");
            if (url.getProtocol().equalsIgnoreCase("jar")) {
                JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
                JarFile jarFile = jarConnection.getJarFile();

                // Keeps the entry path after "!/"; for example ".../x.jar!/dictionary/" gives
                // "dictionary/", and a URL ending in "!/" gives "", a prefix that matches every
                // entry.
                int endOfJar = urlFilename.indexOf("!/") + "!/".length();
                urlFilename = urlFilename.substring(endOfJar);
                // The path is treated as a folder prefix unless it names an existing .jar entry.
                if (!urlFilename.endsWith(".jar") || jarFile.getEntry(urlFilename) == null) {
                    loadJarEntries(resourceList, jarFile, urlFilename, loadAutoCorrect);
                } else {
                    // must be a jar in jar
                    ZipEntry innerJar = jarFile.getEntry(urlFilename);
                    // The nested jar can only be read as a stream, and only its root entries are
                    // used.
                    ZipInputStream innerStream = new ZipInputStream(jarFile.getInputStream(innerJar));
                    loadJarEntries(innerStream, resourceList, loadAutoCorrect);
                    innerStream.close();
                }
            } else if (urlFilename.endsWith(".jar")) {
                // A plain jar file: only root entries are used.
                JarFile jarFile = new JarFile(urlFilename);
                loadJarEntries(resourceList, jarFile, null, loadAutoCorrect);
                jarFile.close();
            } else {
                // Any other location is treated as a folder.
                loadFileEntries(loader, resourceList, urlFilename);
            }
        } catch (IOException e) {
            // Lexicons gathered before the failure are kept and still used below.
            log.debug("Unable to automatically load dictionary files: ", e);
        }

        // Ensure there are actually dictionaries loaded.
        if (!resourceList.isEmpty()) {
            // The list order is kept, so a loaded auto-correct list stays first.
            Lexicon[] lexArray = new Lexicon[resourceList.size()];
            for (int i = 0; i < resourceList.size(); i++)
                lexArray[i] = (Lexicon) resourceList.get(i);

            try {
                Properties properties = loadProperties(ref, url);
                // Any failure while loading properties or building the session ends in the null
                // return below.
                return init(edCommand, lexArray, properties);
            } catch (Exception e) {
                log.debug("Unable to initialise background spell checking.", e);
            }

        } else {
            log.debug("No dictionary files found to load.");
        }
        return null;
    }

    private static PropSpellingSession init(EditorCommandHandler edCommand, Lexicon[] lexArray,
            Properties properties) {
        // Lexicons are set before getTempLex runs, because it searches them.
        PropSpellingSession ssce = new PropSpellingSession(properties);
        ssce.setLexicons(lexArray);
        // If no in-memory lexicon exists this is null, and the first addWord throws inside the try
        // below, so the custom words are skipped while the session is still returned.
        MemTextLexicon customLex = getTempLex(ssce);

        try {
            // A failure stops adding the remaining words, but the session is kept.
            Enumeration e = edCommand.getCustomDictionaryWords().elements();
            while (e.hasMoreElements())
                customLex.addWord(e.nextElement().toString());
        } catch (Exception ex) {
            log.debug("Unable to load local custom dictionary words: ", ex);
        }

        // The flag is read once, here; changing it later does not affect sessions already made.
        if (StringParserFactory.getUseLorvoriaParser()) {
            // turn off wintertree lexer (all hyphenated words etc are dealt with by the lorvoria lexer)
            ssce.setOption(65536, false);
            ssce.setOption(16, false);
        }
        return ssce;
    }

    public static MemTextLexicon getTempLex(PropSpellingSession ssce) {
        // Returns the first MemTextLexicon in lexicon order, or null when none exists or no
        // lexicons are set.
        Lexicon[] lexSet = ssce.getLexicons();
        if (lexSet == null) {
            return null;
        }
        for (int k = 0; k < lexSet.length; k++)
            if (lexSet[k] instanceof MemTextLexicon)
                return (MemTextLexicon) lexSet[k];
        return null;
    }

    private static Properties loadProperties(Class ref, URL url) throws IOException {
        Properties properties = new Properties();
        // Defaults come from Spelling.properties beside ref's class. A Spelling.properties at the
        // root of the dictionary jar (or in the folder a jar: URL names) is loaded second, so its
        // keys override the defaults.
        InputStream defaultsStream = ref.getResourceAsStream("Spelling.properties");
        try {
            properties.load(defaultsStream);
        } finally {
            defaultsStream.close();
        }
        try {
            if (!url.getProtocol().equalsIgnoreCase("jar")) {
                // A non-jar URL is wrapped as a jar root; for example "file:/a/d.jar" becomes
                // "jar:file:/a/d.jar!/". For a folder URL the open below fails and is ignored.
                url = new URL("jar:" + url.toExternalForm() + "!/");
            }
            // Plain appending relies on the URL ending in "/", as jar roots and folder URLs do.
            InputStream propertiesStream = new BufferedInputStream(new URL(url + "Spelling.properties").openStream());
            try {
                properties.load(propertiesStream);
            } finally {
                propertiesStream.close();
            }
        } catch (MalformedURLException exception) {
            // ignore, leave as default properties
        } catch (IOException exception) {
            // ignore, leave as default properties
        }
        return properties;
    }

    private static void loadFileEntries(ClassLoader loader, List resourceList, String urlFilename) {
        File resourceFile = new File(urlFilename);
        if (resourceFile.isDirectory()) {
            // Subfolders are skipped, and each file is loaded through the class loader by its bare
            // name.
            File[] files = resourceFile.listFiles();
            for (File file : files) {
                if (!file.isDirectory()) {
                    String name = file.getName();
                    addResource(loader.getResourceAsStream(name), resourceList, name);
                }
            }
        } else {
            log.debug("Unable to get a list of files from " + urlFilename);
        }
    }

    /**
     * Entries are read whole into memory; only root entries are used, and the auto-correct list is
     * matched by exact name.
     */
    private static void loadJarEntries(ZipInputStream jarFile, List resourceList, boolean loadAutoCorrect) throws IOException {
        List autoCorrectList = new LinkedList();
        List dictionaryList = new LinkedList();
        byte[] cache = new byte[2048];
        ZipEntry nextEntry;
        while ((nextEntry = jarFile.getNextEntry()) != null) {
            String name = nextEntry.getName();
            boolean autoCorrect = AUTO_CORRECT_DICTIONARY.equalsIgnoreCase(name);
            // read returns -1 at the end of the current entry, which ends the copy loop.
            if (shouldLoadDictionaryFile(null, name) && (loadAutoCorrect || !autoCorrect)) {
                ByteArrayOutputStream baOs = new ByteArrayOutputStream();
                int len;
                while ((len = jarFile.read(cache)) > 0)
                    baOs.write(cache, 0, len);
                InputStream dictionary = new ByteArrayInputStream(baOs.toByteArray());
                addResource(dictionary, autoCorrect ? autoCorrectList : dictionaryList, name);
            }
        }
        // the auto correct dictionary is placed before the other dictionaries
        resourceList.addAll(autoCorrectList);
        resourceList.addAll(dictionaryList);
    }

    /**
     * With a base folder, every entry whose name starts with it is used, including entries in
     * deeper folders.
     */
    private static void loadJarEntries(List resourceList, JarFile jarFile, String baseFolder, boolean loadAutoCorrect) {
        List autoCorrectList = new LinkedList();
        List dictionaryList = new LinkedList();

        for (Enumeration entries = jarFile.entries(); entries.hasMoreElements();) {
            JarEntry entry = (JarEntry) entries.nextElement();
            String name = entry.getName();
            if (shouldLoadDictionaryFile(baseFolder, name)) {
                // The last part of the entry name is compared, so correct.tlx under a base folder
                // also matches.
                if (AUTO_CORRECT_DICTIONARY.equalsIgnoreCase(name.substring(name.lastIndexOf('/') + 1))) {
                    // The auto-correct entry is dropped entirely when it is not requested.
                    if (loadAutoCorrect) {
                        addJarResource(jarFile, entry, autoCorrectList, name);
                    }
                } else {
                    addJarResource(jarFile, entry, dictionaryList, name);
                }
            }
        }
        // the auto correct dictionary is placed before the other dictionaries
        resourceList.addAll(autoCorrectList);
        resourceList.addAll(dictionaryList);
    }

    private static void addJarResource(JarFile jarFile, JarEntry entry, List resourceList, String name) {
        try {
            addResource(jarFile.getInputStream(entry), resourceList, name);
        } catch (IOException e) {
            log.debug("Unable to read dictionary file " + name, e);
        }
    }

    /**
     * For example, with "dictionary/" both "dictionary/en.tlx" and "dictionary/sub/x.tlx" match;
     * with null, only names without '/' match.
     */
    private static boolean shouldLoadDictionaryFile(String baseFolder, String name) {
        // Load entries under the base folder, or only root entries when there is no base folder.
        return baseFolder != null ? name.startsWith(baseFolder) : name.indexOf('/') < 0;
    }

    /**
     * Files with other extensions are skipped, but their stream is still closed, as it is after a
     * lexicon is built.
     */
    private static void addResource(InputStream fileStream, List resourceList, String name) {
        try {
            InputStream resourceAsStream = new BufferedInputStream(fileStream);
            if (name.endsWith(".tlx")) {
                resourceList.add(new StreamTextLexicon(resourceAsStream));
                log.debug("loaded dictionary " + name);
            } else if (name.endsWith(".clx")) {
                resourceList.add(new CompressedLexicon(resourceAsStream));
                log.debug("loaded dictionary " + name);
            }
            resourceAsStream.close();
        } catch (Exception e) {
            log.debug("Unable to load dictionary file " + name, e);
        }
    }

}

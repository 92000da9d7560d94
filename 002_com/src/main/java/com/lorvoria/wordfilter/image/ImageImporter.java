package com.lorvoria.wordfilter.image;

import com.lorvoria.io.FileUtils;
import com.lorvoria.either.LoggedValue;
import com.lorvoria.dump.Dumper;
import com.lorvoria.version.platform.JavaEnvironment;
import com.lorvoria.version.platform.OperatingSystem;
import com.lorvoria.p.escape.Escaper;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class copies local images referenced by MS Office HTML into temporary files.
 */
public final class ImageImporter
{

   /**
    * Generates a string of 8 random lowercase letters
    * @return a string of random, lowercase letters
    */
   private static String randomLetters()
   {
      StringBuilder buf = new StringBuilder();

      for (int i = 0; i < 8; i++)
      {
         buf.append((char)((int)(Math.random() * 26) + 97));
      }
      return buf.toString();
   }

   /**
    * Scans html for image tags that point to files on the local system, copies those
    * files into temporary files and points the image tags at the copies.
    * @param html String of html in which images will be imported
    */
   public static LoggedValue<String> importImages(String html) throws MalformedURLException
   {
      LoggedValue<String> msg;
      // Check for <img tag.
      if (html.toLowerCase().contains("<img"))
      {
         List<String> messages = new LinkedList<String>();

         boolean windows = (JavaEnvironment.operatingSystem() == OperatingSystem.WINDOWS);

         Hashtable<String, String> map = new Hashtable<String, String>();  // URLs of copied files, keyed by stem

         String img = "<img[^>]*src=\"(.*?)\"";
         Pattern p = Pattern.compile(img);
         Matcher m = p.matcher(html);

         StringBuffer sBuffResult = new StringBuffer();

         while (m.find())
         {
            String src = m.group(1);
            String stem = FileUtils.stem(src);
            String newSrc = src.replace('\\', '/');

            List<String> messagesForThisLoop;
            if (newSrc.startsWith("file:"))
            {
               String ext = FileUtils.extension(newSrc);
               String cacheKey = FileUtils.stem(newSrc);

               if (map.containsKey(cacheKey))
               {
                  // the image has already been copied
                  messagesForThisLoop = Collections.emptyList();
               }
               else
               {
                  LoggedValue<File> loggedTempFile = copyToTempFile(stem, ext, windows);

                  // Store the new file's URL
                  map.put(cacheKey, loggedTempFile.value().toURI().toURL().toExternalForm());

                  messagesForThisLoop = loggedTempFile.log();
               }

               // Replace the stem & extension in the whole <img match with the copied file's URL.
               String tmpUrlName = Pattern.quote(stem + '.' + ext);
               Pattern tmp = Pattern.compile(tmpUrlName);
               Matcher track = tmp.matcher(m.group());
               String newUrlFrag = track.replaceFirst(escapeReplacement(map.get(cacheKey)));

               // Now put the image fragment back into the document
               m.appendReplacement(sBuffResult, escapeReplacement(newUrlFrag));
            }
            else
            {
               messagesForThisLoop = Collections.emptyList();
            }
            messages.addAll(messagesForThisLoop);
         }
         m.appendTail(sBuffResult);

         msg = LoggedValue.ofLog(sBuffResult.toString(), messages);
      }
      else
      {
         msg = LoggedValue.of(html);
      }


      return msg;
   }

   // Escapes backslashes, dollars and plus signs.
   private static String escapeReplacement(String text)
   {
      return Escaper.escapeDollars(Escaper.escapeBackslashes(text)).replaceAll("\\+", "\\\\+");
   }


   private static LoggedValue<File> copyToTempFile(String stem, String ext, boolean windows)
   {
      // stem is like "file:/C:/path/from/root/image"
      // If there is a "//", take everything after it, else strip off other prefixes.
      int start;
      if (stem.indexOf("//") > 0)
      {
         start = stem.indexOf("//") + 2;
      }
      else
      {
         if (stem.startsWith("file:/"))
         {
            // grab everything past "file:/" on windows, keep the leading slash elsewhere
            start = windows ? 6 : 5;
         }
         else
         {
            // Otherwise drop the first eight characters.
            start = 8;
         }
      }

      // This should get a pure filename, something like "c:/path/from/root/image"
      stem = stem.substring(start);

      if (stem.startsWith("localhost"))
      {
         stem = stem.substring(9);
      }

      String filename = stem + '.' + ext;
      File file = new File(filename);

      String communityRandom = randomLetters();

      try
      {
         File temp = File.createTempFile(communityRandom, "." + ext);
         FileUtils.copy(file, temp);
         return LoggedValue.of(temp);
      }
      catch (Exception ex)
      {
         String msg = "An exception occured renaming a file while importing from Word.\n" + Dumper.stackTraceOf(ex);
         return LoggedValue.ofMessage(file, msg);
      }
   }
}

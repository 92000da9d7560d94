/*
 * Finds a base URL: the Java Web Start code base when the JNLP service can be reached, otherwise
 * the current working directory as a file URL, or null if even that cannot be built.
 */
package com.lorvoria.editlive.ui;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.reflect.Reflection;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public class BaseUrlLocator {
   private static final Log log = LogFactory.getLog(BaseUrlLocator.class);

   private BaseUrlLocator() {
   }

   public static URL getBaseUrl() {
      URL baseUrl = null;

      try {
         // The JNLP classes are reached by name through reflection, so this code runs without
         // them; their absence shows up as an exception or NoClassDefFoundError, caught below.
         Method lookup = Reflection.getMethodByClassName("javax.jnlp.ServiceManager", "lookup", new Class[]{String.class});
         Method getCodeBase = Reflection.getMethodByClassName("javax.jnlp.BasicService", "getCodeBase", new Class[0]);
         baseUrl = (URL) getCodeBase.invoke(lookup.invoke(null, new Object[]{"javax.jnlp.BasicService"}), new Object[0]);
      } catch (Exception | NoClassDefFoundError notWebStart) {
         log.debug("WebStart not in use.");
      } catch (Throwable failure) {
         ExceptionUtils.rethrowIfUnsafe(failure);
         log.debug("Failed to determine base URL.", failure);
      }

      if (baseUrl == null) {
         try {
            baseUrl = (new File("")).toURI().toURL();
         } catch (MalformedURLException ignored) {
            // fall back to returning null
         }
      }

      return baseUrl;
   }
}

/*
 * Holds editor content given in one of four forms, a string, a DOM Document, a URL or a File,
 * inside one Either4. Each factory wraps its argument unchecked and always returns some; the
 * content is read back through resolve or through the four asX functions.
 */
package com.lorvoria.editlive;

import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Either4;
import com.lorvoria.either.Option2;

import java.io.File;
import java.net.URL;

import org.w3c.dom.Document;

public final class ContentSource {
   /**
    * Set once by the private constructor, so the form of the content never changes after creation.
    */
   private final Either4<String, Document, URL, File> source;

   private ContentSource(Either4<String, Document, URL, File> source) {
      this.source = source;
   }

   /**
    * Hands all four functions to the Either4 fold, which applies the one matching the stored form;
    * all four must share the result type T.
    */
   public final <T> T resolve(Function<String, T> functStringObject,
           Function<Document, T> functDocumentObject, Function<URL, T> functUrlObject,
           Function<File, T> functFileObject) {
      return this.source.fold(functStringObject, functDocumentObject, functUrlObject, functFileObject);
   }

   public static Option2<ContentSource> fromString(String string) {
      return Option2.some(new ContentSource(Either4.first(string)));
   }

   public static Option2<ContentSource> fromDocument(Document document) {
      return Option2.some(new ContentSource(Either4.second(document)));
   }

   public static Option2<ContentSource> fromUrl(URL url) {
      return Option2.some(new ContentSource(Either4.third(url)));
   }

   public static Option2<ContentSource> fromFile(File file) {
      return Option2.some(new ContentSource(Either4.fourth(file)));
   }

   /**
    * Puts someFunction in the first slot and constant-none functions in the other three, so a
    * source built by fromString gives some of its string and any other gives none.
    */
   public static final Function<ContentSource, Option2<String>> asString = new Function() {
      @Override
      public final Object apply(Object object) {
         return (Option2) ((ContentSource) object).resolve(Option2.someFunction(),
                 Option2.constantNoneFunctionTyped(), Option2.constantNoneFunctionTyped(), Option2.constantNoneFunctionTyped());
      }
   };

   public static final Function<ContentSource, Option2<Document>> asDocument = new Function() {
      @Override
      public final Object apply(Object object) {
         return (Option2) ((ContentSource) object).resolve(Option2.constantNoneFunctionTyped(),
                 Option2.someFunction(), Option2.constantNoneFunctionTyped(), Option2.constantNoneFunctionTyped());
      }
   };

   public static final Function<ContentSource, Option2<URL>> asUrl = new Function() {
      @Override
      public final Object apply(Object object) {
         return (Option2) ((ContentSource) object).resolve(Option2.constantNoneFunctionTyped(),
                 Option2.constantNoneFunctionTyped(), Option2.someFunction(), Option2.constantNoneFunctionTyped());
      }
   };

   /**
    * Same scheme as asString with someFunction in the fourth slot, so only a fromFile source
    * yields some.
    */
   public static final Function<ContentSource, Option2<File>> asFile = new Function() {
      @Override
      public final Object apply(Object object) {
         return (Option2) ((ContentSource) object).resolve(Option2.constantNoneFunctionTyped(),
                 Option2.constantNoneFunctionTyped(), Option2.constantNoneFunctionTyped(), Option2.someFunction());
      }
   };
}

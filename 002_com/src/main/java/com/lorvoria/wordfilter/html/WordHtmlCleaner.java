package com.lorvoria.wordfilter.html;

import com.lorvoria.either.LoggedValue;
import com.lorvoria.dump.Dumper;
import com.lorvoria.functional.function.Function;
import com.lorvoria.p.cleaner.MarkupCleaner;
import com.lorvoria.wordfilter.image.ImageImporter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WordHtmlCleaner
{

   /**
    * MS Word HTML content is quite messy so tidy it up a bit
    * first before performing any filters.  Many of these
    * pre-tidying operations are dependent on regular expressions.
    * @param wordhtml String which may contain HTML with MS Word content
    */
   public WordHtmlCleaner(String wordhtml, boolean tidyStyles, boolean stripHeightWidth)
   {
      this.html = NumberFormatStripper.stripNumberFormat(wordhtml);
      this.tidyStyles = tidyStyles;
      this.stripHeightWidth = stripHeightWidth;
   }


   //
   // Fields
   //

   /** The HTML that will be filtered. */
   private String html;

   /** Whether styles are kept and their class names lower-cased. */
   private boolean tidyStyles;
   private boolean stripHeightWidth;


   //
   // Methods
   //

   /**
    * Returns the HTML filtered into better HTML
    * @return the filtered HTML
    */
   public final LoggedValue<String> filter()
   {
      return filterSafely();
   }



   //
   // Private methods
   //

   private LoggedValue<String> filterSafely()
   {
      try
      {
         return cleanAndImportImages(tidyStyles, stripHeightWidth, html);
      }
      catch (Exception ex)
      {
         String msg = "Failed to filter Word content..\n";
         String log = msg + Dumper.stackTraceOf(ex);
         return LoggedValue.ofMessage("", log);
      }
   }


   LoggedValue<String> cleanAndImportImages(boolean tidyStyles, boolean stripHeightWidth,
                                            String wordhtml)
   {
      return
         cleanMsOfficeHtml(tidyStyles, stripHeightWidth, wordhtml).flatMap(
         new Function<String, LoggedValue<String>>()
         {
            public LoggedValue<String> apply(String clean)
            {
               return importImagesSafely(clean);
            }
            private LoggedValue<String> importImagesSafely(String clean)
            {
               LoggedValue<String> msg;
               try
               {
                  msg = ImageImporter.importImages(clean);
               }
               catch (Exception ex)
               {
                  String hint = "Failed to import MS Office Images.\n";
                  String log = hint + Dumper.stackTraceOf(ex);
                  msg = LoggedValue.ofMessage("", log);
               }
               return msg;
            }
         });
   }


   LoggedValue<String> cleanMsOfficeHtml(boolean tidyStyles, boolean stripHeightWidth, String wordhtml)
   {
      LoggedValue<String> msg;
      try
      {
         // Perform the basic tidy-up using the MarkupCleaner utility class
         wordhtml = MarkupCleaner.clean(wordhtml, tidyStyles ? 0 : 1);

         // Remove any <p dir="ltr"><span dir="ltr">...</span></p> instances to
         // simplify the html and make it easier to tidy up further
         StringBuilder builder = new StringBuilder(wordhtml);

         int startcur = builder.length();

         while (startcur >= 0)
         {
            int tagstart, tagend;
            startcur = builder.lastIndexOf("<p", startcur);
            tagstart = startcur;
            tagend = builder.indexOf("</p>", tagstart);

            if (tagstart >= 0 && tagend >= 0)
            {
               String paragraph = builder.substring(tagstart, tagend);

               int spanstart = paragraph.indexOf("<span");
               if (spanstart >= 0 && (paragraph.indexOf('>') + 1 == spanstart))
               {
                  // Now check to see if we have dir="xxx" in span
                  String span = paragraph.substring(spanstart,
                                                    paragraph.indexOf('>', spanstart) + 1);
                  int dirstart = span.indexOf("dir=");
                  if (dirstart >= 0
                      && (paragraph.lastIndexOf("</span>") + 7 == paragraph.length()))
                  {
                     // Now check the <p> tag to see if it includes dir="xxx"
                     String startpara = paragraph.substring(0,
                                                            paragraph.indexOf('>') + 1);
                     dirstart = startpara.indexOf("dir=");
                     if (dirstart >= 0)
                     {
                        // The paragraph starts and has matching tags, so transfer the
                        // inner span's dir attribute to the paragraph start tag, and
                        // then delete the inner span tag
                        String paratag = substringToTagEnd(paragraph, dirstart);
                        String spantag = substringToTagEnd(span, span.indexOf("dir="));

                        if (! paratag.equals(spantag))
                        {
                           builder.replace(tagstart + paragraph.length() - 7, tagstart + paragraph.length(), "");
                           builder.replace(tagstart + spanstart, tagstart + spanstart + span.length(), "");
                           builder.replace(tagstart + dirstart, tagstart + dirstart + paratag.length(), spantag);
                        }
                     }
                  }
               }
            }

            startcur--;   // Start just before the current tag
         }

         wordhtml = builder.toString();

         // Now lower case the style classnames, unless height and width are being stripped
         if (tidyStyles && !stripHeightWidth)
         {
            wordhtml = lowerCaseClassNames(wordhtml);
         }

         msg = LoggedValue.of(wordhtml);
      }
      catch (Exception ex)
      {
         String msgString = ("Failed to clean MS Office HTML.\n")
            + ex.getMessage();
         msg = LoggedValue.ofMessage("", msgString);
      }
      return msg;
   }

   private static String substringToTagEnd(String s, int index)
   {
      int colonIndex = s.indexOf(' ', index);
      colonIndex = (colonIndex == -1 || colonIndex > s.indexOf('>', index)) ? s.indexOf('>', index) : colonIndex;
      return s.substring(index, colonIndex);
   }

   /**
    * Lower-cases the values of all class attributes.
    */
   private static String lowerCaseClassNames(String html)
   {
      // Select any string starting with "class=" up to the next whitespace or '>'
      Pattern pattern = Pattern.compile("(class=)([^>\\s]*)");
      Matcher matcher = pattern.matcher(html);

      StringBuffer sBuffResult = new StringBuffer();
      while (matcher.find())
      {
         String match = matcher.group(2);
         match = match.toLowerCase();
         matcher.appendReplacement(sBuffResult, matcher.group(1) + match);
      }
      matcher.appendTail(sBuffResult);

      return sBuffResult.toString();
   }
}

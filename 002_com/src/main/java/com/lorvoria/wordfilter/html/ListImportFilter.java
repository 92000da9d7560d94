package com.lorvoria.wordfilter.html;

import com.lorvoria.either.LoggedValue;
import com.lorvoria.functional.function.Function;
import com.lorvoria.p.list.MsoListConverter;

import java.util.Arrays;
import java.util.List;

public final class ListImportFilter extends WordHtmlCleaner
{

   //
   // Constructor
   //


   /**
    * Constructor.  Cleans MS Word HTML and converts its lists.
    * @param wordhtml String which may contain HTML with MS Word content
    */
   public ListImportFilter(String wordhtml, boolean tidyStyles, boolean stripHeightWidth)
   {
      // Just call the super constructor
      super(wordhtml, tidyStyles, stripHeightWidth);
   }


   //
   // Methods
   //

   @Override
   final LoggedValue<String> cleanAndImportImages(boolean tidyStyles, boolean stripHeightWidth, String wordhtml)
   {
      return super.cleanAndImportImages(tidyStyles, stripHeightWidth, wordhtml);
   }



   @Override
   final LoggedValue<String> cleanMsOfficeHtml(boolean tidyStyles, boolean stripHeightWidth, String wordhtml)
   {
      return super.cleanMsOfficeHtml(tidyStyles, stripHeightWidth, wordhtml).flatMap(
         new Function<String, LoggedValue<String>>()
         {
            public LoggedValue<String> apply(String ignoreThisValue)
            {
               String clean = ignoreThisValue; // call it something sensible in this method
               // Next, convert the lists
               String log1 = "Content before importing MS-Word lists:\r\n" + clean;

               String converted = listConverter.convert(clean);
               String log2 = "Content after importing MS-Word lists:\r\n" + converted;
               List<String> logs = Arrays.asList(log1, log2);
               return LoggedValue.ofLog(converted, logs);
            }
        });
   }



   //
   // Static members
   //

   // Required for the list conversion.
   private final static MsoListConverter listConverter = new MsoListConverter();
}

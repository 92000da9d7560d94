package com.lorvoria.wordfilter.html;

import com.lorvoria.either.LoggedValue;
import com.lorvoria.functional.function.Function;
import com.lorvoria.p.escape.Escaper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for tidying up the Word table-related content.
 * It removes row and cell height attributes, column definitions, range anchors
 * in cells and number format attributes.
 */
public final class TableFilter extends WordHtmlCleaner
{

   /**
    * Constructor.
    * @param wordhtml String which may contain HTML with MS Word content
    */
   public TableFilter(String wordhtml, boolean tidyStyles, boolean stripHeightStyles)
   {
      // Just call the super constructor
      super(wordhtml, tidyStyles, stripHeightStyles);
   }


   //
   // Methods
   //

   @Override
   final LoggedValue<String> cleanAndImportImages(boolean tidyStyles, boolean stripHeightStyles, String wordhtml)
   {
      return super.cleanAndImportImages(tidyStyles, stripHeightStyles, wordhtml).map(filterFunction);
   }


   // 1st param: contains the opening <td> tag
   // 2nd param: contains the complete anchor tag
   // 3rd param: contains the link target text
   // 4th param: contains the closing </td> tag
   private final static Pattern rangeCellPattern = Pattern.compile("(<td.*?>)(<a\\s*?name=\"RANGE[^\"]*\">(.*?)</a>)(</td>)");

   // Column definitions, which are stripped out.
   private final static Pattern colPattern = Pattern.compile("<col.*?>");

   // <tr\w height=[^\s>]*>
   private final static Pattern rowHeightPattern = Pattern.compile("(<tr.*?)(height=[^\\s>]*)(.*?>)");

   // <td\w height=[^\s>]*>
   private final static Pattern cellHeightPattern = Pattern.compile("(<td.*?)(height=[^\\s>]*)(.*?>)");

   // <td\w x:num=?[^\s>]*>
   private final static int tableFilterPatternFlags = Pattern.MULTILINE | Pattern.DOTALL;
   private final static Pattern cellNumFormatPattern = Pattern.compile("(<td.*?)(x:num=?[^\\s>]*)(.*?>)", tableFilterPatternFlags);

   private final Function<String, String> filterFunction = new Function<String, String>()
   {
      public String apply(String html)
      {
         return lowerCaseClassNames(html);
      }
   };



   /**
    * Tidies up the tables in the given HTML; content without a table is returned unchanged.
    */
   public static String lowerCaseClassNames(String html)
   {
      // Only do something if content has a table in it
      if (html.toLowerCase().contains("<table"))
      {
         // Remove height properties
         html = stripByPattern(html, rowHeightPattern);
         html = stripByPattern(html, cellHeightPattern);

         // Remove colgroup info
         Matcher matcher = colPattern.matcher(html);
         html = matcher.replaceAll("");

         // Find cells that just have the anchor inside.
         matcher = rangeCellPattern.matcher(html);

         StringBuffer sBuffResult = new StringBuffer();
         while (matcher.find())
         {
            // Simply insert the tags back into the html without the anchor tag.
            matcher.appendReplacement(sBuffResult, Matcher.quoteReplacement(matcher.group(1) + matcher.group(3) + matcher.group(4)));
         }
         matcher.appendTail(sBuffResult);
         html = sBuffResult.toString();
         
         // strip x:num-format stuff so text like '0001' does not get formated as '1'
         html = stripByPattern(html, cellNumFormatPattern);
         
         html = convertBracketedText(html);
         
         // Strip out '@";' inside the style block.
         int styleStart = html.indexOf("<style");
         int styleEnd = html.indexOf("</style>", styleStart) + 8;
         if (styleStart >= 0 && styleEnd >= 8)
         {
            html = html.substring(0, styleStart) +
                  html.substring(styleStart, styleEnd).replaceAll("@\";", "") +
                  html.substring(styleEnd);
         }
      }

      return html;
   }
   
   private static String convertBracketedText(String html)
   {
      Pattern arrayPattern = Pattern.compile("(<td.*?>)?+\\\\\\[.*?\\\\].*?;(</td>)?+", tableFilterPatternFlags);
      Matcher matcher = arrayPattern.matcher(html);
      StringBuffer sb = new StringBuffer();
      
      while (matcher.find())
      {
         if (matcher.group(1) == null)
         {
            // No opening cell tag: drop the whole match.
            matcher.appendReplacement(sb, "");
         }
         else
         {
            // Keep the match unchanged.
            matcher.appendReplacement(sb, Escaper.escapeDollars(Escaper.escapeBackslashes(matcher.group())));
         }
      }
      matcher.appendTail(sb);
      
      return sb.toString();
   }

   private static String stripByPattern(String html, Pattern pattern)
   {
      Matcher matcher = pattern.matcher(html);
      StringBuffer sBuffResult = new StringBuffer();
      while (matcher.find())
      {
         matcher.appendReplacement(sBuffResult, Matcher.quoteReplacement(matcher.group(1) + matcher.group(3)));
      }
      matcher.appendTail(sBuffResult);

      return sBuffResult.toString();
   }
}

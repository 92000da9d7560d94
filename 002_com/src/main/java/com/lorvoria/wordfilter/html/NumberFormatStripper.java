package com.lorvoria.wordfilter.html;

public final class NumberFormatStripper
{

   private StringBuilder buffer;

   private NumberFormatStripper()
   {
   }


   /**
    * Strips out all occurrences of mso-number-format, after replacing &#39; with
    * the ASCII equivalent, '.
    * @param html HTML string to process
    * @return html, with the mso-number-format tags removed
    */
   public static String stripNumberFormat(String html)
   {
      NumberFormatStripper nfs = new NumberFormatStripper();

      // do the ASCII conversion
      html = html.replaceAll("&#39;", "'");
      nfs.buffer = new StringBuilder(html);

      boolean didMake = true;
      while (didMake)
      {
         didMake = false;

         // find the tag
         int tagIndex = nfs.buffer.indexOf("mso-number-format:");
         if (tagIndex < 0)
         {
            // no more mso-number-format tags
            break;
         }

         didMake = true;

         // start of mso-number-format tag text
         int offset = "mso-number-format:".length();
         int tagStart = tagIndex + offset;
         int tagEnd = nfs.findStyleEnd(tagStart);

         // ensure we don't delete from a negative position
         tagStart -= offset;
         if (tagStart >= 0)
         {
            // remove the tag from the given text
            nfs.buffer.delete(tagStart, tagEnd);
         }
      }
      return nfs.buffer.toString();
   }

   /**
    * Starts at tagIndex and ends just after the first ";" outside quotes,
    * or at the end of the buffer.
    * @param tagIndex start of the tag value we want to remove
    * @return the index in the buffer where remove should stop
    */
   private int findStyleEnd(int tagIndex)
   {
      int index = tagIndex;
      boolean in = (index - "mso-number-format:".length()) >= 0 && index < buffer.length();
      boolean quoted = false;
      char lastCh = 0;
      while (in)
      {
         char ch = buffer.charAt(index);

         if (ch == '\"' && lastCh != '\\')
         {
            quoted = !quoted;
         }

         if ((index == buffer.length() - 1) || (ch == ';' && !quoted))
         {
            in = false;
         }

         lastCh = ch;
         index++;
      }
      return index;
   }

}

/*
 * Removes every class="..." attribute from HTML tags, then runs a second pass over that result
 * removing style="..." attributes, except on tags whose lowercased text contains "list-style:
 * none".
 */
package com.lorvoria.editlive.java2.editor.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to remove class or style attributes
 */
public class CleanHTMLFilter
{
    public static String cleanHTMLStyles(String htmlString)
    {
        //class="..."
        StringBuffer modifiedHTML = new StringBuffer();
        // A tag runs from '<' to the first '>', so a '>' inside an attribute value ends the match
        // early.
        Pattern p = Pattern.compile("<[^>]*class=\"[^\"]*\"[^>]*>");
        Matcher m = p.matcher(htmlString);
        Pattern p2 = Pattern.compile("class=\"[^\"]*\"");
        String manipMatch;
        Matcher m2;

        while(m.find())
        {
            m2 = p2.matcher(m.group());
            // Example: <p class="a" id="b"> becomes <p  id="b">, with both spaces left in place.
            manipMatch = m2.replaceAll("");

            // quoteReplacement keeps any '$' or '\' in the tag text literal.
            m.appendReplacement(modifiedHTML, Matcher.quoteReplacement(manipMatch));
        }
        m.appendTail(modifiedHTML);

        htmlString = modifiedHTML.toString();

        //style="..."   except when it contains "list-style: none"
        modifiedHTML = new StringBuffer();
        p = Pattern.compile("<[^>]*style=\"[^\"]*\"[^>]*>");
        m = p.matcher(htmlString);
        p2 = Pattern.compile("style=\"[^\"]*\"");
        while(m.find())
        {
            // Skipping appendReplacement leaves this tag unchanged, because the next append copies
            // it from the input.
            if(m.group().toLowerCase().indexOf("list-style: none") < 0)
            {
                m2 = p2.matcher(m.group());
                manipMatch = m2.replaceAll("");

                m.appendReplacement(modifiedHTML, Matcher.quoteReplacement(manipMatch));
            }
        }
        m.appendTail(modifiedHTML);

        htmlString = modifiedHTML.toString();

        return htmlString;
    }
}

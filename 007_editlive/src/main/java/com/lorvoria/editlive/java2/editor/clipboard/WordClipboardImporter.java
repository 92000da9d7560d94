/*
 * Imports clipboard content on Windows by copying a helper executable bundled with the class into
 * the user's home directory, running it to dump the clipboard into a temporary HTML file, and
 * reading that file back. paste drives the flow: it decodes the dump with a charset taken from a
 * content-type meta tag, or UTF8, and hands the text to convertSource. Text containing the
 * office:word namespace string goes through runWordFilter, which runs a second bundled filter
 * executable and rewrites bullets, class names and image paths, and then through cleanHtml. Other
 * text is optionally escaped as plain text and then goes straight to cleanHtml. Results are kept
 * in fields read later through getContents, getStyleBlock and getCharset, so paste must run before
 * those getters return anything useful.
 */
package com.lorvoria.editlive.java2.editor.clipboard;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.b.terminal.n;

/**
 * Handles cleanup of code from Microsoft Word.. using context menu paste. 
 */
public class WordClipboardImporter
{
    /**
     * Result of the last paste; stays empty until paste succeeds.
     */
    private String pastedText = new String();
    /**
     * Filled only on the merge path of runWordFilter, and only when the expected style comment
     * block is found.
     */
    private String styleBlock = new String();
    /**
     * Compared case-insensitively against "clean" and "merge" in runWordFilter; any other value
     * makes it ask the user.
     */
    private String importMode = new String();
    private static DataFlavor htmlFlavor = new DataFlavor("text/html", "CF_HTML");
    private static final DataFlavor[] flavors = { DataFlavor.stringFlavor, htmlFlavor, DataFlavor.getTextPlainUnicodeFlavor() };
    /**
     * Starts as the handler's encoding, but cleanHtml may overwrite it with a charset found in a
     * meta tag, so getCharset reports whichever was set last.
     */
    private String charset = "";
    /**
     * Given a fixed list of arguments again on every cleanHtml call, then used to run the
     * conversion in that method.
     */
    private n htmlCleaner = new n();
    /**
     * Set to true the first time Word content is seen and never set back, so on a reused instance
     * it keeps cleanHtml from rewriting image paths on later pastes too.
     */
    private boolean fromWord = false;
    /**
     * Taken from the SourceURL marker in convertSource; it is only ever overwritten, so a value
     * from an earlier paste stays if a later paste has no marker.
     */
    private String sourceUrl = new String();

    private EditorCommandHandler commandHandler;
    private java.awt.Frame parentFrame;
    
    /**
     * Only stores its arguments; no files or processes are touched until paste runs.
     */
    public WordClipboardImporter(java.awt.Frame frame, EditorCommandHandler commandHandler, String importMode)
    {
        this.parentFrame = frame;
        this.commandHandler = commandHandler;
        this.importMode = importMode;
    }

    /**
     * Returns true only when the clipboard helper exits with code 1; on any other exit code or on
     * an exception it returns false and leaves pastedText unchanged.
     */
    public boolean paste()
    {
        // Falls back to the JVM default encoding when the handler gives none; cleanHtml later uses
        // this field to turn the text into bytes.
        this.charset = commandHandler.getEncoding();

        if( this.charset == null )
            this.charset = System.getProperty( "file.encoding" );
        
        try 
        {
            // recreate the temp clipboard file
            File clipFile = new File(System.getProperty("user.home")+"\\clipboard.exe");
            // Deleting and recreating gives an empty file, so bytes left from an earlier run
            // cannot follow the newly copied ones.
            if (clipFile.exists()) 
            {
                clipFile.delete();
                clipFile.createNewFile();
            } 
            else 
            {
                clipFile.createNewFile();
            }
            
            // now copy the exe from the jar
            BufferedInputStream bis = new BufferedInputStream(this.getClass().getResourceAsStream("/com/lorvoria/editlive/java2/editor/clipboard.exe"));
            // The resource is copied one byte at a time until read returns -1; the buffered
            // streams keep this from becoming one system call per byte.
            FileOutputStream fos = new FileOutputStream(clipFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            DataOutputStream dos = new DataOutputStream(bos);
            
            int character = bis.read();
            while (character != -1) 
            {
                dos.write(character);
                character = bis.read();
            }
            // Closing the output before exec matters, since the executable must be fully written
            // before the process starts.
            dos.flush();
            dos.close();
            bis.close();
            
            // we'll dump the clipboard to a temp html file -- this way we 
            // can read it in with the correct encoding
            File tempHtmlFile = new File(System.getProperty("user.home")+"\\eljtempclip.htm");
            // Recreated empty so an exit code of 1 cannot be paired with stale output from an
            // earlier paste.
            if (tempHtmlFile.exists()) 
            {
                tempHtmlFile.delete();
                tempHtmlFile.createNewFile();
            } 
            else 
            {
                tempHtmlFile.createNewFile();
            }
            
            // Both paths are wrapped in quotes so a home directory that contains spaces still
            // reaches the helper as single arguments.
            String []cmds = { "\""+System.getProperty("user.home")+"\\clipboard.exe\"", "get", "\""+System.getProperty("user.home")+"\\eljtempclip.htm\"" };
            
            // spawn the process and wait for it to return.
            Process clipboardProcess = Runtime.getRuntime().exec(cmds);
            // Blocks the calling thread until the helper exits.
            int returnValue = clipboardProcess.waitFor();
            
            // An exit code of 1 is treated as success here, and the same code decides the return
            // value further down.
            if (returnValue == 1) 
            {
                // if successful, read in the clipboard and push it through the regex
                // to paste the contents
                FileReader fr = new FileReader(System.getProperty("user.home")+"\\eljtempclip.htm");
                // This first pass reads with the platform default encoding, only so that the meta
                // tags can be found and the real charset learned.
                BufferedReader br = new BufferedReader(fr);
                
                StringBuffer sb = new StringBuffer();
                String clipboardText = new String();
                
                int chari = br.read();
                while (chari != -1) 
                {
                    char c = (char)chari;
                    sb.append(c);
                    chari = br.read();
                }                
                br.close();
                
                // Stays empty unless a meta tag names a charset, and the empty value is what
                // selects the fallbacks below.
                String fileEncoding = new String();
                String contents = sb.toString();
                String lContents = contents.toLowerCase();
                // Searching the lower-cased copy makes the match case-insensitive, while
                // substrings are taken from the original so the charset keeps its case.
                int mOn = lContents.indexOf( "<meta" );
          
                while( mOn >= 0 )
                {
                    int eOn = lContents.indexOf( ">", mOn );
                    if( eOn >= 0 )
                    {
                        String tag = contents.substring( mOn, eOn );
                        // Both keywords must sit after position 0 of the tag, which always holds
                        // because the tag starts with "<meta".
                        if( ( (tag.toLowerCase()).indexOf("http-equiv") > 0 ) && 
                            ( (tag.toLowerCase()).indexOf("content-type" ) > 0 ) )
                        {
                            // The charset runs from just after "charset=" to the next double
                            // quote; for content="text/html; charset=windows-1252" the result is
                            // windows-1252.
                            int cOn = (tag.toLowerCase()).indexOf( "charset=" );
                            if( cOn > 0 )
                            {
                                int quOn = tag.indexOf( "\"", cOn );
                                if( quOn > 0 )
                                    fileEncoding = tag.substring( cOn + "charset=".length(), quOn ).trim();
                            }
                        }
                    }
                    // The loop does not break, so when several meta tags match, the last one
                    // decides fileEncoding.
                    mOn = lContents.indexOf( "<meta", mOn + 1 );
                }

                // With no declared charset, HTML is decoded as UTF8, but text carrying the
                // PlainText marker keeps the default-encoding read from above.
                if (fileEncoding.equals("") && (contents.indexOf("LorvoriaSetting:PlainText=true") == -1)) 
                {
                    fileEncoding = "UTF8";
                }
                
                // The plain-text case skips this re-read, so its original newlines survive and
                // convertSource can later turn them into <br>.
                if( !fileEncoding.equals("") )
                {
                    FileInputStream fis = new FileInputStream(System.getProperty("user.home")+"\\eljtempclip.htm");
                    InputStreamReader isr = new InputStreamReader(fis, fileEncoding);
                    BufferedReader encodedReader = new BufferedReader(isr);
                    sb = new StringBuffer();
                    clipboardText = new String();
                    // readLine drops line breaks, so each line is followed by a space; inside HTML
                    // this keeps words on either side of a break apart.
                    while ((clipboardText = encodedReader.readLine()) != null)
                    {
                        sb.append(clipboardText);
                        sb.append(' ');
                    }
                    encodedReader.close();
                }
                
                // Only this success branch sets pastedText.
                pastedText = convertSource(sb.toString());
            } 
            else 
            {
                System.err.println("Paste operation failed.");
            }
            
            // delete the temp file
            clipFile = new File(System.getProperty("user.home")+"\\clipboard.exe");
            // Both temporary files are removed whatever the exit code was, before the result is
            // returned.
            clipFile.delete();
            tempHtmlFile = new File(System.getProperty("user.home")+"\\eljtempclip.htm");
            tempHtmlFile.delete();
            return returnValue == 1;
        } 
        catch(Exception e) 
        {
            // Any I/O or interruption error lands here, and the temporary files are removed before
            // returning false.
            e.printStackTrace();
            // delete the temp file
            File clipFile = new File(System.getProperty("user.home")+"\\clipboard.exe");
            clipFile.delete();
            File tempHtmlFile = new File(System.getProperty("user.home")+"\\eljtempclip.htm");
            tempHtmlFile.delete();
        }
        return false;
    }

    /**
     * Returns an empty input unchanged; otherwise it strips the optional SourceURL marker, then
     * picks the Word filter path or the plain path, and each path ends in cleanHtml.
     */
    private String convertSource(String fixme)
    {
        if (!fixme.equalsIgnoreCase(""))
        {
            if( fixme.indexOf( "LorvoriaSetting:SourceURL:" ) > -1 )
            {
                // Cutting the marker's length from the front assumes the marker starts the text;
                // for "<marker> docs/page.htm ##<p>x</p>", sourceUrl becomes docs/page.htm and the
                // text becomes <p>x</p>.
                fixme = fixme.substring( "LorvoriaSetting:SourceURL:".length() );
                sourceUrl = fixme.substring( 0, fixme.indexOf( "##" ) );
                sourceUrl = sourceUrl.trim();
                fixme = fixme.substring( fixme.indexOf( "##" ) + "##".length() );
            }
                
            // The Word path needs both the office:word namespace string and a Windows os.name,
            // since runWordFilter launches a Windows executable.
            if ( (fixme.indexOf("urn:schemas-microsoft-com:office:word") != -1) && (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0))
            {
                // Setting this also stops cleanHtml from resolving image paths against sourceUrl,
                // because runWordFilter has already rewritten them.
                fromWord = true;
                fixme = runWordFilter(fixme);
                fixme = cleanHtml(fixme);
            }
            else
            {
                // Escape plain text as html
                if( fixme.indexOf( "LorvoriaSetting:PlainText=true" ) > -1 )
                {
                    // Like the SourceURL marker, the PlainText marker is removed by length from
                    // the front of the text.
                    fixme = fixme.substring( "LorvoriaSetting:PlainText=true".length() );
                    // The ampersand must be escaped first; otherwise the & in the &lt;, &gt; and
                    // &quot; added below would be escaped a second time. For example, a<b&c
                    // becomes a&lt;b&amp;c.
                    fixme = fixme.replaceAll( "&", "&amp;" );
                    fixme = fixme.replaceAll( "<", "&lt;" );
                    fixme = fixme.replaceAll( ">", "&gt;" );
                    fixme = fixme.replaceAll( "\"", "&quot;" );
                    // This only finds newlines because the plain-text path in paste keeps the
                    // original line breaks.
                    fixme = fixme.replaceAll( "\n", "<br>" );
                }
              
                fixme = cleanHtml(fixme);
            }
        }
        return fixme;
    }

    /**
     * Removes bare <tbody> tags, runs htmlCleaner with the meta-tag charset, cuts the result down
     * to the clipboard fragment, makes sure the output contains markup, and for non-Word content
     * with a source URL resolves relative img src values.
     */
    private String cleanHtml(String fixme)
    {
      
        String tag = new String();
        
        // These argument values are fixed and passed again on every call.
        this.htmlCleaner.for_( 0 );
        this.htmlCleaner.else_( true );
        this.htmlCleaner.g( true );
        this.htmlCleaner.a( true );
        this.htmlCleaner.b( false );
        this.htmlCleaner.s( true );
        this.htmlCleaner.t( true );
        this.htmlCleaner.a( 4 );
        this.htmlCleaner.do_( 2 );
        this.htmlCleaner.for__3( false );
        this.htmlCleaner.f( false );
        this.htmlCleaner.n( false );
        this.htmlCleaner.x( false );
        this.htmlCleaner.if__3( false );
        this.htmlCleaner.goto_( false );
        this.htmlCleaner.null_( false );
        this.htmlCleaner.case_( false );
        this.htmlCleaner.j( false );
        this.htmlCleaner.do__3( false );
        this.htmlCleaner.v( true );
        this.htmlCleaner.char_( false );
        this.htmlCleaner.byte_( false );
        this.htmlCleaner.void_( false );
        this.htmlCleaner.w( false );
        this.htmlCleaner.new_( false );
        this.htmlCleaner.c( false );
        this.htmlCleaner.i( false );
        this.htmlCleaner.k( false );
        this.htmlCleaner.p( false );
        this.htmlCleaner.try_( true );
        this.htmlCleaner.e( false );
        this.htmlCleaner.l( true );
        this.htmlCleaner.int__2( false );
        this.htmlCleaner.q( false );
        this.htmlCleaner.m( true );
        this.htmlCleaner.d( true );

      
        // next thing to do is remove the <tbody> tags
        while( (fixme.toLowerCase()).indexOf( "<tbody>" ) > -1 )
        {
            // Each pass removes the first <tbody> found in any letter case; a tag with attributes
            // such as <tbody class=x> does not match and stays.
            fixme = fixme.substring( 0, (fixme.toLowerCase()).indexOf( "<tbody>" ) ) + fixme.substring( ((fixme.toLowerCase()).indexOf( "<tbody>" )) + "<tbody>".length(), fixme.length() );
        }
        
       
       // check for <meta> tag 
          String cleanedContents = fixme;
                // Unlike the scan in paste, this one reads the tag from the lower-cased copy, so
                // the stored charset is lower case, and it stops at the first match.
                String lContents = cleanedContents.toLowerCase();

                int mOn = lContents.indexOf( "<meta" );
                while( mOn >= 0 )
                {
                    int eOn = lContents.indexOf( ">", mOn );
                    if( eOn >= 0 )
                    {
                        tag = lContents.substring( mOn, eOn );
                        if( ( tag.indexOf("http-equiv") > 0 ) && ( tag.indexOf("content-type" ) > 0 ) )
                        {
                            int cOn = tag.indexOf( "charset=" );
                            if( cOn > 0 )
                            {
                                int quOn = tag.indexOf( "\"", cOn );
                                if( quOn > 0 )
                                {
                                    this.charset = tag.substring( cOn + "charset=".length(), quOn ).trim();
                                    break;
                                }
                            }
                        }
                    }
                    mOn = lContents.indexOf( "<meta", mOn + 1 );
                }       
          
        ByteArrayInputStream bais;
        try 
        {
            // The string is encoded with the charset just found or kept, so htmlCleaner receives
            // bytes that match what the meta tag declares.
            bais = new ByteArrayInputStream(fixme.getBytes(this.charset));
        } 
        catch(Exception e) 
        {
            System.err.println("Error getting source bytes for word import, using default encoding.");
            e.printStackTrace();
            // An unknown charset name lands here, and the bytes then come from the platform
            // default instead.
            bais = new ByteArrayInputStream(fixme.getBytes());
        }
      
        // Passes the same charset name that was used to encode the input.
        this.htmlCleaner.for__2( this.charset );
      
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.htmlCleaner.if__6( bais, baos, this.commandHandler.getDataMap() );
      
        try 
        {
            // Decodes with the same charset used for the input, falling back to the default if the
            // name is rejected.
            fixme = baos.toString(this.charset);
        } 
        catch(Exception e) 
        {
            System.err.println("Error getting source from bytes in word import, using default encoding.");
            e.printStackTrace();
            fixme = baos.toString();
        }
    
        // strip out the fragment comments
        String fragmentStart = new String("<!--startfragment-->");
        String fragmentEnd = new String("<!--endfragment-->");
    
        int startIdx = -1;
        int endIdx = -1;
    
        // The markers are compared against lower-cased text, so any letter case matches.
        startIdx = fixme.toLowerCase().indexOf(fragmentStart);
        endIdx = fixme.toLowerCase().indexOf(fragmentEnd);
    
        // Both markers must come after position 0; a document that starts with the start marker
        // keeps its full text here.
        if( ( startIdx > 0 ) && ( endIdx > 0 ) )
        {
            // The substring keeps the start marker and stops before the end marker; the loops
            // below remove any markers that are left.
            String tmpStr = new String( fixme.substring( startIdx, endIdx ) );
            int tableStartId = tmpStr.toLowerCase().indexOf( "<table" );
            int trStartId = tmpStr.toLowerCase().indexOf( "<tr" );
            int tdStartId = tmpStr.toLowerCase().indexOf( "<td" );
            // If a table tag is present but a row or cell tag is missing or comes
            // before it, keep the whole document instead of the fragment.
            if( ( trStartId < tableStartId ) || ( tdStartId < tableStartId ) )
                tmpStr = new String( fixme );
            // With no table tag at all, every index is -1 or higher and none is below -1, so the
            // fragment is kept; for example <tr><td> without <table gives table -1 and tr 0, so
            // the fragment is kept.
            fixme = tmpStr;
        }
    
        // Each pass removes one marker in any case, so repeated markers are all removed.
        while(fixme.toLowerCase().indexOf(fragmentStart) > -1) 
        {
            fixme = fixme.substring(0, fixme.toLowerCase().indexOf(fragmentStart)) + fixme.substring(fixme.toLowerCase().indexOf(fragmentStart) + fragmentStart.length(), fixme.length());
        }
        while(fixme.toLowerCase().indexOf(fragmentEnd) > -1) 
        {
            fixme = fixme.substring(0, fixme.toLowerCase().indexOf(fragmentEnd)) + fixme.substring(fixme.toLowerCase().indexOf(fragmentEnd) + fragmentEnd.length(), fixme.length());
        }
    
        fixme = fixme.trim();
        
        // content ending in a span gets an empty paragraph after it
        if (fixme.toLowerCase().endsWith("</span>"))
            fixme += "<p></p>";        
        
        // Text with no tag at all is wrapped in a paragraph; hello becomes <p>hello</p>.
        if(fixme.indexOf("<") == -1) 
        {
            fixme = "<p>"+fixme+"</p>";
        }
        
        
        // If it's linking to images in HTML, we assume that the linked
        // images are relative to the source URL, so we update the path so
        // that it's correct.
        if( !fromWord && !sourceUrl.equals("") && (fixme.toLowerCase().indexOf("<img") != -1) )
        {
          // This regex matches with the content of the 'src' tag in an <img> tag
          Matcher m = Pattern.compile("<img[^>]*src=\"([^>^\"]*)\"[^>]*>").matcher(fixme);
          // appendReplacement and appendTail rebuild the text with each matched img tag swapped
          // for its rewritten form and everything between matches copied unchanged.
          StringBuffer sb = new StringBuffer();
          
          // Group 1 is the src value: any characters up to the closing quote, except > and ^.
          while (m.find()) 
          {
            tag = m.group(0);
            String imgName = m.group(1);
        
            // if the image is a full (http) url, we don't care about it
            if( ! imgName.startsWith( "http" ))
              tag = tag.replace( imgName, UrlUtils.resolve( sourceUrl, imgName ));
            
            // UrlUtils.resolve is given sourceUrl as the base and the src value as the path;
            // String.replace changes every copy of that value inside the one tag.
            m.appendReplacement(sb, tag);
          }
          
          // Copies the text after the last img tag.
          m.appendTail(sb);
          
          fixme = sb.toString();
        }
    
        return fixme;
    }
  
    /**
     * Writes the pasted text to a temporary file, runs the bundled filter on it in merge or clean
     * form, and reads the result back. It then rewrites bullets, optionally keeps the style block
     * and lower-cases class names, and copies local images to temporary files. It returns an empty
     * string when the filter does not exit with 1 or when an exception occurs.
     */
    private String runWordFilter(String fixme)
    {
      try 
      {
        // recreate the filter .exe file
        File filterFile = new File(System.getProperty("user.home")+"\\filter.exe");
        if (filterFile.exists()) 
        {
          filterFile.delete();
          filterFile.createNewFile();
        } 
        else 
        {
          filterFile.createNewFile();
        }
        
        // now copy the exe from the jar
        BufferedInputStream bis = new BufferedInputStream(this.getClass().getResourceAsStream("filter.exe"));
        // Unlike clipboard.exe, filter.exe is looked up relative to this class's package, because
        // the resource name has no leading slash.
        FileOutputStream fos = new FileOutputStream(filterFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        DataOutputStream dos = new DataOutputStream(bos);
        
        int character = bis.read();
        while (character != -1) 
        {
            dos.write(character);
            character = bis.read();
        }
        dos.flush();
        dos.close();
        bis.close();
        
        // now we'll write out the html that we pasted in, then delete it later
        File tempHtmlFile = new File(System.getProperty("user.home")+"\\eljtemphtml.htm");
        if (tempHtmlFile.exists()) 
        {
          tempHtmlFile.delete();
          tempHtmlFile.createNewFile();
        } 
        else 
        {
          tempHtmlFile.createNewFile();
        }
            
        // PrintStream writes with the platform default encoding, and the result is read back below
        // with FileReader, which uses the same default.
        FileOutputStream tmpOut = new FileOutputStream(tempHtmlFile);
        BufferedOutputStream tmpObs = new BufferedOutputStream(tmpOut);
        PrintStream tmpPs = new PrintStream(tmpObs);
        tmpPs.println(fixme);
        tmpPs.flush();
        tmpPs.close();
        
        // The clean form passes -c in addition to the four flags used by the merge form.
        String[] filtercmds = new String[7];
        filtercmds[0] = "\""+System.getProperty("user.home")+"\\filter.exe\"";
        filtercmds[1] = "-b";
        filtercmds[2] = "-c";
        filtercmds[3] = "-f";
        filtercmds[4] = "-l";
        filtercmds[5] = "-m";
        filtercmds[6] = "\""+System.getProperty("user.home")+"\\eljtemphtml.htm\"";  // name of temp file
        
        String []mergecmds = new String[6];
        mergecmds[0] = "\""+System.getProperty("user.home")+"\\filter.exe\"";
        mergecmds[1] = "-b";
        mergecmds[2] = "-f";
        mergecmds[3] = "-l";
        mergecmds[4] = "-m";
        mergecmds[5] = "\""+System.getProperty("user.home")+"\\eljtemphtml.htm\"";  // name of temp file
        
        // Holds a JOptionPane answer code; the fixed modes assign codes so that one comparison
        // below covers all three cases.
        int mergefiles = -1;

        if( importMode.equalsIgnoreCase( "clean" ) )
        {
            // 1 equals JOptionPane.NO_OPTION, so clean mode runs filtercmds.
            mergefiles = 1;
        }
        else if( importMode.equalsIgnoreCase( "merge" ) )
        {
            // 0 equals JOptionPane.YES_OPTION, so merge mode runs mergecmds.
            mergefiles = 0;
        }
        else
        {
            // The dialog's title and message come from Languages entries 85 and 62. Closing it
            // returns CLOSED_OPTION (-1), which falls through to filtercmds just like No.
            mergefiles = JOptionPane.showConfirmDialog( parentFrame, 
                                                        Languages.getString( 62 ), Languages.getString( 85 ), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null );
        }
        
        Process filterProcess;
        // Only YES_OPTION selects the merge command; every other value selects the clean command.
        if (mergefiles == JOptionPane.YES_OPTION) 
            filterProcess = Runtime.getRuntime().exec(mergecmds);
        else 
            filterProcess = Runtime.getRuntime().exec(filtercmds);
        
        // spawn the process and wait for it to return.
        
        int returnValue = filterProcess.waitFor();
        
        // As with the clipboard helper, only exit code 1 counts as success.
        if (returnValue == 1) 
        {
            // if successful, read in the filtered html and push it through the regex
            FileReader fr = new FileReader(System.getProperty("user.home")+"\\eljtemphtml.htm");
            BufferedReader br = new BufferedReader(fr);
            
            StringBuffer sb = new StringBuffer();
            String clipboardText = new String();
            try
            {
              // Lines are joined with newline here, not the space that paste uses.
              while ((clipboardText = br.readLine()) != null)
              {
                  sb.append(clipboardText);
                  sb.append('\n');
              }
              br.close();
              
              fixme = sb.toString();
              
              // strip out style element
              if (mergefiles == JOptionPane.YES_OPTION)
              {
                  // First, we'll take the contents of <style>  <!-- ... -->  </style> from the text
                  String tmpfixme = new String(fixme);
                  // The search string is exactly 13 characters: "<style>", two spaces and "<!--".
                  // That is why 13 is added to startIdx below.
                  int startIdx = tmpfixme.toLowerCase().indexOf("<style>  <!--");
                  int endIdx = tmpfixme.toLowerCase().indexOf("-->  </style>");
                  
                  // trim and keep the style block for later
                  if (startIdx >= 0 && endIdx >= startIdx + 13)
                  {
                      tmpfixme = tmpfixme.substring(startIdx+13, endIdx).trim();
                      styleBlock = new String(tmpfixme);
                  }

                  // remove the Symbol font from spans that hold a bullet
                  String regEx = "<span[^>]*font-family:Symbol[^>]*>\u00b7<span";
                  // The match runs from a span whose attributes include font-family:Symbol,
                  // through a middle-dot character, up to the next <span. Only the
                  // font-family:Symbol text inside the match is removed.
                  Pattern p = Pattern.compile(regEx);
                  Pattern p2 = Pattern.compile("font-family:Symbol");
                  
                  // Each match is rebuilt without the font declaration, and the text between
                  // matches is copied unchanged.
                  Matcher m = p.matcher(fixme);
                  sb = new StringBuffer();
                  while(m.find()) 
                  {
                    regEx = m.group();
                    Matcher m2 = p2.matcher(regEx);
                    regEx = m2.replaceAll("");
                    m.appendReplacement(sb, regEx);
                  }
                  m.appendTail(sb);
                  fixme = sb.toString();
                  // regex to turn class names to lower case.
                  regEx = "class=([^>\\s]*)";
                  
                  // Group 1 is everything after class= up to whitespace or >, quotes included;
                  // class="MsoNormal" gives "MsoNormal" in quotes.
                  p = Pattern.compile(regEx);
                  m = p.matcher(fixme);
                  sb = new StringBuffer();
                  while (m.find()) 
                  {
                    // store the group and lowercase it, then replace the first instance
                    // of it in the matched string.
                    String cl = m.group(1);
                    // The captured value is compiled as a pattern, and its first occurrence in the
                    // match is replaced with the lower-case form, so class="MsoNormal" becomes
                    // class="msonormal".
                    p2 = Pattern.compile(cl);
                    Matcher m2 = p2.matcher(m.group());

                    cl = cl.toLowerCase();
                    regEx = m2.replaceFirst(cl);
                    m.appendReplacement(sb, regEx);
                  }
                  m.appendTail(sb);
                  fixme = sb.toString();
              }
              
              regexreturn: 
              {
                // replace the list bullet with an html entity
                Pattern pat = Pattern.compile("\u00b7");
                // This runs on both filter paths and turns every remaining middle-dot character
                // into the &#8226; entity.
                Matcher m = pat.matcher(fixme);
                if (m.find()) 
                {
                    fixme = m.replaceAll("&#8226;");
                }
                
                String regex = new String();

                // Breaking out of the labelled block skips all image handling, but the temporary
                // files are still deleted below.
                if(fixme.toLowerCase().indexOf("<img") == -1) 
                {
                    break regexreturn;
                }
                sb = new StringBuffer();
                Hashtable ht = new Hashtable();
                // Group 1 is the src path up to its first dot and group 2 is the rest; for
                // src="a\b\img1.png" the groups are a\b\img1 and png.
                regex = "<img[^>]*src=\"([^>^.]*).([^>]*)\"[^>]*>";
                Pattern p = Pattern.compile(regex);
                m = p.matcher(fixme);
                
                while (m.find()) 
                {
                    // The raw group is kept in imgBegins so the original text can be found in the
                    // tag later, while groupName becomes the key.
                    String groupName = m.group(1);
                    String imgBegins = m.group(1);
                    
                    // Backslashes are turned into forward slashes so that the base name can be
                    // found after the last slash.
                    String imgPath = groupName.replaceAll("\\\\", "/");
                    String imgType = m.group(2);
                    // The key is only the base name without extension, so images with the same
                    // base name but different folders or extensions share one entry.
                    groupName = imgPath.substring(imgPath.lastIndexOf("/")+1);
                    
                    // map the original filename to its new location - this way duplicates in paste
                    // will be repeated in final HTML.
                    if(!ht.containsKey(groupName)) 
                    {
                        // generate a random 8-character name for each new image
                        StringBuffer filename = new StringBuffer();
                        // A fresh name is made only for a key not seen yet; repeated images reuse
                        // the mapping.
                        for (int j = 0; j < 8; j++) 
                        {
                            // Each of the 8 characters is a random lower-case letter from a to z.
                            filename.append((char)(((int)(Math.random() * 26)) + 'a'));
                        }
                        // Stored before the copy is tried, so if the copy fails this bare name is
                        // what ends up in the tag.
                        ht.put(groupName, filename.toString());
                        
                        try 
                        {
                            // copy the image to a temp file with the generated name
                            File file = new File( imgPath.substring(8) + "." + imgType );
                            // The source path drops the first eight characters of imgPath and adds
                            // back the dot and extension. createTempFile uses the random name as a
                            // prefix and adds more characters to it.
                            File destFile = File.createTempFile(ht.get(groupName).toString(), "."+imgType);
                            
                            // The image is copied one byte at a time into the temporary file.
                            BufferedInputStream bis2 = new BufferedInputStream(new FileInputStream(file));
                            
                            FileOutputStream fos2 = new FileOutputStream(destFile);
                            BufferedOutputStream bos2 = new BufferedOutputStream(fos2);
                            DataOutputStream dos2 = new DataOutputStream(bos2);
                            
                            int character2 = bis2.read();
                            while (character2 != -1) 
                            {
                                dos2.write(character2);
                                character2 = bis2.read();
                            }
                            dos2.flush();
                            dos2.close();
                            bis2.close();
                            
                            ht.remove(groupName);  // kill old name
                            // On success the key maps to the temporary file's URL, which is what
                            // replaces the src in every tag that uses this base name.
                            ht.put(groupName, destFile.toURL().toExternalForm());  // add new entry
                        } 
                        catch (Exception e) 
                        {
                            System.err.println("An exception occured renaming a file while importing from Word.");
                            e.printStackTrace();
                        }
                    }
                    // Doubling each backslash makes it match literally once imgBegins is used as a
                    // pattern.
                    imgBegins = imgBegins.replaceAll("\\\\", "\\\\\\\\");
                    
                    // The pattern is the path, any one character for the dot, and the extension;
                    // it is searched for only inside the current img tag.
                    Matcher m2 = Pattern.compile(imgBegins + "."+imgType).matcher(m.group());
                    // replace with pasted path
                    regex = m2.replaceFirst(ht.get(groupName).toString());
                    // Only the first occurrence inside each tag is replaced; the text between tags
                    // is copied through appendTail.
                    m.appendReplacement(sb, regex);
                }
                m.appendTail(sb);
                fixme = sb.toString();
              } // end regexreturn

              // delete the temp file
              filterFile = new File(System.getProperty("user.home")+"\\filter.exe");
              // The temporary files are removed only on this success path, just before the
              // filtered text is returned.
              filterFile.delete();
              tempHtmlFile = new File(System.getProperty("user.home")+"\\eljtemphtml.htm");
              tempHtmlFile.delete();
              return fixme;
            }
            catch( Exception e )
            {
                e.printStackTrace();
                // An error while reading or rewriting returns an empty string, so convertSource
                // passes an empty string to cleanHtml.
                return "";
            }
        }
            
        // delete the temp file
        filterFile = new File(System.getProperty("user.home")+"\\filter.exe");
        // This runs when the filter's exit code was not 1; execution then reaches the empty-string
        // return at the end.
        filterFile.delete();
        tempHtmlFile = new File(System.getProperty("user.home")+"\\eljtemphtml.htm");
        tempHtmlFile.delete();
      }
      catch(Exception e)
      {
        e.printStackTrace();
        // delete the temp file
        File filterFile = new File(System.getProperty("user.home")+"\\filter.exe");
        filterFile.delete();
        File tempHtmlFile = new File(System.getProperty("user.home")+"\\eljtemphtml.htm");
        tempHtmlFile.delete();
      }
      // Reached after a failed exit code or an outer exception, so callers cannot tell failure
      // apart from an empty paste.
      return "";
    }
  
    /**
     * Ignores the requested flavor and always returns the text stored by the last successful
     * paste.
     */
    public Object getContents(DataFlavor requestedFlavor) 
    {
      return pastedText;
    }
  
    /**
     * Empty unless a merge-mode Word paste found the style comment block.
     */
    public String getStyleBlock() 
    {
        return styleBlock;
    }

    /**
     * Returns the charset after the last cleanHtml run, which may differ from the handler's
     * encoding if a meta tag named another.
     */
    public String getCharset()
    {
        return this.charset;
    }

}

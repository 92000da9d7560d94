/*
 * Copies text or HTML to and from the Windows clipboard through a helper program. Each public
 * method first writes the bundled clipboard.exe resource, found relative to the class passed in,
 * to the user's home directory. It then writes or prepares temporary eljtempclip files there and
 * runs the helper with a verb and those file paths. It waits for the helper to finish and deletes
 * its files afterwards, whether it succeeded or not. The calls block the calling thread, and the
 * methods share fixed file names.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.table.TableEditor;
import com.lorvoria.editlive.java2.editor.list.ListSelectionHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

public class LorvoriaClipboard
{
    
    
        /**
     * Puts the given HTML fragment and the selected plain text on the Windows
     * clipboard. When the selection lies within a single table cell or list
     * item, the enclosing tags are stripped from the fragment first.
     */
    public static void setHtml(Class cls, String htmlFragment, JTextPane pane, HTMLDocument doc) 
    {
        try 
        {
            // The helper is extracted again on every call. Any copy left from an earlier run is
            // deleted and replaced by an empty file before the bytes are written.
            File eph = new File(System.getProperty("user.home") + "\\clipboard.exe");
            if (eph.exists()) 
            {
                eph.delete();
                eph.createNewFile();
            } 
            else 
            {
                eph.createNewFile();
            }
            // The resource name is resolved relative to the package of cls. If the resource cannot
            // be read, the exception is caught below and the temporary files are removed.
            BufferedInputStream clipboardStream = new BufferedInputStream(cls.getResourceAsStream("clipboard.exe"));
            try
            {
                FileOutputStream file_output = new FileOutputStream(eph);
                BufferedOutputStream bufferedStream = new BufferedOutputStream(file_output);
                DataOutputStream dataBufferedFile = new DataOutputStream(bufferedStream);
                try
                {
                    // Copies one byte at a time. The buffered streams on both sides keep this from
                    // costing one I/O call per byte.
                    int b = clipboardStream.read();
                    while (b != -1) 
                    {
                        dataBufferedFile.write(b);
                        b = clipboardStream.read();
                    }
                    dataBufferedFile.flush();
                }
                finally
                {
                    // Closing the outermost stream also closes the buffered and file streams, so
                    // the program is fully written to disk before it is executed.
                    dataBufferedFile.close();
                }
            }
            finally
            {
                clipboardStream.close();
            }
            // The HTML version of the selection goes into this file and the plain-text version
            // into a second file.
            File eph1 = new File(System.getProperty("user.home") + "\\eljtempclip.htm");
            if (eph1.exists()) 
            {
                eph1.delete();
                eph1.createNewFile();
            } 
            else 
            {
                eph1.createNewFile();
            }
            FileOutputStream file_output2 = new FileOutputStream(eph1);
            BufferedOutputStream bufferedStream2 = new BufferedOutputStream(file_output2);
            PrintStream outstream = new PrintStream(bufferedStream2);
            try
            {
                if(TableEditor.isInCell(pane, doc)) //if the cursor is inside a cell
                {
                    Element el = doc.getParagraphElement(pane.getCaretPosition());
                    // Climbs from the caret's paragraph to the enclosing td. This relies on
                    // isInCell having found such an ancestor.
                    while(!el.getName().equalsIgnoreCase("td"))
                    {
                        el = el.getParentElement();
                    }
                    // If the cell covers offsets 10 to 20 and the selection is 12 to 18, the
                    // selection lies within that one cell, so the wrapping tags are stripped from
                    // the fragment.
                    if(el.getStartOffset() <= pane.getSelectionStart() && el.getEndOffset() >= pane.getSelectionEnd()) //common ancestor is table cell
                    {
                        // The names of the tags to strip come from the ancestors of the paragraph
                        // at the selection start, not at the caret.
                        el = doc.getParagraphElement(pane.getSelectionStart());
                        htmlFragment = HtmlFragmentWriter.stripEnclosingTags(htmlFragment, HtmlFragmentWriter.getParentNames(el));
                    }
                } 
                else 
                {
                    // Any result other than -1 from ListSelectionHelper.deleteRow sends the code
                    // into the list-item branch.
                    if(ListSelectionHelper.deleteRow(pane, doc) != -1) //if not in cell, check if in a list element
                    {
                        Element el = doc.getParagraphElement(pane.getCaretPosition());
                        while(!el.getName().equalsIgnoreCase("li"))
                        {
                            el = el.getParentElement();
                        }
                        if(el.getStartOffset() <= pane.getSelectionStart() && el.getEndOffset() >= pane.getSelectionEnd()) //common ancestor is list item
                        {
                            // Keeps only the text between the end of the first opening li tag and
                            // the first closing li tag. For "<ul><li class=a>abc</li></ul>", the
                            // first ">" after index 4 is at 15 and "</li" is at 19, so the result
                            // is "abc".
                            htmlFragment = htmlFragment.substring(htmlFragment.indexOf(">", htmlFragment.indexOf("<li")) + 1,
                                    htmlFragment.indexOf("</li"));
                            
                        }
                    }
                }
                
                // println adds a line separator after the fragment, so the file always ends with a
                // newline.
                outstream.println(htmlFragment);
                outstream.flush();
            }
            finally
            {
                outstream.close();
            }
            File eph2 = new File(System.getProperty("user.home") + "\\eljtempclip.txt");
            if (eph2.exists()) 
            {
                eph2.delete();
                eph2.createNewFile();
            } 
            else 
            {
                eph2.createNewFile();
            }
            FileOutputStream file_output3 = new FileOutputStream(eph2);
            BufferedOutputStream bufferedStream3 = new BufferedOutputStream(file_output3);
            PrintStream outstream2 = new PrintStream(bufferedStream3);
            // The second argument to getText is a length, not an end offset. For an empty
            // selection the file holds only a line separator.
            outstream2.println(doc.getText(pane.getSelectionStart(), pane.getSelectionEnd()-pane.getSelectionStart()));
            outstream2.flush();
            outstream2.close();
            String[] array = new String[4];
            // Each path is wrapped in quotes. The command is passed to exec as an array: the
            // program, the verb "set", the HTML file and the text file.
            array[0] = "\"" + System.getProperty("user.home") + "\\clipboard.exe\"";
            array[1] = "set";
            array[2] = "\"" + System.getProperty("user.home") + "\\eljtempclip.htm\"";
            array[3] = "\"" + System.getProperty("user.home") + "\\eljtempclip.txt\"";
            Process process = null;
            process = Runtime.getRuntime().exec(array);
            // Blocks until the helper exits. An exit value of 1 counts as success; any other value
            // is only reported on stderr, and the files are deleted either way.
            int exitVal = process.waitFor();
            if (exitVal != 1) 
            {
                System.err.println("LorvoriaClipboard.setHTML operation failed.");
            }
            
            (new File(System.getProperty("user.home") + "\\clipboard.exe")).delete();
            (new File(System.getProperty("user.home") + "\\eljtempclip.htm")).delete();
            (new File(System.getProperty("user.home") + "\\eljtempclip.txt")).delete(); 
            
        } 
        catch (Exception e) 
        {
            // Any exception thrown after extraction started ends here. The temporary files are
            // removed, and File.delete returns false without throwing if a file does not exist.
            e.printStackTrace();
            (new File(System.getProperty("user.home") + "\\clipboard.exe")).delete();
            (new File(System.getProperty("user.home") + "\\eljtempclip.htm")).delete();
            (new File(System.getProperty("user.home") + "\\eljtempclip.txt")).delete(); 
        }
    }
    
    /**
     * Puts plain text on the clipboard by writing content, plus a trailing line separator, to the
     * .htm temp file and running the helper with the verb "settext". It does not set an HTML
     * version. Errors are only printed, and the caller gets no result.
     */
    public static void setText(Class cls, String content) 
    {
        
        try 
        {
            File eph = new File(System.getProperty("user.home") + "\\clipboard.exe");
            if (eph.exists()) 
            {
                eph.delete();
                eph.createNewFile();
            } 
            else 
            {
                eph.createNewFile();
            }
            BufferedInputStream clipboardStream = new BufferedInputStream(cls.getResourceAsStream("clipboard.exe"));
            try
            {
                FileOutputStream file_output = new FileOutputStream(eph);
                BufferedOutputStream bufferedStream = new BufferedOutputStream(file_output);
                DataOutputStream dataBufferedFile = new DataOutputStream(bufferedStream);
                try
                {
                    int b = clipboardStream.read();
                    while (b != -1) 
                    {
                        dataBufferedFile.write(b);
                        b = clipboardStream.read();
                    }
                    dataBufferedFile.flush();
                }
                finally
                {
                    dataBufferedFile.close();
                }
            }
            finally
            {
                clipboardStream.close();
            }
            File eph1 = new File(System.getProperty("user.home") + "\\eljtempclip.htm");
            if (eph1.exists()) 
            {
                eph1.delete();
                eph1.createNewFile();
            } 
            else 
            {
                eph1.createNewFile();
            } 
            FileOutputStream file_output2 = new FileOutputStream(eph1);
            BufferedOutputStream bufferedStream2 = new BufferedOutputStream(file_output2);
            PrintStream outstream = new PrintStream(bufferedStream2);
            // The helper reads the text from this file, not from the command line.
            outstream.println(content);
            outstream.flush();
            outstream.close();
            String[] array = new String[3];
            array[0] = "\"" + System.getProperty("user.home") + "\\clipboard.exe\"";
            // The verb "settext" takes one file argument, unlike "set", which takes both an HTML
            // file and a text file.
            array[1] = "settext";
            array[2] = "\"" + System.getProperty("user.home") + "\\eljtempclip.htm\"";
            Process process = null;
            process = Runtime.getRuntime().exec(array);
            int exitVal = process.waitFor();
            if (exitVal != 1) 
            {
                System.err.println("LorvoriaClipboard.setText operation failed.");
            }
            
            (new File(System.getProperty("user.home") + "\\clipboard.exe")).delete();
            (new File(System.getProperty("user.home") + "\\eljtempclip.htm")).delete();
            
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            (new File(System.getProperty("user.home") + "\\clipboard.exe")).delete();
            (new File(System.getProperty("user.home") + "\\eljtempclip.htm")).delete(); 
        }
    } 
    
    
    /**
     * Call getText to return the windows Clipboard contents as a String.
     * 
     * @return a String value of the text in Windows Clipboard, or an empty
     * String if it could not be read.
     */
    public static String getText(Class cls) 
    {
        // The empty string is what the caller gets whenever the helper fails or an exception
        // occurs.
        String content = new String();
        
        try
        {
            File eph = new File(System.getProperty("user.home") + "\\clipboard.exe");
            if (eph.exists()) 
            {
                eph.delete();
                eph.createNewFile();
            } 
            else 
            {
                eph.createNewFile();
            }
            BufferedInputStream clipboardStream = new BufferedInputStream(cls.getResourceAsStream("clipboard.exe"));
            try
            {
                FileOutputStream file_output = new FileOutputStream(eph);
                BufferedOutputStream bufferedStream = new BufferedOutputStream(file_output);
                DataOutputStream dataBufferedFile = new DataOutputStream(bufferedStream);
                try
                {
                    int b = clipboardStream.read();
                    while (b != -1) 
                    {
                        dataBufferedFile.write(b);
                        b = clipboardStream.read();
                    }
                    dataBufferedFile.flush();
                }
                finally
                {
                    dataBufferedFile.close();
                }
            }
            finally
            {
                clipboardStream.close();
            }
            File eph1 = new File(System.getProperty("user.home") + "\\eljtempclip.htm");
            if (eph1.exists()) 
            {
                eph1.delete();
                eph1.createNewFile();
            } 
            else 
            {
                // An empty output file is created before the helper runs. With the verb "gettext",
                // the helper writes the clipboard text into this file.
                eph1.createNewFile();
            } 
            String[] array = new String[3];
            array[0] = "\"" + System.getProperty("user.home") + "\\clipboard.exe\"";
            array[1] = "gettext";
            array[2] = "\"" + System.getProperty("user.home") + "\\eljtempclip.htm\"";
            Process process = null;
            process = Runtime.getRuntime().exec(array);
            int exitVal = process.waitFor();
            // The file is read only when the helper exits with 1. Any other exit value leaves
            // content empty.
            if (exitVal == 1)
            {

                // FileReader decodes with the platform's default charset, so the helper's output
                // must match it.
                FileReader rd = new FileReader(System.getProperty("user.home") + "\\eljtempclip.htm");
                BufferedReader reader = new BufferedReader(rd);
                StringBuffer contentBuffer = new StringBuffer();
                // Reads one character at a time into the buffer until read returns -1 at end of
                // file.
                int n = reader.read();
                while (n != -1) 
                {
                    contentBuffer.append((char) n);
                    n = reader.read();
                }
                reader.close();
                content = contentBuffer.toString();
            }
            else 
            {
                System.err.println("Paste operation failed.");
            }
            
            (new File(System.getProperty("user.home") + "\\clipboard.exe")).delete();
            (new File(System.getProperty("user.home") + "\\eljtempclip.htm")).delete();
            
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            (new File(System.getProperty("user.home") + "\\clipboard.exe")).delete();
            (new File(System.getProperty("user.home") + "\\eljtempclip.htm")).delete(); 
        }

        // Returns the file's full contents, including any trailing newline the helper wrote.
        return content;
    }
    
}

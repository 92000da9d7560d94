package com.lorvoria.editlive.java2.editor.clipboard;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;

import com.lorvoria.editlive.java2.editor.EPane;

/**
 * Clipboard access through a helper program copied out of the jar into user.home. Both methods use
 * the same two fixed file names there, so overlapping calls overwrite each other's files.
 */
public class LorvoriaClipboard
{
    /**
     * Writes sText to a temporary file and runs the helper with "settext". Both files are deleted
     * afterwards, even on an exception. Errors are only printed and never thrown to the caller.
     */
    public static void setText(String sText)
    {
        final BufferedInputStream bInStream;               //Read the EXE from the JAR to put in the tempy location.
        BufferedOutputStream bStream;                      //Buffers the writes to the temporary files.
        FileOutputStream fStream;                          //Writes to the temporary files.
        final DataOutputStream dOutStream;                 //Used to write out the bytes from the exe file.
        final PrintStream pstream;                         //Used to write out the html string to the tempy html file.
        final Process p;                                   //Used to run the countent of the sCommand string.
        final String[] sCommand = new String[3];           //Contains the command line for the clipboard program.
        File file;                                           //The temporary files used by the clipboard program.
        int iWrite;                                          //The temporary int used to write out the bytes to file.
        try
        {
            // The path is built with a backslash separator, so it has Windows form.
            file = new File(System.getProperty("user.home") + "\\clipboard.exe");
            if (file.exists())
            {
                // Deleting and recreating leaves an empty file either way before the copy starts.
                file.delete();
                file.createNewFile();
            }
            else
            {
                file.createNewFile();
            }
            //Get the resource from the EPane jar.
            bInStream = new BufferedInputStream(EPane.class.getResourceAsStream("clipboard.exe"));
            fStream = new FileOutputStream(file);
            bStream = new BufferedOutputStream(fStream);
            dOutStream = new DataOutputStream(bStream);
            try
            {
                // Copies one byte at a time until read returns -1. The buffered streams keep this
                // from hitting the disk per byte.
                iWrite = bInStream.read();
                while (iWrite != -1)
                {
                    dOutStream.write(iWrite);
                    iWrite = bInStream.read();
                }
                dOutStream.flush();
            }
            finally
            {
                // Closing here makes sure the whole program is on disk before it is run, and that
                // a failed copy leaves no open file behind.
                dOutStream.close();
                bInStream.close();
            }
            file = new File(System.getProperty("user.home") + "\\eljtempclip.htm");
            if (file.exists())
            {
                file.delete();
                file.createNewFile();
            }
            else
            {
                file.createNewFile();
            }
            fStream = new FileOutputStream(file);
            bStream = new BufferedOutputStream(fStream);
            pstream = new PrintStream(bStream);
            // PrintStream encodes the text with the platform default charset.
            pstream.print(sText);
            pstream.flush();
            pstream.close();
            // The paths are quoted because user.home may contain spaces.
            sCommand[0] = "\"" + System.getProperty("user.home") + "\\clipboard.exe\"";
            sCommand[1] = "settext";
            // The text is handed over through a temporary file.
            sCommand[2] = "\"" + System.getProperty("user.home") + "\\eljtempclip.htm\"";
            p = Runtime.getRuntime().exec(sCommand);
            // An exit code of 1 counts as success. Any other code, including 0, is logged as a
            // failure.
            if (p.waitFor() != 1)
            {
                System.err.println("LorvoriaClipboard.setText operation failed.");
            }
            // Cleanup runs only after waitFor, once the helper has finished with both files.
            file = new File(System.getProperty("user.home") + "\\clipboard.exe");
            file.delete();
            file = new File(System.getProperty("user.home") + "\\eljtempclip.htm");
            file.delete();
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
            // Runs the same cleanup if any step throws. A file that was never created just makes
            // delete return false.
            file = new File(System.getProperty("user.home") + "\\clipboard.exe");
            file.delete();
            file = new File(System.getProperty("user.home") + "\\eljtempclip.htm");
            file.delete();
        }
    }

    /**
     * Looks up the helper through base using an absolute resource path. Returns an empty string if
     * the helper fails or anything throws.
     */
    public static String getText(Class base)
    {
        File file;
        BufferedInputStream bInStream;               //Read the EXE from the JAR to put in the tempy location.
        BufferedOutputStream bStream;                //Buffers the writes to the exe file.
        FileOutputStream fStream;                    //Writes the exe file.
        DataOutputStream dOutStream;                 //Used to write out the bytes from the exe file.
        FileReader fReader;                          //Used to read thre contents of temp html file.
        BufferedReader input;                              //Used to create the buffered reader properly.
        Process p;                                   //Used to run the countent of the sCommand string.
        String sReturn = new String();                     //Used to stroe the text to be returned - this shud be
        //a empty string if there is nothing to copy /paste.
        String[] sCommand = new String[3];           //Contains the command line for the clipboard program.
        StringBuffer tempString;                           //Collects the text read from the temp html file.
        int iWrite;                                  //The temporary int used to write out the bytes to file.
        int iIn;                                     //The temporary in that receives the char copied in by the filereader.
        try
        {

            file = new File(System.getProperty("user.home") + "\\clipboard.exe");
            if (file.exists())
            {
                file.delete();
                file.createNewFile();
            }
            else
            {
                file.createNewFile();
            }
            //Get the resource from the jar of the given class.
            bInStream = new BufferedInputStream(base.getResourceAsStream("/com/lorvoria/editlive/java2/editor/clipboard.exe"));
            fStream = new FileOutputStream(file);
            bStream = new BufferedOutputStream(fStream);
            dOutStream = new DataOutputStream(bStream);
            try
            {
                iWrite = bInStream.read();
                while (iWrite != -1)
                {
                    dOutStream.write(iWrite);
                    iWrite = bInStream.read();
                }
                dOutStream.flush();
            }
            finally
            {
                dOutStream.close();
                bInStream.close();
            }
            // The helper writes the clipboard text into this empty file.
            file = new File(System.getProperty("user.home") + "\\eljtempclip.htm");
            if (file.exists())
            {
                file.delete();
                file.createNewFile();
            }
            else
            {
                file.createNewFile();
            }
            sCommand[0] = "\"" + System.getProperty("user.home") + "\\clipboard.exe\"";
            sCommand[1] = "gettext";
            // The clipboard text is handed back through a temporary file.
            sCommand[2] = "\"" + System.getProperty("user.home") + "\\eljtempclip.htm\"";
            p = Runtime.getRuntime().exec(sCommand);
            // The file is read back only when the exit code is 1.
            if (p.waitFor() == 1)
            {
                // FileReader decodes the file with the platform default charset.
                fReader = new FileReader(System.getProperty("user.home") + "\\eljtempclip.htm");
                input = new BufferedReader(fReader);
                tempString = new StringBuffer();
                iIn = input.read();
                while (iIn != -1)
                {
                    tempString.append((char) iIn);
                    iIn = input.read();
                }
                input.close();
                sReturn = tempString.toString();
            }
            else
            {
                System.err.println("Paste operation failed.");
            }
            file = new File(System.getProperty("user.home") + "\\clipboard.exe");
            file.delete();
            file = new File(System.getProperty("user.home") + "\\eljtempclip.htm");
            file.delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            file = new File(System.getProperty("user.home") + "\\clipboard.exe");
            file.delete();
            file = new File(System.getProperty("user.home") + "\\eljtempclip.htm");
            file.delete();
        }
        return sReturn;
    }    
}

package com.lorvoria.editlive.java2.editor;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.editlive.java2.HTMLFileFilter;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.FileChooser;
import com.lorvoria.editlive.util.streams.ReaderReader;
import com.lorvoria.functional.closures.Effect1;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
   Encapsulate presentation of the file open dialogue, and subsequent reading
   and decoding of the file content.
*/       
public class OpenFileDialogSmasher {

   /**
      Ask the user for an input file and, if one was read, pass it to the
      given effect.
      
      @param parent   the dialog owner
      @param effect   the effect applied to the opened file
   */
   public void openFileAnd(Component parent, Effect1<OpenedFile> effect) {
       // The effect runs only when a file was chosen and read. A cancel or a read failure does
       // nothing here.
       handleOpenFile(parent).forEach(effect);
   }

   /**
      Presents the user with a standard open dialog filtered for HTML files and,
      if they elect to load a file, attempts to read the file into
      a string, applying correct character decoding as we progress.

      @param parent The dialog owner.
      @return Returns the opened file with its content, if any.
   */
   public Optional<OpenedFile> handleOpenFile(Component parent) {

       String  sSource;
       File openFile;

       // The chooser returns null when the user cancels.
       if ((openFile = FileChooser.showFileChooser(parent,
               Languages.getString(1097), new HTMLFileFilter(), "open")) != null) {
           try {
               sSource = getSourceFromFile(openFile);
               return Optional.some(new OpenedFile(openFile, sSource));
           }
           catch (Exception err) {
               JOptionPane.showMessageDialog(parent, Languages.getString(61),
                       Languages.getString(68), JOptionPane.ERROR_MESSAGE);
               err.printStackTrace();
           }
       }

       return Optional.none();
   }

   private String getSourceFromFile(File openFile) throws IOException {
        String  sSource;
        String  sCharset;
        // pick up the appropriate charset encoding, if any specified
        sSource = ReaderReader.readLines(openFile);

        sCharset = detectCharset(sSource);

        // An empty result means no declaration was found, and the first read is kept.
        if (sCharset.length() != 0) sSource = ReaderReader.readLines(openFile, sCharset);
        return sSource;
    }

   /**
      Scour the HTML meta-data for any indication of a non-default character
      encoding.  This hunts down any meta tags that indicate encoding.
      <pre>
      &lt;meta http-equiv="Content-Type" content="text/html; charset=windows-1252"&gt;
      </pre>
      
      @param sSource The document source in need of decoding
      @return Return the name of the encoding, or an empty string if none is given
   */
   private String detectCharset(String sSource) {
      String  sLower;
      String  sCharset; 
      String  sTag;
      int   iMetaStart;
      int   iMetaEnd;
      int   iCharsetStart;
      int   iCharsetEnd;
      
      // The search is case-insensitive, but the substring is cut from the original source so the
      // charset name keeps its case.
      sLower = sSource.toLowerCase();
      sCharset = "";
      
      // hunt down all the possible meta tags that mark the document HTML
      for (iMetaStart = sLower.indexOf("<meta"); iMetaStart >= 0; iMetaStart = sLower.indexOf("<meta", iMetaStart + 1)) {
          if (0 > (iMetaEnd = sLower.indexOf('>', iMetaStart))) continue;

          sTag = sSource.substring(iMetaStart, iMetaEnd);

          // is this really a content type tag?
          if (sTag.toLowerCase().indexOf("http-equiv") <= 0 || sTag.toLowerCase().indexOf("content-type") <= 0) continue;

          // look for the charset string, being somewhat tolerant about where to find it
          if ((iCharsetStart = sTag.toLowerCase().indexOf("charset=")) <= 0) continue;
          // The value ends at the next double quote. For example, content="text/html;
          // charset=windows-1252" yields windows-1252. A tag without a closing quote after
          // charset= is skipped.
          if ((iCharsetEnd = sTag.indexOf('\"', iCharsetStart)) <= 0) continue;
          sCharset = sTag.substring(iCharsetStart + "charset=".length(), iCharsetEnd).trim();
      } 
      
      return sCharset;
   }
}

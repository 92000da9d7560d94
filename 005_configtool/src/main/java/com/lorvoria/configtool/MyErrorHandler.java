/*
 * SAX error handler that formats each warning, error and fatal error with its line, URI and
 * message into the shared XMLReadWrite.errorString. Warnings and errors only accumulate there; a
 * fatal error shows everything collected so far in an ErrorDialog and then empties the buffer.
 */
package com.lorvoria.configtool;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

//  Error handler to report errors and warnings during parsing
class MyErrorHandler implements ErrorHandler {
  public void warning(SAXParseException exception) throws SAXException {
    XMLReadWrite.errorString += "*******Parsing Warning*******\n"+
                   "  Line:    "+exception.getLineNumber()+"\n"+
                   "  URI:     "+exception.getSystemId()+"\n"+
                   "  Message: "+exception.getMessage()+"\n\n";
  }
  public void error(SAXParseException exception) throws SAXException {
    XMLReadWrite.errorString += "*******Parsing Error*******\n"+
                   "  Line:    "+exception.getLineNumber()+"\n"+
                   "  URI:     "+exception.getSystemId()+"\n"+
                   "  Message: "+exception.getMessage()+"\n\n";
  }
  public void fatalError(SAXParseException exception) throws SAXException {
    XMLReadWrite.errorString += "*******Parsing Fatal Error*******\n\n"+
                   "  Line:    "+exception.getLineNumber()+"\n"+
                   "  URI:     "+exception.getSystemId()+"\n"+
                   "  Message: "+exception.getMessage()+"\n\n" +
                   "No data from the XML file can be loaded\n" +
                   "until the Fatal Error is corrected.\n\n";
    // An ErrorDialog naming the parsed file is built before the static showDialog displays the
    // collected text, and the buffer is cleared only after it has been shown.
    new ErrorDialog(XMLReadWrite.m, "Parsing Errors", "The Following Errors occured while parsing "+XMLReadWrite.realFile.getName()+".\n");
      ErrorDialog.showDialog(XMLReadWrite.m, XMLReadWrite.errorString);
      XMLReadWrite.errorString = "";
  }
}

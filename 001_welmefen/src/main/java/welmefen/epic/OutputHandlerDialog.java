/*
 * Collects printed text in a dialog owned by another Dialog: each piece is shown in a read-only
 * text area and mirrored in a StringBuffer that getString returns. Every print and println
 * overload funnels into print(String), which rewrites newlines to "\n". A lone '\r' or '\n' passed
 * by itself is held back until the next call, so a CRLF split across two calls still yields one
 * newline. The Close button, the Enter key on it, and closing the window each call reset() and
 * then dispose(). close() flushes any held character and then resets.
 */
package welmefen.epic;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import welmefen.util.FixedSizeButton;
import welmefen.util.OutputHandlerInterface;

/*
 *
 * The OutputHandlerDialog class allows you to pass output data
 * to a dialog box that can be displayed on the screen.
 */
public class OutputHandlerDialog extends JDialog
        implements OutputHandlerInterface {

   public static final String NEWLINE = System.getProperty("line.separator");
   public static final String UNIXNEWLINE = "\n";

   JTextArea  outtext;
   StringBuffer sb;

    public OutputHandlerDialog( Dialog d ) {
      super( d );
      setResizable( true );
      setFont( new Font( "Courier", Font.PLAIN, 12 ) );
      setBackground( d.getBackground() );

      sb = new StringBuffer();
      // Sized at 20 rows by 80 columns; pack() below derives the dialog size from this.
      outtext = new JTextArea( 20, 80 );
      outtext.setEditable( false );

      JPanel     button_panel = new JPanel();
      JButton    close_button = new FixedSizeButton( "Close" );

      close_button.addActionListener(
         new ActionListener(){
            public void actionPerformed( ActionEvent e ){
	       reset();
               dispose();
            }
         }
      );
      
      close_button.addKeyListener(
          new KeyAdapter(){
              public void keyPressed(KeyEvent e){
                  if (e.getKeyCode() == e.VK_ENTER){
	              reset();
                      dispose();
                  }
              }
          }
      );

      button_panel.add( close_button );

      Container root = getContentPane();
      root.add( button_panel, "South" );
      root.add( outtext, "Center" );
      pack();
      // Centering must follow pack() so getSize() is real; a 1920x1080 screen and an 800x400
      // dialog give location (560, 340).
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = getSize();
      setLocation((screenSize.width - dialogSize.width) / 2,
                  (screenSize.height - dialogSize.height)/2);

      addWindowListener(
         new WindowAdapter(){
	    public void windowClosing( WindowEvent e ){
	       reset();
               dispose();
            }
         }
      );

      // With DO_NOTHING_ON_CLOSE, the window's close box acts only through the windowClosing
      // listener, which clears the text before disposing.
      setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
    }

    public String getString() {
	return sb.toString();
    }
    
    /**
     * Clears the buffer and the text area together so getString matches what is shown; pendingChar
     * is left as is.
     */
    public void reset() {
        sb = new StringBuffer();
        outtext.setText( "" );
    }

    /**
     * 0 means nothing is held; otherwise it holds a single '\r' or '\n' that arrived alone in a
     * call.
     */
    private int pendingChar = 0;
    public void print( String s ) {
	String curNewline = UNIXNEWLINE;

	// Convert newline characters to the curNewline default.
	// This is complicated by the fact that the newline
	// character may have been broken into pieces

	if (s.length() > 1) {
	    // Strings longer than one char are converted at once, together with any held-back char.
	    if (pendingChar != 0) {
		// Prepending the held character lets "\r" followed by "\n..." collapse into one newline
		// instead of two.
		s = (char)pendingChar + s;
		pendingChar = 0;
	    }
	    s = convertNewline(s, curNewline);
        }
	else if (pendingChar != 0) {
	    // Example: print("\r") holds '\r', then print("\n") converts "\r\n" to a single "\n" and
	    // clears the hold.
	    s = convertNewline((char)pendingChar + s, curNewline);
	    pendingChar = 0;
	}
	else {
	    // An empty string maps to 0, so it is treated as plain text and appending it changes
	    // nothing.
	    char testThis = (char) (s.length() > 0 ? s.charAt(0) : 0);
	    if ((testThis == '\n') || (testThis == '\r')) {
		pendingChar = testThis;
		s = null;
            }
	    else {
		pendingChar = 0;
            }
        }

	if (s != null) {
	    outtext.append( s );
	    sb.append( s );
        }
    }

    public void print() {
	print( "" );
    }

    public void print( Object o ) {
        print( o.toString( ) );
    }

    public void print( char[] s ) {
        print( String.valueOf(s) );
    }

    public void print( char c ) {
        print( String.valueOf( c ) );
    }

    public void print( int i ) {
        print( String.valueOf( i ) );
    }

    public void print( long l ) {
        print( String.valueOf( l ) );
    }

    public void print( float f ) {
        print( String.valueOf( f ) );
    }

    public void print( double d ) {
        print( String.valueOf( d ) );
    }

    public void print( boolean b ) {
        print( String.valueOf( b ) );
    }

    public void println( String s ) {
        print( s + NEWLINE  );
    }

    public void println() {
        println( "" );
    }

    public void println( Object o ) {
        println( o.toString() );
    }

    public void println( char[] s ) {
        println( String.valueOf(s) );
    }

    public void println( char c ) {
        println( String.valueOf( c ) );
    }

    public void println( int i ) {
        println( String.valueOf( i ) );
    }

    public void println( long l ) {
        println( String.valueOf( l ) );
    }

    public void println( float f ) {
        println( String.valueOf( f ) );
    }

    public void println( double d ) {
        println( String.valueOf( d ) );
    }

    public void println( boolean b ) {
        println( String.valueOf( b ) );
    }

    public void close() {
	// A held character is converted with a trailing space, so it is not the last character during
	// conversion, and the space is then stripped off.
	if (pendingChar != 0) {
	    String s = convertNewline( ((char)pendingChar) + " ",
				       UNIXNEWLINE);
	    print(s.substring(0, s.length()-1));
	}
	reset();
    }

    public void setColor( Color c ) {
        outtext.setBackground( c );
    }
    
    public boolean isFileOutput() {
	return false;
    }
    
    private boolean useUnixNewline = false;
    public void useUnixNewline(boolean b) {
	this.useUnixNewline = b;
    }

    /**
     * Converts to the platform line separator instead of "\n".
     */
    public static String convertNewline(String s) {
	return convertNewline( s, NEWLINE );
    }

    /**
     * Example with newLine "\n": "a\r\nb\rc\n" becomes "a\nb\nc\n"; the '\r' before '\n' is
     * dropped, and the '\r' before 'c' becomes a newline.
     */
    public static String convertNewline(String s, String newLine) {
	StringBuffer res = new StringBuffer();
	char a;
	char b;

	// Note: \r is legacy MacOS newline
	for (int i = 0; i < s.length(); i++) {
	    a = s.charAt(i);
	    // 0 stands in past the end of the string, so a trailing '\r' counts as a lone one.
	    b = (i + 1 < s.length()) ? s.charAt(i+1) : 0;

	    // A lone \r becomes a newline; the \r of a CRLF pair is dropped
	    // and the following \n produces the newline.

	    if ((a == '\r') && (b != '\n'))
		res.append(newLine);
	    else if (a == '\n') {
		res.append(newLine);
	    }
	    else if (a != '\r')
		res.append(s.charAt(i));
	}
	return res.toString();
    }
}

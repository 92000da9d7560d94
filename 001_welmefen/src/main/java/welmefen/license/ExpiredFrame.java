/*
 * Shows a fixed-size window saying the license key is invalid or expired, with four lines of text
 * in a centered flow layout. Closing the window ends the whole process instead of just hiding the
 * frame.
 */
package welmefen.license;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

import welmefen.util.VersionInfo;

 /**
 * We display a frame like this if the key is expired or not valid. 
 */
public class ExpiredFrame extends JFrame {

  public ExpiredFrame(){ // constructor

    // The frame font is set again to plain a few lines below, so this bold setting does not stay
    // on the frame.
    setFont(new Font("Courier", Font.BOLD, 10));
      String s1 = "Your "+VersionInfo.getProduct()+" license key is Invalid or Expired.";
      JLabel l1 = new JLabel(s1);
      setFont(new Font("Courier", Font.PLAIN, 10));
      String s2 = "Visit http://www.vendor.example to";
      JLabel l2 = new JLabel(s2);
      String s3 = "obtain a full, non-expiring Edition, or write";
      JLabel l3 = new JLabel(s3);
      String s4 = "to support@vendor.example for further assistance.";
      JLabel l4 = new JLabel(s4);

      Container cn = getContentPane();
      cn.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
      cn.add(l1);
      cn.add(l2);
      cn.add(l3);
      cn.add(l4);
      setTitle("Invalid or Expired");
      setSize(450, 160);
      setLocation(200,200);
      
      
      addWindowListener(new WindowAdapter(){
        public void windowClosing(WindowEvent e){
	  System.exit(0);
	}
      }
			);
      // With DO_NOTHING_ON_CLOSE, the window listener above is the only close handling, and it
      // exits the process.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

} // end of class ExpiredFrame

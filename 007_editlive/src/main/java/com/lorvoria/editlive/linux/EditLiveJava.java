package com.lorvoria.editlive.linux;

import com.lorvoria.editlive.applet.FormApplet;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Main class for running the linux edition.
 */
public class EditLiveJava extends FormApplet
{

     // Public methods:

     /**
     * Loads the document on Java 1.4 or later, otherwise shows an error label.
     */
    protected void loadDocument()
    {
        String version = System.getProperty("java.version");
        // Versions from Java 9 on no longer start with "1."
        int minor = version.startsWith("1.") ? Integer.parseInt(version.substring(2, 3)) : Integer.MAX_VALUE;
        // For example, "1.8.0_292" gives 8, while "11.0.2" gives Integer.MAX_VALUE and so always
        // loads.
        if(minor >= 4) super.loadDocument();
        else
        {
            System.err.println("[FATAL] Java version < 1.4");
            getContentContainer().add(new JLabel(Languages.getString(264)));
        }
    }

     private Timer gcTimer;

     public void start()
     {
        //Free unused memory.
        System.runFinalization();
        System.gc();

        //Run finalization and garbage collection every 90 seconds.
        if (gcTimer != null) gcTimer.stop();
        gcTimer = new Timer(90000, new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                System.runFinalization();
                System.gc();
            }
        });
        gcTimer.start();
     }

     public void stop()
     {
        super.stop();
        if (gcTimer != null) gcTimer.stop();
     }

}

package com.lorvoria.editlive.java2.http.spelling;

import java.io.File;

/**
 * Notifications for one spelling jar download; spellingJarModified comes before spellingJarReady
 * when a new jar is written from the server.
 */
public interface SpellCheckerCallback {

    /**
     * Callback that will be fired when the server reports that the spelling
     * jar has not changed, or when it has already been downloaded.
     */
    void spellingJarNotModified(File spellDir);

    /**
     * Callback that will be fired whenever a new spelling jar is about to be
     * written from the server. This is fired on the Swing thread.
     */
    void spellingJarModified();

    /**
     * Callback that will be fired whenever the spelling jar is ready for use.
     * The file may be null if no spelling jar is available.
     */
    void spellingJarReady(File spellDir);

}

package com.lorvoria.editlive.safetynet;

/**
 * The lines at the top of the screen shown when the editor has failed.
 */
public final class BsodMessages {

    private BsodMessages() {
    }

    public static String ohNoes() {
        return "The editor has stopped working.";
    }

    public static String pleaseSelectAnOption() {
        return "Please select one of the options below.";
    }
}

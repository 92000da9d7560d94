/*
 * Reports which Swing look and feel is installed by comparing the name of UIManager's current
 * LookAndFeel, and forwards error feedback to it. Each call reads the current look and feel again,
 * so results follow any later change.
 */
package com.lorvoria.editlive.util.gui;


import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public class Laffer
{

    private Laffer()
    {
    }

    public static boolean isWindowsLaf()
    {
        return lafNameEqualsIgnoreCase("windows");
    }

    public static boolean isAquaLaf()
    {
        // Aqua matches anywhere in the name, ignoring case, while the other checks need the whole
        // name to match.
        return getLafName().toLowerCase().contains("aqua");
    }

    public static boolean isCdeMotifLaf()
    {
        return lafNameEqualsIgnoreCase("cde/motif");
    }

    public static boolean isMetalLaf()
    {
        return lafNameEqualsIgnoreCase("metal");
    }

    public static void provideErrorFeedback(JTextComponent component)
    {
        getLaf().provideErrorFeedback(component);
    }

    private static boolean lafNameEqualsIgnoreCase(String anotherString)
    {
        return getLafName().equalsIgnoreCase(anotherString);
    }

    private static LookAndFeel getLaf()
    {
        return UIManager.getLookAndFeel();
    }

    private static String getLafName()
    {
        return getLaf().getName();
    }
}

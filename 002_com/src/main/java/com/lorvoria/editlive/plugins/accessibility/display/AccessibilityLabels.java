/*
 * Turns accessibility rule data into user-facing text by switching over the requirement, standard
 * and issue-kind enums. Most labels come from the Translator by numeric key, but the two WCAG
 * standard names are fixed, untranslated strings. The WCAG and Section 508 standards identify a
 * rule differently: WCAG uses the given key, while Section 508 uses an optional prefix character.
 * standardKey and standardDescription keep that split consistent. Any value not matched in a
 * switch throws IllegalArgumentException instead of returning a blank label.
 */
package com.lorvoria.editlive.plugins.accessibility.display;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.types.Requirement;
import com.lorvoria.editlive.plugins.accessibility.types.Standard;
import com.lorvoria.either.Option2;
import com.lorvoria.text2.ToStringFunction;

public final class AccessibilityLabels {

    public static String priorityText(final Translator translator, final Requirement r) {
        switch (r) {
        case MANDATORY:
            return translator.getString(1314);
        case OPTIONAL:
            return translator.getString(1315);
        default:
            throw new IllegalArgumentException("Unknown priority: " + r);
        }
    }

    /**
     * Only Section 508 goes through the translator; the WCAG levels come back as the literal
     * strings shown.
     */
    public static String standardText(final Translator translator, final Standard s) {
        switch (s) {
        case WCAG_2_A:
            return "WCAG A";
        case WCAG_2_AA:
            return "WCAG AA";
        case SECTION_508:
            return translator.getString(1309);
        default:
            throw new IllegalArgumentException("Unknown standard: " + s);
        }
    }

    public static String errorTypeText(final Translator translator, final IssueKind k) {
        switch (k) {
        case ERROR:
            return translator.getString(1321);
        case WARNING:
            return translator.getString(1322);
        case MANUAL:
            return translator.getString(1323);
        default:
            throw new IllegalArgumentException("Invalid error type: " + k);
        }
    }

    /**
     * The key is the message argument for WCAG, and the prefix character is the argument for
     * Section 508; a missing prefix is passed as "?" so the message still has a value.
     */
    public static String standardDescription(final Translator translator, final Standard s, final String key, final Option2<Character> prefix) {
        switch (s) {
        case WCAG_2_A:
        case WCAG_2_AA:
            return translator.getString(1243, new String[] {key});
        case SECTION_508:
            return translator.getString(1371, new String[] {prefix.orValue('?').toString()});
        default:
            throw new IllegalArgumentException("Unknown standard: " + s);
        }
    }

    /**
     * For Section 508 the key is the prefix upper-cased, so prefix 'c' gives "C"; a missing prefix
     * gives the empty string. WCAG keys are returned unchanged.
     */
    public static String standardKey(final Standard s, final String key, final Option2<Character> prefix) {
        switch (s) {
        case WCAG_2_A:
        case WCAG_2_AA:
            return key;
        case SECTION_508:
            return prefix.mapOr(ToStringFunction.<Character>getFunction(), "").toUpperCase();
        default:
            throw new IllegalArgumentException("Unknown standard: " + s);
        }
    }
}

package com.lorvoria.editlive.java2.config;

/**
 * The settings the HTML filter reads from an editor configuration: an item by key and the two
 * output flags.
 */
public interface EditorConfig {

    String getItem(String key);

    boolean htmlFilter_uppercaseTags();

    boolean htmlFilter_outputXHTML();
}

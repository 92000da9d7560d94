/*
 * Exposes lookups of named configuration items and two boolean output-format flags.
 */
package com.lorvoria.editlive.java2.config;

public interface Config  {
    public String getItem(String item);
    public boolean isUpperCase();
    public boolean isXHTMLOutput();    
}

/*
 * Adds to SourceFilter a preview step that maps an HTML string to a string.
 */
package com.lorvoria.editlive;

public interface XMLSourceFilter extends SourceFilter {

    public String filterPreview(String html);

}

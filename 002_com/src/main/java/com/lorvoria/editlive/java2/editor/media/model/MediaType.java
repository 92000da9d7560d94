package com.lorvoria.editlive.java2.editor.media.model;

import com.lorvoria.editlive.java2.editor.htmlparse.CustomTag;

import javax.swing.text.html.HTML;

/**
 * The differentiator between Video and Audio, each with its HTML tag.
 */
public enum MediaType {
  /**
   * Each constant carries the tag that MediaElement.toHtml writes for it.
   */
  VIDEO(CustomTag.VIDEO), AUDIO(CustomTag.AUDIO);
  
  public final HTML.Tag htmlTag;
  
  MediaType(HTML.Tag htmlTag) {
    this.htmlTag = htmlTag;
  }
}

package com.lorvoria.editlive.custom;

/**
 * The editor's hyperlink dialog as the extra components added to it see it
 * ({@link HyperlinkDialogComponent#setHyperlinkDialog}).
 */
public interface HyperlinkDialog {
}

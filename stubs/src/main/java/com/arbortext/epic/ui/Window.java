/*
 * Stand-in for the API of the XML-editor host that loads the MathFlow dialog as a plug-in
 * (a proprietary program, not served by any registry). Outside that host there is no active
 * document or window, so the stand-in answers with none.
 */
package com.arbortext.epic.ui;

public interface Window {
    void bringToFront();
}

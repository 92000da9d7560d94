/*
 * Stand-in for the API of the XML-editor host that loads the MathFlow dialog as a plug-in
 * (a proprietary program, not served by any registry). Outside that host there is no active
 * document or window, so the stand-in answers with none.
 */
package com.arbortext.epic;

import com.arbortext.epic.ui.Window;

public class Application {
    /** @return the document open in the host, or null outside the host */
    public static ADocument getActiveDocument() {
        return null;
    }

    /** @return the host's active window, or null outside the host */
    public static Window getActiveWindow() {
        return null;
    }
}

/*
 * Stand-in for the applet class that an SDK customer writes for a web page: the SDK's editor
 * applets have no constructor without arguments, and the customer's subclass hands them the
 * customer's product key. Here the key comes from the system property mathflow.sdk.key
 * (none by default), so without a valid key the applet shows its licence refusal.
 */
package sdkpage;

import com.telberen.mathflow.sdk.editor.StructureEditorApplet;
import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;

public class StructureEditorPageApplet extends StructureEditorApplet {
    public StructureEditorPageApplet() throws LicenseException {
        super(System.getProperty("mathflow.sdk.key", ""), LicenseConstants.TELBEREN_KEY);
    }
}

/*
 * Checks that both editor dialogs refuse to open without a valid licence, given as a key or as a
 * licence file, and that the one-argument StructureEditorDialog constructor refuses its caller.
 */
package com.telberen.mathflow.sdk.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.swing.JFrame;

import org.junit.Test;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;

public class EditorLicenceTest
{
    @Test
    public void editorDialogsRefuseWithoutAValidKey()
    {
        // The frame serves only as the dialogs' owner and is disposed at the end.
        JFrame owner = new JFrame();
        try {
            new StyleEditorDialog(owner, null, "MFSABC2-000000-XYZ", LicenseConstants.TELBEREN_KEY);
            fail("style editor opened without a licence");
        } catch (LicenseException e) {
            assertEquals("The license for Style Editor is invalid", e.getMessage());
        }
        try {
            // Only the exception type is checked here, not its message.
            new StructureEditorDialog(owner, null, "/nonexistent/telberen.lic", LicenseConstants.FLEXLM_LICENSE);
            fail("structure editor opened without a licence");
        } catch (LicenseException e) {
            // refused by the licence-server stand-in
        }
        try {
            new StructureEditorDialog(owner);
            fail("structure editor opened for a caller other than the host dialog");
        } catch (LicenseException e) {
            assertEquals("Invalid caller", e.getMessage());
        }
        owner.dispose();
    }
}

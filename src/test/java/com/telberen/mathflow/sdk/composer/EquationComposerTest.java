/*
 * Checks that rendering and the licence source refuse a bad key, a null key and a licence file
 * that does not exist, through the LicenseException message and the status numbers returned.
 */
package com.telberen.mathflow.sdk.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseSource;

public class EquationComposerTest
{
    private static final String MATHML = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mi>x</mi></math>";

    @Test
    public void composerRefusesToRenderWithoutAValidKey()
    {
        EquationComposer composer = new EquationComposer();
        composer.SetMathML(MATHML);
        try {
            // The try covers both calls, so the test passes whichever of SetLicense and
            // GenerateImageData throws the exception.
            composer.SetLicense("MFSABC2-000000-XYZ");
            composer.GenerateImageData();
            fail("rendered without a licence");
        } catch (LicenseException e) {
            assertEquals("The license for Equation Composer for Java is invalid", e.getMessage());
        }
    }

    @Test
    public void licenceSourceRefusesBadKeysAndMissingLicenceFiles()
    {
        assertEquals(0, new LicenseSource("MFSABC2-000000-XYZ", LicenseConstants.TELBEREN_KEY)
                .getLicenseInstance().getLicenseStatus("StyleEditor"));
        // A null key gives the same status 0 as a bad one.
        assertEquals(0, new LicenseSource(null, LicenseConstants.TELBEREN_KEY)
                .getLicenseInstance().getLicenseStatus("StyleEditor"));
        // With a file-based source on a missing file, the status for EquationComposerForJava must
        // be anything but 3.
        assertTrue(new LicenseSource("/nonexistent/telberen.lic", LicenseConstants.FLEXLM_LICENSE)
                .getLicenseInstance().getLicenseStatus("EquationComposerForJava") != 3);
    }
}

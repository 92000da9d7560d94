/*
 * Supplies the VendorInfo base class with this vendor's fixed data: a vendor name, a public key
 * chosen by job number, seed and key arrays, and a default strength. getPublicKey passes
 * getVendorName into each key it builds, so the keys carry the same name that getVendorName
 * reports.
 */
package welmefen.license;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class telberenInfo
        extends VendorInfo
        implements FlexlmConstants {
    
    public telberenInfo() throws FlexlmException {
        super();
    }
    
    public String getVendorName() {
        return "telberen";
    }
    
    
    /**
     * Builds a new key object on every call; job values other than 2, 3 and 4 get null, so callers
     * must handle a missing key.
     */
    public PublicKey getPublicKey(int job) {
        switch(job) {
            case 2: return new FlexlmPublicKey(getVendorName(), "669BD4385F7140EBC2D06A2D7731EC96");
            case 3: return new FlexlmPublicKey(getVendorName(), "669CE4F94AF159A3D429C4FFE9EF4E20FA81DDBE056B");
            case 4: return new FlexlmPublicKey(getVendorName(), "6608E01BD4FC683DA806598DB9474FC612ED31C7ACB2A4F0B64E55BE414E93");
            default : return null;
        }
    }
    
    //Encryption Seeds    
    public int[] getEncryptionSeeds() {
        // Each of these getters builds a fresh array per call, so a caller that changes the
        // returned array does not affect later calls.
        return new int[] {0, 0};
    }
    
    // Vendor Keys    
    public int[] getVendorKeys() {
        return new int[] {0, 0, 0, 0};
    }
    
    // CRO Keys    
    public int[] getCroKeys() {
        return new int[] {0, 0};
    }
    

    public int getDefaultStrength() {
        return 4;
    }
}

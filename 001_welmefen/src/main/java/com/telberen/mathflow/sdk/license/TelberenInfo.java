/*
 * Supplies the vendor name, the public keys for signature levels 2 to 4, and the seed and key
 * arrays that FLEXlm asks for; FlexlmLicense builds one instance and passes it when it creates the
 * license source.
 */
package com.telberen.mathflow.sdk.license;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class TelberenInfo extends VendorInfo implements FlexlmConstants
{
   public TelberenInfo() throws FlexlmException
   {
      super();
   }

   public String getVendorName()
   {
       return "telberen";
   }

   public PublicKey getPublicKey(int level)
   {
       // Levels other than 2, 3 or 4 get null.
       switch (level)
       {
           case 2:
             return new FlexlmPublicKey(getVendorName(), "669BD4385F7140EBC2D06A2D7731EC96");
           case 3:
             return new FlexlmPublicKey(getVendorName(), "669CE4F94AF159A3D429C4FFE9EF4E20FA81DDBE056B");
           case 4:
             return new FlexlmPublicKey(getVendorName(), "6608E01BD4FC683DA806598DB9474FC612ED31C7ACB2A4F0B64E55BE414E93");
       }
       return null;
   }

   public int[] getEncryptionSeeds()
   {
       return new int[] { 0x00000000, 0x00000000 };
   }

   public int[] getVendorKeys()
   {
       return new int[] { 0x00000000, 0x00000000, 0x00000000, 0x00000000 };
   }

   public int[] getCroKeys()
   {
       return new int[] { 0x00000000, 0x00000000 };
   }

   /**
    * Names the highest level that getPublicKey serves.
    */
   public int getDefaultStrength()
   {
       return 4;
   }
}

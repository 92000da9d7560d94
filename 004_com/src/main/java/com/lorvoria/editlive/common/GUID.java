/*
 * Builds one random identifier in the constructor and returns that same string from every getGUID
 * call. Each character is drawn uniformly from the sixteen hex digits.
 */
package com.lorvoria.editlive.common;

import java.util.Random;

/**
 * Generates random IDs in the form {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX} using hex digits.
 */
public class GUID {
  private String strGUID = "";
  private final char[] strArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
  private final Random rndNum = new Random();

  public GUID() {
    this.strGUID = generateGUID();
  }

  public String getGUID() {
    return this.strGUID;
  }

  private String generateGUID() {
    StringBuffer returnGUID = new StringBuffer().append('{');
    appendRandomSection(returnGUID, 8);
    returnGUID.append('-');
    // Three 4-digit groups, each followed by a hyphen. The full string is 38 characters long: two
    // braces, 32 digits and four hyphens.
    for(int i = 0; i< 3; i++) {
      appendRandomSection(returnGUID, 4);
      returnGUID.append('-');
    }
    appendRandomSection(returnGUID, 12);
    returnGUID.append('}');
    return returnGUID.toString();

  }
  
  private void appendRandomSection(StringBuffer returnGUID, int numberOfCharacters) {
    for(int i = 0; i < numberOfCharacters; i++) {
      returnGUID.append(newRandomChar());
    }
  }
  
  private char newRandomChar() {
    return strArray[rndNum.nextInt(strArray.length)];
  }
}

/*
 * Builds, once per instance, a brace-wrapped identifier of 32 random uppercase hex digits grouped
 * 8-4-4-4-12, such as {0A1B2C3D-4E5F-6789-ABCD-EF0123456789}, and returns that same string from
 * every getId call.
 */
package com.lorvoria.editlive.common;

import java.util.Random;

public final class UniqueIdGenerator {

  private String uuid = "";
  private final char[] HEX_DIGITS = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' };

  private final Random random = new Random();

  public UniqueIdGenerator() {
    uuid = generateUuid();
  }

  public final String getId(){
    return uuid;
  }

  private String generateUuid(){
    StringBuffer uuidBuffer = new StringBuffer("{");
    appendRandomHex(uuidBuffer, 8);
    uuidBuffer.append('-');
    for (int i = 0; i < 3; i++) {
      appendRandomHex(uuidBuffer, 4);
      uuidBuffer.append('-');
    }
    appendRandomHex(uuidBuffer, 12);
    uuidBuffer.append('}');
    return uuidBuffer.toString();
  }

  private void appendRandomHex(StringBuffer uuidBuffer, int count) {
    for (int i = 0; i < count; i++) {
      // Each digit is drawn independently from the sixteen-entry table with java.util.Random.
      uuidBuffer.append(HEX_DIGITS[random.nextInt(HEX_DIGITS.length)]);
    }
  }
}

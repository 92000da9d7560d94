/*
 * Converts bytes to and from the standard Base64 alphabet (A-Z, a-z, 0-9, '+', '/') with '='
 * padding. Two static tables drive both directions: alphabet maps each 6-bit value to a character,
 * and decodeTable maps ASCII codes back to values. encode turns each group of 3 bytes into 4
 * characters, and decode strips the padding and reverses that grouping.
 */
package com.lorvoria.editlive.snapshot.codec;

/**
 * Base64 encoding and decoding routines.
 */
public final class Base64 {

  private static final char[] alphabet = new char[64];

  static {
    for (char c = 'A'; c <= 'Z'; c++) {
      alphabet[c - 'A'] = c;
    }
    for (char c = 'a'; c <= 'z'; c++) {
      alphabet[c - 'a' + 26] = c;
    }
    for (char c = '0'; c <= '9'; c++) {
      alphabet[c - '0' + 52] = c;
    }
    alphabet[62] = '+';
    alphabet[63] = '/';
  }

  /**
   * Base64 encode the input.
   *
   * @param ba data to be encoded.
   * @return Base64 encoded data.
   */
  public static char[] encode(byte[] ba) {
    int iCount = ba.length;
    // number of output characters before padding
    int oLength = ((iCount << 2) + 2) / 3;
    // round up to the nearest 4-block
    char[] oa = new char[((iCount + 2) / 3) << 2];
    // Worked sizes: 4 input bytes give oLength (16+2)/3 = 6 and an array of ((4+2)/3)*4 = 8 chars,
    // so the last two positions become '='.
    for (int ipos = 0, opos = 0; ipos < iCount;) {
      int i0 = positive(ba[ipos++]);
      int i1 = (ipos < iCount) ? positive(ba[ipos++]) : 0;
      int i2 = (ipos < iCount) ? positive(ba[ipos++]) : 0;
      // The 24 bits of the group are split into four 6-bit values; a missing byte counts as zero.
      int o0 = i0 >>> 2;
      int o1 = (i0 & 3) << 4 | i1 >>> 4;
      int o2 = (i1 & 15) << 2 | i2 >>> 6;
      int o3 = i2 & 63;
      oa[opos++] = alphabet[o0];
      oa[opos++] = alphabet[o1];
      // Positions at or past oLength get '=', so one leftover byte yields two pad characters and
      // two leftover bytes yield one.
      oa[opos] = opos < oLength ? alphabet[o2] : '=';
      opos++;
      oa[opos] = opos < oLength ? alphabet[o3] : '=';
      opos++;
    }

    return oa;
  }

  /**
   * Gives the unsigned value 0-255 of a byte, e.g. -1 becomes 128 + 127 = 255, so the shifts above
   * see no sign-extended bits.
   */
  private static int positive(byte a) {
    return a < 0 ? 128 + (a & 0x7f) : a;
  }

  /**
   * Decode Base64 encoded data.
   *
   * @param sArg the base64 encoded data
   * @return the decoded data
   */
  public static byte[] decode(String sArg) {
    char[] sa = sArg.toCharArray();
    int sLen = sa.length;
    int numGroups = sLen / 4;
    // Input must be whole 4-character groups; an empty string passes and decodes to an empty
    // array.
    if (4 * numGroups != sLen) {
      throw new IllegalArgumentException(
          "Length of Base64 encoded input string is not a multiple of 4.");
    }
    while (sLen > 0 && sa[sLen - 1] == '=') {
      sLen--;
    }
    // For "QUI=", sLen drops to 3 and outputLength is 9/4 = 2 bytes.
    int outputLength = sLen * 3 / 4;
    byte[] ba = new byte[outputLength];

    int ipos = 0;
    int opos = 0;
    while (ipos < sLen) {
      char c0 = sa[ipos++];
      char c1 = sa[ipos++];
      char c2 = ipos < sLen ? sa[ipos++] : 'A';
      char c3 = ipos < sLen ? sa[ipos++] : 'A';
      // Characters above 127 are rejected before they are used as indexes into the 128-entry
      // table.
      if (c0 > '\u007f' || c1 > '\u007f' || c2 > '\u007f' || c3 > '\u007f')
        throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
      byte b0 = decodeTable[c0];
      byte b1 = decodeTable[c1];
      byte b2 = decodeTable[c2];
      byte b3 = decodeTable[c3];
      if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
        throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
      int o0 = b0 << 2 | b1 >>> 4;
      int o1 = (b1 & 15) << 4 | b2 >>> 2;
      int o2 = (b2 & 3) << 6 | b3;
      ba[opos++] = (byte) o0;
      // The outputLength checks drop the bytes that come only from padding.
      if (opos < outputLength)
        ba[opos++] = (byte) o1;
      if (opos < outputLength)
        ba[opos++] = (byte) o2;
    }
    return ba;
  }

  private static final byte[] decodeTable = new byte[128];

  static {
    // Every entry starts at -1 so characters outside the alphabet fail the b < 0 check; static
    // blocks run in source order, so alphabet is already filled here.
    for (int i = 0; i < decodeTable.length; i++) {
      decodeTable[i] = -1;
    }
    for (int i = 0; i < 64; i++) {
      decodeTable[alphabet[i]] = (byte) i;
    }
  }

}

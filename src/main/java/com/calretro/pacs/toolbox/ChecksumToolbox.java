package com.calretro.pacs.toolbox;

import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Helper functions for checksum operations
 *
 * Simple, convenient interface.
 *
 */


public class ChecksumToolbox {

  /**
   * Given an arbitrary string (including null), generate a check sum as a long
   * @param input the input string
   * @return checksum value as a long
   */
  public static long createChecksumNumber(String input) {
    // A null input is checksummed as the empty string, so null and "" give the same value.
    String text = "";
    if (input != null) text = input;
    Checksum checksum = new CRC32();
    // getBytes uses the platform default charset, so non-ASCII text can checksum differently
    // across machines.
    checksum.update(text.getBytes());
    // CRC32 yields an unsigned 32-bit value held in a long, always between 0 and 4294967295.
    return checksum.getValue();
  }

  /**
   * As above, but generates a checksum string
   */
  public static String createChecksumString(String input) {
    return Long.toString(createChecksumNumber(input));
  }

  /**
   * As above, but generates a hex checksum string
   */
  public static String createChecksumHexString(String input) {
    // No zero padding, so the hex string can be shorter than eight digits.
    return Long.toHexString(createChecksumNumber(input));
  }


  /**
   * Returns true if these two strings generate the same checksum, false otherwise
   */
  public static boolean equals(String text1, String text2) {
    // Equal checksums do not prove equal strings; distinct inputs can collide.
    return createChecksumNumber(text1) == createChecksumNumber(text2);
  }
}

package com.calretro.pacs.modules.gwt.datastructure;

public class StringValidator {
  
  /**
   * Returns true if any character from the array occurs in the input. Null or empty input, or a
   * null array, gives false, as does an empty array.
   */
  public static boolean hasInvalidChar(String rawInput, char[] invalidCharArray) {
    
    boolean isInvalid = false;
    
    if (rawInput == null || "".equals(rawInput)) {
      return isInvalid;
    } else if (invalidCharArray == null) {
      return isInvalid;
    }
    
    for (char invalidChar : invalidCharArray) {
      if (rawInput.indexOf(invalidChar) >= 0) {
        isInvalid = true;
        break;
      }
    }
    
    return isInvalid;
  }
  
  // compare two strings/values, return true when both are nulls/empty strings, or when both are same values; return false otherwise.
  public static boolean equalsValue(String value1, String value2) {
    // Null and "" count as the same value, so ("", null) gives true. A single space is not treated
    // as empty.
    if ((value1 == null || "".equals(value1.toString())) && (value2 == null || "".equals(value2.toString()))) {
      return true;
    }

    if (value1 == null || value2 == null) {
      return false;
    }
    
    return value1.equals(value2);
  }

}

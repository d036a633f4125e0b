package com.calretro.pacs.modules.gwt.helper;

/**
 * Random ids for the browser side (java.util.UUID is not translated), in the textual form of a
 * version 4 UUID.
 */
public class UUID {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String uuid() {
        StringBuilder sb = new StringBuilder(36);
        for (int i = 0; i < 36; i++) {
            if (i == 8 || i == 13 || i == 18 || i == 23) {
                sb.append('-');
            } else if (i == 14) {
                sb.append('4');
            } else if (i == 19) {
                sb.append(HEX[8 + (int) (Math.random() * 4)]);
            } else {
                sb.append(HEX[(int) (Math.random() * 16)]);
            }
        }
        return sb.toString();
    }
}

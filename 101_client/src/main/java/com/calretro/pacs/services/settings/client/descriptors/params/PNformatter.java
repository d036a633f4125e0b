/*
 * Turns a DICOM person name, whose components are split by '^', into display text driven by a
 * ten-entry format array of five pairs: a placeholder such as "$1" choosing a component, then a
 * suffix written after it. getNameFormat builds the array from a key or a "custom:" text,
 * divideName splits the name into five components, and displayNameByFormat walks the pairs to
 * build the result.
 */
package com.calretro.pacs.services.settings.client.descriptors.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helper used for person name formatting.
 * Person names are stored on dicom in order "Family Name", "Given Name", "Middle Name", "Prefix", "Suffix".
 */
public class PNformatter {
    public static final String LISTNAMEFORMAT = "ListNameFormat";
    public static final String DEFAULTNAMEFORMAT = "DefaultNameFormat";
    public static final String CUSTOMNAMEFORMATPREF = "custom:";

    private static Map<String, String[]> DEFAULTFORMATMAP = new HashMap<String, String[]>();

    static {
        String[] listFormat = {"$0", ",", "$1", "", "$2", "", "", "", "$4", "."};
        DEFAULTFORMATMAP.put(LISTNAMEFORMAT, listFormat);

        String[] defaultFormat = {"$3", ".", "$1", "", "$2", ".", "$0", "", "$4", "."};
        DEFAULTFORMATMAP.put(DEFAULTNAMEFORMAT, defaultFormat);
    }

    private final static boolean SWAP = true;

    // static function, easy access

    /**
     * Display person name in list format.
     *
     * @param pn DICOM person name
     * @return person name in list format
     */
    public static String displayText(String pn) {
        return displayText(pn, null);
    }

    /**
     * Display person name in given format.
     *
     * @param pn DICOM person name
     * @param format newline separated format, or null for list format
     * @return formatted person name
     */
    public static String displayText(String pn, String format) {
        if (null == pn || pn.length() == 0) {
            return "";
        } else {
            // A caller's format is split but not padded, so it must have ten lines, because
            // displayNameByFormat reads all ten entries outside its try block.
            return displayNameByFormat(
                    pn
                    , (format == null)
                            ? getNameFormat(LISTNAMEFORMAT)
                            : format.split("\n")
            );
        }
    }

    public static String[] getNameFormat(String format) {
        String[] listFormat = new String[10];
        String strFormat = null;

        if (format.startsWith(CUSTOMNAMEFORMATPREF)) {
            strFormat = format.substring(CUSTOMNAMEFORMATPREF.length());
        }

        // A "custom:" prefix with nothing after it finds no map entry, like an unknown key, and
        // falls back to the list format.
        String[] split = ((null != strFormat) && (0 < strFormat.length()))
                ? strFormat.split("\n")
                : DEFAULTFORMATMAP.get(format);

        if (null == split) {
            split = DEFAULTFORMATMAP.get(LISTNAMEFORMAT);
        }

        // Pads with empty strings or cuts to exactly ten entries; String.split drops trailing
        // empty lines, and this padding restores them.
        for (int i = 0; i < 10; ++i) {
            listFormat[i] = (i < split.length)
                    ? split[i]
                    : "";
        }

        return listFormat;
    }

    public static String displayNameByFormat(String name, String[] sFormat) {
        String ret = "";

        String[] names = divideName(name, false);

        if (names == null) {
            return name;
        }

        // Example with the list format on "Doe^John^Q^Dr^Jr": "Doe," then "John", then "Q"; pair 3
        // has no placeholder and is skipped; then "Jr.", giving "Doe, John Q Jr." after trimming.
        for (int i = 0; i < 5; ++i) {
            String nch = sFormat[2 * i];
            String ech = sFormat[2 * i + 1];

            if ((nch.length() > 0) && nch.startsWith("$")) {
                // A placeholder with no number or an index past 4 throws here and is ignored,
                // leaving that pair out.
                try {
                    int j = Integer.parseInt(nch.substring(1));

                    if (names[j].length() > 0) {
                        ret += names[j];
                        // The suffix is skipped when the text already ends with it, so a prefix
                        // stored as "Dr." under the default format gives "Dr." and not "Dr..".
                        if ((ech.length() > 0) && !ret.endsWith(ech)) {
                            ret += ech;
                        }

                        ret += " ";
                    }
                } catch (Throwable e) {
                }
            }
        }

        return ret.trim();
    }

    public static String[] divideName(String name, boolean swap) {
        String[] names = {"", "", "", "", ""};

        int actualName = 0;

        for (int i = 0; i < name.length(); ++i) {
            // Only the first four '^' split the name; later ones stay inside the fifth component,
            // so "A^B^C^D^E^F" gives "E^F" last.
            if ((name.charAt(i) == '^') && (actualName < 4)) {
                actualName++;
            } else {
                names[actualName] += name.charAt(i);
            }
        }

        // strip an unbalanced quote from either end of a component
        for (int i = 0; i < 5; ++i) {
            boolean aL = names[i].startsWith("\"");
            boolean aR = names[i].endsWith("\"");
            // A quote at both ends, or at neither, is kept; only a lone quote at one end is
            // removed.
            if (aL != aR) {
                if (aL) {
                    names[i] = names[i].substring(1);
                } else {
                    names[i] = names[i].substring(0, names[i].length() - 1);
                }
            }
        }

        if (swap) {
            String sw = names[0];
            names[0] = names[3];
            names[3] = sw;
        }

        return names;
    }

}

/*
 * Lists the entry names of a directory, leaving out hidden and "storestate" entries, and can sort
 * them into prefix groups. list builds the filter, gets the names from Helper, and sorts them with
 * this object as comparator unless the mode is SORT_NONE. compare delegates to compareP and
 * negates its result for SORT_REVERSE.
 */
package mellevex.util;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;

/**
 * This class has the methods to list files in a proper order:
 * "PbR." files first, then "SRt." files, then "PbD." files, then the rest.
 * 
 * 
 */
public class FileSorter implements Comparator<String> {
    static final int SORT_NONE = 0;
    static final int SORT_REGULAR = 1;
    static final int SORT_REVERSE = 2;

    int m_sortMode;
    /**
     * Used only by the no-argument list; list(String) ignores it.
     */
    String m_directory;

    public FileSorter(String dirName) {
        m_directory = dirName;
        m_sortMode = SORT_NONE;
    }

    public FileSorter(String dirName, int sortMode) {
        m_directory = dirName;
        m_sortMode = sortMode;
    }

    @Override
    public int compare(String o1, String o2) {
        int res = compareP(o1, o2);
        // Any mode other than SORT_REVERSE, including unknown values, keeps the regular order.
        return m_sortMode == SORT_REVERSE ? 0 - res : res;
    }

    /**
     * Nulls sort first, then the "PbR." group, the "SRt." group, the "PbD." group and all other
     * names, each group ordered lexicographically. For example, {"abc", "PbD.x", "SRt.a", "PbR.z"}
     * sorts to PbR.z, SRt.a, PbD.x, abc.
     */
    private int compareP(String f1, String f2) {
        if (f1 == null) {
            if (f2 == null) {
                return 0;
            }
            return -1;
        }
        if (f2 == null) {
            return 1;
        }
        boolean isF1PbR, isF2PbR, isF1PbD, isF2PbD, isF1SRt, isF2SRt;
        isF1PbR = f1.startsWith("PbR.");
        isF2PbR = f2.startsWith("PbR.");
        isF1PbD = f1.startsWith("PbD.");
        isF2PbD = f2.startsWith("PbD.");
        isF1SRt = f1.startsWith("SRt.");
        isF2SRt = f2.startsWith("SRt.");

        // The checks must run in this order: each group is decided before the next one is tested,
        // which is what fixes the group ranking.
        if (isF1PbR) {
            if (isF2PbR) {
                return f1.compareTo(f2);
            } else {
                return -1;
            }
        } else if (isF2PbR) {
            return 1;
        }
        if (isF1SRt) {
            if (isF2SRt) {
                return f1.compareTo(f2);
            } else {
                return -1;
            }
        } else if (isF2SRt) {
            return 1;
        }
        if (isF1PbD) {
            if (isF2PbD) {
                return f1.compareTo(f2);
            } else {
                return -1;
            }
        } else if (isF2PbD) {
            return 1;
        }
        return f1.compareTo(f2);
    }

    public String[] list(String directoryName) {
        // skips hidden files and "storestate" files
        DirectoryStream.Filter<Path> filter = new DirectoryStream.Filter<Path>() {

            @Override
            public boolean accept(Path path) throws IOException {
                // A path with no file-name element, such as a root, is rejected.
                Path fileNamePath = path == null ? null : path.getFileName();
                if (fileNamePath != null) {
                    String name = fileNamePath.toString();
                    return !(name.startsWith(".") || name.startsWith("storestate"));
                }
                return false;
            }
        };
        String[] f = Helper.getDirectoryContentAsStringArray(directoryName, filter);
        // With SORT_NONE the names keep the order in which Helper returned them.
        if (m_sortMode != SORT_NONE) {
            Arrays.sort(f, this);
        }
        return f;
    }

    public String[] list() {
        return this.list(m_directory);
    }

}

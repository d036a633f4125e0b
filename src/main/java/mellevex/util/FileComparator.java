/*
 * Orders File objects by full pathname, by bare name ignoring case, or by last-modified time, in
 * ascending or descending order. The constructors fix the mode and order once, and compare picks
 * one of the three helpers by mode, then negates the result when the order is descending.
 */
package mellevex.util;

import java.io.File;
import java.util.Comparator;

/**
 * This class is the comparator class to be used with Arrays.sort to sort File
 * arrays by name or modification time.
 * 
 *
 */
public class FileComparator implements Comparator<File> {
    private final int m_mode;
    private final int m_order;

    public FileComparator() {
        m_mode = FC_FILENAME;
        m_order = SO_ASCENDING;
    }

    public FileComparator(int mode) {
        this.m_mode = mode;
        this.m_order = SO_ASCENDING;
    }

    public FileComparator(int mode, int order) {
        this.m_mode = mode;
        this.m_order = order;
    }

    @Override
    public int compare(File o1, File o2) throws ClassCastException {
        int nReturn = 0;

        // Any mode value other than the two named cases falls through to the pathname comparison.
        switch (m_mode) {
            case FC_LASTMODIFIED:
                nReturn = compareLastModified(o1, o2);
                break;
            case FC_FILENAME_IGNORECASE:
                nReturn = compareFileNameIgnoreCase(o1, o2);
                break;
            default:
                nReturn = compareFileName(o1, o2);
                break;
        }

        // Any order value other than SO_DESCENDING is treated as ascending.
        if (m_order == SO_DESCENDING) {
            return 0 - nReturn;
        }

        return nReturn;
    }

    int compareFileName(File f1, File f2) {
        // Compares whole abstract pathnames, so the parent directory takes part in the ordering.
        return f1.compareTo(f2);
    }

    int compareFileNameIgnoreCase(File f1, File f2) {
        // Only the last name element is used, so equal names in different directories compare as
        // equal.
        return f1.getName().compareToIgnoreCase(f2.getName());
    }

    int compareLastModified(File f1, File f2) {
        Long l1 = Long.valueOf(f1.lastModified());
        Long l2 = Long.valueOf(f2.lastModified());
        // Long.compareTo yields -1, 0 or 1, so the negation in compare cannot overflow.
        return l1.compareTo(l2);
    }

    public static final int FC_FILENAME = 0;
    public static final int FC_LASTMODIFIED = 1;
    public static final int FC_FILENAME_IGNORECASE = 2;
    public static final int SO_ASCENDING = 0;
    public static final int SO_DESCENDING = 1;
}

package mellevex.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class implements the file names filter interface, which allows to list
 * only files that match certain conditions. May be used as second argument of
 * File's list method.
 */
public class FilterNames implements FilenameFilter {

    protected String m_pattern;
    protected int m_mode;

    public FilterNames(String pattern) {
        m_pattern = pattern;
        m_mode = FF_SUBSTRING;
    }

    public FilterNames(String pattern, int mode) {
        m_pattern = pattern;
        m_mode = mode;
    }

    @Override
    public boolean accept(File dir, String name) {
        switch (m_mode) {
            case FF_PREFIX:
                // A null pattern accepts every name, but only when dir is a directory.
                return dir.isDirectory() && (m_pattern == null || name.startsWith(m_pattern));
            case FF_SUFFIX:
                return dir.isDirectory() && (m_pattern == null || name.endsWith(m_pattern));
            case FF_SUBDIRS:
                // Only this mode ignores m_pattern; it accepts entries that are directories and
                // whose names do not start with ".".
                return !name.startsWith(".") && new File(dir, name).isDirectory();
            // Unknown mode values are treated as substring matching.
            default: // FF_SUBSTRING:
                return dir.isDirectory() && (m_pattern == null || name.indexOf(m_pattern) != -1);
        }
    }

    // File filter modes
    public static final int FF_SUBSTRING = 0; // pass if contains pattern as
                                              // substring
    public static final int FF_PREFIX = 1; // pass if starts with pattern
    public static final int FF_SUFFIX = 2; // pass if ends with pattern
    public static final int FF_SUBDIRS = 3; // subdirectories, excluding hidden
                                            // files
}

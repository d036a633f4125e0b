/*
 * Caches the lines of one configuration file in three orders: case-sensitive sorted,
 * case-insensitive sorted and file order. A file in the user directory takes precedence over the
 * one in the default directory. Every getter calls updateContent first, so content is reread when
 * the chosen file's modification time changes.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import mellevex.util.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

class CacheElement {
    private long    m_ltimestamp;
    private String[] m_sortedCSContent;
    private String[] m_sortedCIContent;
    private String[] m_unsortedContent;
    private File    m_fconffile1;
    private File    m_fconffile2;

    /**
     * this comparator compares strings case insensitive
     */
    public static final Comparator<String> COMPARATORIC = new Comparator<String>() {
        public int compare(String s1, String s2) {
            return s1.compareToIgnoreCase(s2);
        }
    };

    /**
     * A null path falls back to the type configuration directories from ConfigFileResultImpl. The
     * timestamp starts at 0, so the first updateContent reads an existing file.
     */
    public CacheElement(String confName, String defaultPath, String userPath) {
        if (userPath != null) {
            m_fconffile1 = new File(userPath + "/" + confName);
        }
        else {
            m_fconffile1 = new File(ConfigFileResultImpl.getUserTypeConfDir() + "/" + confName);
        }
        if (defaultPath != null) {
            m_fconffile2 = new File(defaultPath + "/" + confName);
        }
        else {
            m_fconffile2 = new File(ConfigFileResultImpl.getSystemTypeConfDir() + "/" + confName);
        }
        m_ltimestamp = 0;
        updateContent();
    }

    public CacheElement(String confName) {
        this(confName, null, null);
    }

    private void updateContent() {
        String fullContent;
        // The file is chosen again on every call, so a newly created user file takes over from the
        // default one.
        File   conffile = m_fconffile1.exists() ? m_fconffile1 : m_fconffile2;
        // With neither file present all three views become empty; the timestamp is kept.
        if (!conffile.exists()) {
            m_sortedCIContent = new String[0];
            m_sortedCSContent = new String[0];
            m_unsortedContent = new String[0];
        }
        else {
            long timestamp = conffile.lastModified();
            // The file is reread only when its modification time differs from the one last loaded.
            if (timestamp != m_ltimestamp) {
                List<String> content = new ArrayList<String>();
                fullContent = Helper.readTextFile(conffile.getAbsolutePath());
                // StringTokenizer merges consecutive newlines, so empty lines are dropped; e.g.
                // "b\n\na" gives ["b", "a"]. Any trailing "\r" stays on the line.
                StringTokenizer st = new StringTokenizer(fullContent, "\n");
                while (st.hasMoreTokens()) {
                    content.add(st.nextToken());
                }
                // Three separate arrays, so sorting two of them leaves the file-order copy
                // untouched.
                m_sortedCIContent = content.toArray(new String[0]);
                m_sortedCSContent = content.toArray(new String[0]);
                m_unsortedContent = content.toArray(new String[0]);
                Arrays.sort(m_sortedCSContent);
                Arrays.sort(m_sortedCIContent, COMPARATORIC);
                m_ltimestamp = timestamp;
            }
        }
    }

    public String[] getCSContent() {
        updateContent();
        // The cached array itself is returned, so changes a caller makes show up in later calls
        // until the next reload.
        return m_sortedCSContent;
    }

    public String[] getCIContent() {
        updateContent();
        return m_sortedCIContent;
    }

    public String[] getUSContent() {
        updateContent();
        return m_unsortedContent;
    }

}

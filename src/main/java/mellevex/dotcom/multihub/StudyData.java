/*
 * Holds the copy of one study as reported by a single device, filled from a line-oriented text
 * stream. parse reads until the stream ends and hands the shared reader to a sub-parser at each
 * START marker. Each sub-parser consumes lines up to its own END marker, so the outer loop resumes
 * after that block. Database fields go into a Properties, series into a map keyed by series UID,
 * and report lines into one StudyReport. The score starts at zero and is raised only through
 * addScore by the comparing code.
 */
package mellevex.dotcom.multihub;

import com.calretro.pacs.store.ObjectDB;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * StudyData class stores data of the study, fetched from a particular device,
 * as well as calculated cummulated and score data
 */
public class StudyData {
    String m_source; // device id
    Properties m_dbProp;
    /**
     * Keyed by SeriesData.getSeriesUID(), so a later series block with the same UID replaces the
     * earlier one.
     */
    TreeMap<String, SeriesData> m_seriesData;
    long m_lastModified;
    StudyReport m_studyReport;
    int m_score; // additional information

    public StudyData(String source) {
        m_source = source;
        m_dbProp = new Properties();
        m_seriesData = new TreeMap<>();
        m_studyReport = new StudyReport();
        m_lastModified = 0;
        m_score = 0;
    }

    public String getSource() {
        return m_source;
    }

    public Properties getDbEntries() {
        return m_dbProp;
    }

    public TreeMap<String, SeriesData> getSeriesData() {
        return m_seriesData;
    }

    /**
     * Returns objects from all series
     * @return TreeSet of objects
     */
    public TreeSet<ObjectData> getObjects() {
        // A fresh set is built on each call, so callers may remove elements (as getImagesMissing
        // does) without changing the stored series; objects that compare equal across series
        // collapse into one entry.
        TreeSet<ObjectData> objects = new TreeSet<>();
        for (Iterator<SeriesData> i = m_seriesData.values().iterator(); i.hasNext(); ) {
            SeriesData seriesData = i.next();
            objects.addAll(seriesData.getFiles());
        }
        return objects;
    }

    public int getNumberOfObjects() {
        int numObjs = 0;
        for (Iterator<SeriesData>  i = m_seriesData.values().iterator(); i.hasNext(); ) {
            SeriesData seriesData = i.next();
            numObjs += seriesData.getNumberOfFiles();
        }
        return numObjs;
    }

    public long getLastModified() {
        return m_lastModified;
    }

    /**
     * True only when the STDE field is exactly "yes"; a missing field yields false.
     */
    public boolean isDeleted() {
        try {
            return "yes".equals(m_dbProp.getProperty("STDE"));
        } catch (Throwable e) {
            return false;
        }
    }

    protected void addScore(int score) {
        m_score += score;
    }

    public int getScore() {
        return m_score;
    }

    public String getFieldValue(String field) {
        return m_dbProp == null ? null : m_dbProp.getProperty(field);
    }

    /**
     * Lines outside recognised blocks are ignored. The 14 skipped characters are the
     * "LAST_MODIFIED:" prefix, so "LAST_MODIFIED:42" sets 42, and a later such line overwrites an
     * earlier one.
     */
    void parse(BufferedReader br) throws IOException {
        String line;
        while (null != (line = br.readLine())) {
            if (line.equals("START Dcstudy")) {
                parseStudyDBData(br);
            } else if (line.equals("START " + ObjectDB.MAPPEDOBJTABLE)) {
                parseObjectSeries(br);
            } else if (line.equals("START Report")) {
                m_studyReport.parse(br);
            } else if (line.startsWith("LAST_MODIFIED:")) {
                try {
                   m_lastModified = Long.parseLong(line.substring(14));
                } catch (Throwable th) {/* ignored, keeps the previous value */}
            }
        }
    }

    void parseStudyDBData(BufferedReader br) throws IOException {
        boolean isFirstRow = true;
        String line;
        while (null != (line = br.readLine())) {
            // Only the first row is stored; any further rows are read past until "END Dcstudy".
            if (isFirstRow && line.equals("START row")) {
                isFirstRow = false;
                parseStudyDBDataRow(br);
            } else if (line.equals("END Dcstudy")) {
                return;
            }
        }
    }

    void parseStudyDBDataRow(BufferedReader br) throws IOException {
        int pos;
        String line;
        while (null != (line = br.readLine())) {
            if (line.equals("END row")) {
                return;
            } else {
                // Splits at the first colon only, so "A:b:c" stores field "A" with value "b:c".
                pos = line.indexOf(":");
                if (pos == -1) {
                    // lines without a field separator are skipped
                } else {
                    String field = line.substring(0, pos);
                    String value = line.substring(pos + 1);

                    m_dbProp.setProperty(field, value);
                }
            }
        }
    }

    void parseObjectSeries(BufferedReader br) throws IOException {
        String line;
        SeriesData sd;
        while (null != (line = br.readLine())) {
            if (line.equals("START series")) {
                sd = new SeriesData();
                sd.parse(br);
                m_seriesData.put(sd.getSeriesUID(), sd);
            } else if (line.equals("START Report")) {
                m_studyReport.parse(br);
            } else if (line.equals("END " + ObjectDB.MAPPEDOBJTABLE)) {
                return;
            }
        }
    }

    public int getNumberOfInterpretations() {
        return m_studyReport.getNumberOfInterpretations();
    }

    public int getCumulatedStatus() {
        return m_studyReport.getCumulatedStatus();
    }
}

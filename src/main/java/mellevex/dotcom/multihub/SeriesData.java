/*
 * Holds one series read from the same tagged-line format as ObjectData. Each START file line hands
 * the reader to ObjectData.parse, which consumes lines through END file, so series parsing resumes
 * after that block until END series.
 */
package mellevex.dotcom.multihub;

import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.TreeSet;

public class SeriesData implements Comparable<SeriesData> {
  String m_seriesUID;
  String m_seriesID;
  String m_description;
  /**
   * Sorted by file name through ObjectData.compareTo; adding a second object with a name already
   * present keeps the first one.
   */
  TreeSet<ObjectData> m_files;

  protected SeriesData() {
    m_files = new TreeSet<ObjectData>();
  }

  public String getSeriesUID() {
    return m_seriesUID;
  }

  public String getSeriesID() {
    return m_seriesID;
  }

  public String getDescription() {
    return m_description;
  }

  public TreeSet<ObjectData> getFiles() {
    return m_files;
  }

  public int getNumberOfFiles() {
    // The constructor always creates the set, so the null branch only matters if the field is
    // later replaced.
    return (m_files == null) ? 0 : m_files.size();
  }

  protected void parse(BufferedReader br) throws IOException {
    String line;

    while (null != (line = br.readLine())) {
      if (line.equals("END series")) {
        break;
      }

      if (line.startsWith("SRUI:")) {
        m_seriesUID = Helper.decodeProcessable(line.substring(5));
      } else if (line.startsWith("SRNM:")) {
        m_seriesID = Helper.decodeProcessable(line.substring(5));
      } else if (line.startsWith("SRDS:")) {
        m_description = Helper.decodeProcessable(line.substring(5));
      } else if (line.startsWith("START file")) {
        ObjectData fd = new ObjectData();
        fd.parse(br);
        // The returned flag is ignored, so a repeated file name is dropped without notice.
        m_files.add(fd);
      }
    }
  }

  public int compareTo(SeriesData fd) {
    // Orders series by UID alone, while equals also compares number, description and the file
    // sets.
    return m_seriesUID.compareTo(fd.m_seriesUID);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof SeriesData))
      return false;

    SeriesData sd = (SeriesData)obj;
    return m_seriesUID.equals(sd.m_seriesUID) &&
           m_seriesID.equals(sd.m_seriesID) &&
           m_description.equals(sd.m_description) &&
           m_files.equals(sd.m_files);
  }
}

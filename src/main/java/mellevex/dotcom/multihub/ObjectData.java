/*
 * Holds one object entry read from a line-based text block and fills each field from a tagged line
 * until the END file marker. Ordering uses only the file name, while equality also compares image
 * number, SOP class and frame count.
 */
package mellevex.dotcom.multihub;

import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;

public class ObjectData implements Comparable<ObjectData> {
  String m_fname;
  String m_imageNumber;
  String m_sopClass;
  int m_frames;
  int m_cols;
  int m_rows;

  protected ObjectData() {
  }

  public String getName() {
    return m_fname;
  }

  public String getImageNumber() {
    return m_imageNumber;
  }

  public String getSopClassUID() {
    return m_sopClass;
  }

  public int getFrames() {
    return m_frames;
  }

  public int getCols() {
    return m_cols;
  }

  public int getRows() {
    return m_rows;
  }

  /**
   * Reads until END file or end of stream; each known tag's value starts after its five-character
   * prefix and is decoded with Helper.decodeProcessable, and other lines are skipped.
   */
  protected void parse(BufferedReader br) throws IOException {
    String line;

    while (null != (line = br.readLine())) {
      if (line.equals("END file")) {
        break;
      }

      if (line.startsWith("FNAM:")) {
        m_fname = Helper.decodeProcessable(line.substring(5));
      } else if (line.startsWith("IMNM:")) {
        m_imageNumber = Helper.decodeProcessable(line.substring(5));
      } else if (line.startsWith("SPID:")) {
        m_sopClass = Helper.decodeProcessable(line.substring(5));
      } else if (line.startsWith("FRNO:")) {
        String strFrames = Helper.decodeProcessable(line.substring(5));
        try {
          // A non-numeric frame count becomes 1, but with no FRNO line at all the count stays 0.
          m_frames = Integer.parseInt(strFrames);
        } catch (Throwable th) {
          m_frames = 1;
        }
      } else if (line.startsWith("IMSZ:")) {
        String strSize = Helper.decodeProcessable(line.substring(5));
        m_cols = 0;
        m_rows = 0;
        try {
          // IMSZ 512_256 gives 512 columns and 256 rows; with no underscore, indexOf returns -1,
          // substring throws and both stay 0.
          int p = strSize.indexOf('_');
          m_cols = Integer.parseInt(strSize.substring(0,p));
          m_rows = Integer.parseInt(strSize.substring(p+1));
        } catch (Throwable th) {
          // malformed size leaves cols and rows at 0
        }
      }
    }
  }

  public int compareTo(ObjectData fd) {
    // Compares names only, so a TreeSet treats two objects with the same name as one even when
    // equals finds them different; a null name throws.
    return m_fname.compareTo(fd.m_fname);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof ObjectData))
      return false;

    ObjectData fd = (ObjectData)obj;
    return m_fname.equals(fd.m_fname) &&
           m_imageNumber.equals(fd.m_imageNumber) &&
           m_sopClass.equals(fd.m_sopClass) &&
           m_frames == fd.m_frames;
  }
}

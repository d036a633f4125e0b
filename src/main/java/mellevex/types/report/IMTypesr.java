/*
 * Writes report fields, sending three text columns to a second tag when the record is an amendment
 * and skipping two item columns in that case. Records that are not amendments, and all other
 * columns, go through the parent unchanged.
 */
package mellevex.types.report;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;

import mellevex.layout.datasource.LDSRecord;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.Writer;

public class IMTypesr extends IMType {

  @Override
  public void writeDSModEntry(Writer out, String colid, String value, IMBaseFieldManager fm, LDSRecord record)
      throws IOException {
    // A record with no ITYP counts as REPORT, so it skips the amendment branch.
    String reportType = record.getCurrentValue("ITYP", "REPORT");
    if (reportType.equals("AMENDMENT")) {
      Helper.DEBUG("IMTypesr", "Saving addendum - " + colid);
      if ("SRFT".equals(colid) || "SRFH".equals(colid) || "SRCT".equals(colid)) {
        String dicomTag = fm.getDicomTag(colid);
        // The field manager's tag holds pipe-separated alternatives, and the amendment uses index
        // 1, so this branch needs a tag with at least two parts.
        String[] tags = dicomTag.split("\\|");
        writeDSModTag(out, getDSTag(colid, tags[1]),  getDicomVR(colid, fm));
        out.write(" [");
        writeEscapeDSString(out, value, ']');
        out.write("] # ");
        out.write(colid);
        out.write("\n");
        return;
      }else if ("SRIT".equals(colid) || "SRIH".equals(colid)) {
        Helper.DEBUG("IMTypesr", "Addendum, ignore " + colid);
        return;
      }
    }

    super.writeDSModEntry(out, colid, value, fm, record);
  }

}

/*
 * Writes a coded entry for a column by pairing the stored code value with a meaning read from a
 * companion column of the same record. ID_NAME_MAP gives that companion column for each of three
 * ids, and the entry is written under the sequence part of the column's tag.
 */
package mellevex.types.report;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;

import mellevex.layout.datasource.LDSRecord;
import mellevex.types.IMType;

import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

public class IMTypeCode extends IMType {
  static String ERAD_USERID_ISSUER = "99ERADREGID";
  static Properties ID_NAME_MAP = new Properties();
  static {
    ID_NAME_MAP.setProperty("IAPI", "IAPN");
    ID_NAME_MAP.setProperty("ITPI", "ITPN");
    ID_NAME_MAP.setProperty("ITAI", "ITAN");
  }

  @Override
  public void writeDSModEntry(Writer out, String colid, String value, IMBaseFieldManager fieldManager, LDSRecord record) throws IOException {
    if (null != value && !"".equals(value)) {
      String dicomTag = fieldManager.getDicomTag(colid);
      if (null == dicomTag || "".equals(dicomTag)) return ;
      // Only tags containing .(0008,0100) are written, and the part before it names the enclosing
      // sequence, so X.(0008,0100) is written as X.
      int codeSeqStart = dicomTag.indexOf(".(0008,0100)");
      if (-1 == codeSeqStart) return ;
      // The code value itself is passed as the default, and a colid with no mapping falls back to
      // a placeholder key.
      String meaning = record.getCurrentValue(ID_NAME_MAP.getProperty(colid, "UNKNONW_FIELD"), value);

      dicomTag = dicomTag.substring(0,codeSeqStart);
        writeDSModTag(out, dicomTag, "CODE");
        out.write(" {");
        out.write(ERAD_USERID_ISSUER);
        out.write(", \"");
        writeEscapeDSString(out, value, '\"');
        out.write("\", \"");
        writeEscapeDSString(out, meaning, '\"');
        out.write("\"} # ");
        out.write(colid);
        out.write("\n");
    }
  }
}

/*
 * Maps a value to one of three fixed codes and writes two entries in order: first the parent's
 * entry holding the enum constant's name, then a nested CODE entry holding the coding scheme, the
 * code value and its meaning, tagged with the colid.
 */
package mellevex.types.report;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;

import mellevex.layout.datasource.LDSRecord;
import mellevex.types.IMType;

import java.io.IOException;
import java.io.Writer;

public class IMTypeINIS extends IMType {
  static String CODING_SCHEME = "SRT";

  enum DcmCode {
    NORMAL("G-A460", "Normal")
    , ABNORMAL("R-42037", "Abnormal")
    , UNKNOWN("G-A385", "Normality Undetermined")

    ;
    String value;
    String meaning;

    DcmCode(String value, String meaning){
      this.value = value;
      this.meaning = meaning;
    }
    String getCodeValue() { return value; }
    String getCodeMeaning() { return meaning; }

    /**
     * Any value that is not exactly a constant name, such as null, lowercase or empty text, makes
     * valueOf throw, and the catch turns that into UNKNOWN.
     */
    static DcmCode getDcmCodeFor(String v) {
      try {
        return valueOf(v);
      } catch (Throwable t) {
        return UNKNOWN;
      }
    }
  }


  @Override
  public void writeDSModEntry(Writer out, String colid, String val, IMBaseFieldManager fieldManager, LDSRecord record) throws IOException {
      DcmCode dcmCode = DcmCode.getDcmCodeFor(val);

      // The parent receives the normalized name, not the raw value, so an input of normal is
      // written as UNKNOWN.
      super.writeDSModEntry(out, colid, dcmCode.name(), fieldManager, record);

      writeDSModTag(out, "<CONTAINS,CONTAINER,DCM,121070>.<CONTAINS,CODE,IMPB,37110>", "");
      out.write(" {");
      out.write( CODING_SCHEME);
      out.write( ", \"");
      writeEscapeDSString(out, dcmCode.getCodeValue(), '\"');
      out.write( "\", \"");
      writeEscapeDSString(out, dcmCode.getCodeMeaning(), '\"');
      out.write( "\"} # ");
      out.write( colid);
      out.write( "\n");

  }

}

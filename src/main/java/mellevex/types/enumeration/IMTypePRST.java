/*
 * Priority type that normalises stored priorities through a fixed alias table. Unmapped values
 * become MEDIUM. The result is written as modification-file tag (0040,1003) with VR SH and as a
 * data-set modification entry.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.LDSRecord;

import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

public class IMTypePRST extends IMTypepr {

    /**
     * Aliases: "10" gives HIGH, "30" gives LOW, and "MED" gives MEDIUM; other keys map to
     * themselves.
     */
    static Properties PRIORITY_MAP = new Properties();

    static {
        PRIORITY_MAP.setProperty("STAT","STAT");
        PRIORITY_MAP.setProperty("HIGH","HIGH");
        PRIORITY_MAP.setProperty("10","HIGH");
        PRIORITY_MAP.setProperty("MED","MEDIUM");
        PRIORITY_MAP.setProperty("MEDIUM","MEDIUM");
        PRIORITY_MAP.setProperty("ROUTINE","ROUTINE");
        PRIORITY_MAP.setProperty("LOW","LOW");
        PRIORITY_MAP.setProperty("30","LOW");
    }

    @Override
    protected String createModFileTag(String tag, String vr, String value)
    {
        if (tag == null || value == null) return "";


        // The tag argument is checked only for null; the output always uses (0040,1003). Example:
        // "MED" or "XYZ" both give MEDIUM.
        String val = PRIORITY_MAP.getProperty(value,PRIORITY_MAP.getProperty("MEDIUM"));
        return "-t \"(0040,1003)\" -r SH -v \"" + val + "\"\n";
    }

    /**
     * Tags given in parenthesized form are queried as 0032,000c instead.
     */
    @Override
    public String createQRClause(Session session, String tag, String pattern){
        // tag must not be null; a tag in parenthesised form is replaced before the parent builds
        // the clause.
        if (tag.startsWith("(")) tag = "0032,000c";
        return super.createQRClause(session, tag, pattern);
    }

    @Override
    public void writeDSModEntry(
            Writer out, String colid, String value, IMBaseFieldManager fm, LDSRecord record)
            throws IOException {

        // Null writes nothing, while an unknown value is written as MEDIUM.
        if (value == null)
            return;

        String dcmValue = PRIORITY_MAP.getProperty(value,PRIORITY_MAP.getProperty("MEDIUM"));

        // The tag comes from the field manager for this column and goes through getDSTag; the
        // trailing comment names the column.
        String tag = fm.getDicomTag(colid);
        writeDSModTag(out, getDSTag(colid, tag), "SH");
        out.write(" [");
        writeEscapeDSString(out, dcmValue, ']');
        out.write("] # ");
        out.write(colid);
        out.write("\n");
    }
}

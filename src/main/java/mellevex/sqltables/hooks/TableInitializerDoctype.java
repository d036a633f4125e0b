/*
 * Table initializer that seeds the document-type table, named by DOCTYPETBL, with five rows. It
 * uses one cached prepared statement that is refilled and executed once per row, then closed by
 * try-with-resources.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.TableInitializer;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * Fills the default document types in the table.
 */
public class TableInitializerDoctype extends TableInitializer{

    @Override
    public boolean initializeTable(SmartPreparedStatement.DbType dbType, String tableName) throws SQLException {
        final String query = "INSERT INTO " + IMEnvBase.getEnv("DOCTYPETBL") 
            + " (DOCTYPENAME, DOCTYPEBEHAV, DOCTYPE, DOCTYPEACCQV, DOCTYPEACCRP, DOCTYPEACCTP, DOCTYPEACCPF) VALUES (?, ?, ?, ?, ?, ?, ? )";
        
        try (final SmartPreparedStatement sps = EPDBConnector.getCachedSps(query, dbType)) {
            // Arguments follow the column order: name, behaviour, DOCTYPE code, then the four
            // access flags. Codes 0 to 3 are documents and 4 is an image, each with every flag set
            // to Yes.
            sps.fillObjArgs(Arrays.asList(new Object[]{"Undefined", "Document", "0", "Yes", "Yes", "Yes", "Yes"}));
            sps.executeUpdate();
            sps.fillObjArgs(Arrays.asList(new Object[]{"Exam", "Document", "1", "Yes", "Yes", "Yes", "Yes"}));
            sps.executeUpdate();
            sps.fillObjArgs(Arrays.asList(new Object[]{"Worksheet", "Document", "2", "Yes", "Yes", "Yes", "Yes"}));
            sps.executeUpdate();
            sps.fillObjArgs(Arrays.asList(new Object[]{"Other", "Document", "3", "Yes", "Yes", "Yes", "Yes"}));
            sps.executeUpdate();
            sps.fillObjArgs(Arrays.asList(new Object[]{"Image", "Image", "4", "Yes", "Yes", "Yes", "Yes"}));
            // Returns true once all five inserts have run; a failing insert surfaces as
            // SQLException rather than false.
            sps.executeUpdate();
        }
        return true;
    }
}

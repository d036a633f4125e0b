package mellevex.sqltables.hooks;

import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.sqltables.TableInitializer;

import java.sql.SQLException;

public class DefaultTableInitializer extends TableInitializer {
    
    @Override
    /* Default initializer. If a DB table is created from the scratch, 
       initialize it here */
    public boolean initializeTable(SmartPreparedStatement.DbType type, String name) throws SQLException {
        return true;
    }
}

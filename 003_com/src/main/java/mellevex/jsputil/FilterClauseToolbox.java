/*
 * Builds SQL AND-clause text from a map of colid to filter value. For each colid it reads the
 * DBNAME and VR rows ordered by ID and joins the names with "," and the VRs with "_". IMType then
 * turns these into a clause fragment, and the fragments are concatenated. An SQLException goes to
 * Helper.defaultCatch, and the fragments built so far are returned.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

public class FilterClauseToolbox {
	public static String createFilterClause(Session session, Properties filterProp) {
		String filterAnds = "";
        
        try{
        	Enumeration<?> eFilter = filterProp.propertyNames();
        	while(eFilter.hasMoreElements()){
        		String colid = (String)eFilter.nextElement();
        		String filter = filterProp.getProperty(colid);
        		PreparedStatement st = IMEnv.getDB().prepareStatement("select DBNAME,VR from Dcfields WHERE COLID=? ORDER BY ID");
        		st.setString(1, colid);
    	        ResultSet resultSQL = st.executeQuery();
    	        String dbname = "";
    	        String vr = "";
    	        while(resultSQL.next()){
    	        	dbname=dbname+","+resultSQL.getString("DBNAME");
    	        	vr=vr+"_"+resultSQL.getString("VR");
    	        }
    	        resultSQL.close();
    	        // Rows (A, DA) and (B, TM) give dbname "A,B" and vr "DA_TM" once the leading
    	        // separators are dropped.
    	        dbname=dbname.substring(1);
    	        vr=vr.substring(1);
        		IMType df = IMType.getTypeFor(colid, vr);
        		filterAnds += df.filterSQLClauseAND(session, vr,dbname,filter,IMBaseFieldManagerImpl.staticIsCalculated(colid));
        	}
        }catch(SQLException th){
        	Helper.defaultCatch(th);
        }
        
        return filterAnds;
	}
}

/*
 * Rebuilds the database views. It drops every view in the imagemedical schema, recreates the log
 * archive views and then creates the views described in cfg/Views.prp. Property keys of the form
 * prefix_viewName are grouped by view name into ViewDesc objects held in a TreeSet, so views are
 * created in ViewDesc's ordering. For generated views the column list is built from Dcfields
 * joined with Dctables, while other views run their stored query unchanged. Each failure is
 * printed and the run continues.
 */
package cases;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.LogArchiveManager;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class SqlViews {
    public static void main(String[] args) {
	// drop all old Views
	try {
	    ResultSet rs = IMEnv.getDB().createStatement().executeQuery("SELECT table_name FROM information_schema.views where TABLE_SCHEMA='imagemedical'");
	    while (rs.next()) {
		String viewName = rs.getString("table_name");
		try {
		    // A failed drop is printed and the remaining views are still dropped.
		    IMEnv.getDB().createStatement().executeUpdate("Drop View " + viewName);
		} catch(SQLException e) {
		    System.out.println("SqlViews: failed to drop view " + viewName);
		}
	    }
	    rs.close();
	} catch(SQLException e) {
	    System.out.println("SqlViews: failed to query views");
	}

	// create log archive views
	try {
	    LogArchiveManager.createViews();
	} catch( SQLException e ) {
	    System.out.println("SqlViews: LogArchiveManager.createViews() problem: " + Helper.throwable2String(e));
	}

	// create views from Views.prp
	String viewsName = IMEnvBase.getEnv("CASES_HOME") + "/cfg/Views.prp";
	IMProperties props = new IMProperties();
	props.recRead(viewsName);
	Set<String> viewNames = new HashSet<String>();
	SortedSet<ViewDesc> viewDescs = new TreeSet<ViewDesc>();

	for(Object propObj : props.keySet()) {
	    String propName = propObj.toString();
	    // The key is split at its first underscore, so "x_MyView" gives the view name "MyView"; a
	    // key without an underscore is skipped.
	    int p = propName.indexOf('_');
	    if( p<0 ) {
		System.out.println("SqlViews: Skipping malformed property: " + propName);
		continue;
	    }
	    String viewName = propName.substring(p+1);
	    // Several properties can name the same view, but only the first one creates a ViewDesc,
	    // which is given the whole property set.
	    if (viewNames.contains(viewName)) {
		continue;
	    }
	    viewNames.add(viewName);
	    viewDescs.add(new ViewDesc(props,viewName));
	}

	// create all SQL view definitions:
	for (ViewDesc viewDesc : viewDescs) {
	    System.out.println("SqlViews: Creating view " + viewDesc.m_sName);
	    String sql = viewDesc.m_sQuery;
	    try {
		if (viewDesc.m_bGenerated) { 
		    StringBuffer fields = new StringBuffer();
		    // Reusing sql means that an error message shows the field lookup query rather than the
		    // view's own query.
		    sql = "SELECT DBNAME FROM Dcfields natural join Dctables where TABLENAME='" + viewDesc.m_sName + "'";
		    ResultSet rs = IMEnv.getDB().createStatement().executeQuery(sql);
		    // bFirst places commas between entries, and bFound detects a view with no fields.
		    boolean bFound = false, bFirst = true;
		    while(rs.next()) {
			if( bFirst ) {
			    fields.append(fieldListEntry(viewDesc, rs.getString("DBNAME")));
			    bFound = true;
			    bFirst = false;
			} else {
			    fields.append("," + fieldListEntry(viewDesc, rs.getString("DBNAME")));
			}
		    }
		    if( !bFound ) {
			System.out.println("SqlViews: Creating view " + viewDesc.m_sName + " (" + sql + 
					   ") failed: no fields in Dctables found.");
			continue;
		    }
		    rs.close();
		    // For generated views m_sQuery supplies the FROM part, giving "CREATE VIEW name AS
		    // SELECT a,b FROM " followed by m_sQuery and then the where clause.
		    sql = "CREATE VIEW " + viewDesc.m_sName + " AS SELECT " + fields +
			" FROM " + viewDesc.m_sQuery + viewDesc.m_sWhereClause;
		}
		// For views that are not generated, m_sQuery is run as the complete statement.
		IMEnv.getDB().createStatement().executeUpdate(sql);
	    } catch(SQLException e) {
		System.out.println("SqlViews: Creating view " + viewDesc.m_sName + " (" + sql + ") failed:");
		e.printStackTrace();
	    }
	}
    }

    /**
     * Strips the view's field prefix and aliases the result back to the full name: with prefix
     * "V_", "V_NAME" becomes "NAME as V_NAME". Without a prefix, or when there is no match, the
     * name is returned unchanged.
     */
    private static String fieldListEntry(ViewDesc viewDesc, String dbname) {
	if (viewDesc.m_sFieldPrefix != null &&
	    dbname.startsWith(viewDesc.m_sFieldPrefix)) {
	    return dbname.substring(viewDesc.m_sFieldPrefix.length()) + " as " + dbname;
	} else {
	    return dbname;
	}
    }
}

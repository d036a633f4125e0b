package cases;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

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

public class SqlViews 
{
    
    
    
    public static void main(String[] args)  
    {
	// First remove all existing views. 
	String viewname = null;
	// All views in the schema are dropped first so definitions can be recreated from scratch; a
	// single failed drop is only reported.
	String viewsql = "SELECT table_name FROM information_schema.views where TABLE_SCHEMA='imagemedical'";
	try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(viewsql);
		ResultSet rs = sps.executeQuery();)
	{
	    while(rs.next())
	    {
		viewname = rs.getString("table_name");
		String query = "Drop View "+viewname;
		try(SmartPreparedStatement sps2 = EPDBConnector.getCachedSps(query))
		{
		    sps2.executeUpdate();		
		}
		catch (SQLException e) 
		{
		    System.out.println("SqlViews: failed to drop view "+viewname);		    
		}
	    }
	}
	catch (SQLException e) 
	{
	    System.out.println("SqlViews: failed to query views");
	}
	// Then call LogArchiveManager.createViews() to create the logging views.
	try
	{
	    // Logging views are built before the configured ones, which may depend on them.
	    LogArchiveManager.createViews();
	}
	catch (SQLException e) 
	{
	    System.out.println("SqlViews: LogArchiveManager.createViews() problem: "+Helper.throwable2String( e )); 
	}
	
	// We read the view definitions from an external file and apply these.
	String viewsName = IMEnvBase.getEnv("CASES_HOME")+"/cfg/Views.prp";

	IMProperties props= new IMProperties();
        props.recRead(viewsName);

	// Create a set of views to create and an ordered list of viewdescs.
	
	Set<String> viewNames = new HashSet<String>();
	// The sorted set fixes creation order by the ordering of ViewDesc, so views listed later can
	// refer to earlier ones.
	SortedSet<ViewDesc> viewDescs= new TreeSet<ViewDesc>();
	
	for(Object propObj : props.keySet())
	{
	    String propName = propObj.toString();
	    // extract the view name for this property. It is
	    // the string after the first underscore in the prop name.
	    
	    int p=propName.indexOf('_');
	    if (p<0)
	    {
		System.out.println("SqlViews: Skipping malformed property: "+propName);
		continue;
	    }
	    // For a property such as "Q_myview" the view name is "myview"; several properties with one
	    // view name yield a single ViewDesc.
	    String viewName=propName.substring(1+p);
	    
	    // we only create the view if we encounter a new viewname.
	    if(!viewNames.contains(viewName))
	    {
		viewNames.add(viewName);
		viewDescs.add(new ViewDesc(props, viewName));
	    }
	}
	
	// Now create these views.
	for(ViewDesc viewDesc : viewDescs)
	{
	    System.out.println("SqlViews: Creating view "+viewDesc.m_sName);
	    
	    // Is it a generated query?
	    String sql = viewDesc.m_sQuery;
	    try 
	    {
		if(viewDesc.m_bGenerated)
		{
		    StringBuffer fields = new StringBuffer();
		    // Field names for a generated view come from the catalogue entry whose table name
		    // equals the view name.
		    sql = "SELECT DBNAME FROM Dcfields natural join Dctables where TABLENAME=?";
		    try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(sql))
		    {
			sps.setStringArg(1, viewDesc.m_sName);
    
			try(ResultSet rs = sps.executeQuery())
			{
			    boolean bFound=false;
			    boolean bFirst = true;
			    while(rs.next())
			    {
				if (bFirst)
				{
				    fields.append(fieldListEntry(viewDesc, rs.getString("DBNAME")));
				    bFound=true;
				    bFirst=false;
				} 
				else
				{
				    fields.append(","+fieldListEntry(viewDesc, rs.getString("DBNAME")));			    
				}
			    }
			    
			    if(!bFound)
			    {
				System.out.println("SqlViews: Creating view "+viewDesc.m_sName+" ("+sql+") failed: no fields in Dctables found.");			    
				// A generated view with no catalogue fields is skipped and nothing is executed for
				// it.
				continue;
			    }
			    // The stored query supplies the FROM part and the where clause is appended
			    // unchanged, so it must carry its own leading space.
			    sql = "CREATE VIEW "+viewDesc.m_sName+" "+"AS SELECT "+fields+" FROM " + viewDesc.m_sQuery+viewDesc.m_sWhereClause ;				    
			}
		    }
		}
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(sql))
		{
		    sps.executeUpdate();	
		}
	    }
	    catch (SQLException e) 
	    {
		System.out.println("SqlViews: Creating view "+viewDesc.m_sName+" ("+sql+") failed:");		    
		e.printStackTrace();
	    }
	    
	}
    }


    
    // return a field entry prefixed by the fieldPrefix if present in the viewdesc.
    private static String fieldListEntry(ViewDesc viewDesc, String dbname)
    {
	if (viewDesc.m_sFieldPrefix!=null && dbname.startsWith(viewDesc.m_sFieldPrefix))
	{
	    // With prefix "x_", the column "x_name" becomes "name as x_name", exposing the short name
	    // while keeping the full one.
	    return dbname.substring(viewDesc.m_sFieldPrefix.length())+" as "+dbname;
	}
	else
	    return dbname;

    }
}

/*
 * Manages versioned log archive tables named LogArchiveV plus a version number; the current one is
 * LogArchiveV1. checkAndConvertLegacyTable uses tableExists, getTableData and renameTable to give
 * an old SchedulerLogArchive table a versioned name. createViews builds a view for each existing
 * archive table, joined with Jobtracker. Each view pads an older table with the columns later
 * versions added and limits rows to a LOGEVENTDATE range.
 */
package mellevex.sqltables;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;

import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

public class LogArchiveManager {
	private static final int VERSION = 1;
	
	private static final String SCHEDULERLOGARCHIVE="SchedulerLogArchive";
	private static final String LOGARCHIVETABLEPREFIX="LogArchiveV";
	public static final String ACTUALARCHIVETABLENAME=LOGARCHIVETABLEPREFIX+VERSION;
	
	private static final String LOGARCHIVEVIEWPREFIX="LogArchiveViewV";
	private static final String LOGONLYARCHIVEVIEWPREFIX="LogOnlyArchiveViewV";
	private static final String JOBTRACKER="Jobtracker";
	
	/**
	 * Maps a version to the column ids first added in that version; only version 1 has an entry.
	 */
	private static Hashtable<Integer, String []> m_newColids=new Hashtable<Integer, String []>();
	
	static{
		String [] level1colids={"0LLI", "0LYI", "0LCN", "0LLM", "0LAL", "0LDL"};
		m_newColids.put(1, level1colids);
	}
	
	/**
	 * Looks in the schema named by the DBNAME environment value and matches base tables only, so a
	 * view with this name does not count.
	 */
	public static boolean tableExists(String table) throws SQLException
	{
		String dbname=IMEnvBase.getEnv("DBNAME");
		String query="SELECT * FROM information_schema.tables WHERE table_schema = '"+dbname+"' AND TABLE_NAME=? AND TABLE_TYPE='BASE TABLE'";
		return SpsTools.isResultNonEmpty(query, table);
	}
	
	public static void createViews() throws SQLException
	{
		String min=null;
		String max=null;
		// With VERSION 1, LogArchiveV0 gets the six version-1 columns as constants, while
		// LogArchiveV1 gets none.
		for(int i=0; i<=VERSION; i++){
			if(!tableExists(LOGARCHIVETABLEPREFIX+(i))) continue;
			StringBuilder loSql=new StringBuilder("create view "+LOGONLYARCHIVEVIEWPREFIX+i+" AS select * ");
			StringBuilder wjtSql=new StringBuilder("create view "+LOGARCHIVEVIEWPREFIX+i+" AS select * ");
			for(int ver=i+1; ver<=VERSION; ver++){
				String [] actNewColids=m_newColids.get(ver);
				if(actNewColids==null) continue;
				String newcolpart="";
				for(String col: actNewColids){
					// Each added column is the default value for its VR type, aliased to the
					// column's database name.
					String VR=IMBaseFieldManagerImpl.staticGetVR(col);
					String defval=IMType.getDefVal(VR);
					String dbName=IMBaseFieldManagerImpl.staticGetDbName(col);
					newcolpart+=", "+defval+" AS "+dbName;
				}
				loSql.append(newcolpart);
				wjtSql.append(newcolpart);
			}
			loSql.append(" from "+LOGARCHIVETABLEPREFIX+i);
			wjtSql.append(" from "+LOGARCHIVETABLEPREFIX+i+" natural left join "+JOBTRACKER);
			// min and max are declared outside the loop, so max still holds the previous table's
			// latest date when this query runs.
			try(SmartPreparedStatement sps=EPDBConnector.getCachedSps("select min(LOGEVENTDATE) as min, max(LOGEVENTDATE) as max from "+LOGARCHIVETABLEPREFIX+i);
				ResultSet mmrs=sps.executeQuery();){
				mmrs.next();
				min=mmrs.getString("min");
				// For an empty table the minimum is null; if an earlier table had a maximum, that
				// maximum becomes this view's lower bound.
				if(min==null && max!=null) min=max;
				max=mmrs.getString("max");
			}
			if(min!=null){
				loSql.append(" where '"+min+"' <= LOGEVENTDATE");
				wjtSql.append(" where '"+min+"' <= LOGEVENTDATE");
			}
			// The newest table is bounded by LOGTIMESTAMP from Env, and an older one by its own
			// latest date. An empty older table gets false, so its view returns no rows; the
			// keyword is and or where depending on whether a lower bound was written.
			if(i==VERSION) {
				loSql.append((min!=null?" and":" where")+" LOGEVENTDATE < (select LOGTIMESTAMP from Env)");
				wjtSql.append((min!=null?" and":" where")+" LOGEVENTDATE < (select LOGTIMESTAMP from Env)");
			}
			else if(max!=null) {
				loSql.append((min!=null?" and":" where")+" LOGEVENTDATE <= '"+max+"'");
				wjtSql.append((min!=null?" and":" where")+" LOGEVENTDATE <= '"+max+"'");
			}
			else {
				loSql.append((min!=null?" and":" where")+" false");
				wjtSql.append((min!=null?" and":" where")+" false");
			}
			Helper.DEBUG("Skipping LogOnly view: "+loSql);
			Helper.DEBUG("Creating view (1): "+wjtSql);
			System.out.println("LogArchiveManager: Creating view "+LOGARCHIVEVIEWPREFIX+i);
			EPDBConnector.executeCachedUpdate(wjtSql.toString());
		}
	}
	
	/**
	 * Maps each column name to its SQL type from describe's Field and Type columns.
	 */
	public static Properties getTableData(String table) throws SQLException
	{
		Properties res=new Properties();
		try (
			SmartPreparedStatement sps=EPDBConnector.getCachedSps("describe "+table);
			ResultSet rs=sps.executeQuery()
		) {
			while (rs.next()){
				res.setProperty(rs.getString("Field"), rs.getString("Type"));
			}
		}
		return res;
	}

	/**
	 * A null name only logs an error; nothing is renamed.
	 */
	public static void renameTable(String from, String to) throws SQLException
	{
		if((from==null) || (to==null)) {
			Helper.ERRORLOG("from or to is NULL!");
			return;
		}
		String update="rename table "+from+" to "+to;
		Helper.DEBUG("update: "+update);
		EPDBConnector.executeCachedUpdate(update);
	}
	
	public static void checkAndConvertLegacyTable() throws SQLException
	{
		if(tableExists(SCHEDULERLOGARCHIVE)){
			Helper.INFOLOG("Legacy "+SCHEDULERLOGARCHIVE+" table found, converting...");
			Properties tableProps=getTableData(SCHEDULERLOGARCHIVE);
			if(tableProps.isEmpty()){
				String msg="Couldn't get details on legacy table "+SCHEDULERLOGARCHIVE;
				System.err.println(msg);
				Helper.ERRORLOG(msg);
				return;
			}
			// Without a LOCATIONID column the legacy table becomes version 0; with it, it takes
			// the current version's name.
			if(!tableProps.containsKey("LOCATIONID")) renameTable(SCHEDULERLOGARCHIVE, LOGARCHIVETABLEPREFIX+0);
			else renameTable(SCHEDULERLOGARCHIVE, ACTUALARCHIVETABLENAME);
		}
		else Helper.INFOLOG("No legacy table "+SCHEDULERLOGARCHIVE+" found.");
	}
}

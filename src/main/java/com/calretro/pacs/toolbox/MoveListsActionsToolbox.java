package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MoveListsActionsToolbox {

	/**
	 * Table created on demand by createWorkTable and dropped by dropWorkTable; it holds one user
	 * id per row.
	 */
	private static String WORK_TABLE_NAME = "MoveListActionUsers";
	private static String USERID_COL_NAME = "UserId";
	
	private static final CataLogActionEnum LOG_ACTION = CataLogActionEnum.Startup; 
	
	/**
	 * Row cap for a single getNextUserIds call, so callers take the work table in chunks of at
	 * most 500 ids.
	 */
	public static int TASK_WORK_LIMIT = 500; 
	
	/**
	 * Moves the lists and actions data of the given user to the database.
	 * @param userId - saved list and action owner
	 * @param doNotCacheConfig - passed on to the list moving
	 * @return true if any list or action were moved
	 * @throws SQLException - in case of db failures
	 * @throws EPException - in case of a failure while moving
	 * @throws OwnXMLParseException - in case of a failure while parsing the saved configuration
	 */
	public static boolean moveListsActions(String userId, boolean doNotCacheConfig) throws OwnXMLParseException, SQLException, EPException {
		
		// The list move runs first; the action move always runs too, and the result is true if
		// either moved anything.
		boolean wasMove = ListDbToolbox.moveDataToDb(userId, doNotCacheConfig);
		wasMove |= ActionDbToolbox.moveDataToDb(userId);
		
		return wasMove;
	}
	
	/**
	 * Adds the user ids to the work table, creates the table if missing and logs a SQLException on adding data
	 * @param userIds - id of user with moved lists/actions
	 */
	public static void addUserIds(List<String> userIds){
		// Empty input returns before touching the database, so no table is created for nothing.
		if (userIds.size() == 0){
			return;
		}
		try{
			if (!isWorkTableExists()) {
				createWorkTable();
			}
			// The index i is shared with the inner loop, so each pass of the outer loop resumes
			// where the last batch stopped; 45 ids give batches of 20, 20 and 5.
			int i=0;
			while(i<userIds.size()){			

			// batches of at most 20 inserts
			PreparedStatement s = EPDBConnector.tl_instance().getDB().prepareStatement("INSERT INTO "+ WORK_TABLE_NAME +" VALUES (?)");	
			for (int j=0; j<20 && i< userIds.size(); j++,i++ ){
				s.setString(1, userIds.get(i));
				s.addBatch();
			}
			s.executeBatch();
			}
		} 
		catch (SQLException e){
			// A failure stops the remaining batches, but batches already executed stay inserted.
			CataLog.log(LOG_ACTION, "Add additional userids failed, because: "
					+ e.getMessage(), 0);
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Show if work table with user ids is exists, used when executing queries
	 * @throws SQLException - in case of db failure
	 */
	public static boolean isWorkTableExists() throws SQLException {
		Connection con = EPDBConnector.tl_instance().getDB();
		DatabaseMetaData meta = con.getMetaData();
		// Only the table name is given, with no catalog or schema, so a table of that name in any
		// visible schema counts.
		ResultSet res = meta.getTables(null, null, WORK_TABLE_NAME, new String[] { "TABLE" });
		return res.next();
	}
	
	/**
	 * Creates the work table holding the user ids
	 * @throws SQLException - in case of db failure
	 */
	private static void createWorkTable() throws SQLException {
		Connection con = EPDBConnector.tl_instance().getDB();
		// Ids longer than 64 characters do not fit the column.
		String q = "CREATE TABLE "+WORK_TABLE_NAME+ " ( "+ USERID_COL_NAME +" char(64) )";
		con.prepareStatement(q).executeUpdate();
	}

	
	/**
	 * Get next user ids from the work table, logs any failure on reading data and returns what was read
	 */
	public static List<String> getNextUserIds() {
		// Returned even on failure or when the table is missing, so callers get an empty list
		// rather than null.
		List<String> userIds = new ArrayList<String>();
		
		try{
			if(!isWorkTableExists()){
				return userIds;
			}
			else{
				Connection con = EPDBConnector.tl_instance().getDB();
				// With no ORDER BY, which 500 rows come back is up to the database; callers are
				// expected to delete what they processed before asking again.
				String q = "SELECT * FROM "+WORK_TABLE_NAME+" limit "+TASK_WORK_LIMIT;
				try (PreparedStatement select = con.prepareStatement(q)) {

					ResultSet rs = select.executeQuery();
					while (rs.next()) {
						userIds.add(rs.getString(USERID_COL_NAME));
					}
				}
			}
		}
		catch(Throwable th){
			Helper.EXCEPTIONLOG(th);
		}
		
	return userIds;
		
	}
	
	/**
	 * Delete moved user ids from the work table
	 *@param userIds - users list for deleting 
	 *@return false if a db failure occurred
	 */ 
	public static boolean deleteUserIds(List<String> userIds) {		
		try{
			// An empty list or a missing table counts as success, since there is nothing to
			// delete.
			if (userIds.size()==0){
				return true;
			}
			if (isWorkTableExists()){			
				int i=0;
				while(i<userIds.size()){				
				PreparedStatement s = EPDBConnector.tl_instance().getDB().prepareStatement("DELETE FROM "+WORK_TABLE_NAME+" WHERE "
						+USERID_COL_NAME+" =?");
					// Same shared-index batching as addUserIds: at most 20 deletes per executed
					// batch.
					for (int j=0; j<20 && i< userIds.size(); j++,i++ ){
					s.setString(1, userIds.get(i));
					s.addBatch();
				}
				s.executeBatch();
				}
				return true;
			}
			else{
				return true;
			}	
		}
		catch(SQLException e){
			Helper.EXCEPTIONLOG(e);
		}
		
		return false;
		
	}
	
	
	/**
	 * Drops the work table if present; failures are only logged.
	 */
	public static void dropWorkTable(){
		try {

			if (isWorkTableExists()) {
				Connection con = EPDBConnector.tl_instance().getDB();
				String q = "DROP TABLE "+WORK_TABLE_NAME;
				con.prepareStatement(q).executeUpdate();
				}

		} catch (SQLException e) {
			Helper.EXCEPTIONLOG(e);
		}

	}
	

}

/*
 * For each non-empty USERID in the access table that has a user directory, reads note.txt and the
 * legacy password settings. It folds both into a single UPDATE of that user's row, then deletes
 * both files. Any error stops the loop and is logged, and initialize still returns true. The other
 * hook methods are fixed no-ops.
 */
package mellevex.sqltables.hooks;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.PasswordManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

/**
 * Moves user notes and legacy password settings from the user directories
 * to the Access table and deletes the old files.
 * 
 */
public class UserLayoutChanges implements ColumnInitializer {

	public boolean isBatchable() {
		return false;
	}

	public boolean prepare(DcColumnDefinition newCol,
			Map<String, ActualColumnDefinition> currentCols, String syncCol) {
		return true;
	}

	public boolean requiresCreateSelectConversion() {
		return false;
	}

	public String[] getCreateSelectJoinTables() {
		return null;
	}

	public String getSqlClause() {
		return null;
	}

	public boolean initialize(Connection dbConnection) {
		System.out.println("I: Initializing new user table fields");
		try{					
	  		Statement st=dbConnection.createStatement();
			String accessTable=IMEnvBase.getEnv("ACCESSTBL");
	  		String userIDname="USERID";
	  			       
			String query="select "+userIDname+" from "+accessTable;
			Helper.DEBUG("query:"+query);
			ResultSet rs=st.executeQuery(query);
	       	// One builder is reused across users and cleared for each one. Every fragment starts
	       	// with a comma, so substring(1) later drops the first comma.
	       	StringBuilder setPart=new StringBuilder(256);
	       	while (rs.next()) {
	       		String userID=rs.getString(userIDname);
	       		if ( null==userID || userID.isEmpty() ) continue;
	       		UserDir userDir=new UserDir(userID);
	       		if ( !userDir.exists() ) {
	       			// users without a user directory have nothing to convert
	       			continue;
	       		}
	       		setPart.setLength(0);
	       		// Save UserNote
	       		UserFile noteFile=userDir.getUserFile("note.txt");
	        	String note=Helper.readTextFile(noteFile.toString());
	        	if ( null!=note ) {
	        		// Notes longer than 10240 characters are cut to that length. A 12000-character
	        		// note keeps its first 10240 characters, and the trimmed text is logged.
	        		if ( note.length() > 10240 ) {
	        			note=note.substring(0,10240);
	        			Helper.ERRORLOG("note is trimmed (bigger than 10240 bytes:"+note);
	        		}
	    			setPart.append(",USERNOTE='").append(Helper.sqlEncode(note)).append("'");
	        	}
	        	// Save Password Expiration Date and/or Registration History
	        	UserFile pwSettings=PasswordManager.getLegacyFile(userDir);
	        	String pmSetPart=PasswordManager.convertLegacy(pwSettings);
	        	// An empty string from convertLegacy means there is nothing to store. Otherwise
	        	// its text is added to the SET list after a comma.
	        	if ( !"".equals(pmSetPart) ) {
		    		setPart.append(",").append(pmSetPart);
	        	}

				// No UPDATE is issued when neither the note nor the password file produced
				// anything.
				if(setPart.length()>0) {
					Statement st2=dbConnection.createStatement();
			       	String update="update "+accessTable+" set "+setPart.substring(1)+" where "+userIDname+"='"+Helper.sqlEncode(userID)+"'";
		       		Helper.DEBUG("update:"+update);
		       		st2.executeUpdate(update);	         		
		       		st2.close();
				}
				// Both files are deleted even when nothing was written. If the update throws, the
				// loop ends before this point, so that user's files remain.
				if ( noteFile.exists() ) {
					noteFile.toFile().delete();
				}
				if ( pwSettings.exists() ) {
					pwSettings.toFile().delete();
				}		       		
	       	}			
  			st.close();
        }catch(Throwable ex){
	          Helper.writeTextFile("/home/medsrv/tmp/PATH.txt","CopyUserNote EXCEPTION: "+Helper.throwable2String(ex));
	          Helper.ERRORLOG("UserLayoutChanges", "EXCEPTION: " + Helper.throwable2String(ex));
	          System.err.println("Converting User Notes and Password Expiration settings failed");
        }
	  	return true;
	}

}

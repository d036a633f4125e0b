/*
 * Removes near-duplicate 'timestamp' entries from the scheduler log, once. Entries are read in
 * event date-and-time order, and any entry whose time-difference value lies within 2 of the last
 * kept entry is deleted by ID. A flag file under DATA/update_flags marks the work as done.
 */
package cases;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;

public class CollapseLogEntries {
	
	
	public static void main(String[] args) {
		String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/timelogscollapsed";
		
		if (new File(flagFileName).exists()) // we already did this stuff
			return; 
		
		// The column names for the time-difference and ID fields are looked up through the field
		// manager.
		String timediffDbName = IMBaseFieldManagerImpl.staticGetDbName("0LTD");
		String IDDbName = IMBaseFieldManagerImpl.staticGetDbName("0LID");
		
		try{
			Statement st = EPDBConnector.tl_instance().getDB().createStatement();
			
			ResultSet rs = st.executeQuery("select * from "+IMEnvBase.getEnv("SCHEDULERLOGTBL")+" where "+IMBaseFieldManagerImpl.staticGetDbName("0LAC")+"='timestamp' order by concat(LOGEVENTDATE,LOGEVENTTIME)");
			boolean wasLastTime = false;
			int lastSeconds = 0;
			
			while (rs.next()){
				String secondsStr = rs.getString(timediffDbName);
				if (secondsStr != null){
					try{
						int seconds = Integer.parseInt(secondsStr);
						
						if (wasLastTime){
							// Compares against the last kept row, not the previous row: with
							// values 100, 101 and 103, the 101 is deleted and the 103 is kept
							// because it is 3 away from 100.
							if (Math.abs(seconds-lastSeconds) <= 2){
								String ID = rs.getString(IDDbName);
								if (ID != null)
									EPDBConnector.tl_instance().getDB().createStatement().execute("delete from "+IMEnvBase.getEnv("SCHEDULERLOGTBL")+" where "+IDDbName+"="+ID);
								// continue skips the update of lastSeconds, so a deleted row never
								// becomes the reference.
								continue;
							}
							lastSeconds = seconds;
						}
						else{
							wasLastTime = true;
							lastSeconds = seconds;
						}
					}
					catch(Throwable th){
						// A value that cannot be parsed, or a failed delete, only skips this row;
						// processing continues.
						Helper.ERRORLOG("Exception (1):"+Helper.throwable2String(th));
					}
				}
				
			}
			rs.close();
			
			// Written only when the loop finishes without an outer exception, so a failed run
			// repeats on the next start.
			Helper.writeTextFile(flagFileName, "yes");
		}
		catch(Throwable th){
			Helper.ERRORLOG("Exception (2):"+Helper.throwable2String(th));
		}
		
	}
}

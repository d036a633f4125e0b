/*
 * Moves per-user acknowledgement flags from files into the access table, once. For each USERID,
 * any webviewerack.txt and acknowledged.txt files are deleted, and the columns named by field ids
 * UACW and UACS are set to 'yes'. A flag file under DATA/update_flags stops later runs.
 */
package cases;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConvertAcknowledge {
	
	public static void main(String[] args) {
		String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/convertacknowledge-72bm4";
		
		if (new File(flagFileName).exists()) // we already did this stuff
			return; 
		
		String query = "SELECT USERID FROM "+IMEnvBase.getEnv("ACCESSTBL");
		Helper.DEBUG("query:"+query);
		try{
			Statement st = EPDBConnector.tl_instance().getDB().createStatement();
			ResultSet rs = st.executeQuery(query);
			
			while(rs.next()){
				String user = rs.getString(1);
				if (user != null){
					boolean webviewer = false;
					boolean system = false;
					UserDir userDir = new UserDir(user);
					UserFile wvAckFile = userDir.getUserFile("webviewerack.txt");
					// Each file is deleted as soon as it is found, before the database is updated.
					if (wvAckFile.exists()){
						webviewer = true;
						wvAckFile.toFile().delete();
					}
					UserFile ackFile = userDir.getUserFile("acknowledged.txt");
					if (ackFile.exists()){
						system = true;
						ackFile.toFile().delete();
					}
				  
					if (webviewer || system){
						// Builds only the assignments that are needed. With both flags set, the
						// clause reads "UACW-column = 'yes' , UACS-column = 'yes'"; the comma is
						// added only when both are set.
						String rUpdate = "UPDATE "+IMEnvBase.getEnv("ACCESSTBL")+" SET "+
							 (webviewer ? IMBaseFieldManagerImpl.staticGetDbName("UACW")+" = 'yes' " + (system ? ",":"") : "")+	 
							 (system ? IMBaseFieldManagerImpl.staticGetDbName("UACS")+" = 'yes' " : "")+	 
							" WHERE USERID=?";
						
						Helper.DEBUG("update:"+rUpdate);
						PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(rUpdate);
						ps.setString(1, user);
						ps.executeUpdate();
					}
				}
			}
			
			rs.close();

			// Reached only when no SQLException occurred, so a failed run repeats on the next
			// start.
			Helper.writeTextFile(flagFileName, "yes");
		}
		catch(SQLException e){
			Helper.ERRORLOG("Exception:"+Helper.throwable2String(e));
		}
	}
}

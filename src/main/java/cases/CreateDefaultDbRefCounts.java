/*
 * Seeds the reference-count table for every study that has objects. Each such study gets a
 * STUDYDIR row whose counter is its object count, and a STUDYDB row with counter 1.
 */
package cases;

import com.calretro.pacs.store.EPDBConnector;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CreateDefaultDbRefCounts {

	public static void main (String args[]) throws Exception
	{
		// The inner join leaves out studies with no objects, so they get no rows. A study with 5
		// objects gets COUNTER 5 in its STUDYDIR row.
		String q= "SELECT s.STYIUID, COUNT(o.STYIUID) AS Count ";
		     q+= "FROM Dcstudy AS s INNER JOIN Dcobject AS o ON s.STYIUID=o.STYIUID ";
		     q+= "GROUP BY s.STYIUID";
		ResultSet studies = EPDBConnector.tl_instance().getDB().createStatement().executeQuery(q);
		
		while (studies.next()) {
			String studyUid = studies.getString("STYIUID");		
			int count = studies.getInt("Count");
			
			// Inserts without checking for existing rows, once per study row in the result.
			PreparedStatement psDir = EPDBConnector.tl_instance().getDB().prepareStatement("INSERT INTO " + IMEnvBase.getEnv("REFCOUNTTBL")
					+ " (ID, TYPE, REFERRER, COUNTER) VALUES (?, 'STUDYDIR', 'file', ?)");
			psDir.setString(1, studyUid);
			psDir.setInt(2, count);
			psDir.executeUpdate();
			PreparedStatement psDb = EPDBConnector.tl_instance().getDB().prepareStatement("INSERT INTO " + IMEnvBase.getEnv("REFCOUNTTBL")
					+ " (ID, TYPE, REFERRER, COUNTER) VALUES (?, 'STUDYDB', 'database', 1)");
			psDb.setString(1, studyUid);
			psDb.executeUpdate();
		}
		
	}
}

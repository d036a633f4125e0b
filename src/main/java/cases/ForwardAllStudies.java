/*
 * Collects every distinct study UID from Dcstudy and prints the list. It then passes the whole
 * list to StudyForwarder in a single call, forwarding to the device named by the first argument.
 */
package cases;

import com.calretro.pacs.store.EPDBConnector;
import mellevex.dcprocessing.StudyForwarder;
import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** Forwards all studies to a target device.
 */
public class ForwardAllStudies
{
  /**
   * Get all StudyInstanceUIDs.
   *
   * @return the study UIDs, or null on error
   */
  private static List <String> getAllStudyIds()
  {
    List <String> studies = new ArrayList <String> ();

    try
    {
      Connection con = EPDBConnector.tl_instance().getDB();
      String q = "SELECT DISTINCT STYIUID FROM Dcstudy";
      // try-with-resources closes the statement after the loop, and the result set with it.
      try (PreparedStatement selectAccess = con.prepareStatement(q))
      {
        ResultSet rs = selectAccess.executeQuery();
        while (rs.next())
          studies.add(rs.getString("STYIUID"));
      }
      return studies;
    }
    catch (Exception ex)
    {
      // Any failure is printed, and the method falls through to return null.
      ex.printStackTrace();
    }
    return null;
  }

  public static void main (String[] args)
  {
    String targetDevice = null;
    // Exits with status 1 before any database access when no device is given; any extra arguments
    // are ignored.
    if (args.length < 1)
    {
      System.err.println("Usage: java ... cases.ForwardAllStudies <target device>");
      System.exit(1);
    }

    targetDevice = args [0];

    List <String> studies = getAllStudyIds();
    System.out.println("Study UIDs:");
    for (String suid : studies)
      System.out.println("  " + suid);

    System.out.print("Creating forward task ... ");
    StudyForwarder.createForwardTask(null, null, studies, targetDevice, "CookieMonster", false, false);
    System.out.println("ok");
  }
}

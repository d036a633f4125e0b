/*
 * Waits one minute, releases study locks through AkacFacade, and then calls
 * BatchApproveToolbox.abortUnlocking for the session. Each cLocks entry is decoded by
 * Helper.decomposeEncodedList into a study ID, with any "r_" prefix removed, and a lock ID.
 */
package mellevex.jsputil;

import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UnlockTask implements Runnable 
{
  private final Session m_session;
  private final String[] cLocks;

  public UnlockTask(Session session, String[] cLocks) {
    m_session = session;
    this.cLocks = cLocks;
  }

  public void doUnlocking() throws Exception {
 
    Helper.DEBUG("UnlockTask.doUnlocking", "unlocking");

    // Prepare unlock request with IDs
    Map<String, String> lockIDs = new HashMap<String, String>();
    String[] ps = cLocks;
    String[] parStudies = new String[0];
    // For example, an entry that decodes to ["r_123", "L7"] maps study 123 to lock L7.
    if ((ps != null) && (ps.length > 0)) {
      parStudies = new String[ps.length];
      for (int i = 0; i < parStudies.length; ++i) {
        List<String> current = Helper.decomposeEncodedList(ps[i]);
        String id = current.get(0);
        if (id.startsWith("r_")) {
          id = id.substring(2);
        }
        lockIDs.put(id, current.get(1));
        parStudies[i] = id;
      }
    }

    // Unlock studies
    if ((parStudies != null) && (parStudies.length > 0)) {
      AkacFacade.unlockStudies(m_session, lockIDs);
    }

  }

  public void run() 
  {

    Helper.DEBUG("UnlockTask.run", "started");

    // unlocking 1 minute after submitting
    try {
      // An interrupt ends the task early, with no unlocking and no abortUnlocking call.
      Thread.sleep(60 * 1000);
    } catch (InterruptedException notinterrupted) {
      Helper.DEBUG("UnlockTask.run", "interrupted");
      return;
    }

    try {
      doUnlocking();
    } catch (Exception e){Helper.defaultCatch(e);}


    // Reached even when unlocking failed, because the exception above is caught.
    BatchApproveToolbox.abortUnlocking(m_session.getSessionId());

  }

}

/*
 * Checks whether a report row exists for an ID, runs lock releases through UnlockTask either on
 * the calling thread or on a background thread registered per session ID, and converts a string
 * map to an array of encoded key/value pairs and back. The shared UNLOCKTASKS map lets a session
 * have at most one registered thread, which abortUnlocking interrupts and unregisters.
 */
package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchApproveToolbox { 
    private static Map<String,Thread> UNLOCKTASKS = Collections.synchronizedMap(new HashMap<String,Thread>());

    /**
     * Returns true when the query yields at least one row whose INTSOPIUID equals currentID.
     */
    static public boolean exists(String currentID) throws SQLException {
        PreparedStatement ps=IMEnv.getDB().prepareStatement("select INTID from "+
            IMEnvBase.getEnv("REPORTTBL")+" where INTSOPIUID=?");
        ps.setString(1, currentID);
        ResultSet rs=ps.executeQuery();
        return rs.next();
    }

    static public void doInstantUnlocking(Session session, String[] cLocks) throws Exception {
        (new UnlockTask(session, cLocks)).doUnlocking();
    }
    static public void startUnlocking(Session session, String[] cLocks) {
        // Locking the map makes the check, start and put one step, so two concurrent calls for the
        // same session cannot both start a thread.
        synchronized (UNLOCKTASKS) {
            if (UNLOCKTASKS.containsKey(session.getSessionId())) return; // duplicate, ignore
            Thread thread = new Thread(new UnlockTask(session, cLocks));
            thread.start();
            UNLOCKTASKS.put(session.getSessionId(), thread);
        }
    }
    static public void abortUnlocking(String sessionID) {
    	Helper.DEBUG("BatchApproveToolbox.abortUnlocking", "sessionID="+sessionID);
        Thread thread = UNLOCKTASKS.get(sessionID);
        // The catch also swallows the exception raised when no thread is registered for sessionID,
        // so the remove still runs.
        try { thread.interrupt(); } catch (Throwable t) {}
        UNLOCKTASKS.remove(sessionID);
    }

    static public String[] encodeProps(Map<String,String> props) {
    	List<String> result=new ArrayList<String>();
    	for (Map.Entry<String, String> entry : props.entrySet()) {
    		result.add(Helper.encodeList(new String[]{entry.getKey(), entry.getValue()}));
    	}
    	return result.toArray(new String[0]);  
    }
    /**
     * Each element must decode to at least two items, key first; a key repeated across elements
     * keeps its last value.
     */
    static public Map<String,String> decodeProps(String[] str) {
    	Map<String,String> result=new HashMap<String,String>();
    	for (String entryEnc : str) {
    		List<String> entry=Helper.decomposeEncodedList(entryEnc);
    		result.put(entry.get(0),entry.get(1));
    	}
    	return result;
    }
    
}

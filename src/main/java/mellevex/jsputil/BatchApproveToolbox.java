package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper toolbox for batch approve
 */
public class BatchApproveToolbox {

	/**
	 * Map to keep the running TaskThread threads, each thread is associated with
	 * the session ID to keep the order of SessionID-TaskThread.
	 */
	private static Map<String, Thread> UNLOCKTASKS = Collections.synchronizedMap(new HashMap<String, Thread>());

	/**
	 * Check the existence of a INTSOPIUID in the report table (record has created)
	 * @param currentID INTSOPIUID to check
	 * @return true if record with passed INTSOPIUID was found
	 * @throws SQLException
	 */
	public static boolean exists(String currentID) throws SQLException {
		// The table name comes from the environment and is joined in; only the ID is bound as a
		// parameter.
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("select INTID from " + IMEnvBase.getEnv("REPORTTBL") + " where INTSOPIUID=?", currentID);
			ResultSet rs = sps.executeQuery();) {
			return rs.next();
		}
	}

	/**
	 * Perform unlock and wait until it finish the execution
	 * @param session Session with current user information
	 * @param cLocks String array of encoded encoded properties. Each properie is encode with the helper class
	 * @throws Exception
	 * @see mellevex.util.Helper.decomposeEncodedList
	 * @see mellevex.util.Helper.encodeList
	 */
	public static void doInstantUnlocking(Session session, String [] cLocks) throws Exception {

		// Runs on the calling thread and is not registered, so abortUnlocking cannot stop it.
		new UnlockTask(session, cLocks).doUnlocking();
	}

	/**
	 * Perform unlock asynchronously. It can be aborted by the user if it takes too long.
	 * @param session Session with current user information
	 * @param cLocks String array of encoded encoded properties. Each properie is encode with the helper class
	 * @see mellevex.util.Helper.decomposeEncodedList
	 * @see mellevex.util.Helper.encodeList
	 */
	public static void startUnlocking(Session session, String [] cLocks) {

		// Check and insert are under one lock, so two calls for the same session cannot both start
		// a thread.
		synchronized(UNLOCKTASKS) {
			// A second request while a task for this session is still registered is dropped, and
			// its cLocks are ignored.
			if(UNLOCKTASKS.containsKey(session.getSessionId())) {
				return;
			}
			Thread thread = new Thread(new UnlockTask(session, cLocks));
			thread.start();
			// The entry is only removed by abortUnlocking; nothing shown removes it when the
			// thread ends on its own.
			UNLOCKTASKS.put(session.getSessionId(), thread);
		}
	}

	/**
	 * Cancel/Interrupt the Thread of the current session.
	 * @param sessionID String identifying the session to interrupt
	 */
	public static void abortUnlocking(String sessionID) {

		Helper.DEBUG("BatchApproveToolbox.abortUnlocking","sessionID=" + sessionID);
		// Null when no task is registered; the interrupt below then throws and the exception is
		// swallowed.
		Thread thread = UNLOCKTASKS.get(sessionID);
		try {
			// Fails if no task is registered for this session; that is ignored
			thread.interrupt();
		} catch(Throwable e) {}
		// Remove but we can't care about whether it was present or not
		UNLOCKTASKS.remove(sessionID);
	}

	/**
	 * Encode the passed properties in an array of encoded strings. Encoded entries are assumed key/value pairs.
	 * @param props Map to transform in string array
	 * @return string array of encoded entries.
	 */
	public static String [] encodeProps(Map<String, String> props) {

		List<String> result = new ArrayList<>();
		for(Map.Entry<String, String> entry : props.entrySet()) {
			// Key and value are encoded together as a two-item list, which is the layout
			// decodeProps expects.
			result.add(Helper.encodeList(new String[] {entry.getKey(), entry.getValue()}));
		}
		return result.toArray(new String [0]);
	}

	/**
	 * Decode strings of the given encoded array into a map where encoded entries are assumed key/value pairs.
	 * @param entries String array of encoded entries
	 * @return Map with key/value pairs decoded
	 */
	public static Map<String, String> decodeProps(String [] entries) {

		Map<String, String> result = new HashMap<>();
		for(String entryEnc : entries) {
			List<String> entry = Helper.decomposeEncodedList(entryEnc);
			// Each entry must decode to at least two items; later duplicate keys overwrite earlier
			// ones.
			result.put(entry.get(0), entry.get(1));
		}
		return result;
	}
}

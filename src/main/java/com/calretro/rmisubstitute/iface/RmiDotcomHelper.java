package com.calretro.rmisubstitute.iface;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.param.core.RmiDirection;

import java.net.URL;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This interface is used to collect all the dotcom specific methods
 * that we need to call from the rmi-substitute package.
 */

public interface RmiDotcomHelper {

	/**
	 * Performing the check requested by the chechPeer sub-interface.
	 * @param peertype
	 * @param callername
	 * @return some properties of the selected peer
	 * @throws Throwable
	 */

	public Properties checkPeer(String peertype, String callername) throws Throwable;

	/**
	 * Using the selfDeviceID from the RMI reference point of view retrieved from the DB
	 * (e.g. PHONEBOOKSERVER, PHONEBOOKCLIENT, etc.)
	 * @return
	 */
	public String getSelfDeviceID();

	/** 
	 * This is used to determine the parent of a DB only device. 
	 * @return
	 */
	public String getParentDeviceID()  throws LocalException;
	
	/**
	 * @return False if this is the DB only version or you are not sure (up to now)
	 */
	public boolean isSelfDbOnly();

	/**
	 * 
	 * @return False if the parent is the DB only version or you are not sure (up to now)
	 */
	public boolean isParentDbOnly(); 
	
	/**
	 * Looking for the deviceID of the next device on the route which will then determine what to do with the study
	 * to reach the "owner" of it. 
	 * @param ownerID 
	 * @param upward
	 * @return Find the next device which is logically closer to the owner of the study.
	 * @throws Exception  
	 */
	public String getDeviceTowardOwner(String ownerID,boolean upward)  throws Exception ;

	/**
	 * Using the list of all UID + studyUID to select the list of devices handling
	 * the given studyUID 
	 * @param studyUID
	 * @return List of devices working on the study
	 */
	public Iterable<String> getDevicesHavingStudy(String studyUID) throws Exception;

	/**
	 * Look whether this device has HUB-IP table and return if it does. 
	 * If not then use IP table an get its name instead.
	 * @param deviceID
	 * @return server name (pb-server)
	 */
	public String getServerNameTowards(String deviceID)  throws Exception;

	/**
	 * 
	 * @param type, using the phonebook RmiPeerType rather than each specific "interface defined in phonebook"(e.g. RMIQueryIfc)
	 * @param entry
	 * @param direction
	 * @return Find the next device after "entry" on the extended peers list.
	 * @throws Exception
	 */
	public String getNextToExtended(RmiPeerType type,String entry,RmiDirection direction) throws Exception;
	/**
	 * @return Backup target of the self device
	 * @throws Exception
	 */
	public String selfBackupTarget() throws Exception; 

	/**
	 * @return List of children of the self device.
	 * @throws Exception
	 */

	public String[] selfChildren() throws Exception;

	/**
	 * Builds the URL of the named service on the given device.
	 */
	public URL getUrl(String deviceId, String service) throws LocalException;

	/**
	 * Unlike getParentDeviceID, this reads the parent directly from the database and can throw
	 * SQLException.
	 */
	public String getParentIDFromDB() throws SQLException;

	public boolean amIDBOnly();

	/**
	 * Reads the backup target from the database, while selfBackupTarget covers the general lookup.
	 */
	public String getBackupTargetFromDB() throws SQLException;

	/**
	 * Reads the children from the database, while selfChildren covers the general lookup.
	 */
	public String[] getChildrenFromDB() throws SQLException;

	public String readSelfID();

	public boolean isSelfObjectless();


	/**
	 * Compares this device's version with the given device's version.
	 */
	public boolean isSameDeviceVersion(String device) throws Exception;

	/**
	 * Boxed Integer, so the result may be null when no version is known.
	 */
	public Integer getMainVersion(final String deviceName) throws Exception;

	public Integer getMainVersionSelf() throws Exception;

	/**
	 * Sends a local file to the target device under targetLocalFilename; sha1 is passed along with
	 * it and the int result is a status code.
	 */
	public int doUpload(String localfilename, String target, String targetLocalFilename, String sha1);

	/**
	 * Looks up hub properties for the given device IDs in the database.
	 */
	public Properties getHubsFromDB(RMIContext rmictx, String[] array);

	public Iterable<String> getAllRmiPeers();

	/**
	 * The flag adds hubs to the list of servers returned.
	 */
	public Iterable<String> getDotcomServers(boolean includeHubsForDebugging) throws SQLException;

}

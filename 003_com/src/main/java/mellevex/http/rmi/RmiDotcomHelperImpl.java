/*
 * Implements the RmiDotcomHelper interface that the RMI substitute layer queries about this
 * server's place in the device network. Most methods delegate to DotcomConfig for configured
 * topology or DotcomToolbox for values read from the database. A few build results here: the
 * linked-device list queried from the target table and the study-to-hub map. Checked exceptions
 * are handled per method: some are wrapped in LocalException, some are logged and rethrown as
 * RuntimeException, and getAllRmiPeers logs and returns an empty list.
 */
package mellevex.http.rmi;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ActionDbToolbox;
import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.iface.RmiDotcomHelper;
import com.calretro.rmisubstitute.param.RmiActionType;
import com.calretro.rmisubstitute.param.core.RmiDirection;

import mellevex.dotcom.Direction;
import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.HttpSettings;
import mellevex.exception.IMException;
import mellevex.http.IMProxy;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DotcomToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RmiDotcomHelperImpl implements RmiDotcomHelper
{

	/**
	 * The URL is built from the target device's HTTP scheme, host and port plus urlPart. Any SQL,
	 * IM or I/O failure is wrapped in LocalException carrying the text from Helper.toString.
	 */
	@Override
	public URL getUrl(String targetDeviceId, String urlPart) throws LocalException
	{
		try
		{
			HttpSettings deviceSettings = new HttpSettings(targetDeviceId);
			return IMProxy.createURL(deviceSettings.getScheme(),deviceSettings.getHost(),deviceSettings.getPort(), urlPart);
		}
		catch (SQLException | IMException | IOException e) 
		{
			throw new LocalException(Helper.toString(e));
		}
	}

	@Override
	public String getSelfDeviceID()
	{
		return DotcomConfig.selfId();
	}

	@Override
	public String getParentDeviceID() throws LocalException 
	{
		try
		{
			return DotcomConfig.selfParent();
		}
		catch (IMException ime)
		{
			throw new LocalException(Helper.toString(ime));
		}
	}

	@Override
	public Properties checkPeer(String address, String acceptedTypes) throws Throwable
	{
		return DotcomToolbox.checkIPAddress(address, acceptedTypes);
	}

	/**
	 * The IMException is logged through Helper.defaultCatch and rethrown unchecked, because this
	 * method declares no checked exceptions; isParentDbOnly and isSelfObjectless do the same.
	 */
	@Override
	public boolean isSelfDbOnly() {
		try
		{
			return DotcomConfig.selfDevice().isDbOnly();	
		}
		catch (IMException e) 
		{
			Helper.defaultCatch(e);
			throw new RuntimeException(e);
		}
		
	}

	@Override
	public boolean isParentDbOnly()	{
		try {
			return DotcomConfig.isParentDbOnly();
		} catch (IMException e) {
			Helper.defaultCatch(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Passes false as the second argument of Dotcom.getProxyID and forwards logMissing unchanged.
	 */
	@Override
	public String getDeviceTowardOwner(String studyId, boolean logMissing) throws IMException, SQLException
	{
		return Dotcom.getProxyID(studyId, false, logMissing);
	}

	@Override
	public String getServerNameTowards(String targetId) throws IMException
	{
		return DotcomConfig.getConfig().getServerNameTowards(targetId);
	}

	@Override
	public String selfBackupTarget() throws IMException
	{
		return DotcomConfig.selfBackupTarget();
	}

	@Override
	public String[] selfChildren() throws IMException
	{
		return DotcomConfig.selfChildren();
	}

	/**
	 * The ...FromDB methods read through DotcomToolbox, alongside the DotcomConfig-based
	 * selfParent, selfBackupTarget and selfChildren above.
	 */
	@Override
	public String getParentIDFromDB() throws SQLException
	{
		return DotcomToolbox.getParentID();
	}

	@Override
	public boolean amIDBOnly()
	{
		return DotcomToolbox.amIDBOnly();
	}

	@Override
	public String getBackupTargetFromDB() throws SQLException
	{
		return DotcomToolbox.getBackupTargetID();
	}
	
	@Override
	public String[] getChildrenFromDB() throws SQLException
	{
		return DotcomToolbox.getChildren();
	}

	@Override
	public String readSelfID()
	{
		return DotcomConfig.staticReadSelfID();
	}

	@Override
	public boolean isSelfObjectless()
	{
		try
		{
			return DotcomConfig.selfDevice().isNoObjectTable();
		}
		catch (IMException e) 
		{
			Helper.defaultCatch(e);
			throw new RuntimeException(e);
		}
		
	}

	@Override
	public boolean isSameDeviceVersion(String deviceId) throws Exception
	{
		return DotcomToolbox.isSameDeviceVersion(deviceId);
	}

	@Override
	public Integer getMainVersion(final String deviceId) throws Exception {
		return DotcomToolbox.getMainVersion(deviceId);
	}

	@Override
	public Integer getMainVersionSelf() throws Exception {
		return DotcomToolbox.getMainVersionSelf();
	}

	/**
	 * Performs no upload: it logs an error naming the file and returns -1.
	 */
	@Override
	public int doUpload(final String device, final String fileName, final String scriptName,
						final String scriptArgs) {
		Helper.ERRORLOG("doUpload called on a v8 server - it's intended for 72 servers only! filename:" + fileName);
		return -1;
	}

	/**
	 * The RMI peer type and direction are converted to the local DeviceType and Direction before
	 * the config lookup; an unmapped peer type becomes null.
	 */
	@Override
	public String getNextToExtended(RmiPeerType peerType,
			String targetId, RmiDirection direction) throws Exception {
		return DotcomConfig.getConfig().getNextToExtended(rmi2DeviceType(peerType), targetId, Direction.forRmi(direction));
	}
	
	/**
	 * Each of the six RMI peer types maps to the DeviceType of the same name, and any other value
	 * falls through to null. A null rmiType throws NullPointerException at the switch.
	 */
	private static DeviceType rmi2DeviceType(RmiPeerType rmiType) {
		switch (rmiType) {
			case BACKUP_SOURCE: return DeviceType.BACKUP_SOURCE;
			case BACKUP_TARGET: return DeviceType.BACKUP_TARGET;
			case CHILD: return DeviceType.CHILD;
			case MEDIA_CREATOR: return DeviceType.MEDIA_CREATOR;
			case MEDIA_PACS: return DeviceType.MEDIA_PACS;
			case PARENT: return DeviceType.PARENT;
		}
		return null;
	}
	

	@Override
	public Iterable<String> getDevicesHavingStudy(String studyId)
			throws Exception {
		// Loads the study's store state, then returns its dotcom devices (argument true) as a
		// fixed-size list view of the array.
		StoreState storestate = new StoreState(studyId);
		storestate.load();
		return Arrays.asList(storestate.getDotcomDevices(true));
	}
	
	@Override
	public Properties getHubsFromDB(RMIContext context, String[] allStudies) {
		// Requests only the OHUB property for the given studies, using the session held in
		// context, which must be a Session. Studies absent from the result are left out of res,
		// and each present study's properties must hold OHUB because Properties rejects null
		// values.
		Map<String, Properties> studiesProps = StudyToolbox.getStudyProperties(new String[]{"OHUB"}, (Session)context.getSession(), allStudies);
		Properties res = new Properties();
		for (String study : allStudies) {
			if (studiesProps.containsKey(study))
				res.setProperty(study, studiesProps.get(study).getProperty("OHUB"));
		}
		return res;
	}
	
	@Override
	public Iterable<String> getAllRmiPeers() {
		// A configuration failure is logged and yields an empty Vector instead of an exception.
		try {
			DotcomDevice self = DotcomConfig.selfDevice();
			return self.getEradPeers();
		} catch (IMException e) {
			Helper.defaultCatch(e);
		}
		return new Vector<String>();
	}
	
	@Override
	public Iterable<String> getDotcomServers(boolean extended) throws SQLException {
		Logger logger = LogManager.getLogger(RmiDotcomHelperImpl.class);
		StringBuilder typeList = new StringBuilder(32);
		// With extended false the list holds the CHILD and PARENT codes, each single-quoted and
		// comma-separated. With extended true the four backup and media codes follow, six in all.
		// Each "'" + ",'" closes the previous quote and opens the next.
		typeList.append("'").append(DeviceType.CHILD.getCode()).append("','").append(DeviceType.PARENT.getCode()).append("'");
		if (extended) {
			typeList.append(",'").append(DeviceType.BACKUP_TARGET.getCode());
			typeList.append("'"  + ",'").append(DeviceType.BACKUP_SOURCE.getCode());
			typeList.append("'" + ",'").append(DeviceType.MEDIA_CREATOR.getCode());
			typeList.append("'" + ",'").append(DeviceType.MEDIA_PACS.getCode()).append("'");
		}
		List<String> devices = new LinkedList<String>();
		// The table name comes from the TARGETTBL environment setting, and the type codes are
		// written into the SQL text rather than bound as parameters.
		final String query = "SELECT ID FROM " + IMEnvBase.getEnv("TARGETTBL") + " WHERE TYPE IN (" + typeList + ")";
		logger.debug("Query: " + query);
		// try-with-resources closes the result set and the statement; SQL errors propagate to the
		// caller.
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
			ResultSet rs = sps.executeQuery();) {
			while (rs.next()) {
				final String devID = rs.getString("ID");
				// Rows with a null ID are skipped, so only real device ids are returned.
				if (devID != null) {
					devices.add(devID);
					logger.debug("Adding device: " + devID);
				}
			}
		}
		logger.debug("Devices to call: " + devices);
		return devices;
	}

	@Override
	public HashMap<String, HashSet<RmiActionType>> getListActions(String user, String list) {
		return ActionDbToolbox.getAllRmiActionTypesFor(user, list);
	}

}

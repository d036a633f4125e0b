/*
 * Implements the RmiDotcomHelper callbacks through which the remote-call layer learns this
 * server's place in the device network: its own ID, parent, children, backup target, peers,
 * versions, and which devices hold a study. Most methods delegate to DotcomConfig for configured
 * values or DotcomToolbox for values read from the database, and translate failures. getUrl and
 * getParentDeviceID wrap errors in LocalException. isSelfDbOnly, isParentDbOnly and
 * isSelfObjectless log them with Helper.defaultCatch and rethrow them unchecked. getDotcomServers
 * queries the device table directly, and getNextToExtended maps the layer's peer types onto
 * DeviceType.
 */
package mellevex.http.rmi;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.iface.RmiDotcomHelper;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RmiDotcomHelperImpl implements RmiDotcomHelper {

    @Override
    public URL getUrl(String devID, String page) throws LocalException {
        try {
            HttpSettings deviceSettings = new HttpSettings(devID);
            // The device's scheme, host and port come from its HttpSettings; IMProxy.createURL
            // combines them with the requested page.
            return IMProxy.createURL(deviceSettings.getScheme(), deviceSettings.getHost(), deviceSettings.getPort(), page);
        } catch (SQLException | IMException | IOException e) {
            // LocalException is given only a string here, so the whole exception is rendered into
            // text with Helper.toString.
            throw new LocalException(Helper.toString(e));
        }
    }

    @Override
    public String getSelfDeviceID() {
        return DotcomConfig.selfId();
    }

    @Override
    public String getParentDeviceID() throws LocalException {
        try {
            return DotcomConfig.selfParent();
        } catch (IMException ime) {
            throw new LocalException(Helper.toString(ime));
        }
    }

    @Override
    public Properties checkPeer(String address, String acceptedTypes) throws Throwable {
        return DotcomToolbox.checkIPAddress(address, acceptedTypes);
    }

    @Override
    public boolean isSelfDbOnly(){
        try {
            return DotcomConfig.selfDevice().isDbOnly();
        } catch (IMException e) {
            Helper.defaultCatch(e);
            // This method declares no checked exception, so the IMException is logged and then
            // wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isParentDbOnly(){
        try {
            return DotcomConfig.isParentDbOnly();
        } catch (IMException e) {
            Helper.defaultCatch(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getDeviceTowardOwner(String study, boolean logMissing) throws IMException, SQLException {
        return Dotcom.getProxyID(study, false, logMissing);
    }

    @Override
    public String getServerNameTowards(String deviceId) throws IMException {
        return DotcomConfig.getConfig().getServerNameTowards(deviceId);
    }

    @Override
    public String selfBackupTarget() throws IMException {
        return DotcomConfig.selfBackupTarget();
    }

    @Override
    public String[] selfChildren() throws IMException {
        return DotcomConfig.selfChildren();
    }

    @Override
    public String getParentIDFromDB() throws SQLException {
        // The FromDB methods read through DotcomToolbox from the database, while their
        // counterparts above read DotcomConfig; the two sources are queried independently.
        return DotcomToolbox.getParentID();
    }
    
    @Override
    public boolean amIDBOnly() {
        return DotcomToolbox.amIDBOnly();
    }

    @Override
    public String getBackupTargetFromDB() throws SQLException {
        return DotcomToolbox.getBackupTargetID();
    }

    @Override
    public String[] getChildrenFromDB() throws SQLException {
        return DotcomToolbox.getChildren();
    }

    @Override
    public String readSelfID() {
        return DotcomConfig.staticReadSelfID();
    }

    @Override
    public boolean isSelfObjectless() {
        try {
            return DotcomConfig.selfDevice().isNoObjectTable();
        } catch (IMException e) {
            Helper.defaultCatch(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isSameDeviceVersion(String deviceId) throws Exception {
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

    
    @Override
    public int doUpload(String device, String fileName, String scriptName, String scriptArgs) {
        // The call is only logged as an error and no exception is thrown, so callers must check
        // the -1 result.
        Helper.ERRORLOG("doUpload called on a v8 server - it's intended for 72 servers only! filename:"+fileName);
        return -1; // Not supported on this (v8) server 
    }

    @Override
    public String getNextToExtended(RmiPeerType type, String id, RmiDirection direction) throws Exception {
        // The peer type is mapped with rmi2DeviceType and the direction with Direction.forRmi
        // before the configuration is asked for the next device.
        return DotcomConfig.getConfig().getNextToExtended(rmi2DeviceType(type), id, Direction.forRmi(direction));
    }

    private static DeviceType rmi2DeviceType(RmiPeerType rmiType) {
        switch (rmiType) {
            case BACKUP_SOURCE :return DeviceType.BACKUP_SOURCE;
            case BACKUP_TARGET : return DeviceType.BACKUP_TARGET;
            case CHILD : return DeviceType.CHILD;
            case MEDIA_CREATOR : return DeviceType.MEDIA_CREATOR;
            case MEDIA_PACS : return DeviceType.MEDIA_PACS;
            case PARENT : return DeviceType.PARENT;
            // Any RmiPeerType value without a matching case maps to null, which getNextToExtended
            // passes on unchanged.
            default:
                return null;
        }
    }

    @Override
    public Iterable<String> getDevicesHavingStudy(String study) throws Exception {
        StoreState storestate = new StoreState(study);
        storestate.load();
        // The state is loaded before it is queried; Arrays.asList returns a fixed-size list view
        // over the array from getDotcomDevices(true).
        return Arrays.asList(storestate.getDotcomDevices(true));
    }

    @Override
    public Properties getHubsFromDB(RMIContext context, String[] allStudies) {
        // Only the OHUB property is requested, for all studies in one call, using the session from
        // the calling context, which must therefore be non-null.
        Map<String, Properties> studiesProps = StudyToolbox.getStudyProperties(new String[] { "OHUB" }, context.getSession(), allStudies);
        Properties res = new Properties();
        // Studies missing from the returned map are left out, so with studies A and B where only A
        // has properties, res holds one entry: A mapped to its OHUB value.
        for (String study : allStudies)
            if (studiesProps.containsKey(study))
                res.setProperty(study, studiesProps.get(study).getProperty("OHUB"));
        return res;
    }
    
    @Override
    public Iterable<String> getAllRmiPeers() {
        try {
            DotcomDevice self=DotcomConfig.selfDevice();
            return self.getEradPeers();
        } catch (IMException e) {
            Helper.defaultCatch(e);
            // On a configuration error the failure is logged and an empty list is returned, so
            // callers see no peers.
            return new Vector<>();
        }
    }

    @Override
    public Iterable<String> getDotcomServers(boolean includeExtended) throws SQLException {
        Logger logger = LogManager.getLogger(RmiDotcomHelperImpl.class);
        StringBuilder typeList = new StringBuilder(32);
        // Builds a quoted, comma-separated SQL IN list of type codes: two codes (child and parent)
        // by default, or six when includeExtended adds backup target, backup source, media creator
        // and media PACS.
        typeList.append("'").append(DeviceType.CHILD.getCode()).append("','").append(DeviceType.PARENT.getCode()).append("'");
        if (includeExtended) {
            typeList.append(",'").append(DeviceType.BACKUP_TARGET.getCode()).append("'");
            typeList.append(",'").append(DeviceType.BACKUP_SOURCE.getCode()).append("'");
            typeList.append(",'").append(DeviceType.MEDIA_CREATOR.getCode()).append("'");
            typeList.append(",'").append(DeviceType.MEDIA_PACS.getCode()).append("'");
        }
        List<String> devices = new LinkedList<>();
        // The table name comes from the TARGETTBL environment entry, and the prepared statement is
        // fetched with EPDBConnector.getCachedSps using the full query text.
        String query = "SELECT ID FROM "+ IMEnvBase.getEnv("TARGETTBL") + " WHERE TYPE IN ("+typeList+")";
        logger.debug("Query: "+query);
        // try-with-resources closes the result set and the statement even when reading fails; an
        // SQLException still propagates to the caller.
        try (   SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
                ResultSet rs = sps.executeQuery()) {
            while (rs.next()) {
                String devID = rs.getString("ID");
                // Null IDs are skipped, so the list holds only non-null IDs, in the order the
                // query returns them.
                if (devID != null) {
                    devices.add(devID);
                    logger.debug("Adding device: "+devID);
                }
            }
        }
        logger.debug("Devices to call: "+devices);
        return devices;
    }
}

package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.cloud.pacs.OnpremSyncService;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.frmw.CourierException;
import com.calretro.pacs.modules.gwt.descriptors.devices.AutoYesNo;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.devices.CommandResult;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceSopClass;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomConfig;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Router;
import com.calretro.pacs.modules.gwt.descriptors.devices.TransferSyntax;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CategoriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.RoutersData;
import com.calretro.pacs.modules.gwt.exception.CategoryParentCircleException;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.product.ServerRole;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.serverrole.generated.EDReply;
import com.calretro.pacs.serverrole.rpc.HyperDirectorClient;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyDicomSettingsEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyGlobalCoercionRulesEvent;
import com.calretro.pacs.services.settings.service.devices.Device;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.DeviceRouterEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;
import com.calretro.pacs.services.settings.service.entitymanagers.DeviceCategoryEntityManager;
import com.calretro.pacs.services.settings.service.entitymanagers.DeviceRouterEntityManager;
import com.calretro.pacs.services.settings.service.entitymanagers.TargetEntityManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.wsclient.client.interfaces.ValidatorResult;
import com.calretro.pacs.services.wsclient.client.interfaces.WsClientFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.HttpSettings;
import mellevex.dotcom.Recollector;
import mellevex.dotcom.multihub.MHCleanupAllStudiesTask;
import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.TaskToolbox;
import mellevex.types.enumeration.IMTypetz;
import mellevex.util.DeviceConfig;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;
import mellevex.util.SystemConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Toolbox for device settings handling
 */
public class DevicesToolbox extends ServiceContainer {
	
    /**
     * Source name passed to every LogToFileEvent, ModifyDicomSettingsEvent and userland error
     * built here, except the multi-hub cleanup event, which uses its own name.
     */
    public static final String LOG_IDENTIFICATION = "DevicesToolbox";
    
    /**
     * TargetEntity Manager
     */
    public final static TargetEntityManager targetManager = new TargetEntityManager();

    /**
     * Category Entity Manager
     */
    private final static DeviceCategoryEntityManager categoryManager = new DeviceCategoryEntityManager();

    /**
     * Router Entity Manager
     */
    private final static DeviceRouterEntityManager routerManager = new DeviceRouterEntityManager();

    /**
     * Used to read all devices
     * @return List of devices
     * @throws DeviceSettingException
     */
    public static List<BaseDevice> getDevices(final List<String> excludeDeviceIds) throws DeviceSettingException {
        // Builds one BaseDevice per stored target, in the order the target manager returns them. A
        // null excludeDeviceIds excludes nothing; otherwise a target is skipped when its id is in
        // the list. Targets for which Device.getDeviceByTarget returns null are dropped, so the
        // result can be shorter than the table.
        try{
            final List<BaseDevice> devices = new ArrayList<>();
            for(final TargetEntity target: targetManager.getEntities()){
                if(excludeDeviceIds == null || !excludeDeviceIds.contains(target.getId())){
                    final BaseDevice device = Device.getDeviceByTarget(target);
                    if(device != null)
                        devices.add(device);
                }
            }

            return devices;
        }
        catch(SQLException e){
            // Same conversion used by every reader here: the user sees only the localized
            // EXCEPTION_SQL_ERROR_GETDEVICE text, while the log message appends the driver's SQL
            // error text.
            final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_SQL_ERROR_GETDEVICE" );
            final String messageToLog = messageToUser + " " + e.getMessage();
            throw new DeviceSettingException(messageToUser, messageToLog);
        }
    }

    /**
     * Used to read all routers
     * @param excludeRouterIds
     * @return List of routers
     * @throws DeviceSettingException
     */
    public static List<Router> getRouters(final List<String> excludeRouterIds) throws DeviceSettingException {
        // Maps every stored router entity through getRouterData and keeps the manager's order; SQL
        // errors are reported with the same GETDEVICE message as the device readers.
        try{
            List<Router> routers = new ArrayList<>();
            for(final DeviceRouterEntity router: routerManager.getEntities()) {
                routers.add(DevicesToolbox.getRouterData(router));
            }
            return routers;
        }
        catch(SQLException e){
            final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_SQL_ERROR_GETDEVICE" );
            final String messageToLog = messageToUser + " " + e.getMessage();
            throw new DeviceSettingException(messageToUser, messageToLog);
        }
    }

    /**
     * Used to read router data
     * @param routerEntity
     * @return Router
     */
    public static Router getRouterData(DeviceRouterEntity routerEntity) {
        // Copies only the id, name and status; the entity must be non-null, since it is
        // dereferenced right away.
        Router router = new Router();
        router.setRouterId(routerEntity.getRouterId());
        router.setRouterName(routerEntity.getRouterName());
        router.setRouterStatus(routerEntity.getRouterStatus());
        return router;
    }

    /**
     * Read all WebserviceDevices
     * @return List of WebserviceDevices
     * @throws DeviceSettingException
     */
    public static List<WebserviceDevice> getWebserviceDevices() throws DeviceSettingException {
        // The type filter is applied by the manager query, and each built device is cast to
        // WebserviceDevice, so Device.getDeviceByTarget must return that subclass for WEB_SERVICE
        // targets. Unlike getDevices, null results are not filtered out here.
        try {
            final List<WebserviceDevice> devices = new ArrayList<>();
            for(final TargetEntity target : targetManager.getDevicesByType(DeviceType.WEB_SERVICE))
                devices.add((WebserviceDevice)Device.getDeviceByTarget(target));

            return devices;
        }
        catch(SQLException e){
            final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_SQL_ERROR_GETDEVICE" );
            final String messageToLog = messageToUser + " " + e.getMessage();
            throw new DeviceSettingException(messageToUser, messageToLog);
        }
    }

    /**
     * Read all OriginDevices
     * @return List of OriginDevices
     * @throws DeviceSettingException
     */
    public static List<OriginDevice> getOriginDevices() throws DeviceSettingException {
        // Same pattern as getWebserviceDevices for ORIGIN targets; generateOriginMap depends on
        // this list to build the mount map file.
        try {
            final List<OriginDevice> devices = new ArrayList<>();
            for(final TargetEntity target : targetManager.getDevicesByType(DeviceType.ORIGIN))
                devices.add((OriginDevice)Device.getDeviceByTarget(target));

            return devices;
        }
        catch(SQLException e){
            final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_SQL_ERROR_GETDEVICE" );
            final String messageToLog = messageToUser + " " + e.getMessage();
            throw new DeviceSettingException(messageToUser, messageToLog);
        }
    }

    /**
     * Read all ReplicaDevices
     * @return List of ReplicaDevices
     * @throws DeviceSettingException
     */
    public static List<ReplicaDevice> getReplicaDevices() throws DeviceSettingException {
        // Same pattern for REPLICA targets, each cast to ReplicaDevice.
        try {
            final List<ReplicaDevice> devices = new ArrayList<>();
            for(final TargetEntity target : targetManager.getDevicesByType(DeviceType.REPLICA))
                devices.add((ReplicaDevice)Device.getDeviceByTarget(target));

            return devices;
        }
        catch(SQLException e){
            final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_SQL_ERROR_GETDEVICE" );
            final String messageToLog = messageToUser + " " + e.getMessage();
            throw new DeviceSettingException(messageToUser, messageToLog);
        }
    }

    /**
     * Read all MediaCreatorDevices
     * @return List of MediaCreatorDevices
     * @throws DeviceSettingException
     */
    public static List<DicomDevice> getMediaCreatorDevices() throws DeviceSettingException {
        // MEDIA_CREATOR targets are cast to the general DicomDevice type, since no narrower class
        // is used for them here.
        try {
            final List<DicomDevice> devices = new ArrayList<>();
            for(final TargetEntity target : targetManager.getDevicesByType(DeviceType.MEDIA_CREATOR))
                devices.add((DicomDevice)Device.getDeviceByTarget(target));

            return devices;
        }
        catch(SQLException e){
            final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_SQL_ERROR_GETDEVICE" );
            final String messageToLog = messageToUser + " " + e.getMessage();
            throw new DeviceSettingException(messageToUser, messageToLog);
        }
    }

    /**
     * Used to read one device by id
     * @param deviceId id
     * @return BaseDevice
     * @throws DeviceSettingException
     */
    public static BaseDevice getDevice(final String deviceId) throws DeviceSettingException {
        // Looks up the target by id and builds the matching device with Device.getDeviceByTarget;
        // only SQL errors are converted, and the built device is returned as is.
        // enableDisableDevice calls this and uses the result directly.
        try {
            return Device.getDeviceByTarget(targetManager.getEntityById(deviceId));
        }
        catch(SQLException e){
            final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_SQL_ERROR_GETDEVICE" );
            final String messageToLog = messageToUser + " " + e.getMessage();
            throw new DeviceSettingException(messageToUser, messageToLog);
        }
    }
    
    /**
     * Adds the redirector config file data to the class properties
     * @param device
     */
    public static void addRedirConfigTo(DicomDevice device){
        // Reads DICOM_VAR/devices/<id>_localIPs.cfg. If the read yields null, the device gets an
        // empty host and empty rest-of-config, but its redirect protocol is still set below.
        String config = Helper.readTextFile(IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + device.getId() + "_localIPs.cfg");
        
        String host = "";
        StringBuilder restOfConfig = new StringBuilder(256);
        if (config != null) {
            // Splits on newlines and trims each line; StringTokenizer yields no token between
            // consecutive delimiters, so empty lines never reach the branches.
            StringTokenizer ips = new StringTokenizer(config,"\n");
            while (ips.hasMoreTokens()) {
                String ipline = ips.nextToken().trim();
                // The host starts after the first eight characters, the prefix plus its following
                // space: a line '# Host: node-a' yields 'node-a'. ServerLocal comment lines are
                // dropped from the stored text.
                if (ipline.startsWith("# Host:")) {
                    host=ipline.substring(8).trim();
                } else if (ipline.startsWith("# ServerLocal:")) {
                    // ignore
                } else {
                    // Every other line, including other comment lines, is kept with a trailing
                    // newline so the rest of the file round-trips through the editor.
                    restOfConfig.append(ipline+"\n");
                }
            }
        }

        device.setRedirUrl(host);
        device.setRestOfConfig(restOfConfig.toString());
        // The redirect protocol comes from DicomToolbox for this device id, not from the config
        // file.
        device.setRedirProt(DicomToolbox.getDefaultRedirProtocol(device.getId()));
    }

    /**
     * Handles ToDos
     * @param session
     * @param todo
     * @throws UserlandException
     */
    public static void handleAutomaticTodos(final Session session, final Set<ToDo> todo) throws UserlandException{
        if(todo.contains(ToDo.RECOLLECTDOTCOM)){
            new Recollector(session).guiRecollect();
        }
        if(todo.contains(ToDo.GENORIGINMAP)){
            // Origin map failures become a userland error with the localized message; a requested
            // recollect has already run by then and is not undone.
            try {
                DevicesToolbox.generateOriginMap();
            }
            catch (DeviceSettingException | IOException e) {
                final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_GENERATE_ORIGIN_MAP");
                throw LogToolbox.createUserlandError(DevicesToolbox.LOG_IDENTIFICATION, session.getUser().getUserId(),
                        session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
            }
        }
    }
    
    
    /**
     * Handles confirmed todos
     * @param session
     * @param todo
     * @throws UserlandException
     */
    public static void handleConfirmedTodos(final Session session, final Set<ToDo> todo) throws UserlandException{
        Helper.DEBUG("Confirmed TODOs: " + todo.toString());
        final String userId = session.getUser().getUserId();
        final String sessionId = session.getSessionId();

        if(todo.contains(ToDo.STORESCPRESTART)){
            try {
                DicomSrvToolbox.restart("dicom");
                Helper.DEBUG("restarted dicom");
                final LogToFileEvent event = new LogToFileEvent(DevicesToolbox.LOG_IDENTIFICATION, 
                        EventType.RESTART_COMPONENT, userId, sessionId);
                event.setInformation(userId + " restarted dicom");
                LogToolbox.sendEvent(event);
            }
            catch (IOException | CourierException e) {
                final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_RESTART_DICOM");
                throw LogToolbox.createUserlandError(DevicesToolbox.LOG_IDENTIFICATION, userId, sessionId,
                        messageToUser + " " + e.getMessage(), messageToUser);
            }
        }

        if(todo.contains(ToDo.TASKDRESTART)){
            try{
                // The device resources file is written before taskd is restarted, so the file is
                // already in place when taskd starts again.
                TaskToolbox.generateDeviceResourcesFile();
                DicomSrvToolbox.restart("taskd");
                Helper.DEBUG("restarted taskd");
                final LogToFileEvent event = new LogToFileEvent(DevicesToolbox.LOG_IDENTIFICATION, 
                        EventType.RESTART_COMPONENT, userId, sessionId);
                event.setInformation(userId + " restarted taskd");
                LogToolbox.sendEvent(event);
            }
            catch (IOException | CourierException e) {
                final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_RESTART_TASKD");
                throw LogToolbox.createUserlandError(DevicesToolbox.LOG_IDENTIFICATION, userId, sessionId, 
                        messageToUser + " " + e.getMessage(), messageToUser);
            }
        }
        
        // The cleanup event is logged under the source 'MultiHub' rather than LOG_IDENTIFICATION,
        // and the task is created with a null argument. No exception is caught in this step.
        if(todo.contains(ToDo.MULTIHUBCLEANUP)) {
            final LogToFileEvent event = new LogToFileEvent("MultiHub", 
                    EventType.MULTIHUB_CLEANUP_ALL, userId, sessionId);
            event.setInformation("Start cleaning up studies residing at multiple hubs");
            LogToolbox.sendEvent(event);
            MHCleanupAllStudiesTask.createTask(null);
        }
        
        if(todo.contains(ToDo.REPLICARESTART)) {
            try{
                DicomSrvToolbox.restart("replicator");
                Helper.DEBUG("restarted replicator");
                final LogToFileEvent event = new LogToFileEvent(DevicesToolbox.LOG_IDENTIFICATION, 
                        EventType.RESTART_COMPONENT, userId, sessionId);
                event.setInformation(userId + " restarted replicator");
                LogToolbox.sendEvent(event);
            }
            catch (Exception e) {
                final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_RESTART_REPLICATOR");
                throw LogToolbox.createUserlandError(DevicesToolbox.LOG_IDENTIFICATION, userId, sessionId, 
                        messageToUser + " " + e.getMessage(), messageToUser);
            }
        }
    }
    
    
    /**
     * Generates Mountmap file
     * @throws DeviceSettingException
     * @throws IOException 
     */
    public static void generateOriginMap() throws DeviceSettingException, IOException{
        // The map file is SHARED_VAR/wormhole/origin.map. For each origin device, every mount-map
        // value becomes a key 'Device_<value>' whose value is the device id, and the mount-map
        // keys are not written. For example, device orgA with mount map {m1 -> vol7} yields
        // Device_vol7=orgA.
        Path configPath = Paths.get(IMEnvBase.getEnv("SHARED_VAR")).resolve("wormhole").resolve("origin.map");

        List<OriginDevice> originDevices = getOriginDevices();

        IMProperties originMap = new IMProperties();
        if(originDevices != null)
            for(OriginDevice device : originDevices){
                Map<String, String> mountMap = device.getMountMap();
                if(mountMap != null)
                    mountMap.forEach((k,v) -> originMap.put("Device_"+ v, device.getId()));
            }
        // With no mappings, the file is deleted and then its wormhole directory. Deleting a
        // directory that still holds other files throws an IOException, which is swallowed here,
        // so an empty map never fails the caller.
        if (originMap.isEmpty()){
            try {
                Files.deleteIfExists(configPath);
                Files.deleteIfExists(configPath.getParent());
            }
            catch (IOException e) {}
        } else
            originMap.recWrite(configPath, "# Generated from mount point configurations of Origin devices");
    }

    /**
     * Gets device categories
     * @throws DeviceSettingException 
     */
    public static CategoriesData getDeviceCategories()  throws DeviceSettingException{
        
        // Each category is resolved against the full map so that its parent name can be filled in;
        // the list follows the HashMap's key iteration order.
        Map<Integer,DeviceCategoryEntity> mappedCategories = DevicesToolbox.getCategoriesInMap();

        List<Category> result = new ArrayList<>();

        for(Integer id: mappedCategories.keySet()){
            result.add(getDeviceCategory(mappedCategories, id));
        }
        
        // resources.cfg is read from both CONF and TASKD_HOME through DualPropsConfigReader. Its
        // System.NET property becomes the localized max-connections label, or the not-defined text
        // when the property is missing.
        DualPropsConfigReader resourcesCfg = new DualPropsConfigReader(
        		IMEnvBase.getEnv("CONF") + "/resources.cfg",
        		IMEnvBase.getEnv("TASKD_HOME") + "/resources.cfg");
        IMProperties resourceProps = resourcesCfg.getProperties();
        String netMax = resourceProps.getProperty("System.NET");
        String maxConn = LocalizedMessage.getSimpleMessage("MELVILOR_DICOM_MAX_CONN") + ": " +
        		(netMax==null ? LocalizedMessage.getSimpleMessage("GENERIC_NOT_DEFINED") : netMax);

        return new CategoriesData(result, maxConn);
    }
    
    /**
     * Gets device routers
     * @throws DeviceSettingException 
     */
    public static RoutersData getDeviceRouters()  throws DeviceSettingException{
        // A placeholder router named [NONE] with no id is always the first entry, ahead of the
        // stored routers, whose order follows the HashMap keys.
        Map<String,DeviceRouterEntity> mappedRouters = DevicesToolbox.getRoutersInMap();

        List<Router> result = new ArrayList<>();

        Router rout = new Router();
        rout.setRouterName("[NONE]");
        result.add(rout);

        for(String id: mappedRouters.keySet()){
            result.add(getDeviceRouter(mappedRouters, id));
        }
        
        return new RoutersData(result);
    }
    
    /**
     * Runs the program named by OPENSSL_PASS with no arguments and uses its trimmed standard
     * output as the TLS key passphrase. A null output yields the empty string, which echoSCU
     * treats as no passphrase available.
     */
    private static String getPw(){
        String[] cmd = new String[1];
        cmd[0] = IMEnvBase.getEnv("OPENSSL_PASS");
        String pw = Helper.runCommand(cmd, null);
        return (pw == null ? "" : pw.trim());
    }
    
    /**
     * Runs /bin/ping with -c attempts and a -w deadline in seconds; for example, ping(h, 5, 30)
     * runs '/bin/ping -c 5 -w 30 h'. The result holds stdout and stderr, each empty when missing,
     * and is null only when running the command threw.
     */
    private static Properties ping(String host, int nAttempt, int nTimeoutSec){
        Properties resultPrp = null;
        try{
            String[] cmd = new String[6];
            cmd[0] = "/bin/ping";
            cmd[1] = "-c";
            cmd[2] = "" + nAttempt;
            cmd[3] = "-w";
            cmd[4] = "" + nTimeoutSec;
            cmd[5] = host;
            RunCommandResult res = Helper.runCommandEx(cmd, null);
            String stdout = res.getOutput();
            String stderr = res.getError();
            
            resultPrp = new Properties();
            resultPrp.setProperty("stdout",(stdout == null ? "" : stdout));
            resultPrp.setProperty("stderr",(stderr == null ? "" : stderr));
        }
        catch(Throwable e){
            // empty result
        }
        return resultPrp;
    }
    
    
    /**
     * Sizes the argument array before filling it: 4 fixed slots (program, -v, host, port), plus 2
     * for each non-empty AE title and 5 for TLS. For example, a device AE 'ARCH', no local AE and
     * TLS give 4+2+0+5 = 11 slots, matching the 11 entries written below. The counts and branches
     * must change together, or the array size will not match.
     */
    private static Properties echoSCU(String host, int port, String callingae, String ourae, boolean isSecure){
        String pw = null;
        Properties resultPrp = null;
        try {
            int nArgs = 4;
            nArgs += "".equals(callingae) ? 0 : 2;
            nArgs += "".equals(ourae) ? 0 : 2;
            nArgs += (isSecure ? 5 : 0);
            
            int n = 0;
            String[] cmd = new String[nArgs];
            cmd[n++] = IMEnvBase.getEnv("DCMTK_HOME") + "/bin/echoscu";
            cmd[n++] = "-v";
            // The device's AE title is passed with --call and the local AE title with -aet; an
            // empty string leaves that option out entirely.
            if(!"".equals(callingae)){
                cmd[n++] = "--call";
                cmd[n++] = callingae;
            }
            if(!"".equals(ourae)){
                cmd[n++] = "-aet";
                cmd[n++] = ourae;
            }
            if(isSecure){
                cmd[n++] = "+tls";
                cmd[n++] = IMEnvBase.getEnv("SSL_SITE_KEY");
                cmd[n++] = IMEnvBase.getEnv("SSL_SITE_CERT");
                cmd[n++] = "-ic";
                cmd[n++] = "+ps";
                // The passphrase is fetched only for TLS. An empty one makes the method return
                // null before any process is started.
                pw = getPw();
            }
            cmd[n++] = host;
            cmd[n++] = ""+port;

            if(isSecure && "".equals(pw))
                return null;
            
            // Runtime.exec is used here so that the passphrase can be written to echoscu's
            // standard input; closing the stream then ends that input.
            Process p = Runtime.getRuntime().exec(cmd);
            if(isSecure){
                OutputStream os = p.getOutputStream();
                os.write(pw.getBytes());
                os.close();
            }
            
            InputStream is_out = p.getInputStream();
            InputStream is_err = p.getErrorStream();
            // Output is read only after waitFor returns. Each stream is then drained in 1024-byte
            // chunks and decoded with the platform default charset.
            p.waitFor();
            String stdOut="", stdErr="";
            
            byte[] buff = new byte[1024];
            try {
                int r = 0;
                while(-1 != (r = is_out.read(buff))){
                    String str = new String(buff, 0, r);
                    stdOut += str;
                }
                is_out.close();
            }
            catch(Throwable e){/*empty result*/}

            try {
                int r = 0;
                while(-1 != (r = is_err.read(buff))){
                    String str = new String(buff, 0, r);
                    stdErr += str;
                }                               
                is_err.close();
            }
            catch(Throwable e){/*empty result*/}

            // A failure while reading one stream leaves that text only partly filled, while any
            // other Throwable in the method makes the whole result null.
            resultPrp = new Properties();
            resultPrp.setProperty("stdout", stdOut);
            resultPrp.setProperty("stderr", stdErr);
            p.destroy();
        }
        catch(Throwable th){
            resultPrp = null;
        }
        
        return resultPrp;
    }

    
    /**
     * Ping the Origin Server Device to see if the user can connect to it
     * @param device
     * @return CommandResult
     */
    static CommandResult ping(OriginDevice device){
        // Calls the origin's /epws/wormhole/validate endpoint through Dotcom with HttpSettings
        // built from the device. A null body counts as a failed request, and the error then quotes
        // HTTP_RESPONSE_CODE and HTTP_RESPONSE_MESSAGE from the response headers.
        Properties requestHeaders = null;
        Properties responseHeaders = new Properties();
        CommandResult cmdResult = new CommandResult();
        
        String validateOutput = Dotcom.getURL(new HttpSettings(device, true), "/epws/wormhole/validate", null, requestHeaders, responseHeaders);
        if (validateOutput == null) {
            cmdResult.setResult("");
            cmdResult.setError(String.format("FAILED:\nSending ping to %s failed.\nServer returned status %s : %s\n", 
                device.getId(),
                responseHeaders.getProperty("HTTP_RESPONSE_CODE"),
                responseHeaders.getProperty("HTTP_RESPONSE_MESSAGE")));
            return cmdResult;
        }

        Boolean good = null;
        String message = null;
        // Expected body: a first line 'RESULT: OK' or 'RESULT: ERROR', then an optional 'MESSAGE:
        // <text>' line. For example, 'RESULT: OK\nMESSAGE: ready' gives the result 'OK\nready\n'.
        // Any other first line, an unknown result word or a read error leaves good null, which is
        // reported as an invalid response.
        try (BufferedReader br = new BufferedReader(new StringReader(validateOutput))) {
            String line = br.readLine(); //validationResult
            if (line.startsWith("RESULT: ")) {
                String result = line.substring(8);
                if ("OK".equals(result)) {
                    good = Boolean.TRUE;
                }
                else if ("ERROR".equals(result)) {
                    good = Boolean.FALSE;
                }
                line = br.readLine(); //message
                if (line != null && line.startsWith("MESSAGE: ")) {
                    message = line.substring(9);
                }
            }
        }
        catch (Throwable th) {
            Helper.ERRORLOG("PingOrigin", Helper.throwable2String(th));
        }

        // good is three-valued: null means the response could not be understood, true fills the
        // result, and false puts the server's message into the error text.
        if(good == null){
            cmdResult.setResult("");
            cmdResult.setError(String.format("FAILED:\nSending ping to %s failed.\nServer returned an invalid response\n", 
                device.getId()));
        }
        else if(good){
            cmdResult.setResult(String.format("OK\n%s\n", message == null ? "" : message));
            cmdResult.setError("");
        }
        else{
            cmdResult.setResult("");
            cmdResult.setError(String.format("ERROR:\n%s\n", message == null ? "" : message));
        }
        
        return cmdResult;
    }
    
    /**
     * Use any command (DCMTK) to ping a DICOM or HL7 device
     * @param device
     * @return CommandResult
     * @throws EPException 
     */
    public static CommandResult pingDevice(BaseDevice device) throws EPException{
        // Devices attached to a router are checked by OnpremSyncService using the device and
        // router ids; the local checks below run only for devices without a router.
        if (device.getRouter() != null) {
            return OnpremSyncService.pingOnpremDevice(device.getId(), device.getRouter().getRouterId());
        }
        String result=null, error=null;
        
        // Branches are tried in order: replica, origin, DICOM, and any other device gets a plain
        // ping. Replica validation goes through the WsClientFacade obtained from the Connector.
        if(device instanceof ReplicaDevice){
            WsClientFacade wsclientFacade = (WsClientFacade) Connector.getInstance().get(
                    (Caller) WsClientFacade.Caller);
            ValidatorResult validationResult = wsclientFacade.validate((ReplicaDevice)device);
            // A validation exception only fills the error text. Otherwise the result is SUCCESS or
            // ERROR depending on isGood, and each listed validation error becomes one line of the
            // error text.
            if(null != validationResult.getException()) {
                error = validationResult.getException().getMessage();
            }
            else {
                if (validationResult.isGood()) {
                    result = "SUCCESS\n";
                }
                else {
                    result = "ERROR\n";
                }
                final List<String> errors = validationResult.getErrors();
                if(errors != null && !errors.isEmpty()) {
                    StringBuilder sb = new StringBuilder(256);
                    errors.forEach(e -> sb.append(e).append("\n"));
                    error = sb.toString();
                }
            }
        }
        else if(device instanceof OriginDevice){
            return ping((OriginDevice)device);
        }
        else if(device instanceof DicomDevice){
            // A null or '*' AE title is passed to echoSCU as empty, so no --call option is sent.
            String aetitle = ((DicomDevice)device).getAeTitle();
            aetitle = (aetitle == null || "*".equals(aetitle)) ? "" : aetitle;
            try{
                IMProperties prpPbScp = new IMProperties();
                prpPbScp.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/pb-scp.cfg");
                // The local AE title comes from AE_TITLE in DICOM_VAR/pb-scp.cfg, and an empty
                // default drops -aet.
                String ouraetitle = prpPbScp.getProperty("AE_TITLE", "");
                
                // TLS is used exactly when the device protocol is DeviceProtocols.TLS.
                Properties prpResult = echoSCU(device.getHostname(), device.getPort(), aetitle, ouraetitle, (device.getProtocol() == DeviceProtocols.TLS)); 
                           
                result = prpResult.getProperty("stdout","");
                error = prpResult.getProperty("stderr","");
            }
            catch(Throwable e){}
            if (result == null){
                throw new EPException(LocalizedMessage.getSimpleMessage("EXCEPTION_MELVILOR_ECHO_COULD_NOT_ECHO_DICOM_MSG"));
            }
        }
        else{
            // Devices without one of the types above get five ping attempts within a 30-second
            // deadline.
            Properties prpResult = ping(device.getHostname(),5,30);
            
            result = prpResult.getProperty("stdout","");
            error = prpResult.getProperty("stderr","");
            
            if (result == null) {
                throw new EPException(LocalizedMessage.getSimpleMessage("EXCEPTION_MELVILOR_ECHO_COULD_NOT_PING_HL7_MSG"));
            }
        }
        
        // Null parts become empty strings, so on this path the caller always receives both fields
        // set.
        CommandResult cmdResult = new CommandResult();
        cmdResult.setResult(result==null ? "" : result);
        cmdResult.setError(error==null ? "" : error);

        return cmdResult;
    }


    /**
     * Runs DICOM_HOME/bin/convertSOPClassesList on the file, then reads it again with conversion
     * turned off, so a file that still lacks ':' entries cannot lead back here.
     */
    private static List<DeviceSopClass> convertLegacySopList(String fileName) throws IOException {
        final String[] cmd = {IMEnvBase.getEnv("DICOM_HOME") + "/bin/convertSOPClassesList", fileName};
        Helper.INFOLOG("Convert SOP Class List file for frontend: " + Helper.toString(cmd));
        Helper.runCommand(cmd);
        return readSopClassList(fileName, false);
    }
    
    /**
     * Get the content of a SOP class list file
     * @param deviceSopFileName Filename
     * @param convertLegacy should we convert legacy SOP list
     * @return List of DeviceSopClass (may be empty), null if the file does not exist
     * @throws IOException 
     */
    public static List<DeviceSopClass> readSopClassList(String deviceSopFileName, boolean convertLegacy) throws IOException {
        // Each non-blank line that does not start with # is split at its first ':' and both parts
        // are trimmed; for example, 'A : B' gives the pair ('A', 'B').
        final List<DeviceSopClass> sops = new ArrayList<>();
        try(
            BufferedReader br = new BufferedReader(new FileReader(deviceSopFileName))
        ){
            String line = null;
            while(null != (line = br.readLine())){
                if(line.isBlank() || line.startsWith("#"))
                    continue;
                int pos = line.indexOf(':');
                // A line without ':' means legacy format only when it comes before any parsed
                // entry and conversion is allowed. In that case the whole file is converted and
                // re-read. Colon-less lines that come later are skipped.
                if (pos == -1) {
                    if (convertLegacy && sops.isEmpty()) {
                        return convertLegacySopList(deviceSopFileName);
                    }
                    continue;
                }
                try{
                    sops.add(new DeviceSopClass(line.substring(0, pos).trim(), line.substring(pos+1).trim()));
                }
                catch(Throwable th){
                    Helper.ERRORLOG("getDeviceSopClasses() invalid entry in "+deviceSopFileName+": '" + line + "'");
                }
                    
            }
        }
        catch (FileNotFoundException e) {
            return null;
        }
        return sops;
    }
    
    /**
     * Get SOP class list for a device (can be empty)
     * @param deviceId
     * @return 
     */
    public static List<DeviceSopClass> getDeviceSopClasses(String deviceId) {
        try {
            // Per-device lists live at DICOM_VAR/devices/<id>.lst and may still be in legacy
            // format. Read errors are logged and return null, the same as a missing file.
            return readSopClassList(IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + deviceId+".lst", true);
        }
        catch (IOException e) {
            Helper.ERRORLOG("Loading SOP class list for " + deviceId + " failed: " + Helper.throwable2String(e));
            return null;
        }
    }
    
    /**
     * Get system's full SOP class list (can be empty)
     * @return 
     */
    public static List<DeviceSopClass> getSystemSopClasses() {
        // The site copy in DICOM_VAR is preferred and may be converted. The fallback under
        // DICOM_HOME/cfg is read without conversion.
        String sopClassFileName = IMEnvBase.getEnv("DICOM_VAR") + "/storageSOPClasses.lst";
        boolean convertIfNeeded = true;
        if (!new File(sopClassFileName).exists()) {
            sopClassFileName = IMEnvBase.getEnv("DICOM_HOME") + "/cfg/storageSOPClasses.lst";
            convertIfNeeded = false;
        }
        try {
            return readSopClassList(sopClassFileName, convertIfNeeded);
        }
        catch (IOException e) {
            Helper.ERRORLOG("Loading SOP class list " + sopClassFileName + " failed: " + Helper.throwable2String(e));
            return null;
        }
    }
    
    /**
     * Used by the editor
     * @return DeviceEditorInfo
     * @throws DeviceSettingException
     */
    public static DeviceEditorInfo getDeviceEditorInfo(Session session) throws DeviceSettingException {
        // Assembles everything the device editor needs into one object. The category and router
        // lookups can throw DeviceSettingException before any later part is filled.
        final DeviceEditorInfo dei = new DeviceEditorInfo();
        
        // Categories
        dei.setCategories(DevicesToolbox.getDeviceCategories().getCategories());
        //Routers
        dei.setRouters(DevicesToolbox.getDeviceRouters().getRouters());
        
        //Timezones
        dei.setTimezones(Arrays.asList(new IMTypetz().enumValues()));
                
        //SOP Classes
        dei.setSopClasses(DevicesToolbox.getSystemSopClasses());
        //Default DICOM config
        dei.setDicomConfig(DevicesToolbox.getDicomConfig(null));
               
        //Coercion Global preceding
        dei.setDcrPrecGlobal(DicomToolbox.getMappingGlobal("pre", "Preceding"));
        // The server process mode is the ProcessMode property of CONF/self.rec, defaulting to
        // 'Process'.
        dei.setServerProcessMode(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "ProcessMode", "Process"));

        //Coercion tags
        dei.setDcrTags(getDcrTags());
        
        //Coercion global trailing
        dei.setDcrTrailGlobal(DicomToolbox.getMappingGlobal("post","Trailing"));

        //Coercion global outgoing preceding
        dei.setDcrPrecGlobalOut(DicomToolbox.getMappingGlobal("outpre","OutPreceding"));

        //Coercion global outgoing trailing
        dei.setDcrTrailGlobalOut(DicomToolbox.getMappingGlobal("outpost","OutTrailing"));

        // The redirect IP hint replaces the last dotted part of SERVERIP: an address a.b.c.d
        // becomes 'a.b.c.* or a.b.c.0/24'. If SERVERIP has no dot, the fixed sample text stays.
        String helpIP = "192.168.1.* or 192.168.1.0/24";
        String sIP = IMEnvBase.getEnv("SERVERIP");
        int i = sIP.lastIndexOf(".");
        if (i != -1){
            helpIP = sIP.substring(0, i)+".* or "+sIP.substring(0, i)+".0/24";
        }  
        dei.setRedirHelpIp(helpIP);

        try{
            @SuppressWarnings("deprecation")
            EnumSet<DeviceType> deviceTypes = EnumSet.noneOf(DeviceType.class);

            // Users without the support right may only add DICOM and VIEWER devices. Other users
            // start from the server role's supported set, cloned so that the removals below do not
            // change the role's own set.
            if(!session.getRights().hasSupportRight()){
                deviceTypes = EnumSet.of(DeviceType.DICOM, DeviceType.VIEWER);
            } else {
                deviceTypes = ServerRole.get().supportedDevices().clone();

                // An existing target of type code 'P' removes PARENT and BACKUP_SOURCE from the
                // offered types. An existing 'C' or 'S' target removes BACKUP_SOURCE only, so with
                // one stored 'C' target PARENT is still offered.
                final int parentCount = targetManager.getEntitiesCountByField(TargetEntityEnum.type, "P");
                if(parentCount > 0){
                    deviceTypes.remove(DeviceType.PARENT);
                    deviceTypes.remove(DeviceType.BACKUP_SOURCE);
                }

                final int childCount = targetManager.getEntitiesCountByField(TargetEntityEnum.type, "C");
                if(childCount > 0){
                    deviceTypes.remove(DeviceType.BACKUP_SOURCE);
                }

                final int backupSourceCount = targetManager.getEntitiesCountByField(TargetEntityEnum.type, "S");
                if(backupSourceCount > 0){
                    deviceTypes.remove(DeviceType.BACKUP_SOURCE);
                }
            }

            // EnumSet iterates in declaration order, so the list reaches the client in enum order.
            dei.setDeviceTypes(deviceTypes.stream().collect(Collectors.toList()));

            return dei;
        }
        catch(SQLException e){
            final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_SQL_ERROR_GETDEVICE" );
            final String messageToLog = messageToUser + " " + e.getMessage();
            throw new DeviceSettingException(messageToUser, messageToLog);
        }
    }

    /**
     * When promiscuous mode is disabled system-wide, it is reported as off and not configurable,
     * and both service lists stay unset. Otherwise the mode and services come from SystemConfig.
     */
    public static DicomSettings getDicomSettings() throws EPException{
        DicomSettings result = new DicomSettings();
        if(SystemConfig.isPromiscuousModeDisabled()){
            result.setPromiscuousModeConfigurable(false);
            result.setPromiscuousMode(false);
        }
        else{
            result.setPromiscuousModeConfigurable(true);

            SystemConfig cfg = new SystemConfig();
            result.setPromiscuousMode(DeviceConfig.DcBool.TRUE.equals(cfg.getPromiscuousMode()));
            int pmServices = cfg.getPromiscuousServices();

            // Candidate services are StrU, then QR_U only if TabBean.hasLicense(2) holds, then
            // MWLU. On a database-only self device, every candidate whose doesCWLSupportService is
            // false is removed.
            ArrayList<DicomService> supportedServices = new ArrayList<>();
            supportedServices.add(DicomService.StrU);
            if(TabBean.hasLicense(2))
                supportedServices.add(DicomService.QR_U);
            supportedServices.add(DicomService.MWLU);

            try{
                if(DotcomConfig.selfDevice().isDbOnly()){
                    Iterator<DicomService> i = supportedServices.iterator();
                    while(i.hasNext()){
                        DicomService srv = i.next();
                        if(!srv.doesCWLSupportService()){
                            i.remove();
                        }
                    }
                }
    
            }
            catch(IMException e){
                Helper.defaultCatch(e);
                throw EPException.generalError();
            }
                        
            // Enabled services are stored as a sum of DCM codes, and a candidate counts as active
            // when all bits of its code are set. For example, a stored 5 with candidate codes 1, 2
            // and 4 activates the services with codes 1 and 4.
            Set<DicomService> actualServices = new HashSet<>();
            for(DicomService srv: supportedServices){
                if((pmServices & srv.getDcmCode()) == srv.getDcmCode())
                    actualServices.add(srv);
            }        

            result.setSupportedServices(supportedServices);
            result.setActualServices(actualServices);
        }
        
        // The worklist window is read from DICOM_VAR/mwl.cfg even when promiscuous mode is
        // disabled. FROM_DAYS defaults to -1 and TO_DAYS to 1, and non-numeric text becomes null
        // through strToInt.
        IMProperties mwlCf = new IMProperties();
        mwlCf.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");
        result.setMwCheckFrom(strToInt(mwlCf.getProperty("FROM_DAYS", "-1")));
        result.setMwCheckTo(strToInt(mwlCf.getProperty("TO_DAYS", "1")));
       
        return result;
    }
    
    
    /**
     * Joins the service codes with commas and removes the last comma; null or empty input gives
     * the empty string.
     */
    private static String getActualServiceLog(Set<DicomService> actualServices){
        StringBuilder sb = new StringBuilder();
        if(actualServices != null){
            for(DicomService srv: actualServices){
                sb.append(srv.getServiceCode()+",");
            }
            if(sb.length() > 0)
                sb.setLength(sb.length()-1);
        }
        return sb.toString();
    }
    
    public static void setDicomSettings(DicomSettings dicomSettings, String userId, String sessionId) throws EPException{
        // Old settings are read before anything is written, so the audit event can compare old and
        // new values.
        DicomSettings oldSettings = getDicomSettings();
        
        SystemConfig cfg = new SystemConfig();
        // Promiscuous mode is stored as on only when it is not disabled system-wide and it is
        // requested. The services are then summed from their DCM codes; for example, codes 1 and 4
        // store 5. In the off branch, no services value is written.
        if(!SystemConfig.isPromiscuousModeDisabled() && dicomSettings.getPromiscuousMode()){
            cfg.setPromiscuousMode(DeviceConfig.DcBool.TRUE);
            int pmServices = 0;
            Set<DicomService> services = dicomSettings.getActualServices();
            if(services != null){
                for(DicomService srv: services){
                    pmServices += srv.getDcmCode();
                }
            }
            cfg.setPromiscuousServices(pmServices);
        }
        else{
            cfg.setPromiscuousMode(DeviceConfig.DcBool.FALSE);
        }
        cfg.save();

        String from = intToStr(dicomSettings.getMwCheckFrom());
        String to = intToStr(dicomSettings.getMwCheckTo());

        IMProperties mwlCf = new IMProperties();
        mwlCf.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");
        // PEER, PORT and AE_TITLE are removed from mwl.cfg on every save, while FROM_DAYS and
        // TO_DAYS are rewritten and all other keys are kept.
        mwlCf.remove("PEER");
        mwlCf.remove("PORT");
        mwlCf.remove("AE_TITLE");
        mwlCf.setProperty("FROM_DAYS", from);
        mwlCf.setProperty("TO_DAYS", to);
        mwlCf.recWrite(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");

        // One services event collects whichever of the window, mode and service list changed, as
        // decided by appendIfChangedValue, and is sent after all three comparisons.
        ModifyDicomSettingsEvent event = ModifyDicomSettingsEvent.createServicesEvent(DevicesToolbox.LOG_IDENTIFICATION, userId, sessionId);
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICEDICOMSETTINGS_MWCHECK, 
                oldSettings.getMwCheckFrom()+" "+oldSettings.getMwCheckTo(), (from+" "+to));
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICEDICOMSETTINGS_PROMISCUOUSMODE, 
                String.valueOf(oldSettings.getPromiscuousMode()), String.valueOf(dicomSettings.getPromiscuousMode()));
        
        String oldActualServices = getActualServiceLog(oldSettings.getActualServices());
        String actualServices = getActualServiceLog(dicomSettings.getActualServices());
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICEDICOMSETTINGS_PROMISCUOUSSERVICES, 
                (oldActualServices), actualServices);
        LogToolbox.sendEvent(event);

        // dicom is restarted after every save. A restart failure surfaces as a general EPException
        // after both config files have already been written.
        try {
            DicomSrvToolbox.restart("dicom");
        }
        catch (IOException | CourierException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }
    
    /**
     * Get the dicom printer data
     */
    public static DicomPrinterConfig getDicomPrinter(){
        // Uses DCMTK_VAR/printer.cfg if it exists, otherwise the copy under CASES_HOME, and passes
        // the raw text through without parsing.
        File cfgFile = new File(IMEnvBase.getEnv("DCMTK_VAR") + "/printer.cfg");
        if (!cfgFile.exists()) {
            cfgFile = new File(IMEnvBase.getEnv("CASES_HOME") + "/printer.cfg");
        }
        String cfgString = Helper.readTextFile(cfgFile.getPath());
        DicomPrinterConfig cfg = new DicomPrinterConfig();
        cfg.setConfigFile(cfgString);

        return cfg;
    }
    
    
    /**
     * Save the dicom printer data
     * @param dicomPrinterConfig
     */
    public static void setDicomPrinter(DicomPrinterConfig dicomPrinterConfig, String userId, String sessionId){
        // The current text is read before writing, so the printer event is sent only when the
        // content changed; the file is written in either case.
        final String oldCfgString = getDicomPrinter().getConfigFile();
        final String newCfgString = dicomPrinterConfig.getConfigFile();
        if (LogToolbox.isValueChanged(oldCfgString, newCfgString)) {
            final ModifyDicomSettingsEvent event = ModifyDicomSettingsEvent.createPrinterEvent(DevicesToolbox.LOG_IDENTIFICATION, userId, sessionId);
            LogToolbox.sendEvent(event);
        }
        
        DicomToolbox.setDicomPrinterCfg(newCfgString);
    }
    
    
    /**
     * Save the global data coercion rules
     * @param rules
     */
    public static Set<ToDo> setDataCoercionRules(DataCoercionRules rules, String userId, String sessionId){
        // Compares the stored rules for the same mapping with the new text and, only on change,
        // sends the event matching the mapping. A mapping that is none of the four named ones gets
        // the viewer event.
        Set<ToDo> todo = new HashSet<>();
        String oldRulesContent = DevicesToolbox.getDataCoercionRules(rules.getMapping()).getRules();
        String parContent = rules.getRules();
        if (LogToolbox.isValueChanged(oldRulesContent, parContent)) {
            final ModifyGlobalCoercionRulesEvent event;
            if(CoercionMapping.Preceding.equals(rules.getMapping())) {
                event = ModifyGlobalCoercionRulesEvent.createPrecedingEvent(DevicesToolbox.LOG_IDENTIFICATION, userId, sessionId);
            }
            else if(CoercionMapping.Trailing.equals(rules.getMapping())) {
                event = ModifyGlobalCoercionRulesEvent.createTrailEvent(DevicesToolbox.LOG_IDENTIFICATION, userId, sessionId);
            }
            else if(CoercionMapping.PrecedingOut.equals(rules.getMapping())) {
                event = ModifyGlobalCoercionRulesEvent.createPrecedingOutEvent(DevicesToolbox.LOG_IDENTIFICATION, userId, sessionId);
            }
            else if(CoercionMapping.TrailingOut.equals(rules.getMapping())) {
                event = ModifyGlobalCoercionRulesEvent.createTrailOutEvent(DevicesToolbox.LOG_IDENTIFICATION, userId, sessionId);
            }
            else {
                event = ModifyGlobalCoercionRulesEvent.createViewerEvent(DevicesToolbox.LOG_IDENTIFICATION, userId, sessionId);
            }
            LogToolbox.sendEvent(event);
        }
        // The display label defaults to Trailing and is overridden for the three other named
        // mappings, matching the labels getDeviceEditorInfo reads with. Any other mapping also
        // gets Trailing.
        String display = "Trailing";
        if(CoercionMapping.Preceding.equals(rules.getMapping())) {
            display = "Preceding";
        }
        else if(CoercionMapping.PrecedingOut.equals(rules.getMapping())) {
            display = "OutPreceding";
        }
        else if(CoercionMapping.TrailingOut.equals(rules.getMapping())) {
            display = "OutTrailing";
        }
        
        todo = DicomToolbox.writeMappingGlobal(rules.getMapping().getMapID(), parContent, display, rules.isPropagate());
        return todo;
    }

    /**
     * Get the global data coercion rules
     * @param mapping
     */
    public static DataCoercionRules getDataCoercionRules(CoercionMapping mapping){
        return DicomToolbox.getDataCoercionRules(mapping);
    }

    /**
     * Removes a device and handles the resulting ToDos
     * @param session
     * @param deviceID
     * @throws UserlandException
     */
    public static Set<ToDo> removeDevice(Session session, String deviceID, DeviceType type) throws UserlandException{
        Set<ToDo> todo = new HashSet<>();
        try{
            todo = DicomToolbox.removeDevice(deviceID);
            Device.onDeleteDevice(session, type, deviceID);
            if(!todo.isEmpty()){
                DevicesToolbox.handleAutomaticTodos(session, todo);
            }
            return todo;
        }
        catch(SQLException e){
            final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_REMOVE_DEVICE_SQL");
            throw LogToolbox.createUserlandError(DevicesToolbox.LOG_IDENTIFICATION, session.getUser().getUserId(),
                    session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
        }
    }
    
    /**
     * Temporarily or permanently enables or disables a target ...
     * @param id            the target Id
     * @param timeout       for minutes, 0 or negative no limit
     * @throws EPException
     */
    public static void enableDisableDevice(String id, int timeout) throws EPException {
        // Uses farm=false, so only this host's peer state changes and no balancer host is
        // contacted.
        enableDisableDevice(id, timeout, false);
    }
    
    /**
     * Temporarily or permanently enables or disables a target ...
     * @param id            the target Id
     * @param timeout       for minutes, 0 or negative no limit
     * @param farm          if we are handling all devices of our id
     * @throws EPException
     */
    public static void enableDisableDevice(String id, int timeout, boolean farm) throws EPException {
        // A device with a router first has its state pushed to the on-prem side with the same
        // timeout. Failing to load the device is only logged, and the local change goes ahead.
        try {
            BaseDevice device = getDevice(id);
            if (null != device.getRouter()) {
                OnpremSyncService.syncDeviceStateToOnprem(id, device.getRouter().getRouterId(), timeout);
            }
        } catch (DeviceSettingException e) {
            Helper.ERRORLOG("Error getting device:" + Helper.throwable2String(e));
        }
        // timeout <= 0 means enable: a peer marked down is attached again, and failing to do so
        // throws. A positive timeout disables for that many minutes: a down peer is first
        // re-attached, then detached for timeout*60 seconds, so 15 gives 900.
        if (timeout <= 0) {
            if (IMNetScript.isPeerDown(id,farm)) {
                if (!IMNetScript.attachPeer(id,farm)) {
                    throw new EPException(LocalizedMessage.getSimpleMessage("EXCEPTION_MELVILOR_DICOM_CANNOT_DELETE_LOCK_FILE"));
                }
            }
        } else {
            if (IMNetScript.isPeerDown(id,farm)) {
                IMNetScript.attachPeer(id,farm);
            }
            IMNetScript.detachPeer(id, timeout*60, farm);
        }
        // In farm mode every balancer host is told whether the device is now enabled (timeout <=
        // 0). Errors in a reply are only logged, and each client is shut down after its call.
        if (farm) { //inform the balancer hosts
        	List<HostConfig> hl = com.calretro.pacs.serverrole.ServerRole.getHosts(Role.Balancer);
        	for (HostConfig h : hl) {
		         HyperDirectorClient client = new HyperDirectorClient();
		         Helper.DEBUG("client.enableDisable, " + h.getConnectionAddress()+" , "+com.calretro.pacs.serverrole.ServerRole.SERVERROLE_SERVICE_PORT+" , "+id+" , "+(timeout <= 0));
		         EDReply vr = client.enableDisable(h.getConnectionAddress(), com.calretro.pacs.serverrole.ServerRole.SERVERROLE_SERVICE_PORT, id, timeout <= 0);
		         if (vr.getError() != null && vr.getError().length() > 0) {
		        	 Helper.ERRORLOG(vr.getError());
		         }
		         try {
		            client.shutdown();
		         } catch (InterruptedException e) {
		        	 Helper.defaultCatch(e);
		         }
        	}
        }
    }
    
    /**
     * Sends the DICOM config data to the client
     * @param id
     * @return DicomConfig
     */
    public static DicomConfig getDicomConfig(String id){
        // A null id builds DeviceConfig without a device (second argument false), giving the
        // defaults shown in the editor. Timeouts and the query/retrieve limit pass through
        // getIntfromConfInt, so unset values arrive as null.
        DeviceConfig cfg = new DeviceConfig(id, id != null);
        DicomConfig dicomConf = new DicomConfig();
        dicomConf.setPreferredTS(TransferSyntax.getBySetting(cfg.getPreferredTS()));
        dicomConf.setStorescuFlags(cfg.getStorescuFlags());
        dicomConf.setCaseInsensitive(cfg.getCaseInsensitive().toBoolean());
        dicomConf.setEmptyMatching(cfg.getEmptyMatching().toBoolean());
        dicomConf.setHardEdit(AutoYesNo.getByString(cfg.getHardEdit()));
        dicomConf.setTimeZone(cfg.getTimeZone());
        dicomConf.setRemovePrivateTags(cfg.getRemovePrivateTags().toBoolean());
        dicomConf.setQueryRetrieveLimit(getIntfromConfInt(cfg.getQueryRetrieveLimit()));
        dicomConf.setSendTimeout(getIntfromConfInt(cfg.getSendTimeout()));
        dicomConf.setReceiveTimeout(getIntfromConfInt(cfg.getReceiveTimeout()));
        dicomConf.setConnectionTimeout(getIntfromConfInt(cfg.getConnectionTimeout()));
        dicomConf.setWaitTimeout(getIntfromConfInt(cfg.getWaitTimeout()));
        dicomConf.setSendingUpdates(cfg.getSendingUpdates().toBoolean());
        dicomConf.setPropagateDelete(cfg.getPropagateDelete().toBoolean());
        dicomConf.setKeepAliveBetweenStudies(cfg.getKeepAliveBetweenStudies().toBoolean());
        dicomConf.setCdWriter(cfg.getCDWriterFlag().toBoolean());
        dicomConf.setPassJobInfo(cfg.getPassJobInfoFlag().toBoolean());
        dicomConf.setMigrationMode(cfg.getMigrationMode());
        return dicomConf;
    }
    
    
    public static Integer getIntfromConfInt(int value){
        // -256 marks a value that is not set
        if(value == -256){
            return null;
        }
        else {
            return value;
        }
    }
    
    
    /**
     * Non-numeric text gives null. A null string also gives null, because Integer.valueOf(null)
     * throws NumberFormatException.
     */
    private static Integer strToInt(String s){
        try{
            return Integer.valueOf(s);
        }
        catch(NumberFormatException e){
            return null;
        }
    }
    
    /**
     * Inverse of strToInt: null stays null, and any other value becomes its decimal text.
     */
    private static String intToStr(Integer i){
        if(i == null)
            return null;
        
        return i.toString();
    }
    
    /**
     * Persists Category
     * @param category
     * @throws CategoryParentCircleException 
     */
    public static Set<ToDo> persistCategory(Session session, Category category) throws CategoryParentCircleException, UserlandException {
        // The name must be non-blank after trimming. It is then checked against the other
        // categories by exact, case-sensitive match; a category keeping its own name passes
        // because equal ids are skipped.
        if(category.getName() == null || category.getName().trim().isEmpty())
            throw new UserlandException("Device category name cannot be empty");
        
        try {
            final Set<ToDo> todo = new HashSet<>();


            List<DeviceCategoryEntity> categories = categoryManager.getEntities();
            for(DeviceCategoryEntity cat: categories){
                if(category.getName().equals(cat.getName()) && category.getId() != cat.getId())
                    throw new AlreadyExistsException("Device category with name "+category.getName()+" already exists!");
            }
            
            // Walks up from the requested parent along stored parent links and rejects any id
            // already seen, starting with the category itself. For example, saving 3 with parent
            // 5, where 5's parent is 3, visits 5, then 3, and throws
            // CategoryParentCircleException. The walk ends at a null or unknown parent.
            Integer parentId = category.getParentId();
            if(parentId != null){
                Map<Integer,Integer> mappedIds = new HashMap<>();
                for(DeviceCategoryEntity cat: categories){
                    mappedIds.put(cat.getId(), cat.getParentId());
                }

                Set<Integer> restrictedParentIds = new HashSet<>();
                restrictedParentIds.add(category.getId());
                while(parentId != null){
                    if(restrictedParentIds.contains(parentId))
                        throw new CategoryParentCircleException();

                    restrictedParentIds.add(parentId);
                    parentId = mappedIds.get(parentId);
                }
            }

            
            
            categoryToEntity(category).commit();
            
            todo.add(ToDo.TASKDRESTART);
            DevicesToolbox.handleAutomaticTodos(session, todo);

            return todo;
        }
        catch(SQLException e){
            final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTCATEGORY");
            throw LogToolbox.createUserlandError(DevicesToolbox.LOG_IDENTIFICATION, session.getUser().getUserId(),
                    session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
        }
    }
    
    
    /**
     * Used to read one category by map of categories
     * @param allCategs
     * @param categId
     */
    public static Category getDeviceCategory(Map<Integer, DeviceCategoryEntity> allCategs, Integer categId){
        // Null or unknown ids give null. The parent is filled only if it is present in the same
        // map, so a dangling parent id shows as no parent.
        if(categId == null || !allCategs.containsKey(categId)) 
            return null;
        
        DeviceCategoryEntity entity = allCategs.get(categId);
        Category categ = new Category();
        categ.setId(entity.getId());
        categ.setName(entity.getName());
        if(entity.getParentId() != null && allCategs.containsKey(entity.getParentId())){
            DeviceCategoryEntity parent = allCategs.get(entity.getParentId());
            categ.setParentId(parent.getId());
            categ.setParentName(parent.getName());
        }
        categ.setResourceNo(strToInt(entity.getResourceNo()));
        
        return categ;
    }

    /**
     * Used to read one router by map of routes
     * @param allroutes
     * @param routeId
    */
    public static Router getDeviceRouter(Map<String,DeviceRouterEntity> allroutes, String routeId){
        // Same lookup as getDeviceCategory for routers; a null or unknown id gives null.
        if(routeId == null || !allroutes.containsKey(routeId)) 
            return null;
        
        DeviceRouterEntity entity = allroutes.get(routeId);
        Router route = new Router();
        route.setRouterId(entity.getRouterId());
        route.setRouterName(entity.getRouterName());
        route.setRouterStatus(entity.getRouterStatus());
        
        return route;
    }

    /**
     * Id 0 marks a new category and gets a fresh entity; any other id loads the stored entity,
     * whose name, parent and resource number are then overwritten. This method builds its own
     * manager instead of using the shared categoryManager.
     */
    private static DeviceCategoryEntity categoryToEntity(Category category) throws UserlandException{
        DeviceCategoryEntityManager dcem = new DeviceCategoryEntityManager();
        DeviceCategoryEntity entity = null;

        if(category.getId() == 0){
            entity = dcem.createNewEntity();
        }
        else{
            try{
                entity = dcem.getEntity(category.getId());
            }
            catch(SQLException e){
                Helper.defaultCatch(e);
                throw new UserlandException(e);
            }
        }

            
        entity.setName(category.getName());
        entity.setParentId(category.getParentId());
        entity.setResourceNo(intToStr(category.getResourceNo()));

        return entity;
    }

    /**
     * Removes Category
     * @param session
     * @param id
     * @return todo, null if category is not empty
     * @throws UserlandException
     */
    public static Set<ToDo> removeCategory(final Session session, final Integer id) throws UserlandException {
        // Returns null without deleting when the id is null or any target still uses the category.
        // Otherwise removeDeletedParentId is called for the id before the row itself is deleted,
        // and TASKDRESTART is returned.
        try {
            final Set<ToDo> todo = new HashSet<>();
            
            if(id == null)
                return null;
            
            List<TargetEntity> entity = targetManager.getEntitiesByField(TargetEntityEnum.categoryId, id);
            if(entity.size() != 0){
                return null;
            }
            
            categoryManager.removeDeletedParentId(id);

            categoryManager.deleteById(id);
            
            todo.add(ToDo.TASKDRESTART);
            DevicesToolbox.handleAutomaticTodos(session, todo);

            return todo;
        }
        catch(SQLException e){
            final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_SQL_ERROR_REMOVECATEGORY" );
            throw LogToolbox.createUserlandError(DevicesToolbox.LOG_IDENTIFICATION, 
                    session.getUser().getUserId(), session.getSessionId(), 
                    messageToUser + " " + e.getMessage(), messageToUser);
        }
    }    

    /**
     * Re-read the categories
     * @throws DeviceSettingException
     */
    public static Map<Integer,DeviceCategoryEntity> getCategoriesInMap() throws DeviceSettingException {
        // Keyed by category id, so later lookups such as getDeviceCategory can resolve parents
        // directly. Read errors use the PERSISTCATEGORY message.
        try {
            Map<Integer,DeviceCategoryEntity> mappedCategories = new HashMap<>();
            for(DeviceCategoryEntity cat: categoryManager.getEntities()){
                mappedCategories.put(cat.getId(), cat);
            }
            return mappedCategories;
        }
        catch(SQLException e){
            final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTCATEGORY");
            final String messageToLog = messageToUser + " " + e.getMessage();
            throw new DeviceSettingException(messageToUser, messageToLog);
        }
    }
    
    /**
     * Keyed by router id; read errors use the EXCEPTION_SQL_ERROR_PERSISTROUTER message.
     */
    public static Map<String,DeviceRouterEntity> getRoutersInMap() throws DeviceSettingException {
        try {
            Map<String,DeviceRouterEntity> mappedRouters = new HashMap<>();

            for(DeviceRouterEntity rot: routerManager.getEntities()){
                mappedRouters.put(rot.getRouterId(), rot);
            }

            return mappedRouters;
        }
        catch(SQLException e){
            final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTROUTER");
            final String messageToLog = messageToUser + " " + e.getMessage();
            throw new DeviceSettingException(messageToUser, messageToLog);
        }
    }
    
    /**
     * Delegates to the shared target manager with no further steps.
     */
    public static void doDeviceInit(){
        DevicesToolbox.targetManager.moveViewerAEtoWSID();
    }
    
    public static boolean isWsidExists(String viewerId){
        return targetManager.isWsidExists(viewerId);
    }
    
    /**
     * Fields come from Dcfields and Dctypes for Dcstudy and the mapped object table. They are
     * sorted by header name by storing 'header|field' keys in a TreeSet and later splitting at the
     * first '|'; for example, 'Name|f1' gives field 'f1'. The LinkedHashMap keeps that sorted
     * order.
     */
    public static Map<String,String> getDcrTags(){
        Map<String,String> dcrTags = new LinkedHashMap<>();
        String[] tableNames={"Dcstudy",ObjectDB.MAPPEDOBJTABLE,""};
        IMFieldManager fm = getTableBroker().getIMFieldManager("Dcfields","Dctypes",tableNames);
        String[] allFields = fm.getFields();
        TreeSet<String> sorterSet = new TreeSet<>();
        for (int i=0; i<allFields.length; i++) {
            sorterSet.add(fm.getHeaderName(allFields[i])+"|"+allFields[i]);
        }
        
        Iterator<String> sortedPairs = sorterSet.iterator();
        while (sortedPairs.hasNext()) {
            String pairHeaderID = sortedPairs.next();
            int separator = pairHeaderID.indexOf('|');
            String field = pairHeaderID.substring(separator+1);
            String name = fm.getHeaderName(field);
            String dctag = fm.getDicomTag(field);
            String userFld = fm.getCustomField(field);
            String value = null;
            // A field whose DICOM tag has at least nine characters maps to those first nine
            // characters in parentheses. Otherwise a custom field maps to USER(<field>) and its
            // name gets ' [USER]'. Fields with neither are left out, and a repeated name
            // overwrites the earlier entry.
            if(dctag != null && !"".equals(dctag) && dctag.length() >= 9) {
                value = "("+dctag.substring(0,9)+")";
            }
            else if(userFld != null && !"".equals(userFld)){
                value = "USER("+userFld+")";
                name = name + " [USER]";
            }
            if (value != null) {
                dcrTags.put(name, value);
            }
        }
        return dcrTags;
    }
        
     /**
     * @return A list of valid TARGETS that you can forward to, based on the list owner's forward targets.
     */
    public static List<String> getActionTargets(String listOwner) {
        // A database-only self device lists only type 'V' targets. Other servers list everything
        // except type 'W', and type 'D' targets only when they offer StrP. A failure to read the
        // self device is logged and treated as not database-only.
        boolean isWLServer  = false;
        try { 
        	isWLServer  = DotcomConfig.selfDevice().isDbOnly();
        }catch (IMException e){
        	Helper.EXCEPTIONLOG(e);
        }

    	Set<String> validTargets  = MelviLorToolbox.getForwardTargets(listOwner);
    	String query;
    	LinkedList<String> targets = new LinkedList<>();
        query =  "SELECT distinct ID FROM "+IMEnvBase.getEnv("TARGETTBL")+" left join "+IMEnvBase.getEnv("DEVSERVTBL")+" ON ID=DEVICE WHERE "+
         (isWLServer ? "TYPE='V'" :
        	"TYPE<>'W' AND (TYPE<>'D' OR SERVICE='StrP')")+
        " order by ID";
        try (
              SmartPreparedStatement sps1 = EPDBConnector.getCachedSps(query);
              ResultSet rs = sps1.executeQuery()) {
        	String dbID;
        	while (rs.next()) {
        		dbID=rs.getString("ID");
        		// The @system owner gets every row. Other owners need the id in their forward
        		// targets or the ALLDEVS entry. Any error is logged, and whatever was collected so
        		// far is returned.
        		if ("@system".equals(listOwner) || validTargets.contains(dbID) || validTargets.contains(EPTypeSharedfw.ALLDEVS)) {
        			targets.add(dbID);
        		}
        	}
        } catch (Throwable t) {
        	Helper.EXCEPTIONLOG(t);
        }
        return targets;	
    }
    
      /**
     * @return A list of valid TARGETS that you can forward to, based on the users' forward targets.
     * @throws SQLException 
     */
    public static List<String> getForwardTargets(String... users) throws SQLException {
    	// Starts from all type 'D' targets offering StrP and removes the configured ExternalStore.
    	// It then keeps only the targets allowed for each user that is not @system and lacks
    	// ALLDEVS. For example, {A,B,C} with users allowing {A,B}, ALLDEVS and {B} gives {B}. With
    	// no users, the list is not filtered.
    	List<String> forwardTargets= new LinkedList<>();
    	String query;
    	query= "SELECT distinct ID, TYPE FROM "+IMEnvBase.getEnv("TARGETTBL")+" left join "+IMEnvBase.getEnv("DEVSERVTBL")+" ON ID=DEVICE "+
    			    "WHERE TYPE='D' AND SERVICE='StrP' order by ID";

        try (
              SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
              ResultSet rs = sps.executeQuery()
        ) {
            while (rs.next()) {
                forwardTargets.add(rs.getString("ID"));
            }
        } catch (SQLException sqlEx) {
            Helper.ERRORLOG("SQL Exception was caught while checking target devices: " + Helper.throwable2String(sqlEx));
            // SQL errors are logged and then rethrown to the caller, unlike getActionTargets,
            // which only logs them.
            throw sqlEx;
        }

        // Do not return ExternalStore as a forward device
        String externalStore = IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "ExternalStore");
        if(externalStore != null)
        	forwardTargets.remove(externalStore);

    	for (String user: users) {
    		if (!user.equals("@system")) {
	        	Set<String> userFwdTargets = MelviLorToolbox.getForwardTargets(user);
	        	if (!userFwdTargets.contains(EPTypeSharedfw.ALLDEVS)) {
	        		forwardTargets.retainAll(userFwdTargets);
	        	}
    		}
        }
        return forwardTargets;  
                 
    }           


    /**
     * Uses the first target with this id. It returns 0 both when no target exists and after an SQL
     * error, which is only logged.
     */
    public static int getRelpriOutbound(String deviceid) {
    	try {
    	   List<TargetEntity> entities = targetManager.getEntitiesByField(TargetEntityEnum.id, deviceid);
    	   Iterator<TargetEntity> iterator = entities.iterator();
    	   if (!iterator.hasNext())
    	       return 0;
    	    final TargetEntity ent = iterator.next();
    	    return ent.getRelpriOutbound();
    	} catch (SQLException e) {
    		Helper.defaultCatch(e);
    	}
    	return 0;
    }
    
}

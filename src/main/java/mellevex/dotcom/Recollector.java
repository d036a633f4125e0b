/*
 * Gathers the dotcom device configuration from the servers, turns each reported RMI device into a
 * local Device, saves the result to the dotcom config file and can pass it on to other servers.
 * reCollect drives this: runCollect fetches the per-server results, fromRMIDevice converts each
 * device, the file is written through a temp file after a backup, and proliferateConfig runs last.
 * guiRecollect and backendRecollect wrap reCollect and turn the recorded problems into a log entry
 * or a UserlandException. collectDotcomInfo is the static counterpart that describes this server's
 * own settings, version and interfaces as a DotcomResult. The problems list is created once per
 * instance and never cleared, so a second call on the same instance also sees earlier problems.
 */
package mellevex.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ExceptionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.rmisubstitute.call.datacollector.DotcomConfigCollector;
import com.calretro.rmisubstitute.call.proliferate.ProliferateDotcomConfig;
import com.calretro.rmisubstitute.param.dotcom.DotcomResult;
import com.calretro.rmisubstitute.param.dotcom.Problem;
import com.calretro.rmisubstitute.param.dotcom.RmiBackupSourceDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiBackupTargetDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiDotcomDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiExternalEradDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiMediaCreatorDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiMediaPacsDevice;

import mellevex.dotcom.recollect.DeviceInfoException;
import mellevex.dotcom.recollect.MetaInfo;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Recollector {

    /**
     * Static so the static methods fromRMIDevice and collectDotcomInfo can log as well.
     */
    static Logger logger = LogManager.getLogger(Recollector.class);
    /**
     * Source name given to every event that guiRecollect and logMessage send.
     */
    static String LOG_IDENTIFICATION = "DotcomConfig";
    
    /**
     * Supplies the RMI context for collecting and proliferating, and the user and session ids for
     * every event.
     */
    Session session;
    boolean proliferate;
    /**
     * Collects every problem found during a run; guiRecollect derives the GUI severity from it.
     */
    List<Problem> problems;

    /**
     * Defaults to proliferating after a successful save.
     */
    public Recollector(Session session) {
        this(session, true);
    }

    public Recollector(Session session, boolean proliferate) {
        this.session = session;
        this.proliferate = proliferate;
        this.problems = new LinkedList<Problem>();
    }
    
    /**
     * Runs the collector through an RMI context built from the session and returns the map of
     * results keyed by reporting server. In each of four cases it records an ERROR problem
     * attributed to this server and returns null: the call throws, the map is null, this server's
     * entry is missing, or that entry is not good.
     */
    private HashMap<String,DotcomResult> runCollect(MetaInfo meta) {
        DotcomConfigCollector collector = new DotcomConfigCollector();
        HashMap<String,DotcomResult> result = null;
        try {
            result = collector.run(RMISubstitute.createContext(session));
        } catch (Exception e) {
            logger.catching(e);
            problems.add( new Problem(meta.getSelfId(), meta.getSelfId(), Problem.Severity.ERROR, "Recollecting dotcom configuration failed") );
            return null;
        }
        if ( result==null ) {
            problems.add( new Problem(meta.getSelfId(), meta.getSelfId(), Problem.Severity.ERROR, "Recollecting dotcom configuration returned null") );
            return null;
        }
        // The initiating server must be present and good; otherwise the whole collection is
        // rejected, even if other servers answered.
        DotcomResult selfResult = result.get( meta.getSelfId() );
        if ( selfResult==null ) {
            problems.add( new Problem(meta.getSelfId(), meta.getSelfId(), Problem.Severity.ERROR, "Initiating device is missing from collected dotcom configuration") );
            return null;
        }
        if ( !selfResult.isGood() ) {
            problems.add( new Problem(meta.getSelfId(), meta.getSelfId(), Problem.Severity.ERROR, "Initiating device is missing from collected dotcom configuration (2)") );
            return null;
        }
        return result;
    }


    /**
     * Copies an existing file into TMP/backup as name.yyyyMMdd_HHmmss.bck, using the file's
     * last-modified time. Copy failures are ignored, so saving goes on without a backup.
     */
    private void backup(File f) {
        // On the first save there is no file yet and nothing to back up.
        if ( !f.exists() )
            return;
        try {
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format( new Date( f.lastModified() ) );
            Path dir = Paths.get( IMEnvBase.getEnv("TMP") ).resolve("backup");
            // createDirectory throws when the directory already exists; ignoring that lets later
            // backups reuse it.
            try {
                Files.createDirectory(dir);
            } catch ( Throwable t ) {
            }
            Path ff = dir.resolve( f.getName()+"."+timestamp+".bck" );
            // REPLACE_EXISTING means two backups whose files were last modified in the same second
            // share a name, and the later one replaces the earlier.
            Files.copy( f.toPath(), ff, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        } catch ( IOException e ) {

        }
    }


    /**
     * Returns false only when collection or saving fails; per-device problems are recorded but
     * still return true.
     */
    private boolean reCollect() {
        logger.debug("Recollect dotcom configuration");
        MetaInfo meta = new MetaInfo();
        // onStart and onEnd bracket the collection in the meta info whose header goes into the
        // saved file; onEnd is reached only when collection succeeded.
        meta.onStart();

        HashMap<String,DotcomResult> result = runCollect( meta );
        if ( null==result )
            return false;

        meta.onEnd();

        DotcomConfig config = new DotcomConfig();
        for ( Map.Entry<String, DotcomResult> e: result.entrySet() ) {
            logger.info("Results collected from " + e.getKey() );
            // A server's messages are kept even when its result is not good and its devices are
            // skipped.
            problems.addAll( e.getValue().getMessages() );
            if ( !e.getValue().isGood() ) {
                logger.info("device map is null");
                continue;
            }
            
            // Each device is converted on its own: DotcomDevice entries count as servers and all
            // others as devices. A conversion failure becomes an ERROR attributed to the reporting
            // server, and the loop continues with the next device.
            for ( Map.Entry<String,RmiDevice> m: e.getValue().getMap().entrySet() ) {            
                    logger.info("Device: "+m.getKey()+": "+m.getValue().getId() + " / " + m.getValue().getClass().getName() );
                    try {
                        Device device = fromRMIDevice( m.getValue() );
                        config.addDevice( device );
                        if ( device instanceof DotcomDevice ) {
                            meta.incrementServers();
                        } else {
                            meta.incrementDevices();
                        }
                    } catch ( DeviceInfoException ee ) {
                        logger.catching( ee );
                        problems.add( new Problem(meta.getSelfId(), e.getKey(), Problem.Severity.ERROR, ee.getMessage() ) );
                    }
                }
            
        }

        meta.addProblems(problems);

        logger.debug("Saving dotcom configuration");
        
        DCRoot dcRoot = new DCRoot("DotcomConfig");
        config.dcSerialize(dcRoot);

        // The temp name joins the current millis with a counter so that writers do not collide.
        // The full config is written there first, so a failed save leaves the existing file
        // untouched.
        File tmp = new File( IMEnvBase.getEnv("CONF")+ "/.dotcom.jcfg_" + System.currentTimeMillis()+"_"+Helper.getCounter());
        File f = new File( DotcomConfig.DOTCOM_CONFIG_FILE );
        try {
            dcRoot.save( tmp, meta.getHeader() );
            // The backup is taken after the new content is safely written and before the rename
            // replaces the old file.
            backup(f);
            tmp.renameTo(f);
        } catch ( IOException e) {
            logger.catching(e);
            problems.add( new Problem(meta.getSelfId(), meta.getSelfId(), Problem.Severity.ERROR, "Saving dotcom configuration failed" ) );
            return false;
        } finally {
            if ( tmp.exists() )
                tmp.delete();
        }

        // Proliferation happens only after a successful save.
        if ( proliferate ) {
            proliferateConfig();
        }

        logger.debug("Recollecting dotcom configuration completed");
        return true;
    }

    /**
     * Dispatches on the exact simple class name. A plain RmiDevice becomes a base Device, and any
     * other name, including a subclass with its own name, throws DeviceInfoException.
     */
    static Device fromRMIDevice( RmiDevice d ) throws DeviceInfoException {
        switch ( d.getClass().getSimpleName() ) {
            case "RmiBackupSourceDevice":
                return new BackupSourceDevice( (RmiBackupSourceDevice)d );
            case "RmiBackupTargetDevice":
                return new BackupTargetDevice( (RmiBackupTargetDevice)d );
            case "RmiDotcomDevice":
                return new DotcomDevice( (RmiDotcomDevice)d );
            case "RmiExternalEradDevice":
                return new ExternalEradDevice( (RmiExternalEradDevice)d );
            case "RmiMediaCreatorDevice":
                return new MediaCreatorDevice( (RmiMediaCreatorDevice)d );
            case "RmiMediaPacsDevice":
                return new MediaPacsDevice( (RmiMediaPacsDevice)d );
            case "RmiDevice":
                return new Device(d);
            default:
                logger.error("Unrecognized device " + d.getClass().getSimpleName() );
                throw new DeviceInfoException("Unrecognized device " + d.getClass().getSimpleName() );
        }
    }

    /**
     * Decides a severity for the outcome. It is ERROR if reCollect returned false or any problem
     * is an ERROR. It is also ERROR if reCollect threw before recording a problem. It is WARNING
     * if warnings are the only problems. With no severity it logs success and returns. Otherwise
     * every problem is logged, an exception event is sent and a UserlandException with that
     * severity is thrown.
     */
    public void guiRecollect()  throws UserlandException{
        UserlandException.Icon severity = null;
        String guiMessage = null;
        try {
            if ( !reCollect() ) {
                severity = UserlandException.Icon.ERROR;
                guiMessage = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_RECOLLECT_DOTCOM");
            }
        } catch ( Throwable th ) {
            logger.catching(th);
            if ( problems.isEmpty() ) {
                severity = UserlandException.Icon.ERROR;
                guiMessage = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_RECOLLECT_DOTCOM");
            }
        }
        if ( !problems.isEmpty() ) {
            // ERROR is final and stops further checks. WARNING is set only while nothing is set
            // yet, so for [WARNING, ERROR] the result moves from WARNING to ERROR. Problems of any
            // other severity change nothing.
            for ( Problem m: problems ) {
                if ( severity==UserlandException.Icon.ERROR )
                    continue;
                if ( m.getSeverity()==Problem.Severity.ERROR ) {
                    severity = UserlandException.Icon.ERROR;
                    guiMessage = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_RECOLLECT_DOTCOM");
                } else if ( m.getSeverity()==Problem.Severity.WARNING && severity==null ) {
                    severity = UserlandException.Icon.WARNING;
                    guiMessage = LocalizedMessage.getSimpleMessage("MELVILOR_DICOM_RECOLLECT_DOTCOM_WARNING");
                }
            }
        }
        if ( severity==null ) {
            LogToFileEvent ev = new LogToFileEvent(LOG_IDENTIFICATION, EventType.RECOLLECT_DOTCOM_INFO, session.getUser().getUserId(), session.getSessionId());
            ev.setInformation("Dotcom config recollection succeeded");
            LogToolbox.sendEvent(ev);
            return;
        }
        // Every problem, with its nested causes, reaches the log before the exception is thrown.
        problems.forEach( (m) -> {
            logMessage(session, m);
        } );
        // A warning outcome gets an extra info entry in addition to the exception event.
        if ( severity==UserlandException.Icon.WARNING ) {
            LogToFileEvent ev = new LogToFileEvent(LOG_IDENTIFICATION, EventType.RECOLLECT_DOTCOM_INFO, session.getUser().getUserId(), session.getSessionId());
            ev.setInformation("Dotcom config recollection completed with warning(s)");
            LogToolbox.sendEvent(ev);
        }
        UserlandException ex = new UserlandException(guiMessage);
        ex.setSeverity(severity);
        ExceptionEvent ev = ExceptionEvent.createExceptionEvent(LOG_IDENTIFICATION, session.getUser().getUserId(), session.getSessionId(), ex);
        ev.setInformation(guiMessage);
        LogToolbox.sendEvent(ev);
        throw ex;     
    }
    
    /**
     * Logs causes first, recursively and depth-first, then the problem itself. WARNING maps to
     * WARNING priority and every other severity maps to ERROR. The text is prefixed with the
     * reporting device.
     */
    static void logMessage( Session session, Problem msg ) {
        
        if ( msg.getCause()!=null ) {
            msg.getCause().forEach( m -> logMessage(session, m) );
        }
        LogPriorities priority = msg.getSeverity()==Problem.Severity.WARNING ? LogPriorities.WARNING : LogPriorities.ERROR;
        LogToFileEvent ev = new LogToFileEvent(LOG_IDENTIFICATION, EventType.RECOLLECT_DOTCOM_INFO, priority, EventType.RECOLLECT_DOTCOM_INFO.getLevel(), session.getUser().getUserId(), session.getSessionId() );
        ev.setInformation(msg.getReportingDevice() + ": " + msg.getMessage() );
        LogToolbox.sendEvent( ev );
    }

    /**
     * Same as guiRecollect, but a failure is also broadcast to the admins before it is rethrown;
     * success sends nothing.
     */
    public void backendRecollect() throws UserlandException {
        try {
            guiRecollect();
        } catch ( UserlandException e ) {
            (ServiceContainer.getUserManager()).sendBroadcastToAdmins( session, "DotcomRecollect", e.getMessage(), true);
            throw e;
        }
    }

    /**
     * Builds this server's RmiDotcomDevice from local settings files, version parts and device
     * interfaces and wraps it in a DotcomResult. It returns a failed result if there is no self id
     * or reading interfaces hits an SQLException; who is only logged.
     */
    public static DotcomResult collectDotcomInfo(String who)
    {
        logger.debug("collectDotcomInfo("+who+")");
        
        DotcomResult info = new DotcomResult();

        String selfId = DotcomConfig.staticReadSelfID();
        if (selfId == null) { 
            logger.error("Self ID is not configured");
            // Without a self id there is no device to report, so the failure carries null ids.
            info.fail(null,null,"Self ID is not configured for a device");
            return info;
        }

        //First, Get General Data
        RmiDotcomDevice device = new RmiDotcomDevice(selfId);

        // Each settings set is attached only if reading it produced properties; a missing or empty
        // file leaves that setting unset.
        IMProperties archiveSettings = new IMProperties();
        archiveSettings.recRead(IMEnvBase.getEnv("ARCHIVE_VAR")+"/archive.cfg");
        if  ( !archiveSettings.isEmpty() )
            device.setArchiveSettings(archiveSettings);
        IMProperties limitSettings = new IMProperties();
        limitSettings.recRead(IMEnvBase.getEnv("CONF") + "/limit.conf");
        if  ( !limitSettings.isEmpty() )
            device.setLimitSettings(limitSettings);
        IMProperties processModeSettings = new IMProperties();
        processModeSettings.recRead(IMEnvBase.getEnv("CONF") + "/self.rec");
        if  ( !processModeSettings.isEmpty() )
            device.setProcessModeSettings(processModeSettings);
        IMProperties hl7ServerSettings = new IMProperties();
        hl7ServerSettings.recRead(IMEnvBase.getEnv("HL7_VAR")+"/server.cfg");
        if  ( !hl7ServerSettings.isEmpty() )
            device.setHL7ServerSettings(hl7ServerSettings);
        IMProperties dicomSettings = new IMProperties();
        dicomSettings.recRead(IMEnvBase.getEnv("DICOM_VAR")+"/pb-scp.cfg");

        // The SERVERIP and SERVERNAME environment values override the file's SERVERIP and HOST
        // entries. Because they are set before the emptiness check, DICOM settings are attached
        // whenever either variable is set, even if the file gave nothing.
        String ip = IMEnvBase.getEnv("SERVERIP");
        String hostName = IMEnvBase.getEnv("SERVERNAME");
        if (ip != null)
        {
            dicomSettings.setProperty("SERVERIP", ip);
        }
        if (hostName != null)
        {
            dicomSettings.setProperty("HOST", hostName);
        }	
        if ( !dicomSettings.isEmpty() )
            device.setDICOMSettings(dicomSettings);

        //Second, Get Version Info
        logger.debug("Add version to result");
        device.setVersionParts(DicomSrvToolbox.getVersionParts());

        //Third, Get Device Interfaces info
        logger.debug("Add device interfaces to result");
        
        // The iterator is closed by try-with-resources. An SQLException returns a failure before
        // the device is added, so a partial interface list is never reported.
        try ( Target.TargetIterator iterator = new Target.TargetIterator() ) {
            Target target;
            while ( iterator.hasNext() ) {
                target = iterator.next();
                iterator.check();

                String id = target.getId();
                DeviceType type = target.getType();

                // The flag is true for ERAD device types and for DICOM.
                DeviceInterface neoInterface = target.getDeviceInterface(EradDevice.ERAD_DEVICES.contains(type) || type == DeviceType.DICOM, id);

                device.addInterface(neoInterface.toRmiInterface(type));
            }
        } catch ( SQLException sqlEx ) {
            logger.catching(sqlEx);
            info.fail(selfId,selfId,"Collecting device interfaces at " + selfId + " failed");
            return info;
        }

        logger.debug("Add local device " + selfId + " to result");
        // The device is added only after every step above has succeeded.
        info.putDevice(device);

        logger.debug("collectDotcomInfo return");
        return info;
    }

    /**
     * Sends the saved configuration to the other servers through an RMI context built from this
     * session.
     */
    void proliferateConfig() {
        (new ProliferateDotcomConfig(false)).proliferateOnly( RMISubstitute.createContext(session) );
    }

}

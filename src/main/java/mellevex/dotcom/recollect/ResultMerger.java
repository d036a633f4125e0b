/*
 * Merges device results collected across connected devices, keyed by device id, into the single
 * result of the local device. merge() finds the local device's own entry and walks its interfaces.
 * Each connected device found there has its device, problems and reported neighbours folded into
 * the local result, and its entry is then removed from the shared results map. When a connected
 * device's result is missing, failed or malformed, stored configuration from DotcomConfig is used
 * instead, recursing through peers and external devices with a growing exclusion set. The private
 * process and fallback methods depend on selfId and selfInfo, which only merge() sets.
 */
package mellevex.dotcom.recollect;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.rmisubstitute.param.dotcom.DotcomResult;
import com.calretro.rmisubstitute.param.dotcom.Problem;
import com.calretro.rmisubstitute.param.dotcom.RmiBackupSourceDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiBackupTargetDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiDeviceInterface;
import com.calretro.rmisubstitute.param.dotcom.RmiDotcomDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiEradDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiExternalEradDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiMediaCreatorDevice;
import com.calretro.rmisubstitute.param.dotcom.RmiMediaPacsDevice;

import mellevex.dotcom.DeviceInterface;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.EradDevice;
import mellevex.dotcom.ExternalEradDevice;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResultMerger
{
    static Logger logger = LogManager.getLogger(ResultMerger.class);
    
    /**
     * Id of the device that asked for this collection; it may be null. A missing or failed result
     * under this id is tolerated by getDeviceInfo, but a good one is treated as an error.
     */
    String callerId;
    /**
     * Held by reference and changed in place. Merged entries are removed, and on a local failure
     * the whole map is replaced by one failed entry, so the caller sees the outcome in its own
     * map.
     */
    HashMap<String, DotcomResult> results;
    /**
     * Both stay null until merge() reads them. Every process and fallback method dereferences
     * selfInfo, so none may run before that.
     */
    String selfId;
    DeviceInformation selfInfo;
    /**
     * When false, backup and media devices and generic interface devices are not merged. Their
     * result entries are then left in the map.
     */
    boolean includeExtended;
    
    /**
     * No work happens here; merge() must be called to read the local id and combine the results.
     */
    public ResultMerger(String callerId, boolean includeExtended, HashMap<String, DotcomResult> results) {
        this.callerId = callerId;
        this.includeExtended = includeExtended;
        this.results = results;
        selfId = null;
        selfInfo = null;        
    }
    
    /**
     * Flow: log the input, resolve the local entry, dispatch each interface by type, then log what
     * is left. Interfaces are handled in list order. A device reported by an earlier neighbour can
     * therefore be replaced when its own interface is processed later, or kept, depending on which
     * put method each step uses.
     */
    public void merge() {
        logger.debug("============= BEFORE MERGE");
        for(Entry<String, DotcomResult> entry : results.entrySet()) {
            logger.info("DEVICE " + entry.getKey());
            logDotcomResult(entry.getValue(), entry.getKey());
        }
        logger.debug("============ MERGE");
        selfId = DotcomConfig.staticReadSelfID();
        // Without a usable local entry nothing can be merged into, so the whole collection
        // collapses into one failed result.
        try {
            selfInfo = getDeviceInfo(selfId);
        } catch (DeviceInfoException e) {
            logger.catching(e);
            DotcomResult result = new DotcomResult();
            result.fail(selfId, selfId, "Collected result does not contain information on local device");
            // Messages from every collected result, including failed ones, are kept as problems so
            // the caller still sees why the devices failed.
            for(Entry<String, DotcomResult> entry : results.entrySet()) {
                result.addProblems(entry.getValue().getMessages());
            }
            // Cleared before the put, so the failed local result is the only entry the caller gets
            // back.
            results.clear();
            results.put(selfId, result);
            return;
        }
        //self is now set to the initial result collected from this
        logDotcomResult(selfInfo.getResult(), "self [" + selfId + "]");
        // Cast inside getDeviceInfo, so it is known to be an RmiDotcomDevice. The links recorded
        // by the process methods (child, parent, backup, media) are set on this object.
        RmiDotcomDevice selfDevice = selfInfo.getDevice();
        //process directly connected devices
        if(selfDevice.getInterfaces() != null) {
            for(RmiDeviceInterface iface : selfDevice.getInterfaces()) {
                DeviceType deviceType = DeviceType.getByCodeStr(iface.getDeviceType());
                // Each process method records the link, then either merges the neighbour's result
                // or falls back to stored config. In both cases the neighbour's entry ends up
                // removed from results, except when the neighbour is the caller.
                switch(deviceType) {
                    case CHILD:
                        processChildResult(iface.getId());
                        break;
                    case PARENT:
                        processParentResult(iface.getId());
                        break;
                    case BACKUP_SOURCE:
                        processBackupSourceResult(iface.getId());
                        break;
                    case BACKUP_TARGET:
                        processBackupTargetResult(iface.getId());
                        break;
                    case MEDIA_CREATOR:
                        processMediaCreatorResult(iface.getId());
                        break;
                    case MEDIA_PACS:
                        processMediaPacsResult(iface.getId());
                        break;
                    case WEB_SERVICE:
                    case DICOM:
                    case VIEWER:
                    case UNKNOWN:
                        logger.debug("    " + iface.getId() + " | " + iface.getDevice() + " | " + iface.getHost() + " | " + iface.getDeviceType());
                        //other devices (direct external) - add if option includeExtended is set
                        if(includeExtended) {
                            boolean isNew = selfInfo.getResult().putDeviceIfAbsent(new RmiDevice(iface.getId()));
                            if(isNew) {
                                logger.debug("Adding generic device " + iface.getId());
                            } else {
                                logger.debug("Device " + iface.getId() + " already exists");
                            } 
                        } else {
                            logger.debug("Skipping generic device (exclude extended) " + iface.getId());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        logger.debug("============= AFTER MERGE");
        if(selfInfo.getResult().getMap() != null) {
            for(Entry<String, RmiDevice> entry : selfInfo.getResult().getMap().entrySet()) {
                RmiDevice dev = entry.getValue();
                logger.debug("[" + entry.getKey() + "] : " + dev.getClass().getName());
                if(dev instanceof RmiDotcomDevice)
                    logDotcomDevice((RmiDotcomDevice)dev);
            }
        } else {
            logger.debug("Self device map is null");
        }        
        // Any entry other than the local one was never consumed. Examples are the caller's own
        // missing-or-failed entry, devices no interface points at, and extended devices skipped
        // because includeExtended is false.
        for(Entry<String, DotcomResult> entry : results.entrySet()) {
            if(selfId.equals(entry.getKey())) {                
                logger.info("Local device " + selfId + " after merge:");
                logDotcomResult(entry.getValue(), entry.getKey());
            } else {
                logger.info("Unexpected results remained from " + entry.getKey());
                logDotcomResult(entry.getValue(), entry.getKey());
            }
        }
    }
    
    /**
     * Copies the devices a child or parent reported into the local result. Example: a child "C"
     * reports self, C, dotcom X, external erad Y and plain Z. Self and C are skipped, X replaces
     * any entry, Y is dropped, and Z is added only if its id is absent.
     */
    private void moveBasicConnectedDevices(String deviceId,DotcomResult deviceResult)
    {
         //piggyback on the results collected during the process of confirming
         //other dotcom devices - we can copy them to avoid some over-recollections
         logger.debug("Move devices connected to " + deviceId);
         // getMap() cannot be null here: getDeviceInfo already called get on this same map before
         // the result reached this method.
         for(Entry<String, RmiDevice> entry : deviceResult.getMap().entrySet()) {
             RmiDevice dev = entry.getValue();
             // Putting these would replace entries already set: the local device itself, and the
             // neighbour that the calling process method has just put.
             if(selfId.equals(entry.getKey()) || deviceId.equals(entry.getKey())) {
                //skip self and the connected device itself
                logger.debug("Skip moving device " + entry.getKey());
                continue;
             } 
             if(dev instanceof RmiDotcomDevice) {
                 //always replace dotcom device
                 logger.debug("Moving dotcom device " + entry.getKey());
                 selfInfo.getResult().putDevice(dev);
                 continue;
             }
             else if(dev instanceof RmiExternalEradDevice) {
                 //don't move external erad devices
                 logger.debug("Skip moving external erad device " + entry.getKey());
                 continue;
             } else if(dev instanceof RmiEradDevice) {
                 //replace external device with extended device
                 logger.debug("Moving extended dotcom device " + entry.getKey());
                 selfInfo.getResult().putDevice(dev);
                 continue;
             } else {
                 //other devices (direct external) - add if absent
                 boolean isNew = selfInfo.getResult().putDeviceIfAbsent(dev);
                 if(isNew) {
                    logger.debug("Moving regular device " + entry.getKey());
                 } else {
                    logger.debug("Skipping regular device " + entry.getKey() + "; already exists");
                 }
             }
         }
    }
    
    /**
     * Copies devices reported by a backup or media neighbour. Dotcom devices seen from there are
     * stored wrapped as RmiExternalEradDevice, other erad devices are dropped, and plain devices
     * are added only if absent.
     */
    private void moveExternalConnectedDevices(String deviceId, DotcomResult deviceResult)        
    {
         //piggyback on the results collected during the process of confirming
         //other dotcom devices - we can copy them to avoid some over-recollections
         logger.debug("Move devices connected to " + deviceId + " [extended]");
         for(Entry<String, RmiDevice> entry : deviceResult.getMap().entrySet()) {
             RmiDevice dev = entry.getValue();
             if(selfId.equals(entry.getKey()) || deviceId.equals(entry.getKey())) {
                //skip self and the connected device itself
                logger.debug("Skip moving device " + entry.getKey());
                continue;
             } 
             if(dev instanceof RmiDotcomDevice) {
                 //move dotcom device as an external device,
                 //but only if it's not already present as an extended dotcom device
                 RmiDevice oldDevice = selfInfo.getResult().getMap().get(entry.getKey());
                 // Example: if a child step already stored dotcom device D as an RmiDotcomDevice,
                 // a backup target reporting D keeps that entry. If D was absent, plain, or
                 // already external, a fresh external wrapper replaces it.
                 if(oldDevice != null && 
                    oldDevice instanceof RmiEradDevice && 
                    !(oldDevice instanceof RmiExternalEradDevice) 
                   ) {
                     logger.debug("Device " + entry.getKey() + " already exists as " + oldDevice.getClass().getSimpleName() + "; keeping it");
                 } else {
                     logger.debug("Moving dotcom device as external device " + entry.getKey());
                     selfInfo.getResult().putDevice(new RmiExternalEradDevice((RmiDotcomDevice)dev));
                 }
                 continue;
             }
             else if(dev instanceof RmiEradDevice) {
                 //don't move the extended external device
                 logger.debug("Skip moving external erad device " + entry.getKey());
                 continue;
             } else {
                 if(includeExtended) {
                    //other devices (direct external) - add if absent
                    boolean isNew = selfInfo.getResult().putDeviceIfAbsent(dev);
                    if(isNew) {
                       logger.debug("Moving regular device " + entry.getKey());
                    } else {
                       logger.debug("Skipping regular device " + entry.getKey() + "; already exists");
                    }
                 } else {
                     logger.debug("Skipping generic device (exclude extended) " + entry.getKey());
                 }
             }
         }
    }
    
    /**
     * The child id is linked on the local device before the lookup, so the link survives both the
     * fallback and the caller skip. The child device then replaces any entry under its id,
     * including one moved in from an earlier neighbour.
     */
    private void processChildResult(String childId) {
        logger.debug("Processing child result " + childId);
        selfInfo.getDevice().addChild(childId);
        DeviceInformation childInfo = null;
        try {
            childInfo = getDeviceInfo(childId);
        }
        catch(DeviceInfoException e) {
            logger.catching(e);
            addPreviousConfig(childId);
            return;
        }
        // Null only when childId is the caller and the caller's result is missing or not good. In
        // that case nothing is merged and there is no entry to remove.
        if(childInfo == null) {
            //the device is the caller - ignore
            return; 
        }
        logger.debug("Adding Child " + childId + " to the device list");
        selfInfo.getResult().putDevice(childInfo.getDevice());
        selfInfo.getResult().addProblems(childInfo.getResult().getMessages());
        //move directly connected devices's config
        moveBasicConnectedDevices(childId, childInfo.getResult());
        //remove child from result
        results.remove(childId);
    }
    
    /**
     * Mirrors processChildResult, with a parent link instead of a child and the same basic move
     * rules for the devices the parent reported.
     */
    private void processParentResult(String parentId) {
        logger.debug("Processing parent result " + parentId);
        selfInfo.getDevice().setParent(parentId);
        DeviceInformation parentInfo = null;
        try {
            parentInfo = getDeviceInfo(parentId);
        }
        catch(DeviceInfoException e) {
            logger.catching(e);
            addPreviousConfig(parentId);
            return;
        }
        if(parentInfo == null) {
            //the device is the caller - ignore
            return; 
        }
        logger.debug("Adding Parent " + parentId + " to the device list");
        selfInfo.getResult().putDevice(parentInfo.getDevice());
        selfInfo.getResult().addProblems(parentInfo.getResult().getMessages());
        //move directly connected devices's config
        moveBasicConnectedDevices(parentId, parentInfo.getResult());
        //remove parent from result
        results.remove(parentId);
    }
    
    private void processBackupSourceResult(String backupSourceId) {
        // The check comes before the link is recorded. With includeExtended false the local device
        // gets no backup source and the entry stays in results, reported later as unexpected.
        if(!this.includeExtended) {
            logger.debug("Skip extended (backup source) device " + backupSourceId);
            return;
        }
        logger.debug("Processing backup source result " + backupSourceId);
        selfInfo.getDevice().setBackupSource(backupSourceId);
        DeviceInformation backupSourceInfo = null;
        try {
            backupSourceInfo = getDeviceInfo(backupSourceId);
        }
        catch(DeviceInfoException e) {
            logger.catching(e);
            addPreviousConfig(backupSourceId);
            return;
        }
        if(backupSourceInfo == null) {
            //the device is the caller - ignore
            return; 
        }
        logger.debug("Adding Backup Source " + backupSourceId + " to the devices list");
        // Wrapped so the stored entry carries its backup-source role. The external move rules then
        // keep this neighbour's view from replacing the local device's own dotcom entries.
        selfInfo.getResult().putDevice(new RmiBackupSourceDevice(backupSourceInfo.getDevice()));
        selfInfo.getResult().addProblems(backupSourceInfo.getResult().getMessages());
        //move external directly connected devices's config
        moveExternalConnectedDevices(backupSourceId, backupSourceInfo.getResult());
        //remove backup source from result
        results.remove(backupSourceId);
    }
    
    /**
     * Same steps as processBackupSourceResult, but records a backup target and stores the device
     * wrapped as RmiBackupTargetDevice.
     */
    private void processBackupTargetResult(String backupTargetId) {
        if(!this.includeExtended) {
            logger.debug("Skip extended (backup target) device " + backupTargetId);
            return;
        }
        logger.debug("Processing backup target result " + backupTargetId);
        selfInfo.getDevice().setBackupTarget(backupTargetId);
        DeviceInformation backupTargetInfo = null;
        try {
            backupTargetInfo = getDeviceInfo(backupTargetId);
        }
        catch(DeviceInfoException e) {
            logger.catching(e);
            addPreviousConfig(backupTargetId);
            return;
        }
        if(backupTargetInfo == null) {
            //the device is the caller - ignore
            return; 
        }
        logger.debug("Adding Backup Target " + backupTargetId + " to the devices list");
        selfInfo.getResult().putDevice(new RmiBackupTargetDevice(backupTargetInfo.getDevice()));
        selfInfo.getResult().addProblems(backupTargetInfo.getResult().getMessages());
        //move external directly connected devices's config
        moveExternalConnectedDevices(backupTargetId, backupTargetInfo.getResult());
        //remove backup target from result
        results.remove(backupTargetId);
    }
    
    /**
     * Same steps as the backup methods; the link is added with addMediaCreator and the device is
     * stored wrapped as RmiMediaCreatorDevice.
     */
    private void processMediaCreatorResult(String mediaCreatorId) {
        if(!this.includeExtended) {
            logger.debug("Skip extended (media creator) device " + mediaCreatorId);
            return;
        }
        logger.debug("Processing media creator result " + mediaCreatorId);
        selfInfo.getDevice().addMediaCreator(mediaCreatorId);
        // Left without an initializer because every path either assigns it in the try or returns
        // from the catch.
        DeviceInformation mediaCreatorInfo;
        try {
            mediaCreatorInfo = getDeviceInfo(mediaCreatorId);
        }
        catch(DeviceInfoException e) {
            logger.catching(e);
            addPreviousConfig(mediaCreatorId);
            return;
        }
        if(mediaCreatorInfo == null) {
            //the device is the caller - ignore
            return; 
        }
        logger.debug("Adding Media Creator " + mediaCreatorId + " to the devices list [" + (mediaCreatorInfo.getDevice() == null ? "NULLDEVICE" : mediaCreatorInfo.getDevice().getId()) + "]");
        selfInfo.getResult().putDevice(new RmiMediaCreatorDevice(mediaCreatorInfo.getDevice()));
        selfInfo.getResult().addProblems(mediaCreatorInfo.getResult().getMessages());
        //move external directly connected devices's config
        moveExternalConnectedDevices(mediaCreatorId, mediaCreatorInfo.getResult());
        //remove Media creator from result
        results.remove(mediaCreatorId);
    }
    
    /**
     * Same steps as processMediaCreatorResult, for a media PACS link stored as RmiMediaPacsDevice.
     */
    private void processMediaPacsResult(String mediaPacsId) {
        if(!this.includeExtended) {
            logger.debug("Skip extended (media pacs) device " + mediaPacsId);
            return;
        }
        logger.debug("Processing Media Pacs result " + mediaPacsId);
        selfInfo.getDevice().addMediaPacs(mediaPacsId);
        DeviceInformation mediaPacsInfo;
        try {
            mediaPacsInfo = getDeviceInfo(mediaPacsId);
        }
        catch(DeviceInfoException e) {
            logger.catching(e);
            addPreviousConfig(mediaPacsId);
            return;
        }
        if(mediaPacsInfo == null) {
            //the device is the caller - ignore
            return; 
        }
        logger.debug("Adding Media PACS " + mediaPacsId + " to the devices list");
        selfInfo.getResult().putDevice(new RmiMediaPacsDevice(mediaPacsInfo.getDevice()));
        selfInfo.getResult().addProblems(mediaPacsInfo.getResult().getMessages());
        //move external directly connected devices's config
        moveExternalConnectedDevices(mediaPacsId, mediaPacsInfo.getResult());
        //remove Media PACS from result
        results.remove(mediaPacsId);
    }
    
    /**
     * Shared tail of the device dumps. It is called both for dotcom devices and for other erad
     * devices, since RmiDotcomDevice is accepted as an RmiEradDevice here.
     */
    private static void logCommonDevice(RmiEradDevice device)
    {
        logger.debug("  VersionParts:" + (device.getVersionParts() == null ? "<null>" : Arrays.toString(device.getVersionParts())));
        logger.debug("  ProcessMode Settings: " + device.getProcessModeSettings());
        logger.debug("  DICOM Settings: " + device.getDICOMSettings());
        logger.debug("  Limit Settings: " + device.getLimitSettings());
        logger.debug("  Archive Settings: " + device.getArchiveSettings());
        logger.debug("  HL7 Settings: " + device.getHL7ServerSettings());
        logger.debug("  Scheduler Settings: " + device.getSchedulerSettings());        
        // Null and empty interface lists are both logged as "No interfaces".
        if(device.getInterfaces() == null || device.getInterfaces().isEmpty())
            logger.debug("  No interfaces");
        else {
            logger.debug("  Interfaces");
            for(RmiDeviceInterface iface : device.getInterfaces()) {
                logger.debug("    " + iface.getId() + " | " + iface.getDevice() + " | " + iface.getHost() + " | " + iface.getDeviceType());
            }
        }
    }
    
    private static void logEradDevice(RmiEradDevice device)
    {
        logger.debug("[ERAD DEVICE " + device.getId() + " : " + device.getClass().getName() + "]");
        logCommonDevice(device);
    }
    
    private static void logDotcomDevice(RmiDotcomDevice device)
    {
        logger.debug("[DOTCOM DEVICE " + device.getId() + "]");
        logger.debug("  Parent:" + device.getParent());
        logger.debug("  Children:" + device.getChildren());
        logger.debug("  Backup Source:" + device.getBackupSource());
        logger.debug("  Backup Target:" + device.getBackupTarget());
        logger.debug("  Media Creator devices: " + device.getMediaCreatorDevices());
        logger.debug("  Media PACS devices: " + device.getMediaPacsDevices());
        logCommonDevice(device);
    }
    
    /**
     * Null or empty message lists and device maps are reported rather than dereferenced. The map
     * loop is skipped entirely when there is nothing in it.
     */
    private static void logDotcomResult(DotcomResult dotcomResult, String device) {
        logger.debug("Result collected from " + device);
        if(dotcomResult.getMessages() == null || dotcomResult.getMessages().isEmpty()) {
            logger.debug("No messages");
        } else {
            logger.debug("Messages: " + dotcomResult.getMessages().toString());
        }
        if(dotcomResult.getMap() == null || dotcomResult.getMap().isEmpty()) {
            logger.debug("No device map");
            return;
        }
        logger.debug("Devices:");
        for(Entry<String, RmiDevice> entry : dotcomResult.getMap().entrySet()) {
            RmiDevice dev = entry.getValue();
            logger.debug("[" + entry.getKey() + "] : " + dev.getClass().getName());
            // The dotcom check must come first, because an RmiDotcomDevice would also match the
            // RmiEradDevice branch and lose its link details. Plain devices get only their class
            // name.
            if(dev instanceof RmiDotcomDevice)
                logDotcomDevice((RmiDotcomDevice)dev);
            else if(dev instanceof RmiEradDevice)
                logEradDevice((RmiEradDevice)dev);
        }
    }
    
    /**
     * Returns null, a DeviceInformation, or throws. Example with callerId "A": if "A" is absent or
     * failed, the result is null. If a good "A" is present, it throws, and the process method
     * falls back and removes that entry. For any other id, a missing or failed result throws.
     */
    private DeviceInformation getDeviceInfo(String deviceId) throws DeviceInfoException
    {
        DotcomResult deviceResult = results.get(deviceId);
        if(deviceResult == null || !deviceResult.isGood()) {
            //missing or failed results from the caller are acceptable - skip it
            if(deviceId.equals(callerId)) return null;
            throw new DeviceInfoException("Dotcom info could not be recollected from " + deviceId);
        }
        if(deviceId.equals(callerId)) {
            //results from the caller must not be present
            throw new DeviceInfoException("Collected dotcom info already contains results from the caller " + deviceId);
        }
        // A result must list the device that produced it under its own id, because that entry
        // becomes the merged device.
        RmiDevice device = deviceResult.getMap().get(deviceId);
        if(device == null) 
            throw new DeviceInfoException("Dotcom information collected at " + deviceId + " does not contain the device itself");
        // An entry that is not an RmiDotcomDevice fails the cast here, and any failure from the
        // constructor ends up in the same place. Both surface as one invalid-information error.
        try
        {
            return new DeviceInformation(deviceId,deviceResult, (RmiDotcomDevice)device);
        } catch (Throwable e) {
            throw new DeviceInfoException("Dotcom information collected at " + deviceId + " contains invalid device information about the device itself");
        }
    }
    
    /**
     * Removes the unusable entry so it is not reported as left over, and keeps its messages as the
     * cause of a warning on the local result. The recursive fallback starts with the caller and
     * the local device excluded, so stored config never replaces their entries.
     */
    void addPreviousConfig(String deviceId) {
        logger.info("Fall back to previous configuration for " + deviceId);
        DotcomResult deviceResult = results.remove(deviceId);
        List<Problem> cause = null;
        if(deviceResult != null)
            cause = deviceResult.getMessages();
        selfInfo.getResult().warn(selfId, selfId, "Fall back to previous configuration for " + deviceId, cause);
        HashSet<String> except = new HashSet<String>();
        if(callerId != null) except.add(callerId);
        except.add(selfId);
        addPreviousConfig(deviceId, except);
    }
    
    /**
     * Each id is handled once: the exclusion set is shared across the whole recursion. A device
     * with no stored config marks the local result as failed, but the remaining devices are still
     * processed.
     */
    void addPreviousConfig(String deviceId, Collection<String> except) {
        if(except.contains(deviceId)) {
            logger.debug("Exclude " + deviceId + " from getting previous configuration");
            return;
        }
        logger.debug("Get previous configuration for " + deviceId);
        EradDevice device = DotcomConfig.getConfig().getEradDevice(deviceId);
        if(device == null) {
            logger.debug("No previous configuration for " + deviceId);
            selfInfo.getResult().fail(selfId, selfId, "No previous configuration for " + deviceId);
            return; 
        }
        logger.debug("Previous configuration for " + deviceId + " is " + device.getClass().getName());
        // An unconditional put, so stored config replaces whatever entry is already held under
        // this id.
        selfInfo.getResult().putDevice(device.toRmiDevice());
        // Added before recursing, so peers that list each other end the cycle. Example: A has peer
        // B and B has peer A; A is excluded first, so B's visit back to A returns immediately.
        except.add(deviceId);
        if(device instanceof DotcomDevice) {
            DotcomDevice dotcomDevice = (DotcomDevice)device;
            for(String d : dotcomDevice.getEradPeers())
                addPreviousConfig(d, except);
            if(includeExtended) {
                //also add generic network interfaces if available
                for(DeviceInterface iface : dotcomDevice.getInterfaces()) {
                    // Added only if absent, so entries taken from live results are not reduced to
                    // bare ids.
                    selfInfo.getResult().putDeviceIfAbsent(new RmiDevice(iface.getId()));
                }
            }
        } else {
            //add previous configs for interfaces that are external devices
            for(DeviceInterface iface : device.getInterfaces()) {
                EradDevice eradDevice = DotcomConfig.getConfig().getEradDevice(iface.getId());
                // Interfaces with no stored config, or whose config is not external, are skipped.
                if(eradDevice == null || !(eradDevice instanceof ExternalEradDevice)) continue;
                addPreviousExternalConfig((ExternalEradDevice)eradDevice, except);
            }
        }
    }
    
    /**
     * Adds the stored config of an external device, then follows its interfaces to further
     * external devices. Any id already excluded is skipped.
     */
    void addPreviousExternalConfig(ExternalEradDevice device, Collection<String> except) {
        if(except.contains(device.getId())) {
            logger.debug("Exclude external erad device " + device.getId() + " from getting previous configuration");
            return;
        }
        RmiDevice origDev = selfInfo.getResult().getMap().get(device.getId());
        // Any RmiEradDevice entry, which includes RmiDotcomDevice, blocks the stored copy. Only
        // absent ids or plain RmiDevice entries are replaced. A blocked id is not added to the
        // exclusion set.
        if(origDev != null && origDev instanceof RmiEradDevice) {
            //device exists as extended, skip overwriting it
            logger.debug("Skip external erad device " + device.getId() + "; already exists as " + origDev.getClass().getName());
            return;
        }
        selfInfo.getResult().putDevice(device.toRmiDevice());
        logger.debug("Adding previous configuration for external device " + device.getId());
        // Marked before following interfaces, so external devices that point at each other do not
        // recurse forever.
        except.add(device.getId());
        for(DeviceInterface iface : device.getInterfaces()) {
            EradDevice eradDevice = DotcomConfig.getConfig().getEradDevice(iface.getId());
            if(eradDevice == null || !(eradDevice instanceof ExternalEradDevice)) continue;
            addPreviousExternalConfig((ExternalEradDevice)eradDevice, except);
        }
    }
}

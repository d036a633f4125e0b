package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceSopClass;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceValidationElement;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomConfig;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.validation.ErrorList;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.RedirectToolbox;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.Format;
import java.util.HashSet;

/**
 * Base class for other Dicom device types.
 */
public abstract class DicomBase extends Device<DicomDevice> {

  protected DicomBase() {
  }

  /**
   * Hands the descriptor and the calling user's ids to Device, which keeps them for error
   * reporting and logging.
   */
  protected DicomBase(DicomDevice device, String userId, String sessionId) {
    super(device, userId, sessionId);
  }

  /**
   * @return true, if it needs to handle the QR filter file.
   */
  abstract boolean hasQRFilter();
  
  /**
   * @return true, if it needs to handle the local IPs file.
   */
  abstract boolean hasLocalIps();
  
  /* (non-Javadoc)
   * @see com.calretro.pacs.services.settings.service.devices.Device#newDevice(com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType)
   */
  @Override
  protected DicomDevice newDevice(DeviceType type){
    return new DicomDevice(type);
  }
  
  
  /* (non-Javadoc)
   * @see com.calretro.pacs.services.settings.service.devices.Device#setDeviceData(com.calretro.pacs.modules.gwt.descriptors.devices.Device, com.calretro.pacs.services.settings.service.entities.TargetEntity)
   */
  @Override
  protected void setDeviceData(DicomDevice device, TargetEntity ent) throws DeviceSettingException {
    // The base fields are filled first, so the DICOM-specific fields below are layered on a
    // descriptor that already carries its id and type.
    super.setDeviceData(device, ent);
    
    device.setAeTitle(ent.getAe());
    device.setRecvTo(ent.getRecvTo());
    device.setSendTo(ent.getSendTo());
    
    // The entity keeps each resource count as a string; strToInt turns it into the map entry for
    // its DicomResourceType, covering five types in all.
    device.getResources().put(DicomResourceType.RESOURCE_NO, 
        strToInt(ent.getResourceNo()));
    device.getResources().put(DicomResourceType.RESOURCE_DICOM, 
        strToInt(ent.getResourceDicom()));
    device.getResources().put(DicomResourceType.RESOURCE_HTTP, 
        strToInt(ent.getResourceHttp()));
    
    device.getResources().put(DicomResourceType.RESOURCE_REG, 
        strToInt(ent.getResourceReg()));
    device.getResources().put(DicomResourceType.RESOURCE_DBREG, 
        strToInt(ent.getResourceDbAsReg()));
    
    // Whatever collection getServicesFor returns is copied into a new HashSet, so duplicates
    // collapse and the device holds its own set.
    device.setServices(
        new HashSet<>(BaseServiceDeviceManager.getServicesFor(device.getId())));
    
    // The DICOM config and SOP classes are read by device id from DevicesToolbox, not from the
    // entity row.
    device.setDicomConf(DevicesToolbox.getDicomConfig(device.getId()));
    
    device.setSopClasses(DevicesToolbox.getDeviceSopClasses(device.getId()));
    
    // Mappings are looked up by AE title, so they depend on setAeTitle above having run; false
    // fetches the inbound mapping, true the outbound one.
    device.setDrcMapping(DicomToolbox.getMapping(device.getAeTitle(), false));
    device.setDrcMappingOut(DicomToolbox.getMapping(device.getAeTitle(), true));
    
    // Only subclasses whose hasQRFilter returns true load a query/retrieve filter.
    if(hasQRFilter()) device.setQRFilter(
        DicomSrvToolbox.getQRFilter(device.getId()));
    
    device.setRelpriInbound(ent.getRelpriInbound());
    device.setRelpriOutbound(ent.getRelpriOutbound());
    
    DevicesToolbox.addRedirConfigTo(device);
  }
  
  /* (non-Javadoc)
   * @see com.calretro.pacs.services.settings.service.devices.Device#setTargetData(com.calretro.pacs.services.settings.service.entities.TargetEntity)
   */
  @Override
  protected void setTargetData(TargetEntity ent) throws DeviceSettingException {
    super.setTargetData(ent);
    
    // The AE title is stored in sqlEncode form, the same form setChangedValues compares against.
    ent.setAe(Helper.sqlEncode(device.getAeTitle()));
    // A null timeout on the descriptor leaves the entity's current value in place instead of
    // clearing it.
    if (device.getRecvTo() != null) {
      ent.setRecvTo(device.getRecvTo());
    }
    if (device.getSendTo() != null) {
      ent.setSendTo(device.getSendTo());
    }
    
    // intToStr reverses the strToInt conversion done in setDeviceData, so the resource map goes
    // back into the entity's string columns.
    ent.setResourceNo(intToStr(device.getResources().get(DicomResourceType.RESOURCE_NO)));
    ent.setResourceDicom(intToStr(device.getResources().get(DicomResourceType.RESOURCE_DICOM)));
    ent.setResourceHttp(intToStr(device.getResources().get(DicomResourceType.RESOURCE_HTTP)));
    
    ent.setResourceReg(intToStr(device.getResources().get(DicomResourceType.RESOURCE_REG)));
    ent.setResourceDbAsReg(intToStr(device.getResources().get(DicomResourceType.RESOURCE_DBREG)));
    
    ent.setRelpriInbound(device.getRelpriInbound());
    ent.setRelpriOutbound(device.getRelpriOutbound());
  }
  
  /* (non-Javadoc)
   * @see com.calretro.pacs.services.settings.service.devices.Device#prepare()
   */
  @Override
  protected void prepare () throws SQLException, UserlandException {
    super.prepare();
    // For a new device origTarget is null, so oldAETitle stays "" and forces the AE checks below,
    // and oldHost stays null so any non-null hostname counts as changed.
    String oldAETitle = "", oldHost = null;
    if(origTarget != null) {
      oldAETitle = origTarget.getAe();
      oldHost = origTarget.getHostname();
    }
    String fieldDisplay = "AETitle";
    String parAET=device.getAeTitle();
    Helper.DEBUG("Old AETitle:"+oldAETitle+" new:"+parAET);
    // The AE checks run only for a new device or a changed title, so the device's AE title must be
    // non-null here; for example, old "CT1" with new "CT1" skips them, while old "CT1" with new
    // "CT2" runs them.
    if ("".equals(oldAETitle) || !parAET.equals(oldAETitle)) {
      try {
        // convert2AE checks the title format; a failure is rethrown as an AE format exception
        // carrying both the old and the new title.
        parAET=DeviceConfig.convert2AE(parAET, fieldDisplay, false);
      }
      catch(IMException imEx) {
        throw createAeFormatException(userId, sessionId, device.getId(),
          oldAETitle, parAET, imEx.getMessage(), fieldDisplay);
      }
      
      // The hostname must resolve to an IP, because duplicates are detected on the pair of IP and
      // AE title; an unresolvable host raises a localized userland error.
      String ip = DicomToolbox.getIPFor(device.getHostname());
      if (ip == null) {
        String messageToUser= LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_UNKNOWN_HOST")+" "+device.getHostname();
        throw LogToolbox.createUserlandError("DevicesToolbox", userId, sessionId, messageToUser, messageToUser);
      }
      
      // If another device already owns this IP and AE pair, its id goes into the exception, which
      // stops the save.
      String devIdTmp = DicomToolbox.getId4IpAe(ip, parAET);
      if (devIdTmp != null) {
        throw createAeExistsException(userId, sessionId, device.getId(),
          oldAETitle, parAET, devIdTmp, fieldDisplay);
      }
      // A new or renamed AE title queues a storescp restart and a recollect.
      toDo.add(ToDo.STORESCPRESTART);
      toDo.add(ToDo.RECOLLECTDOTCOM);
    }
    
    // A hostname change queues the same two actions even when the AE title is unchanged.
    String newHost = device.getHostname();
    if (newHost != null && !newHost.equals(oldHost)) {
      toDo.add(ToDo.STORESCPRESTART);
      toDo.add(ToDo.RECOLLECTDOTCOM);
    }
    
    // The else-if chain stops at the first resource that changed, checking in the order NO, DBREG,
    // DICOM, HTTP, REG, so at most one TASKDRESTART is added here.
    if(needTaskdRestart(origTarget == null ? 
        null : origTarget.getResourceNo(), DicomResourceType.RESOURCE_NO)) {
      toDo.add(ToDo.TASKDRESTART);
    } else if(needTaskdRestart(origTarget == null ? 
        null : origTarget.getResourceDbAsReg(), DicomResourceType.RESOURCE_DBREG)) {
      toDo.add(ToDo.TASKDRESTART);
    } else if(needTaskdRestart(origTarget == null ? 
        null : origTarget.getResourceDicom(), DicomResourceType.RESOURCE_DICOM)) {
      toDo.add(ToDo.TASKDRESTART);
    } else if(needTaskdRestart(origTarget == null ? 
        null : origTarget.getResourceHttp(), DicomResourceType.RESOURCE_HTTP)) {
      toDo.add(ToDo.TASKDRESTART);
    } else if (needTaskdRestart(origTarget == null ? 
        null : origTarget.getResourceReg(), DicomResourceType.RESOURCE_REG)) {
      toDo.add(ToDo.TASKDRESTART);
    }
  }
  
  
  /* (non-Javadoc)
   * @see com.calretro.pacs.services.settings.service.devices.Device#saveNonDbChanges()
   */
  @Override
  protected void saveNonDbChanges() throws DeviceSettingException,
      UserlandException {
    super.saveNonDbChanges();

    BaseServiceDeviceManager.saveServices(device, toDo, event);
    
    saveDeviceConfig();
    saveSopClassList();
    
    // The inbound mapping file is written first and the outbound one second; each call handles an
    // AE rename on its own file.
    saveMapping(false);
    saveMapping(true);
    
    // This step writes files only for CHILD, MEDIA_CREATOR and PARENT devices.
    saveLocalIPs();
  }
  
  /* (non-Javadoc)
   * @see com.calretro.pacs.services.settings.service.devices.Device#setChangedValues()
   */
  @Override
  protected void setChangedValues() throws UserlandException {
    // origTarget is dereferenced without a null check, so this must only run when an original row
    // exists.
    super.setChangedValues();
    
    // The new AE title is passed through sqlEncode so it compares against the encoded value stored
    // in the row.
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_AETITLE, 
        origTarget.getAe(), Helper.sqlEncode(device.getAeTitle()));

    // Timeouts and relative priorities pass through intToStr on both sides, so the comparison is
    // between strings.
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RECEIVETIMEOUT, 
        intToStr(origTarget.getRecvTo()), intToStr(device.getRecvTo()));
    
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_SENDTIMEOUT, 
        intToStr(origTarget.getSendTo()), intToStr(device.getSendTo()));
    
    // The old resource values are already strings in the entity; only the new side needs intToStr.
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCENUMBER, 
        origTarget.getResourceNo(),
        intToStr(device.getResources().get(DicomResourceType.RESOURCE_NO)));
    
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCEDICOM, 
        origTarget.getResourceDicom(), 
        intToStr(device.getResources().get(DicomResourceType.RESOURCE_DICOM)));
    
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCEHTTP, 
        origTarget.getResourceHttp(), 
        intToStr(device.getResources().get(DicomResourceType.RESOURCE_HTTP)));
    
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCEREG, 
        origTarget.getResourceReg(),
        intToStr(device.getResources().get(DicomResourceType.RESOURCE_REG)));
    
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCEDBASREG, 
        origTarget.getResourceDbAsReg(),
        intToStr(device.getResources().get(DicomResourceType.RESOURCE_DBREG)));
    
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RELPRIIN, 
        intToStr(origTarget.getRelpriInbound()), 
        intToStr(device.getRelpriInbound()));
    
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RELPRIOUT, 
        intToStr(origTarget.getRelpriOutbound()), 
        intToStr(device.getRelpriOutbound()));
  }
  
  
  /**
   * Checks if a taskd restart should be called.
   * @param oldval The old value.
   * @param restype The resource type ID.
   * @return true, if a taskd restart should be called.
   */
  private boolean needTaskdRestart(String oldval, Enum<DicomResourceType> restype) {
    // An empty string is treated as unset, so "" and null count as the same value.
    if (oldval != null && oldval.length() == 0) oldval = null;
    
    String newval = intToStr(device.getResources().get(restype));
    
    if (oldval == null && newval == null)  {
      return false;
    }
    
    // Worked cases: old null and new null gives false; old "" and new "4" gives true; old "4" and
    // new "4" gives false; old "4" and new null gives true, because equals(null) is false.
    return oldval == null || !oldval.equals(newval);
  }
  
  /**
   * Save the device configuration.
   */
  private void saveDeviceConfig() {
    // The same device id is loaded twice. oldConfig keeps the pre-edit values for the event log,
    // while cfgDev takes the setters and is the one saved; a true return from a setter is treated
    // as a change.
    DeviceConfig oldConfig=new DeviceConfig(device.getId(),true);
    DeviceConfig cfgDev=new DeviceConfig(device.getId(),true);
    
    DicomConfig dicomConf = device.getDicomConf();
    
    /* Take from device configuration and not from old config.
     * Same is done for the other settings.
     */
    String preferredTsSetting = dicomConf.getPreferredTS() == null
        ? null
        : dicomConf.getPreferredTS().getSetting();
    if(cfgDev.setPreferredTS(preferredTsSetting)) {
      toDo.add(ToDo.STORESCPRESTART);
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_TRANSFERSYNTAX, 
          oldConfig.getPreferredTS(), preferredTsSetting);
    }

    // Most changed settings queue STORESCPRESTART and log the old and new values.
    if(cfgDev.setStorescuFlags(dicomConf.getStorescuFlags())) {
      toDo.add(ToDo.STORESCPRESTART);
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_STORESCUFLAGS, 
          oldConfig.getStorescuFlags(), dicomConf.getStorescuFlags());
    }
    if(cfgDev.setCaseInsensitive(DeviceConfig.DcBool.toDcBool(dicomConf.getCaseInsensitive()))) {
      toDo.add(ToDo.STORESCPRESTART);
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_CASESENSITIVE,
          oldConfig.getCaseInsensitive().toBoolean(), 
          dicomConf.getCaseInsensitive());
    }
    if(cfgDev.setEmptyMatching(DeviceConfig.DcBool.toDcBool(dicomConf.getEmptyMatching()))) {
      toDo.add(ToDo.STORESCPRESTART);
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_EMPTYMATCHING, 
          oldConfig.getEmptyMatching().toBoolean(), 
          dicomConf.getEmptyMatching());
    }
    if(cfgDev.setRemovePrivateTags(DeviceConfig.DcBool.toDcBool(dicomConf.getRemovePrivateTags()))) {
      toDo.add(ToDo.STORESCPRESTART);
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_REMOVEPRIVATETAGS, 
          oldConfig.getRemovePrivateTags().toBoolean(), 
          dicomConf.getRemovePrivateTags());
    }
    // Integer settings go in through convertIntToConfint, so null becomes -256, and the old value
    // is turned back into an Integer with getIntfromConfInt for the log.
    if(cfgDev.setQueryRetrieveLimit(
        convertIntToConfint(dicomConf.getQueryRetrieveLimit()))) {
      toDo.add(ToDo.STORESCPRESTART);
      Integer oldConfValue = DevicesToolbox.getIntfromConfInt(oldConfig.getQueryRetrieveLimit());
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_QUERYRETRIEVELIMIT,
          oldConfValue, dicomConf.getQueryRetrieveLimit());
    }
    if(cfgDev.setSendTimeout(convertIntToConfint(dicomConf.getSendTimeout()))) {
      toDo.add(ToDo.STORESCPRESTART);
      Integer oldConfValue = DevicesToolbox.getIntfromConfInt(oldConfig.getSendTimeout());
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_SENDTIMEOUT,
          oldConfValue , dicomConf.getSendTimeout());
    }
    if(cfgDev.setReceiveTimeout(convertIntToConfint(dicomConf.getReceiveTimeout()))) {
      toDo.add(ToDo.STORESCPRESTART);
      Integer oldConfValue = DevicesToolbox.getIntfromConfInt(oldConfig.getReceiveTimeout());
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_RECEIVETIMEOUT,
          oldConfValue, dicomConf.getReceiveTimeout());
    }
    if(cfgDev.setConnectionTimeout(convertIntToConfint(dicomConf.getConnectionTimeout()))) {
      toDo.add(ToDo.STORESCPRESTART);
      Integer oldConfValue = DevicesToolbox.getIntfromConfInt(oldConfig.getConnectionTimeout());
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_CONNTIMEOUT,
          oldConfValue , dicomConf.getConnectionTimeout());
    }
    if(cfgDev.setWaitTimeout(convertIntToConfint(dicomConf.getWaitTimeout()))) {
      toDo.add(ToDo.STORESCPRESTART);
      Integer oldConfValue = DevicesToolbox.getIntfromConfInt(oldConfig.getWaitTimeout());
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_WAITTIMEOUT,
          oldConfValue , dicomConf.getWaitTimeout());
    }
    if(cfgDev.setSendingUpdates(DeviceConfig.DcBool.toDcBool(dicomConf.getSendingUpdates()))) {
      toDo.add(ToDo.STORESCPRESTART);
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_SENDUPDATES, 
          oldConfig.getSendingUpdates().toBoolean(),
          dicomConf.getSendingUpdates());
    }
    // The keep-alive setting queues TASKDRESTART instead of a storescp restart; the CD writer flag
    // below does the same.
    if(cfgDev.setKeepAliveBetweenStudies(
        DeviceConfig.DcBool.toDcBool(dicomConf.getKeepAliveBetweenStudies()))) {
      toDo.add(ToDo.TASKDRESTART);
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_HEARTBEAT, 
          oldConfig.getKeepAliveBetweenStudies().toBoolean(),
          dicomConf.getKeepAliveBetweenStudies());
    }
    
    // The boolean is mapped to a PropagateDeleteFlag value before being set.
    if(cfgDev.setPropagateDelete(
        DeviceConfig.PropagateDeleteFlag.getValueForBoolean(dicomConf.getPropagateDelete()))) {
      toDo.add(ToDo.STORESCPRESTART);
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_PROPAGATEDELETE, 
          oldConfig.getPropagateDelete().toBoolean(), dicomConf.getPropagateDelete());
    }
    
    // A null hard-edit value becomes a null setting; otherwise its toString form is stored.
    String hardEditSetting = dicomConf.getHardEdit() == null
        ? null
        : dicomConf.getHardEdit().toString();
    if(cfgDev.setHardEdit(hardEditSetting)) {
      toDo.add(ToDo.STORESCPRESTART);
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_HARDEDIT,
          oldConfig.getHardEdit(), hardEditSetting);
    }
    
    if ((cfgDev.setTimeZone(dicomConf.getTimeZone()))) {
      toDo.add(ToDo.STORESCPRESTART);
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_TIMEZONE,
          oldConfig.getTimeZone(), dicomConf.getTimeZone());
    }

    if (cfgDev.setCDWriterFlag(DeviceConfig.DcBool.toDcBool(dicomConf.getCdWriter()))) {
      toDo.add(ToDo.TASKDRESTART);
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_CDWRITER, 
          oldConfig.getCDWriterFlag().toBoolean(), dicomConf.getCdWriter());
    }

    // Pass-job-info and migration mode are logged when they change but queue no restart.
    if (cfgDev.setPassJobInfoFlag(DeviceConfig.DcBool.toDcBool(dicomConf.getPassJobInfo()))) {
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_PASSJOBINFO, 
          oldConfig.getPassJobInfoFlag().toBoolean(), dicomConf.getPassJobInfo());
    }
    
    if (cfgDev.setMigrationMode(dicomConf.getMigrationMode())) {
      event.appendChangedValue(ChangedValueKey.DICOMDEVICE_PROCESSMODE, 
          oldConfig.getMigrationMode(), dicomConf.getMigrationMode());
    }
    
    // All changes are written in one save after every setter has run.
    cfgDev.save();
  }
  
  /**
   * Save the SOP class list.
   * @throws UserlandException
   */
  private void saveSopClassList() throws UserlandException {
    // The SOP class list lives in $DICOM_VAR/devices/<id>.lst.
    String sopClassListFile=IMEnvBase.getEnv("DICOM_VAR")+"/devices/"+device.getId()+".lst";
    if (((DicomDevice) device).getSopClasses() != null) {
      File scFile = new File(sopClassListFile);
      // The list is written to a .tmp file first and only replaces the real file when the content
      // differs.
      File tmpFile = new File(sopClassListFile+".tmp");
      try(FileWriter fw = new FileWriter(tmpFile)){
        // Header lines start with '#' and are built from localized messages.
        fw.write("#\n# "+LocalizedMessage.getCompoundMessage("JSPUTIL_DICOMTOOLBOX_LIST_SOP_SUPPORTED",new Format[] {null},new Object[] {device.getId()},true)+"\n");
        fw.write("#\n# "+LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_GENERATE_FILE") + "\n");
        fw.write("# "+LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_USE_WEB_GUI") + "\n#\n");
        for(DeviceSopClass sop : ((DicomDevice) device).getSopClasses()){
          // Each SOP class becomes one "uid:name" line with both parts trimmed.
          fw.write(sop.getUid().trim());fw.write(':');fw.write(sop.getName().trim());fw.write('\n');
        }
      } catch (IOException e) {
        String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_SAVE_SOP");
        throw LogToolbox.createUserlandError("DevicesToolbox", userId, sessionId,messageToUser + " " + e.getMessage(), messageToUser);
      }
      try {
        // Identical content discards the temp file and queues nothing, so saving unchanged SOP
        // classes triggers no restart.
        if(Helper.filesAreIdentical(scFile, tmpFile)) tmpFile.delete();
        else {
          Helper.renameToNotThrowsException(tmpFile, scFile);
          toDo.add(ToDo.STORESCPRESTART);
          // The change text is added only when the event is a device edit.
          if(EventType.EDIT_DEVICE.equals(event.getType())) {
            event.appendChangedValueText("SOP classes changed");
          }
        }
      } catch (IOException e) {
        String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_SAVE_SOP");
        throw LogToolbox.createUserlandError("DevicesToolbox", userId, sessionId,messageToUser + " filesAreIdentical:" + e.getMessage(), messageToUser);
      }
    } else{
      // A null SOP list removes an existing file, and the restart is queued only if a file was
      // actually there.
      File f = new File(sopClassListFile);
      if(f.exists()){
        f.delete();
        toDo.add(ToDo.STORESCPRESTART);
      }
    }
  }
  
  /**
   * Save the inbound or outbound coercion mapping file.
   * @param isOutBound true for the outbound mapping.
   * @throws UserlandException
   */
  private void saveMapping(boolean isOutBound) throws UserlandException {
    // A new device has no original AE, so "" is used and the old file name becomes just ".map" or
    // ".out.map".
    String oldAETitle=origTarget == null ? "" : origTarget.getAe();
    // Files are named $DICOM_VAR/mappings/<AE>.map, or <AE>.out.map for outbound; for example, AE
    // "CT1" outbound gives mappings/CT1.out.map.
    String oldName=IMEnvBase.getEnv("DICOM_VAR")+"/mappings/"+oldAETitle;
    if (isOutBound) oldName+=".out";
    oldName+=".map";
    File oldFile=new File(oldName);
    // The old content is read under the old AE title before any rename, so it is what the
    // comparison below uses.
    String oldValue=DicomToolbox.getMapping(oldAETitle,isOutBound);
    String newName=IMEnvBase.getEnv("DICOM_VAR")+"/mappings/"+device.getAeTitle();
    if (isOutBound) newName+=".out";
    newName+=".map";
    String mapping = isOutBound ? device.getDrcMappingOut() : device.getDrcMapping();

    // On an AE rename the existing file is moved to the new name first, so an unchanged mapping
    // stays in place under the new title.
    if (!oldAETitle.equals(device.getAeTitle()) && oldFile.exists()) Helper.renameToNotThrowsException(oldFile, new File(newName));
    
    File newFile=new File(newName);
    
    // The trimmed old content is compared with the new mapping. If they match, the file is only
    // written when it is missing, and nothing is queued.
    if (oldValue.trim().equals(mapping)) {
      if (!newFile.exists()) Helper.writeTextFile(newName,mapping);
    } else {
      // An empty mapping is passed as null to writeTextFile.
      if ("".equals(mapping)) mapping=null;
      Helper.writeTextFile(newName,mapping);
      if(EventType.EDIT_DEVICE.equals(event.getType())) {
        event.appendChangedValueText("Coercion changed");
      }
      toDo.add(ToDo.STORESCPRESTART);
    }
  }
  
  /**
   * Save the local ips file.
   * @throws DeviceSettingException
   */
  private void saveLocalIPs() throws DeviceSettingException {
    // Only these three device types have a local-IPs file.
    if (DeviceType.CHILD.equals(device.getType()) || DeviceType.MEDIA_CREATOR.equals(device.getType())
        || DeviceType.PARENT.equals(device.getType())
        ) {

      if(EventType.EDIT_DEVICE.equals(event.getType())) {
        // For edits, the previous descriptor is rebuilt from origTarget so the redirect URL and
        // protocol can be compared.
        DicomDevice oldChildDevice = (DicomDevice) getDeviceByTarget(origTarget);
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_REDIRECTURL, 
            oldChildDevice.getRedirUrl(), device.getRedirUrl());
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_DEFAULTREDIRECTIONRULE, 
            oldChildDevice.getRedirProt(), device.getRedirProt());
      }

      String host = device.getRedirUrl();
      // An empty redirect URL is treated as none, so no Host line is written.
      if ("".equals(host)) host = null;

      String restOfConfig = device.getRestOfConfig();
      StringBuffer config=new StringBuffer();
      // The file holds a fixed ServerLocal line, an optional Host line and then the rest of the
      // config; for example, host "srv" gives "# ServerLocal: false", then "# Host: srv", then the
      // rest.
      config.append("# ServerLocal: false\n");
      if (host != null) config.append("# Host: "+host+"\n");
      config.append(restOfConfig);

      // The devices directory is created if needed before the file is written into it.
      File dir = new File(IMEnvBase.getEnv("DICOM_VAR") +"/devices");
      if(!dir.exists()){
        dir.mkdirs();
      }
      Helper.writeTextFile(IMEnvBase.getEnv("DICOM_VAR") +"/devices/"+ device.getId()+ "_localIPs.cfg", config.toString());
      // The redirect configuration is reloaded once the new local-IPs file is in place.
      RedirectToolbox.readConfig();
      
      String defRedirProt = device.getRedirProt();
      // The default redirect protocol is written to <id>.cfg only when it differs from the current
      // one, and the configuration is reloaded again afterwards.
      if (!DicomToolbox.getDefaultRedirProtocol(device.getId()).equals(defRedirProt)) {
        IMProperties.setValueInFile(IMEnvBase.getEnv("DICOM_VAR")+"/devices/"+device.getId() + ".cfg", "defaultRedirectProtocol", defRedirProt);
        RedirectToolbox.readConfig();
      }
    }
  }
  
  /**
   * The override has an empty body, so deleting a device runs no extra steps at this level.
   */
  @Override
  public void onDelete(Session session, String deviceId) throws UserlandException{
  }
  
  /**
   * Converts a value to a config int; null becomes -256.
   * @param value the value, may be null.
   * @return the config int.
   */
  static int convertIntToConfint(Integer value){
    // Null becomes -256 and any other value passes through unchanged; for example, null gives -256
    // and 30 gives 30.
    int val = -256;
    if(value != null){ val = (value).intValue();}
    return val;
  } 
  
  /* (non-Javadoc)
   * @see com.calretro.pacs.services.settings.service.devices.Device#validate(com.calretro.pacs.modules.gwt.exception.validation.ErrorList, boolean)
   */
  @Override
  protected void validate(ErrorList<DeviceValidationElement> errors, 
      boolean addNew) throws UserlandException {
    super.validate(errors, addNew);
    // A device flagged to ignore AE conflicts skips the collision lookup entirely.
    if (!device.isIgnoreAEConflict() ) {
      // A colliding device id is added to errors instead of thrown, so the other checks still run
      // and report.
      String collDevId=DicomToolbox.getCollidingAe(device.getAeTitle(),device.getId());
      if (collDevId != null) {
        Helper.DEBUG("colliding AETitle found, device id: "+collDevId);
            String message=LocalizedMessage.getCompoundMessage("WARNING_DICOMTOOLBOX_AETITLE_EXISTS",
              new Format[] { null },
              new Object[] { collDevId }, true);
        errors.add(DeviceValidationElement.AETITLE, message);
      }
    }
    
    // Each mapping is checked only when it is non-null; isSyntaxOK returns null for valid input,
    // and otherwise its text is appended to the error message.
    if(device.getDrcMapping()!= null){
      String result=DicomToolbox.isSyntaxOK(device.getDrcMapping());
      if (result != null) {
        String message=LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_COERCION_SYNTAX")+": "+result;
        errors.add(DeviceValidationElement.COERCION, message);
      }
    }
    
    // The outbound mapping is checked the same way, but its error is filed under COERCIONOUT so
    // the two fields are reported apart.
    if(device.getDrcMappingOut() != null){
      String result=DicomToolbox.isSyntaxOK(device.getDrcMappingOut());
      if (result != null) {
        String message=LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_COERCION_SYNTAX")+": "+result;
        errors.add(DeviceValidationElement.COERCIONOUT, message);
      }
    }
  }

}

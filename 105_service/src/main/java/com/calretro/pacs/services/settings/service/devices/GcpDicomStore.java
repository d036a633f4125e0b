/*
 * Loads and saves the extra settings of a GcpDicomStoreDevice that are kept outside the database.
 * Connection fields live in a properties file from getConfigFile, and two mapping texts live in
 * coercion files, an inbound one at the device id and an outbound one at the id plus ".out".
 * setDeviceData runs after the base class has filled the descriptor and copies in whatever the
 * files hold. saveNonDbChanges writes the descriptor back after the base class has saved, then
 * saves the device's services through BaseServiceDeviceManager. The property keys used for reading
 * must stay identical to the ones used for writing.
 */
package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.GcpDicomStoreDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

public class GcpDicomStore extends Device<GcpDicomStoreDevice>
{
  protected GcpDicomStore()
  {
  }

  public GcpDicomStore(GcpDicomStoreDevice device, String userId, String sessionId)
  {
    super(device, userId, sessionId);
  }


  /**
   * The type argument is ignored, so this always yields an empty GcpDicomStoreDevice.
   */
  @Override
  protected GcpDicomStoreDevice newDevice(DeviceType type)
  {
    return new GcpDicomStoreDevice();
  }

  /**
   * Intentionally empty, so deleting the device does not touch its config or coercion files here.
   */
  @Override
  protected void onDelete(Session session, String deviceId) throws UserlandException
  {
    //do nothing
  }

  @Override
  protected void setDeviceData(GcpDicomStoreDevice device, TargetEntity target) throws DeviceSettingException
  {
    // The base class fills the common fields first, and the file values below only overwrite a
    // field when their key is present.
    super.setDeviceData(device, target);
    try
    {
      IMProperties prp = new IMProperties();
      try
      {
        // Both coercion reads sit inside this inner try, so a missing properties file skips
        // reading the mapping files as well, and the descriptor keeps its existing values.
        prp.recReadEx(getConfigFile(device.getId()).toFile());

        String clientId = prp.getProperty("ClientID");
        // The null check keeps the current descriptor value when a key is absent, and the same
        // applies to every property below.
        if(clientId != null)
          device.setClientId(clientId);

        String clientEmail = prp.getProperty("ClientEmail");
        if(clientEmail != null)
          device.setClientEmail(clientEmail);

        String projectId = prp.getProperty("ProjectID");
        if(projectId != null)
          device.setProjectId(projectId);

        String cloudRegion = prp.getProperty("CloudRegion");
        if(cloudRegion!= null)
          device.setCloudRegion(cloudRegion);

        String datasetId = prp.getProperty("DataSetID");
        if(datasetId!= null)
          device.setDatasetId(datasetId);

        String dicomStoreId = prp.getProperty("DicomStoreID");
        if(dicomStoreId!= null)
          device.setDicomStoreId(dicomStoreId);

        String asIsTransferSyntax = prp.getProperty("AsIsTransferSyntaxes");
        if(asIsTransferSyntax!= null)
          device.setAsIsTransferSyntax(asIsTransferSyntax);

        String preferredTransferSyntax = prp.getProperty("PreferredTransferSyntax");
        if(preferredTransferSyntax!= null)
          device.setPreferredTransferSyntax(preferredTransferSyntax);

        String privateKey = prp.getProperty("PrivateKey");
        if(privateKey!= null)
          device.setPrivateKey(privateKey);

        String privateKeyId = prp.getProperty("PrivateKeyID");
        if(privateKeyId!= null)
          device.setPrivateKeyId(privateKeyId);

        // For device id "ct1" the inbound mapping comes from the coercion file for "ct1" and the
        // outbound one from "ct1.out".
        String inBoundContent = readContentOfCoercionFile(getConfigFileOfDeviceCoercion(device.getId()));
        if(inBoundContent!= null)
          device.setDrcMapping(inBoundContent);

        String outBoundContent = readContentOfCoercionFile(getConfigFileOfDeviceCoercion(device.getId() + ".out"));
        if(outBoundContent!= null)
          device.setDrcMappingOut(outBoundContent);
      }
      catch (FileNotFoundException e)
      { //ignore it
      }
    }
    catch (IOException e)
    {
      // Any IOException other than a missing properties file, including a failed coercion read,
      // aborts loading, and the services are then not set.
      throw new DeviceSettingException("Loading GcpDicomStore settings failed", "Loading cloud settings for "+ device.getId() + " failed");
    }
    // Runs on every path that reaches here, including a missing config file, and copies the
    // returned services into a new HashSet.
    device.setServices(new HashSet<>(BaseServiceDeviceManager.getServicesFor(device.getId())));
  }

  @Override
  protected void saveNonDbChanges() throws DeviceSettingException, UserlandException
  {
    // Base-class data is saved first, so a failure there stops the file writes below.
    super.saveNonDbChanges();
    try
    {
      // The properties are built from scratch, so a field that is now null is dropped from the
      // file instead of keeping its old value.
      IMProperties prp = new IMProperties();

      if (device.getClientId() != null)
      {
        prp.setProperty("ClientID", device.getClientId());
      }

      if (device.getClientEmail() != null)
      {
        prp.setProperty("ClientEmail", device.getClientEmail());
      }

      if (device.getProjectId() != null)
      {
        prp.setProperty("ProjectID", device.getProjectId());
      }

      if (device.getCloudRegion() != null)
      {
        prp.setProperty("CloudRegion", device.getCloudRegion());
      }

      if (device.getDatasetId() != null)
      {
        prp.setProperty("DataSetID", device.getDatasetId());
      }

      if (device.getDiocmStoreId() != null)
      {
        prp.setProperty("DicomStoreID", device.getDiocmStoreId());
      }

      if (device.getAsIsTransferSyntax() != null)
      {
        prp.setProperty("AsIsTransferSyntaxes", device.getAsIsTransferSyntax());
      }

      if (device.getPreferredTransferSyntax() != null)
      {
        prp.setProperty("PreferredTransferSyntax", device.getPreferredTransferSyntax());
      }

      if (device.getPrivateKey() != null)
      {
        prp.setProperty("PrivateKey", device.getPrivateKey());
      }

      if (device.getPrivateKeyId() != null)
      {
        prp.setProperty("PrivateKeyID", device.getPrivateKeyId());
      }

      Path configFile = getConfigFile(device.getId());
      // When every field is null, the file is deleted rather than written, so no header-only file
      // is left behind.
      if (prp.isEmpty())
      {
        Files.deleteIfExists(configFile);
      }
      else
      {
        prp.recWrite(configFile, "# GcpDicomStore device specific settings");
      }

      // Mappings are written after the properties file, and a failure here is also caught below.
      saveCoercionForGcpDicomStoreDevice(device.getId(), device.getDrcMapping(), device.getDrcMappingOut());
    }
    catch (Throwable th)
    {
      // Any failure is logged and rethrown wrapped in a UserlandException, which also skips the
      // services save below.
      Helper.ERRORLOG("GcpDicomStore.saveNonDbChanges: "+ th.toString());
      throw new UserlandException(th);
    }
    BaseServiceDeviceManager.saveServices(device, toDo, event);
  }

  /**
   * A null or empty mapping passes null to writeTextFile, and any other text is written unchanged,
   * for both the inbound file and the ".out" file.
   */
  public void saveCoercionForGcpDicomStoreDevice(String deviceId, String deviceCoercionInbound, String deviceCoercionOutbound)
  {
    Path inboundPath = getConfigFileOfDeviceCoercion(deviceId);
    if (deviceCoercionInbound == null || deviceCoercionInbound.isEmpty())
      Helper.writeTextFile(inboundPath.toString(), null);
    else
      Helper.writeTextFile(inboundPath.toString(), deviceCoercionInbound);

    Path outboundPath = getConfigFileOfDeviceCoercion(deviceId + ".out");
    if (deviceCoercionOutbound == null || deviceCoercionOutbound.isEmpty())
      Helper.writeTextFile(outboundPath.toString(), null);
    else
      Helper.writeTextFile(outboundPath.toString(), deviceCoercionOutbound);
  }


  /**
   * Returns null when the file is absent so callers can keep their current value; otherwise the
   * whole file is returned as UTF-8 text.
   */
  public String readContentOfCoercionFile(Path filePath) throws IOException
  {
    // Check if file exists
    if (!Files.exists(filePath)) {
      return null;
    }

    // Read the entire file content into a String
    return Files.readString(filePath, StandardCharsets.UTF_8);
  }
}

/*
 * Describes the PACS server role: the user rights, device types and server settings sections it
 * offers, its default page and its flags. Rights start as every PacsRight, devices as every
 * DeviceType except three, and settings as every section, with MULTIHUB kept only when this device
 * or its parent is db-only.
 */
package com.calretro.pacs.product;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.dotcom.DotcomConfig;
import mellevex.jsputil.MCSToolbox;

import java.util.EnumSet;

public class Pacs extends ServerRole
{
  EnumSet<PacsRight> userRights = EnumSet.allOf(PacsRight.class);
  EnumSet<DeviceType> deviceTypes = EnumSet.allOf(DeviceType.class);
  EnumSet<ServerSettingsSection> serverSettings;

  public Pacs()
  {
    deviceTypes.remove(DeviceType.MEDIA_CREATOR);
    deviceTypes.remove(DeviceType.MEDIA_PACS);
    deviceTypes.remove(DeviceType.UNKNOWN);
    serverSettings = EnumSet.allOf(ServerSettingsSection.class);
    try
    {
      if (!DotcomConfig.selfDevice().isDbOnly() && !DotcomConfig.isParentDbOnly())
        // no need for multihub if I'm not db only (possible child)
        // and my parent is not db only
        serverSettings.remove(ServerSettingsSection.MULTIHUB);
    }
    catch (Throwable th)
    {
      // If reading the configuration throws, MULTIHUB is removed too, so it stays only when the
      // db-only check succeeds and returns true.
      serverSettings.remove(ServerSettingsSection.MULTIHUB);
    }
  }
  
  @Override
  protected boolean isValid()
  {
    return !MCSToolbox.isStandaloneMCS();
  }

  @Override
  public String getFaviconPath()
  {
    return "/favicon.ico";
  }

  @Override
  public String getImageURL(String imageName)
  {
    return null;
  }

  /**
   * Each set getter returns the field itself, not a copy, so a change made by the caller changes
   * this role's set.
   */
  @Override
  public EnumSet<PacsRight> supportedRights()
  {
    return userRights;
  }

  @Override
  public EnumSet<DeviceType> supportedDevices()
  {
    return deviceTypes;
  }

  @Override
  public EPMenuContent getDefaultPage()
  {
    return EPMenuContent.DASHBOARD;
  }

  @Override
  public boolean pluginsEnabled()
  {
    return true;
  }

  @Override
  public EnumSet<ServerSettingsSection> supportedServerSettings()
  {
    return serverSettings;
  }

  @Override
  public boolean defaultAutoRetrieve()
  {
    return true;
  }

}

/*
 * Describes the server role used whenever the installation is not a standalone MCS. The
 * constructor builds three enum sets once: every right, every device type except two, and every
 * settings section, with MULTIHUB possibly removed. The getters return those same set objects, so
 * every caller shares and sees the same instances. isValid lets ServerRole.get drop this role once
 * the standalone MCS mode turns on.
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
    EnumSet<PacsRight> userRights;
    EnumSet<DeviceType> deviceTypes;
    EnumSet<ServerSettingsSection> serverSettings;

    public Pacs()
    {
        userRights = EnumSet.allOf(PacsRight.class);
        deviceTypes = EnumSet.allOf(DeviceType.class);

        // StandaloneMcs supports MEDIA_PACS, but this role drops it, along with the UNKNOWN
        // placeholder.
        deviceTypes.remove(DeviceType.MEDIA_PACS);
        deviceTypes.remove(DeviceType.UNKNOWN);
        serverSettings = EnumSet.allOf(ServerSettingsSection.class);

        try
        {
            // MULTIHUB stays only when this device or its parent is DB-only; if neither is, or the
            // config lookup throws anything, the section is removed.
            if (!DotcomConfig.selfDevice().isDbOnly() && !DotcomConfig.isParentDbOnly())
                serverSettings.remove(ServerSettingsSection.MULTIHUB);
        }
        catch (Throwable t)
        {
            // No exception, but remove the menu entry:
            serverSettings.remove(ServerSettingsSection.MULTIHUB);
        }
    }


    @Override
    protected boolean isValid()
    {
        // Mirrors StandaloneMcs.isValid, so exactly one of the two roles is valid at any moment.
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
        // This role has no role-specific images, so it always returns null.
        return null;
    }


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

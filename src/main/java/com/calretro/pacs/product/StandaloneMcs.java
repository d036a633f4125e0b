/*
 * Describes the server role for a standalone MCS installation: a fixed subset of rights, three
 * device types and a fixed list of settings sections. The default page is media creation, plugins
 * are off and auto-retrieve is off. Images are looked up under MCS_HOME, and the role stays valid
 * only while the standalone MCS flag is set, as ServerRole.get checks.
 */
package com.calretro.pacs.product;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MCSToolbox;

import java.io.File;
import java.util.EnumSet;

public class StandaloneMcs extends ServerRole
{
    EnumSet<PacsRight> userRights;
    EnumSet<DeviceType> deviceTypes;
    EnumSet<ServerSettingsSection> serverSettings;

    public StandaloneMcs()
    {
        // Rights are listed one by one, unlike Pacs, which uses allOf. A PacsRight constant added
        // later is therefore not granted here unless it is added to this list.
        userRights = EnumSet.of(PacsRight.Admin,
            PacsRight.AllowMultipleSessions,
            PacsRight.Archive,
            PacsRight.BreakLock,
            PacsRight.Delete,
            PacsRight.Developer,
            PacsRight.DicomPrint,
            PacsRight.Dump,
            PacsRight.ForwardExport,
            PacsRight.ListSaving,
            PacsRight.Login,
            PacsRight.Open,
            PacsRight.RestrictedQuery,
            PacsRight.SearchOutsideScope,
            PacsRight.SeeLog,
            PacsRight.Support,
            PacsRight.SupportRightForSupportUser,
            PacsRight.UserManage,
            PacsRight.ViewModify);

        // This list includes MEDIA_PACS, which Pacs removes, so media devices are available only
        // in this role.
        deviceTypes =  EnumSet.of(DeviceType.DICOM,
            DeviceType.MEDIA_PACS,
            DeviceType.WEB_SERVICE);

        // This list is fixed and does not depend on the DB-only config that Pacs checks. MULTIHUB
        // is not among the listed sections.
        serverSettings =  EnumSet.of(ServerSettingsSection.WEBSERVER,
                ServerSettingsSection.SYSTEM,
                ServerSettingsSection.DICOM,
                ServerSettingsSection.DISK,
                ServerSettingsSection.REPORT,
                ServerSettingsSection.PRIORS,
                ServerSettingsSection.TASKS,
                ServerSettingsSection.INSTITUTION,
                ServerSettingsSection.LDAP,
                ServerSettingsSection.SECURITY,
                ServerSettingsSection.TIMEOUTS,
                ServerSettingsSection.LOCALIP,
                ServerSettingsSection.MEDIA,
                ServerSettingsSection.DATAFORMATS,
                ServerSettingsSection.LOG,
                ServerSettingsSection.USER,
                ServerSettingsSection.CUSTOMFIELDS);
    }

    @Override
    protected boolean isValid()
    {
        return MCSToolbox.isStandaloneMCS();
    }

    @Override
    public String getFaviconPath()
    {
        return "/mcs/mcs-favicon.ico";
    }

    @Override
    public String getImageURL(String imageName)
    {
        // The file is looked up under MCS_HOME with an "mcs-" prefix. For example, imageName
        // "logo.png" checks MCS_HOME/resources/img/mcs-logo.png and, if that file exists, returns
        // "/mcs/mcs-logo.png?version=1"; otherwise it returns null.
        File mcsFile = new File(IMEnvBase.getEnv("MCS_HOME") + "/resources/img/mcs-" + imageName);
        if (mcsFile.exists())
            return "/mcs/mcs-" + imageName + "?version=1";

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
        return EPMenuContent.MEDIACREATION;
    }

    @Override
    public boolean pluginsEnabled()
    {
        return false;
    }

    @Override
    public EnumSet<ServerSettingsSection> supportedServerSettings()
    {
        return serverSettings;
    }

    @Override
    public boolean defaultAutoRetrieve()
    {
        return false;
    }
}

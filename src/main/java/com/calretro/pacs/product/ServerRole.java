/*
 * Chooses and caches which product role the server runs as, based on the standalone MCS mode. The
 * cached role is rebuilt whenever its own isValid check fails. Subclasses supply the role's
 * rights, device types, settings sections, default page and UI assets.
 */
package com.calretro.pacs.product;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.jsputil.MCSToolbox;

import java.util.EnumSet;

public abstract class ServerRole
{
    /**
     * Shared cache that get fills on first use and replaces whenever the cached role becomes
     * invalid.
     */
    static ServerRole ROLE;

    public static ServerRole get()
    {
        // On the first call ROLE is null, so a role is built; later calls rebuild it only if the
        // standalone MCS flag no longer matches the cached subclass.
        if (ROLE == null || !ROLE.isValid())
            if (MCSToolbox.isStandaloneMCS())
                ROLE = new StandaloneMcs();
            else
                ROLE = new Pacs();
        return ROLE;
    }

    protected ServerRole()
    {
    }

    /**
     * Must return true only while the environment still matches the subclass; get relies on this
     * to replace a stale role.
     */
    protected abstract boolean isValid();

    public abstract String getFaviconPath();

    public abstract String getImageURL(String imageName);

    public abstract EnumSet<PacsRight> supportedRights();

    public abstract EnumSet<DeviceType> supportedDevices();

    public abstract EPMenuContent getDefaultPage();

    public abstract boolean pluginsEnabled();

    public abstract EnumSet<ServerSettingsSection> supportedServerSettings();

    public abstract boolean defaultAutoRetrieve();

}

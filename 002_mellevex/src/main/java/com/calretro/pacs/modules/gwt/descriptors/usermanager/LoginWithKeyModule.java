/*
 * Lists the modules that may sign in with a key. Each constant carries an alias, the rights it is
 * granted, whether it may impersonate and whether it needs a license. getModuleName and
 * fromModuleName convert between a constant and its "@"-prefixed lowercase name, so the two must
 * stay inverse.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;

public enum LoginWithKeyModule
{
	/**
	 * A third argument of true allows impersonation, and constants without one get false. All
	 * constants except INITSERVICE and LOGGER need a license.
	 */
	ACTIONJSP("actionjsp_sign", PacsRight.getPositiveRights(), true),
	FRAMEJSP("framejsp_sign", PacsRight.getPositiveRights(), true),
	PROLIFERATEJSP("proliferatejsp_sign", PacsRight.getPositiveRights(), true),
	REPORTVIEWJSP("reportviewjsp_sign", PacsRight.getPositiveRights(), true),
	VALIDATEJSP("validatejsp_sign", PacsRight.getPositiveRights(), true),
	REPOJSP("repojsp_sign", PacsRight.getPositiveRights(), true),
	CASES("cases_sign", PacsRight.getPositiveRights(), true),
	CLASSES("classes_sign", PacsRight.getPositiveRights(), true),
	ERADLICENSE("eradlicense_sign", PacsRight.getPositiveRights()),
	HERMES("hermes_sign", PacsRight.getPositiveRights()),
	INITSERVICE("initservice_sign", PacsRight.getPositiveRights(), false, false),
	LOGGER("logger_sign", PacsRight.getPositiveRights(), false, false),
	AUTORETRIEVER("autoretriever_sign", PacsRight.getPositiveRights()),
	USERMANAGER("usermanager_sign", PacsRight.getPositiveRights()),
	/**
	 * USEREXPORT and USERIMPORT reuse the USERMANAGER alias, and DEVICEEXPORT and DEVICEIMPORT
	 * reuse the SETTINGS alias, so an alias does not identify a single constant.
	 */
	USEREXPORT("usermanager_sign", PacsRight.getPositiveRights()),
	USERIMPORT("usermanager_sign", PacsRight.getPositiveRights()),
	TASKD("taskd_sign", PacsRight.getPositiveRights()),
	WEBSERVICE("webservice_sign", PacsRight.getPositiveRights(), true),
	/**
	 * MCS_DOWNLOAD is the only constant given an empty rights array instead of getPositiveRights.
	 */
	MCS_DOWNLOAD("mcs_download", new PacsRight[]{}),
	SETTINGS("settings_sign", PacsRight.getPositiveRights()),
	DEVICEEXPORT("settings_sign", PacsRight.getPositiveRights()),
	DEVICEIMPORT("settings_sign", PacsRight.getPositiveRights()),
	WSCLIENT("wsclient_sign", PacsRight.getPositiveRights()),
	MEDIA("media_sign", PacsRight.getPositiveRights()),
        INITBACKUP("initbackup", PacsRight.getPositiveRights());

	private String alias;
	private boolean mayImpersonate;
	private Right[] rights;
	protected boolean needLicense;

	/**
	 * Defaults to no impersonation and a required license.
	 */
	LoginWithKeyModule(String alias, Right[] rights)
	{
		this(alias, rights, false, true);
	}

	/**
	 * Impersonation is chosen by the caller, and the license stays required.
	 */
	LoginWithKeyModule(String alias, Right[] rights, boolean mayImpersonate)
	{
		this(alias, rights, mayImpersonate, true);
	}

	LoginWithKeyModule(String alias, Right[] rights, boolean mayImpersonate, boolean needLicense)
	{
		this.alias = alias;
		this.rights = rights;
		this.mayImpersonate = mayImpersonate;
		this.needLicense = needLicense;
	}

	public String getAlias()
	{
		return alias;
	}

	public String getModuleName()
	{
		// For example, MCS_DOWNLOAD yields "@mcs_download", which fromModuleName turns back into
		// MCS_DOWNLOAD.
		return("@" + this.toString().toLowerCase());
	}

	public Right[] getRights()
	{
		// Returns the stored array itself, so a change made by one caller is seen by every later
		// caller.
		return rights;
	}

	public boolean mayImpersonate()
	{
		return mayImpersonate;
	}
        
        public boolean needLicense()
        {
            return needLicense;
        }

	public static LoginWithKeyModule fromModuleName(String moduleName) throws IllegalArgumentException
	{
		// The "@" is optional and case is ignored, so "@mcs_download" and "MCS_download" both give
		// MCS_DOWNLOAD. An unknown name makes valueOf throw IllegalArgumentException, and a null
		// name fails with NullPointerException at startsWith.
		if(moduleName.startsWith("@"))
			return valueOf(moduleName.substring(1).toUpperCase());
		else
			return valueOf(moduleName.toUpperCase());
	}
}

package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaEngine;

import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;

public class MCSToolbox
{
	
	/**
	 * checks if a standalone MCS license is available
	 */
	public static boolean isStandaloneMCS()
	{
		return TabBean.hasLicense(16384);
	}

	/**
	 * obtain the active media engine: the local MCS for a standalone license, otherwise the configured media creation mode
	 */
	public static MediaEngine getCurrentEngine()
	{
		return isStandaloneMCS()
		       ? MediaEngine.LOCAL_MCS
		       : MediaEngine.fromString(getMcsSettings().getProperty("MediaCreationMode"), MediaEngine.LOCAL_MCS);
	}

	/**
	 * returns the properties for the mcs
	 */
	public static IMProperties getMcsSettings()
	{
		return IMEnv.getConfigProperties(
				IMEnvBase.getEnv("CONF") + "/mcs.cfg",
				IMEnvBase.getEnv("MCS_HOME") + "/mcs/mcs.cfg"
		);
	}

	/**
	 * depending on the current engine we are running a local MCS
	 */
	public static boolean isLocalMCS()
	{
		return MediaEngine.LOCAL_MCS == getCurrentEngine();
	}
}

/*
 * Reports media-server facts: whether the license bit checked by TabBean allows standalone mode, a
 * fixed local engine, and the shared mcs.cfg path. getMcsSettings passes that path plus a second
 * one under MCS_HOME to IMEnv.getConfigProperties.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaEngine;

import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;

public class MCSToolbox {

	public static boolean isStandaloneMCS() {
		return TabBean.hasLicense(16384);
	}

	/**
	 * Always true: the MCS is considered local.
	 */
	public static boolean isLocalMCS() {
		return true;
	}

	/**
	 * Always returns the local MCS engine.
	 */
	public static MediaEngine getCurrentEngine() {
		return MediaEngine.LOCAL_MCS;
	}

	public static String getMcsConfigFile(){
		return IMEnvBase.getEnv("SHARED_CONF") + "/mcs.cfg";
	}

	public static IMProperties getMcsSettings()
	{
		return IMEnv.getConfigProperties(getMcsConfigFile(), IMEnvBase.getEnv("MCS_HOME") + "/mcs/mcs.cfg");
	}
	
}

/*
 * Reads router.rec under the CONF environment directory, whole or one key at a time, and treats
 * that file's mere presence as edge mode.
 */
package com.calretro.pacs.common;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;

import java.io.File;

public class CloudConnectionUtils {
	private static final String 
		ROUTER_CONFIG_FILE = IMEnvBase.getEnv("CONF")+"/router.rec";
	
	public static IMProperties loadCloudConnectionProperties() {
		return IMEnv.getConfigProperties(ROUTER_CONFIG_FILE);
	}
	
	public static String getRouterConfigData(String configParam) {
		String paramValue = IMEnv.getConfigProperty(ROUTER_CONFIG_FILE, configParam);
		return paramValue;
	}
	
	public static boolean isEdgeMode() {
		// Only existence is checked; the contents play no part.
		File routerConfig = new File(ROUTER_CONFIG_FILE);
		return routerConfig.exists();
	}	
}

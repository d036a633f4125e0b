/*
 * Fills the inherited keystore settings for the device export or import module: a keystore file
 * under MODULES_HOME's settings resources, fixed passwords, and the key alias of the chosen
 * module.
 */
package com.calretro.pacs.services.settings.service;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.toolbox.KeystoreParam;

import mellevex.imsession.IMEnv;

/**
 * Keystore settings the device export and import tools of the settings service log in with.
 */
public class SettingsKeystoreParam extends KeystoreParam {

	private static final long serialVersionUID = 1L;

	private static final String KEYSTORE_FILENAME = "settings_keystore.pkcs12";
	/**
	 * Built once when the class loads, so later changes to MODULES_HOME are not seen.
	 */
	private static final String KEYSTORE_PATH = IMEnv.getEnv("MODULES_HOME") + "/settings/resources/" + KEYSTORE_FILENAME;
	private static final String KEYSTORE_PW = "CHANGE_ME";
	private static final String KEY_PW = "CHANGE_ME";

	public SettingsKeystoreParam(boolean isExport) {
		this.module = isExport ? LoginWithKeyModule.DEVICEEXPORT : LoginWithKeyModule.DEVICEIMPORT;
		this.keystoreFilename = KEYSTORE_FILENAME;
		this.keystorePath = KEYSTORE_PATH;
		this.keystorePw = KEYSTORE_PW;
		// Must follow the module assignment; true gives the DEVICEEXPORT alias, false
		// DEVICEIMPORT.
		this.keyAlias = module.getAlias();
		this.keyPw = KEY_PW;
	}

}

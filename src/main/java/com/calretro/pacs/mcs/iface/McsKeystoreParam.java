package com.calretro.pacs.mcs.iface;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.toolbox.KeystoreParam;

import mellevex.imsession.IMEnv;

/**
 * Keystore settings for the MCS_DOWNLOAD login-with-key module; the file is expected under
 * MCS_HOME/resources, and the key alias is taken from the module so the two stay in step.
 */
public class McsKeystoreParam extends KeystoreParam {

	private static final long serialVersionUID = 1L;

	private static final LoginWithKeyModule MODULE = LoginWithKeyModule.MCS_DOWNLOAD;
	private static final String KEYSTORE_FILENAME = "mcs_download_keystore.pkcs12";
	private static final String KEYSTORE_PATH = IMEnv.getEnv("MCS_HOME") + "/resources/" + KEYSTORE_FILENAME;
	private static final String KEYSTORE_PW = "KEYSTORE_PASSWORD_PLACEHOLDER";
	private static final String KEY_ALIAS = MODULE.getAlias();
	private static final String KEY_PW = "KEYSTORE_PASSWORD_PLACEHOLDER";

	public McsKeystoreParam() {
		this.module = MODULE;
		this.keystoreFilename = KEYSTORE_FILENAME;
		this.keystorePath = KEYSTORE_PATH;
		this.keystorePw = KEYSTORE_PW;
		this.keyAlias = KEY_ALIAS;
		this.keyPw = KEY_PW;
	}

}

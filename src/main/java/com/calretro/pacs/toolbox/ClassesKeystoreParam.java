package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;

import mellevex.imsession.IMEnv;

/**
 * Keystore settings for the CLASSES login-with-key module, with which the server classes log in
 * (system sessions); the file is expected under CLASSES_HOME/resources, and the key alias is
 * taken from the module so the two stay in step.
 */
public class ClassesKeystoreParam extends KeystoreParam {

	private static final long serialVersionUID = 1L;

	private static final LoginWithKeyModule MODULE = LoginWithKeyModule.CLASSES;
	private static final String KEYSTORE_FILENAME = "classes_keystore.pkcs12";
	private static final String KEYSTORE_PATH = IMEnv.getEnv("CLASSES_HOME") + "/resources/" + KEYSTORE_FILENAME;
	private static final String KEYSTORE_PW = "KEYSTORE_PASSWORD_PLACEHOLDER";
	private static final String KEY_ALIAS = MODULE.getAlias();
	private static final String KEY_PW = "KEYSTORE_PASSWORD_PLACEHOLDER";

	public ClassesKeystoreParam() {
		this.module = MODULE;
		this.keystoreFilename = KEYSTORE_FILENAME;
		this.keystorePath = KEYSTORE_PATH;
		this.keystorePw = KEYSTORE_PW;
		this.keyAlias = KEY_ALIAS;
		this.keyPw = KEY_PW;
	}

}

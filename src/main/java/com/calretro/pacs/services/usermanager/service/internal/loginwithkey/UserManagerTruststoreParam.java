package com.calretro.pacs.services.usermanager.service.internal.loginwithkey;

import com.calretro.pacs.toolbox.KeystoreParam;

import mellevex.imsession.IMEnv;

/**
 * Truststore settings of the user manager: the certificates of the modules that log in with their
 * key, each under the alias of its module.
 */
public class UserManagerTruststoreParam extends KeystoreParam {

	private static final long serialVersionUID = 1L;

	private static final String KEYSTORE_FILENAME = "usermanager_truststore.pkcs12";
	/**
	 * The path is resolved once, when the class loads, from the MODULES_HOME environment value.
	 */
	private static final String KEYSTORE_PATH = IMEnv.getEnv("MODULES_HOME") + "/usermanager/resources/" + KEYSTORE_FILENAME;
	private static final String KEYSTORE_PW = "CHANGE_ME";

	public UserManagerTruststoreParam(String keyAlias) {
		this.keystoreFilename = KEYSTORE_FILENAME;
		this.keystorePath = KEYSTORE_PATH;
		this.keystorePw = KEYSTORE_PW;
		this.keyAlias = keyAlias;
	}

}

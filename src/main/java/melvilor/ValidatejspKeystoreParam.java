/*
 * Supplies fixed keystore settings for the VALIDATEJSP login-with-key module. The no-argument
 * constructor copies the file name, the path under MELVILOR_HOME/resources, the module's alias and
 * the passwords into the inherited KeystoreParam fields, so every instance holds the same values.
 */
package melvilor;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.toolbox.KeystoreParam;

import mellevex.imsession.IMEnv;

public class ValidatejspKeystoreParam extends KeystoreParam {

	private static final long serialVersionUID = 1L;
	
	private static final LoginWithKeyModule MODULE = LoginWithKeyModule.VALIDATEJSP;
	/**
	 * The same name is also built into KEYSTORE_PATH, so the file name and path stay consistent.
	 */
	private static final String KEYSTORE_FILENAME = "validatejsp_keystore.pkcs12";
	/**
	 * Resolved once at class load, so MELVILOR_HOME must be set before the class is first used.
	 */
	private static final String KEYSTORE_PATH = IMEnv.getEnv("MELVILOR_HOME") +
			"/resources/" + KEYSTORE_FILENAME;
	private static final String KEYSTORE_PW = "KEYSTORE_PASSWORD_PLACEHOLDER";
	/**
	 * Taken from the module constant, so the alias follows whatever the module defines.
	 */
	private static final String KEY_ALIAS = MODULE.getAlias();
	private static final String KEY_PW = "KEYSTORE_PASSWORD_PLACEHOLDER";
	
	public ValidatejspKeystoreParam() {
		this.module = MODULE;
		this.keystoreFilename = KEYSTORE_FILENAME;
		this.keystorePath = KEYSTORE_PATH;
		this.keystorePw = KEYSTORE_PW;
		this.keyAlias = KEY_ALIAS;
		this.keyPw = KEY_PW;
	}

}

package com.calretro.pacs.services.usermanager.service.internal.loginwithkey;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.toolbox.KeystoreParam;

import mellevex.imsession.IMEnv;

/**
 * Keystore settings of the user manager: the key it logs in with as a module and signs sessions
 * with. The user export and import tools log in as their own modules with the same key.
 */
public class UserManagerKeystoreParam extends KeystoreParam {

	private static final long serialVersionUID = 1L;

	private static final String KEYSTORE_FILENAME = "usermanager_keystore.pkcs12";
	/**
	 * The path is resolved once, when the class loads, from the MODULES_HOME environment value.
	 */
	private static final String KEYSTORE_PATH = IMEnv.getEnv("MODULES_HOME") + "/usermanager/resources/" + KEYSTORE_FILENAME;
	private static final String KEYSTORE_PW = "CHANGE_ME";
	private static final String KEY_PW = "CHANGE_ME";

	public UserManagerKeystoreParam() {
		this(LoginWithKeyModule.USERMANAGER);
	}

	public UserManagerKeystoreParam(boolean isExport) {
		this(isExport ? LoginWithKeyModule.USEREXPORT : LoginWithKeyModule.USERIMPORT);
	}

	private UserManagerKeystoreParam(LoginWithKeyModule module) {
		this.module = module;
		this.keystoreFilename = KEYSTORE_FILENAME;
		this.keystorePath = KEYSTORE_PATH;
		this.keystorePw = KEYSTORE_PW;
		this.keyAlias = module.getAlias();
		this.keyPw = KEY_PW;
	}

}

package mellevex.taskd;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.toolbox.KeystoreParam;

import mellevex.imsession.IMEnv;

/**
 * Keystore settings for the TASKD login-with-key module, with which the task daemon and its
 * tasks log in; the file is expected under TASKD_HOME/resources, and the key alias is taken from
 * the module so the two stay in step.
 */
public class TaskdKeystoreParam extends KeystoreParam {

	private static final long serialVersionUID = 1L;

	private static final LoginWithKeyModule MODULE = LoginWithKeyModule.TASKD;
	private static final String KEYSTORE_FILENAME = "taskd_keystore.pkcs12";
	private static final String KEYSTORE_PATH = IMEnv.getEnv("TASKD_HOME") + "/resources/" + KEYSTORE_FILENAME;
	private static final String KEYSTORE_PW = "KEYSTORE_PASSWORD_PLACEHOLDER";
	private static final String KEY_ALIAS = MODULE.getAlias();
	private static final String KEY_PW = "KEYSTORE_PASSWORD_PLACEHOLDER";

	public TaskdKeystoreParam() {
		this.module = MODULE;
		this.keystoreFilename = KEYSTORE_FILENAME;
		this.keystorePath = KEYSTORE_PATH;
		this.keystorePw = KEYSTORE_PW;
		this.keyAlias = KEY_ALIAS;
		this.keyPw = KEY_PW;
	}

}

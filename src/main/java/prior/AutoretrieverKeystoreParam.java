/*
 * Holds fixed keystore settings for the auto retriever and copies them into the inherited
 * KeystoreParam fields on construction: the login module, the keystore file under MODULES_HOME,
 * the module's key alias and the passwords.
 */
package prior;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.toolbox.KeystoreParam;

import mellevex.imsession.IMEnv;

/**
 * Keystore settings with which the prior auto retriever logs in to the user manager as the
 * AUTORETRIEVER login-with-key module, through LoginServiceToolbox.
 */
public class AutoretrieverKeystoreParam extends KeystoreParam {

    private static final long serialVersionUID = 1L;

    private static final LoginWithKeyModule MODULE = LoginWithKeyModule.AUTORETRIEVER;
    private static final String KEYSTORE_FILENAME = "autoretriever_keystore.pkcs12";
    /**
     * Built once at class load, so a later change of MODULES_HOME does not move the path.
     */
    private static final String KEYSTORE_PATH = IMEnv.getEnv("MODULES_HOME") + "/autoretriever/resources/" + KEYSTORE_FILENAME;
    private static final String KEYSTORE_PW = "CHANGE_ME";
    /**
     * Taken from the module, so the key alias always follows the module used.
     */
    private static final String KEY_ALIAS = MODULE.getAlias();
    private static final String KEY_PW = "CHANGE_ME";

    public AutoretrieverKeystoreParam() {
        this.module = MODULE;
        this.keystoreFilename = KEYSTORE_FILENAME;
        this.keystorePath = KEYSTORE_PATH;
        this.keystorePw = KEYSTORE_PW;
        this.keyAlias = KEY_ALIAS;
        this.keyPw = KEY_PW;
    }
}

/*
 * Keystore settings for the init backup login-with-key module: a fixed PKCS12 file under
 * CLASSES_HOME/resources, a key alias taken from the module, and fixed passwords.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;

import mellevex.imsession.IMEnv;

public class InitBackupKeystoreParam extends KeystoreParam {
    
    private static final long serialVersionUID = 1L;
    
    private static final LoginWithKeyModule MODULE = LoginWithKeyModule.INITBACKUP;
    private static final String KEYSTORE_FILENAME = "initbackup_keystore.pkcs12";
    /**
     * Resolved once, when the class loads, from the CLASSES_HOME environment value.
     */
    private static final String KEYSTORE_PATH = IMEnv.getEnv("CLASSES_HOME") + "/resources/" + KEYSTORE_FILENAME;
    private static final String KEYSTORE_PW = "<KEYSTORE_PASSWORD>";
    private static final String KEY_ALIAS = MODULE.getAlias();
    private static final String KEY_PW = "<KEYSTORE_PASSWORD>";
    
    /**
     * Fills the inherited fields. The keystore type and signature algorithm keep the base class
     * defaults.
     */
    public InitBackupKeystoreParam() {
        super();
        this.module = MODULE;
        this.keystoreFilename = KEYSTORE_FILENAME;
        this.keystorePath = KEYSTORE_PATH;
        this.keystorePw = KEYSTORE_PW;
        this.keyAlias = KEY_ALIAS;
        this.keyPw = KEY_PW;
    }
}

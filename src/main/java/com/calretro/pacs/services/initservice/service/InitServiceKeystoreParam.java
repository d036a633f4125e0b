/*
 * Fills the inherited KeystoreParam fields with fixed values for the INITSERVICE login-with-key
 * module.
 */
package com.calretro.pacs.services.initservice.service;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.toolbox.KeystoreParam;

import mellevex.imsession.IMEnv;

/**
 * Keystore settings with which the init service logs in to the user manager as the INITSERVICE
 * login-with-key module, through LoginServiceToolbox.
 */
public class InitServiceKeystoreParam extends KeystoreParam {

    private static final long serialVersionUID = 1L;

    private static final LoginWithKeyModule MODULE = LoginWithKeyModule.INITSERVICE;
    private static final String KEYSTORE_FILENAME = "initservice_keystore.pkcs12";
    /**
     * Built once when the class loads, from the MODULES_HOME value read through IMEnv. A later
     * change to that value is not picked up.
     */
    private static final String KEYSTORE_PATH = IMEnv.getEnv("MODULES_HOME") + "/initservice/resources/" + KEYSTORE_FILENAME;
    private static final String KEYSTORE_PW = "<KEYSTORE_PASSWORD>";
    /**
     * The alias is taken from the module constant, so it always matches INITSERVICE.
     */
    private static final String KEY_ALIAS = MODULE.getAlias();
    private static final String KEY_PW = "<KEYSTORE_PASSWORD>";

    public InitServiceKeystoreParam() {
        super();
        // These are set after super(), so they replace anything the base constructor assigned.
        this.module = MODULE;
        this.keystoreFilename = KEYSTORE_FILENAME;
        this.keystorePath = KEYSTORE_PATH;
        this.keystorePw = KEYSTORE_PW;
        this.keyAlias = KEY_ALIAS;
        this.keyPw = KEY_PW;
    }
}

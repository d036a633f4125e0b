/*
 * Supplies the keystore settings for the HERMES login-with-key module by filling the inherited
 * KeystoreParam fields from these static constants each time an instance is constructed.
 */
package com.calretro.pacs.services.hermes.service;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.toolbox.KeystoreParam;

import mellevex.imsession.IMEnv;

public class HermesKeystoreParam extends KeystoreParam {

    private static final long serialVersionUID = 1L;

    private static final LoginWithKeyModule MODULE = LoginWithKeyModule.HERMES;
    private static final String KEYSTORE_FILENAME = "hermes_keystore.pkcs12";
    /**
     * Resolved once, when the class loads, so a later change to MODULES_HOME is not picked up; the
     * file name at the end repeats KEYSTORE_FILENAME.
     */
    private static final String KEYSTORE_PATH = IMEnv.getEnv("MODULES_HOME") + "/hermes/resources/hermes_keystore.pkcs12";
    private static final String KEYSTORE_PW = "CHANGE_ME";
    /**
     * Taken from the module constant so that the alias and the module stay consistent.
     */
    private static final String KEY_ALIAS = MODULE.getAlias();
    private static final String KEY_PW = "CHANGE_ME";

    public HermesKeystoreParam() {
        this.module = MODULE;
        this.keystoreFilename = KEYSTORE_FILENAME;
        this.keystorePath = KEYSTORE_PATH;
        this.keystorePw = KEYSTORE_PW;
        this.keyAlias = KEY_ALIAS;
        this.keyPw = KEY_PW;
    }

}

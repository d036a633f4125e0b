/*
 * Serializable holder of the settings needed to open a keystore and sign with a key from it: file
 * name and path, keystore and key passwords, key alias, signature algorithm and the login-with-key
 * module it serves. Subclasses fill the fields in their constructors. The keystore type defaults
 * to JKS and the signature algorithm to SHA512WithRSA until a setter changes them. The getters and
 * setters are plain field access with no checks.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;

import java.io.Serializable;

public abstract class KeystoreParam implements Serializable {
    private static final long serialVersionUID = 1L;
    
    protected static final String KEYSTORE_TYPE = "JKS";
    protected static final String SIGNATURE_ALG = "SHA512WithRSA";
    
    protected String keystoreType = KEYSTORE_TYPE;
    /**
     * These start out null here, so a subclass has to set them or their getters return null.
     */
    protected String keystoreFilename;
    protected String keystorePath;
    protected String keystorePw;
    protected String signatureAlg = SIGNATURE_ALG;
    protected String keyAlias;
    protected String keyPw;
    protected LoginWithKeyModule module;
    
    public String getKeystoreType() {
        return keystoreType;
    }
    
    public String getKeystoreFilename() {
        return keystoreFilename;
    }
    
    public String getKeystorePath() {
        return keystorePath;
    }
    
    public String getKeystorePw() {
        return keystorePw;
    }
    
    public String getSignatureAlg() {
        return signatureAlg;
    }
    
    public String getKeyAlias() {
        return keyAlias;
    }
    
    public String getKeyPw() {
        return keyPw;
    }
    
    public LoginWithKeyModule getModule() {
        return module;
    }
    
    public void setKeystoreType(String keystoreType) {
        this.keystoreType = keystoreType;
    }
    
    public void setKeystoreFilename(String keystoreFilename) {
        this.keystoreFilename = keystoreFilename;
    }
    
    public void setKeystorePath(String keystorePath) {
        this.keystorePath = keystorePath;
    }
    
    public void setKeystorePw(String keystorePw) {
        this.keystorePw = keystorePw;
    }
    
    public void setSignatureAlg(String signatureAlg) {
        this.signatureAlg = signatureAlg;
    }
    
    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }
    
    public void setKeyPw(String keyPw) {
        this.keyPw = keyPw;
    }
    
    public void setModule(LoginWithKeyModule module) {
        this.module = module;
    }
}

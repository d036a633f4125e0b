/*
 * Supplies a throwaway DSA key pair in place of the real key manager: the constructor generates a
 * 1024-bit pair with the SUN provider and the getters return it unchanged. getInstance keeps one
 * lazily built instance, while createNewInstance replaces it so that later getInstance calls
 * return a new key pair.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.services.usermanager.client.KeyManagerException;
import com.calretro.pacs.services.usermanager.service.KeyManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

public class KeyManagerStub extends KeyManager {

    private PrivateKey testPrivateKey;
    private PublicKey testPublicKey;
    
    private static KeyManagerStub manager = null;

    public synchronized static KeyManagerStub getInstance()
                                                      throws KeyManagerException {
        if ( manager == null ) {
            manager = new KeyManagerStub();
        }
        return manager;
    }

    public static void createNewInstance()
                                   throws KeyManagerException {
        // Replaces the singleton unconditionally; keys handed out before this call stay with the
        // old instance.
        manager = new KeyManagerStub();
    }

    protected KeyManagerStub()
                       throws KeyManagerException {
        try {

            // Both lookups name the SUN provider explicitly; if an algorithm or the provider is
            // unavailable, the exception is wrapped into KeyManagerException below.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance( "DSA", "SUN" );
            SecureRandom random = SecureRandom.getInstance( "SHA1PRNG", "SUN" );
            keyGen.initialize( 1024, random );
            KeyPair pair = keyGen.generateKeyPair();
            testPrivateKey = pair.getPrivate();
            testPublicKey = pair.getPublic();
        } catch ( Exception e ) {
            throw new KeyManagerException( "Error creating signature!",
                                           e );
        }

    }

    @Override
    public PublicKey getPublicKey() {
        return testPublicKey;
    }

    @Override
    public PrivateKey getPrivateKey() {
        return testPrivateKey;
    }

}

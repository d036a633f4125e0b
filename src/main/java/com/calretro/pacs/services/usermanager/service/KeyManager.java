package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.services.usermanager.client.KeyManagerException;
import com.calretro.pacs.services.usermanager.service.internal.loginwithkey.UserManagerKeystoreParam;
import com.calretro.pacs.toolbox.KeystoreParam;
import com.calretro.pacs.toolbox.KeystoreToolbox;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * The key pair the user manager signs session envelopes with and checks them by: the private key
 * of its keystore entry and the public key of that entry's certificate.
 */
public class KeyManager {

	private static KeyManager manager = null;

	private final KeystoreParam param = new UserManagerKeystoreParam();

	private PrivateKey privateKey;

	private PublicKey publicKey;

	/**
	 * Loads the keys on first use; a failure is thrown again on the next call.
	 */
	public synchronized static KeyManager getInstance() throws KeyManagerException {
		if (manager == null) {
			KeyManager km = new KeyManager();
			km.load();
			manager = km;
		}
		return manager;
	}

	protected KeyManager() throws KeyManagerException {
	}

	private void load() throws KeyManagerException {
		try {
			KeyStore.PrivateKeyEntry entry = KeystoreToolbox.loadKeystoreEntry(param.getKeystoreType(),
					param.getKeystorePath(), param.getKeystorePw(), param.getKeyAlias(), param.getKeyPw());
			privateKey = entry.getPrivateKey();
			publicKey = entry.getCertificate().getPublicKey();
		} catch (Exception e) {
			throw new KeyManagerException("Error loading the keys of " + param.getKeystorePath(), e);
		}
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * A new, uninitialised signature engine for the algorithm of the keys: the keystore's signature
	 * algorithm for RSA keys, SHA256 with the key algorithm otherwise.
	 */
	public Signature getSignature() throws NoSuchAlgorithmException {
		String keyAlgorithm = getPrivateKey().getAlgorithm();
		return Signature.getInstance("RSA".equals(keyAlgorithm) ? param.getSignatureAlg() : "SHA256with" + keyAlgorithm);
	}

}

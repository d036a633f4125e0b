/*
 * Loads keystores and their entries through the standard Java KeyStore API, and signs and verifies
 * byte arrays with java.security.Signature. loadKeystore reads a keystore file and getEntry picks
 * out an alias; the load methods chain these two and check that the entry has the expected type.
 * sign and verifySignature are the two halves of a signature round trip, and loadAndSign runs the
 * whole path from a KeystoreParam to a signature. Each failure reaches the caller as a checked
 * security or IO exception.
 */
package com.calretro.pacs.toolbox;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

public class KeystoreToolbox {
	
	
	/**
	 * Read in keystore.
	 */
	public static KeyStore loadKeystore(String keystoreType, String keystorePath, String keystorePassword) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		
		// keystoreType names a JCA keystore format such as "PKCS12" or "JKS". An unknown type
		// throws KeyStoreException.
		KeyStore keyStore = KeyStore.getInstance(keystoreType);

		try (FileInputStream fis = new FileInputStream(keystorePath)) {
			// The stream is closed by try-with-resources even if loading fails. The password must
			// not be null, because toCharArray is called on it.
			keyStore.load(fis, keystorePassword.toCharArray());
		}
		
		return keyStore;
	}
	
	/**
	 * Get the entry for an alias, protected by the key password if one is given.
	 */
	public static KeyStore.Entry getEntry(KeyStore keyStore, String keyAlias, String keyPassword) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException {
		// A null key password leads to a null protection parameter, which is what the two-argument
		// overload relies on for entries that need none.
		KeyStore.ProtectionParameter keyPasswordParam = null;
		if(keyPassword != null) {
			keyPasswordParam = new KeyStore.PasswordProtection(keyPassword.toCharArray());
		} 
		
		return keyStore.getEntry(keyAlias, keyPasswordParam);
	}
	
	/**
	 * Used for trusted certificate entries, which carry no key password.
	 */
	public static KeyStore.Entry getEntry(KeyStore keyStore, String keyAlias) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException {
		return getEntry(keyStore, keyAlias, null);
	}

	public static KeyStore.PrivateKeyEntry loadKeystoreEntry(String keystoreType, String keystorePath, String keystorePassword, String keyAlias, String keyPassword) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException {
		
		KeyStore keyStore = loadKeystore(keystoreType, keystorePath, keystorePassword);
		
		KeyStore.Entry entry = getEntry(keyStore, keyAlias, keyPassword);
		
		// KeyStore.getEntry returns null for an alias it does not hold. Turning that into an
		// exception keeps a null from reaching callers.
		if(entry == null) {
			throw new KeyStoreException("Alias "+keyAlias+" cannot be found in "+keystorePath+" keystore");
		}

		// A type check comes before the cast, so a certificate-only alias gives a clear
		// KeyStoreException instead of a ClassCastException.
		if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
			throw new KeyStoreException("Entry for alias "+keyAlias+" is not a private key entry in "+keystorePath+" keystore");
		}
		
		return (KeyStore.PrivateKeyEntry) entry;
	}
	
	public static KeyStore.TrustedCertificateEntry loadTruststoreEntry(String keystoreType, String keystorePath, String keystorePassword, String keyAlias) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException {
		
		KeyStore keyStore = loadKeystore(keystoreType, keystorePath, keystorePassword);
		
		KeyStore.Entry entry = getEntry(keyStore, keyAlias);
		
		if(entry == null) {
			throw new KeyStoreException("Alias "+keyAlias+" cannot be found in "+keystorePath+" keystore");
		}
		
		if (!(entry instanceof KeyStore.TrustedCertificateEntry)) {
			throw new KeyStoreException("Entry for alias "+keyAlias+" is not a trusted certificate entry in "+keystorePath+" keystore");
		}

		return (KeyStore.TrustedCertificateEntry) entry;
	}
	
	/**
	 * signatureAlg is a JCA name such as "SHA256withRSA". initSign must come before update, and
	 * sign() returns the signature bytes.
	 */
	public static byte[] sign(String signatureAlg, PrivateKey privateKey, byte [] unsignedBytes) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException  {
		Signature sig = Signature.getInstance(signatureAlg);
		sig.initSign(privateKey);
		sig.update(unsignedBytes);
		return sig.sign();
	}
	
	/**
	 * Verify a signature.
	 */
	public static boolean verifySignature(String signatureAlg, Certificate certificate, byte[] unsignedBytes, byte[] signedBytes) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		Signature sig = Signature.getInstance(signatureAlg);
		sig.initVerify(certificate);
		sig.update(unsignedBytes);
		return sig.verify(signedBytes);
	}
	
	/**
	 * Makes the same null and type checks as loadKeystoreEntry on the values from KeystoreParam,
	 * then signs with the alias's private key.
	 */
	public static byte[] loadAndSign(KeystoreParam pk, byte [] unsignedBytes) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException, InvalidKeyException, SignatureException  {
		KeyStore keyStore = loadKeystore(pk.getKeystoreType(), pk.getKeystorePath(), pk.getKeystorePw());
		
		KeyStore.Entry entry = getEntry(keyStore, pk.getKeyAlias(), pk.getKeyPw());
		
		if(entry == null) {
			throw new KeyStoreException("Alias "+ pk.getKeyAlias()+" cannot be found in "+ pk.getKeystorePath()+" keystore");
		}

		if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
			throw new KeyStoreException("Entry for alias "+ pk.getKeyAlias()+" is not a private key entry in "+ pk.getKeystorePath()+" keystore");
		}
		
		KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;

		// The result can be checked with verifySignature, using the matching certificate and the
		// same algorithm name.
		return sign(pk.getSignatureAlg(), privateKeyEntry.getPrivateKey(), unsignedBytes);
	}
}

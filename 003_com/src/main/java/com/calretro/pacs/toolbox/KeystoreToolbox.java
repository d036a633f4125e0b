/*
 * Loads Java KeyStore files, fetches private-key or trusted-certificate entries from them, and
 * signs or verifies byte arrays with java.security.Signature. loadKeystore and getEntry are the
 * building blocks. loadKeystoreEntry, loadTruststoreEntry and loadAndSign chain them and reject a
 * missing alias or an entry of the wrong kind with KeyStoreException. loadAndSign then passes the
 * private key to sign. Each call reopens the store file and keeps no state between calls.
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
   * An unknown keystore type throws KeyStoreException from getInstance, and a null
   * keystorePassword throws NullPointerException at toCharArray.
   */
  public static KeyStore loadKeystore(String keystoreType, String keystorePath, String keystorePassword)
          throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
    KeyStore keyStore = KeyStore.getInstance(keystoreType);
    // try-with-resources closes the file even when load fails, for example when KeyStore.load
    // rejects the password with an IOException.
    try (FileInputStream fis = new FileInputStream(keystorePath)) {
      keyStore.load(fis, keystorePassword.toCharArray());
    }
    return keyStore;
  }

  public static KeyStore.Entry getEntry(KeyStore keyStore, String keyAlias, String keyPassword)
          throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException {
    // A null keyPassword leaves the protection parameter null, so the entry is requested without a
    // password, as trusted-certificate lookups do. A given password is wrapped in
    // PasswordProtection.
    KeyStore.ProtectionParameter keyPasswordParam = null;
    if (keyPassword != null) {
      keyPasswordParam = new KeyStore.PasswordProtection(keyPassword.toCharArray());
    }
    return keyStore.getEntry(keyAlias, keyPasswordParam);
  }

  public static KeyStore.Entry getEntry(KeyStore keyStore, String keyAlias)
          throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException {
    return getEntry(keyStore, keyAlias, null);
  }

  /**
   * Returns the private-key entry under keyAlias, which carries both the private key and its
   * certificate chain.
   */
  public static KeyStore.PrivateKeyEntry loadKeystoreEntry(String keystoreType, String keystorePath, String keystorePassword, String keyAlias, String keyPassword)
          throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException {
    KeyStore keyStore = loadKeystore(keystoreType, keystorePath, keystorePassword);

    KeyStore.Entry entry = getEntry(keyStore, keyAlias, keyPassword);
    // getEntry returns null for an unknown alias; that case becomes a KeyStoreException naming
    // both the alias and the file.
    if (entry == null) {
      throw new KeyStoreException("Alias " + keyAlias + " cannot be found in " + keystorePath + " keystore");
    }
    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
      throw new KeyStoreException("Entry for alias " + keyAlias + " is not a private key entry in " + keystorePath + " keystore");
    }
    return (KeyStore.PrivateKeyEntry) entry;
  }

  public static KeyStore.TrustedCertificateEntry loadTruststoreEntry(String keystoreType, String keystorePath, String keystorePassword, String keyAlias)
          throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException {
    KeyStore keyStore = loadKeystore(keystoreType, keystorePath, keystorePassword);

    KeyStore.Entry entry = getEntry(keyStore, keyAlias);
    if (entry == null) {
      throw new KeyStoreException("Alias " + keyAlias + " cannot be found in " + keystorePath + " keystore");
    }
    if (!(entry instanceof KeyStore.TrustedCertificateEntry)) {
      throw new KeyStoreException("Entry for alias " + keyAlias + " is not a trusted certificate entry in " + keystorePath + " keystore");
    }
    return (KeyStore.TrustedCertificateEntry) entry;
  }

  /**
   * A fresh Signature is created on each call, so callers share no signing state. initSign must
   * come before update, and sign returns the signature over all bytes passed to update.
   */
  public static byte[] sign(String signatureAlg, PrivateKey privateKey, byte[] unsignedBytes)
          throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
    Signature sig = Signature.getInstance(signatureAlg);
    sig.initSign(privateKey);
    sig.update(unsignedBytes);
    return sig.sign();
  }

  /**
   * initVerify uses the certificate's public key, and verify returns false when signedBytes do not
   * match unsignedBytes under that key.
   */
  public static boolean verifySignature(String signatureAlg, Certificate certificate, byte[] unsignedBytes, byte[] signedBytes)
          throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
    Signature sig = Signature.getInstance(signatureAlg);
    sig.initVerify(certificate);
    sig.update(unsignedBytes);
    return sig.verify(signedBytes);
  }

  /**
   * Makes the same checks as loadKeystoreEntry, but takes the store, alias, password and algorithm
   * settings from one KeystoreParam and passes the private key straight to sign.
   */
  public static byte[] loadAndSign(KeystoreParam pk, byte[] unsignedBytes) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, IOException, InvalidKeyException, SignatureException {
    KeyStore keyStore = loadKeystore(pk.getKeystoreType(), pk.getKeystorePath(), pk.getKeystorePw());

    KeyStore.Entry entry = getEntry(keyStore, pk.getKeyAlias(), pk.getKeyPw());
    if (entry == null) {
      throw new KeyStoreException("Alias " + pk.getKeyAlias() + " cannot be found in " + pk.getKeystorePath() + " keystore");
    }
    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
      throw new KeyStoreException("Entry for alias " + pk.getKeyAlias() + " is not a private key entry in " + pk.getKeystorePath() + " keystore");
    }
    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;

    return sign(pk.getSignatureAlg(), privateKeyEntry.getPrivateKey(), unsignedBytes);
  }


}

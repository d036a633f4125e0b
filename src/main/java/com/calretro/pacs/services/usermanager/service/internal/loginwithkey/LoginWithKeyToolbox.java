package com.calretro.pacs.services.usermanager.service.internal.loginwithkey;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.toolbox.KeystoreToolbox;

import mellevex.util.Helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * The server side part of the login with key feature of the UserManager.
 */
public class LoginWithKeyToolbox {

  /**
   * This is used as the log id only in verifySignature; requestCode logs without it.
   */
  private static final String LOGID = "LoginWithKeyToolbox";
  /**
   * Minutes param of the timeout of the traceability code to be signed.
   */
  private static final int CODETOSIGN_EXPIRE = 5;

  /**
   * Structure that stores traceability codes to be signed by third party modules.
   */
  private static EnumMap<LoginWithKeyModule, Set<LoginWithKeyRequest>> loginWithKeyMap = new EnumMap<>(LoginWithKeyModule.class);
  static {
    // Every module gets its own synchronized set up front, so get(module) never returns null. The
    // EnumMap itself is never changed after this.
    for(LoginWithKeyModule module : LoginWithKeyModule.values()) {
      loginWithKeyMap.put(module, Collections.synchronizedSet(new HashSet<LoginWithKeyRequest>()));
    }
  }
  /**
   * This will contain the contents of the truststore of the UserManager containing
   * the public keys of decryption certificates issued for third party modules in order to verify
   * the signature of the encrypted traceability code.
   */
  private static KeyStore umTruststore = null;

  /**
   * Returns the trusted certificate entry with the given alias from the truststore of the UserManager,
   * loading the truststore first if needed.
   * @param umtp contains all the data needed to load the truststore of the UserManager.
   * @return Gives back the trusted certificate of the key with the given alias.
   */
  private static KeyStore.TrustedCertificateEntry getUserManagerTruststoreCert(UserManagerTruststoreParam umtp)
      throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, UnrecoverableEntryException {
    // The truststore is loaded lazily from the first caller's parameters and kept for the lifetime
    // of the class. Later changes to the truststore file are not picked up. The null check is not
    // synchronized.
    if(umTruststore == null) {
      umTruststore = KeystoreToolbox.loadKeystore(
          umtp.getKeystoreType(),
          umtp.getKeystorePath(),
          umtp.getKeystorePw());
    }
    // The entry is looked up again on every call, so a different alias can be used each time
    // against the same loaded truststore.
    KeyStore.Entry entry = KeystoreToolbox.getEntry(umTruststore, umtp.getKeyAlias());
    if(entry == null) {
      throw new KeyStoreException("Alias " + umtp.getKeyAlias() + " cannot be found in "
          + umtp.getKeystorePath() + " keystore");
    }
    if(!(entry instanceof KeyStore.TrustedCertificateEntry)) {
      throw new KeyStoreException("Entry for alias " + umtp.getKeyAlias() + " is not a trusted certificate entry in "
          + umtp.getKeystorePath() + " keystore");
    }
    return (KeyStore.TrustedCertificateEntry)entry;
  }

  /**
   * Generates a traceability code and saves it temporarily for later verifications.
   * @param module In order to verify the signature, its module must be known,
   *     so as to be able to look up in the truststore file of the user manager
   *     the certificate of the module.
   * @return Returns the code in a byte array to be signed by the module
   *    which requested this code.
   */
  public static byte[] requestCode(LoginWithKeyModule module) {
    Helper.DEBUG(module.getModuleName() + " module requested code from the UserManager to login.");
    // A random UUID per request means a signed code can only match a code this class actually
    // issued.
    String code = UUID.randomUUID().toString();
    LoginWithKeyRequest lw = new LoginWithKeyRequest(code, new Date());
    Set<LoginWithKeyRequest> loginRequestSet = loginWithKeyMap.get(module);
    // Requests stay in the set until they are verified or expire during a later verifySignature
    // call. requestCode itself never removes anything.
    loginRequestSet.add(lw);
    byte[] bytes = null;
    try {
      // The same UTF8 bytes are rebuilt in verifySignature, and the signature is checked against
      // them. Both sides must use the same encoding.
      bytes = code.getBytes("UTF8");
    } catch (UnsupportedEncodingException ex) {
      // this should not happen
      ex.printStackTrace();
      // in this case use the default encoding
      bytes = code.getBytes();
    }
    return bytes;
  }

  /**
   * Checks whether the given time is expired by adding the CODETOSIGN_EXPIRE value to it.
   * @param time The given timestamp.
   * @return Gives back true, if the parameter time is expired, otherwise false.
   */
  private static boolean expired(Date time) {
    Calendar deadline = Calendar.getInstance();
    deadline.setTime(time);
    deadline.add(Calendar.MINUTE, CODETOSIGN_EXPIRE);
    Date now = new Date();
    // Example: a code issued at 10:00 expires after 10:05. A timestamp of exactly 10:05 still
    // counts as valid.
    return deadline.getTime().before(now);
  }

  /**
   * Verifies the signature of a given signed traceability code.
   * If the given code is among the previously requested, and not expired codes. Then it return
   * true, otherwise false.
   * @param module Identifies the module from which the verified traceability code is queried.
   * @param signedCode The signed traceability code by one of the PACS-Connect modules.
   * @return Gives back true, if the signature is valid in any certificate of the truststore with
   *     the _module_ alias of the PACS-Connect trustore, FALSE otherwise.
   */
  public static boolean verifySignature(LoginWithKeyModule module, byte[] signedCode) {
    Helper.DEBUG(module.getModuleName() + " module signed requested code.");
    // clear the set of expired codes first
    loginWithKeyMap.get(module).removeIf((LoginWithKeyRequest request) -> {
      return expired(request.getTime());
    });
    // The module alias picks both the truststore certificate and the signature settings.
    UserManagerTruststoreParam umtp = new UserManagerTruststoreParam(module.getAlias());
    KeyStore.TrustedCertificateEntry truststoreKey = null;
    try {
      truststoreKey = getUserManagerTruststoreCert(umtp);
    } catch (Throwable t) {
      Helper.defaultCatch(t);
      // If the certificate cannot be loaded, verification fails for the whole request, and issued
      // codes are kept.
      return false;
    }
    boolean success = false;
    Set<LoginWithKeyRequest> set = loginWithKeyMap.get(module);
    // Iterating a synchronized set requires holding its lock by hand. Without it, a concurrent
    // requestCode could cause a ConcurrentModificationException.
    synchronized (set) {
      Iterator<LoginWithKeyRequest> it = set.iterator();
      while (it.hasNext()) {
        LoginWithKeyRequest loginRequest = it.next();
        if (expired(loginRequest.getTime())) {
          Helper.DEBUG(LOGID, "A login code of module" + module.getModuleName() + " has expired.");
          it.remove();
        } else if (!success) {
          // in case a code was expired, and one was not, but if we had a success nothing matters anymore just save it
          // for expire check on the next call of this using the same module
          try {
            // Each unexpired code is tried in turn until one matches. A failure on one code is
            // logged and the loop moves on.
            success = KeystoreToolbox.verifySignature(umtp.getSignatureAlg(), truststoreKey.getTrustedCertificate(),
                loginRequest.getCode().getBytes("UTF8"), signedCode);
            if (success) {
              Helper.DEBUG(LOGID, "Signature of module " + module.getModuleName() + " was successfully verified.");
              // if we have success it is needed to remove the element which has been verified in this round after
              // that we iterate through remaining tokens and check their expiration time (removing them if expired)
              it.remove();
            } else {
              Helper.DEBUG(LOGID, "Verify signature failed: " + module.getModuleName() + " - " + loginRequest.getCode());
            }
          } catch (Throwable t) {
            Helper.defaultCatch(t);
          }
        }
      }
    }
    return success;
  }

}

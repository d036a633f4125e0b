package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.imsession.IMEnvBase;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

public class LoginServiceToolbox {
    public static boolean checkServerIp(String clientIp) {
        try {
            // The name is resolved first; a name that cannot be resolved prints a stack trace and
            // yields false.
            return checkServerIp(InetAddress.getByName(clientIp));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean checkServerIp(InetAddress clientIp) {
        try {
            final InetAddress localhost = InetAddress.getByName("127.0.0.1");
            // SERVERIP is resolved on every call; if resolution fails, the result is false even
            // when the client is 127.0.0.1.
            final InetAddress serverIp = InetAddress.getByName(IMEnvBase.getEnv("SERVERIP"));
            return clientIp.equals(localhost) || clientIp.equals(serverIp);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     *
     * @param param not null!
     * @return envelope. will never null
     * @exception InvalidKeyException
     * @exception com.calretro.pacs.modules.gwt.exception.usermanager.SessionException
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.cert.CertificateException
     * @throws java.security.UnrecoverableEntryException
     * @throws java.security.SignatureException
     * @throws java.io.IOException
     */
    public static Envelope loginService(UserManagerFacade um, KeystoreParam param, String onBehalfOf) throws InvalidKeyException, SessionException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, SignatureException, IOException {
        // A missing param is reported as a SessionException rather than surfacing later as a
        // failure inside the keystore code.
        if (param == null)
            throw new SessionException("KeystoreParam is null!");
        if (param == null || param.getModule() == null)
            throw new SessionException("Module of KeystoreParam " + param.getClass().getName() + " is null!");

        // The three steps must run in this order with the same module: verification checks the
        // signature over exactly the bytes this request returned.
        final byte[] unsignedBytes = um.loginServiceRequest(param.getModule());

        final byte[] signedBytes = KeystoreToolbox.loadAndSign(param, unsignedBytes);

        final Envelope env = um.loginServiceVerify(param.getModule(), signedBytes, onBehalfOf);
        // A null envelope becomes a SessionException naming the module, which is why the method
        // never returns null.
        if (env == null)
            throw new SessionException("UserManager failed to verify " + param.getModule().getModuleName() + " signature!");

        return env;
    }

    /**
     * Returns system session.
     *
     * @return created system session
     * @throws com.calretro.pacs.modules.gwt.exception.usermanager.SessionException
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.cert.CertificateException
     * @throws java.security.UnrecoverableEntryException
     * @throws java.security.SignatureException
     * @throws java.io.IOException
     * @throws java.security.InvalidKeyException
     */
    public static Session getSystemSession(KeystoreParam keyStoreParam) throws InvalidKeyException, SessionException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, SignatureException, IOException {
        final UserManagerFacade um = ServiceContainer.getUserManager();

        // A null onBehalfOf logs in as the system itself, as the inline comment notes.
        final Envelope systemEnvelope = loginService(um, keyStoreParam, /*onbehalfof system*/null);
        // The envelope is checked again by the user manager and exchanged for the session returned
        // to the caller.
        return um.sessionSignatureCheck(systemEnvelope);
    }
}

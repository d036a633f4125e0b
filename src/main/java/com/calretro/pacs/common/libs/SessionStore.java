/*
 * Persists ViewerOpenContext objects with Java serialization, one file per session and context id
 * inside the LOGIN_TMP directory. getFname builds the path, isInStore confirms it resolves
 * directly inside LOGIN_TMP, and reads and writes then synchronize on the interned path string.
 * That lock only orders threads in this JVM that touch the same file. Writes happen only when the
 * context reports itself dirty.
 */
package com.calretro.pacs.common.libs;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores per-session objects on disk under LOGIN_TMP, keyed by the session id.
 */
public class SessionStore {
    private final Session session;
    
    public static SessionStore getInstance(Session session) {
    	return new SessionStore(session);
    }

    private SessionStore(Session session) {
        this.session = session;
    }

    /**
     * For session id "abc" and vocid "7" this gives LOGIN_TMP/abc_7.voc.
     */
    private String getFname(String vocid) {
        return IMEnvBase.getEnv("LOGIN_TMP") + "/" + session.getSessionId() + "_" + vocid + ".voc";
    }

    /**
     * Compares canonical directories, so a vocid containing separators or ".." that resolves
     * anywhere but LOGIN_TMP itself yields false, as does an IOException while resolving.
     */
    private static boolean isInStore(String fname) {
        try {
            File dir = new File(IMEnvBase.getEnv("LOGIN_TMP") + "/").getCanonicalFile();
            File parent = new File(fname).getCanonicalFile().getParentFile();
            return dir.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    public ViewerOpenContext getViewerOpenContext(String vocid) {
        final String fname = getFname(vocid);
        if (!isInStore(fname)) {
            Helper.ERRORLOG("voc file \"" + fname + "\" outside of LOGIN_TMP");
            return null;
        }
        // interned file name serves as a per-file lock
        synchronized (fname.intern()) {
            // A missing file is logged as such; any other read or cast failure goes to
            // defaultCatch, and both paths fall through to return null.
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fname))) {
                return (ViewerOpenContext) ois.readObject();
            } catch (FileNotFoundException e) {
                Helper.ERRORLOG("voc file \"" + fname + "\" missing");
            } catch (Exception e) {
                Helper.defaultCatch(e);
            }
        }
        return null;
    }

    public void setViewerOpenContext(ViewerOpenContext context) {
        if (context != null) {
            final String fname = getFname(context.getContextId());
            if (isInStore(fname)) {
                synchronized (fname.intern()) {
                    // The flag is cleared before serializing, so the stored copy is written with
                    // dirty false, and a failed write leaves the in-memory context marked clean.
                    if (context.isDirty()) {
                        context.clearDirty();
                        try (ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fname)))) {
                            oos.writeObject(context);
                        } catch (Exception e) {
                            Helper.defaultCatch(e);
                        }
                    }
                }
            } else {
                Helper.ERRORLOG("voc file \"" + fname + "\" outside of LOGIN_TMP");
            }

        }
        // Runs for every call, including a null context or a clean one that was not written.
        Helper.DEBUG("stored ViewerOpenContext for " + session.getUser().getUserId() + ", " + session.getSessionId() + " : " + (context == null ? null : context.getContextId()));
    }
}

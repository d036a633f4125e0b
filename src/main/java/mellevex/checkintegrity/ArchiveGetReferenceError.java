/*
 * Handles a study-directory reference of the form archive_..._get by finding the tasks that may
 * hold it. checkReference rejects any other reference type or shape with an IMException. findTasks
 * reads the study's archive server and device from its stored state and then collects tasks on
 * that server, using macros for device, study and, when relevant, a QR device.
 */
package mellevex.checkintegrity;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

public class ArchiveGetReferenceError extends ReferenceError implements Serializable {
    private static final long serialVersionUID = -57606632986555744L;

    public ArchiveGetReferenceError(String study, Reference reference) throws IMException {
        super(study, reference);
    }

    void checkReference() throws IMException {
        if (!"STUDYDIR".equals(m_reference.getType())) {
            throw new IMException("Invalid reference counter type was passed to Archive Get Reference Error: " + m_reference.getType());
        }
        String ref = m_reference.getReference();
        // For example "archive_x_get" passes, while "archive_x" and null are rejected.
        if (ref == null || !(ref.startsWith("archive_") && ref.endsWith("_get"))) {
            throw new IMException("Invalid reference was passed to Archive Get Reference Error: " + m_reference.getReference());
        }
    }


    List<Task> findTasks() throws IOException, IMException {

        DEBUG("Find tasks for ArchiveGetReferenceError started");
        StoreState storestate = new StoreState(m_study);
        storestate.load();
        String archiveServer = storestate.getArchiveServer();
        String archiveDevice = storestate.getArchiveDevice();
        Properties macros = new Properties();
        // "@TOP" is resolved by walking up the parents from this device until a parent is DB-only.
        // For the chain self → A → B, where B is DB-only, the server becomes A; with no DB-only
        // parent it becomes the root.
        if ("@TOP".equals(archiveServer)) {
            DotcomDevice archDev;
            DotcomDevice dd;
            for (archDev = DotcomConfig.selfDevice(); archDev.getParent() != null; archDev = dd) {
                dd = DotcomConfig.getConfig().getDevice(archDev.getParent());
                if (dd.isDbOnly()) {
                    break;
                }
            }
            archiveServer = archDev.getId();
        }
        else if (null != archiveDevice && archiveDevice.endsWith("@" + archiveServer)) {
            DEBUG("Retrieve from external archive / QR device");
            int p = archiveDevice.indexOf("@");
            String qrDev = archiveDevice.substring(0, p);
            macros.setProperty("QRDEV", qrDev);
        }

        // A study with no archive server yields null, not an empty list.
        if (archiveServer == null) return null;
        macros.setProperty("DEVICE", archiveServer);
        macros.setProperty("STUDY", m_study);
        DEBUG("Collect tasks for archive get reference up to " + archiveServer+  ")");
        return collectTasks(archiveServer, macros);
    }
}

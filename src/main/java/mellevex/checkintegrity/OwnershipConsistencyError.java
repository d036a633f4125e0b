/*
 * Records a study whose owner status differs between this device and another device; per the
 * inline comments, 1 is OWNER, 2 is STAGED and 3 is NONE. calcRecoveryMethod forms the setting
 * name "OwnershipInconsistency.<self>.<device>" and appends a suffix chosen by the status pair.
 * The helper that picks the suffix also registers which recovery values are valid. recover then
 * loads the study's StoreState and applies the chosen method. It either edits the store state,
 * creates a store state on the peer through StorestateLinkRepairer, drops a device reference, or
 * starts a StudySynchronizer task.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.StudySynchronizer;
import mellevex.exception.IMException;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class OwnershipConsistencyError extends IntegrityError implements Serializable
{
    private static final long serialVersionUID = -6676483090408154732L;

    String m_study;
    String m_device;
    int m_deviceOwnerStatus;
    int m_selfOwnerStatus;

    public String getStudy()
    {
        return m_study;
    }

    public String getDevice()
    {
        return m_device;
    }

    public int getDeviceOwnerStatus()
    {
        return m_deviceOwnerStatus;
    }

    public int getSelfOwnerStatus()
    {
        return m_selfOwnerStatus;
    }

    public OwnershipConsistencyError(String study, String device, int deviceOwnerStatus, int selfOwnerStatus)
    {
        m_study = study;
        m_device = device;
        m_deviceOwnerStatus = deviceOwnerStatus;
        m_selfOwnerStatus = selfOwnerStatus;
    }

    public String toString()
    {
        return "Study ownership is inconsistent between current device ["
                + StudyIntegrity.ownerStatus2String(m_selfOwnerStatus) + "] and " + m_device + "["
                + StudyIntegrity.ownerStatus2String(m_deviceOwnerStatus) + "]";
    }

    /**
     * A NONE/STAGED pair keeps the base setting name, since the suffix is empty, and only
     * "addToStaged" is valid.
     */
    String getSettingSuffixForNoneStaged()
    {
        m_validSettings.add("addToStaged");
        return "";
    }

    /**
     * A STAGED/OWNER pair is handled only when the other device is configured as database-only. A
     * null suffix makes calcRecoveryMethod give up with 2.
     */
    String getSettingSuffixForStagedOwner()
    {
        DotcomDevice dev = DotcomConfig.getConfig().getDevice(m_device);
        if (dev != null && dev.isDbOnly())
        {
            m_validSettings.add("synchronizeStudy");
            return ".DbOnlyParent";
        }
        else
        {
            return null;
        }
    }

    String getSettingSuffixForStagedNone() throws IMException
    {
        StoreState storestate = new StoreState(m_study);
        storestate.load();

        // When the parent is database-only and the other device is this device's parent, the
        // suffix includes the study's ProcessMode, for example ".DbOnly.Deleted", or
        // ".DbOnly.UNKNOWN" if the attribute is absent.
        if (DotcomConfig.isParentDbOnly() && m_device.equals(DotcomConfig.selfDevice().getParent()))
        {
            String processMode = storestate.getAttribute("ProcessMode", "UNKNOWN");
            m_validSettings.add("synchronizeStudy");
            return ".DbOnly." + processMode;
        }
        else
        {
            // The suffix depends on whether the other device is the next one from this device
            // toward the study top.
            if (!m_device.equals(storestate.getNextToStudyTop(DotcomConfig.selfDevice())))
            {
                m_validSettings.add("removeDeviceReference");
                return ".NotTowardArchive";
            }
            else
            {
                m_validSettings.add("createStorestateOnDevice");
                return ".TowardArchive";
            }
        }
    }

    String getSettingSuffixForOwnerNone() throws IMException
    {
        StoreState storestate = new StoreState(m_study);
        storestate.load();

        // An OWNER/NONE pair is handled only when the other device lies toward the study top.
        if (m_device.equals(storestate.getNextToStudyTop(DotcomConfig.selfDevice())))
        {
            m_validSettings.add("createStorestateOnDevice");
            return ".TowardArchive";
        }
        else
        {
            return null;
        }
    }

    public int calcRecoveryMethod(ErrorList errorList) throws IOException, IMException
    {
        m_settingName = "OwnershipInconsistency." + StudyIntegrity.ownerStatus2String(m_selfOwnerStatus) + "."
                + StudyIntegrity.ownerStatus2String(m_deviceOwnerStatus);

        String settingSuffix = null;
        if (m_selfOwnerStatus == 3)
        { // NONE
            if (m_deviceOwnerStatus == 2)
            { // STAGED
                settingSuffix = getSettingSuffixForNoneStaged();
            }
        }
        else if (m_selfOwnerStatus == 2)
        { // STAGED
            if (m_deviceOwnerStatus == 1)
            { // OWNER
                settingSuffix = getSettingSuffixForStagedOwner();
            }
            else if (m_deviceOwnerStatus == 3)
            { // NONE
                settingSuffix = getSettingSuffixForStagedNone();
            }
        }
        else if (m_selfOwnerStatus == 1)
        { // OWNER
            if (m_deviceOwnerStatus == 3)
            { // NONE
                settingSuffix = getSettingSuffixForOwnerNone();
            }
        }

        // A null suffix covers every pair not matched above, as well as the helpers' own null
        // results.
        if (settingSuffix == null)
        {
            DEBUG("This kind of Ownership Inconsistency is not yet handled");
            return 2;
        }
        m_settingName += settingSuffix;

        HashSet<String> toBeHandledSetting = new HashSet<>();
        toBeHandledSetting.add("true");
        String toBeHandled = errorList.getSetting("FixAlways." + m_settingName, toBeHandledSetting);
        DEBUG("Always handle this ownership incocnsistency: " + toBeHandled);
        // Unless "FixAlways.<settingName>" is set to "true", recovery waits until the list holds
        // nothing but ownership errors. Any other error type in the list returns 2.
        if (!"true".equals(toBeHandled))
        {
            DEBUG("Check if there are other incocnsistencies");
            for (Iterator<IntegrityError> i = errorList.iterator(); i.hasNext();)
            {
                Object o = i.next();
                if (!(o instanceof OwnershipConsistencyError))
                {
                    DEBUG("There are other inconsistencies to be fixed");
                    return 2;
                }
            }
        }

        m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
        m_recoveryMethod = m_settingValue;

        return 0;
    }

    public int recover(Session session) throws IOException, SQLException, IMException
    {
        DEBUG("Recovering OwnershipConsistencyError started. Recovery method is " + m_recoveryMethod);
        if (m_recoveryMethod == null) return 2;

        StoreState storestate = new StoreState(m_study);
        storestate.load();

        if ("addToStaged".equals(m_recoveryMethod))
        {
            DEBUG("Adding " + m_device + " to the list of staged devices for study " + m_study);
            // The store state is switched to mode 1 before modify is applied with the --setstaged
            // option.
            storestate.setMode(1);

            Vector<String> mod = new Vector<>();
            mod.add("--setstaged");
            mod.add(m_device);
            if (!storestate.modify(mod))
            {
                DEBUG("Adding " + m_device + " to the list of staged devices for study " + m_study + " FAILED");
                return 2;
            }
            else
            {
                return 0;
            }
        }
        else if ("createStorestateOnDevice".equals(m_recoveryMethod))
        {
            String studyTopDevice = storestate.getArchiveServer();
            // "@TOP" is resolved by walking up parent links until a device whose archive settings
            // have Archive=yes, or a device with no parent; that device's id is used as the study
            // top.
            if ("@TOP".equals(studyTopDevice))
            {
                // walk up to the first archiving device, or to the top of the hierarchy
                DotcomDevice topDev = DotcomConfig.selfDevice();
                while (topDev.getParent() != null)
                {
                    Properties archivePrp = topDev.getArchiveSettings();
                    if (archivePrp != null && "yes".equals(archivePrp.getProperty("Archive")))
                        break;
                    topDev = DotcomConfig.getConfig().getDevice(topDev.getParent());
                }
                studyTopDevice = topDev.getId();
            }

            DEBUG("Create storestate.rec file on " + m_device + " [studyTop: " + studyTopDevice + "; archiveDevice: "
                    + storestate.getAttribute("ArchiveDevice") + "]");
            StorestateLinkRepairer linkRepairer = new StorestateLinkRepairer(m_debugOut, m_study, studyTopDevice);

            // The peer is given the mode "owner" when this device is STAGED, and "staged"
            // otherwise.
            String mode = (m_selfOwnerStatus == 2) ? "owner" : "staged";

            String result = linkRepairer.addCurrentDeviceToPeer(m_device, "Deleted",
                    storestate.getAttribute("ArchiveDevice"), mode);
            DEBUG("Result of creating storestate.rec file on " + m_device + " is: " + result);
            // Any result other than "OK" counts as failure.
            if (!"OK".equals(result)) return 2;
            return 0;
        }
        else if ("removeDeviceReference".equals(m_recoveryMethod))
        {
            storestate.setMode(1);
            Vector<String> mod = new Vector<>();
            mod.add("--removedevice");
            mod.add(m_device);
            DEBUG("Removing " + m_device + " from the list of staged devices for study " + m_study);
            // The two steps run in order. If the store state edit fails, 2 is returned and the
            // child_ reference on STUDYDIR is left untouched.
            if (!storestate.modify(mod))
            {
                DEBUG("Removing " + m_device + " from the list of staged devices for study " + m_study + " failed");
                return 2;
            }

            DEBUG("Removing child_" + m_device + " reference from study " + m_study);
            if (!ReferenceCounter.removeReference("STUDYDIR", m_study, "child_" + m_device))
            {
                DEBUG("Removing child_" + m_device + " reference from study " + m_study + " failed");
                return 2;
            }

            return 0;
        }
        else if ("synchronizeStudy".equals(m_recoveryMethod))
        {
            // Returns 0 once the task has been started; the outcome of the synchronization is not
            // checked here.
            StudySynchronizer.runTask(session, null, m_study, true);
            return 0;
        }
        else
        {
            DEBUG("Invalid recovery method for Ownership Consistency Error: " + m_recoveryMethod);
            return 2;
        }
    }

    /**
     * Orders by the superclass comparison, then study, then device, then this device's status,
     * then the other device's status.
     */
    public int compareTo(IntegrityError object) throws ClassCastException
    {
        int res = super.compareTo(object);
        if (res != 0) return res;

        OwnershipConsistencyError error = (OwnershipConsistencyError) object;

        if (!m_study.equals(error.m_study))
            return m_study.compareTo(error.m_study);
        if (!m_device.equals(error.m_device))
            return m_device.compareTo(error.m_device);
        if (m_selfOwnerStatus != error.m_selfOwnerStatus)
            return m_selfOwnerStatus - error.m_selfOwnerStatus;
        return m_deviceOwnerStatus - error.m_deviceOwnerStatus;
    }
}

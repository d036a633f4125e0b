/*
 * Runs the media-creation step that decides which local device a study should be retrieved from,
 * then hands off to FetchStudy. performStep first asks the study's stored state for its archive
 * device. Failing that, it queries the archives table, limited to the archive behind the media's
 * source device when there is one, and maps the matching record's retrieve AE to a device. Sources
 * take the form device@id, and a source is accepted only when its id equals this server's own.
 * startTask records a SCHEDULED progress item and queues this class with record, media and study
 * options.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MCSPendingException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.EradDevice;
import mellevex.dotcom.MediaPacsDevice;
import mellevex.exception.IMException;
import mellevex.filters.IMFilterStringPart;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.StoreState;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;

public class FindStudy extends TaskBase
{
    static final String TASK_PRIORITY_ID = "MCS_FIND_STUDY";

    /**
     * The table broker is fetched once at class load to build ARFM, the local QR-archives field
     * manager that every findInArchive call uses.
     */
    static TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(
            TableBrokerFacade.Caller);
    static final ArchivesFieldManager ARFM = tb.getArchivesFieldManager(
            ArchivesFieldManager.MODE.QR_ARCHIVES, ArchivesFieldManager.ISSUER.LOCAL);

    public static void startTask(Session session, IMScriptContext context, String mediaId,
            String study)
            throws MCSException
    {
        try {
            LDSProgressItem lpi = new LDSProgressItem(session);
            lpi.setMediaId(mediaId);
            lpi.setStep(Step.FIND_STUDY);
            lpi.setStepId(study);
            lpi.setStatus(Status.SCHEDULED);
            lpi.setMaxScore(2);
            lpi.commit();
            String piId = lpi.getRecordId();

            StringBuilder sbCmd = new StringBuilder(256);
            sbCmd.append(FindStudy.class.getCanonicalName());
            TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
            TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
            TaskOption.appendTo(sbCmd, MCSOption.STUDY, study);
            LogManager.getLogger(FindStudy.class).debug("Schedule " + sbCmd.toString());
            context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
        } catch (MCSException mcsEx) {
            throw mcsEx;
        } catch (Throwable th) {
            throw new MCSException("Creating FindStudy task failed", th);
        }
    }

    public FindStudy()
    {
        super(Step.FIND_STUDY);
    }

    @Override
    void addOptions()
    {
        options.add(MCSOption.STUDY);
    }

    @Override
    void setChildIDs(IMScriptContext context)
    {
        context.setChildID("MCS_FETCH_STUDY", 1);
    }

    @Override
    int performStep(TaskAttributes attr)
            throws MCSPendingException
    {
        try {
            String mediaId = attr.getMediaId();
            String study = attr.getArg(MCSOption.STUDY.name());
            // The stored state is tried first; the archive query runs only when it yields no local
            // device.
            String device = getStoreStateSource(study);
            if (null == device) {
                // This is null when the media has no source or the source is not a media PACS, and
                // findInArchive then searches without an archive filter.
                Collection<String> archives = getArchiveServers(attr.getMedia());
                Archive archive = findInArchive(attr.getSession(), study, archives);
                if (null != archive) {
                    device = archive.getDevice();
                    logger.info("Study was found in " + archive.deviceId + "; retrieve AE: "
                            + archive.retrieveAE + "; retrieve device " + device);
                }
            }
            // When neither lookup found a local device, the method returns -1 and no fetch is
            // scheduled.
            if (null == device) {
                logger.error("Study " + study + " could not be found");
                return -1;
            }
            logger.info("Study was found in archive " + device);
            FetchStudy.startTask(attr.getSession(), attr.getContext(), mediaId, study, device);
            return 0;
        } catch (Throwable th) {
            logger.catching(th);
            return 1;
        }
    }

    /**
     * Loads the study's StoreState and returns the device part of its archive device. For example,
     * "ARCH1@SITEA" gives "ARCH1" when this server's id is "SITEA". It gives null for another id,
     * for a value that does not split into exactly two parts at @, and when there is no archive
     * device.
     */
    String getStoreStateSource(String study)
            throws IMException
    {
        StoreState storeState = new StoreState(study);
        storeState.load();
        String source = storeState.getArchiveDevice();
        if (null != source) {
            // PMSERVER@DOT_COM_ID
            String[] sourceDev = source.split("@");
            if ((2 == sourceDev.length) && DotcomConfig.selfId().equals(sourceDev[1])) {
                return sourceDev[0];
            }
        }
        return null;
    }

    void addArchiveServers(Collection<String> deviceList, MediaPacsDevice mediaPacs)
    {
        // Entries use the same device@selfId form that findInArchive filters RSRC by.
        deviceList.add(mediaPacs.getId() + "@" + DotcomConfig.selfId());
    }

    /**
     * Returns a one-element set naming the media PACS the media was received from. It returns null
     * when the media has no source or the source is another device type.
     */
    Collection<String> getArchiveServers(Media media)
    {
        String receivedFrom = media.getReceivedFrom();
        if (null == receivedFrom) {
            return null;
        }
        EradDevice device = DotcomConfig.getConfig().getEradDevice(receivedFrom);
        if (device instanceof MediaPacsDevice) {
            HashSet<String> archives = new HashSet<>();
            addArchiveServers(archives, (MediaPacsDevice)device);
            return archives;
        }
        return null;
    }

    /**
     * Where an archive record lives: the device id taken from RSRC and the retrieve AE taken from
     * REAE.
     */
    static class Archive
    {
        String deviceId;
        String retrieveAE;

        Archive(String deviceId, String retrieveAE)
        {
            this.deviceId = deviceId;
            this.retrieveAE = retrieveAE;
        }

        /**
         * Resolves which TARGETTBL device to retrieve from. With no retrieve AE, deviceId is used
         * as is. Otherwise it scans rows matching either the id or the AE: a row matching both
         * returns at once, and failing that, the last row whose AE matches supplies its id, else
         * deviceId is used. For example, deviceId D1 with AE X and rows (D1,Y) and (D2,X) gives
         * D2.
         */
        String getDevice()
                throws SQLException
        {
            if ((null == retrieveAE) || retrieveAE.isEmpty()) {
                return deviceId;
            }
            String aeDevice = null;
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
                    "select ID, AE from " + TableEnum.TARGETTBL.getTableSQLName()
                    + " WHERE ID=? OR AE=?",
                    new Object[] { deviceId, retrieveAE });
                    ResultSet rs = sps.executeQuery()) {
                while (rs.next()) {
                    String id = rs.getString(1);
                    String ae = rs.getString(2);
                    if (deviceId.equals(id) && retrieveAE.equals(ae)) {
                        return deviceId;
                    }
                    if (retrieveAE.equals(ae)) {
                        aeDevice = id;
                    }
                }
            }
            return (null == aeDevice) ? deviceId : aeDevice;
        }
    }

    /**
     * SYUI is the filter field; RSRC and REAE are read back from the first result.
     */
    static final String[] FIELDS = {
        "SYUI", "RSRC", "REAE"
    };

    /**
     * Queries the local archives for the study, restricted to the given archives when that
     * collection is non-empty and sorted by a_SYUI. Only the first result row is examined. If its
     * RSRC names a device on this server, an Archive with that device and the row's REAE is
     * returned; otherwise the result is null and later rows are not consulted.
     */
    Archive findInArchive(Session session, String study, Collection<String> archives)
            throws IMException, InvalidKeyException,
            SessionException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
            UnrecoverableEntryException, SignatureException, IOException
    {
        TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(
                TableBrokerFacade.Caller);
        TableDescriptor tdesc = tb.getTableDescriptor();
        TableParams tparams = tb.getTableParams();
        tparams.setDefaultFields(FIELDS);
        Properties filters = new Properties();
        filters.setProperty("SYUI", IMFilterStringPart.mkExactMatchingFilter(study, false));
        if ((null != archives) && !archives.isEmpty()) {
            logger.debug("Search archives: " + archives);
            filters.setProperty("RSRC", IMFilterStringPart.mkExactMatchingFilter(archives, false));
        }
        logger.debug("Archive filters: " + filters);
        tparams.setFilters(filters);
        tparams.setDefaultSort(new String[] {
            "a_SYUI"
        });
        tparams.setDefaultPageSize(-1);
        tdesc.setTableParams(tparams);
        tdesc.setFieldManager(ARFM);
        Result result = tb.getArchivesResult(null, tdesc, null);
        if (!result.next(session)) {
            logger.debug("Study was not found in archive(s): " + archives);
            return null;
        }
        String recordSource = result.getFieldValue(session, "RSRC", null);
        if (null != recordSource) {
            String[] archiveDev = recordSource.split("@");
            if ((archiveDev.length == 2) && DotcomConfig.selfId().equals(archiveDev[1])) {
                return new Archive(archiveDev[0],
                        result.getFieldValue(session, "REAE", null));
            }
        }
        return null;
    }

    protected String getDisplayName(Properties args)
    {
        return "Search for study in archives";
    }

    protected List<String> getResources(Properties args)
    {
        // Unlike the fetch and download steps, these resource names are not built per device.
        ArrayList<String> resources = new ArrayList<>();
        resources.add("System.MCS.NET");
        resources.add("System.NET");
        return resources;
    }
}
